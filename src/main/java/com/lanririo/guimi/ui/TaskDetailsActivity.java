/*
 * Shows one growth task's name, progress, experience and picture from a parcelable passed in the
 * intent. The "infoKey" extra decides whether the "key" extra is read as GrowthCenterInfoCopy or
 * GrowthCenterInfo. Each type has its own text rules and its own icon mapping. initView must run
 * before initData, which writes into the views.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.util.PermissionUtil;
import com.lanririo.guimi.vo.GrowthCenterInfo;
import com.lanririo.guimi.vo.GrowthCenterInfoCopy;

public class TaskDetailsActivity extends BaseActionBarActivity {

	private TextView titleText, scheduleText, experienceText;
	private ImageView detailImage;
	private GrowthCenterInfo growthInfo;
	private GrowthCenterInfoCopy growthInfoCopy;
	private Parcelable extraParcel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_details);

		initView();

		initData();

		initTitleBar();
	}

	/**
	 * Needs intent extras and a logged-in user; a missing "infoKey" fails at its equals call, and
	 * any other key value leaves the views as laid out.
	 */
	private void initData() {
		growthInfo = new GrowthCenterInfo();
		growthInfoCopy = new GrowthCenterInfoCopy();
		AccountInfo mInfo = AccountHandler.getInstance().getLoginUser();

		Bundle mBundle = getIntent().getExtras();

		String infoKey = mBundle.getString("infoKey");
		extraParcel = mBundle.getParcelable("key");
		// When this holds, each experience text gets "x1.2" appended after the number.
		boolean is_vip = PermissionUtil.hasPermission(4096, mInfo.getVipPermission());
		if (infoKey.equals("infoCopy")) {
			growthInfoCopy = (GrowthCenterInfoCopy) extraParcel;
			titleText.setText(growthInfoCopy.taskName);
			scheduleText.setText(getString(R.string.complete_status) + growthInfoCopy.finishCount + "/" + growthInfoCopy.maxFinish);
			// Experience is finishCount times experience per task; for example, 3 done at 5 each
			// shows 15, and "15x1.2" for a VIP.
			experienceText.setText(getString(R.string.obtains_experience) + (growthInfoCopy.finishCount * growthInfoCopy.experience) + (is_vip ? "x1.2" : ""));

			detailImage.setImageResource(newImgResc(growthInfoCopy.anchor));
		} else if (infoKey.equals("info")) {
			growthInfo = (GrowthCenterInfo) extraParcel;
			titleText.setText(growthInfo.taskName);
			// Type 3 shows the plain per-task experience, type 4 drops the maximum and shows
			// exp_total, and any other type multiplies as the copy branch does.
			switch (growthInfo.type) {
				case 3:
					scheduleText.setText(getString(R.string.complete_status) + growthInfo.finishCount + "/" + growthInfo.maxFinish);
					experienceText.setText(getString(R.string.obtains_experience) + growthInfo.experience + (is_vip ? "x1.2" : ""));
					break;
				case 4:
					scheduleText.setText(getString(R.string.complete_status) + growthInfo.finishCount);
					experienceText.setText(getString(R.string.obtains_experience) + growthInfo.exp_total + (is_vip ? "x1.2" : ""));
					break;
				default:
					scheduleText.setText(getString(R.string.complete_status) + growthInfo.finishCount + "/" + growthInfo.maxFinish);
					experienceText.setText(getString(R.string.obtains_experience) + (growthInfo.finishCount * growthInfo.experience) + (is_vip ? "x1.2" : ""));
					break;
			}

			// This type uses the ImgResc names, while the copy branch uses newImgResc.
			detailImage.setImageResource(ImgResc(growthInfo.anchor));
		}

	}

	private void initView() {

		titleText = (TextView) findViewById(R.id.atd_task_name);
		scheduleText = (TextView) findViewById(R.id.atd_task_schedule);
		experienceText = (TextView) findViewById(R.id.atd_task_experience);
		detailImage = (ImageView) findViewById(R.id.atd_task_detail);

	}

	private void initTitleBar() {
		// The left button closes the screen.
		getTitleBar().display(2);
		getTitleBar().getTitleText().setText(getString(R.string.task_details));
		getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Maps an anchor to the drawable of the same name, falling back to new_post_feed for any
	 * unknown anchor; a null anchor throws NullPointerException in the string switch.
	 */
	public int newImgResc(String anchor) {
		int imgId = R.drawable.new_post_feed;
		switch (anchor) {
			case "new_post_feed":
				imgId = R.drawable.new_post_feed;
				break;
			case "new_post_comment":
				imgId = R.drawable.new_post_comment;
				break;
			case "new_post_user_info":
				imgId = R.drawable.new_post_user_info;
				break;
			case "new_user_voice_call":
				imgId = R.drawable.new_user_voice_call;
				break;
			case "new_user_voice":
				imgId = R.drawable.new_user_voice;
				break;
			case "new_connect_dev":
				imgId = R.drawable.new_connect_dev;
				break;
			case "new_connect_user":
				imgId = R.drawable.new_connect_user;
				break;
			case "new_follow_user":
				imgId = R.drawable.new_follow_user;
				break;
			case "new_joined_group":
				imgId = R.drawable.new_joined_group;
				break;
			case "new_user_video_call":
				imgId = R.drawable.new_user_video_call;
				break;
		}
		return imgId;
	}

	/**
	 * Maps an anchor to the drawable of the same name, falling back to post_feed for any unknown
	 * anchor; a null anchor throws NullPointerException in the string switch.
	 */
	public int ImgResc(String anchor) {
		int imgId = R.drawable.post_feed;
		switch (anchor) {
			case "post_feed":
				imgId = R.drawable.post_feed;
				break;
			case "post_comment":
				imgId = R.drawable.post_comment;
				break;
			case "reply_comment":
				imgId = R.drawable.reply_comment;
				break;
			case "post_feed_like":
				imgId = R.drawable.post_feed_like;
				break;
			case "post_id_photo":
				imgId = R.drawable.post_id_photo;
				break;
			case "connect_user":
				imgId = R.drawable.connect_user;
				break;
			case "connect_dev":
				imgId = R.drawable.connect_dev;
				break;
			case "radar_user":
				imgId = R.drawable.radar_user;
				break;
			case "user_feed_hot":
				imgId = R.drawable.user_feed_hot;
				break;
			case "user_feed_recommend":
				imgId = R.drawable.user_feed_recommend;
				break;
			case "user_feed_top":
				imgId = R.drawable.user_feed_top;
				break;
			case "user_sign_in":
				imgId = R.drawable.user_sign_in;
				break;
			case "user_voice_call":
				imgId = R.drawable.user_voice_call;
				break;
			case "user_recharge":
				imgId = R.drawable.user_recharge;
				break;
			case "user_buy_pkg":
				imgId = R.drawable.user_buy_pkg;
				break;
			case "user_video_call":
				imgId = R.drawable.user_video_call;
				break;
		}
		return imgId;
	}

}
