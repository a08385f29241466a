package com.lanririo.guimi.obj;

import com.google.gson.Gson;

import org.json.JSONObject;

/** The logged-in user, as the server describes it. */
public class AccountInfo {

    private String aiaiNum;
    private String nickName;
    private String avartarUrl;
    private int gender;
    private int certificteStatue;
    private String level1Invite;
    private String level2Invite;
    private String inviteRewardTotal;
    private String rewardVipMonth;

    public static AccountInfo parse(JSONObject user) {
        return new Gson().fromJson(user.toString(), AccountInfo.class);
    }

    public String getAiaiNum() {
        return aiaiNum;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvartarUrl() {
        return avartarUrl;
    }

    public int getGender() {
        return gender;
    }

    /** 1 under review, 2 approved, 3 refused. */
    public int getCertificteStatue() {
        return certificteStatue;
    }

    public String getLevel1Invite() {
        return level1Invite;
    }

    public String getLevel2Invite() {
        return level2Invite;
    }

    public String getInviteRewardTotal() {
        return inviteRewardTotal;
    }

    public String getRewardVipMonth() {
        return rewardVipMonth;
    }
}
