/*
 * Drives the password-reset screen, reached from the login screen, through three attempts. A
 * malformed email is stopped with a field error, an unknown address gets one "does not exist"
 * toast, and the registered address gets the success toast.
 */
package com.sydetec.sydetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ResetPasswordActivityTest extends AppTestBase {

    @Test
    public void resetAForgottenPasswordAndAnUnknownEmailIsRefused() throws Exception {
        registered();
        launch();
        // Two seconds of main-looper time carry the app past the splash delay, so the login screen
        // has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(next(LoginActivity.class), R.id.login_btn_forgotPwd);
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);

        type(reset, R.id.forgotPwd_editText_email, "nobody@");
        click(reset, R.id.forgotPwd_editText_reset);
        // "nobody@" has no domain, so the form flags the email field instead of sending anything.
        assertNotNull(((EditText) reset.findViewById(R.id.forgotPwd_editText_email)).getError());

        type(reset, R.id.forgotPwd_editText_email, "nobody@greengrocer.example");
        click(reset, R.id.forgotPwd_editText_reset);
        waitForToast(R.string.EMAIL_ID_DOES_NOT_EXISTS);
        // Robolectric clears shown toasts between tests, so a count of one means the malformed
        // address produced no toast.
        assertEquals("one reply, one message", 1, ShadowToast.shownToastCount());

        type(reset, R.id.forgotPwd_editText_email, EMAIL);
        click(reset, R.id.forgotPwd_editText_reset);
        waitForToast(R.string.success_reset_pwd);
    }
}
