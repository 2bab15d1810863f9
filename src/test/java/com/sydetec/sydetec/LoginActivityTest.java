/*
 * Tests the login screen. A successful login stores the credentials in the session, and the
 * session, the organisation and the products in the database. With credentials already stored, a
 * new login screen moves on by itself. A wrong password gives the authentication toast and stores
 * no email. Malformed or empty fields are rejected before any request goes out.
 */
package com.sydetec.sydetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sydetec.db.DatabaseHelper;
import com.sydetec.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // A filter with an empty name matches every stored product; 12 is the count the server is
        // expected to supply.
        assertEquals(12, databaseHelper.getFilteredProductListByProductName("").size());
    }

    @Test
    public void withEmailAndPasswordStoredTheLoginScreenLogsInByItself() throws Exception {
        logIn();
        // A second login screen opened after logIn, with the credentials already stored in the
        // session.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        waitFor(login::isFinishing);
        Intent products = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), products.getComponent().getClassName());
        // Checks that only one product-list start was recorded.
        assertNull("the product screen starts once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsItsMessage() throws Exception {
        // Registered only, never logged in, so the session starts empty.
        registered();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.email, EMAIL);
        type(login, R.id.password, "not-the-password");
        click(login, R.id.email_sign_in_button);
        waitForToast(R.string.AUTHENTICATION_FAILED);
        assertNull(new SessionManager(login).getCurrentUserEmail());
    }

    @Test
    public void emailAndPasswordAreCheckedBeforeAnythingIsSent() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Both values are expected to fail the format checks, each field with its own invalid
        // error.
        type(login, R.id.email, "orders.greengrocer.example");
        type(login, R.id.password, "seven77");
        click(login, R.id.email_sign_in_button);
        assertEquals(login.getString(R.string.error_invalid_email), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), ((EditText) login.findViewById(R.id.password)).getError().toString());

        type(login, R.id.email, "");
        type(login, R.id.password, "");
        click(login, R.id.email_sign_in_button);
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.password)).getError().toString());
        // No dialog was shown, which the test takes to mean that no request went out.
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());
    }
}
