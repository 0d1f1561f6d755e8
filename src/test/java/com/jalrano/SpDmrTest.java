/*
 * Covers the SP money-transfer screens against the stub. It checks the dashboard entry, customer
 * registration with an OTC, the beneficiary actions, transfers with their range and balance
 * checks, and the single re-transfer of a failed transaction. Most tests log in as the seeded user
 * 9800000001, whose DMR balance starts at 2000.00. They open the tabs screen through tabs(), which
 * waits for both of its replies before changing page. Steps that need a code pass through
 * verifyOtc, which reads the latest code from the server store. Outcomes are checked against the
 * stub's DMR balance and the static customer, beneficiary and transfer maps in SpDmrApi.
 */
package com.jalrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalrano.activity.CustomActivity;
import com.jalrano.spdmr.sptransfer.SPAddBeneAndBeneDataTabsActivity;
import com.jalrano.spdmr.sptransfer.SPCustomerRegisterActivity;
import com.jalrano.spdmr.sptransfer.SPOTCActivity;
import com.jalrano.spdmr.sptransfer.SPReTransferActivity;
import com.jalrano.spdmr.sptransfer.SPTransferActivity;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.SpDmrApi;
import unnamed.AppConstants;
import unnamed.SessionManager2;

/**
 * The SP money-transfer jobs against the stub back end: the dashboard entry, customer registration,
 * beneficiaries (list, validate, delete, add with OTC), transfers and the re-transfer of a failed one.
 */
public class SpDmrTest extends AppTestBase {

    /**
     * Reads the seeded user's DMR balance straight from the stub, so debits can be checked without
     * the screens.
     */
    private String dmrBalance() {
        return server.store().users.get("9800000001").get("dmrbalance");
    }

    /** Opens the SP tabs (as Proceed does for a registered customer) on the given page. */
    private static SPAddBeneAndBeneDataTabsActivity tabs(int page, String shown) throws Exception {
        SPAddBeneAndBeneDataTabsActivity a = open(SPAddBeneAndBeneDataTabsActivity.class);
        // A separate session manager over the same activity reads the card balance that the
        // balance reply saved.
        SessionManager2 session = new SessionManager2(a);
        // Both replies rebuild the tabs (and reset the page); the balance reply leaves the card balance.
        waitUntil("the balance", () -> session.getCardBalance().equals("2000.00"));
        waitUntil("the beneficiary list", () -> texts(a).contains("Nick Name : Ramesh SBI"));
        // The label shows one decimal place (2000.0), while the saved card balance keeps two
        // (2000.00).
        assertTrue(texts(a).contains(AppConstants.labelCardBalance + "2000.0"));
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Waiting for page-specific text confirms the page change stuck after the tabs were
        // rebuilt.
        waitUntil(shown, () -> texts(a).contains(shown));
        return a;
    }

    /** Types the customer's latest OTC into the OTC screen and verifies it. */
    private void verifyOtc(Activity otc, String customer, String expected) throws Exception {
        // Fails early if the previous step opened some other screen instead of the OTC screen.
        assertEquals(SPOTCActivity.class, otc.getClass());
        // The code comes from the server's record for the given customer, which need not be the
        // logged-in user.
        type(otc, R.id.input_otc, server.store().lastOtp(customer));
        otc.findViewById(R.id.btn_otc).performClick();
        waitForDialog(expected);
        confirm();
        // A verified code closes the OTC screen once its dialog is confirmed.
        assertTrue(otc.isFinishing());
    }

