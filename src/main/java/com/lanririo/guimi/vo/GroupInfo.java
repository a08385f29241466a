/*
 * Group data that passes between screens as a Parcelable. writeToParcel and CREATOR must agree
 * field for field, because a parcel holds values in order with no names. A new field must be
 * written and read at the same position in both.
 */
package com.lanririo.guimi.vo;

import android.os.Parcel;
import android.os.Parcelable;

/** A group as the server lists it. */
public class GroupInfo implements Parcelable {
    public String groupId;
    public String title;
    /** The group's picture. */
    public String url;
    public boolean hasInGroup;
    public boolean hasApply;
    public int currentNumber;
    public String description;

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
        dest.writeString(url);
        // Booleans are written as ints, 1 for true and 0 for false, and read back as true only for
        // 1.
        dest.writeInt(hasInGroup ? 1 : 0);
        dest.writeInt(hasApply ? 1 : 0);
        dest.writeInt(currentNumber);
        dest.writeString(description);
    }

    /**
     * CREATOR is the static field the platform looks up to rebuild instances from a parcel.
     */
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel in) {
            GroupInfo group = new GroupInfo();
            group.groupId = in.readString();
            group.title = in.readString();
            group.url = in.readString();
            group.hasInGroup = in.readInt() == 1;
            group.hasApply = in.readInt() == 1;
            group.currentNumber = in.readInt();
            group.description = in.readString();
            return group;
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}
