/*
 * Shows a small draggable window over other apps while the service runs, with a chronometer that
 * continues the current call's elapsed time. onCreate builds the window parameters, inflates the
 * view and wires the drag-and-snap touch handling. onStartCommand adds the view and starts the
 * clock from VoiceCallService.callTime, while onDestroy stops and removes it. The static isShowing
 * flag is true from the first start until destruction.
 */
package com.lanririo.guimi.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.util.Tools;

public class FloatingService extends Service {
    /**
     * Static, so other code can check whether the window is up without binding.
     */
    public static boolean isShowing = false;
    private WindowManager windowManager;
    private View floatView;
    private WindowManager.LayoutParams layoutParams;
    private GestureDetector gestureDetector;

    private Chronometer timerView;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        gestureDetector = new GestureDetector(this, new SingleTapConfirm());
        windowManager = (WindowManager) GuimiApplication.getInstance().getApplicationContext()
                .getSystemService(WINDOW_SERVICE);

        // TYPE_PHONE draws above other apps and needs the overlay permission. FLAG_NOT_FOCUSABLE
        // leaves key input with the window underneath.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        // With LEFT|TOP gravity, x and y are measured from the top-left corner: the window starts
        // 40dp from the right edge and 80dp above the vertical middle.
        layoutParams.x = Tools.getScreenSize(this).x - Tools.dip2px(this, 40);
        layoutParams.y = Tools.getScreenSize(this).y / 2 - Tools.dip2px(this, 80);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        floatView = layoutInflater.inflate(R.layout.float_window_voice_call, null);
        timerView = (Chronometer) floatView.findViewById(R.id.fwvc_timer);


        // 拖动悬浮窗，抬起时停靠到屏幕边缘
        floatView.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private float touchX;
            private float touchY;
            private WindowManager.LayoutParams params = layoutParams;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Saves the window position and the raw finger position at touch-down;
                        // each move sets the position to the saved one plus the finger's offset.
                        startX = params.x;
                        startY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int offsetX = (int) (event.getRawX() - touchX);
                        int offsetY = (int) (event.getRawY() - touchY);
                        params.x = startX + offsetX;
                        params.y = startY + offsetY;
                        windowManager.updateViewLayout(floatView, params);
                        break;

                    case MotionEvent.ACTION_UP:
                        // On release, the window snaps to the right side at width minus 80dp if x
                        // is past half the width minus 40dp, and to the left edge otherwise. For
                        // example, on a 1080px screen where 40dp is 120px, the threshold is 420,
                        // and x 500 snaps to 840.
                        if (params.x > Tools.getScreenSize(GuimiApplication.getInstance()).x / 2 - Tools.dip2px(GuimiApplication.getInstance(), 40)) {
                            params.x = Tools.getScreenSize(GuimiApplication.getInstance()).x - Tools.dip2px(GuimiApplication.getInstance(), 80);
                        } else
                            params.x = 0;
                        windowManager.updateViewLayout(floatView, params);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still receives it.
                return false;
            }
        });
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        windowManager.addView(floatView, layoutParams);

        // Backdating the base by callTime seconds makes the clock resume at the call's current
        // length; for example, callTime 75 shows 01:15 and keeps counting.
        timerView.setBase(SystemClock.elapsedRealtime() - VoiceCallService.callTime * 1000);
        timerView.start();
        isShowing = true;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i("Floating","Floating Servece Destroy");
        timerView.stop();
        super.onDestroy();
        if (floatView != null) {
            // Removal is needed, or the overlay would stay on screen after the service is gone.
            windowManager.removeView(floatView);
        }
        isShowing = false;
    }


    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector only follows a gesture if onDown returns true.
            return true;
        }
    }
}
