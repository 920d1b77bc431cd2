/*
 * Robolectric tests of the account flows against the stub server: signing up with a code, logging
 * in, resetting and changing a password, logging out, and server or network failure. Each test
 * drives the screens through AppTest's helpers and follows the intent each screen starts. Checks
 * cover toasts, message dialogs, alert dialogs, the local strings stored and the session. Some
 * tests use numbers the stub server already has with fixed passwords; others use freshPhone() or
 * register() so that one test's changes don't reach another.
 */
package com.brinetia.vehicledocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.brinetia.utils.AppConstants;
import com.brinetia.utils.AppUtils;
import com.brinetia.utils.SessionManager;

import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AccountTest extends AppTest {

    /**
     * Used after input is refused to check that the loading overlay was not left showing.
     */
    private static boolean loading(Activity activity) {
        return activity.findViewById(R.id.layout_loading).getVisibility() == View.VISIBLE;
    }

    /**
     * Presses OK on the latest message dialog, then runs the queued main-thread work so the
     * click's effects happen before the next assertion.
     */
    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newNumberSignsUpRegistersAndOpensMain() {
        String phone = freshPhone();
        ActivitySignUp signUp = start(ActivitySignUp.class, new Intent());
        // Drops the number's first character and inserts a space after four digits. For example,
        // "012345678" is typed as "1234 5678", and the flow must still reach verification.
        type(signUp, R.id.txt_phone, phone.substring(1, 5) + " " + phone.substring(5));
        click(signUp, R.id.btn_sign_up);
        ActivityVerify verify = next(signUp, ActivityVerify.class);
        // The code comes from otp(phone); the fields after it fill the registration form.
        type(verify, R.id.txt_code, otp(phone));
        type(verify, R.id.txt_first_name, "Sok");
        type(verify, R.id.txt_last_name, "Dara");
        type(verify, R.id.txt_pwd, "pass12");
        type(verify, R.id.txt_confirm_pwd, "pass12");
        click(verify, R.id.btn_verify);
        ActivityMain main = next(verify, ActivityMain.class);
        // The header shows the first and last names joined by one space, as UserInfo.getFullName()
        // builds them.
        assertEquals("Sok Dara", text(main, R.id.header_fullname));
        // status.txt holds "1" after login; the logout test checks it is still "1" after
        // cancelling.
        assertEquals("1", AppUtils.getInstance().getLocalString(main, "status.txt"));
        assertTrue(SessionManager.getInstance(main).getUserSession().getToken().length() > 0);
    }

    @Test
    public void registeredNumberOpensLoginAndRightPasswordOpensMain() {
        ActivitySignUp signUp = start(ActivitySignUp.class, new Intent());
        type(signUp, R.id.txt_phone, "12345678");
        click(signUp, R.id.btn_sign_up);
        ActivityLogin login = next(signUp, ActivityLogin.class);
        // A registered number leads to login instead of verification, with the typed number
        // carried over.
        assertEquals("12345678", text(login, R.id.txt_phone));
        type(login, R.id.txt_pwd, "secret1");
        click(login, R.id.btn_login);
        ActivityMain main = next(login, ActivityMain.class);
        assertEquals("Sokha Chan", text(main, R.id.header_fullname));
        String token = SessionManager.getInstance(main).getUserSession().getToken();
        // The log must contain neither the typed password nor the session token.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("secret1") || log.msg.contains(token)));
    }

    @Test
    public void signUpRejectsMalformedShortAndInvalidNumbers() {
        ActivitySignUp signUp = start(ActivitySignUp.class, new Intent());
        String invalid = signUp.getString(R.string.invalid_phone);
        // A non-digit entry and a seven-digit entry are both refused with a toast padded by two
        // spaces on each side, and the loading overlay stays hidden.
        for (String phone : new String[] {"1234567a", "1234567"}) {
            type(signUp, R.id.txt_phone, phone);
            click(signUp, R.id.btn_sign_up);
            assertEquals("  " + invalid + "  ", toast());
            assertFalse(loading(signUp));
        }
        // A fourteen-digit entry is refused in the message dialog instead of a toast, and no
        // screen is started.
        type(signUp, R.id.txt_phone, "01234567890123");
        click(signUp, R.id.btn_sign_up);
        assertEquals(invalid, message());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void registerRejectsEmptyFieldsDifferentPasswordsAndWrongOtp() {
        // Verify is opened directly in form 1 with an unregistered number, first name left empty
        // and the passwords different.
        ActivityVerify verify = start(ActivityVerify.class,
                new Intent().putExtra("id_form", 1).putExtra("phone_number", freshPhone()));
        type(verify, R.id.txt_code, "000000");
        type(verify, R.id.txt_last_name, "Dara");
        type(verify, R.id.txt_pwd, "pass12");
        type(verify, R.id.txt_confirm_pwd, "pass13");
        // The checks fail in order: empty field, then password mismatch, then the code 000000,
        // which is refused only in the message dialog once the form is otherwise valid.
        click(verify, R.id.btn_verify);
        assertEquals("  " + verify.getString(R.string.fill_information) + "  ", toast());
        type(verify, R.id.txt_first_name, "Sok");
        click(verify, R.id.btn_verify);
        assertEquals("  " + verify.getString(R.string.password_not_match) + "  ", toast());
        type(verify, R.id.txt_confirm_pwd, "pass12");
        click(verify, R.id.btn_verify);
        assertEquals(verify.getString(R.string.error_occurred), message());
    }

    @Test
    public void loginRejectsEmptyFieldsShortNumberAndWrongPassword() {
        // The password is empty, so the first click is refused as unfilled even though a number
        // was passed in.
        ActivityLogin login = start(ActivityLogin.class, new Intent().putExtra("phone_number", "012345678"));
        click(login, R.id.btn_login);
        assertEquals("  " + login.getString(R.string.fill_information) + "  ", toast());
        // Seven digits are refused with a toast; the nine-digit number with a wrong password is
        // refused in the message dialog instead.
        type(login, R.id.txt_phone, "1234567");
        type(login, R.id.txt_pwd, "secret1");
        click(login, R.id.btn_login);
        assertEquals("  " + login.getString(R.string.invalid_phone) + "  ", toast());
        type(login, R.id.txt_phone, "012345678");
        type(login, R.id.txt_pwd, "wrong");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.wrong_phone_pwd), message());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordFromHaveAccountResetsItAndNewPasswordLogsIn() throws Exception {
        // register() yields a number registered with the given password.
        String phone = register("old111");
        ActivitySignUp signUp = start(ActivitySignUp.class, new Intent());
        type(signUp, R.id.txt_phone, phone);
        click(signUp, R.id.btn_login);
        ActivityLogin login = next(signUp, ActivityLogin.class);
        click(login, R.id.tv_forget_pwd);
        ActivityForgetPwd forget = next(login, ActivityForgetPwd.class);
        assertEquals(phone, text(forget, R.id.txt_phone));
        click(forget, R.id.btn_submit);
        ActivityVerify verify = next(forget, ActivityVerify.class);
        type(verify, R.id.txt_code, otp(phone));
        type(verify, R.id.txt_pwd, "new222");
        type(verify, R.id.txt_confirm_pwd, "new222");
        click(verify, R.id.btn_verify);
        // A successful reset ends in an AlertDialog, not the message dialog, and its positive
        // button opens login with the same number filled in.
        AlertDialog success = alert();
        assertEquals(verify.getString(R.string.success_reset), shadowOf(success).getMessage().toString());
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        login = next(verify, ActivityLogin.class);
        assertEquals(phone, text(login, R.id.txt_phone));
        type(login, R.id.txt_pwd, "new222");
        click(login, R.id.btn_login);
        next(login, ActivityMain.class);
    }

    @Test
    public void forgotPasswordRefusesUnknownNumberAndSendsOfficersToTheirPage() {
        // A number the server doesn't have is refused in the message dialog.
        ActivityForgetPwd forget = start(ActivityForgetPwd.class, new Intent().putExtra("phone_number", freshPhone()));
        click(forget, R.id.btn_submit);
        assertEquals(forget.getString(R.string.phone_not_in_system), message());
        // With is_officer "1", forgetting the password opens the urls[17] page through ACTION_VIEW
        // instead of the reset screen; UserInfo.getIsOfficer() gives "0" when the value is absent.
        ActivityLogin login = start(ActivityLogin.class,
                new Intent().putExtra("phone_number", "098765432").putExtra("is_officer", "1"));
        click(login, R.id.tv_forget_pwd);
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(AppConstants.urls[17]), web.getData());
    }

    @Test
    public void changePasswordFromSettingsChangesItAndNewPasswordLogsIn() throws Exception {
        String phone = register("old111");
        ActivityMain main = login(phone, "old111");
        // Clears the intents left from login so that next() sees only the one the drawer click
        // starts.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.nav_setting);
        // Advances the looper 300 ms so that delayed work from the drawer click runs before the
        // settings screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ActivitySetting setting = next(main, ActivitySetting.class);
        click(setting, R.id.tv_change_pwd);
        ActivityChangePassword change = next(setting, ActivityChangePassword.class);
        type(change, R.id.edt_current_password, "old111");
        type(change, R.id.edt_new_pass, "new222");
        type(change, R.id.edt_confirm_pass, "new222");
        click(change, R.id.btn_submit);
        assertEquals(change.getString(R.string.change_password_completed), message());
        // OK on the success message finishes the screen; on the refusal in the next test it must
        // not.
        ok();
        assertTrue(change.isFinishing());
        login(phone, "new222");
    }

    @Test
    public void changePasswordChecksEachFieldAndCurrentPassword() {
        login("012345678", "secret1");
        ActivityChangePassword change = start(ActivityChangePassword.class, new Intent());
        // Each row pairs the field that must take focus with the toast expected. After each click,
        // the row's value is typed. Traced: all empty gives the current-password toast, so
        // "wrong1" is typed; the new-password toast follows, so "new222"; the confirm toast
        // follows, so "new333"; a mismatch follows, so "new222". The fifth click passes every
        // local check, and the server refuses "wrong1".
        int[][] steps = {
                {R.id.edt_current_password, R.string.please_input_current_password},
                {R.id.edt_new_pass, R.string.please_input_new_password},
                {R.id.edt_confirm_pass, R.string.please_input_confirm_password},
                {R.id.edt_confirm_pass, R.string.password_not_match}};
        String[] values = {"wrong1", "new222", "new333", "new222"};
        for (int i = 0; i < steps.length; i++) {
            click(change, R.id.btn_submit);
            assertEquals(change.getString(steps[i][1]), toast());
            assertTrue(change.findViewById(steps[i][0]).isFocused());
            type(change, steps[i][0], values[i]);
        }
        click(change, R.id.btn_submit);
        assertEquals(change.getString(R.string.current_password_not_match), message());
        ok();
        assertFalse(change.isFinishing());
    }

    @Test
    public void logoutCloseKeepsSessionConfirmClearsItAndNextStartIsSignUp() throws Exception {
        ActivityMain main = login("012345678", "secret1");
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.nav_logout);
        // Cancel keeps the session: no screen is started and status.txt stays "1".
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("1", AppUtils.getInstance().getLocalString(main, "status.txt"));
        click(main, R.id.nav_logout);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(main, ActivitySignUp.class);
        // Confirming logs out: sign up opens and the token becomes the empty string.
        assertEquals("", SessionManager.getInstance(main).getUserSession().getToken());
        // A login answer without a token logs nobody in.
        AppUtils.getInstance().onLoginSuccess(main, new JSONObject("{\"user\": {}}"));
        // The splash, run for 3 s after this, must open sign up, which shows the token-less login
        // answer above left nobody logged in.
        AppUtils.getInstance().saveLocalString(main, "instruction.txt", "1");
        ActivitySplashScreen splash = start(ActivitySplashScreen.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(splash, ActivitySignUp.class);
    }

    @Test
    public void serverErrorShowsServerDownAndNoNetworkSendsNothing() {
        // A saved session with a token the stub server never issued; changing the password then
        // ends in server_down.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveSession("{}", "made-up-token");
        ActivityChangePassword change = start(ActivityChangePassword.class, new Intent());
        type(change, R.id.edt_current_password, "secret1");
        type(change, R.id.edt_new_pass, "new222");
        type(change, R.id.edt_confirm_pass, "new222");
        click(change, R.id.btn_submit);
        assertEquals(change.getString(R.string.server_down), message());

        ActivitySignUp signUp = start(ActivitySignUp.class, new Intent());
        // With no active network, sign up shows no_internet, never shows the loader and starts no
        // screen.
        shadowOf((ConnectivityManager) signUp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(signUp, R.id.txt_phone, freshPhone());
        click(signUp, R.id.btn_sign_up);
        assertEquals(signUp.getString(R.string.no_internet), message());
        assertFalse(loading(signUp));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }
}
