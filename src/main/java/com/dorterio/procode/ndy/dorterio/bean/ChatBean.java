/*
 * A plain data holder for one chat message: each field has one getter and one setter that store or
 * return it unchanged, with no checks, so callers must keep the 0-or-1 rule themselves.
 */
package com.dorterio.procode.ndy.dorterio.bean;

/**
 * One chat message as kept in the local MESSAGE table. fromMe and read are 0 or 1, and created is
 * the server time in milliseconds.
 */
public class ChatBean {
    /**
     * Primitive, so a bean not yet given a row id reads 0.
     */
    private long id;
    private String chatWith;
    private String message;
    private int fromMe;
    /**
     * A boxed Long, so it stays null until set; unboxing a null value into a long throws
     * NullPointerException.
     */
    private Long created;
    private int read;
    private String receiverName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getChatWith() {
        return chatWith;
    }

    public void setChatWith(String chatWith) {
        this.chatWith = chatWith;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getFromMe() {
        return fromMe;
    }

    public void setFromMe(int fromMe) {
        this.fromMe = fromMe;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }
}
