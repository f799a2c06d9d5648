package com.dorterio.procode.ndy.dorterio.bean;

/**
 * The names of a state and a district, for display.
 */
public class PlaceBean {
    private String negeri;
    private String daerah;

    public String getNegeri() {
        return negeri;
    }

    public void setNegeri(String negeri) {
        this.negeri = negeri;
    }

    public String getDaerah() {
        return daerah;
    }

    public void setDaerah(String daerah) {
        this.daerah = daerah;
    }
}
