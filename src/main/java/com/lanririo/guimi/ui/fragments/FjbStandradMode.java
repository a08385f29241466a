/*
 * Drives a Bluetooth device's six standard modes from six image buttons. A tap on an unselected
 * button sends that mode's packet, swaps the button to its pressed image and moves a halo over it,
 * while a tap on the selected button sends a stop packet and clears the selection. selectedView
 * and modelActive hold this state. A broadcast receiver, registered with the view and unregistered
 * when the view is destroyed, clears the selection and stops the device. update(), called during
 * view set-up, sends stop when nothing is selected.
 */
package com.lanririo.guimi.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.receiver.StopLoveSelfReceiver;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.util.ImageUtils;

/**
 * 标准模式
 */
public class FjbStandradMode extends BaseFragment implements View.OnClickListener, MakeLoveSelfFragment.ModeObservable {
    /**
     * Set to true when a mode packet is sent and to false when a stop is sent from onClick or
     * pauseMusic; pauseMusic acts only while it is true.
     */
    private boolean modelActive = false;
    @ViewInject(R.id.btn_model_1)
    private ImageView modelButton1;
    @ViewInject(R.id.btn_model_2)
    private ImageView modelButton2;
    @ViewInject(R.id.btn_model_3)
    private ImageView modelButton3;
    @ViewInject(R.id.btn_model_4)
    private ImageView modelButton4;
    @ViewInject(R.id.btn_model_5)
    private ImageView modelButton5;
    @ViewInject(R.id.btn_model_6)
    private ImageView modelButton6;
    @ViewInject(R.id.halo)
    private ImageView haloView;
    /**
     * The button whose pressed image and halo are showing, or null when none is.
     */
    private ImageView selectedView;
    StopLoveSelfReceiver stopLoveSelfReceiver;

    /**
     * <ImageView.id: <up: resId, down: resId>
     */
    SparseArray<int[]> modelImageRes = new SparseArray<>();

    public static FjbStandradMode newInstance() {
        FjbStandradMode fjbStandradMode = new FjbStandradMode();
        Bundle bundle = new Bundle();
        fjbStandradMode.setArguments(bundle);
        return fjbStandradMode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        modelImageRes.put(R.id.btn_model_1, new int[]{R.drawable.btn_standrad_mode_1_1, R.drawable.btn_standrad_mode_1_2});
        modelImageRes.put(R.id.btn_model_2, new int[]{R.drawable.btn_standrad_mode_2_1, R.drawable.btn_standrad_mode_2_2});
        modelImageRes.put(R.id.btn_model_3, new int[]{R.drawable.btn_standrad_mode_3_1, R.drawable.btn_standrad_mode_3_2});
        modelImageRes.put(R.id.btn_model_4, new int[]{R.drawable.btn_standrad_mode_4_1, R.drawable.btn_standrad_mode_4_2});
        modelImageRes.put(R.id.btn_model_5, new int[]{R.drawable.btn_standrad_mode_5_1, R.drawable.btn_standrad_mode_5_2});
        modelImageRes.put(R.id.btn_model_6, new int[]{R.drawable.btn_standrad_mode_6_1, R.drawable.btn_standrad_mode_6_2});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View standardView = inflater.inflate(R.layout.fragment_standard, container, false);
        // ViewUtils.inject fills the @ViewInject fields from this layout, so it must run before
        // the listeners are set.
        ViewUtils.inject(this, standardView);
        modelButton1.setOnClickListener(this);
        modelButton2.setOnClickListener(this);
        modelButton3.setOnClickListener(this);
        modelButton4.setOnClickListener(this);
        modelButton5.setOnClickListener(this);
        modelButton6.setOnClickListener(this);
        registerStopLoveSelfReceiver();
        // With nothing selected, update sends a stop packet as the view is created.
        selectedView = null;
        update();
        return standardView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Buttons are compared by identity, so tapping the selected button again turns it off.
        if (selectedView == v) {
            modelActive = false;
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
        } else {
            modelActive = true;
            if (modelButton1 == v) {
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_standrad_1));
            } else if (modelButton2 == v) {
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_standrad_2));
            } else if (modelButton3 == v) {
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_standrad_3));
            } else if (modelButton4 == v) {
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_standrad_4));
            } else if (modelButton5 == v) {
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_standrad_5));
            } else if (modelButton6 == v) {
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.xaiaif_standrad_6));
            }
        }
        // The cast holds because this listener is set only on the six ImageView buttons.
        selected((ImageView) v);
    }

    /**
     * Called by onClick after the packet is sent, since it replaces selectedView, which onClick
     * compares against.
     */
    void selected(ImageView v) {
        // A second tap on the same button restores its up image, hides the halo and clears the
        // selection.
        if (selectedView == v) {
            haloView.setVisibility(View.INVISIBLE);
            v.setImageResource(modelImageRes.get(v.getId())[0]);
            selectedView = null;
            return;
        } else {
            v.setImageResource(modelImageRes.get(v.getId())[1]);
        }
        if (null != selectedView) {
            selectedView.setImageResource(modelImageRes.get(selectedView.getId())[0]);
        }
        int position[] = new int[2];
        int haloPosition[] = new int[2];

        v.getLocationInWindow(position);
        haloView.getLocationInWindow(haloPosition);

        int x = position[0];
        int y = position[1];
        int width = v.getWidth();
        int height = v.getHeight();

        // Integer halving: a button at window x 100 with width 81 gives a centre of 140.
        float pX = x + width / 2;
        float pY = y + height / 2;

        int haloWidth = haloView.getWidth();
        int haloHeight = haloView.getHeight();

        // A centre of 140 and a halo width of 120 put the halo's wanted window left at 80. If the
        // halo now sits at window x 20 with X 10, the halo is moved to X 70, turning the window
        // difference into a change of its own X.
        float haloX = pX - (haloWidth / 2);
        float haloY = pY - (haloHeight / 2);

        // Center the halo over the selected button
        haloView.setX((int) (haloX - haloPosition[0]) + haloView.getX());
        haloView.setY((int) (haloY - haloPosition[1]) + haloView.getY());
        haloView.setVisibility(View.VISIBLE);

        selectedView = v;
    }

    @Override
    public void update() {
        if (null != selectedView) {
            // performClick goes through onClick with the selected button itself, so it sends stop
            // and clears the selection.
            selectedView.performClick();
        } else {
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the images, stops the device if a mode is selected, then unregisters the
        // receiver registered in onCreateView.
        ImageUtils.releaseImages(getView());
        if (null != selectedView) {
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
        }
        if (null != stopLoveSelfReceiver) {
            getActivity().unregisterReceiver(stopLoveSelfReceiver);
        }
    }

    /**
     * Runs on the "com.lanririo.guimi.stoploveself" broadcast. It does nothing unless a mode packet was
     * the last one sent.
     */
    public void pauseMusic() {
        if (modelActive) {
            modelActive = false;
            if (selectedView != null) {
                haloView.setVisibility(View.INVISIBLE);
                // Same reset as a second tap in selected, done directly here and followed by a
                // stop packet.
                selectedView.setImageResource(modelImageRes.get(selectedView.getId())[0]);
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
            }
            selectedView = null;
        }
    }

    private void registerStopLoveSelfReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this exact action reach the receiver, which just calls pauseMusic.
        filter.addAction("com.lanririo.guimi.stoploveself");
        stopLoveSelfReceiver = new StopLoveSelfReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pauseMusic();
            }
        };
        getActivity().registerReceiver(stopLoveSelfReceiver, filter);
    }
}
