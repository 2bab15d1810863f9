/*
 * Base for the app's dialog fragments. onAttach gives each one the database helper and a
 * SessionManager, and onViewCreated then passes the built view to the subclass's setUp, so setUp
 * can rely on both fields.
 */
package com.sydetec.sydetec;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.sydetec.db.DatabaseHelper;
import com.sydetec.utils.SessionManager;

/**
 * Base of the app's dialogs. setUp runs once the dialog's view exists.
 */
public abstract class BaseDialog extends DialogFragment {

    protected DatabaseHelper databaseHelper;
    protected SessionManager sessionManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext());
        sessionManager = new SessionManager(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after the view exists, so setUp may look up child views in it.
        setUp(view);
    }

    protected abstract void setUp(View view);

    public void dismissDialog(String tag) {
        dismiss();
    }
}
