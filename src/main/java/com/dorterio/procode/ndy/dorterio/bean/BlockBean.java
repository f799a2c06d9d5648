package com.dorterio.procode.ndy.dorterio.bean;

/**
 * One blocked user: u_id is the blocked user's key, pushId the key of the entry under the own
 * user's blocklist node, and name (fetched for display only) is not stored locally.
 */
public class BlockBean {
    private int id;
    private String u_id;
    private String pushId;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
