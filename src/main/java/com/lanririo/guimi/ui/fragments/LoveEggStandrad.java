/*
 * Shows six standard-mode buttons for the egg device and turns taps into Bluetooth commands.
 * onClick picks the mode packet for the connected device family, sends it and stores it in
 * MakeLoveSelfNewFragment.currentModelCommand, then changerBackGroud moves the highlight.
 * selectedButton and modeActive are the state all methods share, and a second tap on the
 * highlighted button sends a stop packet and clears the stored command. Hiding the fragment or
 * receiving the stop-love-self broadcast runs pauseMusic, which resets the highlight and stops the
 * device. The first tap while disconnected can open a connect or shop dialog, gated by the static
 * toastShown.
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
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.SelfModelChangeEvent;
import com.lanririo.guimi.receiver.StopLoveSelfReceiver;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.ControlSimulationActivity;
import com.lanririo.guimi.ui.DeviceScanActivity;
import com.lanririo.guimi.ui.ShopActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.util.BluetoothUtils;
import com.lanririo.guimi.util.ImageUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 情趣蛋标准模式
 */
public class LoveEggStandrad extends BaseFragment implements View.OnClickListener, MakeLoveSelfFragment.ModeObservable {
private String className = getClass().getSimpleName();



	/**
	 * Static, so it is shared by every instance: once setToast has run its dialog branch, no
	 * instance shows a dialog again while this stays true.
	 */
	public static boolean toastShown=false;
    /**
     * Factory used in place of the constructor; the arguments Bundle is empty, so nothing is
     * passed in.
     */
    public static LoveEggStandrad newInstance() {
        LoveEggStandrad fragment = new LoveEggStandrad();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps each button's view id to a {normal, selected} drawable pair, where index 0 unhighlights
     * and index 1 highlights. It is filled in onActivityCreated, so a lookup made before that
     * returns null.
     */
    SparseArray<int[]> backgroundResources = new SparseArray<>();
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
    private ImageView model1Button;
    @ViewInject(R.id.btn_model_2)
    private ImageView model2Button;
    @ViewInject(R.id.btn_model_3)
    private ImageView model3Button;
    @ViewInject(R.id.btn_model_4)
    private ImageView model4Button;
    @ViewInject(R.id.btn_model_5)
    private ImageView model5Button;
    @ViewInject(R.id.btn_model_6)
    private ImageView model6Button;
    @ViewInject(R.id.halo)
    private ImageView haloView;
    /**
     * The highlighted button, or null when no mode is selected; onClick compares it by reference
     * with the clicked view to detect a second tap.
     */
    private ImageView selectedButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standard, container, false);
        // Fills the @ViewInject fields from the inflated view; the listener calls below need them
        // to be non-null.
        ViewUtils.inject(this, view);

        model1Button.setOnClickListener(this);
        model2Button.setOnClickListener(this);
        model3Button.setOnClickListener(this);
        model4Button.setOnClickListener(this);
        model5Button.setOnClickListener(this);
        model6Button.setOnClickListener(this);

        // Runs on each view creation; the helper drops any receiver left from an earlier view
        // first.
        registerStopLoveSelfReceiver();

        selectedButton = null;

