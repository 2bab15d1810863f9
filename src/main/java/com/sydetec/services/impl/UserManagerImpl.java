/*
 * Maps each account action to one POST through NetworkUtils. The user model is serialized with
 * Gson, placed in a GenericRequest with the app URL code for that action, and queued. Each call
 * returns at once, and the outcome is delivered as a local broadcast whose action names the
 * operation and carries the server status code and data, so a screen registers a receiver for that
 * action first. All six methods follow the same three steps and differ only in the URL code and
 * the result action. The context must be a BaseActivity, since NetworkUtils casts it to attach the
 * session.
 */
package com.sydetec.services.impl;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.sydetec.model.AppUrlCode;
import com.sydetec.model.Constants;
import com.sydetec.model.GenericRequest;
import com.sydetec.model.SydeTecUser;
import com.sydetec.services.UserManager;
import com.sydetec.utils.CommonUtils;
import com.sydetec.utils.NetworkUtils;

public class UserManagerImpl implements UserManager {

    private Context mActivityContext;
    /**
     * Shared across instances and created once when the class loads.
     */
    private static Gson gson = CommonUtils.getGsonBuilder();

    public UserManagerImpl(Context context) {
        this.mActivityContext = context;
    }


    /*Manages user registration process*/
    @Override
    public void registerUser(final SydeTecUser reg) {
        // The whole model goes through Gson, so every field it serializes is sent in the request
        // data.
        String jsonString = gson.toJson(reg);
        GenericRequest genericRequest = new GenericRequest();
        genericRequest.setAppUrlCode(AppUrlCode.USER_REG);
        genericRequest.setDataAsJson(jsonString);

        NetworkUtils.connectAndGetResponse(mActivityContext,
                Request.Method.POST,
                genericRequest,
                Constants.REGISTER_USER_RESULT_IND);

    }


    /*Manages user login process*/
    @Override
    public void loginUser(final SydeTecUser login) {
        String jsonString = gson.toJson(login);

        GenericRequest genericRequest = new GenericRequest();
        // Nothing is stored locally here; the login state kept by SessionManager is not touched by
        // this call.
        genericRequest.setAppUrlCode(AppUrlCode.LOGIN);
        genericRequest.setDataAsJson(jsonString);


        NetworkUtils.connectAndGetResponse(mActivityContext,
                Request.Method.POST,
                genericRequest,
                Constants.LOGIN_USER_RESULT_IND);

    }

    /*Provides user details and info*/
    @Override
    public void getUserDetails(final SydeTecUser details) {
        String jsonString = gson.toJson(details);

        GenericRequest genericRequest = new GenericRequest();
        genericRequest.setAppUrlCode(AppUrlCode.GET_USER_DETAILS);
        genericRequest.setDataAsJson(jsonString);

        NetworkUtils.connectAndGetResponse(mActivityContext,
                Request.Method.POST,
                genericRequest,
                Constants.GET_USER_DETAILS_RESULT_IND);
    }


    /*Manages user request to change their existing password*/
    @Override
    public void changePassword(final SydeTecUser change) {
        String jsonString = gson.toJson(change);

        GenericRequest genericRequest = new GenericRequest();
        genericRequest.setAppUrlCode(AppUrlCode.CHANGE_PASSWORD);
        genericRequest.setDataAsJson(jsonString);

        NetworkUtils.connectAndGetResponse(mActivityContext,
                Request.Method.POST,
                genericRequest,
                Constants.CHANGE_PASSWORD_RESULT_IND);
    }

    /*Manages user request to update their profile*/
    @Override
    public void updateProfile(final SydeTecUser update) {
        String jsonString = gson.toJson(update);

        GenericRequest genericRequest = new GenericRequest();
        // The URL code is UPDATE_USER_DETAILS even though the method is updateProfile, so
        // receivers listen for UPDATE_USER_DETAILS_RESULT_IND.
        genericRequest.setAppUrlCode(AppUrlCode.UPDATE_USER_DETAILS);
        genericRequest.setDataAsJson(jsonString);

        NetworkUtils.connectAndGetResponse(mActivityContext,
                Request.Method.POST,
                genericRequest,
                Constants.UPDATE_USER_DETAILS_RESULT_IND);


    }

    /*Assists user in resetting password in case forgot request arises*/
    @Override
    public void resetPassword(final SydeTecUser reset) {
        String jsonString = gson.toJson(reset);

        GenericRequest genericRequest = new GenericRequest();
        // Uses the FORGOT_PWD code and result action, so receivers must listen for
        // FORGOT_PWD_RESULT_IND.
        genericRequest.setAppUrlCode(AppUrlCode.FORGOT_PWD);
        genericRequest.setDataAsJson(jsonString);

        NetworkUtils.connectAndGetResponse(mActivityContext,
                Request.Method.POST,
                genericRequest,
                Constants.FORGOT_PWD_RESULT_IND);
    }
}
