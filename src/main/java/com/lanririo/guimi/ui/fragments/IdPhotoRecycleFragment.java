/*
 * Fetches ID photos page by page through a photo processor and shows them in a two-column grid,
 * reloading on pull-to-refresh, filter changes from the parent fragment and event bus events.
 * getIdPhotoList sends the current PageIndex, label and filters, and each request gets its own
 * IdPhotoListHandler. The handler passes cached or network JSON to doSuccessData, which replaces
 * or extends photoList (the list shared with the grid adapter) and updates the endless-loading
 * footer. Failures go to doError, which shows a toast or a full-screen message and steps PageIndex
 * back. The fragment registers on the event bus in onCreateView and unregisters in onDestroy.
 */
package com.lanririo.guimi.ui.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.CancelFollowEvent;
import com.lanririo.guimi.event.IdPhotoDeleteEvent;
import com.lanririo.guimi.event.IdPhotoLabelChangeEvent;
import com.lanririo.guimi.event.ScrollTopBarState;
import com.lanririo.guimi.event.ScrollTopEvent;
import com.lanririo.guimi.processor.IdPhotoProcessor;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.PhotoProcessor;
import com.lanririo.guimi.ui.sm.widget.SmAdView;
import com.lanririo.guimi.ui.sm.widget.SmPullRefreshListView;
import com.lanririo.guimi.ui.widget.LoadingLayout;
import com.lanririo.guimi.ui.widget.ObservableScrollView.ObservableRecyclerVIew;
import com.lanririo.guimi.ui.widget.adapter.IdPhotoIntermediary;
import com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter.RecycleViewAdapterEndlessLoading;
import com.lanririo.guimi.ui.widget.pullToRrefreshForAnyView.PtrDefaultHandler;
import com.lanririo.guimi.ui.widget.pullToRrefreshForAnyView.PtrFrameLayout;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.ApiCache;
import com.lanririo.guimi.vo.IdPhotoInfo;
import com.lanririo.guimi.vo.PersonalLable;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows ID photos in a two-column staggered grid, loaded 15 per page. The loading flag is set by
 * onRefresh and in the handler's onStart, and cleared when a response or failure arrives. While it
 * is set, onRefresh does nothing.
 */
public class IdPhotoRecycleFragment extends BaseFragment {
    private boolean loading;
    private IdPhotoIntermediary photoIntermediary;
    private ObservableRecyclerVIew recyclerView;
    /**
     * Zero-based page number: 0 means a fresh load that may be served from cache and that clears
     * photoList, and any higher value appends.
     */
    private int PageIndex;
    private SmPullRefreshListView pullRefreshLayout;
    private SmAdView adView;
    private IdPhotoProcessor photoProcessor;//获取id照片列表
    private StaggeredGridLayoutManager layoutManager;
    private PersonalLable label;
    private Map<String, String> filterParams;
    private RecycleViewAdapterEndlessLoading endlessAdapter;
    /**
     * Sent to the server as a string, not an int.
     */
    private final String PageSize = "15";
    /**
     * Copied from the response's is_end flag and checked by the scroll listener, so no further
     * page is asked for once the server reports the end.
     */
    private boolean isEnd = false;
    private boolean shouldScrollToTop = false;//下次加载完成后滚动到顶部
    AccostFragment accostFragment;//父fragment
    protected LoadingLayout loadingLayout;
    /**
     * Passed by reference to IdPhotoIntermediary, so the adapter reads this same list; an item at
     * index i sits at adapter position i + 1, as the notify calls below assume.
     */
    private List<IdPhotoInfo> photoList = new ArrayList<>();
    private Handler handler = new Handler();

    public IdPhotoRecycleFragment() {
    }

    public static IdPhotoRecycleFragment newInstance(String sendParams) {
        // sendParams is not used; the instance starts with no filters until setFilterMapParams is
        // called.
        return new IdPhotoRecycleFragment();
    }


