/*
 * Mutable holder that groups the current profile, a list of NegeriBean records and a free-form
 * session string. toString returns that string as is, so it yields null until setSessionString is
 * called.
 */
package com.dorterio.procode.ndy.dorterio.bean;

import java.util.List;

public class Session {
    private ProfileBean profileBean;
    private List<NegeriBean> sessionNegeri;
    private String sessionString;

    public ProfileBean getProfileBean() {
        return profileBean;
    }

    public void setProfileBean(ProfileBean profileBean) {
        this.profileBean = profileBean;
    }

    public List<NegeriBean> getSessionNegeri() {
        return sessionNegeri;
    }

    public void setSessionNegeri(List<NegeriBean> sessionNegeri) {
        this.sessionNegeri = sessionNegeri;
    }

    public String getSessionString() {
        return sessionString;
    }

    public void setSessionString(String sessionString) {
        this.sessionString = sessionString;
    }

    @Override
    public String toString() {
        return sessionString;
    }
}
