/*
 * Sends every app request to one fixed endpoint with Volley and reports the outcome as a local
 * broadcast instead of a return value. The body wraps the caller's app URL code and JSON data with
 * the session read from the BaseActivity context. On success, the server's appResponseCode and
 * dataAsJson become intent extras. On failure, the Volley error type is mapped to a status
 * constant under the same key, so a receiver reads KEY_STATUS_CODE in both cases. Optional caller
 * extras are copied into either broadcast.
 */
package com.sydetec.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sydetec.model.Constants;
import com.sydetec.sydetec.BaseActivity;
import com.sydetec.model.GenericRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkUtils {


    /**
     * All requests go to this one URL and differ only in their appUrlCode and data.
     */
    private static final String appURL = "https://shop.example/svcs/generic/request";


    public static void connectAndGetResponse(final Context context, final int method,
                                             GenericRequest genericRequest, final String intentAction) {
        // Delegates with null extras, so the broadcast carries only the status and the data.
        connectAndGetResponse(context, method, genericRequest, intentAction, null);

    }

    public static void connectAndGetResponse(final Context context,
                                             final int method, GenericRequest genericRequest,
                                             final String intentAction, final Map<String, String> intentExtras) {

        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue(context);
        JsonObjectRequest jsonObjectRequest = null;

        JSONObject requestJsonObject;
        // Only POST builds a request; for any other method jsonObjectRequest stays null, and
        // nothing is queued or broadcast.
        if (method == Request.Method.POST) {
            try {
                requestJsonObject = new JSONObject();
                // The context must be a BaseActivity, or this cast throws ClassCastException,
                // which the JSONException catch below does not handle.
                requestJsonObject.put("session", ((BaseActivity) context).getAppSessionAsJSONObject());

                requestJsonObject.put("appUrlCode", genericRequest.getAppUrlCode());
                requestJsonObject.put("dataAsJson", genericRequest.getDataAsJson());


                jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        appURL, requestJsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Intent intent = new Intent();
                                intent.setAction(intentAction);

                                /**
                                 * Extracting data from response and storing in intents*/
                                String statusCode;
                                try {
                                    // If appResponseCode is missing, the catch sets FAILURE. If
                                    // only dataAsJson is missing, the status already put is
                                    // overwritten with FAILURE and no data extra is added. For
                                    // example, a reply holding only "appResponseCode":"X"
                                    // broadcasts status FAILURE with no data.
                                    statusCode = response.getString("appResponseCode");
                                    intent.putExtra(Constants.KEY_STATUS_CODE, statusCode);
                                    intent.putExtra(Constants.KEY_DATA_JSON, response.getString("dataAsJson"));
                                } catch (JSONException e) {
                                    intent.putExtra(Constants.KEY_STATUS_CODE, Constants.FAILURE);
                                    e.printStackTrace();
                                }
                                // Caller extras are added after the status, so an entry keyed
                                // KEY_STATUS_CODE or KEY_DATA_JSON would replace the server value.
                                if (intentExtras != null) {
                                    for (Map.Entry<String, String> entry : intentExtras.entrySet()) {
                                        intent.putExtra(entry.getKey(), entry.getValue());
                                    }
                                }
                                // A local broadcast reaches only receivers registered in this app
                                // through LocalBroadcastManager.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Intent intent = new Intent();
                                intent.setAction(intentAction);

                                /**Analyse the error received and store it in intent**/
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    // NoConnectionError is tested here because it subclasses
                                    // NetworkError; if it were checked later, it would map to
                                    // NETWORK_ERROR instead of NETWORK_TIMED_OUT.
                                    intent.putExtra(Constants.KEY_STATUS_CODE, Constants.NETWORK_TIMED_OUT);
                                } else if (error instanceof AuthFailureError) {
                                    intent.putExtra(Constants.KEY_STATUS_CODE, Constants.AUTHENTICATION_FAILED);
                                } else if (error instanceof ServerError) {
                                    intent.putExtra(Constants.KEY_STATUS_CODE, Constants.SERVER_ERROR);
                                } else if (error instanceof NetworkError) {
                                    intent.putExtra(Constants.KEY_STATUS_CODE, Constants.NETWORK_ERROR);
                                } else if (error instanceof ParseError) {
                                    intent.putExtra(Constants.KEY_STATUS_CODE, Constants.FAILURE);
                                }
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        });
            } catch (JSONException e) {
                // A JSON failure while building the body leaves jsonObjectRequest null, so nothing
                // is sent and no broadcast follows.
                e.printStackTrace();
            }
        }

        /**
         * Times out after 15 seconds without retrying
         */
        if (jsonObjectRequest != null) {
            // With zero retries the backoff multiplier has no effect. A request still unanswered
            // after 15000 ms ends in TimeoutError and is reported as NETWORK_TIMED_OUT.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        }
    }


    /**
     * Checks for accessible networks
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // A network that is still connecting counts as available. The result is false when the
        // service or the active network is null.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }
}
