package com.dorterio.procode.ndy.dorterio.activity;

import com.firebase.client.Firebase;

/**
 * Config class to store firebase urls and constants
 */
public class Config {

    // log tag
    public static final String LOG = "firebaselog";

    // settings: a run or a test points these at this machine's servers
    public static final String FB = System.getProperty("app.firebase", "https://app-db.example/");
    public static final String AUTH_SERVER = System.getProperty("app.auth");

    static {
        // the sign-in server must be set before any Firebase reference exists
        if (AUTH_SERVER != null) Firebase.getDefaultConfig().setAuthenticationServer(AUTH_SERVER);
    }

    //Start Table Firebase
    public static final String FB_BOARD = FB+"home/board/";
    public static final String FB_IMAGE = FB+"image";
    public static final String FB_MESSAGE = FB+"message";
    public static final String FB_USER = FB+"user";
    public static final String FB_PLACE = FB+"place";
    public static final String PREMIUM = FB+"premium";
    public static final String FB_BLOCK = FB+"block";
    public static final String FB_STORAGE = "gs://app-storage.example";
    //End Table Firebase

    // email suffix to assign to username
    public static final String EMAIL = "@firebase.com";

    public static final String BROADCAST_RUNNING = "RUNNING";
    public static final int UPDATE_LAST_ONLINE = 9000;

    public static final String BROADCAST_MESSAGE = "BROADCAST_MESSAGE";
    public static final String LOG_MESSAGE = "LOG_MESSAGE";
}
