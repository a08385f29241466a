/*
 * Hosts several mode screens as child fragments under fixed tags and switches between them with a
 * label and a pulse animation. onResume calls chooseTab, which picks the mode from the last
 * connected device name and the logged-in user, sets the header layout and label, and shows that
 * child. onResume also registers a receiver for BLE connect and disconnect broadcasts, which
 * onPause unregisters. Tapping the switch moves currentTab, animates the label and shows the new
 * child. Children that implement ModeObservable are told to update() when a connection is
 * reported.
 */
package com.lanririo.guimi.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.DeviceInfo;

public class MakeLoveSelfFragment extends Fragment implements View.OnClickListener {

    /**
     * Index into TAB_TAGS: 0 music, 1 standard, 2 touch, 3 fjb. The switch only moves among 0 to
     * 2; only chooseTab sets 3.
     */
    private int currentTab = 1;
    private FrameLayout fragmentContainer;
    private ImageView modeImage;
    private TextView modeText;
    private BroadcastReceiver bleReceiver;
    private RelativeLayout switchAllLayout;
    private LinearLayout switchLayout;
    /**
     * Replaced by the controller's DeviceInfo every time the receiver handles a broadcast.
     */
    DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * The order matters because currentTab indexes this array. Each entry is also the tag of the
     * matching child in the child FragmentManager.
     */
    private static final String[] TAB_TAGS = new String[]{"td_music", //音乐模式
            "td_standrad", //标准模式
            "td_touch", //触屏模式
            "fjb"
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_makelove_self, null);
        initView(v);
        initEvent();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so the shown mode is chosen again after returning from another
        // screen.
        chooseTab();
        registerBlueConnectListener();
    }

    @Override
    public void onPause(){
        super.onPause();
        // A new receiver is created on each onResume, so each pause unregisters the one registered
        // by the previous resume.
        if(bleReceiver != null){
            getActivity().unregisterReceiver(bleReceiver);
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    private void initView(View v){
        switchAllLayout = (RelativeLayout) v.findViewById(R.id.fms_layout_switch_all);
        switchLayout = (LinearLayout) v.findViewById(R.id.fms_layout_switch);
        modeImage = (ImageView) v.findViewById(R.id.fms_img_mode);
        modeText = (TextView) v.findViewById(R.id.fms_tv_mode);
        fragmentContainer = (FrameLayout) v.findViewById(R.id.fragment_container);

        //构建动画
        ObjectAnimator animatorX = ObjectAnimator
                .ofFloat(switchLayout, "scaleX", new float[]{0.85F});
        ObjectAnimator animatorY = ObjectAnimator
                .ofFloat(switchLayout, "scaleY", new float[]{0.85F});
        // Each axis shrinks to 0.85 over 200 ms. With REVERSE and one repeat it then grows back,
        // for 400 ms in all.
        animatorX.setDuration(200);
        animatorY.setDuration(200);
        animatorX.setRepeatMode(ObjectAnimator.REVERSE); //设置重复模式
        animatorY.setRepeatMode(ObjectAnimator.REVERSE);
        animatorX.setRepeatCount(1); //次数
        animatorY.setRepeatCount(1);

        modeAnimator = new AnimatorSet();
        modeAnimator.play(animatorX).with(animatorY);
        // The listener sits on animatorX only. The label changes at the repeat, when the layout is
        // at its smallest, and again at the end.
        animatorX.addListener(new ObjectAnimator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation){

            }

            @Override
            public void onAnimationEnd(Animator animation){
                changeModeLabelTxt();
            }

            @Override
            public void onAnimationCancel(Animator animation){

            }

            @Override
            public void onAnimationRepeat(Animator animation){
                changeModeLabelTxt();
            }
        });
    }

    private void initEvent(){
        switchLayout.setOnClickListener(this);
    }

    private void registerBlueConnectListener(){
        bleReceiver = new BleConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanririo.guimi.action.BLE_CONNECT");
        filter.addAction("com.lanririo.guimi.action.BLE_DISCONNECT");
        getActivity().registerReceiver(bleReceiver, filter);
    }

    /**
     * Broadcasts are ignored while this fragment is hidden. Otherwise a connect state of 1 makes
     * every existing child that implements ModeObservable refresh; any other state changes
     * nothing.
     */
    class BleConnectReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            if(isHidden()){
                return;
            }
            deviceInfo = BluetoothContext.getInstance().getLocalController().getDeviceInfo();
            // 连接上的时候更新界面
            if(deviceInfo.getConnectState() == 1){
                for(String tag : TAB_TAGS){
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
                    if(fragment != null && fragment instanceof ModeObservable){
                        ((ModeObservable) fragment).update();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.fms_layout_switch:
                // A tap from 1 goes to 0, from 0 to 2 (touch), from 2 or 3 to 1.
                if(currentTab == 1){
                    currentTab = 0;
                } else {
                    currentTab = currentTab == 0 ? 2 : 1;
                }
                startModeLabelAnimation();
                // The animation starts before navigation, so the child switches at once while the
                // label changes mid-animation.
                navigateToFragment(TAB_TAGS[currentTab]);
                break;
        }
    }

    /**
     * Finds the child by tag, creating and adding it on first use. A second transaction then hides
     * every other existing tab and shows this one. Example: the first "td_touch" call adds
     * LoveEggTouch, hides any music, standard or fjb child, and shows the touch child.
     */
    public void navigateToFragment(String tag){
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if(fragment == null){
            if("td_standrad".equals(tag)){
                fragment = LoveEggStandrad.newInstance();
            } else if("td_music".equals(tag)){
                fragment = LoveEggPlayer.newInstance();
            } else if("td_touch".equals(tag)){
                fragment = LoveEggTouch.newInstance();
            } else if("fjb".equals(tag)){
                fragment = FjbStandradMode.newInstance();
            }
            // The add is committed in its own transaction. The show below uses the same fragment
            // reference, so it does not depend on the new child being findable by tag yet.
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, tag).commit();
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for(String tabTag : TAB_TAGS){
            if(!tabTag.equals(tag)){
                Fragment fg = getChildFragmentManager().findFragmentByTag(tabTag);
                if(fg != null){
                    ft.hide(fg);
                }
            }
        }
        ft.show(fragment);
        ft.commit();
    }

    /**
     * 根据连接状态来选择显示哪个Fragment
     */
    void chooseTab(){
        BluetoothContext.getInstance().getLocalController().getDeviceInfo();
        String deviceName = PrefUtils.getString("last_connect_device_name", null);
        AccountInfo accountInfo = AccountHandler.getInstance().getLoginUser();
        // With no remembered device name, or a user status other than 3, the standard tab is
        // forced and the switch is shown with a 30 dp top margin.
        if(deviceName == null || accountInfo.getUserStatus() != 3){
            RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
            laParams.topMargin = Tools.dip2px(getActivity(), 30F);
            fragmentContainer.setLayoutParams(laParams);
            switchAllLayout.setVisibility(View.VISIBLE);
            currentTab = 1;
        }else {
            // A device name containing any of these three prefixes gets the fjb tab. The switch is
            // hidden and the container moves up to a margin of 0.
            if(deviceName.contains("XAIAIF-") || deviceName.contains("XAIAIF2-") || deviceName.contains("XAIAIF3-")){
                RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
                laParams.topMargin = 0;
                fragmentContainer.setLayoutParams(laParams);
                currentTab = 3;
                switchAllLayout.setVisibility(View.GONE);
            }
            else
            {
                RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
                laParams.topMargin = Tools.dip2px(getActivity(), 30F);
                fragmentContainer.setLayoutParams(laParams);
                switchAllLayout.setVisibility(View.VISIBLE);
                // For other devices the current tab is kept. A 3 left over from an fjb device is
                // reset to 1 (standard).
                switch (currentTab){
                    case 3:
                        currentTab = 1;
                        break;
                }
            }
        }
        // Sets the label directly, because no animation runs on this path.
        changeModeLabelTxt();
        navigateToFragment(TAB_TAGS[currentTab]);
    }

    /**
     * Tabs 0 and 3 share the music icon and player label. Tab 2 shows the touch label and tab 1
     * the standard label, both with the shake icon.
     */
    private synchronized void changeModeLabelTxt(){
        // 判断在音乐模式
        if(currentTab == 0 || currentTab == 3){
            modeImage.setImageResource(R.drawable.icon_music_selected);
            modeText.setText(getString(R.string.love_egg_player_mode));
        } else {
            // 判断在普通模式
            modeImage.setImageResource(R.drawable.icon_shake_selected);
            modeText.setText(getString(currentTab == 2 ? R.string.touch_mode : R.string.love_egg_standrad_mode));
        }
    }

    private AnimatorSet modeAnimator;

    /**
     * The pivot is reset to the centre from the measured size on each call. A running animation is
     * cancelled first, so rapid taps restart it instead of overlapping.
     */
    private void startModeLabelAnimation(){
        switchLayout.setPivotX(switchLayout.getMeasuredWidth() / 2);
        switchLayout.setPivotY(switchLayout.getMeasuredHeight() / 2);
        if(modeAnimator.isRunning()){
            modeAnimator.cancel();
        }
        modeAnimator.start();
    }

    /**
     * Implemented by child mode fragments that refresh after a BLE connection. The receiver calls
     * update on every such child it finds by tag, whether shown or hidden.
     */
    interface ModeObservable {
        void update();
    }

}
