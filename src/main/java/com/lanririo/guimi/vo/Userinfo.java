/*
 * Another user's public profile. Gson fills it by field name when it is nested in lists such as
 * IdPhotoInfo, and it moves between screens as either a Parcelable or a Serializable. Identity is
 * aiaiNum alone: equals and hashCode ignore every other field, so copies with different follow
 * state match in sets and lists. writeToParcel and createFromParcel must handle the fields in the
 * same order and with the same types.
 */
package com.lanririo.guimi.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanririo.guimi.R;

import java.io.Serializable;

/** Another user, as the server describes them. */
public class Userinfo implements Parcelable, Serializable {

    private String aiaiNum;
    private String nickName;
    private String avartarUrl;
    private int gender;
    /** 0 none, 1 VIP, 2 angel. */
    private int isVip;
    private int user_type;
    /** The user's pictures, comma separated; the first is the avatar. */
    private String picList;
    /** 1 when the login user follows this user. */
    private int isFollow;
    private String followNum;
    /** The user's dating mood. */
    private String mood;

    public Userinfo() {
    }

    /** Whether a VIP kind shows a sign beside the name. */
    public static boolean isVipOrAngel(int isVip) {
        // Any positive value counts, so kinds above 2 also show a sign.
        return isVip > 0;
    }

    /** The sign of a VIP kind. */
    public static int getSignResource(int isVip) {
        // Anything but 2, including 0, maps to the VIP sign, so callers check isVipOrAngel first.
        return isVip == 2 ? R.drawable.ic_sign_angel : R.drawable.ic_sign_vip;
    }

    public String getAiaiNum() {
        return aiaiNum;
    }

    public void setAiaiNum(String aiaiNum) {
        this.aiaiNum = aiaiNum;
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

    public int getIsVip() {
        return isVip;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getPicList() {
        return picList;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public String getFollowNum() {
        return followNum;
    }

    public void setFollowNum(String followNum) {
        this.followNum = followNum;
    }

    public String getMood() {
        return mood;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both objects have the same non-null aiaiNum, e.g. two copies of one
        // aiaiNum with isFollow 0 and 1 are equal.
        return o instanceof Userinfo && aiaiNum != null && aiaiNum.equals(((Userinfo) o).aiaiNum);
    }

    @Override
    public int hashCode() {
        // A null aiaiNum hashes to 0; equal objects share aiaiNum, so their hashes agree.
        return aiaiNum == null ? 0 : aiaiNum.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order matters: createFromParcel reads back in exactly this sequence, so a new field
        // goes at the same position in both.
        dest.writeString(aiaiNum);
        dest.writeString(nickName);
        dest.writeString(avartarUrl);
        dest.writeInt(gender);
        dest.writeInt(isVip);
        dest.writeInt(user_type);
        dest.writeString(picList);
        dest.writeInt(isFollow);
        dest.writeString(followNum);
        dest.writeString(mood);
    }

    public static final Creator<Userinfo> CREATOR = new Creator<Userinfo>() {
        @Override
        public Userinfo createFromParcel(Parcel in) {
            // Built through the no-arg constructor, with the private fields set directly, which
            // the nested class is allowed to do.
            Userinfo user = new Userinfo();
            user.aiaiNum = in.readString();
            user.nickName = in.readString();
            user.avartarUrl = in.readString();
            user.gender = in.readInt();
            user.isVip = in.readInt();
            user.user_type = in.readInt();
            user.picList = in.readString();
            user.isFollow = in.readInt();
            user.followNum = in.readString();
            user.mood = in.readString();
            return user;
        }

        @Override
        public Userinfo[] newArray(int size) {
            return new Userinfo[size];
        }
    };
}
