/*
 * Requests the product list as a POST through NetworkUtils; the reply arrives as a local broadcast
 * with action GET_PRODUCT_LIST_RESULT_IND rather than as a return value.
 */
package com.sydetec.services.impl;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.sydetec.model.AppUrlCode;
import com.sydetec.model.Constants;
import com.sydetec.model.GenericRequest;
import com.sydetec.services.ProductManager;
import com.sydetec.utils.CommonUtils;
import com.sydetec.utils.NetworkUtils;

public class ProductManagerImpl implements ProductManager {


    private Context context;
    private static Gson gson = CommonUtils.getGsonBuilder();


    public ProductManagerImpl(Context mActivityContext) {
        this.context = mActivityContext;
    }

    /*Requests the available product list and broadcasts result*/
    @Override
    public void getProductList() {

        // Only the app URL code is set, so the body carries no request data beyond the session
        // that NetworkUtils adds.
        GenericRequest genericRequest = new GenericRequest();
        genericRequest.setAppUrlCode(AppUrlCode.GET_PRODUCT_LIST);
        NetworkUtils.connectAndGetResponse(context,
                Request.Method.POST,
                genericRequest,
                Constants.GET_PRODUCT_LIST_RESULT_IND);


    }


}
