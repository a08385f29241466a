/*
 * Built by parse, which has Gson map the server's user JSON onto these fields by their exact
 * names. A key with another name leaves its field at the default (null, 0 or false). The setters
 * change only this local object; nothing here sends them to the server.
 */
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
    private int isVip;
    /**
     * Gson matches this field to the key "user_type" exactly as written.
     */
    private int user_type;
    private int vipPermission;
    /** 1 a toy is bound to the account, 0 none. */
    private int realBind;
    /** 2 online, 3 online with the toy connected. */
    private int userStatus;
    private boolean checkIn;
    private String mood;
    /** 1 the user's radar is on (others find the user), 0 off. */
    private int radarSwitch;
    private String picList;
    private int shoppingCartCount;
    /** The password of the user's chat account (the server makes it with the account). */
    private String hxPassword;

    /**
     * The object is turned to text and parsed again; a field missing from it keeps its default,
     * e.g. isVip 0.
     */
    public static AccountInfo parse(JSONObject user) {
        return new Gson().fromJson(user.toString(), AccountInfo.class);
    }

    public String getHxPassword() {
        return hxPassword;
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

    public int getIsVip() {
        return isVip;
    }

    public boolean isVip() {
        // Any positive value counts, e.g. 1 or 2; 0 or a negative value does not.
        return isVip > 0;
    }

    public int getUser_type() {
        return user_type;
    }

    /** The VIP permission bits (see PermissionUtil). */
    public int getVipPermission() {
        return vipPermission;
    }

    public int getRealBind() {
        return realBind;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        // Changes only this object; the server isn't told here.
        this.userStatus = userStatus;
    }

    public boolean isCheckIn() {
        return checkIn;
    }

    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public boolean isRadarOpen() {
        // Only 1 counts as on; any other value, including a missing one read as 0, is off.
        return radarSwitch == 1;
    }

    public void setRadarSwitch(int radarSwitch) {
        this.radarSwitch = radarSwitch;
    }

    public String getPicList() {
        return picList;
    }

    public int getShoppingCartCount() {
        return shoppingCartCount;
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
