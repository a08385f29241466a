/*
 * Shows the logged-in user's level header above a list of limited-time and daily tasks, and runs
 * the daily check-in. onActivityCreated creates both processors, starts the task request through
 * getData, builds the header, then attaches the adapter to the two task lists.
 * UserTaskDetailHandler fills the header views and appends into those same lists. The check-in
 * button sends a request through DailyAttendanceHandler, which may show a prize dialog. A
 * CheckInFinishEvent from EventBus locks the button, reloads the tasks and closes that dialog
 * three seconds later.
 */
package com.lanririo.guimi.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.CheckInFinishEvent;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.processor.impl.AccountProcessor;
import com.lanririo.guimi.processor.impl.DailyAttendanceProcessor;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.ui.TaskDetailsActivity;
import com.lanririo.guimi.ui.widget.DailySignLottery;
import com.lanririo.guimi.ui.widget.LoadingLayout;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.ui.widget.XAAProgressDialog;
import com.lanririo.guimi.ui.widget.adapter.GrowthCenterAdapter;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.GrowthCenterInfo;
import com.lanririo.guimi.vo.GrowthCenterInfoCopy;
import com.lanririo.guimi.vo.LevelDetailInfo;
import com.lanririo.guimi.vo.SignLotteryInfo;
import com.lanririo.guimi.vo.Userinfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长中心 Fragment
 */
public class GrowthCenterFragment extends BaseFragment {
    /**
     * One dialog is reused for every check-in request. DailyAttendanceHandler shows it in onStart
     * and dismisses it in onFinish.
     */
    XAAProgressDialog progressDialog;
    /**
     * Set only when a check-in response reports a prize that has not been received.
     * OnCheckInFinishEvent dismisses it later if it is still showing.
     */
    DailySignLottery signLotteryDialog;
    /**
     * Both task lists are handed to the adapter once and never replaced. Responses and events must
     * add to and clear these same objects for the list to see the change.
     */
    List<GrowthCenterInfo> growthInfos = new ArrayList<GrowthCenterInfo>();// 日常任务
    List<GrowthCenterInfoCopy> limitTaskInfos = new ArrayList<GrowthCenterInfoCopy>();// 限时任务
    /**
     * True from onStart to onFinish of a check-in request. Taps on the button are ignored while it
     * is set, so a second tap cannot send a second request.
     */
    boolean isAttendanceRunning = false;
    public GrowthCenterAdapter adapter;
    
    private ListView listView;// 列表
    private LoadingLayout loadingLayout;// 加载界面
    private View headView; 
    private TextView levelText;// 等级
    private ProgressBar levelProgress;// 等级进度条
    private TextView nextLevelText;// 距离下一等级提示
    private XAADraweeView headerImage;// 头像
    private ImageView vipImage;// VIP
    private TextView nicknameText;// 昵称
    private TextView checkInButton; // 每日签到
    /**
     * Read once when the header is built. The check-in state is read from AccountHandler's login
     * user, not from this field.
     */
    private AccountInfo accountInfo;

    private AccountProcessor accountProcessor;
    private DailyAttendanceProcessor attendanceProcessor;

    public static GrowthCenterFragment newInstance() {
        return new GrowthCenterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_growth_center, container,
                false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.ag_listview);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        // The loading view stays up until a task response hides it, whether that response succeeds
        // or fails.
        loadingLayout.onLoading();

        progressDialog = new XAAProgressDialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // OnCheckInFinishEvent receives events only between this register and the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        // The processors must exist before getData runs, because getData calls accountProcessor.
        accountProcessor = new AccountProcessor(getActivity());
        attendanceProcessor = new DailyAttendanceProcessor(getActivity());

        loadingLayout.onLoading();
        // 获取任务列表
        getData();
        // initHeadView must run before addHeaderView, which reads headView. The task response
        // writes into the level views created there.
        initHeadView();

