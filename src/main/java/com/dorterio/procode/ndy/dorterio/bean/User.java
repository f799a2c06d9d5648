/*
 * A plain holder for the local user row, each field with a getter and setter that pass the value
 * through unchanged.
 */
package com.dorterio.procode.ndy.dorterio.bean;

/**
 * The local user row: userId is the phone number, u_id the Firebase user key.
 */
public class User {
    /**
     * A long, read as 0 until a row id is set.
     */
    private long id;
    private String userId;
    /**
     * status and sex are free text here; nothing limits them to a fixed set of values.
     */
    private String status;
    private String sex;
    private String u_id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }
}
