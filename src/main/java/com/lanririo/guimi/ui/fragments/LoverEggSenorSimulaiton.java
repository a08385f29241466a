/*
 * Offers the same toggle and radar pulse as LoverEggSenor but sends nothing over Bluetooth.
 * Starting registers a VibratorUtils.ShakeSensorListener with the activity, and stopping
 * unregisters it. Each tap posts a SimulationSelfModelChangeEvent(2) before toggling. The radar
 * Timer runs from onResume to onPause and feeds staggered messages to UiHandler on the UI thread.
 * onDestroy clears those messages and unregisters the listener.
 */
package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.event.SimulationSelfModelChangeEvent;
import com.lanririo.guimi.media.SenorPacketCache;
import com.lanririo.guimi.util.VibratorUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Simulation counterpart of LoverEggSenor: the toggle passes a ShakeSensorListener to
 * VibratorUtils instead of building packets.
 */
public class LoverEggSenorSimulaiton extends BaseFragment implements View.OnClickListener {

    /**
     * Decides whether a tap registers or unregisters the listener, and which background the button
     * shows.
     */
    private boolean           isPlaying   = false;
    private TextView          playButton;
    private UiHandler         uiHandler;
    private ImageView         radarRing1;
    private ImageView         radarRing2;
    private ImageView         radarRing3;
    /**
     * Created on the first start tap and reused afterwards, so register and unregister always
     * receive the same object. It stays null if the user never starts.
     */
    private VibratorUtils.ShakeSensorListener shakeListener;

    Timer radarTimer;
    TimerTask radarTask;


    public static LoverEggSenorSimulaiton newInstance() {
        return new LoverEggSenorSimulaiton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_senor_simulaiton, null);
        // Created on the main thread, so messages sent from the Timer thread are handled where
        // startAnimation may be called.
        uiHandler = new UiHandler();
        initView(v);
        return v;
    }

    public void initView(View v) {
        playButton = (TextView) v.findViewById(R.id.fles_img);
        radarRing1 = (ImageView) v.findViewById(R.id.fles_img_1);
        radarRing2 = (ImageView) v.findViewById(R.id.fles_img_2);
        radarRing3 = (ImageView) v.findViewById(R.id.fles_img_3);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new SimulationSelfModelChangeEvent(2));

        switch (v.getId()) {
            case R.id.fles_img: {
                if (! isPlaying) {
                    if (shakeListener==null) {
                        shakeListener=new VibratorUtils.ShakeSensorListener(getActivity());
                    }
                    // The stop branch and stop() unregister this same instance, so alternating
                    // taps keep registration and unregistration paired.
                    VibratorUtils.registerShakeListener(getActivity(), shakeListener);
                    isPlaying = true;
                    playButton.setBackground(getResources().getDrawable(R.drawable.selector_fies_paly_img));
                } else {
                    VibratorUtils.unregisterShakeListener(getActivity(), shakeListener);
                    isPlaying = false;
                    playButton.setBackground(getResources().getDrawable(R.drawable.selector_fles_img));
                }
                break;
            }
        }

    }

    private AnimationSet getAni() {
        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        // Each pulse fades from opaque to transparent and scales from 1x to 3x around the centre
        // over 5000 ms. A new set is built on every call, so each ring animates independently.
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 3.0f, 1, 3.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(alphaAnim);
        animationSet.addAnimation(scaleAnim);
        animationSet.setDuration(5000);
        return animationSet;
    }

    /**
     * Within each round, rings 1, 2 and 3 start at 0, 2000 and 3000 ms.
     */
    private void startRadarAni() {
        Message msg1 = uiHandler.obtainMessage(21);
        uiHandler.sendMessage(msg1);

        Message msg2 = uiHandler.obtainMessage(22);
        uiHandler.sendMessageDelayed(msg2, 2000);

        Message msg3 = uiHandler.obtainMessage(23);
        uiHandler.sendMessageDelayed(msg3, 3000);
    }

    private void startRadarTimer() {
        if (radarTimer == null)
            radarTimer = new Timer();
        if (radarTask == null) {
            radarTask = new TimerTask() {
                @Override
                public void run() {
                    startRadarAni();
                }
            };
        }
        // Fires every 4800 ms, so each round restarts ring 1 200 ms before its 5000 ms pulse would
        // have ended.
        radarTimer.schedule(radarTask, 0, 4800);
    }

    @Override
    public void onResume() {
        super.onResume();
        startRadarTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRadarTimer();
    }

    /**
     * Setting both to null lets the next onResume create a new Timer and TimerTask, since
     * cancelled ones cannot be scheduled again. This method expects onResume to have set them.
     */
    private void stopRadarTimer() {
        radarTimer.cancel();
        radarTask.cancel();
        radarTimer = null;
        radarTask = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the queued ring messages so none run against the destroyed fragment.
        uiHandler.removeCallbacksAndMessages(null);
        // Unregisters whenever the listener was ever created, whether or not it is playing at this
        // moment.
        if (shakeListener!=null){
            VibratorUtils.unregisterShakeListener(getActivity(), shakeListener);
        }
    }

    class UiHandler extends Handler {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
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
                    radarRing1.startAnimation(getAni());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 停止震动
     */
    public void stop() {
        // Unlike LoverEggSenor.stop, this also unregisters the listener from VibratorUtils.
        if (isPlaying) {
            // Also pauses SenorPacketCache, just as LoverEggSenor.stop does.
            SenorPacketCache.getInstance().setPaused(true);
            isPlaying = false;
            playButton.setBackground(getResources().getDrawable(R.drawable.selector_fles_img));
            if (shakeListener!=null){
                VibratorUtils.unregisterShakeListener(getActivity(), shakeListener);
            }
        }
    }
}
