/*
 * Server endpoints held as mutable statics; NetUtils and ParamsUtils read SERVER_URL on every
 * call, so reassigning it redirects later requests.
 */
package com.lanririo.guimi.util;

public class Define {

    /** The app server's address: a setting, which a run points at the server it uses. */
    public static String SERVER_URL = "http://127.0.0.1:8090/";

    /** The relay server of the remote sessions: a setting, like the app server's address. */
    public static String REMOTE_SERVER_HOST = "127.0.0.1";
    public static int REMOTE_SERVER_PORT = 8091;
}
