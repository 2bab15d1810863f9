/*
 * Result codes a reply can carry, each with a fixed integer; UserRegActivity compares status
 * strings against the constant names.
 */
package com.sydetec.model;

public enum  AppResponseCode {
    SUCCESS(1),
    FAILURE(2),
    USER_WITH_EMAIL_ALREADY_EXISTS(3),
    AUTHENTICATION_FAILED(4),
    SESSION_EXPIRED(5),
    EMAIL_ID_DOES_NOT_EXISTS(6),
    ERROR_RESETTING_PASSWORD(7);

    private int value;

    AppResponseCode(int value) {
        this.value = value;
    }

    public int getAppResponseCode() {
        return value;
    }
}
