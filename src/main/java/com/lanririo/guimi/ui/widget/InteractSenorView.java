/*
 * Runs the sensing interaction screen, which has a play button that starts and stops a device mode
 * over Bluetooth and three radar rings that pulse outward in a repeating, staggered cycle. Every
 * click first posts an InteractionModelChangeEvent with 2. A start click unpauses
 * SenorPacketCache, sends an aiai_interact_senor packet and, 100 ms later, an aiai_senor packet. A
 * stop click pauses the cache and sends a stop packet twice. While the view is attached, a Timer
 * starts each radar cycle, but its thread only queues messages; UiHandler starts the animations on
 * the thread whose looper it uses. The playing flag is shared by the click handler, the delayed
 * start runnable and stop().
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.InteractionModelChangeEvent;
import com.lanririo.guimi.media.SenorPacketCache;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.ChatActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 感应交互模式界面，带雷达扩散动画
 *
 */
public class InteractSenorView extends RelativeLayout implements View.OnClickListener {
    private ImageView radarImage1;
    private ImageView radarImage2;
    private ImageView radarImage3;
    private TextView playButton;
    /**
     * Built in init with the no-argument Handler constructor, so it runs on the looper of the
     * thread that constructs the view. Radar messages and delayed packet sends both go through it,
     * which lets onDetachedFromWindow drop them all with one call.
     */
    private UiHandler uiHandler;

    private CrlPacket senorPacket;
    /**
     * The delayed stop resend reads this field when it runs, not when it is posted, so it sends
     * whatever packet the field holds at that moment.
     */
    private CrlPacket currentPacket;
    /**
     * True from a start click until a stop click or stop(); getPlaying reports it.
     */
    private boolean playing = false;

    public InteractSenorView(Context context) {
        super(context);
        init(context);
    }

    public InteractSenorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InteractSenorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public boolean getPlaying() {
        return playing;
    }

    private void init(Context context) {
        // Inflating with this view as the root adds the layout's children directly into this
        // RelativeLayout, which is why findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.view_interaciton_senor, this);
        uiHandler = new UiHandler();
        initView();
    }

    public void initView() {
        // The play control is a TextView whose background alternates between the play and idle
        // selectors to show the state.
        playButton = (TextView) findViewById(R.id.fles_img);
        radarImage1 = (ImageView) findViewById(R.id.fles_img_1);
        radarImage2 = (ImageView) findViewById(R.id.fles_img_2);
        radarImage3 = (ImageView) findViewById(R.id.fles_img_3);
        playButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new InteractionModelChangeEvent(2));
        switch (v.getId()) {
            case R.id.fles_img:
                // Not playing means this click starts sensing; otherwise it stops it.
                if (!playing) {
                    SenorPacketCache.getInstance().setPaused(false);
                    currentPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.aiai_interact_senor);
                    BluetoothContext.getInstance().sendPacket(currentPacket);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Stopped within the 100 ms: the sensing does not start.
                            if (!playing) {
                                return;
                            }
                            senorPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.aiai_senor);
                            BluetoothContext.getInstance().sendPacket(senorPacket);
                            // A separate aiai_senor packet is left in ChatActivity.crlPacket;
                            // the stop branch clears it.
                            ChatActivity.crlPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.aiai_senor);
                        }
                    }, 100);
                    // Set right after posting, so the runnable, which runs at least 100 ms later
                    // on the same handler thread, sees true unless a stop click comes first.
                    playing = true;
                    playButton.setBackground(getResources().getDrawable(R.drawable.selector_fies_paly_img));
                } else {
                    // Pausing the cache and sending the stop packet happen at once; the second
                    // copy follows 100 ms later.
                    SenorPacketCache.getInstance().setPaused(true);
                    currentPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.stop);
                    BluetoothContext.getInstance().sendPacket(currentPacket);
                    // 延时再发一次停止包
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothContext.getInstance().sendPacket(currentPacket);
                        }
                    }, 100);
                    playing = false;
                    playButton.setBackground(getResources().getDrawable(R.drawable.selector_fles_img));
                    ChatActivity.crlPacket = null;
                }
                break;
        }
    }

    /**
     * Each call builds a new set. Alpha goes from 1 to 0 and scale from 1 to 3 around the image
     * centre, both over 5000 ms. Passing false lets each child animation keep its own
     * interpolator.
     */
    private AnimationSet getAni() {
        AnimationSet mySet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 3, 1, 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mySet.addAnimation(alphaAnimation);
        mySet.addAnimation(scaleAnimation);
        mySet.setDuration(5000);
        return mySet;
    }

    /**
     * Both are created lazily by startRadarTimer and set to null by stopRadarTimer, so each attach
     * gets fresh objects; a TimerTask can only be scheduled once.
     */
    Timer radarTimer;
    TimerTask radarTask;

    /**
     * Runs on the Timer thread and only queues work. Ring 1 starts now, ring 2 at 2000 ms and ring
     * 3 at 3000 ms into each cycle.
     */
    private void startRadarAni() {
        Message message = uiHandler.obtainMessage(21);
        uiHandler.sendMessage(message);

        message = uiHandler.obtainMessage(22);
        uiHandler.sendMessageDelayed(message, 2000);

        message = uiHandler.obtainMessage(23);
        uiHandler.sendMessageDelayed(message, 3000);
    }

    private void startRadarTimer() {
        if (radarTimer == null) {
            radarTimer = new Timer();
        }
        if (radarTask == null) {
            radarTask = new TimerTask() {
                @Override
                public void run() {
                    startRadarAni();
                }
            };
        }
        // The cycle period is 4800 ms and each ring animates for 5000 ms, so ring 1 restarts 200
        // ms before its fade ends; startAnimation replaces the running animation.
        radarTimer.schedule(radarTask, 0, 4800);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRadarTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the timer stops new cycles. Removing every callback and message then drops
        // queued ring starts and any delayed packet send still pending.
        stopRadarTimer();
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void stopRadarTimer() {
        // Assumes startRadarTimer has run, which onAttachedToWindow ensures before any detach.
        radarTimer.cancel();
        radarTask.cancel();
        radarTimer = null;
        radarTask = null;
    }

    /**
     * Resets only the paused flag and the button; no stop packet is sent and
     * ChatActivity.crlPacket is left as it is.
     */
    public void stop() {
        // Does nothing when already idle, so it can be called freely when another mode takes over.
        if (playing) {
            SenorPacketCache.getInstance().setPaused(true);
            playing = false;
            playButton.setBackground(getResources().getDrawable(R.drawable.selector_fles_img));
        }
    }

    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes 21, 22 and 23 start rings 1 to 3, and 24 starts ring 1 again; each start uses
            // a fresh set from getAni.
            switch (msg.what) {
                case 21:
                    radarImage1.startAnimation(getAni());
                    break;
                case 22:
                    radarImage2.startAnimation(getAni());
                    break;
                case 23:
                    radarImage3.startAnimation(getAni());
                    break;
                case 24:
                    radarImage1.startAnimation(getAni());
                    break;
            }
        }
    }
}
