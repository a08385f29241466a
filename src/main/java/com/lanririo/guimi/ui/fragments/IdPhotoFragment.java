/*
 * Shows a staggered grid of photo posts filtered by a label, with pull-to-refresh and paging. Each
 * request asks for 15 items older than the publish time of the last item shown. onScroll asks for
 * the next page at the end of the grid, and onRefresh restarts from page 0. IdPhotoListHandler
 * replaces or appends items and works out whether more pages exist. isLoading keeps scroll and
 * refresh from starting a request while one is marked running. pageIndex tells the handler whether
 * to replace or append, and doError steps it back after a failed page. Bus events for label
 * changes, deletions and follow changes trigger a refresh or an in-place update.
 */
package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.CancelFollowEvent;
import com.lanririo.guimi.event.IdPhotoDeleteEvent;
import com.lanririo.guimi.event.IdPhotoLabelChangeEvent;
import com.lanririo.guimi.processor.IdPhotoProcessor;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.PhotoProcessor;
import com.lanririo.guimi.ui.widget.LoadingLayout;
import com.lanririo.guimi.ui.widget.ObservableScrollView.ObservableStaggeredListView;
import com.lanririo.guimi.ui.widget.adapter.IdPhotoAdapter;
import com.lanririo.guimi.ui.widget.extendableListView.PullToRefreshStaggeredListView;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.IdPhotoInfo;
import com.lanririo.guimi.vo.PersonalLable;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class IdPhotoFragment extends BaseFragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshStaggeredListView.OnRefreshListener {

	private ObservableStaggeredListView gridView;
	/**
	 * Starts at 0 for the first page and is raised before each load-more. The request itself is
	 * keyed by lastPublishTime; pageIndex only drives the replace-or-append choice and the
	 * end-of-data check.
	 */
	private int pageIndex;
	private boolean isLoading;
	private IdPhotoProcessor idPhotoProcessor;
	private PersonalLable label;
	/**
	 * The text form is sent with the request, and the int form below is used in the end-of-data
	 * check. The two must hold the same number.
	 */
	private final String pageSizeText = "15";// 单次请求是15条id照
    private final int pageSize = 15;
	/**
	 * Sent as the paging cursor with each request; an empty string asks for the newest items.
	 * After each response it is set to the last shown item's time.
	 */
	private String lastPublishTime = "";// 上一条id照发布时间
	/**
	 * Recomputed from allcount after each successful page. While true it stops load-more and hides
	 * the footer's spinner and text.
	 */
	private boolean noMoreData = false;
	View footerView;
	private IdPhotoAdapter adapter;
	private boolean needRefresh = false;// false:加载更多数据 true:刷新数据
	protected LoadingLayout loadingLayout;
	private List<IdPhotoInfo> photoInfos = new ArrayList<IdPhotoInfo>();// 存放二手照
    private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		EventBus.getDefault().register(this);
		// Inflated once here and added to the grid in initView. updateFooterShow changes its views
		// in place.
		footerView = inflater.inflate(R.layout.list_item_endless, null);
		return inflater.inflate(R.layout.fragment_id_photo, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run first: it creates gridView, the adapter and loadingLayout, which
		// initEvent, initData and the response handler all use.
		initView(view);
		initEvent();
		initData();
	}

	private void initData() {
		pageIndex = 0;
        isLoading = false;
		label = new PersonalLable();
		label.serverType = 0;// 显示全部
		label.lable = "";
		loadingLayout.onLoading();
		// The processor must exist before getIdPhotoList runs.
		idPhotoProcessor = new PhotoProcessor(getActivity());
		getIdPhotoList();
	}

	private void initEvent() {
		gridView.setOnScrollListener(this);
	}

	private void initView(View view) {
		footerView.setBackgroundResource(R.color.global_bg_gray);
		gridView = (ObservableStaggeredListView) view.findViewById(R.id.scroll);
		gridView.setOnRefreshListener(this);
        gridView.setShowPullHead(true);
		// The cast requires the parent fragment to be a BaseObserverScrollFragment.
		gridView.setScrollViewCallbacks((BaseObserverScrollFragment)getParentFragment());
		gridView.addFooterView(footerView);
		footerView.setBackgroundResource(R.color.id_photo_bg);
		// The adapter is given photoInfos itself, so every later change must clear or add to this
		// same list.
		adapter = new IdPhotoAdapter(getActivity(), photoInfos, gridView.getColumnWidth());
		gridView.setAdapter(adapter);
		
		loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d("IdPhotoFragment", "onScrollStateChanged:" + scrollState);
		if ((scrollState == SCROLL_STATE_IDLE) && adapter != null) {
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// A load starts only when no request is marked running, the last visible position has
		// reached the total, the grid holds more than its header and footer, and more data exists.
		// With 1 header, 1 footer and 15 items the total is 17, so first 10 plus 7 visible
		// triggers a load.
		if (!isLoading
				&& (firstVisibleItem + visibleItemCount >= totalItemCount)
				&& (totalItemCount != gridView.getHeaderViewsCount()
						+ gridView.getFooterViewsCount()) && !noMoreData) {

			// 滚动到底部时加载数据
			if(totalItemCount != 0 && adapter != null && adapter.getCount() > 0) {
				// The last visible child is used only for logging.
				View child = gridView.getChildAt(visibleItemCount - 1);
				if (child != null) {
					LogUtils.log("IdPhotoFragment", "firstVisibleItem:" + firstVisibleItem);
					LogUtils.log("IdPhotoFragment", "totalItemCount:" + totalItemCount);
					LogUtils.log("IdPhotoFragment", "visibleItemCount:" + visibleItemCount);
					LogUtils.log("IdPhotoFragment", "mGridView的底部坐标：" + gridView.getBottom());
					LogUtils.log("IdPhotoFragment", "最后一个可见的item的底部坐标：" + child.getBottom());
				}
				// Set before the request so later scroll callbacks in the same fling do not start
				// another page.
				isLoading = true;
				onLoadMoreItems();
			}
		}
	}

	/**
	 * 拉取二手照数据
	 */
	private void onLoadMoreItems() {
		// The page number is raised before the request. doError lowers it again if this page
		// fails.
		pageIndex++;
		getIdPhotoList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {

		return true;
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {// 数据没有加载 可刷新 避免出现界面会跳动的效果
			// Re-enables pulling, which doError turns off when it shows an error over an empty
			// list.
			gridView.setRefreshable(true);
			pageIndex = 0;
			lastPublishTime = "";// 头部刷新 清空上一条id照发布时间
			// Set before the request, as for a load-more, so no scroll asks for a next page
			// before this first page has come.
			isLoading = true;
			getIdPhotoList();
		}
	}

	private void getIdPhotoList() {
		// A new handler is made for each request, and it captures the label object current at that
		// moment.
		idPhotoProcessor.requestIdPhotoListByTime(new IdPhotoListHandler(), AccountHandler.getInstance().getAccessToken(),
				lastPublishTime, pageSizeText, label);
	}

	/**
	 * While more data exists, the spinner and a loading text both show. Once noMoreData is set,
	 * both are hidden, even though the text is first set to the no-more string.
	 */
	public void updateFooterShow() {
		footerView.findViewById(R.id.progress).setVisibility(
				noMoreData ? View.GONE : View.VISIBLE);
		TextView txtState = (TextView) footerView.findViewById(R.id.state);
		txtState.setText(noMoreData ? txtState.getResources().getString(
				R.string.data_no_more) : txtState.getResources().getString(
				R.string.data_first_page_loading));
		txtState.setVisibility(!noMoreData ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onIdPhotoLabelChangeEvent(IdPhotoLabelChangeEvent event) {
		label = event.label;
		LogUtils.log("IdPhotoFragment", "刷新id照显示，当前选中的标签为：" + event.label.lable);
		needRefresh = true;
		// A label change restarts paging from page 0, also while a page is loading: that page's
		// answer is for the old label and is dropped. needRefresh also resets the column layout
		// when the response arrives.
		isLoading = false;
		this.onRefresh();
	}

	@Subscribe
	public void OnIdPhotoDeleteEvent(IdPhotoDeleteEvent event) {
		// 美照列表集合 不清空 刷新数据
		needRefresh = true;
		AccostFragment accostFragment = (AccostFragment) getParentFragment();
		if (accostFragment != null) {
		}
		// Unlike the label change, isLoading is not cleared here, so onRefresh does nothing while
		// a page request is marked running.
		this.onRefresh();
	}

	@Subscribe
	public void onCancelFollowEvent(CancelFollowEvent event) {
		// Only the first item whose user's aiaiNum matches the event is updated.
		if (photoInfos != null && photoInfos.size() > 0) {
			int i = -1;
			int size = photoInfos.size();
			for (int j = 0; j < size; j++) {
				if (photoInfos.get(j).userinfo.getAiaiNum().equals(event.aiaiNum)) {
					i = j;
					break;
				}
			}
			if (i != -1) {
				if (event.cancelled) {
					photoInfos.get(i).userinfo.setIsFollow(0);
					// The follow count is stored as a string, parsed, changed by one and stored
					// back; for example "12" becomes "11" on cancel or "13" on follow.
					int followNum = Integer.parseInt(photoInfos.get(i).userinfo
							.getFollowNum());
					followNum = followNum - 1;
					photoInfos.get(i).userinfo.setFollowNum(String
							.valueOf(followNum));
					adapter.notifyDataSetChanged();
				} else {
					photoInfos.get(i).userinfo.setIsFollow(1);
					int followNum = Integer.parseInt(photoInfos.get(i).userinfo
							.getFollowNum());
					followNum = followNum + 1;
					photoInfos.get(i).userinfo.setFollowNum(String
							.valueOf(followNum));
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * isLoading is true from the request (or at the latest onStart) until success or failure, and
	 * it gates both load-more and pull refresh.
	 */
	class IdPhotoListHandler extends NativeJsonHttpResponseHandler {
		/** The label asked for; the answer is dropped once the label has changed. */
		private final PersonalLable requestLabel = label;

		@Override
		public void onStart() {
			super.onStart();
			isLoading = true;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// Labels are compared by identity. A label event assigns a new object, so an older
			// handler returns here without touching the list or isLoading.
			if (requestLabel != label) {
				return;
			}
			loadingLayout.onHide();
			isLoading = false;
			try {
				if (response.getInt("ret") == 0) {
					JSONObject result = response.optJSONObject("result");
					int allCount = result.optInt("allcount");
					// Page 0 replaces the list. The grid's item records are reset with it so that
					// cached item positions do not outlive their items.
					if (pageIndex == 0) {
						photoInfos.clear();
						gridView.resetToTop();
					}
					// 二手照列表item
					JSONArray photoList = result.getJSONArray("photo_list");
					photoInfos.addAll(IdPhotoInfo.parseList(photoList));

                    // An empty result shows a no-data message without retry. doError shows it in
                    // loadingLayout because the list is empty.
                    if (photoInfos.size() == 0) {
                        doError(getString(R.string.id_photo_no_data),
                                R.drawable.ic_star, false);
                    }

					// For example, with allcount 40: at pageIndex 1, 30 < 40 so more pages remain;
					// at pageIndex 2, 45 >= 40 so noMoreData becomes true.
					noMoreData = allCount <= (pageIndex + 1) * pageSize;

					adapter.notifyDataSetChanged();
					// needRefresh is set by label changes, deletions, retries and re-showing. It
					// scrolls to the top once and is then cleared.
					if (needRefresh) {
						gridView.resetToTop();
						gridView.setSelection(0);
						needRefresh = false;
					}
					updateFooterShow();

					// The cursor for the next page is the last item's publish time. With no items
					// it goes back to empty, so the next request starts from the newest.
					int size = photoInfos.size();
					if (size > 0) {
						lastPublishTime = photoInfos.get(size - 1).photoPublishTime;
					} else {
						lastPublishTime = "";
					}
				} else {
					// A non-zero ret shows the server's message with a retry.
					String err_msg = ErrorProcessor.getErrorMessage(getActivity(),
							response);
					doError(err_msg,
							R.drawable.ic_warning_gray, true);
				}
			} catch (Exception e) {
				// Any parse exception shows a generic tip with a retry.
				doError(
						getString(R.string.group_member_error_tip_1),
						R.drawable.ic_warning_gray, true);
			}

            // Reached on every non-dropped success path, including error codes and exceptions, so
            // the pull header always closes.
            gridView.onRefreshComplete();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			if (requestLabel != label) {
				return;
			}
			loadingLayout.onHide();
			gridView.onRefreshComplete();
			isLoading = false;
			// The cursor is restored from the items still shown, so a retry continues after the
			// last visible item.
			int size = photoInfos.size();
			if (size > 0) {
				lastPublishTime = photoInfos.get(size - 1).photoPublishTime;
			} else {
				lastPublishTime = "";
			}

			doError(ErrorProcessor.getFailureMessage(getActivity(), statusCode, throwable, errorResponse),
                    R.drawable.ic_warning_gray, true);
		}

	}

    private void doError(String message, int imageRes, boolean canRetry) {
        // Steps back the page that failed, so pageIndex again counts only loaded pages. noMoreData
        // and the page-0 replace rule rely on that count.
        if (pageIndex > 0) {
            pageIndex--;
        }
        // With items on screen only a toast appears. With none, the loading layout shows the
        // message and pulling is disabled until onRefresh turns it back on.
        if (photoInfos.size() > 0) {
            ToastUtil.show(
                    getActivity(), message, Toast.LENGTH_SHORT);
        } else {
            loadingLayout.onShow(message, imageRes,
                    canRetry);
            gridView.setRefreshable(false);
            if (canRetry) {
                loadingLayout.setOnLoadingClickListener(new LoadingLayout.OnLoadingClickListener() {

                    @Override
                    public void onLoadingClick() {
                        needRefresh = true;
                        onRefresh();
                    }
                });
            }
        }
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again while resumed and its list is empty, it refreshes from
		// the top.
		if (!hidden && isResumed()) {
			if (!(photoInfos != null && photoInfos.size() > 0)) {
				LogUtils.log("ayyyyy", "界面展示时 数据为空时 刷新界面");
				needRefresh = true;
				this.onRefresh();
			}
		}
	}

}
