package com.jalrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrano.rbldmr.activity.RBLCreateSenderActivity;
import com.jalrano.rbldmr.activity.RBLOTPActivity;
import com.jalrano.rbldmr.activity.RBLRefundActivity;
import com.jalrano.rbldmr.activity.RBLTabsActivity;
import com.jalrano.rbldmr.activity.RBLTransferActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RblDmrApi;
import unnamed.AppConstants;
import unnamed.DmrSettings;
import unnamed.SessionManager2;
import unnamed.SharedData;

/**
 * The RBL money-transfer jobs against the stub back end: sender registration, the remitter's tabs,
 * beneficiaries with their OTPs, transfers, history and refunds.
 */
public class RblDmrTest extends AppTestBase {

    /** Leaves the session a login leaves (user, pin, API token) and the DMR settings of the app settings. */
    private SessionManager2 signIn(String user) {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("session", Context.MODE_PRIVATE).edit().clear()
                .putString("loginState", "login").putString("mobile", user).putString("pin", "1234")
                .putString("apiToken", "T" + user).apply();
        server.store().tokens.put("T" + user, user);
        DmrSettings settings = new DmrSettings();
        settings.setMinAmount("100");
        settings.setMaxAmount("5000");
        settings.setDisplayMessage("Minimum amount is 100");
        settings.setValidationMessage("Maximum amount is 5000");
        SharedData.tertiaryState = settings;
        return new SessionManager2(ctx);
    }

