/*
 * Reads login status codes; status 3 counts both as online and as toy-connected.
 */
package com.lanririo.guimi.util;

/** The login user's status: 2 online, 3 online with the toy connected. */
public class UserStateUtil {

    public static boolean isOnline(int userStatus) {
        return userStatus == 2 || userStatus == 3;
    }

    public static boolean isDeviceConnected(int userStatus) {
        return userStatus == 3;
    }
}
