/*
 * Turns server JSON into Userinfo objects with Gson, going through the JSON text of the org.json
 * values.
 */
package com.lanririo.guimi.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;
import com.lanririo.guimi.vo.Userinfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Users as the server describes them. */
public class UserDao {

    /** The users of a JSON array; none for a missing array. */
    public static List<Userinfo> parseUserList(JSONArray array) {
        if (array == null) {
            // A new empty list, so callers can add to it without a null check.
            return new ArrayList<>();
        }
        return new Gson().fromJson(array.toString(), new TypeToken<List<Userinfo>>() {}.getType());
    }

    /** Fills {@code user} with what the JSON says of the user. */
    public static void parseUser(JSONObject json, final Userinfo user) {
        // The instance creator hands Gson the given object, so fields in the JSON are written into
        // it and absent ones keep their values.
        new GsonBuilder().registerTypeAdapter(Userinfo.class, (InstanceCreator<Userinfo>) type -> user).create()
                .fromJson(json.toString(), Userinfo.class);
    }
}