    /** Signs in and opens the RBL session the tabs screen's Login leaves. */
    private SessionManager2 remitterSession(String user) throws Exception {
        SessionManager2 session = signIn(user);
        launch(new Intent(RuntimeEnvironment.getApplication(), RBLTabsActivity.class));
        waitUntil("an RBL session", () -> !session.getSessionId().isEmpty());
        return session;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void waitForDialog(String text) throws InterruptedException {
        waitUntil("a dialog saying " + text, () -> dialogTexts().contains(text));
    }

    private Intent otpScreen(String ref, String code) {
        return new Intent(RuntimeEnvironment.getApplication(), RBLOTPActivity.class)
                .putExtra("TransactionRefNo", ref).putExtra("BeneficiaryCode", code);
    }

    @Test
    public void registersSender() throws Exception {
        SessionManager2 session = signIn("9800000003");
        RBLCreateSenderActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), RBLCreateSenderActivity.class));
        waitUntil("an RBL session", () -> !session.getSessionId().isEmpty());
        type(a, R.id.input_first, "Sunil");
        type(a, R.id.input_last, "Rao");
        type(a, R.id.input_birth, "1985-05-05");
        type(a, R.id.input_address, "560001");
        a.findViewById(R.id.btn_add).performClick();
        waitForDialog("Sender registered successfully");
        Map<String, String> r = RblDmrApi.remitter(server.store(), "9800000003");
        assertEquals("Sunil", r.get("FirstName"));
        assertEquals("560001", r.get("PinCode"));
    }

    @Test
    public void senderFormRefusesBadDate() throws Exception {
        signIn("9800000003");
        RBLCreateSenderActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), RBLCreateSenderActivity.class));
        type(a, R.id.input_first, "Sunil");
        type(a, R.id.input_last, "Rao");
        type(a, R.id.input_birth, "05/05/85");
        type(a, R.id.input_address, "560001");
        a.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.errorinputBirth).getVisibility());
        assertNull(RblDmrApi.remitter(server.store(), "9800000003"));
    }

    @Test
    public void tabsListBeneficiariesAndHistoryAndTakeHeaderRefresh() throws Exception {
        SessionManager2 session = signIn("9800000001");
        RBLTabsActivity tabs = launch(new Intent(RuntimeEnvironment.getApplication(), RBLTabsActivity.class));
        waitUntil("the beneficiary list", () -> SharedData.pendingItems.size() == 2);
        assertEquals("Asha Verma", SharedData.pendingItems.get(0).getName());
        assertTrue(AppConstants.tertiaryList == tabs && AppConstants.networkHelper == tabs);
        session.saveCustomerDetails("Ravi Kumar", "24000");
        AppConstants.tertiaryList.onRechargeResult(session, null, "1", "2");
        assertTrue(texts(tabs).contains("Available Monthly Limit ₹ 24000.0"));
    }

    @Test
    public void addsBeneficiaryWithOtpAndResend() throws Exception {
        SessionManager2 session = remitterSession("9800000001");
        RBLTabsActivity tabs = launch(new Intent(RuntimeEnvironment.getApplication(), RBLTabsActivity.class));
        ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitUntil("the add tab", () -> tabs.findViewById(R.id.input_name) != null);
        type(tabs, R.id.input_name, "Kiran Shah");
        type(tabs, R.id.input_mobile, "9833333333");
        type(tabs, R.id.input_ifsc, "HDFC0000003");
        type(tabs, R.id.input_number, "50000000003");
        tabs.findViewById(R.id.btn_add).performClick();
        Intent otp = nextStarted(tabs);
        String ref = otp.getStringExtra("TransactionRefNo");
        String bene = otp.getStringExtra("BeneficiaryCode");
        assertEquals("PENDING", RblDmrApi.beneficiary(server.store(), bene).get("Status"));
        RBLOTPActivity o = launch(otp);
        o.findViewById(R.id.re_otc).performClick();
        waitForDialog("OTP sent again");
        type(o, R.id.input_otp, server.store().lastOtp("9800000001"));
        o.findViewById(R.id.btn_otc).performClick();
        waitForDialog("Beneficiary registered successfully");
        assertEquals("ACTIVE", RblDmrApi.beneficiary(server.store(), bene).get("Status"));
    }

    @Test
    public void deletesBeneficiaryOnlyWithRightOtp() throws Exception {
        SessionManager2 session = remitterSession("9800000001");
        // DeactivateBeneficiary as BeneficiaryListAdapter sends it, then its OTP screen (ref "0").
        RBLOTPActivity o = launch(otpScreen("0", "B1"));
        unnamed.BeneficiaryDeleteClient.getInstance(o).sendRequest((c, m) -> { }, AppConstants.BENEFICIARY_DELETE_URL,
                Map.of("uid", "9800000001", "SessionID", session.getSessionId(), "BeneficiaryCode", "B1",
                        "RemitterCode", "9800000001", "format", "json"));
        waitUntil("the OTP sms", () -> server.store().lastOtp("9800000001") != null);
        type(o, R.id.input_otp, "000000".equals(server.store().lastOtp("9800000001")) ? "111111" : "000000");
        o.findViewById(R.id.btn_otc).performClick();
        waitForDialog("Invalid OTP");
        assertNotNull(RblDmrApi.beneficiary(server.store(), "B1"));
        type(o, R.id.input_otp, server.store().lastOtp("9800000001"));
        o.findViewById(R.id.btn_otc).performClick();
        waitForDialog("Beneficiary deleted successfully");
        assertNull(RblDmrApi.beneficiary(server.store(), "B1"));
    }

    private RBLTransferActivity transferScreen(String code, String ack, String name) throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), RBLTransferActivity.class)
                .putExtra(AppConstants.EXTRA_BENEFICIARY_CODE, code).putExtra(AppConstants.EXTRA_ACK_NO, ack)
                .putExtra(AppConstants.EXTRA_NAME, name).putExtra(AppConstants.EXTRA_ACCOUNT_NUMBER, "30000000001")
                .putExtra(AppConstants.EXTRA_BANK_NAME, "State Bank of India").putExtra(AppConstants.EXTRA_IFSC, "SBIN0000001"));
    }

    @Test
    public void transfersAndUpdatesLimitAndBalance() throws Exception {
        SessionManager2 session = remitterSession("9800000001");
        session.saveCustomerDetails("Ravi Kumar", "25000");
        RBLTransferActivity t = transferScreen("B1", "A1", "Asha Verma");
        assertTrue(texts(t).contains("Asha Verma"));
        type(t, R.id.input_amt, "1000");
        t.findViewById(R.id.btn_transfer).performClick();
        confirm();
        waitUntil("the limit refresh", () -> "24000".equals(session.getMonthlyLimit()));
        assertEquals("1000.00", server.store().users.get("9800000001").get("dmrbalance"));
        assertEquals("SUCCESS", RblDmrApi.transfers(server.store()).get(0).get("status"));
    }

    @Test
    public void transferAboveLimitIsRefusedOnTheForm() throws Exception {
        SessionManager2 session = signIn("9800000001");
        session.saveCustomerDetails("Ravi Kumar", "500");
        RBLTransferActivity t = transferScreen("B1", "A1", "Asha Verma");
        type(t, R.id.input_amt, "1000");
        t.findViewById(R.id.btn_transfer).performClick();
        assertTrue(texts(t).contains("Available Monthly Limit ₹ 500"));
        assertTrue(RblDmrApi.transfers(server.store()).isEmpty());
    }

    @Test
    public void historyListsReturnedTransferAndRefundsIt() throws Exception {
        SessionManager2 session = remitterSession("9800000001");
        session.saveCustomerDetails("Ravi Kumar", "25000");
        RBLTransferActivity t = transferScreen("B2", "A2", "Mohan Das");
        type(t, R.id.input_amt, "700");
        t.findViewById(R.id.btn_transfer).performClick();
        confirm();
        waitUntil("the transfer", () -> !RblDmrApi.transfers(server.store()).isEmpty());
        launch(new Intent(RuntimeEnvironment.getApplication(), RBLTabsActivity.class));
        waitUntil("the history", () -> SharedData.pendingEntries.size() == 1);
        unnamed.TransactionRecord row = SharedData.pendingEntries.get(0);
        assertEquals("CLAIMREFUND", row.getStatus());
        RBLRefundActivity r = launch(new Intent(RuntimeEnvironment.getApplication(), RBLRefundActivity.class)
                .putExtra(AppConstants.EXTRA_TRANSACTION_REF_NO, row.getTransactionRefNo())
                .putExtra(AppConstants.EXTRA_ACK_NO, row.getAckNo()).putExtra(AppConstants.EXTRA_BENEFICIARY_CODE, "B2")
                .putExtra(AppConstants.EXTRA_AMOUNT, row.getAmount()).putExtra(AppConstants.EXTRA_TRANSFER_TYPE, "IMPS"));
        r.findViewById(R.id.re_otp).performClick();
        waitUntil("the refund OTP", () -> server.store().lastOtp("9800000001") != null);
        type(r, R.id.input_otp, server.store().lastOtp("9800000001"));
        r.findViewById(R.id.btn_submit).performClick();
        waitUntil("the refund", () -> "REFUNDED".equals(RblDmrApi.transfers(server.store()).get(0).get("status")));
        assertEquals("2000.00", server.store().users.get("9800000001").get("dmrbalance"));
    }

    @Test
    public void registeredSenderIsRefused() throws Exception {
        SessionManager2 session = signIn("9800000001");
        RBLCreateSenderActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), RBLCreateSenderActivity.class));
        waitUntil("an RBL session", () -> !session.getSessionId().isEmpty());
        type(a, R.id.input_first, "Ravi");
        type(a, R.id.input_last, "K");
        type(a, R.id.input_birth, "1990-01-01");
        type(a, R.id.input_address, "400001");
        a.findViewById(R.id.btn_add).performClick();
        waitForDialog("Sender already registered");
        assertEquals("Kumar", RblDmrApi.remitter(server.store(), "9800000001").get("LastName"));
    }

    /** Taps the confirm button of the confirmation dialog. */
    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        List<View> buttons = new ArrayList<>();
        findButtons(d.getWindow().getDecorView(), buttons);
        for (View b : buttons) {
            if (((TextView) b).getText().toString().equalsIgnoreCase(RuntimeEnvironment.getApplication().getString(R.string.confirm))) {
                b.performClick();
            }
        }
    }

    private static void findButtons(View v, List<View> out) {
        if (v instanceof android.widget.Button) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findButtons(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
