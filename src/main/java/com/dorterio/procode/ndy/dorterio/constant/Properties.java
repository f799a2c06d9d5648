package com.dorterio.procode.ndy.dorterio.constant;

public class Properties {

    /**
     * The trailing slash lets relative paths such as "user/..." be appended without adding one.
     */
    public static final String REST_PATH = "https://datastore.example/";
    public static final String FT_USER ="user";
    public static final String FT_PLACE ="place";
    public static final String FIREBASE_URL = "https://datastore.example/";


}
