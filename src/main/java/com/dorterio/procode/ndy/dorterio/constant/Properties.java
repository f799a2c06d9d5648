/*
 * Holds the REST base address and the Firebase root used by network helpers, plus two path segment
 * names.
 */
package com.dorterio.procode.ndy.dorterio.constant;

import com.dorterio.procode.ndy.dorterio.activity.Config;

public class Properties {

    /**
     * Read once at class load from the "app.rest" system property, with the built-in default used
     * when the property is unset.
     */
    public static final String REST_PATH = System.getProperty("app.rest", "https://datastore.example/");
    public static final String FT_USER ="user";
    public static final String FT_PLACE ="place";
    /**
     * Copied from Config at class initialisation; changes to Config after that are not seen here.
     */
    public static final String FIREBASE_URL = Config.FB;


}