    /**
     * 接受父Fragment传递的过滤条件
     *
     * @param params
     */
    public void setFilterMapParams(Map<String, String> params) {

        // If a request is already pending, onRefresh does nothing, but the stored filters and the
        // scroll flag still apply to the next load.
        shouldScrollToTop = true;
        filterParams = params;
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        EventBus.getDefault().register(this);

        return inflater.inflate(R.layout.fragment_id_photo_recycle_view, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: initData calls loadingLayout, and the response handler uses
        // recyclerView, pullRefreshLayout and endlessAdapter.
        initView(view);
        initData();
    }

    private void initData() {
        // The first request goes out without setting loading here; the flag becomes true only when
        // the handler's onStart runs.
        PageIndex = 0;
        loading = false;
        label = new PersonalLable();
        label.serverType = 0;
        label.lable = "201";
        loadingLayout.onLoading();
        photoProcessor = new PhotoProcessor(getActivity());
        getIdPhotoList();
    }

    private void initView(View view) {
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        recyclerView = (ObservableRecyclerVIew) view.findViewById(R.id.scroll);
        // Both casts require the parent to be an AccostFragment that is also a
        // BaseObserverScrollFragment; any other parent throws ClassCastException.
        accostFragment = (AccostFragment) getParentFragment();
        recyclerView.setScrollViewCallbacks((BaseObserverScrollFragment) getParentFragment());

        recyclerView.setRefreshable(false);
        //adapter
        photoIntermediary = new IdPhotoIntermediary(getActivity(), photoList, (int) (Tools.getScreenSize(getActivity()).x / 2f - Tools.dip2px(getActivity(), 15)));

        endlessAdapter = new RecycleViewAdapterEndlessLoading(layoutManager, photoIntermediary, getActivity());
        endlessAdapter.setmRecycleView(recyclerView);
        /**
         *动画
         */
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        //设置adapter
        photoIntermediary.setAdapter(endlessAdapter);
        recyclerView.setAdapter(endlessAdapter);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getActivity()));
        // checkCanDoRefresh returns false, so this handler never starts a refresh; pull-to-refresh
        // comes only from pullRefreshLayout below.
        recyclerView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // With two spans, the furthest fully visible item is the larger of the two
                // per-span positions.
                int[] lastVisibleItemPositions = manager.findLastCompletelyVisibleItemPositions(new int[2]);
                int lastVisibleItemPosition = lastVisibleItemPositions[0] > lastVisibleItemPositions[1] ? lastVisibleItemPositions[0] : lastVisibleItemPositions[1];
                // Loads more only when that item is the last adapter item, no request is pending,
                // there are more than 10 items and the server has not reported the end.
                // onLoadMoreItems does not set loading itself; the handler's onStart does.
                if ((lastVisibleItemPosition) >= totalItemCount - 1 && !loading && totalItemCount > 10 && !isEnd) {
                    Log.i("loadMore", "下拉加载更多执行");
                    onLoadMoreItems();
                }
                int[] firstVisibleItemPositions = manager.findFirstVisibleItemPositions(new int[2]);

