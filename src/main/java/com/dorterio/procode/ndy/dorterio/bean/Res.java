package com.dorterio.procode.ndy.dorterio.bean;

/**
 * The outcome of a REST call: whether it succeeded, a message and the response body.
 */
public class Res {
    private boolean isSuccessful;
    private String message;
    private String content;

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public void setIsSuccessful(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
