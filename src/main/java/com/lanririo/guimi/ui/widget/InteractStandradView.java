/*
 * Treats six mode buttons as a toggle group, where each button selects one of the
 * xaiaif_interaction_1 to _6 device models. Every click posts an InteractionModelChangeEvent with
 * 1. Clicking the highlighted button sends a stop packet and clears the selection. Clicking any
 * other button sends its model packet, stores a copy in ChatActivity.crlPacket, and sends the
 * model again 200 ms later. changerBackGroud keeps at most one button highlighted, using the
 * normal/selected drawable pair stored for each button id. selectedButton decides whether a click
 * means stop or select, and playing tracks it for getPlaying and stop().
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.InteractionModelChangeEvent;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.ChatActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 智能交互标准模式界面
 *
 */
public class InteractStandradView extends RelativeLayout implements View.OnClickListener {
    private TextView modeButton1;
    private TextView modeButton2;
    private TextView modeButton3;
    private TextView modeButton4;
    private TextView modeButton5;
    private TextView modeButton6;
    /**
     * Read by the delayed resend when it runs; setting it to null on a stop click makes any
     * pending resend do nothing.
     */
    CrlPacket.Model selectedModel;
    private ChatActivity activity;
    /**
     * The highlighted button, or null; onClick and changerBackGroud compare it to the clicked view
     * by identity.
     */
    private TextView selectedButton;
    /**
     * Built when the view is constructed, on that thread's looper. It carries the 200 ms resends,
     * and onDetachedFromWindow clears them.
     */
    private Handler handler = new Handler();
    private Boolean playing = false;

    public InteractStandradView(Context context) {
        super(context);
        init(context);
    }

    public InteractStandradView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InteractStandradView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Boolean getPlaying() {
        return playing;
    }

    /**
     * modeBackgrounds is filled here even though its declaration comes later, because field
     * initializers run before the constructor body calls init.
     */
    private void init(Context context) {
        // In each pair, index 0 is the normal background and index 1 is the selected one.
        modeBackgrounds.put(R.id.btn_model_1, new int[]{R.drawable.selector_standrad_mode_1_norm, R.drawable.selector_standrad_mode_1_selected});
        modeBackgrounds.put(R.id.btn_model_2, new int[]{R.drawable.selector_standrad_mode_2_norm, R.drawable.selector_standrad_mode_2_selected});
        modeBackgrounds.put(R.id.btn_model_3, new int[]{R.drawable.selector_standrad_mode_3_norm, R.drawable.selector_standrad_mode_3_selected});
        modeBackgrounds.put(R.id.btn_model_4, new int[]{R.drawable.selector_standrad_mode_4_norm, R.drawable.selector_standrad_mode_4_selected});
        modeBackgrounds.put(R.id.btn_model_5, new int[]{R.drawable.selector_standrad_mode_5_norm, R.drawable.selector_standrad_mode_5_selected});
        modeBackgrounds.put(R.id.btn_model_6, new int[]{R.drawable.selector_standrad_mode_6_norm, R.drawable.selector_standrad_mode_6_selected});
        initView(context);
        initEvent();
    }

    /**
     * Initialize and find view
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_interaction_standrad, this);

        modeButton1 = (TextView) findViewById(R.id.btn_model_1);
        modeButton2 = (TextView) findViewById(R.id.btn_model_2);
        modeButton3 = (TextView) findViewById(R.id.btn_model_3);
        modeButton4 = (TextView) findViewById(R.id.btn_model_4);
        modeButton5 = (TextView) findViewById(R.id.btn_model_5);
        modeButton6 = (TextView) findViewById(R.id.btn_model_6);
    }

    /**
     * All six buttons share this listener, and onClick tells them apart by comparing references.
     */
    void initEvent() {
        modeButton1.setOnClickListener(this);
        modeButton2.setOnClickListener(this);
        modeButton3.setOnClickListener(this);
        modeButton4.setOnClickListener(this);
        modeButton5.setOnClickListener(this);
        modeButton6.setOnClickListener(this);
    }


    public void setmActivity(ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * Keyed by view id. get returns null for any id not added in init, so only the six mode
     * buttons can go through changerBackGroud.
     */
    SparseArray<int[]> modeBackgrounds = new SparseArray<>();

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new InteractionModelChangeEvent(1));
        // A second click on the same button stops the mode. Clicking a different button switches
        // straight to the new model without sending a stop packet first.
        if (selectedButton == v) {
            playing = false;
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
            // Cancels the effect of a resend that is still pending from the earlier selection.
            selectedModel = null;
        } else {
            playing = true;
            // For example, with button 1 highlighted, a click on button 3 sets interaction_3,
            // sends it, and moves the highlight from 1 to 3.
            if (modeButton1 == v) {
                selectedModel = CrlPacket.Model.xaiaif_interaction_1;
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_interaction_1));
                // ChatActivity.crlPacket gets its own packet of the same model, not the one
                // just sent.
                ChatActivity.crlPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_interaction_1);
            } else if (modeButton2 == v) {
                selectedModel = CrlPacket.Model.xaiaif_interaction_2;
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_interaction_2));
                ChatActivity.crlPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_interaction_2);
            } else if (modeButton3 == v) {
                selectedModel = CrlPacket.Model.xaiaif_interaction_3;
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_interaction_3));
                ChatActivity.crlPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_interaction_3);
            } else if (modeButton4 == v) {
                selectedModel = CrlPacket.Model.xaiaif_interaction_4;
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_interaction_4));
                ChatActivity.crlPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_interaction_4);
            } else if (modeButton5 == v) {
                selectedModel = CrlPacket.Model.xaiaif_interaction_5;
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_interaction_5));
                ChatActivity.crlPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_interaction_5);
            } else if (modeButton6 == v) {
                selectedModel = CrlPacket.Model.xaiaif_interaction_6;
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_interaction_6));
                ChatActivity.crlPacket = BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_interaction_6);
            }
            // 延时再发一次所选模式
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectedModel != null) {
                        BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(selectedModel));
                    }
                }
            }, 200);
        }
        // Runs for both stop and select clicks. The cast holds because the only views using this
        // listener are the six TextViews.
        changerBackGroud((TextView) v);
    }

    /**
     * Clicking the highlighted button clears it (normal background, selectedButton set to null).
     * Clicking any other button highlights it, resets the previous one to normal, and makes it the
     * new selection.
     */
    void changerBackGroud(TextView modeButton) {
        if (selectedButton == modeButton) {
            modeButton.setBackgroundResource(modeBackgrounds.get(modeButton.getId())[0]);
            selectedButton = null;
        } else {
            modeButton.setBackgroundResource(modeBackgrounds.get(modeButton.getId())[1]);
            if (selectedButton != null) {
                selectedButton.setBackgroundResource(modeBackgrounds.get(selectedButton.getId())[0]);
            }
            selectedButton = modeButton;
        }
    }

    /**
     * Clears only the highlight and the flag; no stop packet is sent, and selectedModel and
     * crlPacket keep their values.
     */
    public void stop() {
        // A selected button is needed because changerBackGroud, passed the current selection,
        // un-highlights it.
        if (playing && selectedButton != null) {
            playing = false;
            changerBackGroud(selectedButton);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any 200 ms resend still queued, so no packet is sent after the view leaves the
        // window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
