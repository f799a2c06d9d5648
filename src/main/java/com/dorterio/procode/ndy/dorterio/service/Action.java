/*
 * Holds the two outcome strings, success and fail, as shared static values.
 */
package com.dorterio.procode.ndy.dorterio.service;

public class Action {
    public static String SUCCESS = "success";
    public static String FAILURE = "fail";
}
