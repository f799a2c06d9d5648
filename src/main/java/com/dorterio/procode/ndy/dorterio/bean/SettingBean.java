/*
 * A plain holder for the notification settings row, with pass-through getters and setters that
 * accept any int without checking the 0-or-1 rule.
 */
package com.dorterio.procode.ndy.dorterio.bean;

/**
 * The notification settings row. notification, sound and vibration are 1 for on and 0 for off.
 */
public class SettingBean {
    private int id;
    private int notification;
    private int sound;
    /**
     * The chosen sound as a URI string; it is null until set, and nothing here ties it to sound
     * being 1.
     */
    private String soundUri;
    private int vibration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNotification() {
        return notification;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public String getSoundUri() {
        return soundUri;
    }

    public void setSoundUri(String soundUri) {
        this.soundUri = soundUri;
    }

    public int getVibration() {
        return vibration;
    }

    public void setVibration(int vibration) {
        this.vibration = vibration;
    }
}