        // selectedButton was cleared on the line above, so update takes its stop branch and the
        // device starts stopped when the page is shown.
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
        // The device family comes from the connected controller's name. When it is true each
        // button sends xaiaif_standrad_N, otherwise aiai_standrad_N; for example, button 3 on any
        // other device sends aiai_standrad_3.
        boolean isXaiaif = BluetoothUtils.isXaiaifDevice(BluetoothContext.getInstance().getLocalController().getDeviceInfo().getName());
     // Runs before any packet is sent; the tap still goes ahead while the dialog is open.
     setToast();
        // Posted on every tap, whether it starts or stops a mode.
        EventBus.getDefault().post(new SelfModelChangeEvent(1));
         // A second tap on the highlighted button stops the device and clears the command kept in
         // MakeLoveSelfNewFragment.
         if (selectedButton == view) {
             modeActive = false;
             BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
             MakeLoveSelfNewFragment.currentModelCommand=null;
         } else {
             modeActive = true;
             if (model1Button == view) {
                 model = CrlPacket.Model.xaiaif_interaction_1;
                 BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(isXaiaif ? CrlPacket.Model.xaiaif_standrad_1 : CrlPacket.Model.aiai_standrad_1));
                 // The same packet is built again and stored, so MakeLoveSelfNewFragment holds the
                 // last mode command sent.
                 MakeLoveSelfNewFragment.currentModelCommand=BluetoothContext.buildModelPacket(isXaiaif ? CrlPacket.Model.xaiaif_standrad_1 : CrlPacket.Model.aiai_standrad_1);
             } else if (model2Button == view) {
                 model = CrlPacket.Model.xaiaif_interaction_2;
                 BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(isXaiaif ? CrlPacket.Model.xaiaif_standrad_2 : CrlPacket.Model.aiai_standrad_2));
                 MakeLoveSelfNewFragment.currentModelCommand=BluetoothContext.buildModelPacket(isXaiaif ? CrlPacket.Model.xaiaif_standrad_2 : CrlPacket.Model.aiai_standrad_2);
             } else if (model3Button == view) {
                 model = CrlPacket.Model.xaiaif_interaction_3;
                 BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(isXaiaif ? CrlPacket.Model.xaiaif_standrad_3 : CrlPacket.Model.aiai_standrad_3));
                 MakeLoveSelfNewFragment.currentModelCommand=BluetoothContext.buildModelPacket(isXaiaif ? CrlPacket.Model.xaiaif_standrad_3 : CrlPacket.Model.aiai_standrad_3);
             } else if (model4Button == view) {
                 model = CrlPacket.Model.xaiaif_interaction_4;
                 BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(isXaiaif ? CrlPacket.Model.xaiaif_standrad_4 : CrlPacket.Model.aiai_standrad_4));
                 MakeLoveSelfNewFragment.currentModelCommand=BluetoothContext.buildModelPacket(isXaiaif ? CrlPacket.Model.xaiaif_standrad_4 : CrlPacket.Model.aiai_standrad_4);
             } else if (model5Button == view) {
                 model = CrlPacket.Model.xaiaif_interaction_5;
                 BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(isXaiaif ? CrlPacket.Model.xaiaif_standrad_5 : CrlPacket.Model.aiai_standrad_5));
                 MakeLoveSelfNewFragment.currentModelCommand=BluetoothContext.buildModelPacket(isXaiaif ? CrlPacket.Model.xaiaif_standrad_5 : CrlPacket.Model.aiai_standrad_5);
             } else if (model6Button == view) {
                 model = CrlPacket.Model.xaiaif_interaction_6;
                 BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(isXaiaif ? CrlPacket.Model.xaiaif_standrad_6 : CrlPacket.Model.aiai_standrad_6));
                 MakeLoveSelfNewFragment.currentModelCommand=BluetoothContext.buildModelPacket(isXaiaif ? CrlPacket.Model.xaiaif_standrad_6 : CrlPacket.Model.aiai_standrad_6);
             }

         }

        // The cast holds because only the six ImageView buttons use this listener.
        changerBackGroud((ImageView) view);
    }

    /**
     * If the same button is tapped again, it goes back to drawable 0 and the selection clears. A
     * different button gets drawable 1 and the old one, if any, gets drawable 0, so at most one
     * button stays highlighted. For example, with button 2 selected, tapping 5 sets 5 to index 1,
     * 2 to index 0, and selectedButton to 5.
     */
    void changerBackGroud(ImageView button) {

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
        // The stop packet follows only if a button is still highlighted; after pauseMusic or a
        // second tap, selectedButton is already null and nothing is sent.
        ImageUtils.releaseImages(getView());
        if (selectedButton != null)
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // Only hiding acts here; when the page is shown again, every button is left unselected.
        if(hidden){
            pauseMusic();
        }
    }
    // whether a mode is currently running
    boolean modeActive = false;
    /**
     * Clears the selection directly instead of through changerBackGroud: it hides the halo, resets
     * the button to index 0 and sends a stop packet. The modeActive guard means a repeated
     * broadcast sends only one stop.
     */
    public void pauseMusic(){
        if (modeActive) {
            modeActive = false;
            if (selectedButton != null) {
                haloView.setVisibility(View.INVISIBLE);
                selectedButton.setBackgroundResource(backgroundResources.get(selectedButton.getId())[0]);
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
                selectedButton = null;
            }
        }
    }

    StopLoveSelfReceiver stopReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made by registerStopLoveSelfReceiver in onCreateView.
        if (stopReceiver != null)
            getActivity().unregisterReceiver(stopReceiver);
    }

    private void registerStopLoveSelfReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanririo.guimi.stoploveself");
        // A receiver of an earlier view of this fragment is replaced, not left registered.
        if (stopReceiver != null)
            getActivity().unregisterReceiver(stopReceiver);
        // Any broadcast matching the filter ends the running mode through pauseMusic.
        stopReceiver = new StopLoveSelfReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pauseMusic();
            }
        };
        getActivity().registerReceiver(stopReceiver, filter);
    }

    /**
     * Unlike pauseMusic, this sends no packet. It clears modeActive and hands the selected button
     * to changerBackGroud, which resets its drawable and nulls selectedButton.
     */
    public void stop() {
        if (modeActive&&selectedButton!=null) {
            modeActive = false;
            changerBackGroud(selectedButton);
        }
    }

    /**
     * Acts only when the controller is disconnected and toastShown is false. getRealBind chooses
     * the dialog: 1 offers device scanning, and 0 offers the shop, with a simulation offer if that
     * is cancelled. toastShown is set for any other value too, so in that case no dialog ever
     * appears.
     */
    public void setToast(){
        if(!BluetoothContext.getInstance().getLocalController().isConnected()&&!toastShown){
            if (AccountHandler.getInstance().getLoginUser().getRealBind() == 1) {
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
                        // Shown only from the cancel of the shop dialog, after that dialog is
                        // dismissed.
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
            toastShown = true;
        }
    }
}
