package com.dorterio.procode.ndy.dorterio.bean;

/**
 * The saved candidate search filter. negeri and school hold "Semua" or a list of bracketed state
 * indexes ("[0]") and school codes ("[SPM]"); age1 and age2 are the age range.
 */
public class ProfileSearch {
    private String userStatus;
    private String negeri;
    private String school;
    private int age1;
    private int age2;
    private String job;
    private int checked;

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getNegeri() {
        return negeri;
    }

    public void setNegeri(String negeri) {
        this.negeri = negeri;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getAge1() {
        return age1;
    }

    public void setAge1(int age1) {
        this.age1 = age1;
    }

    public int getAge2() {
        return age2;
    }

    public void setAge2(int age2) {
        this.age2 = age2;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
