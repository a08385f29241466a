/*
 * Entry screen for radar mode: it shows the user's avatar, a configurable description, a pulsing
 * two-ring animation, a play button and a mood button. Pressing play shows a one-time tip per
 * account. After that it checks VIP permission, then device binding and connection, and only then
 * sends a checkRadarable request. RadarableHandler receives the reply: on success it opens
 * RadarActivity and broadcasts a stop action, and on failure it shows an error dialog; the result
 * is reported to MTACountUtil either way. The ring animation starts in onResume and stops in
 * onPause, and its restart loop relies on isResumed. The mood button opens the mood list.
 */
package com.lanririo.guimi.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.RadarProcessor;
import com.lanririo.guimi.ui.DeviceScanActivity;
import com.lanririo.guimi.ui.RadarActivity;
import com.lanririo.guimi.ui.RadarMoodListActivity;
import com.lanririo.guimi.ui.ShopActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.LoadingDialog;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.MTACountUtil;
import com.lanririo.guimi.util.PermissionUtil;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.util.UserStateUtil;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class RadarEnterFragment extends Fragment implements View.OnClickListener{

    private XAADraweeView headImage;

    /**
     * One handler is made per view creation and reused for every check request.
     */
    private RadarableHandler radarableHandler;

    private RadarProcessor radarProcessor;

    /**
     * The hosting activity, captured in onCreateView. Dialogs and activity launches use it.
     */
    private Context context;

    /**
     * Two ring images that run the same pulse one second apart.
     */
    private ImageView bgImage1;
    private ImageView bgImage2;

    private TextView bottomText;

    /** Holds the second ring's delayed start, so a pause can drop it. */
    private final Handler aniHandler = new Handler();

    public RadarEnterFragment() {
    }


    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout parameters of the XML root are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.fragment_radar_enter, null);
        context = getActivity();
        radarProcessor = new RadarProcessor(context);
        // Created before initView, so a click can never reach checkRadarable without a handler.
        radarableHandler = new RadarableHandler(getActivity());
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    private void initView(View rootView) {
        headImage = (XAADraweeView) rootView.findViewById(R.id.fre_image_head);
        headImage.setHierarchy(FrescoUtils.buildHierarchy(getResources(), R.drawable.default_avatar));
        bgImage1 = (ImageView)rootView.findViewById(R.id.fre_img_bg_1);
        bgImage2 = (ImageView)rootView.findViewById(R.id.fre_img_bg_2);

        bottomText = (TextView)rootView.findViewById(R.id.fre_tv_bottom);

        // The text comes from the key_radar_content preference. The built-in default is used when
        // that key is not set.
        bottomText.setText(PrefUtils.getString("key_radar_content","马上约：自动匹配远程约跳\n开启时段：20:00-00:00 \n直接聊：一大波真实用户等你来撩"));
        rootView.findViewById(R.id.play).setOnClickListener(this);
        rootView.findViewById(R.id.mood).setOnClickListener(this);
    }





    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so a changed avatar appears when the user returns.
        headImage.setImageURI(Uri.parse(AccountHandler.getInstance().getLoginUser().getAvartarUrl()));
        startRadarAni();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRadarlAni();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                // The key is prefixed with the account's aiaiNum, so each account sees the tip
                // once. The first tap only shows the tip, stores 1 and returns; the checks run
                // from the second tap on.
                if (PrefUtils.getInt(AccountHandler.getInstance().getLoginUser().getAiaiNum()
                        + "key_first_enter_radar", 0) == 0) {
                    new ComDialog(context, "约跳提示", "进入模式后可直接约跳，同时默认开启接受非粉丝约跳！", 0, false).show();
                    PrefUtils.putInt(AccountHandler.getInstance().getLoginUser().getAiaiNum()
                            + "key_first_enter_radar", 1);
                    return;
                }
                AccountInfo accountInfo = AccountHandler.getInstance().getLoginUser();
                // If the VIP permission check passes, the device checks are skipped entirely.
                if (PermissionUtil.hasPermission(64, accountInfo.getVipPermission())){//VIP 主播检测是否有权约跳！
                    checkRadarable();
                }else if (accountInfo.getRealBind() != 0){//当前用户是否绑定了硬件设备了
                    if (UserStateUtil.isDeviceConnected(accountInfo.getUserStatus())) {
                        checkRadarable();
                    } else {
                        showDialogWhenNoConnect();
                    }
                } else {
                    showDialogWhenNoDevice();
                }
                break;
            case R.id.mood:
                startActivity(new Intent(getActivity(), RadarMoodListActivity.class));
                break;
            default:
                break;
        }
    }


    //约跳检测请求.
    private void checkRadarable() {
        // The request carries the last connected device's MAC, type and name from the application
        // object.
        String btMac = GuimiApplication.getInstance().getLastConnectedDeviceMac();
        int deviceType = GuimiApplication.getInstance().getLastConnectedDeviceType();
        String deviceName = GuimiApplication.getInstance().getLastConnectedDeviceName();
        radarProcessor.checkRadarable(radarableHandler, AccountHandler.getInstance().getAccessToken(),
                btMac, deviceType, "", deviceName);
        // The dialog is stored in a field so onFinish can dismiss it. Each check replaces it with
        // a new one.
        loadingDialog = new LoadingDialog(getActivity(), getResources().getString(R.string.start_radar)+"...");
        loadingDialog.show();
    }

    private LoadingDialog loadingDialog;
    /**
     * A non-static inner class, so its callbacks reach the fragment's getActivity, context and
     * loadingDialog.
     */
    class RadarableHandler extends NativeJsonHttpResponseHandler {
        public RadarableHandler(Context context) {
            super(context);
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                // On success, the logged-in user's radar switch is set to 1 before leaving the
                // screen.
                if (response.getInt("ret") == 0) {
                    MTACountUtil.reportRadarResult(context, "success");
                    AccountHandler.getInstance().getLoginUser().setRadarSwitch(1);
                    enterRadarScanActivity();
                } else {
                    // A non-zero ret goes through onFailure with a null throwable, so the same
                    // error-dialog path is used.
                    onFailure(statusCode, headers, null, response);
                    MTACountUtil.reportRadarResult(context, "fail");
                }
            } catch (Exception e) {
                MTACountUtil.reportRadarResult(context, "fail");
                onFailure(statusCode, headers, e, response);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            String msg = ErrorProcessor.getFailureMessage(getActivity(),statusCode,throwable,errorResponse);
            new ComDialog(getActivity(), msg, null, 0, false).show();
            MTACountUtil.reportRadarResult(context, "fail");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after success or failure, so the loading dialog closes either way.
            loadingDialog.dismiss();
        }
    }
    /**
     * Starts RadarActivity as a new task from the stored context, then sends the stop broadcast.
     */
    private void enterRadarScanActivity() {
        Intent intent = new Intent(context,RadarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        MTACountUtil.reportRadarResult(context, "success");
        stopLoveSelf();
    }

    /**
     * Broadcasts the plain action string with no extras.
     */
    private void stopLoveSelf(){
        Intent it = new Intent();
        it.setAction("com.lanririo.guimi.stoploveself");
        getActivity().sendBroadcast(it);
    }


    //前往设备扫描界面.
    final void enterDeviceScanActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DeviceScanActivity.class);
        context.startActivity(intent);
    }

    private void enterShopActivity() {
        Intent intent = new Intent(context, ShopActivity.class);
        context.startActivity(intent);

    }

    //显示提示对话框.
    private void showDialogWhenNoDevice() {
        // Confirm opens the shop. Cancel only closes the dialog.
        showDialog(context.getString(R.string.dialog_no_divice), context.getString(R.string.dialog_no_divice_to_buy),
                0, context.getString(R.string.dialog_cancel), context.getString(R.string.dialog_buy), true,
                new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onCancelClick() {
                    }
                    @Override
                    public void onConfirmClick() {
                        enterShopActivity();
                    }
                });
    }

    /**
     * Confirm ("yes") opens device scanning so the user can connect. Cancel does nothing.
     */
    private void showDialogWhenNoConnect() {
        showDialog(context.getString(R.string.device_not_connected), context.getString(R.string.device_not_connected_connect),
                0, context.getString(R.string.no), context.getString(R.string.yes), true,
                new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick() {
                        enterDeviceScanActivity();
                    }
                });
    }


    /**
     * Both callers pass 0 as contentMsgColor and make the dialog cancelable.
     */
    private void showDialog(String title, String contentMsg, int contentMsgColor,
                            String cancelBtnText, String confirmBtnText, boolean cancelable,
                            ComDialog.OnCommonDialogClickListener listener) {
        ComDialog dialog = new ComDialog(getActivity(),
                title, contentMsg, contentMsgColor, cancelBtnText,confirmBtnText, cancelable);
        dialog.setOnCommonDialogClickListener(listener);
        dialog.show();

    }


    // = = = = = = = = = = 雷达动画 = = = = = = = = = = =


    private void startRadarAni(){
        // The first ring starts at once and the second 1000 ms later. Only the second ring has an
        // end listener, and it restarts the whole cycle, so one cycle takes about 4 s. For
        // example, ring 1 runs from 0 to 3 s, ring 2 from 1 to 4 s, and the next cycle starts at 4
        // s.
        bgImage1.startAnimation(getAni());
        aniHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationSet ani = getAni();
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the ring on pause ends it too; only a resumed fragment pulses on.
                        if (isResumed()) {
                            startRadarAni();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bgImage2.startAnimation(ani);
            }
        },1000);


    }

    private void stopRadarlAni(){
        // Drops any pending delayed start, so a paused fragment never starts the second ring
        // later. Clearing also ends any ring still running.
        aniHandler.removeCallbacksAndMessages(null);
        bgImage1.clearAnimation();
        bgImage2.clearAnimation();
    }

    private AnimationSet getAni() {
        // With false, each child animation keeps its own interpolator. Each ring fades from opaque
        // to clear while growing to twice its size around its center, over 3000 ms.
        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(3000);
        return animationSet;
    }




}