                // Only the first span's first visible position is checked; past position 3 the top
                // bar for tag "0_0" gets state 1, otherwise state 0. This is posted on every
                // scroll callback.
                int firstVisibleItemPosition = firstVisibleItemPositions[0];
                if (firstVisibleItemPosition > 3) {
                    EventBus.getDefault().post(new ScrollTopBarState("0_0", 1));
                } else {
                    EventBus.getDefault().post(new ScrollTopBarState("0_0", 0));
                }
            }
        });
        pullRefreshLayout = (SmPullRefreshListView) view.findViewById(R.id.pull_refresh_layout);
        adView = (SmAdView) view.findViewById(R.id.layout_ad);
        pullRefreshLayout.setOnRefreshListener(() -> onRefresh());
        adView.getAds(6);
    }

    int scrollOffset = 0;

    private void getIdPhotoList() {
        // Only page 0 may use the cache, so later pages always come from the network.
        boolean isCache = PageIndex == 0;//是否缓存
        ApiCache mApiCache = new ApiCache(isCache, 1);
        // The handler is built now, so it captures the label current at request time.
        photoProcessor.requestIdPhotoList(new IdPhotoListHandler(mApiCache), AccountHandler.getInstance().getAccessToken(), PageIndex, PageSize, label, filterParams);
    }


    /**
     * Ignored while a request is pending. Resetting to page 0 makes doSuccessData clear the list.
     * The loading flag is set at once, so no scroll asks for a next page before this one has come.
     */
    public void onRefresh() {
        if (!loading) {
            PageIndex = 0;
            loading = true;
            getIdPhotoList();
        }
    }

    private void onLoadMoreItems() {
        // Incremented before the request; doError steps it back on failure, so the next scroll
        // asks for the same page again.
        ++PageIndex;
        getIdPhotoList();
    }

    private void doSuccessData(JSONObject response) {
        // Hidden and cleared before parsing, so even a malformed response lets the next refresh
        // start.
        loadingLayout.onHide();
        loading = false;

        try {
            // getInt throws if "ret" is missing, and the outer catch then reports the generic
            // error.
            int code = response.getInt("ret");
            if (code == 0) {
                int is_end = 0;
                JSONArray list = null;
                int oldItemCount = 0, newItemCount = 0;
                JSONObject result = response.optJSONObject("result");
                // If "result" is absent, optJSONObject gives null and this call throws into the
                // outer catch.
                is_end = result.optInt("is_end");
                if (PageIndex == 0) {
                    photoList.clear();
                }
                // A missing or non-array "list" is ignored: nothing is appended, but is_end is
                // still applied.
                try {
                    list = result.getJSONArray("list");
                } catch (Exception e) {
                }
                if (list != null) {
                    oldItemCount = photoList.size();
                    newItemCount = list.length();
                    photoList.addAll(IdPhotoInfo.parseList(list));
                }
                // Reached only after a page-0 clear with nothing returned, so doError shows the
                // full-screen no-data message without a retry.
                if (photoList.size() == 0) {
                    doError(getString(R.string.id_photo_no_data), R.drawable.ic_star, false);
                }
                //处理是否已加载完
                isEnd = is_end == 1;
                endlessAdapter.noMoreData = isEnd;
                // The inserted range starts one past the old count because position 0 is not a
                // photo; with 15 photos shown and 15 new, positions 16 to 30 are inserted. A first
                // or refreshed page resets the whole adapter and jumps to the top.
                if (oldItemCount > 0) {
                    endlessAdapter.notifyItemRangeInserted(oldItemCount + 1, newItemCount);
                } else {
                    endlessAdapter.notifyDataSetChanged();
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
                //处理尾布局
                if (endlessAdapter.footer != null) {
                    if (endlessAdapter.noMoreData) {
                        endlessAdapter.footer.noMoreDataShow();
                    } else {
                        endlessAdapter.footer.loadingShow();
                    }
                }
                if (shouldScrollToTop) {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    shouldScrollToTop = false;
                }
            } else {
                // A non-zero ret uses the server's error text and offers a retry.
                doError(ErrorProcessor.getErrorMessage(getActivity(), response), R.drawable.ic_warning_gray, true);
            }
        } catch (Exception e) {
            doError(getString(R.string.group_member_error_tip_1), R.drawable.ic_warning_gray, true);
        }
        // Both refresh indicators are stopped after every path above, including the catch.
        recyclerView.refreshComplete();
        pullRefreshLayout.finishRefresh();
    }

    /**
     * A failed later page with photos on screen shows only a toast; otherwise the loading layout
     * shows the message, and a retry tap reloads page 0 and scrolls to the top.
     */
    private void doError(String err, int imgResId, final boolean needRetry) {
        if (PageIndex > 0 && photoList.size() > 0) {
            ToastUtil.show(getActivity(), err, Toast.LENGTH_SHORT);
        } else {
            loadingLayout.onShow(err, imgResId, needRetry);
            if (needRetry) {
                loadingLayout.setOnLoadingClickListener(new LoadingLayout.OnLoadingClickListener() {
                    @Override
                    public void onLoadingClick() {
                        shouldScrollToTop = true;
                        onRefresh();
                    }
                });
            }
        }
        if (PageIndex > 0)
            PageIndex--;
    }

    /**
     * One instance per request; as an inner class it reads and writes the fragment's fields
     * directly.
     */
    class IdPhotoListHandler extends NativeJsonHttpResponseHandler {
        /** The label asked for; the answer is dropped once the label has changed. */
        private final PersonalLable requestLabel = label;

        public IdPhotoListHandler(ApiCache mApiCache) {
            super(mApiCache);
        }

        @Override
        public void onStart() {
            super.onStart();
            loading = true;
        }

        /**
         * Cached data is shown only while the list is empty; the network answer for page 0 then
         * clears and replaces it.
         */
        @Override
        public void onPostCache(JSONObject response) {
            super.onPostCache(response);
            //列表为空时先显示缓存数据
            if (photoList.size() == 0) {
                doSuccessData(response);
            }


        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // Compares references, not content: a label change installs a new object, so answers
            // for the old label are dropped even if the text is equal.
            if (requestLabel != label) {
                return;
            }
            doSuccessData(response);
        }

        @Override
        public void onFinish() {
            super.onFinish();

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject object) {
            super.onFailure(statusCode, headers, throwable, object);
            if (requestLabel != label) {
                return;
            }
            // The same cleanup as doSuccessData, done before doError decides between a toast and
            // the full-screen message.
            loadingLayout.onHide();
            recyclerView.refreshComplete();
            pullRefreshLayout.finishRefresh();
            loading = false;
            if (photoList.size() == 0) {
                //无缓存，应该显示错误
                doError(ErrorProcessor.getFailureMessage(getActivity(), statusCode, throwable, object), R.drawable.ic_warning_gray, true);
            } else {
                doError(ErrorProcessor.getFailureMessage(getActivity(), statusCode, throwable, object), R.drawable.ic_warning_gray, true);
            }

        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Default inset is 10dp on both sides with none at top or bottom. TYPE_HEADER gets no side
     * inset. TYPE_FOOTER keeps 10dp on each side. For TYPE_ITEM, the outer edge gets 10dp and the
     * inner edge 5dp, so the two columns end up 10dp apart (5 + 5). The first adapter position is
     * moved up by 53dp.
     */
    static class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Needed only to convert dp to pixels.
         */
        Context context;

        public VerticalSpaceItemDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = 0;
            outRect.top = 0;
            outRect.left = Tools.dip2px(context, 10);
            outRect.right = Tools.dip2px(context, 10);
            int position = parent.getChildAdapterPosition(view);
            // Span 0 is the left column and span 1 the right, which picks which edge gets the 10dp
            // outer inset.
            int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            int type = parent.getAdapter().getItemViewType(position);
            switch (type) {
                case RecycleViewAdapterEndlessLoading.TYPE_HEADER:
                    outRect.left = Tools.dip2px(context, 0);
                    outRect.right = Tools.dip2px(context, 0);
                    break;
                case RecycleViewAdapterEndlessLoading.TYPE_ITEM:
                    if (spanIndex == 0) {
                        //left
                        outRect.left = Tools.dip2px(context, 10);
                        outRect.right = Tools.dip2px(context, 5);
                        outRect.top = Tools.dip2px(context, 10);
                    } else {
                        //right
                        outRect.left = Tools.dip2px(context, 5);
                        outRect.right = Tools.dip2px(context, 10);
                        outRect.top = Tools.dip2px(context, 10);
                    }
                    break;
                case RecycleViewAdapterEndlessLoading.TYPE_FOOTER:
                    outRect.left = Tools.dip2px(context, 10);
                    outRect.right = Tools.dip2px(context, 10);
                    break;
            }
            // This replaces any top value set in the switch, so position 0 always gets -53dp
            // whatever its view type.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = -Tools.dip2px(context, 53);
            }


        }
    }

    /**
     * Stores the label and reloads page 0, scrolling to the top when the result arrives, also
     * while a request is pending: that request's answer is for the old label and is dropped.
     */
    @Subscribe
    public void onIdPhotoLabelChangeEvent(IdPhotoLabelChangeEvent event) {
        //打招呼标签，刷新数据
        label = event.label;
        LogUtils.debug("IdPhotoRecycleFragment", "刷新id照显示，当前选中的标签为：" + event.label.lable);
        shouldScrollToTop = true;
        loading = false;
        onRefresh();
    }


    @Subscribe
    public void OnIdPhotoDeleteEvent(IdPhotoDeleteEvent event) {
        //id照删除，刷新数据
        shouldScrollToTop = true;
        AccostFragment parentFragment = (AccostFragment) getParentFragment();
        if (parentFragment != null) {
        }
        onRefresh();
    }

    @Subscribe
    public void onCancelFollowEvent(CancelFollowEvent event) {
        // Stays -1 when no photo matches, and then nothing changes.
        int positionSelect = -1;
        if (photoList == null || photoList.size() <= 0) {
            return;
        }
        int size = photoList.size();
        for (int i = 0; i < size; i++) {
            // Only the first photo by that user is updated, even if the user appears more than
            // once.
            if (photoList.get(i).userinfo.getAiaiNum().equals(event.aiaiNum)) {
                positionSelect = i;
                break;
            }
        }
        if (positionSelect != -1) {
            if (event.cancelled) {
                photoList.get(positionSelect).userinfo.setIsFollow(0);
                // parseInt throws if the stored follow count is not an integer string. For
                // example, "12" becomes "11" on cancel, and a match at list index 4 refreshes
                // adapter position 5.
                int followNum = Integer.parseInt(photoList.get(positionSelect).userinfo.getFollowNum()) - 1;
                photoList.get(positionSelect).userinfo.setFollowNum(String.valueOf(followNum));
                endlessAdapter.notifyItemChanged(positionSelect + 1);
            } else {
                photoList.get(positionSelect).userinfo.setIsFollow(1);
                int followNum = Integer.parseInt(photoList.get(positionSelect).userinfo.getFollowNum()) + 1;
                photoList.get(positionSelect).userinfo.setFollowNum(String.valueOf(followNum));
                endlessAdapter.notifyItemChanged(positionSelect + 1);
            }
        }
    }

    @Subscribe
    public void onScrollTopEvent(ScrollTopEvent event) {
        // "0_0" is the tag this fragment uses in its own ScrollTopBarState posts.
        if (event.tag.equals("0_0")) {
            //滚动到顶部
            recyclerView.scrollToPosition(0);
        }
    }
}
