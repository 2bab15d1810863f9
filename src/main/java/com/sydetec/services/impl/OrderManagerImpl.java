/*
 * Sends order requests as POSTs through NetworkUtils and leaves the results to the local
 * broadcasts they trigger. A new order is serialized with Gson into the request data, while the
 * last-order query carries only its app URL code. The context must be a BaseActivity, because
 * NetworkUtils casts it to read the session.
 */
package com.sydetec.services.impl;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.sydetec.model.AppUrlCode;
import com.sydetec.model.Constants;
import com.sydetec.model.GenericRequest;
import com.sydetec.model.SydeTecOrder;
import com.sydetec.services.OrderManager;
import com.sydetec.utils.CommonUtils;
import com.sydetec.utils.NetworkUtils;

public class OrderManagerImpl implements OrderManager {


    private Context context;
    private static Gson gson = CommonUtils.getGsonBuilder();


    public OrderManagerImpl(Context mActivityContext) {
        this.context = mActivityContext;
    }

    /*Creates a new order and broadcasts result*/
    @Override
    public void createOrder(SydeTecOrder newOrder) {

        String jsonString = gson.toJson(newOrder);

        GenericRequest genericRequest = new GenericRequest();
        genericRequest.setAppUrlCode(AppUrlCode.CREATE_ORDER);
        genericRequest.setDataAsJson(jsonString);

        NetworkUtils.connectAndGetResponse(context,
                Request.Method.POST,
                genericRequest,
                Constants.CREATE_ORDER_RESULT_IND);

    }

    /*Retrieves last order and broadcasts result*/
    @Override
    public void getLastOrder() {

        // No order data is set, so the body holds only the session, this app URL code and whatever
        // dataAsJson a fresh GenericRequest starts with.
        GenericRequest genericRequest = new GenericRequest();
        genericRequest.setAppUrlCode(AppUrlCode.GET_LAST_ORDER);
        NetworkUtils.connectAndGetResponse(context,
                Request.Method.POST,
                genericRequest,
                Constants.GET_LAST_ORDER_RESULT_IND);
    }


}
