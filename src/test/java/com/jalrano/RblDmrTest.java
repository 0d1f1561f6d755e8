/*
 * Drives the RBL money-transfer screens under Robolectric against the stub back end, checking both
 * on-screen text and the stub's Store records. Before each test, settings() clears
 * SharedData.pendingItems and installs DmrSettings with a 100 to 5000 amount range. as() then
 * writes the session preferences a login would leave and registers that user's token in the Store.
 * entry() hosts TransferFragment in a bare FragmentActivity and returns the Intent its RBL button
 * starts, and tabs() launches that Intent for remitter 9800000001 and waits for its list. OTP
 * steps read the issued code back from the Store rather than from an SMS.
 */
package com.jalrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalrano.rbldmr.activity.RBLCreateSenderActivity;
import com.jalrano.rbldmr.activity.RBLTabsActivity;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.RblDmrApi;
import stubserver.Store;
import unnamed.AppConstants;
import unnamed.DmrSettings;
import unnamed.RblBeneficiaryListFragment;
import unnamed.SessionManager2;
import unnamed.SharedData;
import unnamed.TransferFragment;

/** The RBL money-transfer jobs, from the dashboard's transfer tab, against the stub back end. */
public class RblDmrTest extends AppTestBase {
    /**
     * Built over the application in settings(); the only use is waiting until its session id is
     * non-empty.
     */
    private SessionManager2 session;
    private Store store;

    /** Fresh request singletons (they keep their first Context) and the site settings' RBL part. */
    @Before
    public void settings() throws Exception {
        // Read before each test so assertions inspect the same Store the stub server writes to.
        store = server.store();
        // tabs() waits for exactly two pending items, so entries left by an earlier test would end
        // that wait early or keep it from ever ending.
        SharedData.pendingItems.clear();
        DmrSettings settings = new DmrSettings();
        settings.setName("RBL Transfer");
        // With a 100 to 5000 range, the 6000 transfer in the limit test shows errorinputAmt and
        // the 1000 transfer goes through.
        settings.setMinAmount("100");
        settings.setMaxAmount("5000");
        SharedData.tertiaryState = settings;
        session = new SessionManager2(RuntimeEnvironment.getApplication());
    }

    /** Leaves the session a login leaves. */
    private void as(String user) {
        // Keys mirror what a real login stores: loginState "login", the mobile, pin 1234, and
        // apiToken "T" plus the mobile, e.g. T9800000001.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("loginState", "login").putString("mobile", user).putString("pin", "1234")
                .putString("apiToken", "T" + user).apply();
        // Maps the token back to the user so the stub accepts requests that carry that apiToken.
        store.tokens.put("T" + user, user);
    }

    /** Taps the RBL button of the dashboard's transfer tab and returns the screen it opens. */
    private Intent entry() throws Exception {
        // A plain host activity lets TransferFragment run without the dashboard screen around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its button exists for the findViewById
        // on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TransferFragment()).commitNow();
        host.findViewById(R.id.btn_rbl_transfer).performClick();
        // Returns the started Intent without launching it, so callers can check its target class
        // first or launch it themselves.
        return nextStarted(host);
    }

    /** The tabs a registered remitter reaches from the dashboard, its beneficiaries loaded. */
    private RBLTabsActivity tabs() throws Exception {
        as("9800000001");
        RBLTabsActivity tabs = launch(entry());
        // The list loads asynchronously; the later tests show two rows for this remitter, Asha
        // Verma and Mohan Das.
        waitUntil("the list", () -> SharedData.pendingItems.size() == 2);
        return tabs;
    }

    /**
     * Shared by both sender tests; only the birth date varies, which is what the form's date check
     * looks at.
     */
    private void fillSender(Activity a, String birth) {
        type(a, R.id.input_first, "Sunil");
        type(a, R.id.input_last, "Rao");
        type(a, R.id.input_birth, birth);
        type(a, R.id.input_address, "560001");
        a.findViewById(R.id.btn_add).performClick();
    }

