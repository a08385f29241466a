/*
 * Shows the logged-in account's invitation figures in an inflated layout: the invite code plus two
 * rows, each holding two labels. The account is read once in the constructor chain, so the labels
 * reflect the account as it was when the view was created. init inflates the layout into this
 * FrameLayout and binds the child views. It then builds each label as a SpannableString whose
 * trailing value alone is colored.
 */
package com.lanririo.guimi.ui.sm;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.ui.sm.widget.SmItemMyFragmentInviteView;

public class SmLayoutFragmentInveteView extends FrameLayout {

    @BindView(R.id.layout_one_level_invite)
    SmItemMyFragmentInviteView layoutOneLevelInvite;
    @BindView(R.id.layout_tow_level_invite)
    SmItemMyFragmentInviteView layoutTowLevelInvite;
    @BindView(R.id.invite_code)
    TextView inviteCode;

    /**
     * Login user captured in the three-argument constructor before init runs; init dereferences
     * it, so it must be non-null by then.
     */
    private AccountInfo accountInfo;

    public SmLayoutFragmentInveteView(@NonNull Context context) {
        this(context, null);
    }

    public SmLayoutFragmentInveteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmLayoutFragmentInveteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Assigned before init because init reads accountInfo; both shorter constructors funnel
        // into this one.
        accountInfo = AccountHandler.getInstance().getLoginUser();
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.sm_layout_my_fragment_invite,this,true);
        // Binding must follow inflation, otherwise the annotated fields are still null when the
        // labels below are set.
        ButterKnife.bind(this);
        inviteCode.setText(String.format("我的邀请码%s", AccountHandler.getInstance().getLoginUser().getAiaiNum()));
        String levelOneInviteTip=String.format("一级邀请：%s",accountInfo.getLevel1Invite());
        SpannableString oneLevelInviteCont=new SpannableString(levelOneInviteTip);
        // The span covers only the formatted value: its start is the full text length minus the
        // value's length. For a level-one value of "12" the text "一级邀请：12" has 7 chars, so indices
        // 5 to 7 are colored. Each getter must return a non-null String, since its length() is
        // called.
        oneLevelInviteCont.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF9BD2E")),levelOneInviteTip.length()-accountInfo.getLevel1Invite().length(),levelOneInviteTip.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        layoutOneLevelInvite.setContentTxt1(oneLevelInviteCont);
        String inviteRewardTip=String.format("奖励：%s",accountInfo.getInviteRewardTotal());
        SpannableString inviteRewardCont=new SpannableString(inviteRewardTip);
        inviteRewardCont.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF9BD2E")),inviteRewardTip.length()-accountInfo.getInviteRewardTotal().length(),inviteRewardTip.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        layoutOneLevelInvite.setContentTxt2(inviteRewardCont);
        String twoLevelInviteTip=String.format("二级邀请：%s",accountInfo.getLevel2Invite());
        SpannableString twoLevelInviteCont=new SpannableString(twoLevelInviteTip);
        twoLevelInviteCont.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF9BD2E")),twoLevelInviteTip.length()-accountInfo.getLevel2Invite().length(),twoLevelInviteTip.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        layoutTowLevelInvite.setContentTxt1(twoLevelInviteCont);
        String rewardVipMonthTip=String.format("会员：%s",accountInfo.getRewardVipMonth());
        SpannableString rewardVipMonthCont=new SpannableString(rewardVipMonthTip);
        rewardVipMonthCont.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF9BD2E")),rewardVipMonthTip.length()-accountInfo.getRewardVipMonth().length(),rewardVipMonthTip.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        layoutTowLevelInvite.setContentTxt2(rewardVipMonthCont);
    }
}
