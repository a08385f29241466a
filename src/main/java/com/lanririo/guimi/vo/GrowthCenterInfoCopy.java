/*
 * Holds one once-only growth-centre task, parsed by Gson from the server's JSON array, with
 * finishStatus in place of a task type. A parcel carries the whole object as one JSON string:
 * writeToParcel serialises it and CREATOR parses it back. A new field therefore needs no parcel
 * code, but its name must match its JSON key.
 */
package com.lanririo.guimi.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** A limited (once only) task of the growth centre and the login user's progress in it. */
public class GrowthCenterInfoCopy implements Parcelable {

    public String taskName;
    /** 0 unfinished, 1 finished. */
    public int finishStatus;
    public int taskExperience;
    public int maxFinish;
    public int finishCount;
    public int experience;
    public String anchor;

    /** The tasks of a JSON array; none for a missing array. */
    public static List<GrowthCenterInfoCopy> fromJsonArray(JSONArray array) {
        // A null array yields a new empty list rather than null, so callers can iterate without a
        // check.
        if (array == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(array.toString(), new TypeToken<List<GrowthCenterInfoCopy>>() {}.getType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<GrowthCenterInfoCopy> CREATOR = new Creator<GrowthCenterInfoCopy>() {
        @Override
        public GrowthCenterInfoCopy createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), GrowthCenterInfoCopy.class);
        }

        @Override
        public GrowthCenterInfoCopy[] newArray(int size) {
            return new GrowthCenterInfoCopy[size];
        }
    };
}