        // The header is added before setAdapter and with isSelectable false, so it takes position
        // 0 and taps on it are not treated as task taps.
        listView.addHeaderView(headView, null, false);
        adapter = new GrowthCenterAdapter(growthInfos, limitTaskInfos, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Taps at position 1 and at limitTaskInfos.size()+2 are ignored. For example, with
                // 3 limited tasks, taps at 1 and 5 do nothing, positions 2 to 4 count as limited
                // tasks and 6 onward as daily tasks.
                if(position!=1 && position!=limitTaskInfos.size()+2) {
                    // Both sections open the same TaskDetailsActivity. The split only records
                    // which section was tapped.
                    if (position < limitTaskInfos.size() + 2) {
                        // 限时任务
                        startActivity(new Intent(getActivity(),
                                TaskDetailsActivity.class));
                    } else {
                        // 日常任务
                        startActivity(new Intent(getActivity(),
                                TaskDetailsActivity.class));
                    }
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initHeadView() {
        accountInfo = AccountHandler.getInstance().getLoginUser();
        headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_item_userhead, null, false);

        headerImage = (XAADraweeView) headView.findViewById(R.id.au_setting_img_header);
        headerImage.setHierarchy(FrescoUtils.buildDipRadiusHierarchy(headerImage.getContext(), 3));
        // The avatar is loaded from the login user's URL. The placeholder set next shows until the
        // image arrives.
        headerImage.setImageURI(Uri.parse(AccountHandler.getInstance().getLoginUser().getAvartarUrl()));
        headerImage.getHierarchy().setPlaceholderImage(R.drawable.fs_header_default_img);
        vipImage = (ImageView) headView.findViewById(R.id.livd_img_vip);
        // The VIP badge shows only when isVipOrAngel accepts the account's VIP value. The same
        // value picks the badge image.
        vipImage.setVisibility(Userinfo.isVipOrAngel(accountInfo.getIsVip()) ? View.VISIBLE : View.GONE);
        vipImage.setImageResource(Userinfo.getSignResource(accountInfo.getIsVip()));

        nicknameText = (TextView) headView.findViewById(R.id.ag_nickname);
        nicknameText.setText(accountInfo.getNickName());
        nicknameText.setTextColor(Tools.getNickNameColor(getActivity(), accountInfo.getUser_type(),accountInfo.isVip()));
        levelText = (TextView) headView.findViewById(R.id.ag_current_level);
        levelProgress = (ProgressBar) headView.findViewById(R.id.ag_progressbar);
        nextLevelText = (TextView) headView.findViewById(R.id.ag_next_level_experience);
        checkInButton = (TextView)headView.findViewById(R.id.check_in);
        // Enabled state and label both come from the login user's check-in flag, so a user already
        // checked in sees a disabled "checked in" button.
        checkInButton.setEnabled(!AccountHandler.getInstance().getLoginUser().isCheckIn());
        checkInButton.setText(AccountHandler.getInstance().getLoginUser().isCheckIn() ? getString(R.string.checked_in) : getString(R.string.attendance));
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAttendanceRunning){
                    doTodayAttendance();
                }
            }
        });
    }
    
    /**
     * Each call sends a new request whose handler appends to the task lists. It is called on first
     * load, from the error view's retry and after a check-in event.
     */
    public void getData(){
        // 请求服务
        accountProcessor.getUserTaskDetail(new UserTaskDetailHandler(getActivity()), AccountHandler.getInstance().getAccessToken());
    }
    
    class UserTaskDetailHandler extends NativeJsonHttpResponseHandler{

        public UserTaskDetailHandler(Context activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // The loading view is hidden as soon as any response arrives, so doError can then show
            // its own message in the same layout.
            loadingLayout.onHide();
            try {
                // A ret value of 0 means success. Any other value, and any JSONException while
                // parsing, goes to doError with a message built by ErrorProcessor, and the user
                // can retry.
                if(response.getInt("ret") == 0){
                    JSONObject result = response.getJSONObject("result");

                    // 等级明细
                    JSONObject level_detail = result.getJSONObject("level_detail");
                    // 任务明细
                    JSONObject task_detail = result.getJSONObject("task_detail");

                    LevelDetailInfo levelDetail = LevelDetailInfo.fromJSONObject(level_detail);
                    // Only update the header while the fragment is attached
                    if (isAdded()) {
                        levelText.setText("" + levelDetail.level);
                        float experience = 0;
                        // When next_level_exp is 0, the bar's max is the current experience, so
                        // the bar shows full and the remaining experience stays 0. Otherwise, with
                        // experience 120 and next_level_exp 200, max is 200, progress is 120 and
                        // the text reports 80.0 still needed.
                        if (levelDetail.next_level_exp == 0.0) {
                            levelProgress.setMax(levelDetail.experience.intValue());
                        } else {
                            levelProgress.setMax(levelDetail.next_level_exp.intValue());
                            experience = (float)(levelDetail.next_level_exp - levelDetail.experience);
                        }

                        levelProgress.setProgress(levelDetail.experience.intValue());
                        // The float is concatenated between string resources, so the remaining
                        // experience prints with a decimal point, for example "80.0".
                        nextLevelText.setText(getString(R.string.distance)
                                +
                                levelDetail.next_level
                                +
                                getString(R.string.need)
                                + experience +
                                 getString(R.string.experience)
                        );
                    }
                    // Tasks are appended, not replaced. Only OnCheckInFinishEvent empties these
                    // lists before a reload.
                    limitTaskInfos.addAll( GrowthCenterInfoCopy.fromJsonArray(task_detail.optJSONArray("limit_task")) );
                    growthInfos.addAll(GrowthCenterInfo.fromJsonArray(task_detail.optJSONArray("daily_task")));
                    // Called once after both lists are filled, so the adapter redraws both
                    // sections together.
                    adapter.notifyDataSetChanged();
                } else {
                    doError(ErrorProcessor.getErrorMessage(getActivity(), response));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                doError(ErrorProcessor.getErrorMessage(getActivity(), response));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            loadingLayout.onHide();
            doError(ErrorProcessor.getFailureMessage(getActivity(), statusCode, throwable, errorResponse));
        }
    }


    /**
     * Errors from the task request always offer a retry.
     */
    private void doError(String message) {
        doError(message, true);
    }

    private void doError(String message, boolean canRetry) {
        // The retry listener is set anew on each error. Tapping it calls getData again.
        loadingLayout.onShow(message, R.drawable.ic_star,
                canRetry);
        loadingLayout.setOnLoadingClickListener(new LoadingLayout.OnLoadingClickListener() {

            @Override
            public void onLoadingClick() {
                getData();
            }
        });
    }

    private void doTodayAttendance(){
        // If the profile is incomplete, checkInfoComplete is called instead and no check-in
        // request is sent.
        if (!AccountHandler.getInstance().isInfoComplete()) {
            AccountHandler.getInstance().checkInfoComplete(getActivity());
        } else {
            attendanceProcessor.doDailyAttendance(new DailyAttendanceHandler(getActivity()), AccountHandler.getInstance().getAccessToken());
        }
    }

    class DailyAttendanceHandler extends NativeJsonHttpResponseHandler {
        public DailyAttendanceHandler(Context activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
            progressDialog.show();
            isAttendanceRunning = true;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            isAttendanceRunning = false;
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);

            try {
                // Only ret 0 handles the prize info and marks the login user as checked in. Other
                // codes and exceptions are only printed, and onFailure adds nothing to the base
                // class, so the button is left as it was.
                if (response.getInt("ret") == 0) {
                    handleAttendanceInfo(response);
                    AccountHandler.getInstance().getLoginUser().setCheckIn(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);

        }
    }

    // Handle response of attendance info
    private void handleAttendanceInfo(JSONObject jsonObject){
        try{
            // The "result" object replaces the parameter. optInt gives 0 for any missing number
            // field.
            jsonObject = jsonObject.getJSONObject("result");
            int experience = jsonObject.optInt("current_exp");
            int nextExperience = jsonObject.optInt("next_exp");
            int coutinuousDate = jsonObject.optInt("finish_count");
            int hasReceivedAward = jsonObject.optInt("finish_status");
            JSONArray jsonArray = jsonObject.optJSONArray("prize_list");
            List<SignLotteryInfo> listInfo = SignLotteryInfo.parseJsonArrayInfo(jsonArray);
            int finishPostion = 0;
            JSONObject lotteryInfo = jsonObject.optJSONObject("lottery_result");
            int lotteryId = lotteryInfo.optInt("id");
            // The index in prize_list whose id matches the drawn id becomes the dialog's finish
            // position. With ids [5, 8, 2] and a drawn id of 8 the position is 1. With no match it
            // stays 0, and with repeated ids the last match wins.
            for(int i=0; i< listInfo.size(); i++){
                if(lotteryId == listInfo.get(i).id){
                    finishPostion = i;
                }
            }
            // The dialog is built and shown only when finish_status is not 1.
            if(hasReceivedAward != 1){
                // String.format puts the consecutive-day count and tomorrow's experience into
                // their resource templates. Current experience is joined to its suffix directly.
                signLotteryDialog = new DailySignLottery.DailySignLotteryBuilder().coutinousInfo(String.format(getString(R.string.daily_sigin_no_interrupt), coutinuousDate))
                        .experienceInfo(experience + getString(R.string.experience))
                        .tommorowExperienceInfo(String.format(getString(R.string.tomorrow_exp_add), nextExperience))
                        .listInfo(listInfo)
                        .build(getActivity());
                signLotteryDialog.setFinishPosition(finishPostion);
                signLotteryDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void OnCheckInFinishEvent(CheckInFinishEvent event) {
        // The button is locked and relabelled at once, without waiting for the task reload.
        checkInButton.setEnabled(false);
        checkInButton.setText(R.string.checked_in);
        getData();
        // The lists are cleared right after the request is issued. The response handler appends to
        // them, so they must be empty before it runs, or tasks would appear twice. The list is told
        // at once, so it shows no rows that are gone.
        if (limitTaskInfos != null) {
            limitTaskInfos.clear();
        }
        if (growthInfos != null) {
            growthInfos.clear();
        }
        adapter.notifyDataSetChanged();
        // Posted on the button's view, the check runs 3000 ms later. It dismisses the prize dialog
        // only if it exists and is still showing at that moment.
        checkInButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (signLotteryDialog != null && signLotteryDialog.isShowing()) {
                    signLotteryDialog.dismiss();
                }
            }
        }, 3000);
    }
}
