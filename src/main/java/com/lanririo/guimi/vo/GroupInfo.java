package com.lanririo.guimi.vo;

import android.os.Parcel;
import android.os.Parcelable;

/** A group as the server lists it. */
public class GroupInfo implements Parcelable {
    public String groupId;
    public String title;

    public GroupInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(title);
    }

    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel in) {
            GroupInfo group = new GroupInfo();
            group.groupId = in.readString();
            group.title = in.readString();
            return group;
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}
