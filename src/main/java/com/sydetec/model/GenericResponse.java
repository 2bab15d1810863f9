/*
 * Mutable holder for one reply: the operation it answers, a JSON payload held as text and a result
 * code. Each field stays null until its setter runs, and nothing here checks that they agree.
 */
package com.sydetec.model;

public class GenericResponse {

    private AppUrlCode urlCode;
    private String dataAsJson;
    private AppResponseCode appResponseCode;

    public AppUrlCode getUrlCode() {
        return urlCode;
    }

    public void setUrlCode(AppUrlCode urlCode) {
        this.urlCode = urlCode;
    }

    public String getDataAsJson() {
        return dataAsJson;
    }

    public void setDataAsJson(String dataAsJson) {
        this.dataAsJson = dataAsJson;
    }

    public AppResponseCode getAppResponseCode() {
        return appResponseCode;
    }

    public void setAppResponseCode(AppResponseCode appResponseCode) {
        this.appResponseCode = appResponseCode;
    }
}
