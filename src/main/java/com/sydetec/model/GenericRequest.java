/*
 * Mutable holder for one outgoing request: an operation code, a JSON payload held as text and a
 * session. Each field stays null until its setter runs.
 */
package com.sydetec.model;

public class GenericRequest {
    private AppUrlCode appUrlCode;
    private String dataAsJson;
    private SydeTecSession session;


    public AppUrlCode getAppUrlCode() {
        return appUrlCode;
    }

    public void setAppUrlCode(AppUrlCode appUrlCode) {
        this.appUrlCode = appUrlCode;
    }

    public String getDataAsJson() {
        return dataAsJson;
    }

    public void setDataAsJson(String dataAsJson) {
        this.dataAsJson = dataAsJson;
    }

    public SydeTecSession getSession() {
        return session;
    }

    public void setSession(SydeTecSession session) {
        this.session = session;
    }
}
