/*
 * Holds a lastOnline map, but its getter always returns Firebase's ServerValue.TIMESTAMP
 * placeholder instead of that field.
 */
package com.dorterio.procode.ndy.dorterio.bean;

import com.firebase.client.ServerValue;

import java.util.Map;

public class Timestamp {

    private Map<String, String> lastOnline;

    public void setLastOnline(Map<String, String> lastOnline) {
        this.lastOnline = lastOnline;
    }

    public Map<String, String> getLastOnline() {
        return ServerValue.TIMESTAMP;
    }

}
