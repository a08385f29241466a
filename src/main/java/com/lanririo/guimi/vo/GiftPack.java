/*
 * Parcelable with no fields: it writes nothing, and every unparcel gives a fresh empty instance,
 * so only its type travels between screens.
 */
package com.lanririo.guimi.vo;

import android.os.Parcel;
import android.os.Parcelable;

/** A gift pack that a group chat is asked to send again; the chat screen hands it to the conversation. */
public class GiftPack implements Parcelable {

    public GiftPack() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<GiftPack> CREATOR = new Creator<GiftPack>() {
        @Override
        public GiftPack createFromParcel(Parcel in) {
            return new GiftPack();
        }

        @Override
        public GiftPack[] newArray(int size) {
            return new GiftPack[size];
        }
    };
}
