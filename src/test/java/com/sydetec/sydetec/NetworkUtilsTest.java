/*
 * Checks that failures reach the user as toasts: with the server stopped, a login ends in the
 * timed-out message, and after the server expires sessions, a profile update ends in the
 * session-expired message.
 */
package com.sydetec.sydetec;

import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Errors of the server's reach and of the session come to the user as messages.
 */
public class NetworkUtilsTest extends AppTestBase {

    @Test
    public void withTheServerDownARequestEndsInTheTimedOutMessage() throws Exception {
        server.stop();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.email, EMAIL);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.email_sign_in_button);
        waitForToast(R.string.NETWORK_TIMED_OUT);
        // Started again so that stopAll finds it running, as in the other tests.
        server.start();
    }

    @Test
    public void aSessionTheServerHoldsAsExpiredEndsInTheSessionExpiredMessage() throws Exception {
        ProductListActivity products = logIn();
        // Sessions expire only after login has succeeded, so only the later profile update meets
        // the expiry.
        server.expireSessions();
        products.onNavigationItemSelected(((NavigationView) products.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_update_profile));
        UpdateProfileActivity profile = next(UpdateProfileActivity.class);
        click(profile, R.id.updateProfile_btn_update);
        waitForToast(R.string.SESSION_EXPIRED);
    }
}
