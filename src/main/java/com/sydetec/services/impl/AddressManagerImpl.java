/*
 * Turns each address operation into a POST through NetworkUtils. The address model is serialized
 * with Gson, wrapped in a GenericRequest tagged with an app URL code, and queued. No method
 * returns a result; the outcome arrives later as a local broadcast whose action is the matching
 * RESULT_IND constant, so a caller must register a receiver for that action before calling. The
 * stored context is handed on to NetworkUtils, which casts it to BaseActivity to read the session.
 */
package com.sydetec.services.impl;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.sydetec.model.AppUrlCode;
import com.sydetec.model.Constants;
import com.sydetec.model.GenericRequest;
import com.sydetec.model.SydeTecAddress;
import com.sydetec.services.AddressManager;
import com.sydetec.utils.CommonUtils;
import com.sydetec.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class AddressManagerImpl implements AddressManager {

    private Context mActivityContext;
    /**
     * One Gson shared by all instances, obtained once when the class loads.
     */
    private static Gson gson = CommonUtils.getGsonBuilder();


    public AddressManagerImpl(Context context) {
        this.mActivityContext = context;
    }

    /*Requests creation of the new address and broadcasts event with result*/
    @Override
    public void createAddress(SydeTecAddress newAddress) {
        // The model is serialized at call time, so changes made to it after the call are not sent.
        String jsonString = gson.toJson(newAddress);

        GenericRequest genericRequest = new GenericRequest();
        genericRequest.setAppUrlCode(AppUrlCode.CREATE_ADDRESS);
        genericRequest.setDataAsJson(jsonString);

        NetworkUtils.connectAndGetResponse(mActivityContext,
                Request.Method.POST,
                genericRequest,
                Constants.CREATE_ADDRESS_RESULT_IND);

    }

    /*Updates the address detail and broadcasts event with result*/
    @Override
    public void updateAddress(SydeTecAddress newAddress) {
        String jsonString = gson.toJson(newAddress);

        GenericRequest genericRequest = new GenericRequest();
        genericRequest.setAppUrlCode(AppUrlCode.UPDATE_ADDRESS);
        genericRequest.setDataAsJson(jsonString);

        NetworkUtils.connectAndGetResponse(mActivityContext,
                Request.Method.POST,
                genericRequest,
                Constants.UPDATE_ADDRESS_RESULT_IND);
    }

    /*Deletes the provided address and broadcasts event with result*/
    @Override
    public void deleteAddress(SydeTecAddress deletableAddress) {
        String jsonString = gson.toJson(deletableAddress);

        GenericRequest genericRequest = new GenericRequest();
        genericRequest.setAppUrlCode(AppUrlCode.DELETE_ADDRESS);
        genericRequest.setDataAsJson(jsonString);

        // The address id is copied into the result broadcast as a string extra, so a receiver can
        // tell which address was removed without parsing the reply. For example, id 42 arrives as
        // "42" under DELETE_ADDRESS_ADDRESS_ID, alongside the status and data extras.
        Map<String, String> intentExtras = new HashMap<>();
        intentExtras.put(Constants.DELETE_ADDRESS_ADDRESS_ID, String.valueOf(deletableAddress.getAddressId()));

        NetworkUtils.connectAndGetResponse(mActivityContext,
                Request.Method.POST,
                genericRequest,
                Constants.DELETE_ADDRESS_RESULT_IND,
                intentExtras);
    }

    /*Retrieves all the address related to the provided user and broadcasts event with result*/
    @Override
    public void getUserAddressList(SydeTecAddress address) {
        String jsonString = gson.toJson(address);
        GenericRequest genericRequest = new GenericRequest();
        genericRequest.setAppUrlCode(AppUrlCode.GET_USER_ADDRESS_LIST);
        genericRequest.setDataAsJson(jsonString);

        NetworkUtils.connectAndGetResponse(mActivityContext,
                Request.Method.POST,
                genericRequest,
                Constants.GET_ADDRESS_LIST_RESULT_IND);

    }
}
