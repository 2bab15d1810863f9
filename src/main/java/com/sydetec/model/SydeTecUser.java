/*
 * Plain mutable record of an organisation account: id, email, name, contact person and number,
 * password, an active flag and an old password. UserRegActivity fills it from the form, sets
 * active to false and hands it to the user manager. No setter validates its input.
 */
package com.sydetec.model;

public class SydeTecUser {

    /**
     * A primitive, so an account built before an id is assigned reads 0 rather than null.
     */
    private long orgId;
    private String orgEmailId;
    private String orgName;
    /**
     * Held as a long, so a number typed with leading zeros loses them. The registration form
     * converts the text with Long.parseLong before storing it.
     */
    private long primaryContactNo;
    private String primaryContactPerson;
    private String password;
    /**
     * Defaults to false when never set, which matches what the registration form sets explicitly.
     */
    private boolean isActive;
    /**
     * Kept alongside password so one object can carry both; the registration path never sets it,
     * so it stays null there.
     */
    private String oldPassword;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getOrgEmailId() {
        return orgEmailId;
    }

    public void setOrgEmailId(String orgEmailId) {
        this.orgEmailId = orgEmailId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public long getPrimaryContactNo() {
        return primaryContactNo;
    }

    public void setPrimaryContactNo(long primaryContactNo) {
        this.primaryContactNo = primaryContactNo;
    }

    public String getPrimaryContactPerson() {
        return primaryContactPerson;
    }

    public void setPrimaryContactPerson(String primaryContactPerson) {
        this.primaryContactPerson = primaryContactPerson;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }
}
