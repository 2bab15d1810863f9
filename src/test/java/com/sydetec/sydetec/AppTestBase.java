/*
 * Shared harness for the app's Robolectric tests. Each test gets a freshly started server;
 * afterwards the server is stopped, and the Volley queue, database helper, broadcast manager and
 * Glide are shut down, with their static fields cleared by reflection so the next test starts
 * empty. The navigation helpers follow the app's own flow: launch starts the manifest's launcher,
 * open and next build whichever activity the app started last, and waitFor pumps the main looper
 * while server replies arrive from other threads. logIn chains these steps from registration to
 * the product list.
 */
package com.sydetec.sydetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydetec.db.DatabaseHelper;
import com.sydetec.model.SydeTecProduct;
import com.sydetec.model.SydeTecUser;
import com.sydetec.stub.ShopServerStub;
import com.sydetec.utils.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user does: from the launcher activity, through its screens, against the shop's
 * stand-in server (stubs/) on this machine, started afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Account credentials the server knows after registered(); the login tests compare the stored
     * session values against them.
     */
    protected static final String EMAIL = "orders@greengrocer.example";
    protected static final String PASSWORD = "basket-2024";

    /**
     * Replaced in every startServer and stopped in stopAll.
     */
    protected ShopServerStub server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServerStub();
        server.start();
    }

    @After
    public void stopAll() throws Exception {
        server.stop();
        // Checks the field first, so getInstance with a null argument is reached only when a queue
        // was created during the test.
        if (staticField(VolleySingleton.class, "instance") != null) {
            VolleySingleton.getInstance(null).getRequestQueue(null).stop();
        }
        // Clearing the static makes the next test build a new instance; the same is done below for
        // the database helper and the broadcast manager.
        clearStatic(VolleySingleton.class, "instance");
        DatabaseHelper databaseHelper = (DatabaseHelper) staticField(DatabaseHelper.class, "databaseHelperInstance");
        // Closed before its field is cleared, so no open database is carried into the next test.
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        clearStatic(DatabaseHelper.class, "databaseHelperInstance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        Glide.tearDown();
    }

    /** Starts the activity that the manifest names as launcher, from its launcher intent. */
    protected SplashActivity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // Fails if the manifest declares no launcher or more than one.
        assertEquals(1, launchers.size());
        // Makes the intent explicit so it names the resolved launcher class.
        intent.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        return (SplashActivity) Robolectric.buildActivity(Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Opens the activity that was started last, as Android would. */
    protected static ActivityController<? extends Activity> open() throws Exception {
        // Robolectric hands back the most recent start first; the loop then drains the older ones
        // so that a later open cannot pick them up.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Older starts were handled by the test already.
        }
        assertNotNull("no activity was started", intent);
        // setup takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> open(Class<T> expected) throws Exception {
        ActivityController<? extends Activity> controller = open();
        // Fails when the app started a different screen than the test expects.
        assertEquals(expected, controller.get().getClass());
        return (ActivityController<T>) controller;
    }

    protected static <T extends Activity> T next(Class<T> expected) throws Exception {
        return open(expected).get();
    }

    /** Runs the main looper until the condition holds, as replies from the server come in. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling plus 20 ms sleeps, about ten seconds of waiting, before the
        // test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives network threads time to post their replies to the main looper.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until the activity finishes itself, then takes it through to onDestroy as Android does. */
    protected static void closed(ActivityController<?> controller) throws InterruptedException {
        // isFinishing only shows that finish() was called; the controller then takes the activity
        // through destroy.
        waitFor(controller.get()::isFinishing);
        controller.pause().stop().destroy();
    }

    protected static void waitForToast(int resId) throws InterruptedException {
        final String text = RuntimeEnvironment.getApplication().getString(resId);
        // Only the latest toast is compared, so a matching toast that was followed by another one
        // does not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Idling runs any work the click handler posted before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at the position, scrolled into view and laid out. */
    protected static View row(RecyclerView recycler, int position) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the scroll and idle must come first.
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no cart line has the name, which the tests use to check that a line was
     * removed.
     */
    protected static SydeTecProduct inCart(String name) {
        for (SydeTecProduct product : DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getAllItemsFromCart()) {
            if (product.getProductName().equals(name)) {
                return product;
            }
        }
        return null;
    }

    /** An organisation known to the server. */
    protected void registered() {
        SydeTecUser user = new SydeTecUser();
        user.setOrgEmailId(EMAIL);
        user.setPassword(PASSWORD);
        user.setOrgName("Green Grocer");
        user.setPrimaryContactPerson("Asha Rao");
        user.setPrimaryContactNo(9437012345L);
        server.register(user);
    }

    /** The organisation, logged in from the start through the login screen. */
    protected ProductListActivity logIn() throws Exception {
        registered();
        launch();
        // Two seconds of looper time let delayed work posted by the splash screen run, after which
        // the login screen is expected to have been started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ActivityController<LoginActivity> login = open(LoginActivity.class);
        type(login.get(), R.id.email, EMAIL);
        type(login.get(), R.id.password, PASSWORD);
        click(login.get(), R.id.email_sign_in_button);
        closed(login);
        // After finishing, the login screen is expected to have started the product list.
        return next(ProductListActivity.class);
    }

    /**
     * Reads a private static field by reflection; field.get(null) works because the field is
     * static.
     */
    private static Object staticField(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
