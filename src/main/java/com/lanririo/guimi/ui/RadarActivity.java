/*
 * Shows a radar screen where four rings pulse outward on a 3-second timer, ten star views twinkle
 * on staggered delays, and users found by a server search pop onto ten fixed slots at random,
 * increasing times. All timed view work goes through one UiHandler, keyed by message code, so the
 * Timer thread never touches views and pending work can be dropped by code. onResume starts the
 * timer and the stars, and onPause stops both. The search runs once on create and again whenever
 * the filter page returns a label. A RadarFilterChangedEvent cancels pending reveals and the
 * empty-result dialog, then hides every slot.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.UserDao;
import com.lanririo.guimi.event.RadarFilterChangedEvent;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.RadarProcessor;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.PersonalLable;
import com.lanririo.guimi.vo.Userinfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class RadarActivity extends BaseActionBarActivity implements
		View.OnClickListener {

	/*-----private view------*/
	private XAADraweeView headerImage;

	/**
	 * Rings 1-4 are restarted by message codes 21-24 with the expanding fade built in getAni.
	 */
	private ImageView radarRing1;

	private ImageView radarRing2;

	private ImageView radarRing3;

	private ImageView radarRing4;

	/**
	 * Stars 1-10 map to message codes 11-20 in UiHandler, and each loops its own twinkle once
	 * started.
	 */
	private View starView1;

	private View starView2;

	private View starView3;

	private View starView4;

	private View starView5;

	private View starView6;

	private View starView7;

	private View starView8;

	private View starView9;

	private View starView10;

	private View headBgView;

	/**
	 * Each slot is a LinearLayout holding a name TextView and an avatar view; searchViews lists
	 * slots 1-10 in this order, so index i there matches position i in setSearchUserName.
	 */
	private LinearLayout searchView1;

	private TextView searchName1;

	private XAADraweeView searchHeader1;

	private LinearLayout searchView2;

	private TextView searchName2;

	private XAADraweeView searchHeader2;

	private LinearLayout searchView3;

	private TextView searchName3;

	private XAADraweeView searchHeader3;

	private LinearLayout searchView4;

	private TextView searchName4;

	private XAADraweeView searchHeader4;

	private LinearLayout searchView5;

	private TextView searchName5;

	private XAADraweeView searchHeader5;

	private LinearLayout searchView6;

	private TextView searchName6;

	private XAADraweeView searchHeader6;

	private LinearLayout searchView7;

	private TextView searchName7;

	private XAADraweeView searchHeader7;

	private LinearLayout searchView8;

	private TextView searchName8;

	private XAADraweeView searchHeader8;

	private LinearLayout searchView9;

	private TextView searchName9;

	private XAADraweeView searchHeader9;

	private LinearLayout searchView10;

	private TextView searchName10;

	private XAADraweeView searchHeader10;

	/*-----local view------*/
	private List<LinearLayout> searchViews = new ArrayList<LinearLayout>();

	/*-----other------*/
	private RadarProcessor radarProcessor;

	private String[] femaleLabels;

	private String[] maleLabels;

	/**
	 * 搜索到的用户列表
	 */
	private List<Userinfo> searchedUsers = new ArrayList<Userinfo>();

	/**
	 * 筛选标签
	 */
	private PersonalLable filterLabel;

	/**
	 * Recreated by startRadarTimer after each stopRadarTimer, because a cancelled Timer or
	 * TimerTask cannot be scheduled again.
	 */
	Timer radarTimer;

	TimerTask radarTask;

	/**
	 * Created on the main thread in onCreate, so its messages are handled there even when sent
	 * from the Timer thread.
	 */
	private UiHandler uiHandler;

	class UiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Dispatches on message code: 11-20 start stars 1-10, 21-24 restart rings 1-4, 31
			// shows the no-result dialog, and 32 reveals the slot passed in msg.obj; other codes
			// are ignored.
			switch (msg.what) {
			case 11:
				startStarAni(starView1);
				break;
			case 12:
				startStarAni(starView2);
				break;
			case 13:
				startStarAni(starView3);
				break;
			case 14:
				startStarAni(starView4);
				break;
			case 15:
				startStarAni(starView5);
				break;
			case 16:
				startStarAni(starView6);
				break;
			case 17:
				startStarAni(starView7);
				break;
			case 18:
				startStarAni(starView8);
				break;
			case 19:
				startStarAni(starView9);
				break;
			case 20:
				startStarAni(starView10);
				break;
			case 21:
				radarRing1.startAnimation(getAni());
				break;
			case 22:
				radarRing2.startAnimation(getAni());
				break;
			case 23:
				radarRing3.startAnimation(getAni());
				break;
			case 24:
				radarRing4.startAnimation(getAni());
				break;
			case 31:
				showDialogWhenNoData();
				break;
			case 32:
				// msg.obj is set by showLastAni to one of the searchViews slots.
				View searchView = (View) msg.obj;
				searchView.setVisibility(View.VISIBLE);
				// The slot is made visible before it animates, so the pop-in scale is drawn.
				searchView.startAnimation(getShowHeadAni());
				break;

			}
		}

	}

	private List<Point> starPositions = new ArrayList<Point>();

	class StarAnimationListener implements Animation.AnimationListener {

		private View targetView;
		private AnimationSet animationSet;

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			targetView.startAnimation(animationSet);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/*-----lifecycle------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radar);
		// Registered here and unregistered in onDestroy, so filter change events reach this screen
		// for its whole life, even while it is paused.
		EventBus.getDefault().register(this);
		// The processor and handler must exist before initData, which sends the first radar
		// request; the request's callback posts to uiHandler.
		radarProcessor = new RadarProcessor(this);
		uiHandler = new UiHandler();
		// 初始化组件
		initView();
		// 初始化数据
		initData();
		// 初始化事件
		initEvent();

	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// Tapping the user's own avatar opens the radar settings screen through onClick.
		headerImage = (XAADraweeView) findViewById(R.id.ar_image_header);
		headerImage.setOnClickListener(this);

		radarRing1 = (ImageView) findViewById(R.id.ar_img_1);
		radarRing2 = (ImageView) findViewById(R.id.ar_img_2);
		radarRing3 = (ImageView) findViewById(R.id.ar_img_3);
		radarRing4 = (ImageView) findViewById(R.id.ar_img_4);

		starView1 = findViewById(R.id.ar_view_star_1);
		starView2 = findViewById(R.id.ar_view_star_2);
		starView3 = findViewById(R.id.ar_view_star_3);
		starView4 = findViewById(R.id.ar_view_star_4);
		starView5 = findViewById(R.id.ar_view_star_5);
		starView6 = findViewById(R.id.ar_view_star_6);
		starView7 = findViewById(R.id.ar_view_star_7);
		starView8 = findViewById(R.id.ar_view_star_8);
		starView9 = findViewById(R.id.ar_view_star_9);
		starView10 = findViewById(R.id.ar_view_star_10);

		headBgView = findViewById(R.id.ar_view_head_bg);

		searchView1 = (LinearLayout) findViewById(R.id.ar_search_view_1);
		// Children are looked up inside each slot because all ten slots reuse the same child ids.
		searchName1 = (TextView) searchView1.findViewById(R.id.iru_tv_name);
		searchHeader1 = (XAADraweeView) searchView1
				.findViewById(R.id.iru_image_header);

		searchView2 = (LinearLayout) findViewById(R.id.ar_search_view_2);
		searchName2 = (TextView) searchView2.findViewById(R.id.iru_tv_name);
		searchHeader2 = (XAADraweeView) searchView2
				.findViewById(R.id.iru_image_header);

		searchView3 = (LinearLayout) findViewById(R.id.ar_search_view_3);
		searchName3 = (TextView) searchView3.findViewById(R.id.iru_tv_name);
		searchHeader3 = (XAADraweeView) searchView3
				.findViewById(R.id.iru_image_header);

		searchView4 = (LinearLayout) findViewById(R.id.ar_search_view_4);
		searchName4 = (TextView) searchView4.findViewById(R.id.iru_tv_name);
		searchHeader4 = (XAADraweeView) searchView4
				.findViewById(R.id.iru_image_header);

		searchView5 = (LinearLayout) findViewById(R.id.ar_search_view_5);
		searchName5 = (TextView) searchView5.findViewById(R.id.iru_tv_name);
		searchHeader5 = (XAADraweeView) searchView5
				.findViewById(R.id.iru_image_header);

		searchView6 = (LinearLayout) findViewById(R.id.ar_search_view_6);
		searchName6 = (TextView) searchView6.findViewById(R.id.iru_tv_name);
		searchHeader6 = (XAADraweeView) searchView6
				.findViewById(R.id.iru_image_header);

		searchView7 = (LinearLayout) findViewById(R.id.ar_search_view_7);
		searchName7 = (TextView) searchView7.findViewById(R.id.iru_tv_name);
		searchHeader7 = (XAADraweeView) searchView7
				.findViewById(R.id.iru_image_header);

		searchView8 = (LinearLayout) findViewById(R.id.ar_search_view_8);
		searchName8 = (TextView) searchView8.findViewById(R.id.iru_tv_name);
		searchHeader8 = (XAADraweeView) searchView8
				.findViewById(R.id.iru_image_header);

		searchView9 = (LinearLayout) findViewById(R.id.ar_search_view_9);
		searchName9 = (TextView) searchView9.findViewById(R.id.iru_tv_name);
		searchHeader9 = (XAADraweeView) searchView9
				.findViewById(R.id.iru_image_header);

		searchView10 = (LinearLayout) findViewById(R.id.ar_search_view_10);
		searchName10 = (TextView) searchView10.findViewById(R.id.iru_tv_name);
		searchHeader10 = (XAADraweeView) searchView10
				.findViewById(R.id.iru_image_header);

		// 填充临时列表
		searchViews.add(searchView1);
		searchViews.add(searchView2);
		searchViews.add(searchView3);
		searchViews.add(searchView4);
		searchViews.add(searchView5);
		searchViews.add(searchView6);
		searchViews.add(searchView7);
		searchViews.add(searchView8);
		searchViews.add(searchView9);
		searchViews.add(searchView10);

		// The left and right title buttons are handled in onClick by the ids left_view and
		// right_view.
		getTitleBar().display(5);
		getTitleBar().getTitleText().setText(getString(R.string.love_right_now));
		getTitleBar().getLeftButton().setOnClickListener(this);
		getTitleBar().getRightButton().setOnClickListener(this);
		getTitleBar().getRightText().setText(getString(R.string.filter));
	}

	// 星星闪烁动画，结束后重新开始
	private void startStarAni(final View tarView) {

		// Made visible first, because stopStarAnimation leaves stars GONE.
		tarView.setVisibility(View.VISIBLE);
		// A new set is built on each run; with 3000 ms in and 3000 ms out, each star repeats every
		// 6000 ms.
		AnimationSet starAni = getStarAnimation();
		starAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Restarting from onAnimationEnd makes the twinkle loop without a repeat count.
				startStarAni(tarView);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		tarView.startAnimation(starAni);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		femaleLabels = getResources().getStringArray(R.array.label_arrya_female);
		maleLabels = getResources().getStringArray(R.array.label_arrya_male);
		headerImage.setHierarchy(FrescoUtils
				.buildHierarchy(getResources(), R.drawable.fs_header_default_img));
		headerImage
				.setImageURI(Uri.parse(AccountHandler.getInstance().getLoginUser().getAvartarUrl()));
		// All ten slot avatars get the same rounded, white-bordered hierarchy, with the default
		// image as placeholder.
		searchHeader1.setHierarchy(FrescoUtils.buildRoundedBorderHierarchy(
				getResources(), R.drawable.fs_header_default_img, R.color.white, 2));
		searchHeader2.setHierarchy(FrescoUtils.buildRoundedBorderHierarchy(
				getResources(), R.drawable.fs_header_default_img, R.color.white, 2));
		searchHeader3.setHierarchy(FrescoUtils.buildRoundedBorderHierarchy(
				getResources(), R.drawable.fs_header_default_img, R.color.white, 2));
		searchHeader4.setHierarchy(FrescoUtils.buildRoundedBorderHierarchy(
				getResources(), R.drawable.fs_header_default_img, R.color.white, 2));
		searchHeader5.setHierarchy(FrescoUtils.buildRoundedBorderHierarchy(
				getResources(), R.drawable.fs_header_default_img, R.color.white, 2));
		searchHeader6.setHierarchy(FrescoUtils.buildRoundedBorderHierarchy(
				getResources(), R.drawable.fs_header_default_img, R.color.white, 2));
		searchHeader7.setHierarchy(FrescoUtils.buildRoundedBorderHierarchy(
				getResources(), R.drawable.fs_header_default_img, R.color.white, 2));
		searchHeader8.setHierarchy(FrescoUtils.buildRoundedBorderHierarchy(
				getResources(), R.drawable.fs_header_default_img, R.color.white, 2));
		searchHeader9.setHierarchy(FrescoUtils.buildRoundedBorderHierarchy(
				getResources(), R.drawable.fs_header_default_img, R.color.white, 2));
		searchHeader10.setHierarchy(FrescoUtils.buildRoundedBorderHierarchy(
				getResources(), R.drawable.fs_header_default_img, R.color.white, 2));
		// This is the filter before any result comes back from the filter page: serverType 0 with
		// the localized "all" label, and both go into the radar request.
		filterLabel = new PersonalLable();
		filterLabel.serverType = 0;
		filterLabel.lable = getString(R.string.all);

		// The first search runs on create; later searches come from onActivityResult.
		getRadarList();

	}

	private void initEvent() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timer and the stars start on each resume and stop on each pause, so every start is
		// paired with a stop.
		startRadarTimer();
		startStarAnimation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRadarTimer();
		stopStarAnimation();

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// Drops every pending star, ring, reveal and dialog message, so none runs against a
		// destroyed screen.
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code used by goToFilterPage.
		switch (requestCode) {
		case 1001:
			// Any returned Intent is used whatever resultCode is; without one the old filter
			// stays.
			if (data != null) {
				filterLabel = (PersonalLable) data.getSerializableExtra("intent_label");
				getRadarList();
			}
			break;
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.right_view:
			goToFilterPage();
			break;
		case R.id.ar_image_header:
			Intent intent = new Intent(RadarActivity.this,
					RadarSettingsActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void goToFilterPage() {
		Intent intent = new Intent(RadarActivity.this,
				RadarSearchFilterActivity.class);
		// The current label goes out, and the chosen one comes back under the same key,
		// intent_label.
		intent.putExtra("intent_label", filterLabel);
		startActivityForResult(intent, 1001);
		// Stars stop at once, also when this is called from the empty-result dialog; onPause stops
		// them again and onResume restarts them.
		stopStarAnimation();
	}

	private void startStarAnimation() {

		// Offsets in ms: star 1 at 0, stars 2 and 5 at 1000, 4 at 2000, 7 and 8 at 3000, 9 at
		// 3500, 10 at 5000, 3 at 6000 and 6 at 7500. With a 6000 ms loop, stars sharing an offset
		// blink in step.
		Message msg1 = uiHandler.obtainMessage(11);
		uiHandler.sendMessage(msg1);
		Message msg2 = uiHandler.obtainMessage(12);
		uiHandler.sendMessageDelayed(msg2, 1000);
		Message msg3 = uiHandler.obtainMessage(13);
		uiHandler.sendMessageDelayed(msg3, 6000);
		Message msg4 = uiHandler.obtainMessage(14);
		uiHandler.sendMessageDelayed(msg4, 2000);
		Message msg5 = uiHandler.obtainMessage(15);
		uiHandler.sendMessageDelayed(msg5, 1000);
		Message msg6 = uiHandler.obtainMessage(16);
		uiHandler.sendMessageDelayed(msg6, 7500);
		Message msg7 = uiHandler.obtainMessage(17);
		uiHandler.sendMessageDelayed(msg7, 3000);
		Message msg8 = uiHandler.obtainMessage(18);
		uiHandler.sendMessageDelayed(msg8, 3000);
		Message msg9 = uiHandler.obtainMessage(19);
		uiHandler.sendMessageDelayed(msg9, 3500);
		Message msg10 = uiHandler.obtainMessage(20);
		uiHandler.sendMessageDelayed(msg10, 5000);

	}

	private void stopStarAnimation() {
		// Stars not started yet are dropped too, so none appears while paused or covered.
		for (int what = 11; what <= 20; what++) {
			uiHandler.removeMessages(what);
		}
		starView1.clearAnimation();
		starView2.clearAnimation();
		starView3.clearAnimation();
		starView4.clearAnimation();
		starView5.clearAnimation();
		starView6.clearAnimation();
		starView7.clearAnimation();
		starView8.clearAnimation();
		starView9.clearAnimation();
		starView10.clearAnimation();
		starView1.setVisibility(View.GONE);
		starView2.setVisibility(View.GONE);
		starView3.setVisibility(View.GONE);
		starView4.setVisibility(View.GONE);
		starView5.setVisibility(View.GONE);
		starView6.setVisibility(View.GONE);
		starView7.setVisibility(View.GONE);
		starView8.setVisibility(View.GONE);
		starView9.setVisibility(View.GONE);
		starView10.setVisibility(View.GONE);

	}

	private void startRadarTimer() {
		// Reuses a live timer and task; after stopRadarTimer both are null and get recreated.
		if (radarTimer == null) {
			radarTimer = new Timer();
		}
		if (radarTask == null) {
			radarTask = new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer thread and only sends messages, which the handler then
					// runs on the main thread.
					startRadarAni();

				}
			};
		}

		// The first run is immediate, then one follows every 3000 ms, the same length as one ring
		// animation, so each ring restarts as its previous expansion ends.
		radarTimer.schedule(radarTask, 0, 3000);

	}

	private void stopRadarTimer() {
		// Expects startRadarTimer to have run, which onResume guarantees before onPause; the
		// fields are nulled so the next resume builds new ones.
		radarTimer.cancel();
		radarTask.cancel();
		radarTimer = null;
		radarTask = null;
	}

	private void startRadarAni() {
		// Rings start 500 ms apart: ring 1 at 0, ring 2 at 500, ring 3 at 1000 and ring 4 at 1500.
		// Each lasts 3000 ms, so up to four rings expand at once.
		Message msg1 = uiHandler.obtainMessage(21);
		uiHandler.sendMessage(msg1);
		Message msg2 = uiHandler.obtainMessage(22);
		uiHandler.sendMessageDelayed(msg2, 500);
		Message msg3 = uiHandler.obtainMessage(23);
		uiHandler.sendMessageDelayed(msg3, 1000);
		Message msg4 = uiHandler.obtainMessage(24);
		uiHandler.sendMessageDelayed(msg4, 1500);
	}

	// 雷达扩展动画
	private AnimationSet getAni() {
		// The set's duration applies to both children, so over 3000 ms opacity falls from 1 to 0
		// while the ring grows to 5 times its size about its centre.
		AnimationSet ringAni = new AnimationSet(false);
		AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
		ScaleAnimation scaleAni = new ScaleAnimation(1f, 5f, 1f, 5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ringAni.addAnimation(alphaAni);
		ringAni.addAnimation(scaleAni);
		ringAni.setDuration(3000);

		return ringAni;
	}

	private Animation getShowHeadAni() {
		AnimationSet anim = new AnimationSet(false);
		// Grows from 20% to 105% about the centre in 300 ms; with no fill-after, the view then
		// drops back to its normal 100% size.
		ScaleAnimation scAni = new ScaleAnimation(0.2f, 1.05f, 0.2f, 1.05f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scAni.setDuration(300);
		anim.addAnimation(scAni);

		return anim;
	}

	/**
	 * 显示搜索到的用户
	 */
	private void showSearchedUser(List<Userinfo> userinfos) {

		// Reveal times accumulate: each user adds 500 ms plus 0 to 2999 ms, so slots appear in
		// order. Example: random parts of 1000 then 2000 give 1000+1000+500=2500 ms for the first
		// user and 2500+2000+500=5000 ms for the second.
		int time = 1000;

		for (int i = 0; i < userinfos.size(); i++) {
			// User i fills slot i, and the slot is only made visible when its message 32 is
			// handled.
			setSearchUserName(i, userinfos.get(i));
			time = time + (int) (Math.random() * 3000) + 500;
			showLastAni(searchViews.get(i), time);
		}

	}

	/**
	 * 设置搜索到的用户昵称
	 */
	private void setSearchUserName(int position, Userinfo userinfo) {
		// Positions 0-9 match the searchViews order; any other position leaves the views
		// untouched.
		switch (position) {
		case 0:
			searchName1.setText(userinfo.getNickName());
			searchHeader1.setImageURI(Uri.parse(userinfo.getAvartarUrl()));
			// The Userinfo is kept as the view tag, and OnUserHeaderOnClick reads it back on tap.
			searchView1.setTag(userinfo);
			searchView1.setOnClickListener(new OnUserHeaderOnClick());
			break;
		case 1:
			searchName2.setText(userinfo.getNickName());
			searchHeader2.setImageURI(Uri.parse(userinfo.getAvartarUrl()));
			searchView2.setTag(userinfo);
			searchView2.setOnClickListener(new OnUserHeaderOnClick());
			break;
		case 2:
			searchName3.setText(userinfo.getNickName());
			searchHeader3.setImageURI(Uri.parse(userinfo.getAvartarUrl()));
			searchView3.setTag(userinfo);
			searchView3.setOnClickListener(new OnUserHeaderOnClick());
			break;
		case 3:
			searchName4.setText(userinfo.getNickName());
			searchHeader4.setImageURI(Uri.parse(userinfo.getAvartarUrl()));
			searchView4.setTag(userinfo);
			searchView4.setOnClickListener(new OnUserHeaderOnClick());
			break;
		case 4:
			searchName5.setText(userinfo.getNickName());
			searchHeader5.setImageURI(Uri.parse(userinfo.getAvartarUrl()));
			searchView5.setTag(userinfo);
			searchView5.setOnClickListener(new OnUserHeaderOnClick());
			break;
		case 5:
			searchName6.setText(userinfo.getNickName());
			searchHeader6.setImageURI(Uri.parse(userinfo.getAvartarUrl()));
			searchView6.setTag(userinfo);
			searchView6.setOnClickListener(new OnUserHeaderOnClick());
			break;
		case 6:
			searchName7.setText(userinfo.getNickName());
			searchHeader7.setImageURI(Uri.parse(userinfo.getAvartarUrl()));
			searchView7.setTag(userinfo);
			searchView7.setOnClickListener(new OnUserHeaderOnClick());
			break;
		case 7:
			searchName8.setText(userinfo.getNickName());
			searchHeader8.setImageURI(Uri.parse(userinfo.getAvartarUrl()));
			searchView8.setTag(userinfo);
			searchView8.setOnClickListener(new OnUserHeaderOnClick());
			break;
		case 8:
			searchName9.setText(userinfo.getNickName());
			searchHeader9.setImageURI(Uri.parse(userinfo.getAvartarUrl()));
			searchView9.setTag(userinfo);
			searchView9.setOnClickListener(new OnUserHeaderOnClick());
			break;
		case 9:
			searchName10.setText(userinfo.getNickName());
			searchHeader10.setImageURI(Uri.parse(userinfo.getAvartarUrl()));
			searchView10.setTag(userinfo);
			searchView10.setOnClickListener(new OnUserHeaderOnClick());
			break;
		}
	}

	/**
	 * Sent with code 32 so that a filter change can cancel every pending reveal at once by that
	 * code.
	 */
	private void showLastAni(View targetView, int delayTIme) {
		Message msg = uiHandler.obtainMessage(32);
		msg.obj = targetView;
		uiHandler.sendMessageDelayed(msg, delayTIme);
	}

	/**
	 * 隐藏雷达展示的用户
	 */
	private void clearSearchUser() {
		// Each slot loses its user tag and is hidden; a GONE slot takes no taps, so the cleared
		// tag is not read until setSearchUserName sets a new one.
		searchView1.setTag(null);
		searchView1.setVisibility(View.GONE);
		searchView2.setTag(null);
		searchView2.setVisibility(View.GONE);
		searchView3.setTag(null);
		searchView3.setVisibility(View.GONE);
		searchView4.setTag(null);
		searchView4.setVisibility(View.GONE);
		searchView5.setTag(null);
		searchView5.setVisibility(View.GONE);
		searchView6.setTag(null);
		searchView6.setVisibility(View.GONE);
		searchView7.setTag(null);
		searchView7.setVisibility(View.GONE);
		searchView8.setTag(null);
		searchView8.setVisibility(View.GONE);
		searchView9.setTag(null);
		searchView9.setVisibility(View.GONE);
		searchView10.setTag(null);
		searchView10.setVisibility(View.GONE);
	}

	class OnUserHeaderOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// This is the tag set in setSearchUserName; the user is handed on as a Parcelable
			// under UserInfo, with radarMode 1.
			Userinfo userinfo = (Userinfo) v.getTag();
			Intent intent = new Intent(RadarActivity.this, RemoteAuthActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("radarMode", 1);
			bundle.putParcelable("UserInfo", userinfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void getRadarList() {
		LogUtils.log("BaseActivity", "get radar list tagType :" + filterLabel.serverType
				+ " tag:" + filterLabel.lable);
		// Mode 1 marks this as the search request, whose results and errors reach the screen. The
		// last argument is 0 when the logged-in user's gender is 1, and 1 otherwise.
		radarProcessor.requestRadarList(new RadarCallbackHandler(this, 1), AccountHandler
				.getInstance().getAccessToken(), filterLabel.serverType,
				filterLabel.lable, AccountHandler.getInstance().getLoginUser()
						.getGender() == 1 ? 0 : 1);
	}

	class RadarCallbackHandler extends NativeJsonHttpResponseHandler {

		/**
		 * Mode 1 handles results and shows errors; mode 2 only logs a successful response and
		 * stays silent on failure.
		 */
		private int requestMode = 1;

		public RadarCallbackHandler(Context context, int requestMode) {
			super(context);
			this.requestMode = requestMode;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  final JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			if (requestMode == 2) {
				LogUtils.log("BaseActivity", "close radar:" + response.toString());
				return;
			}

			try {
				// A missing or non-integer ret throws and lands in the catch, as does a null
				// result when ret is 0.
				int ret = (Integer) response.get("ret");
				JSONObject result = response.optJSONObject("result");
				if (ret == 0) {
					// 请求成功
					JSONArray data = result.optJSONArray("data");
					// searchedUsers is replaced, not merged, on each successful response.
					searchedUsers = UserDao.parseUserList(data);
					if (searchedUsers.size() == 0) {
						// An empty list shows the no-result dialog after 5000 ms through code 31,
						// which a filter change can still cancel.
						Message msg = uiHandler.obtainMessage(31);
						uiHandler.sendMessageDelayed(msg, 5000);
					} else {
						showSearchedUser(searchedUsers);
					}
				} else {
					// 失败处理
					String msg = ErrorProcessor.getErrorMessage(RadarActivity.this, response);
					// Falls back to a fixed text when ErrorProcessor gives no message.
					doRequestFail(TextUtils.isEmpty(msg) ? "get data error!"
							: msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Mode 2 returns before the try, so only modes other than 1 and 2 skip this toast.
				if (requestMode == 1) {
					doRequestFail("return json error!");
				}
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Network or HTTP failures toast a message built by ErrorProcessor unless the mode is
			// 2.
			if (requestMode != 2) {
				doRequestFail(ErrorProcessor.getFailureMessage(RadarActivity.this, statusCode, throwable, errorResponse));
			}
		}

	}

	private void showDialogWhenNoData() {
		// Its confirm button leads to the filter page, and cancel does nothing here.
		ComDialog dialog = new ComDialog(RadarActivity.this, "", getString(R.string.radar_search_user_is_null), 0, false);
		dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
			@Override
			public void onCancelClick() {

			}

			@Override
			public void onConfirmClick() {
				goToFilterPage();
			}
		});
		dialog.show();
	}

	/**
	 * 提示信息
	 */
	private void doRequestFail(String msg) {

		ToastUtil.show(RadarActivity.this, msg, 1000);

	}

	final void enterShopActivity() {
		// Package-private, which lets ShopConfirmListener in the same package call it.
		Intent intent = new Intent(this, ShopActivity.class);
		startActivity(intent);
	}

	private AnimationSet getStarAnimation() {
		AnimationSet anim = new AnimationSet(false);
		// appearAni fades in over 0-3000 ms; disappearAni waits 3000 ms and then fades out, so one
		// cycle is 6000 ms.
		AlphaAnimation appearAni = new AlphaAnimation(0f, 1f);
		AlphaAnimation disappearAni = new AlphaAnimation(1f, 0f);

		appearAni.setDuration(3000);
		disappearAni.setDuration(3000);
		disappearAni.setStartOffset(3000);
		anim.addAnimation(appearAni);
		anim.addAnimation(disappearAni);

		return anim;
	}

	@Subscribe
	public void onAnythingChangeEvent(RadarFilterChangedEvent radarFilterChangedEvent) {
		// With EventBus's default thread mode this runs on the posting thread, and it touches
		// views, so the event has to be posted on the main thread.
		LogUtils.log("BaseActivity", "BaseActivity radar filter has changed, old need dismiss");
		// Pending reveals and a pending empty-result dialog are removed before the slots are
		// hidden; otherwise a queued message could show an old user or result again.
		uiHandler.removeMessages(31);
		uiHandler.removeMessages(32);
		clearSearchUser();
	}
}
