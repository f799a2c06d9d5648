/*
 * A plain holder for a package name and its start and end, kept as strings with pass-through
 * accessors.
 */
package com.dorterio.procode.ndy.dorterio.bean;

/**
 * A user's premium package under premium/<userId>. The dates are yyyy-MM-dd'T'HH:mm:ss.
 */
public class PremiumPakej {
    private String pakej;
    /**
     * Kept as text, so nothing here parses or checks the format; readers must parse it themselves.
     */
    private String dateStart;
    private String dateEnd;

    public String getPakej() {
        return pakej;
    }

    public void setPakej(String pakej) {
        this.pakej = pakej;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }
}
