/*
 * Checks where the splash screen leads. With a network and nothing stored, it goes to login after
 * two seconds. Without a network it goes nowhere until retry is pressed with one restored. With a
 * stored session it goes to the product list while validTill lies ahead, and back to login once
 * validTill has passed.
 */
package com.sydetec.sydetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.sydetec.db.DatabaseHelper;
import com.sydetec.model.SydeTecSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void withNetworkAndNothingStoredTheLoginScreenFollowsAfterTwoSeconds() throws Exception {
        launch();
        // At 1900 ms nothing has been started yet, and 100 ms more reaches the two-second mark
        // where login follows, so the delay is pinned between 1.9 and 2 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        next(LoginActivity.class);
    }

    @Test
    public void withoutNetworkRetryMovesOnOnlyOnceANetworkIsThere() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so that the second retry can run with it restored.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network info the splash shows its no-internet view instead of moving on.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_view_noInternet).getVisibility());
        click(splash, R.id.splash_button_retry);
        // Three seconds, longer than the two-second splash delay, show that a retry without a
        // network still starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(splash, R.id.splash_button_retry);
        next(LoginActivity.class);
    }

    @Test
    public void aStoredSessionLeadsToTheProductsUntilItsValidTillHasPassed() throws Exception {
        logIn();
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(ProductListActivity.class);

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        SydeTecSession session = databaseHelper.getSession(EMAIL);
        // Moving validTill one millisecond into the past and storing the session again leaves an
        // expired session for the next launch, which must then go to login.
        session.setValidTill(new Date(System.currentTimeMillis() - 1));
        databaseHelper.insertSession(session);
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(LoginActivity.class);
    }
}
