/*
 * Toggles a Bluetooth "senor" mode from one button while three image rings play a repeating radar
 * pulse. Each tap first runs setToast, which may prompt once about a missing connection, and posts
 * a SelfModelChangeEvent(2). It then either sends the aiai_self_senor packet and, 100 ms later,
 * aiai_senor, or sends a stop packet. onResume starts a java.util.Timer whose task queues
 * staggered messages to UiHandler, and onPause tears that Timer down. isPlaying is the state that
 * the click handler, the delayed send, stop and onDestroy all read, and onDestroy sends a stop
 * packet only while it is still true.
 */
package com.lanririo.guimi.ui.fragments;

import android.content.Intent;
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

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.SelfModelChangeEvent;
import com.lanririo.guimi.media.SenorPacketCache;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.ControlSimulationActivity;
import com.lanririo.guimi.ui.DeviceScanActivity;
import com.lanririo.guimi.ui.ShopActivity;
import com.lanririo.guimi.ui.widget.ComDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class LoverEggSenor extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this fragment, and nothing here sets it back to
     * false. After the first check that runs while disconnected, later taps in any instance skip
     * the dialogs.
     */
    private static boolean toastShown = false;
    private CrlPacket         selfSensorPacket;
    private CrlPacket         senorPacket;
    /**
     * True from a start tap until the next stop tap or stop(). It decides which branch onClick
     * takes, whether the delayed aiai_senor send goes out, and whether onDestroy sends a stop
     * packet.
     */
    private boolean           isPlaying   = false;
    private TextView          playButton;
    private UiHandler         uiHandler;
    private ImageView         radarRing1;
    private ImageView         radarRing2;
    private ImageView         radarRing3;
    /**
     * stopRadarTimer sets both to null so that the next onResume builds new ones. java.util.Timer
     * will not schedule on a cancelled Timer, nor schedule a task that was cancelled or already
     * scheduled.
     */
    Timer                     radarTimer;
    TimerTask                 radarTask;

    public static LoverEggSenor newInstance() {
        return new LoverEggSenor();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_lover_egge_senor, null);
        // The Handler is created here, on the main thread. Messages sent from the Timer's
        // background thread are therefore handled on the UI thread, where startAnimation has to
        // run.
        uiHandler = new UiHandler();
        initView(v);
        return v;
    }

    public void initView(View v) {
        // The clickable control is a TextView whose background is swapped between a playing and an
        // idle selector. The three ImageViews are only ever animated.
        playButton = (TextView) v.findViewById(R.id.fles_img);
        radarRing1 = (ImageView) v.findViewById(R.id.fles_img_1);
        radarRing2 = (ImageView) v.findViewById(R.id.fles_img_2);
        radarRing3 = (ImageView) v.findViewById(R.id.fles_img_3);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The prompt and the event come before the id check, so both start taps and stop taps post
        // SelfModelChangeEvent(2).
        setToast();
        EventBus.getDefault().post(new SelfModelChangeEvent(2));

        switch (v.getId()) {
            case R.id.fles_img: {
                if (!isPlaying) {
                    selfSensorPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.aiai_self_senor);
                    BluetoothContext.getInstance().sendPacket(selfSensorPacket);
                    // The aiai_senor packet is built and passed on 100 ms after the
                    // aiai_self_senor one, so the two calls always happen in that order. isPlaying
                    // flips before this Runnable runs, so a second tap within 100 ms takes the
                    // stop branch while this send is still pending; the send is then skipped.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isPlaying) {
                                return;
                            }
                            senorPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.aiai_senor);
                            BluetoothContext.getInstance().sendPacket(senorPacket);
                            // currentModelCommand gets a separately built aiai_senor packet, not
                            // the one just sent. The stop branch below sets it back to null.
                            MakeLoveSelfNewFragment.currentModelCommand=BluetoothContext.buildModelPacket(CrlPacket.Model.aiai_senor);
                        }
                    }, 100);
                    isPlaying = true;
                    playButton.setBackground(getResources().getDrawable(R.drawable.selector_fies_paly_img));
                } else {
                    MakeLoveSelfNewFragment.currentModelCommand=null;
                    // The stop packet replaces the start packet held in selfSensorPacket.
                    selfSensorPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.stop);
                    BluetoothContext.getInstance().sendPacket(selfSensorPacket);
                    isPlaying = false;
                    playButton.setBackground(getResources().getDrawable(R.drawable.selector_fles_img));
                }
                break;
            }
        }

    }

    /**
     * Builds a new pulse on each call: the view fades from fully opaque to transparent while
     * growing from 1x to 3x around its centre, both over 5000 ms. The false argument lets each
     * child keep its own interpolator. Because every ring gets its own set, the rings' timings
     * stay independent.
     */
    private AnimationSet getAni() {
        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 3.0f, 1, 3.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(alphaAnim);
        animationSet.addAnimation(scaleAnim);
        animationSet.setDuration(5000);
        return animationSet;
    }

    /**
     * One round of the pulse: ring 1 starts at once, ring 2 after 2000 ms and ring 3 after 3000
     * ms. This runs on the Timer thread, and only Messages cross over to the UI thread.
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
        // Repeats every 4800 ms with no initial delay. Ring 1 is therefore restarted at 4800 ms
        // while its 5000 ms pulse still has 200 ms left, and startAnimation replaces the
        // unfinished one. Rings 2 and 3 restart at 6800 and 7800 ms.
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
        // Paired with startRadarTimer in onResume, so the pulse runs only while the fragment is
        // resumed. stopRadarTimer dereferences both fields, so it relies on onResume having
        // created them.
        stopRadarTimer();
    }

    private void stopRadarTimer() {
        // Cancelling the Timer ends its thread. Messages already queued in uiHandler still play
        // out.
        radarTimer.cancel();
        radarTask.cancel();
        radarTimer = null;
        radarTask = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending message and Runnable, including the 100 ms aiai_senor send if it
        // has not run yet.
        uiHandler.removeCallbacksAndMessages(null);
        // buildStopPacket is sent only when a session was started and never stopped. stop() clears
        // isPlaying, so after stop() nothing is sent here.
        if (isPlaying) {
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
        }
    }

    class UiHandler extends Handler {
        public void handleMessage(android.os.Message msg) {
            // Codes 21, 22 and 23 each start a new pulse on ring 1, 2 and 3 respectively. Code 24
            // also targets ring 1.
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
        // Changes local state only: it pauses SenorPacketCache and restores the idle background.
        // It sends no packet itself, leaves currentModelCommand as it is, and does nothing when
        // already idle.
        if (isPlaying) {
            SenorPacketCache.getInstance().setPaused(true);
            isPlaying = false;
            playButton.setBackground(getResources().getDrawable(R.drawable.selector_fles_img));
        }
    }

    public void setToast() {
        // Prompts only while the local controller reports no connection and the flag is still
        // false. getRealBind of the logged-in user chooses the dialog: 1 or 0 each get one, and
        // any other value shows nothing.
        if (!BluetoothContext.getInstance().getLocalController().isConnected() && !toastShown) {
            if (AccountHandler.getInstance().getLoginUser().getRealBind() == 1) {
                // The confirm button opens DeviceScanActivity. Both buttons dismiss the dialog.
                final ComDialog confirmDialog = new ComDialog(getActivity(), "设备未连接", "您的设备未连接，无法真正体验设备的精髓哦，是否连接设备", 0, "取消", "连接", true);
                confirmDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onConfirmClick() {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DeviceScanActivity.class);
                        getActivity().startActivity(intent);
                        confirmDialog.dismiss();
                    }
                    @Override
                    public void onCancelClick() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            } else if (AccountHandler.getInstance().getLoginUser().getRealBind() == 0) {
                // In this dialog the confirm button opens ShopActivity. Cancelling dismisses it
                // but then opens a second dialog whose confirm button launches
                // ControlSimulationActivity.
                final ComDialog confirmDialog = new ComDialog(getActivity(), "无设备", "您还未连接过设备，是否想要拥有自己的设备呢？", 0, "我再看看", "立马拥有", true);
                confirmDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onConfirmClick() {
                        Intent intent = new Intent(getActivity(), ShopActivity.class);
                        getActivity().startActivity(intent);
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onCancelClick() {
                        confirmDialog.dismiss();
                        final ComDialog dialog = new ComDialog(getActivity(), "模拟体验", "是否进入模拟体验尝试一下？", 0, "取消", "体验", true);
                        dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                            @Override
                            public void onConfirmClick() {

                                Intent intent = new Intent(getActivity(), ControlSimulationActivity.class);
                                getActivity().startActivity(intent);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                        dialog.show();
                    }
                });
                confirmDialog.show();
            }
            // Set outside both getRealBind branches, so it becomes true after the first
            // disconnected tap even when neither dialog was shown.
            toastShown = true;
        }
    }
}