    @Test
    public void dashboardTransferTabOpensTabsOfRegisteredCustomer() throws Exception {
        login("9800000001");
        // The dashboard fetches the balance, restarts itself and then builds its tabs.
        CustomActivity home = launch(nextStarted(open(CustomActivity.class)));
        waitUntil("the recharge tabs", () -> home.findViewById(R.id.viewpagerrecharge) != null
                && ((ViewPager) home.findViewById(R.id.viewpagerrecharge)).getAdapter() != null);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpagerrecharge);
        // The transfer tab is the last page of the recharge pager.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitUntil("the transfer tab", () -> texts(home).contains("Customer Mobile : 9800000001"));
        // For a registered customer, validation opens the tabs screen rather than registration.
        home.findViewById(R.id.btn_validate_customer).performClick();
        assertEquals(SPAddBeneAndBeneDataTabsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void unknownCustomerRegistersWithOtc() throws Exception {
        login("9800000002");
        SPCustomerRegisterActivity reg = open(SPCustomerRegisterActivity.class);
        // The field starts filled with the logged-in number.
        assertEquals("9800000002", ((EditText) reg.findViewById(R.id.input_customer_no)).getText().toString());
        // Submitting with no first name must set the field error and not send anything.
        reg.findViewById(R.id.btn_reg_cust).performClick();
        assertEquals(reg.getString(R.string.err_msg_cust_first), ((TextInputLayout) reg.findViewById(R.id.input_layout_first)).getError());
        type(reg, R.id.input_first, "Dinesh");
        type(reg, R.id.input_last, "Shah");
        // The agent registers another customer than the prefilled one.
        type(reg, R.id.input_customer_no, "9811111111");
        // The code is sent for the number in the field, 9811111111, so verifyOtc reads that
        // number's last code.
        reg.findViewById(R.id.btn_reg_cust).performClick();
        verifyOtc(launch(nextStarted(reg)), "9811111111", "Customer registered successfully");
        // The new customer lands in SpDmrApi's static map under the typed number.
        assertEquals("Dinesh", SpDmrApi.customers.get("9811111111").get("firstname"));
    }

    @Test
    public void validateBeneficiaryWarnsThenShowsAccountAndCharges() throws Exception {
        login("9800000001");
        SPAddBeneAndBeneDataTabsActivity a = tabs(0, "Nick Name : Ramesh SBI");
        // Validation first shows a warning; the account name is looked up only after it is
        // confirmed.
        a.findViewById(R.id.validates).performClick();
        waitForDialog(AppConstants.msgValidateBeneficiaryWarning);
        confirm();
        waitForDialog("Account Name : Ramesh Singh");
        // 2000.00 drops to 1995.00, so a validation is charged 5.00 from the DMR wallet.
        assertEquals("1995.00", dmrBalance());
    }

    @Test
    public void deleteBeneficiaryIsConfirmedWithOtc() throws Exception {
        login("9800000001");
        SPAddBeneAndBeneDataTabsActivity a = tabs(0, "Nick Name : Ramesh SBI");
        // Deletion needs a confirmation, and after that an OTC.
        a.findViewById(R.id.del).performClick();
        confirm();
        verifyOtc(launch(nextStarted(a)), "9800000001", "Beneficiary deleted successfully");
        // The seeded customer had one beneficiary, so after deletion the list is empty.
        assertTrue(SpDmrApi.beneficiaries.get("9800000001").isEmpty());
    }

    @Test
    public void addBeneficiaryRefusesWrongOtcAndAcceptsResent() throws Exception {
        login("9800000001");
        SPAddBeneAndBeneDataTabsActivity a = tabs(2, "Add beneficiary");
        Spinner banks = (Spinner) a.findViewById(R.id.select_bank);
        // The bank list arrives asynchronously and holds 4 entries once loaded.
        waitUntil("the banks", () -> banks.getCount() == 4);
        // Picking position 2 fills the IFSC field from the bank, which is then checked before the
        // form is submitted.
        banks.setSelection(2);
        waitUntil("the IFSC", () -> ((EditText) a.findViewById(R.id.input_bene_ifsc)).getText().toString().equals("HDFC0000001"));
        type(a, R.id.input_bene_nick, "Sita HDFC");
        type(a, R.id.input_bene_name, "Sita Devi");
        type(a, R.id.input_bene_acno, "50100200300");
        type(a, R.id.input_bene_mobile, "9822222222");
        a.findViewById(R.id.btn_add_bene).performClick();
        Activity otc = launch(nextStarted(a));
        // A wrong code is refused first, and the screen stays open for a retry.
        type(otc, R.id.input_otc, "000000");
        otc.findViewById(R.id.btn_otc).performClick();
        waitForDialog("Invalid OTC").dismiss();
        String first = server.store().lastOtp("9800000001");
        // Resending must issue a different code, which is then the one verifyOtc types.
        otc.findViewById(R.id.re_otc).performClick();
        waitForDialog("OTC sent again").dismiss();
        assertFalse(first.equals(server.store().lastOtp("9800000001")));
        verifyOtc(otc, "9800000001", "Beneficiary added successfully");
        // The new beneficiary follows the seeded one, so it sits at index 1.
        assertEquals("HDFC Bank", SpDmrApi.beneficiaries.get("9800000001").get(1).get("bankname"));
    }

    @Test
    public void transferShowsReferenceAndDebitsDmrBalance() throws Exception {
        login("9800000001");
        SPAddBeneAndBeneDataTabsActivity a = tabs(0, "Nick Name : Ramesh SBI");
        a.findViewById(R.id.trans).performClick();
        SPTransferActivity t = launch(nextStarted(a));
        assertTrue(texts(t).contains("A/C Number : 30012345678"));
        // An empty amount is refused on the form with a field error, before any dialog.
        t.findViewById(R.id.btn_transfer).performClick();
        assertEquals(t.getString(R.string.err_amt), ((TextInputLayout) t.findViewById(R.id.input_layout_amount)).getError());
        // 6000 passes the form but the server refuses it with its range message after
        // confirmation.
        type(t, R.id.input_amt, "6000");
        t.findViewById(R.id.btn_transfer).performClick();
        confirm();
        waitForDialog("Amount must be between");
        type(t, R.id.input_amt, "500");
        t.findViewById(R.id.btn_transfer).performClick();
        confirm();
        waitForDialog("Transaction successful. Reference T");
        // A transfer of 500 takes the DMR balance from 2000.00 down to 1500.00.
        assertEquals("1500.00", dmrBalance());
    }

    @Test
    public void transferBeyondDmrBalanceIsRefused() throws Exception {
        login("9800000001");
        // The balance is lowered straight in the store, so 500 is more than the wallet holds.
        server.store().users.get("9800000001").put("dmrbalance", "100.00");
        // Launching with the beneficiary code and IFSC extras skips the tabs screen entirely.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SPTransferActivity.class)
                .putExtra(AppConstants.extraBeneficiaryCode, "B101").putExtra(AppConstants.extraIfsc, "SBIN0001234");
        SPTransferActivity t = launch(intent);
        type(t, R.id.input_amt, "500");
        t.findViewById(R.id.btn_transfer).performClick();
        confirm();
        waitForDialog("Insufficient DMR balance");
        // The refused transfer leaves the balance unchanged.
        assertEquals("100.00", dmrBalance());
    }

    @Test
    public void failedTransactionIsReTransferred() throws Exception {
        login("9800000001");
        // Page 1 lists past transfers. The seeded failed one shows a re-initiate button.
        SPAddBeneAndBeneDataTabsActivity a = tabs(1, "Status : FAILED");
        View reinit = a.findViewById(R.id.re_initi);
        assertEquals(View.VISIBLE, reinit.getVisibility());
        reinit.performClick();
        SPReTransferActivity r = launch(nextStarted(a));
        // The amount is prefilled with the failed transfer's 1500.00.
        assertEquals("1500.00", ((EditText) r.findViewById(R.id.input_amt)).getText().toString());
        ((Spinner) r.findViewById(R.id.select_paymentbenf)).setSelection(1);
        // Choosing a beneficiary in the spinner shows its account number, which the re-transfer
        // needs.
        waitUntil("the beneficiary", () -> texts(r).contains("A/C Number : 30012345678"));
        r.findViewById(R.id.btn_retransfer).performClick();
        confirm();
        // Success shows the new IMPS transaction ID, and 2000.00 − 1500.00 leaves 500.00.
        waitForDialog("IMPS Transaction ID\nT");
        assertEquals("500.00", dmrBalance());
        // The failed transfer now records the new reference under Reinitiate.
        String again = SpDmrApi.transfers.get("9800000001").get(0).get("Reinitiate");
        assertTrue(again.startsWith("T"));
        // A second attempt on the same transfer is refused, so re-transfer works once only.
        r.findViewById(R.id.btn_retransfer).performClick();
        confirm();
        waitForDialog("cannot be re-initiated");
    }
}
