/*
 * A Gson-mapped level record parsed from one JSON object. experience and next_level_exp are boxed
 * Double, so a key missing from the JSON leaves them null rather than 0, and callers check before
 * unboxing.
 */
package com.lanririo.guimi.vo;

import com.google.gson.Gson;

import org.json.JSONObject;

/** The login user's level and experience, and what the next level needs. */
public class LevelDetailInfo {

    public int level;
    public Double experience;
    /** The experience the next level starts at; 0 at the top level. */
    public Double next_level_exp;
    public int next_level;

    public static LevelDetailInfo fromJSONObject(JSONObject json) {
        return new Gson().fromJson(json.toString(), LevelDetailInfo.class);
    }
}
