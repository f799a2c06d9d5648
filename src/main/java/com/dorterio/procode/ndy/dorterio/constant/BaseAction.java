/*
 * Two mutable static int result codes: SUCCESS is 0 and ERROR is 1.
 */
package com.dorterio.procode.ndy.dorterio.constant;

public class BaseAction {

    public static int SUCCESS = 0;
    public static int ERROR = 1;

}
