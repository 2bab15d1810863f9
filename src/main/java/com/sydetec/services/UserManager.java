/*
 * Declares the account calls: register, log in, fetch details, change or reset a password, and
 * update the profile.
 */
package com.sydetec.services;

import com.sydetec.model.SydeTecUser;

public interface UserManager {
    void registerUser(SydeTecUser reg);

    void loginUser(SydeTecUser login);

    void getUserDetails(SydeTecUser details);

    void changePassword(SydeTecUser change);

    void updateProfile(SydeTecUser update);

    void resetPassword(SydeTecUser reset);
}
