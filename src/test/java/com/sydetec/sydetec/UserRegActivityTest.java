/*
 * Exercises the registration form in three cases. A full sign-up from the login screen is
 * confirmed in an alert dialog, and logging in with the new account opens the product list. A
 * second registration of a taken email is refused with its toast. A form with every field bad
 * shows an error on each of the five fields and opens no dialog.
 */
package com.sydetec.sydetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class UserRegActivityTest extends AppTestBase {

    /**
     * Fills all five checked fields: the name, contact person and number are fixed valid values,
     * and each test chooses the email and password.
     */
    private static void fill(UserRegActivity registration, String email, String password) {
        type(registration, R.id.org_name_text, "Green Grocer");
        type(registration, R.id.org_emailid_text, email);
        type(registration, R.id.primary_contact_person_text, "Asha Rao");
        type(registration, R.id.primary_contact_number, "9437012345");
        type(registration, R.id.password, password);
    }

    @Test
    public void registerFromTheLoginScreenThenLogInWithTheNewAccount() throws Exception {
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(next(LoginActivity.class), R.id.login_text_signup);
        UserRegActivity registration = next(UserRegActivity.class);
        fill(registration, EMAIL, PASSWORD);
        click(registration, R.id.register_button);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Only AlertDialogs count as a reply, and counting them shows that one registration
        // produced exactly one dialog.
        assertEquals("one reply, one dialog", 1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the dialog's positive button, after which
        // the registration screen is finishing and login is the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(registration.isFinishing());
        LoginActivity login = next(LoginActivity.class);

        type(login, R.id.email, EMAIL);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.email_sign_in_button);
        waitFor(login::isFinishing);
        next(ProductListActivity.class);
    }

    @Test
    public void aTakenEmailIsRefusedWithItsMessage() throws Exception {
        UserRegActivity first = Robolectric.setupActivity(UserRegActivity.class);
        // This first registration only has to be answered with its dialog. The stub's register
        // refuses a second one by email alone, so the empty password here has no bearing on the
        // refusal that follows.
        fill(first, EMAIL, "");
        click(first, R.id.register_button);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        UserRegActivity second = Robolectric.setupActivity(UserRegActivity.class);
        fill(second, EMAIL, PASSWORD);
        click(second, R.id.register_button);
        waitForToast(R.string.USER_WITH_EMAIL_ALREADY_EXISTS);
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() throws Exception {
        UserRegActivity registration = Robolectric.setupActivity(UserRegActivity.class);
        fill(registration, "not-an-email", "short");
        // The valid name, contact person and number that fill supplied are cleared again, so all
        // five fields are invalid alongside the malformed email and "short" password.
        type(registration, R.id.org_name_text, "");
        type(registration, R.id.primary_contact_person_text, "");
        type(registration, R.id.primary_contact_number, "");
        click(registration, R.id.register_button);
        for (int id : new int[]{R.id.org_name_text, R.id.org_emailid_text, R.id.primary_contact_person_text,
                R.id.primary_contact_number, R.id.password}) {
            assertNotNull(((EditText) registration.findViewById(id)).getError());
        }
        // Robolectric clears shown dialogs between tests, so no dialog at all means the form
        // stopped before any request was made.
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());
    }
}
