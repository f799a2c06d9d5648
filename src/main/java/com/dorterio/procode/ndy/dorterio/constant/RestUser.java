/*
 * Endpoint paths for user operations, meant to be appended to a REST base address.
 */
package com.dorterio.procode.ndy.dorterio.constant;

public class RestUser {

    /**
     * Each endpoint below is this prefix joined with its suffix at class load; reassigning path
     * afterwards does not change them.
     */
    private static String path = "user/";
    public static String post_findByUserId = path + "findByUserId";
    public static String post_update = path + "request_update";
    public static String post_clientsearch = path + "clientsearch";
    public static String post_findById = path + "client/profile";

}
