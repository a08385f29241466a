/*
 * Simulates the six standard modes with the phone's vibrator instead of a device. onClick starts
 * the matching vibration pattern or, on a second tap, cancels it, and changerBackGroud keeps at
 * most one button highlighted through selectedButton. modeActive and selectedButton are shared
 * with pauseMusic and stop, which the hide event and the stop-love-self broadcast use to end a
 * running pattern. Taps never send Bluetooth packets, but update, pauseMusic and onDestroyView
 * still send the stop packet.
 */
package com.lanririo.guimi.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.SimulationSelfModelChangeEvent;
import com.lanririo.guimi.receiver.StopLoveSelfReceiver;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.util.ImageUtils;
import com.lanririo.guimi.util.VibratorUtils;

import org.greenrobot.eventbus.EventBus;

public class LoveEggStandradSimulation extends BaseFragment implements View.OnClickListener, MakeLoveSelfFragment.ModeObservable {


    public static LoveEggStandradSimulation newInstance() {
        LoveEggStandradSimulation fragment = new LoveEggStandradSimulation();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * View id to a {normal, selected} drawable pair, the same pairs as the device page; it is
     * filled in onActivityCreated.
     */
    SparseArray<int[]> backgroundResources = new SparseArray<>();
    private String className = getClass().getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backgroundResources.put(R.id.btn_model_1, new int[]{R.drawable.selector_standrad_mode_1_norm, R.drawable.selector_standrad_mode_1_selected});
        backgroundResources.put(R.id.btn_model_2, new int[]{R.drawable.selector_standrad_mode_2_norm, R.drawable.selector_standrad_mode_2_selected});
        backgroundResources.put(R.id.btn_model_3, new int[]{R.drawable.selector_standrad_mode_3_norm, R.drawable.selector_standrad_mode_3_selected});
        backgroundResources.put(R.id.btn_model_4, new int[]{R.drawable.selector_standrad_mode_4_norm, R.drawable.selector_standrad_mode_4_selected});
        backgroundResources.put(R.id.btn_model_5, new int[]{R.drawable.selector_standrad_mode_5_norm, R.drawable.selector_standrad_mode_5_selected});
        backgroundResources.put(R.id.btn_model_6, new int[]{R.drawable.selector_standrad_mode_6_norm, R.drawable.selector_standrad_mode_6_selected});
    }

    @ViewInject(R.id.btn_model_1)
    private TextView model1Button;
    @ViewInject(R.id.btn_model_2)
    private TextView model2Button;
    @ViewInject(R.id.btn_model_3)
    private TextView model3Button;
    @ViewInject(R.id.btn_model_4)
    private TextView model4Button;
    @ViewInject(R.id.btn_model_5)
    private TextView model5Button;
    @ViewInject(R.id.btn_model_6)
    private TextView model6Button;
    @ViewInject(R.id.halo)
    private ImageView haloView;
    /**
     * A TextView here, so onClick casts to TextView; only the six buttons register this listener.
     */
    private TextView selectedButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standard_simulation, container, false);
        ViewUtils.inject(this, view);

        model1Button.setOnClickListener(this);
        model2Button.setOnClickListener(this);
        model3Button.setOnClickListener(this);
        model4Button.setOnClickListener(this);
        model5Button.setOnClickListener(this);
        model6Button.setOnClickListener(this);

        registerStopLoveSelfReceiver();
        selectedButton = null;
        // selectedButton was just cleared, so this sends the Bluetooth stop packet.
        update();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private Handler handler = new Handler();


    CrlPacket.Model model;

    @Override
    public void onClick(View view) {
        // Posted before the branch, so it fires on every tap.
        EventBus.getDefault().post(new SimulationSelfModelChangeEvent(1));
        // Tapping the selected button again only cancels the vibration.
        if (selectedButton == view) {
            modeActive = false;
            VibratorUtils.cancel(getActivity());
        } else {
            modeActive = true;
            if (model1Button == view) {
                model = CrlPacket.Model.xaiaif_interaction_1;
                // Each mode has its own VibratorUtils pattern, and every one is called with the
                // same 100L argument.
                VibratorUtils.vibrateMode1(getActivity(), 100L);
            } else if (model2Button == view) {
                model = CrlPacket.Model.xaiaif_interaction_2;
                VibratorUtils.vibrateMode2(getActivity(), 100L);
            } else if (model3Button == view) {
                model = CrlPacket.Model.xaiaif_interaction_3;
                VibratorUtils.vibrateMode3(getActivity(), 100L);
            } else if (model4Button == view) {
                model = CrlPacket.Model.xaiaif_interaction_4;
                VibratorUtils.vibrateMode4(getActivity(), 100L);
            } else if (model5Button == view) {
                model = CrlPacket.Model.xaiaif_interaction_5;
                VibratorUtils.vibrateMode5(getActivity(), 100L);
            } else if (model6Button == view) {
                model = CrlPacket.Model.xaiaif_interaction_6;
                VibratorUtils.vibrateMode6(getActivity(), 100L);
            }

        }

        changerBackGroud((TextView) view);
    }

    /**
     * Same toggle as the device page. Tapping the selected button clears the selection; tapping
     * another moves the highlight, so only one stays selected.
     */
    void changerBackGroud(TextView button) {

            if (selectedButton == button) {
                button.setBackgroundResource(backgroundResources.get(button.getId())[0]);
                selectedButton = null;
            } else {
                button.setBackgroundResource(backgroundResources.get(button.getId())[1]);
                if (selectedButton != null)
                selectedButton.setBackgroundResource(backgroundResources.get(selectedButton.getId())[0]);
                selectedButton = button;

            }
    }

    @Override
    public void update(){
        if(selectedButton!=null){
            selectedButton.performClick();
        }else {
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
        ImageUtils.releaseImages(getView());
        // Both stop calls happen only while a button is still highlighted.
        if (selectedButton != null) {
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
            VibratorUtils.cancel(getActivity());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if(hidden){
            pauseMusic();
        }
    }
    // whether a mode is currently running
    boolean modeActive = false;
    /**
     * Resets the highlight, sends the Bluetooth stop command and cancels the vibration.
     */
    public void pauseMusic(){
        // The guard makes a second call, such as a repeated broadcast, do nothing.
        if (modeActive) {
            modeActive = false;
            if (selectedButton != null) {
                haloView.setVisibility(View.INVISIBLE);
                selectedButton.setBackgroundResource(backgroundResources.get(selectedButton.getId())[0]);
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
                VibratorUtils.cancel(getActivity());
                selectedButton = null;
            }
        }
    }

    StopLoveSelfReceiver stopReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared, so a pager that adds this fragment again registers it anew.
        if (stopReceiver != null) {
            getActivity().unregisterReceiver(stopReceiver);
            stopReceiver = null;
        }
    }

    private void registerStopLoveSelfReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanririo.guimi.stoploveself");
        // A receiver of an earlier view of this fragment is replaced, not left registered.
        if (stopReceiver != null)
            getActivity().unregisterReceiver(stopReceiver);
        stopReceiver = new StopLoveSelfReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pauseMusic();
            }
        };
        // Unregistered in onDestroy, or here when the view is created again.
        getActivity().registerReceiver(stopReceiver, filter);
    }

    /**
     * Clears the highlight via changerBackGroud and cancels the vibration, but sends no Bluetooth
     * packet, unlike pauseMusic.
     */
    public void stop() {
        if (modeActive&&selectedButton!=null) {
            modeActive = false;
            changerBackGroud(selectedButton);
            VibratorUtils.cancel(getActivity());
        }
    }
}
