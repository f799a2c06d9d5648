package com.dorterio.procode.ndy.dorterio.bean;

/**
 * The filter dialog's spinner positions and job text, kept between openings. The age positions
 * stay null until a search has been made.
 */
public class FilterSearch {
    private int status;
    private Integer age1;
    private Integer age2;
    private String job;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getAge1() {
        return age1;
    }

    public void setAge1(Integer age1) {
        this.age1 = age1;
    }

    public Integer getAge2() {
        return age2;
    }

    public void setAge2(Integer age2) {
        this.age2 = age2;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }
}
