/*
 * Exercises login, OTP login, registration, forgot-password, change-password and logout through
 * the real activities, with the stub server's Store as the back end. Tests drive the login form
 * through tapLogin(user, password, flag) and observe outcomes through dialogMessage(),
 * nextStarted() and SessionManager2 objects built over the application. Seeded users behave
 * differently: 9800000001 logs in directly as a Vendor, 9800000002 as a Dealer, and 9800000005 is
 * sent to the OTP screen. Codes and SMS-delivered passwords are read back with the Store's
 * lastOtp.
 */
package com.jalrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalrano.activity.ChangePasswordActivity;
import com.jalrano.activity.CustomActivity;
import com.jalrano.activity.ForgotActivity;
import com.jalrano.activity.LoginActivity;
import com.jalrano.activity.OTPActivity;
import com.jalrano.activity.RegisterActivity;
import com.jalrano.service.MyFirebaseInstanceIDService;
import com.jalrano.splash.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import unnamed.AppConstants;
import unnamed.MessageDialog;
import unnamed.SessionManager2;

/** Sign-in jobs driven through the real screens against the stub back end. */
public class SigninTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A fresh SessionManager2 on each call, so every read reflects the preferences as they stand
     * at that moment.
     */
    private SessionManager2 session() {
        return new SessionManager2(app);
    }

    @Test
    public void loginStoresSessionAndOpensDashboard() throws Exception {
        // Refreshes the Firebase token before logging in; the last assertion expects that token
        // stored as the user's regid.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        Intent next = nextStarted(tapLogin("9800000001", "1234", true));
        assertEquals(CustomActivity.class.getName(), next.getComponent().getClassName());
        SessionManager2 s = session();
        // The stored session token must be one the Store issued for this user.
        assertEquals("9800000001", server.store().tokens.get(s.getToken()));
        assertEquals("login", s.getLoginState());
        assertEquals("Vendor", s.getUserType());
        assertEquals("5000.00", s.getBalance());
        assertEquals("2000.00", s.getDmrBalance());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.store().users.get("9800000001").get("regid"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        tapLogin("9800000001", "9999", false);
        assertEquals("Invalid user name or password", dialogMessage());
        // A refused login issues no token at all.
        assertTrue(server.store().tokens.isEmpty());
    }

    @Test
    public void emptyFieldIsRefusedOnTheForm() throws Exception {
        LoginActivity login = tapLogin("9800000001", "", false);
        assertEquals(login.getString(R.string.err_msg_password),
                ((TextInputLayout) login.findViewById(R.id.input_layout_password)).getError().toString());
        // Gives any asynchronous start a chance to happen before asserting that no activity was
        // started.
        Thread.sleep(300);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(server.store().tokens.isEmpty());
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        // Inside the block this endpoint fails, and the screen must show msgInternalError.
        whileFailing("/ws/mobile/v5/login", () -> {
            tapLogin("9800000001", "1234", false);
            assertEquals(AppConstants.msgInternalError, dialogMessage());
        });
    }

    /** A GSM SMS-DELIVER PDU from the sender with the text in UCS-2. */
    private static byte[] smsPdu(String text) {
        // Builds a fixed header followed by the UCS-2 text; the header's last value is the body's
        // byte count, e.g. " Do not share it." is 17 chars, so 34 bytes.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // write(int) keeps only the low byte, so the text must stay under 128 chars for that
        // length to be right.
        int[] head = {0x00, 0x04, 0x0A, 0x81, 0x89, 0x00, 0x00, 0x00, 0x20, 0x00, 0x08,
                0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, body.length};
        for (int b : head) {
            pdu.write(b);
        }
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    @Test
    public void otpLoginFillsCodeFromSmsAndRefusesWrongOne() throws Exception {
        Intent next = nextStarted(tapLogin("9800000005", "1234", false));
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        // The first code is saved before a second login replaces it.
        String first = server.store().lastOtp("9800000005");
        // Logging in again issues a fresh code; the old one no longer counts.
        nextStarted(tapLogin("9800000005", "1234", false));
        String otp = server.store().lastOtp("9800000005");
        OTPActivity screen = launch(next);
        // If both logins happened to yield the same code, 000000 stands in so the typed code is
        // still wrong.
        type(screen, R.id.input_otp, first.equals(otp) ? "000000" : first);
        screen.findViewById(R.id.btn_otp).performClick();
        assertEquals("Invalid OTP", dialogMessage());
        assertTrue(server.store().tokens.isEmpty());

        // Relaunching gives a fresh screen for the SMS step after the rejected attempt.
        screen = launch(next);
        // A later part without a code leaves the code of the first part in place.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
                (Serializable) new Object[]{smsPdu("Login OTP is " + otp), smsPdu(" Do not share it.")}));
        EditText code = screen.findViewById(R.id.input_otp);
        // The receiver fills the field asynchronously, so the test waits instead of reading it at
        // once.
        waitUntil("the OTP filled in", () -> otp.equals(code.getText().toString()));
        screen.findViewById(R.id.btn_otp).performClick();
        assertEquals(CustomActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("9800000005", server.store().tokens.get(session().getToken()));
        assertEquals("login", session().getLoginState());
    }

    @Test
    public void rememberedLoginSignsInAgainAtStart() throws Exception {
        nextStarted(tapLogin("9800000002", "1234", true));
        // Clearing tokens forces the splash screen to log in again and obtain a new token instead
        // of reusing the old one.
        server.store().tokens.clear();
        SplashActivity splash = open(SplashActivity.class);
        assertEquals(CustomActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("9800000002", server.store().tokens.get(session().getToken()));
        assertEquals("Dealer", session().getUserType());
    }

    @Test
    public void registeredAccountCanLogIn() throws Exception {
        RegisterActivity reg = open(RegisterActivity.class);
        type(reg, R.id.input_number, "9811111111");
        type(reg, R.id.input_email, "neha@example.com");
        type(reg, R.id.input_name, "Neha Singh");
        reg.findViewById(R.id.btn_reg).performClick();
        MessageDialog done = nextDialog();
        assertEquals(reg.getString(R.string.register), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button, which leads on to the login screen.
        done.findViewById(android.R.id.button1).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
        Map<String, String> user = server.store().users.get("9811111111");
        assertEquals("Neha", user.get("firstname"));

        // Registration sends the generated password by SMS; it must match the stored password and
        // work for login.
        String password = server.store().lastOtp("9811111111");
        assertEquals(user.get("password"), password);
        assertEquals(CustomActivity.class.getName(),
                nextStarted(tapLogin("9811111111", password, false)).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSendsItBySms() throws Exception {
        ForgotActivity forgot = open(ForgotActivity.class);
        type(forgot, R.id.input_username, "9800000003");
        forgot.findViewById(R.id.btn_forgot).performClick();
        assertEquals(forgot.getString(R.string.password_send), dialogMessage());
        // For this user the SMS carries the current password, 1234.
        assertEquals("1234", server.store().lastOtp("9800000003"));

        // An unknown number gets the server's "User not found" message.
        type(forgot, R.id.input_username, "9000000000");
        forgot.findViewById(R.id.btn_forgot).performClick();
        assertEquals("User not found", dialogMessage());
    }

    @Test
    public void changePasswordChecksOldOneAndReturnsToLogin() throws Exception {
        nextStarted(tapLogin("9800000001", "1234", true));
        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        // A wrong old password is refused before anything changes.
        type(change, R.id.input_old, "0000");
        type(change, R.id.input_new, "5678");
        type(change, R.id.input_conf, "5678");
        change.findViewById(R.id.recharge).performClick();
        assertEquals("Old password is wrong", dialogMessage());

        type(change, R.id.input_old, "1234");
        type(change, R.id.input_new, "5678");
        type(change, R.id.input_conf, "5678");
        change.findViewById(R.id.recharge).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        assertEquals("5678", server.store().users.get("9800000001").get("password"));
        // A successful change logs the user out, and the old password 1234 no longer works.
        assertEquals("logout", session().getLoginState());
        tapLogin("9800000001", "1234", false);
        assertEquals("Invalid user name or password", dialogMessage());
    }

    @Test
    public void logoutFromMenuClearsSessionAndNextStartShowsLogin() throws Exception {
        login("9800000001");
        // The logout menu item finishes the current activity.
        assertTrue(tapMenu(AppConstants.MENU_LOGOUT).isFinishing());
        assertEquals("logout", session().getLoginState());
        // After logout, the splash screen routes to LoginActivity instead of the dashboard.
        assertEquals(LoginActivity.class.getName(), nextStarted(open(SplashActivity.class)).getComponent().getClassName());
    }
}
