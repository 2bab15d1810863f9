/*
 * Robolectric tests that drive the drawer's account screens through their fields and buttons,
 * using AppTestBase helpers such as logIn, type, click, next and waitForToast. Each test logs in
 * first, picks a drawer item and follows the screen it opens. The profile and password tests wait
 * for the reply toast and count every toast shown, so a repeated message fails them. Results are
 * checked in the stored organisation, in SessionManager and in the next activity started.
 */
package com.sydetec.sydetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.sydetec.db.DatabaseHelper;
import com.sydetec.model.SydeTecUser;
import com.sydetec.utils.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer's account items: update profile, change password and log out.
 */
public class AccountTest extends AppTestBase {

    /**
     * Selects the item as a tap would, by passing the menu item from nav_view to the drawer's
     * handler.
     */
    private static void choose(DrawerActivity screen, int item) {
        NavigationView navigation = screen.findViewById(R.id.nav_view);
        screen.onNavigationItemSelected(navigation.getMenu().findItem(item));
    }

    private static String error(EditText field) {
        // The field's error as text, or null when no error is set, so it can be compared with a
        // string resource.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void updateTheProfile() throws Exception {
        // The profile screen opens filled in from the stored organisation.
        choose(logIn(), R.id.nav_update_profile);
        UpdateProfileActivity profile = next(UpdateProfileActivity.class);
        assertEquals("Green Grocer", ((EditText) profile.findViewById(R.id.updateProfile_text_orgName)).getText().toString());
        // An empty contact person must be refused at once with a field error and no request.
        type(profile, R.id.updateProfile_text_contact_person, "");
        click(profile, R.id.updateProfile_btn_update);
        assertNotNull(((EditText) profile.findViewById(R.id.updateProfile_text_contact_person)).getError());

        type(profile, R.id.updateProfile_text_orgName, "Green Grocer Wholesale");
        type(profile, R.id.updateProfile_text_contact_person, "Ravi Das");
        type(profile, R.id.updateProfile_text_contactNo, "9861054321");
        click(profile, R.id.updateProfile_btn_update);
        waitForToast(R.string.success_update_profile);
        // Exactly one toast, so one reply must not show its success message twice.
        assertEquals("one reply, one message", 1, ShadowToast.shownToastCount());
        // After a successful update the app moves on to the product list.
        next(ProductListActivity.class);
        SydeTecUser stored = DatabaseHelper.getInstance(profile).getOrganization(EMAIL);
        assertEquals("Green Grocer Wholesale", stored.getOrgName());
        assertEquals("Ravi Das", stored.getPrimaryContactPerson());
        // The contact number is stored as a long, so the typed text must parse to 9861054321.
        assertEquals(9861054321L, stored.getPrimaryContactNo());
    }

    @Test
    public void changeThePasswordThenLogInWithIt() throws Exception {
        choose(logIn(), R.id.nav_change_password);
        ActivityController<ChangePasswordActivity> controller = open(ChangePasswordActivity.class);
        ChangePasswordActivity change = controller.get();
        EditText current = change.findViewById(R.id.changePassword_text_currentPassword);
        EditText newPassword = change.findViewById(R.id.changePassword_text_newPassword);
        EditText confirm = change.findViewById(R.id.changePassword_text_confirmNewPassword);

        type(change, R.id.changePassword_text_currentPassword, PASSWORD);
        // A too-short new password and an empty confirmation each get their own error in the same
        // attempt.
        type(change, R.id.changePassword_text_newPassword, "short");
        click(change, R.id.changePassword_btn_chngPwd);
        assertEquals(change.getString(R.string.error_invalid_password), error(newPassword));
        assertEquals(change.getString(R.string.error_field_required), error(confirm));

        // A new password that differs from the current one only in letter case is refused as equal
        // to it.
        type(change, R.id.changePassword_text_newPassword, PASSWORD.toUpperCase());
        type(change, R.id.changePassword_text_confirmNewPassword, PASSWORD.toUpperCase());
        click(change, R.id.changePassword_btn_chngPwd);
        assertEquals(change.getString(R.string.error_change_password_current_equals_new), error(newPassword));

        // New and confirm differ only by a trailing letter and must still be caught as not
        // matching.
        type(change, R.id.changePassword_text_newPassword, "crates-of-mango");
        type(change, R.id.changePassword_text_confirmNewPassword, "crates-of-mangos");
        click(change, R.id.changePassword_btn_chngPwd);
        assertEquals(change.getString(R.string.error_change_password_new_unequal_confirm), error(confirm));

        // A wrong current password passes the local checks and is refused only through the reply's
        // AUTHENTICATION_FAILED message.
        type(change, R.id.changePassword_text_currentPassword, "not-the-password");
        type(change, R.id.changePassword_text_confirmNewPassword, "crates-of-mango");
        click(change, R.id.changePassword_btn_chngPwd);
        waitForToast(R.string.AUTHENTICATION_FAILED);

        type(change, R.id.changePassword_text_currentPassword, PASSWORD);
        click(change, R.id.changePassword_btn_chngPwd);
        waitForToast(R.string.success_change_password);
        // Two toasts in all: one for the failed reply and one for the successful one.
        assertEquals("one message per reply", 2, ShadowToast.shownToastCount());
        closed(controller);
        // On success the screen closes and the stored login is cleared, so the user has to log in
        // again.
        assertNull(new SessionManager(change).getCurrentUserEmail());
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.email, EMAIL);
        // Logging in with the new password must work and reach the product list.
        type(login, R.id.password, "crates-of-mango");
        click(login, R.id.email_sign_in_button);
        waitFor(login::isFinishing);
        next(ProductListActivity.class);
    }

    @Test
    public void logOutClearsTheStoredLogin() throws Exception {
        ProductListActivity products = logIn();
        choose(products, R.id.nav_logout);
        // Logout finishes the screen straight away, without waiting for any reply.
        assertEquals(true, products.isFinishing());
        SessionManager sessionManager = new SessionManager(RuntimeEnvironment.getApplication());
        assertNull(sessionManager.getCurrentUserEmail());
        assertNull(sessionManager.getCurrentUserPassword());
        Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The mask checks only the CLEAR_TOP bit, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LoginActivity login = next(LoginActivity.class);
        // The login email field starts empty, since the stored email was cleared.
        assertEquals("", ((EditText) login.findViewById(R.id.email)).getText().toString());
    }
}
