package com.sydetec.sydetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.sydetec.db.DatabaseHelper;
import com.sydetec.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void logInStoresSessionDetailsAddressesAndProductsThenShowsTheProducts() throws Exception {
        logIn();
        SessionManager sessionManager = new SessionManager(RuntimeEnvironment.getApplication());
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(EMAIL, sessionManager.getCurrentUserEmail());
        assertEquals(PASSWORD, sessionManager.getCurrentUserPassword());
        assertNotNull(databaseHelper.getSession(EMAIL));
        assertEquals("Green Grocer", databaseHelper.getOrganization(EMAIL).getOrgName());
        assertEquals(12, databaseHelper.getFilteredProductListByProductName("").size());
    }
}
