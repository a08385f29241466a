/*
 * A Gson-mapped lottery prize with its id and name. parseJsonArrayInfo converts a whole JSON array
 * in one call and needs a non-null array, since it calls toString on it.
 */
package com.lanririo.guimi.vo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.List;

/** A prize of the check-in lottery. */
public class SignLotteryInfo {

    public int id;
    public String name;

    public static List<SignLotteryInfo> parseJsonArrayInfo(JSONArray array) {
        return new Gson().fromJson(array.toString(), new TypeToken<List<SignLotteryInfo>>() {}.getType());
    }
}
