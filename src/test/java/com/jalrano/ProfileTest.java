/*
 * Drives the profile, KYC, bank list, feedback, contact and about screens with Robolectric against
 * the stub back end. Tests that need a user sign in through the login screen first; the others
 * open their screen with no session. Each test fills or taps the real views and waits on the main
 * looper for the stub's reply. It then checks the dialog or field shown, what the stub stored and,
 * where the app keeps the reply, the session. Where a form must refuse input, a short sleep lets
 * any request reach the stub before the test checks that the store is unchanged.
 */
package com.jalrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrano.activity.AboutUsActivity;
import com.jalrano.activity.BankDetailsActivity;
import com.jalrano.activity.ContactUsActivity;
import com.jalrano.activity.FeedbackActivity;
import com.jalrano.activity.MainProfileActivity;
import com.jalrano.activity.ProfileActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.ProfileApi;
import unnamed.AppConstants;
import unnamed.SessionManager2;

/** Profile and information jobs driven through the real screens against the stub back end. */
public class ProfileTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the layout shows no error, so a refused field can be told apart from an
     * accepted one.
     */
    private static String error(Activity a, int layoutId) {
        CharSequence e = ((TextInputLayout) a.findViewById(layoutId)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void mainProfileShowsSessionAndSavesEdits() throws Exception {
        // The fields are filled from 9800000001's record in the stub: first name Ravi, its email
        // and date of birth 1990-01-01.
        login("9800000001");
        MainProfileActivity screen = open(MainProfileActivity.class);
        assertEquals("9800000001", field(screen, R.id.input_username));
        assertEquals("Ravi", field(screen, R.id.input_first));
        assertEquals("ravi@example.com", field(screen, R.id.input_email));
        assertEquals("1990-01-01", field(screen, R.id.input_dbo));
        type(screen, R.id.input_first, "Ravindra");
        screen.findViewById(R.id.btn_reg).performClick();
        assertEquals("Profile updated successfully", dialogMessage());
        assertEquals("Ravindra", server.store().users.get("9800000001").get("firstname"));
        SessionManager2 session = new SessionManager2(app);
        // The session reloads the profile after the save reply arrives, so the new name is polled
        // for.
        waitUntil("the session to reload", () -> "Ravindra".equals(session.getFirstName()));
    }

    /** Taps the paperclip at the right end of a document field and answers the picker with an image. */
    private void attach(ProfileActivity screen, int id, Uri image) throws Exception {
        EditText input = screen.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Sends only an ACTION_UP at x equal to the field's right edge and y 1. The field takes
        // this as a tap on the paperclip and starts the picker.
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, input.getRight(), 1, 0));
        Intent picker = nextStarted(screen);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Encodes a blank 40 by 30 PNG and registers it under the URI, so the screen reads real
        // image bytes when it opens that URI.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the URI as data, as a gallery picker returns it.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** The user whose KYC the site checks opens the form from the Profile menu; the session reloads what was saved. */
    @Test
    public void kycUpdateFromTheProfileMenuIsStoredAndReloaded() throws Exception {
        SessionManager2 session = login("9800000002");
        // The Profile menu row starts ProfileActivity, which is built here from the captured
        // intent.
        ProfileActivity screen = launch(nextStarted(tapMenu(AppConstants.MENU_PROFILE)));
        type(screen, R.id.input_aadhaar, "234567890123");
        type(screen, R.id.input_pancard, "ABCDE1234F");
        type(screen, R.id.input_gstin, "08ABCDE1234F1Z5");
        // Each document gets its own URI, so the two uploads stay distinct.
        attach(screen, R.id.input_aadhaar, Uri.parse("content://media/external/images/media/1"));
        attach(screen, R.id.input_pancard, Uri.parse("content://media/external/images/media/2"));
        screen.findViewById(R.id.btn_reg).performClick();
        assertEquals("Profile updated successfully", dialogMessage());
        Map<String, String> user = server.store().users.get("9800000002");
        assertEquals("234567890123", user.get("aadhaarnumber"));
        assertEquals("08ABCDE1234F1Z5", user.get("gstin"));
        // The PAN image is kept as a file on the stub, reached through the path stored on the
        // user.
        assertTrue(ProfileApi.file(server.store(), user.get("pancardfilepath")).length > 0);
        // The session reloads the saved details after the reply, and its Aadhaar image path must
        // match the stored one.
        waitUntil("the session reload", () -> "ABCDE1234F".equals(session.getPanNumber()));
        assertEquals(user.get("aadhaarfilepath"), session.getAadhaarImage());
    }

    @Test
    public void formsRefuseMalformedPanAndDate() throws Exception {
        login("9800000001");
        ProfileActivity kyc = open(ProfileActivity.class);
        // "ABC12" is too short to match the ABCDE1234F form accepted above.
        type(kyc, R.id.input_pancard, "ABC12");
        kyc.findViewById(R.id.btn_reg).performClick();
        assertEquals(kyc.getString(R.string.err_msg_v_pan), error(kyc, R.id.input_layout_pancard));
        MainProfileActivity profile = open(MainProfileActivity.class);
        // February has no 30th, so the date is refused even though its format is right.
        type(profile, R.id.input_dbo, "1990-02-30");
        profile.findViewById(R.id.btn_reg).performClick();
        assertEquals(profile.getString(R.string.err_msg_datedob), error(profile, R.id.input_layout_dbo));
        // The pause gives any request time to reach the stub. The stored PAN must still be empty
        // and the date of birth still 1990-01-01.
        Thread.sleep(300);
        assertEquals("", server.store().users.get("9800000001").get("pancard"));
        assertEquals("1990-01-01", server.store().users.get("9800000001").get("dob"));
    }

    @Test
    public void bankDetailsListsAccountsAndSearches() throws Exception {
        login("9800000001");
        BankDetailsActivity screen = open(BankDetailsActivity.class);
        StickyListHeadersListView list = screen.findViewById(R.id.activity_stickylistheaders_listview);
        // The stub serves three bank accounts.
        waitUntil("the bank list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        type(screen, R.id.search_field, "hdfc");
        // Checked without waiting: typing filters the loaded list at once, leaving only the HDFC
        // account.
        assertEquals(1, list.getAdapter().getCount());
        waitUntil("the HDFC row", () -> texts(screen).contains("IFSC Code : HDFC0000456"));
    }

    @Test
    public void bankListWithoutSessionShowsError() throws Exception {
        // With no session, the screen shows this error.
        open(BankDetailsActivity.class);
        assertEquals("Something wrong happening!!", dialogMessage());
    }

    @Test
    public void feedbackIsKeptByTheServer() throws Exception {
        login("9800000001");
        FeedbackActivity screen = open(FeedbackActivity.class);
        type(screen, R.id.input_text, "Please add water bills");
        ((Spinner) screen.findViewById(R.id.feedback)).setSelection(1);
        // Idling the looper lets the spinner's listener take selection 1, which is stored below as
        // the title Suggestion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // While the feedback path answers HTTP 500, the screen shows the app's server-error
        // message and keeps the typed text.
        whileFailing("/ws/mobile/v5/feedback", () -> {
            screen.findViewById(R.id.btn_submit).performClick();
            assertEquals(AppConstants.error500Message, dialogMessage());
        });
        assertEquals("Please add water bills", field(screen, R.id.input_text));
        // Once the path is served again, the same submit succeeds, clears the text and leaves
        // user, title and message in the stub.
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Thank you for your feedback", dialogMessage());
        assertEquals("", field(screen, R.id.input_text));
        Map<String, String> kept = ProfileApi.feedback(server.store()).get(0);
        assertEquals("9800000001", kept.get("user"));
        assertEquals("Suggestion", kept.get("title"));
        assertEquals("Please add water bills", kept.get("message"));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        login("9800000001");
        FeedbackActivity screen = open(FeedbackActivity.class);
        ((Spinner) screen.findViewById(R.id.feedback)).setSelection(1);
        // A title is chosen but no text is typed, so the text field's error stops the submit.
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.getString(R.string.err_msg_text), error(screen, R.id.input_layout_text));
        Thread.sleep(300);
        assertTrue(ProfileApi.feedback(server.store()).isEmpty());
    }

    @Test
    public void contactUsShowsSettingsAndStartsCallAndMail() throws Exception {
        ContactUsActivity screen = open(ContactUsActivity.class);
        TextView para = screen.findViewById(R.id.para);
        // The phone number and address come from the stub's site settings, and the company name
        // from them is saved into the session.
        waitUntil("the settings", () -> para.getText().toString().contains("9812345678"));
        assertTrue(para.getText().toString().contains("12 Market Road, Jaipur"));
        assertEquals("Jalrano Recharge", new SessionManager2(app).getCompanyName());
        screen.findViewById(R.id.btn_customer).performClick();
        Intent call = nextStarted(screen);
        // The call button dials the number with +91 in front; the base setup has granted every
        // permission the app requests.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+919812345678", call.getDataString());
        // The email is a mailto link inside the text, and clicking its span starts the mail
        // intent.
        URLSpan[] links = ((Spanned) para.getText()).getSpans(0, para.length(), URLSpan.class);
        assertEquals("mailto:support@jalrano.example", links[0].getURL());
        links[0].onClick(para);
        Intent mail = nextStarted(screen);
        assertNotNull(mail);
        assertEquals("mailto:support@jalrano.example", mail.getDataString());
    }

    @Test
    public void aboutUsShowsTheCompany() throws Exception {
        AboutUsActivity screen = open(AboutUsActivity.class);
        // The about text loads from the stub, so it is polled for.
        waitUntil("the company", () -> field(screen, R.id.about_text).contains("Welcome To Jalrano Recharge"));
        assertTrue(field(screen, R.id.about_text).contains("12 Market Road, Jaipur"));
    }
}
