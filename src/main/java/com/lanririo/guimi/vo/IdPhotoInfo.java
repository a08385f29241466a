/*
 * A Gson-mapped ID photo entry with the poster's Userinfo nested inside. Unlike the growth-centre
 * lists, parseList has no null check, so callers must pass an array.
 */
package com.lanririo.guimi.vo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.List;

/** A user's ID photo, as the server lists it. */
public class IdPhotoInfo {

    public String photoId;
    public String photoUrl;
    public String photoPublishTime;
    public Userinfo userinfo;

    public static List<IdPhotoInfo> parseList(JSONArray list) {
        return new Gson().fromJson(list.toString(), new TypeToken<List<IdPhotoInfo>>() {
        }.getType());
    }
}
