package com.dorterio.procode.ndy.dorterio.bean;

/**
 * A favourite user: userId is the user's key and userData the profile JSON kept with it.
 */
public class Favourite {
    private int id;
    private String userId;
    private String userData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }
}
