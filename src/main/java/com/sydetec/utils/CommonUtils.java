/*
 * Static helpers for screens: email and password checks, a modal loading dialog built on a custom
 * layout, mapping server status strings to message resources, and access to the Gson used by the
 * service classes. Both dialog helpers rely on R.layout.content_progress containing the text view
 * R.id.content_text_progress, which the first message and later updates write to.
 */
package com.sydetec.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sydetec.model.Constants;
import com.sydetec.sydetec.R;

public final class CommonUtils {
    public static boolean isEmailValid(String email) {
        // Null or empty input is rejected first, so the Patterns matcher never receives null.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPasswordValid(String str) {
        // Length alone decides: 8 characters pass and 7 fail. The str argument must not be null.
        return str.length() >= 8;
    }

    public static ProgressDialog showLoadingDialog(Context dialogContext) {
        return showLoadingDialog(dialogContext, "Please Wait");
    }

    public static ProgressDialog showLoadingDialog(final Context dialogContext, String message) {
        final ProgressDialog dialog = new ProgressDialog(dialogContext);
        // Shown before setContentView because a dialog based on AlertDialog installs its own
        // content when it is first shown, which would replace a layout set earlier.
        dialog.show();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.setContentView(R.layout.content_progress);
        dialog.setIndeterminate(true);
        // Neither back nor a touch outside dismisses it, so callers must dismiss the returned
        // dialog themselves.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView textView = dialog.findViewById(R.id.content_text_progress);
        textView.setText(message);

        return dialog;
    }

    public static void updateLoadingMessage(ProgressDialog dialog, String message) {
        // Works only on a dialog from showLoadingDialog, whose layout holds this text view.
        TextView textView = dialog.findViewById(R.id.content_text_progress);
        textView.setText(message);
    }

    public static int getStatusMessageResourceId(String status) {
        int resourceId;
        // The status must not be null, because a switch on a null String throws
        // NullPointerException. Unknown values, FAILURE and SERVER_ERROR all map to the generic
        // message; for example, FAILURE gives R.string.SERVER_ERROR.
        switch (status) {
            case Constants.USER_WITH_EMAIL_ALREADY_EXISTS:
                resourceId = R.string.USER_WITH_EMAIL_ALREADY_EXISTS;
                break;
            case Constants.AUTHENTICATION_FAILED:
                resourceId = R.string.AUTHENTICATION_FAILED;
                break;
            case Constants.NETWORK_TIMED_OUT:
                resourceId = R.string.NETWORK_TIMED_OUT;
                break;
            case Constants.NETWORK_ERROR:
                resourceId = R.string.NETWORK_ERROR;
                break;
            case Constants.SESSION_EXPIRED:
                resourceId = R.string.SESSION_EXPIRED;
                break;
            case Constants.ERROR_RESETTING_PASSWORD:
                resourceId = R.string.ERROR_RESETTING_PASSWORD;
                break;
            case Constants.EMAIL_ID_DOES_NOT_EXISTS:
                resourceId = R.string.EMAIL_ID_DOES_NOT_EXISTS;
                break;
            case Constants.SERVER_ERROR:
            case Constants.FAILURE:
            default:
                resourceId = R.string.SERVER_ERROR;
                break;
        }
        return resourceId;
    }

    public static Gson getGsonBuilder() {
        return GsonSingleton.getInstance().getGsonBuilder();
    }
}
