/*
 * Holds one daily growth-centre task as Gson maps it from the server's JSON, and carries it
 * between Android components as a single JSON string inside the Parcel. fromJsonArray turns a
 * server array into a list. writeToParcel and CREATOR stay symmetric because both run Gson on the
 * same class. So any field Gson can map survives a parcel round trip without per-field code.
 */
package com.lanririo.guimi.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** A daily task of the growth centre and the login user's progress in it. */
public class GrowthCenterInfo implements Parcelable {

    public String taskName;
    /** 3 a once-a-day task, 4 a task counted without a maximum, others up to maxFinish times. */
    public int type;
    public int finishCount;
    public int maxFinish;
    public int experience;
    public int exp_total;
    public int taskExperience;
    public String anchor;

    /** The tasks of a JSON array; none for a missing array. */
    public static List<GrowthCenterInfo> fromJsonArray(JSONArray array) {
        if (array == null) {
            return new ArrayList<>();
        }
        // Gson matches JSON keys to field names exactly, e.g. exp_total. Unknown keys are ignored,
        // and missing ones leave 0 or null.
        return new Gson().fromJson(array.toString(), new TypeToken<List<GrowthCenterInfo>>() {}.getType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<GrowthCenterInfo> CREATOR = new Creator<GrowthCenterInfo>() {
        @Override
        public GrowthCenterInfo createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), GrowthCenterInfo.class);
        }

        @Override
        public GrowthCenterInfo[] newArray(int size) {
            return new GrowthCenterInfo[size];
        }
    };
}
