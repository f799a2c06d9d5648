package com.dorterio.procode.ndy.dorterio.bean;

import com.dorterio.procode.ndy.dorterio.constant.ImageStatus;

import java.io.Serializable;

/**
 * A picture record under image/<userId>: no is its number at upload, url its download address and
 * name its file name in storage. id is the record's key, set after reading, and is not stored.
 */
public class ImageBean implements Serializable {
    private String id;
    private String no;
    private String url;
    private String name;
    private ImageStatus status;

    public ImageBean() {
    }

    public ImageBean(String no, String url, String name, ImageStatus status) {
        this.no = no;
        this.url = url;
        this.name = name;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ImageStatus getStatus() {
        return status;
    }

    public void setStatus(ImageStatus status) {
        this.status = status;
    }
}
