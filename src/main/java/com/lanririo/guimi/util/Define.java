package com.lanririo.guimi.util;

public class Define {

    /** The app server's address: a setting, which a run points at the server it uses. */
    public static String SERVER_URL = "http://127.0.0.1:8090/";
}
