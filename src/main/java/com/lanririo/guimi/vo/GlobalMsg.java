/*
 * Notice data that parseJson turns from a JSON array into a list with Gson.
 */
package com.lanririo.guimi.vo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.List;

/** A notice the server sends to everybody, such as a most valuable gift. */
public class GlobalMsg {

    public String msgId;
    public String content;
    public String time;

    public static List<GlobalMsg> parseJson(JSONArray array) {
        // The TypeToken subclass keeps the List<GlobalMsg> element type, which a plain class
        // literal would lose.
        return new Gson().fromJson(array.toString(), new TypeToken<List<GlobalMsg>>() {}.getType());
    }
}