    @Test
    public void newSenderRegistersThenReachesTabs() throws Exception {
        // 9800000003 has no remitter record, so the transfer button opens the sender form instead
        // of the tabs.
        as("9800000003");
        Intent form = entry();
        assertEquals(RBLCreateSenderActivity.class.getName(), form.getComponent().getClassName());
        fillSender(launch(form), "1985-05-05");
        waitForDialog("Sender registered successfully");
        assertEquals("Sunil", RblDmrApi.remitter(store, "9800000003").get("FirstName"));
        // After registration, the same button now routes to the tabs screen.
        assertEquals(RBLTabsActivity.class.getName(), entry().getComponent().getClassName());
    }

    @Test
    public void senderFormChecksDateAndRefusesRegisteredSender() throws Exception {
        as("9800000001");
        RBLCreateSenderActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), RBLCreateSenderActivity.class));
        // The form needs a KeepAlive session id before submitting, so the test waits for it first.
        waitUntil("a KeepAlive session", () -> !session.getSessionId().isEmpty());
        // "05/05/85" is not in the 1985-05-05 form the first test uses, so the field error shows.
        fillSender(a, "05/05/85");
        assertEquals(View.VISIBLE, a.findViewById(R.id.errorinputBirth).getVisibility());
        fillSender(a, "1990-01-01");
        waitForDialog("Sender already registered");
        // LastName stays "Kumar", showing the refused registration did not overwrite the existing
        // remitter.
        assertEquals("Kumar", RblDmrApi.remitter(store, "9800000001").get("LastName"));
    }

    @Test
    public void deletesBeneficiaryOnlyWithRightOtp() throws Exception {
        RBLTabsActivity tabs = tabs();
        tabs.findViewById(R.id.del).performClick();
        confirm();
        Activity o = launch(nextStarted(tabs));
        // The delete OTP screen is opened with TransactionRefNo "0".
        assertEquals("0", o.getIntent().getStringExtra("TransactionRefNo"));
        // Appending a digit guarantees a wrong code; the correct one is then accepted on the same
        // screen.
        submitOtp(o, otp() + "9");
        waitForDialog("Invalid OTP");
        submitOtp(o, otp());
        waitForDialog("Beneficiary deleted successfully");
        assertNull(RblDmrApi.beneficiary(store, "B1"));
        // Pulling the list down (its refresh listener) shows the server's list on the open page.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof RblBeneficiaryListFragment) {
                ((RblBeneficiaryListFragment) f).loadBeneficiaries();
            }
        }
        waitUntil("the refreshed page", () -> !texts(tabs).contains("Asha Verma") && texts(tabs).contains("Mohan Das"));
    }

    @Test
    public void addsBeneficiaryWithOtpAndResend() throws Exception {
        RBLTabsActivity tabs = tabs();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitUntil("the add tab", () -> tabs.findViewById(R.id.input_name) != null);
        type(tabs, R.id.input_name, "Kiran Shah");
        type(tabs, R.id.input_mobile, "9833333333");
        type(tabs, R.id.input_ifsc, "HDFC0000003");
        type(tabs, R.id.input_number, "50000000003");
        tabs.findViewById(R.id.btn_add).performClick();
        Activity o = launch(nextStarted(tabs));
        // The new beneficiary's code reaches the OTP screen as an extra and stays PENDING in the
        // Store until the OTP is accepted.
        String bene = o.getIntent().getStringExtra("BeneficiaryCode");
        assertEquals("PENDING", RblDmrApi.beneficiary(store, bene).get("Status"));
        // Resending before submitting means otp() returns the newest code, which must be the one
        // that counts.
        o.findViewById(R.id.re_otc).performClick();
        waitForDialog("OTP sent again");
        submitOtp(o, otp());
        waitForDialog("Beneficiary registered successfully");
        assertEquals("ACTIVE", RblDmrApi.beneficiary(store, bene).get("Status"));
    }

    /** Opens the transfer screen from the beneficiary's row and sends the amount. */
    private Activity transfer(RBLTabsActivity tabs, String amount) throws Exception {
        tabs.findViewById(R.id.trans).performClick();
        Activity t = launch(nextStarted(tabs));
        assertTrue(texts(t).contains("Asha Verma"));
        type(t, R.id.input_amt, amount);
        t.findViewById(R.id.btn_transfer).performClick();
        return t;
    }

    @Test
    public void tabsShowSenderThenTransferUpdatesLimitAndBalance() throws Exception {
        RBLTabsActivity tabs = tabs();
        // The limit starts at 25000.0, so the 1000 transfer below should leave 24000.0.
        assertTrue(texts(tabs).contains("Ravi Kumar") && texts(tabs).contains("Available Monthly Limit ₹ 25000.0"));
        // The tabs activity registers itself as both tertiaryList and networkHelper; the
        // onRechargeResult call below goes to it and refreshes its limit.
        assertTrue(AppConstants.tertiaryList == tabs && AppConstants.networkHelper == tabs);
        Activity t = transfer(tabs, "6000");
        assertEquals(View.VISIBLE, t.findViewById(R.id.errorinputAmt).getVisibility());
        type(t, R.id.input_amt, "1000");
        t.findViewById(R.id.btn_transfer).performClick();
        confirm();
        waitUntil("the limit refresh", () -> texts(t).contains("Available Monthly Limit ₹ 24000.0"));
        AppConstants.tertiaryList.onRechargeResult(null, null, "1", "2");
        assertTrue(texts(tabs).contains("Available Monthly Limit ₹ 24000.0"));
        // The user's dmrbalance was 2000.00 before the test, and 2000.00 minus the 1000 sent
        // leaves 1000.00.
        assertEquals("1000.00", store.users.get("9800000001").get("dmrbalance"));
        assertEquals("SUCCESS", RblDmrApi.transfers(store).get(0).get("status"));
    }

    @Test
    public void historyListsReturnedTransferAndRefundsIt() throws Exception {
        RBLTabsActivity tabs = tabs();
        RblDmrApi.beneficiary(store, "B1").put("BankIfscode", "UTIB0000001");  // the bank returns it
        Activity t = transfer(tabs, "700");
        confirm();
        // With that IFSC the transfer is accepted but left unconfirmed.
        waitForDialog("Transfer accepted; the bank has not confirmed it");
        // Going back starts the tabs screen again, which loads the transfer history.
        t.onBackPressed();
        RBLTabsActivity again = launch(nextStarted(t));
        waitUntil("the history row", () -> again.findViewById(R.id.refund) != null);
        // An unconfirmed returned transfer is listed as CLAIMREFUND, which shows the refund
        // button.
        assertEquals("CLAIMREFUND", SharedData.pendingEntries.get(0).getStatus());
        again.findViewById(R.id.refund).performClick();
        Activity r = launch(nextStarted(again));
        // Requests the refund OTP; otp() stays null until the Store has issued one.
        r.findViewById(R.id.re_otp).performClick();
        waitUntil("the refund OTP", () -> otp() != null);
        type(r, R.id.input_otp, otp());
        // The refund goes through; the limit refresh after it fails and says so.
        whileFailing("/ws/rbldmr/QueryRegistration", () -> {
            r.findViewById(R.id.btn_submit).performClick();
            waitForDialog(AppConstants.msgGenericError);
        });
        waitUntil("the refund", () -> "REFUNDED".equals(RblDmrApi.transfers(store).get(0).get("status")));
        // The 700 debited by the returned transfer is credited back, restoring 2000.00.
        assertEquals("2000.00", store.users.get("9800000001").get("dmrbalance"));
    }

    /**
     * Always reads the code for 9800000001, the remitter that tabs() logs in.
     */
    private String otp() {
        return store.lastOtp("9800000001");
    }

    private static void submitOtp(Activity a, String otp) {
        type(a, R.id.input_otp, otp);
        // btn_otc submits the code on both the delete and the add-beneficiary OTP screens.
        a.findViewById(R.id.btn_otc).performClick();
    }
}
