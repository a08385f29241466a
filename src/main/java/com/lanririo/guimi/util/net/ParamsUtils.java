/*
 * Builds a file address under the server's files path: a path of a/b.jpg becomes SERVER_URL +
 * "files/a/b.jpg".
 */
package com.lanririo.guimi.util.net;

import com.lanririo.guimi.util.Define;

/** Addresses of the server's resources. */
public class ParamsUtils {

    /** The full address of an image that the server names by its path. */
    public static String getImageUrl(String path) {
        return Define.SERVER_URL + "files/" + path;
    }
}
