/*
 * Shows a paged list of users' moods, with the signed-in user's own mood as the list header,
 * pull-to-refresh, and loading of more rows when the last row shows. onCreate builds the header,
 * list and adapter, then asks for page 0. onRefresh resets to page 0 with a fresh MoodHandler, and
 * onLastItemVisible asks for the current pageIndex. MoodHandler drops replies from any handler
 * that is no longer current, replaces or appends rows, advances pageIndex on a non-empty page, and
 * switches the adapter's endless footer. Results from the filter screen and from the first-mood
 * screen lead back into onRefresh.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.UserDao;
import com.lanririo.guimi.processor.IRadarProcessor;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.RadarProcessor;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.LoadingLayout;
import com.lanririo.guimi.ui.widget.PullToRefreshListView;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.ui.widget.adapter.RadarMoodAdapter;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.util.VipUtils;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.PersonalLable;
import com.lanririo.guimi.vo.UserListItem;
import com.lanririo.guimi.vo.Userinfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RadarMoodListActivity extends BaseActionBarActivity
		implements PullToRefreshListView.OnLastItemVisibleListener, PullToRefreshListView.OnRefreshListener {
	/**
	 * Static, so it is shared by every instance; each successful reply overwrites it from the
	 * "switch" field.
	 */
	public static boolean moodSwitchOn = true;


	private PullToRefreshListView listView;

	private RadarMoodAdapter adapter;
	private IRadarProcessor processor;
	private MoodHandler moodHandler;

	private List<Userinfo> users;
	/**
	 * The page the next request asks for. It advances only after a non-empty page arrives.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	/**
	 * Set once a page signals the end; while true, onLastItemVisible sends nothing.
	 */
	private boolean noMoreData = false;
	/** True while a later page is on its way, so the last row asks for it only once. */
	private boolean loadingMore = false;
	private int genderType;
	private PersonalLable filterLabel = new PersonalLable(0, "全部");
	/**
	 * Stays true only until the first onRefresh, so the mode-closed dialog can appear only for the
	 * initial load.
	 */
	private boolean allowClosedDialog = true;

	// my mood
	private XAADraweeView avatarView;
	private TextView moodText;
	private View editView;
	private LoadingLayout loadingLayout;

	private String[] femaleLabels;
	private String[] maleLabels;

	private boolean isFirstIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mood_list);
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		// Covers the screen until the first page arrives. Its click retries through onRefresh.
		loadingLayout.onLoading();
		loadingLayout.setOnLoadingClickListener(new LoadingLayout.OnLoadingClickListener() {

			@Override
			public void onLoadingClick() {
				onRefresh();
			}
		});

		femaleLabels = getResources().getStringArray(R.array.label_arrya_female);
		maleLabels = getResources().getStringArray(R.array.label_arrya_male);

		// Login gender 1 maps to request type 0, and any other value maps to 1.
		genderType = AccountHandler.getInstance().getLoginUser().getGender() == 1 ? 0 : 1;

		View moodMineView = LayoutInflater.from(this).inflate(R.layout.list_item_mood_mine, null);

		avatarView = (XAADraweeView) moodMineView.findViewById(R.id.avatar);
		moodText = (TextView) moodMineView.findViewById(R.id.mood_text);
		avatarView.setHierarchy(FrescoUtils.buildDipRadiusHeaderHierarchy(this, 3));
		avatarView.setImageURI(Uri.parse(AccountHandler.getInstance().getLoginUser().getAvartarUrl()));

		editView = moodMineView.findViewById(R.id.edit);
		VipUtils.setVipIcon(AccountHandler.getInstance().getLoginUser().getIsVip(),
				AccountHandler.getInstance().getLoginUser().getGender(), (XAADraweeView) moodMineView.findViewById(R.id.vip));

		editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(RadarMoodListActivity.this, MoodSettingActivity.class);
				startActivity(intent);
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.addHeaderView(moodMineView);
		listView.setOnRefreshListener(this);

		users = new ArrayList<>();
		adapter = new RadarMoodAdapter(users);
		// The endless footer starts on and is switched later by each reply.
		adapter.enableEndless();
		listView.setAdapter(adapter);

		processor = new RadarProcessor(this);
		moodHandler = new MoodHandler(this);
		processor.requestMoodList(moodHandler, AccountHandler.getInstance().getAccessToken(), pageIndex, pageSize, genderType,
				filterLabel.getRequestTag());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The mood header carries no item data, so clicking it yields null and is ignored.
				UserListItem userListItem = (UserListItem) listView.getItemAtPosition(position);
				if (userListItem != null) {
					Userinfo user = userListItem.userInfo;
					if (user != null && userListItem != null && "1".equals(userListItem.dataType)) {
						Intent intent = new Intent(RadarMoodListActivity.this, UserInfoActivity.class);
						// The user's own entry opens the profile screen without a user extra.
						if (!AccountHandler.getInstance().getLoginUser().getAiaiNum().equals(user.getAiaiNum())) {
							intent.putExtra(UserInfoActivity.EXTRA_USER_INFO, (Parcelable) user);
						}
						startActivity(intent);
					}
				}
			}
		});

		listView.setOnLastItemVisibleListener(this);

		initTitleBar();
	}

	private void initTitleBar() {
		getTitleBar().display(2);
		getTitleBar().getTitleText().setText(getString(R.string.date_mood));
		getTitleBar().getRightButton().setVisibility(View.VISIBLE);
		getTitleBar().getRightText().setText(R.string.filter);
		getTitleBar().getRightText().setVisibility(View.VISIBLE);

		getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RadarMoodListActivity.this, RadarSearchFilterActivity.class);
				intent.putExtra("intent_label", filterLabel);
				intent.putExtra("resource_page", 2);
				// Request code 1001 is matched in onActivityResult to read back the chosen label.
				startActivityForResult(intent, 1001);
			}
		});
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		// A new handler, so an answer still on its way for the old pageIndex is dropped.
		moodHandler = new MoodHandler(this);
		// Later refreshes suppress the mode-closed dialog.
		allowClosedDialog = false;
		processor.requestMoodList(moodHandler, AccountHandler.getInstance().getAccessToken(), pageIndex, pageSize, genderType,
				filterLabel.getRequestTag());
	}

	@Override
	public void onLastItemVisible() {
		// Blocks duplicate requests while one page is in flight or after the end. It uses the
		// current handler, so a refresh started meanwhile makes this reply stale.
		if (!noMoreData && !loadingMore) {
			loadingMore = true;
			processor.requestMoodList(moodHandler, AccountHandler.getInstance().getAccessToken(), pageIndex, pageSize, genderType,
					filterLabel.getRequestTag());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the stored mood each time the screen returns, for example after
		// MoodSettingActivity.
		moodText.setText(AccountHandler.getInstance().getLoginUser().getMood());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1001:
				if (data != null) {
					// A result with no data keeps the old filter and skips the refresh.
					filterLabel = (PersonalLable) data.getSerializableExtra("intent_label");
					onRefresh();
				}
				break;
			case 1002:
				// A cancelled first-mood screen closes this list as well.
				if (resultCode == RESULT_OK) {
					onRefresh();
				} else {
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class MoodHandler extends NativeJsonHttpResponseHandler {

		public MoodHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// Only the handler last stored in moodHandler may touch the screen.
			if (this != moodHandler) {
				return;
			}
			loadingMore = false;

			try {
				// A "ret" other than 0 goes through onFailure with no throwable.
				if (response.getInt("ret") == 0) {
					JSONObject result = response.getJSONObject("result");
					String moodStr = result.optString("content");
					AccountHandler.getInstance().getLoginUser().setMood(moodStr);
					moodText.setText(AccountHandler.getInstance().getLoginUser().getMood());

					// On a first visit the mood update screen opens and the list is left
					// untouched. Its result (1002) then decides between a refresh and finishing.
					if (result.optInt("is_first") == 1) {
						Intent intent = new Intent(RadarMoodListActivity.this, MoodUpdateActivity.class);
						startActivityForResult(intent, 1002);
						return;
					}

					moodSwitchOn = result.optInt("switch") == 1;

					List<Userinfo> morePageUsers = UserDao.parseUserList(result.getJSONArray("list"));

					// Page 0 replaces the rows. Later pages append only users not already present
					// by equals, since rows may shift between requests.
					if (pageIndex == 0) {
						users.clear();
						users.addAll(morePageUsers);
					} else {
						for (Userinfo user : morePageUsers) {
							if (!users.contains(user)) {
								users.add(user);
							}
						}
					}

					// 判断是否更多数据
					if (morePageUsers == null || morePageUsers.size() <= 0 || (pageIndex == 0 && morePageUsers.size() < pageSize)) {
						noMoreData = true;
						adapter.onNomoreData();
						// 是不是只显示了一页数据
						if (listView.getFirstVisiblePosition() <= 0 && listView.getLastVisiblePosition() >= listView.getCount() - listView.getHeaderViewsCount() - (adapter.isEndlessEnable() ? 1 : 0)) {
                            /* 数据没有填充满ListView时关闭endless */
							adapter.disableEndless();
						} else {
							adapter.enableEndless();
						}
					} else {
						noMoreData = false;
						adapter.onLoading();
						// Advanced only here, so a failed or empty request repeats the same page.
						pageIndex++;
					}

					adapter.notifyDataSetChanged();
					loadingLayout.onHide();

					if (!moodSwitchOn && allowClosedDialog) {
						ComDialog mComDialog = new ComDialog(RadarMoodListActivity.this, "模式已关闭", "您已关闭该模式，用户无法查看到您发布的信息，是否开启？", 0, "取消", "开启", true);
						mComDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {

							@Override
							public void onConfirmClick() {
								Intent intent = new Intent(RadarMoodListActivity.this, MoodSettingActivity.class);
								startActivity(intent);
							}

							@Override
							public void onCancelClick() {

							}
						});
						mComDialog.show();
					}
				} else {
					// Runs the failure path directly; this handler is current, so it is not
					// dropped.
					this.onFailure(statusCode, headers, null, response);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Parse errors also show the failure UI.
				this.onFailure(statusCode, headers, e, response);
			}

			if (adapter.isEmpty()) {
			}

			// Closes the pull header after a handled reply.
			listView.onRefreshComplete();
			PrefUtils.putBoolean("isFirstIn", isFirstIn);
		}


		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			if (this != moodHandler) {
				return;
			}
			loadingMore = false;
			listView.onRefreshComplete();
			String errMsg = ErrorProcessor.getFailureMessage(RadarMoodListActivity.this, statusCode, throwable, errorResponse);
			// A first-page failure brings back the full-screen error with retry.
			if (pageIndex == 0) {
				loadingLayout.onShow(getString(R.string.error_load_data), R.drawable.ic_warning_gray, true);
			}

			// With rows already showing, only a short message appears.
			if (!adapter.isEmpty()) {
				Toast.makeText(RadarMoodListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
