/*
 * Previews a local video in a looping texture view and, from the title bar, either sends it as a
 * chat video or returns it as a chosen file, depending on the mode read from VideoPreviewUtils.
 * onCreate sets player options and listeners, then loads the path. The error listener either
 * finishes the screen or queues a reconnect on the main-thread handler, which reloads the path
 * while the screen is resumed. For sending, files over the direct-send size are compressed by an
 * async task whose listener posts the result through EventBus. onDestroy cancels that task and
 * deletes its partial output.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hyphenate.chat.EMMessage;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.SelectLocalVideoEvent;
import com.lanririo.guimi.event.SendSmallVideoEvent;
import com.lanririo.guimi.media.MediaController;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.util.DeviceUtils;
import com.lanririo.guimi.util.FileUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.VideoPreviewUtils;
import com.lanririo.guimi.video.util.VideoComperssUtils;
import com.lanririo.guimi.video.util.VideoCompressAsynTask;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class PreviewVideoTextureActivity extends BaseActionBarActivity {
	private PLVideoTextureView videoView;
	private ImageView playButton;
	/**
	 * Holds the last tip toast so showToastTips can cancel it before showing the next one.
	 */
	private Toast toast = null;
	private String videoPath = null;
	private EMMessage message;
	private int duration = 0;
	private int rotation = 0;
	/**
	 * Cycled 0 to 4 by onClickSwitchScreen; it starts at 1, so the first tap selects 2.
	 */
	private int aspectRatio = 1;
	/**
	 * 0 shows the send action and 1 shows the confirm-selection action; other values leave the
	 * right text unset and its tap does nothing.
	 */
	private int actionMode;
	private View coverView = null;

	private MediaController mediaController;
	/**
	 * Stays true until onResume, and is set again in onPause; the reconnect handler finishes the
	 * activity while it is set.
	 */
	private boolean paused = true;
	/**
	 * The intent value read in onCreate replaces this default of 1, falling back to 0.
	 */
	private int liveStreaming = 1;// 1直播，0点播

	private PLMediaPlayer.OnErrorListener errorListener = new PLMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(PLMediaPlayer mp, int errorCode) {
			// Timeout, disconnect, IO, read-timeout and hardware-decode errors retry; every other
			// code, including the silent unknown one, closes the screen.
			boolean isNeedReconnect = false;
			switch (errorCode) {
			case PLMediaPlayer.ERROR_CODE_INVALID_URI:
				showToastTips("Invalid URL !");
				break;
			case -875574520:
				showToastTips("404 resource not found !");
				break;
			case -111:
				showToastTips("Connection refused !");
				break;
			case PLMediaPlayer.ERROR_CODE_CONNECTION_TIMEOUT:
				showToastTips("Connection timeout !");
				isNeedReconnect = true;
				break;
			case -541478725:
				showToastTips("Empty playlist !");
				break;
			case -11:
				showToastTips("Stream disconnected !");
				isNeedReconnect = true;
				break;
			case PLMediaPlayer.ERROR_CODE_IO_ERROR:
				showToastTips("Network IO Error !");
				isNeedReconnect = true;
				break;
			case -825242872:
				showToastTips("Unauthorized Error !");
				break;
			case PLMediaPlayer.ERROR_CODE_PREPARE_TIMEOUT:
				showToastTips("Prepare timeout !");
				isNeedReconnect = true;
				break;
			case -2002:
				showToastTips("Read frame timeout !");
				isNeedReconnect = true;
				break;
			case PLMediaPlayer.ERROR_CODE_HW_DECODE_FAILURE:
				// fall back to software decoding and retry
				setOptions(0);
				isNeedReconnect = true;
				break;
			case PLMediaPlayer.MEDIA_ERROR_UNKNOWN:
				break;
			default:
				showToastTips("unknown error !");
				break;
			}
			if (isNeedReconnect) {
				sendReconnectMessage();
			} else {
				finish();
			}
			// Returning true marks the error as handled by this listener.
			return true;
		}
	};

	private PLMediaPlayer.OnCompletionListener completionListener = new PLMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(PLMediaPlayer plMediaPlayer) {
			// Restarts 50 ms after completion, so the preview loops until the screen closes.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					videoView.start();
				}
			}, 50);
		}
	};

	/**
	 * Uses the current liveStreaming, so onCreate reads that extra before the first call; the
	 * hardware-decode error branch calls this again with codec 0.
	 */
	private void setOptions(int codec) {
		AVOptions options = new AVOptions();

		// the unit of timeout is ms
		options.setInteger("timeout", 10 * 1000);
		options.setInteger("get-av-frame-timeout", 10 * 1000);
		options.setInteger("probesize", 128 * 1024);

		options.setInteger("live-streaming", liveStreaming);
		if (liveStreaming == 1) {
			options.setInteger("delay-optimization", 1);
		}

		options.setInteger("mediacodec", codec);

		// do not start playing automatically after prepared
		options.setInteger("start-on-prepared", 0);

		videoView.setAVOptions(options);
	}

	/**
	 * The player is started and then paused 400 ms later, leaving the video stopped near its start
	 * until the play button is tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pv_video_texture);
		// Must run before initActionBar, whose labels and click routing switch on actionMode.
		actionMode = VideoPreviewUtils.getInstance().getMode();
		initActionBar();
		videoView = (PLVideoTextureView) findViewById(R.id.VideoView);
		coverView = (ImageView) findViewById(R.id.CoverView);
		playButton = (ImageView) findViewById(R.id.avp_play_btn);
		videoView.setCoverView(coverView);
		message = this.getIntent().getParcelableExtra("EMVideoMessage");
		videoPath = this.getIntent().getStringExtra("videoPath");
		videoPath = this.getIntent().getStringExtra("videoPath");
		duration = this.getIntent().getIntExtra("duration", 0);
		// Read before setOptions and the MediaController, both of which depend on it.
		liveStreaming = getIntent().getIntExtra("liveStreaming", 0);
		// Codec defaults to 2 when the extra is absent.
		setOptions(getIntent().getIntExtra("mediaCodec", 2));

		mediaController = new MediaController(PreviewVideoTextureActivity.this, false, liveStreaming == 1);
		// Disables the controller's controls, leaving the play button, rotate and aspect handlers
		// as the visible ways to act on playback.
		mediaController.controlsEnabled = false;
		videoView.setMediaController(mediaController);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoView.start();
				playButton.setVisibility(View.GONE);
			}
		});

		videoView.setOnCompletionListener(completionListener);
		videoView.setOnErrorListener(errorListener);
		videoView.setOnInfoListener(infoListener);

		videoView.setVideoPath(videoPath);
		videoView.start();
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				videoView.pause();
			}
		}, 400);
	}

	private void initActionBar() {
		getTitleBar().display(5);
		getTitleBar().getLeftText().setText("视频");
		getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 311 is reported for the back button; the send and select paths
				// report 412.
				setResult(311);
				finish();
			}
		});
		getTitleBar().getRightText().setVisibility(View.VISIBLE);
		switch (actionMode) {
			case 0:
				getTitleBar().getRightText().setText("发送");
				break;
			case 1:
				getTitleBar().getRightText().setText("确定");
				break;
		}
		getTitleBar().getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (actionMode) {
					case 0:
						sendSmallVideoMessageInChat(v);
						break;
					case 1:
						selectVideoComplete();
						break;
				}
			}
		});
		getTitleBar().getTitleText().setText("视频预览");
	}

	/**
	 * 获取视频的压缩等级，0表示不能压缩
	 */
	public int getCompressLevel(String filename) {
		// Starts at 3 and is lowered by size: a size of 12 gives 1, 20 gives 2, 30 stays 3, and 50
		// or 5 give 0; the size is measured on videoPath, not on the argument.
		int level = 3;

		if (DeviceUtils.getSdkVersion() >= 8) {
			double length = FileUtils.getFileSize(videoPath, 3);
			// 严格按照下列顺序对视频大小进行判断 一定要由低到高
			if (length > 10 && length <= 15)
				level = 1;
			else if (length > 15 && length <= 27)
				level = 2;
			else if (!(length > 27 && length <= 40))
				level = 0;
		} else {
			level = 0;
		}

		return level;
	}

	/**
	 * Pausing marks the screen paused so a pending reconnect message finishes it instead of
	 * restarting playback.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		toast = null;
		videoView.pause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	/**
	 * A running compression is cancelled and its partial output file removed, since compressing is
	 * only cleared after the task reports back.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		if (compressTask != null) {
			compressTask.cancel(true);
			compressTask.release();
		}
		if (compressing) {
			compressTask.setStopped(true);
			File compressingFile = new File(compressedPath);
			if(compressingFile.exists()){
				compressingFile.delete();
			}
		}
	}

	/**
	 * Steps 0, 90, 180, 270 and back to 0.
	 */
	public void onClickRotate(View v) {
		rotation = (rotation + 90) % 360;
		videoView.setDisplayOrientation(rotation);
	}

	public void onClickSwitchScreen(View v) {
		aspectRatio = (aspectRatio + 1) % 5;
		videoView.setDisplayAspectRatio(aspectRatio);

		// Reads the mode back from the view, so the tip shows what the view accepted.
		switch (videoView.getDisplayAspectRatio()) {
		case 0:
			showToastTips("Origin mode");
			break;
		case 1:
			showToastTips("Fit parent !");
			break;
		case 2:
			showToastTips("Paved parent !");
			break;
		case 3:
			showToastTips("16 : 9 !");
			break;
		case 4:
			showToastTips("4 : 3 !");
			break;
		default:
			break;
		}
	}

	/**
	 * Posted to the UI thread because player listeners may call it from other threads.
	 */
	private void showToastTips(final String tips) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(PreviewVideoTextureActivity.this, tips, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * Clearing pending messages first keeps at most one reconnect queued, however many errors
	 * arrive.
	 */
	private void sendReconnectMessage() {
		showToastTips("正在重连...");
		handler.removeCallbacksAndMessages(null);
		handler.sendMessageDelayed(handler.obtainMessage(1), 500);
	}

	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Gives up when the screen is paused or playback is reported unavailable.
				if (paused || !Tools.isPlaybackAvailable()) {
					finish();
					return;
				}
				// Without a network the attempt is postponed another 500 ms, repeating until the
				// network returns or the screen pauses.
				if (!Tools.isNetworkAvailable(PreviewVideoTextureActivity.this)) {
					sendReconnectMessage();
				} else {
					videoView.setVideoPath(videoPath);
					videoView.start();
				}
			}
		}
	};


	/**
	 * -1 means no rotation info has arrived yet; the first one is stored and later ones are
	 * ignored.
	 */
	private int orientation = -1;


	private PLMediaPlayer.OnInfoListener infoListener = new PLMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(PLMediaPlayer mp, int what, int extra) {//extra可用于视频旋转角度
			Log.i("aoyjOritention",extra+"  "+what);
			// 10001: video rotation info, handled only once
			if (what == 10001 && orientation < 0) {
				orientation = extra;
				// A 270 rotation turns on mirroring; any other value turns it off.
				if (orientation == 270) {
					videoView.setMirror(true);
				} else {
					videoView.setMirror(false);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Undoes the reported rotation, e.g. an extra of 90 sets the display to
						// 270; the listener is then removed so this runs once.
						videoView.setDisplayOrientation(360 - orientation);
						videoView.setOnInfoListener(null);
					}
				});

			}
			// Returning false leaves the info event unconsumed.
			return false;
		}
	};

	VideoCompressAsynTask compressTask;
	private String compressedPath;
	/**
	 * True from task start until its finish callback, and read by onDestroy to decide whether to
	 * delete compressedPath.
	 */
	private boolean compressing = false;

	private void sendSmallVideoMessageInChat(final View sendBtn) {
		// Files of size 10 or less are sent as they are, with no compression.
		if (FileUtils.getFileSize(videoPath, 3) <= 10) {
			Intent intent = this.getIntent().putExtra("path", videoPath).putExtra("dur", duration);
			EventBus.getDefault().post(new SendSmallVideoEvent(intent));
			setResult(412);
			finish();
			return;
		}
		final int level = getCompressLevel(videoPath);
		if (level == 0) {
			ToastUtil.show(this, "视频文件过大");
			return;
		}

		int start = videoPath.lastIndexOf("/") + 1;
		int end = videoPath.length();
		// The output name is a fixed prefix plus the source file name, so the same source always
		// maps to the same compressed file and earlier output can be reused.
		final String compressedName = "xaa_video_compress_out"
				+ videoPath.substring(start, end);
		if(!FileUtils.getVideoDir(this).exists()){
			FileUtils.getVideoDir(this).mkdir();
		}
		final File compressedFile = new File(FileUtils.getVideoDir(this), compressedName);

		// A zero-size leftover is deleted so it is neither sent nor mistaken for finished output.
		if (compressedFile.exists()) {
			if (FileUtils.getFileSize(compressedFile.getPath(), 3) == 0) {
				compressedFile.delete();
			}
		}

		final ComDialog dialog = new ComDialog(this, "提示", "视频文件过大，需要压缩处理，这可能会需要一点比较长的时间", 0, "取消", "继续",
				true);
		dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
			@Override
			public void onCancelClick() {
				dialog.dismiss();
			}

			@Override
			public void onConfirmClick() {
				// The file may have appeared since the dialog opened; if so it is sent without
				// compressing again.
				if (compressedFile.exists()) {
					Intent intent = PreviewVideoTextureActivity.this.getIntent().putExtra("path", compressedFile.getPath())
							.putExtra("dur", duration);
					EventBus.getDefault().post(new SendSmallVideoEvent(intent));
					setResult(412);
					finish();
				} else {
					if (videoView.isPlaying()) {
						videoView.pause();
					}
					compressedPath = new File(FileUtils.getVideoDir(PreviewVideoTextureActivity.this), compressedName).getPath();
					compressTask = VideoComperssUtils.createCompressTask(PreviewVideoTextureActivity.this, videoPath, compressedPath, level);
					compressTask.setOnCompressFinishListener(new VideoCompressAsynTaskListener());

					compressTask.execute();

					compressing = true;
					// Disabling the button blocks a second compression; the failure path
					// re-enables it.
					sendBtn.setEnabled(false);
				}
			}
		});

		// Existing non-empty output is sent at once, skipping the dialog.
		if (compressedFile.exists() && FileUtils.getFileSize(compressedFile.getPath(), 3) != 0) {
			Intent intent = this.getIntent().putExtra("path", compressedFile.getPath()).putExtra("dur", duration);
			EventBus.getDefault().post(new SendSmallVideoEvent(intent));
			setResult(412);
			finish();
		} else {
			dialog.show();
		}
	}

	class VideoCompressAsynTaskListener implements VideoCompressAsynTask.OnCompressFinishlistener {

		@Override
		public void onCompressFinish(boolean result) {
			// A failed task's partial output is deleted, so a later tap compresses again.
			if (!result) {
				new File(compressedPath).delete();
				compressing = false;
				getTitleBar().getRightText().setEnabled(true);
				ToastUtil.show(PreviewVideoTextureActivity.this, "视频压缩失败");
				return;
			}
			// On success the compressed file and the original duration are posted as a send event.
			Intent intent = PreviewVideoTextureActivity.this.getIntent().putExtra("path", compressedPath).putExtra("dur", duration);
			EventBus.getDefault().post(new SendSmallVideoEvent(intent));
			setResult(412);
			finish();
			compressing = false;
		}
	}

	private void selectVideoComplete() {
		// Files over size 100 are rejected, then clips under 5000 ms of duration; the last branch
		// holds for any remaining file.
		if (FileUtils.getFileSize(videoPath, 3) > 100) {
			ToastUtil.show(this, "视频文件过大");
		} else if (duration < 5 * 1000) {
			ToastUtil.show(this, "视频不能少于5秒");
		} else if (FileUtils.getFileSize(videoPath, 3) <= 100) {
			// Resets the shared mode to 0 before handing the path to the selection listener.
			VideoPreviewUtils.getInstance().setMode(0);
			EventBus.getDefault().post(new SelectLocalVideoEvent(videoPath));
			setResult(412);
			finish();
		}
	}

}
