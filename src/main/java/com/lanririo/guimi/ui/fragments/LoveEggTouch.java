/*
 * Shows six animation buttons, each selecting a GIF that plays on a gesture image while the user
 * touches it. Gesture callbacks feed a GameDataSample and set the GIF's play speed, with a 200 ms
 * throttle. When the view is built, the first button (or the one last chosen) is clicked and the
 * touch model packet is sent over Bluetooth. When the view is torn down, the images are released
 * and a stop packet is sent. `animResources` must be filled in onCreate before onCreateView clicks
 * a button, because setItemAnimation reads it by view id.
 */
package com.lanririo.guimi.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.media.GameDataSample;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.widget.GestureImageView;
import com.lanririo.guimi.util.ImageUtils;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class LoveEggTouch extends BaseFragment implements View.OnClickListener,
        MakeLoveSelfFragment.ModeObservable, GestureImageView.GestureProcessListener {

	private String tag = getClass().getSimpleName();
	/**
	 * Keyed by button view id; index 0 is the idle icon, index 1 the selected icon, index 2 the
	 * raw GIF resource.
	 */
	private SparseArray<int[]> animResources = new SparseArray<>(); // 动画状态集合(按钮状态[按钮未点击图标, 按钮已点击图标], gif图片)
	private ImageView animButton1;
	private ImageView animButton2;
	private ImageView animButton3;
	private ImageView animButton4;
	private ImageView animButton5;
	private ImageView animButton6;
	/**
	 * A fragment field, so it outlives the view; onCreateView uses its id to restore the selection
	 * after the view is rebuilt.
	 */
	private ImageView currentAnimButton;// 当前动画按钮
	private GestureImageView gestureImage;
	private GifDrawable gifDrawable;
	private GameDataSample gameDataSample; //数据采集
	/**
	 * Largest speed seen during the current 200 ms window; it is reset to 0 each time a speed is
	 * applied.
	 */
	float pendingProgress; //采集数据的时候: 因为触摸生成gif动画有时间间隔控制
	/**
	 * Wall-clock time of the last setSpeed call, compared against the 200 ms window in onProcess.
	 */
	long lastProcessTime;//采集数据的时候: 因为触摸生成gif动画有时间间隔控制

	public static LoveEggTouch newInstance() {
		LoveEggTouch fragment = new LoveEggTouch();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filled before onCreateView runs, so the performClick there always finds an entry for
		// each of the six ids.
		animResources.put(R.id.btn_anim_1, new int[]{R.drawable.btn_anim_1_1, R.drawable.btn_anim_1_2, R.raw.anim_touch_1});
		animResources.put(R.id.btn_anim_2, new int[]{R.drawable.btn_anim_2_1, R.drawable.btn_anim_2_2, R.raw.anim_touch_2});
		animResources.put(R.id.btn_anim_3, new int[]{R.drawable.btn_anim_3_1, R.drawable.btn_anim_3_2, R.raw.anim_touch_3});
		animResources.put(R.id.btn_anim_4, new int[]{R.drawable.btn_anim_4_1, R.drawable.btn_anim_4_2, R.raw.anim_touch_4});
		animResources.put(R.id.btn_anim_5, new int[]{R.drawable.btn_anim_5_1, R.drawable.btn_anim_5_2, R.raw.anim_touch_5});
		animResources.put(R.id.btn_anim_6, new int[]{R.drawable.btn_anim_6_1, R.drawable.btn_anim_6_2, R.raw.anim_touch_6});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new sampler for each view, so samples from an earlier view are not carried over.
		gameDataSample = new GameDataSample();
		View view = inflater.inflate(R.layout.fragment_touch, container, false);
		gestureImage = (GestureImageView) view.findViewById(R.id.giv_item);
		gestureImage.setGestureProcessListener(this);
		animButton1 = (ImageView) view.findViewById(R.id.btn_anim_1);
		animButton2 = (ImageView) view.findViewById(R.id.btn_anim_2);
		animButton3 = (ImageView) view.findViewById(R.id.btn_anim_3);
		animButton4 = (ImageView) view.findViewById(R.id.btn_anim_4);
		animButton5 = (ImageView) view.findViewById(R.id.btn_anim_5);
		animButton6 = (ImageView) view.findViewById(R.id.btn_anim_6);

		animButton1.setOnClickListener(this);
		animButton2.setOnClickListener(this);
		animButton3.setOnClickListener(this);
		animButton4.setOnClickListener(this);
		animButton5.setOnClickListener(this);
		animButton6.setOnClickListener(this);

		//恢复默认状态
		if (this.currentAnimButton == null) {
			// performClick goes through onClick to setItemAnimation, which loads the GIF and marks
			// the button as selected.
			animButton1.performClick();
		} else {
			// currentAnimButton may still point at a view from the destroyed layout, so its id is
			// mapped to the matching button of the new layout.
			getBtn(currentAnimButton.getId()).performClick();
		}

		update();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void update() {
		//模式发生变化，通知设备进行调整
		BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.aiai_touch));
	}

	/**
	 * Shows the selected icon, swaps in the new GIF, then restores the idle icon of the previously
	 * selected button unless it has the same id.
	 */
	void setItemAnimation(ImageView btnAnim) {
		// Assumes btnAnim is one of the six registered buttons; any other id returns null here.
		int[] itemResArray = animResources.get(btnAnim.getId());

		//设置当前按钮状态
		btnAnim.setImageResource(itemResArray[1]);

		try {
			GifDrawable previous = gifDrawable;
			// Decoding the raw resource can throw; in that case the old drawable stays in
			// gifDrawable and on screen.
			gifDrawable = new GifDrawable(getResources(), itemResArray[2]);
			gestureImage.setImageDrawable(gifDrawable);
			// The GIF replaced releases its native memory.
			if (previous != null) {
				previous.recycle();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		//设置前一个按钮状态
		if (this.currentAnimButton != null && this.currentAnimButton.getId() != btnAnim.getId()) {
			int[] prevItemResArray = animResources.get(currentAnimButton.getId());
			this.currentAnimButton.setImageResource(prevItemResArray[0]);
		}
		this.currentAnimButton = btnAnim;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_anim_1:
			case R.id.btn_anim_2:
			case R.id.btn_anim_3:
			case R.id.btn_anim_4:
			case R.id.btn_anim_5:
			case R.id.btn_anim_6:
				setItemAnimation((ImageView) v);
				break;
		}
	}

	@Override
	public void onChangeDirect(float value, GestureImageView.Direct direct) {

	}

	@Override
	public void onProcess(int type, int value, long time) {
		// Every event is sampled, including the gesture-end event.
		gameDataSample.addSample(type, value, time);
		// type 4: 手势结束
		if (type == 4) {
			gifDrawable.pause();
		} else {
			// Any event other than gesture end restarts a paused GIF before its speed is adjusted.
			if (!gifDrawable.isRunning()) {
				gifDrawable.start();
			}

			//数据值按 4/255 缩放
			float progress = 0;
			// type 1: 使用采集到的数据
			if (type == 1) {
				// Example: a sample value of 255 gives speed 4.0, and 64 gives about 1.0.
				progress = gameDataSample.getSampleValue() * 0.015686275F;
			} else {
				progress = value * 0.015686275F;
			}

			int showGramDelay = 200;
			// Outside the window, a speed lower than the pending peak is replaced by that peak, or
			// by 1 when the peak is below 1. Example: pending 2.5 and now 0.5 gives speed 2.5;
			// pending 0.6 and now 0.3 gives speed 1. Inside the window, the value only raises the
			// pending peak.
			if (System.currentTimeMillis() - lastProcessTime > showGramDelay) {
				if (progress < pendingProgress) {
					if (pendingProgress < 1) {
						progress = 1;
					} else {
						progress = pendingProgress;
					}
				}
				gifDrawable.setSpeed(progress);
				lastProcessTime = System.currentTimeMillis();
				pendingProgress = 0;
			} else {
				if (progress > pendingProgress) {
					pendingProgress = progress;
				}
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//clean image
		ImageUtils.releaseImages(getView());
		if (gifDrawable != null) {
			gifDrawable.recycle();
		}
		// Stops the device when this touch view is torn down.
		BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Maps a button id to the view of the current layout; unknown ids fall back to the first
	 * button.
	 */
	private ImageView getBtn(int btnId) {
		ImageView imageView = null;
		switch (btnId) {
			case R.id.btn_anim_1:
				imageView = animButton1;
				break;
			case R.id.btn_anim_2:
				imageView = animButton2;
				break;
			case R.id.btn_anim_3:
				imageView = animButton3;
				break;
			case R.id.btn_anim_4:
				imageView = animButton4;
				break;
			case R.id.btn_anim_5:
				imageView = animButton5;
				break;
			case R.id.btn_anim_6:
				imageView = animButton6;
				break;
			default:
				imageView = animButton1;
		}
		return imageView;
	}


}
