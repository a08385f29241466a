/*
 * Answers lookups by aiai number from one shared, synchronized map; a number that is not stored
 * gives false from hasUser and null from getUser.
 */
package com.lanririo.guimi.task;

import com.lanririo.guimi.vo.Userinfo;

import java.util.HashMap;
import java.util.Map;

/** The users already loaded, by aiai number. */
public class UserLoader {

    private static final UserLoader instance = new UserLoader();

    private final Map<String, Userinfo> users = new HashMap<>();

    public static UserLoader getInstance() {
        return instance;
    }

    public synchronized boolean hasUser(String aiaiNum) {
        return users.containsKey(aiaiNum);
    }

    public synchronized Userinfo getUser(String aiaiNum) {
        return users.get(aiaiNum);
    }
}
