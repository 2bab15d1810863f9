package com.sydetec.model;

import java.util.Date;

/**
 * A login session handed out by the server. It is sent with every request and holds until
 * validTill.
 */
public class SydeTecSession {

    private String sessionId;
    private SydeTecUser user;
    private Date createdAt;
    private Date validTill;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public SydeTecUser getUser() {
        return user;
    }

    public void setUser(SydeTecUser user) {
        this.user = user;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getValidTill() {
        return validTill;
    }

    public void setValidTill(Date validTill) {
        this.validTill = validTill;
    }
}
