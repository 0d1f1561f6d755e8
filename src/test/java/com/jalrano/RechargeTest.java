/*
 * Drives the dashboard and its recharge and bill tabs against the stub server, checking the
 * dialogs shown, the stored transactions and the user's main balance. dashboard() logs in and
 * follows the dashboard through its restart, and tab() then pages through the recharge ViewPager
 * to find a built fragment of the wanted class. Each recharge picks an operator, fills the number
 * and amount, clicks recharge and answers the confirmation, then waits for a result dialog by its
 * title with dialog(). The main balance starts at 5000.00, and the expected balances after each
 * request follow the stub's accounting.
 */
package com.jalrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrano.activity.CustomActivity;
import com.jalrano.activity.HistoryActivity;
import com.jalrano.activity.ViewBillActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConstants;
import unnamed.AppState;
import unnamed.BillListRequest;
import unnamed.DthFragment;
import unnamed.ElectricityFragment;
import unnamed.GasFragment;
import unnamed.OperatorItem2;
import unnamed.OperatorLookup;
import unnamed.PostpaidRechargeFragment;
import unnamed.PrepaidFragment;

/** Dashboard, operators, recharges and bills, driven through the real screens against the stub. */
public class RechargeTest extends AppTestBase {
    private static final String USER = "9800000001";

    /** Opens the dashboard: it loads the operators, restarts itself and then builds its tabs. */
    private CustomActivity dashboard() throws Exception {
        login(USER);
        CustomActivity first = launch(new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class));
        // The first launch only starts the next instance. The activity returned here is the second
        // one, which has the tabs.
        return launch(nextStarted(first));
    }

    /** Shows the recharge tab of the given type and returns its fragment. */
    private <T extends Fragment> T tab(CustomActivity a, Class<T> type) throws Exception {
        // The recharge tabs are child fragments of the top-level fragments, so both levels are
        // searched.
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpagerrecharge);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Selecting each page and idling the looper makes the pager build that page's
            // fragment. A fragment whose view is not yet built is skipped.
            pager.setCurrentItem(i);
            idle();
            for (Fragment home : a.getSupportFragmentManager().getFragments()) {
                for (Fragment f : home.getChildFragmentManager().getFragments()) {
                    if (f.getClass() == type && f.getView() != null) {
                        return type.cast(f);
                    }
                }
            }
        }
        // Reached when no page holds a built fragment of that class after every page has been
        // visited.
        throw new AssertionError("no tab " + type);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog titled so and returns its message. */
    private static String dialog(String title) throws Exception {
        // Matches only a dialog that is showing and has a title view equal to the title, so an
        // older or different dialog is not read.
        waitUntil("a dialog titled " + title, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(android.R.id.title) != null
                    && title.equals(((TextView) d.findViewById(android.R.id.title)).getText().toString());
        });
        // Once the title has matched, reads the message from that same latest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String balance() {
        // The stub's stored main balance for the user, as a string with two decimals.
        return server.store().users.get(USER).get("balance");
    }

    @Test
    public void dashboardLoadsOperatorsAndShowsBalances() throws Exception {
        CustomActivity a = dashboard();
        // The dashboard loads 12 operators and 2 field-one options into static AppState lists, and
        // operator id "62" resolves to a name.
        assertEquals(12, AppState.operatorList.size());
        assertEquals(2, AppState.fieldOneOptionList.size());
        assertEquals("MSEDCL", OperatorLookup.lookupOperatorName(a, "62"));
        // The header shows both the main and DMR balances with one decimal.
        assertTrue(texts(a).contains("Main \u20B9 5000.0"));
        assertTrue(texts(a).contains("DMR \u20B9 2000.0"));
        a.findViewById(R.id.history_details).performClick();
        assertEquals(HistoryActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void prepaidLooksUpOperatorAndRecharges() throws Exception {
        CustomActivity a = dashboard();
        View v = tab(a, PrepaidFragment.class).getView();
        Spinner operators = (Spinner) v.findViewById(R.id.operator);
        // Four digits are enough to start the operator lookup, which puts the matching operator
        // first in the spinner.
        type(v, R.id.input_prepaidnumber, "9876");
        waitUntil("the looked-up operator", () -> ((OperatorItem2) operators.getItemAtPosition(0)).getName().equals("Vodafone"));
        type(v, R.id.input_prepaidnumber, "9876543210");
        type(v, R.id.input_amount, "100");
        v.findViewById(R.id.recharge).performClick();
        confirm();
        assertEquals("Recharge of 100 to 9876543210 successful", dialog("SUCCESS"));
        // The balance falls from 5000.00 to 4902.50, a drop of 97.50 against the face value of
        // 100, and the session holds the same figure.
        assertEquals("4902.50", balance());
        assertEquals("SUCCESS", server.store().transactions.get(0).get("status"));
        assertEquals("4902.50", new unnamed.SessionManager2(a).getBalance());
        // The header is redrawn later, so its one-decimal form is polled.
        waitUntil("the refreshed header", () -> texts(a).contains("Main \u20B9 4902.5"));
    }

    /** A second login in the same process (log out, log in) loads the balance again before the tabs. */
    @Test
    public void secondLoginRefreshesTheDashboard() throws Exception {
        dashboard();
        // Changing the stored balance between the two dashboards shows that the second login
        // fetches the balance again.
        server.store().users.get(USER).put("balance", "4321.00");
        assertTrue(texts(dashboard()).contains("Main \u20B9 4321.0"));
    }

    /** Asks for a prepaid Airtel recharge of the amount to 9812345678 and confirms it. */
    private View prepaid(String amount) throws Exception {
        View v = tab(dashboard(), PrepaidFragment.class).getView();
        pick((Spinner) v.findViewById(R.id.operator), "Airtel");
        type(v, R.id.input_prepaidnumber, "9812345678");
        type(v, R.id.input_amount, amount);
        v.findViewById(R.id.recharge).performClick();
        confirm();
        return v;
    }

    @Test
    public void prepaidShowsServerFailure() throws Exception {
        // 9000 is more than the 5000.00 balance, so the stub refuses the request and the balance
        // stays the same.
        prepaid("9000");
        assertEquals("Insufficient balance: 5000.00 available", dialog("INSUFFICIENT BALANCE"));
        assertEquals("5000.00", balance());
    }

    /** The connection fails without a reply: the screen says so rather than waiting for ever. */
    @Test
    public void prepaidShowsLostConnection() throws Exception {
        String rechargeUrl = AppConstants.urlRecharge;
        // Pointing the recharge URL at port 1 on the loopback address makes the request fail
        // without any reply from the stub.
        AppConstants.urlRecharge = "http://127.0.0.1:1/recharge";
        try {
            View v = prepaid("100");
            assertEquals(AppConstants.msgGenericError, dialog(v.getContext().getString(R.string.oops)));
        } finally {
            // urlRecharge is static and shared by every test, so it is restored even if an
            // assertion fails.
            AppConstants.urlRecharge = rechargeUrl;
        }
    }

    @Test
    public void prepaidFormRefusesEmptyNumberAndAmount() throws Exception {
        View v = tab(dashboard(), PrepaidFragment.class).getView();
        // With both fields empty, the number error is checked first. The amount error is checked
        // only after a number is typed.
        v.findViewById(R.id.recharge).performClick();
        assertEquals("Please enter a valid mobile number",
                ((TextInputLayout) v.findViewById(R.id.input_layout_prepaidnumber)).getError().toString());
        type(v, R.id.input_prepaidnumber, "9812345678");
        v.findViewById(R.id.recharge).performClick();
        assertEquals("Please enter a valid amount",
                ((TextInputLayout) v.findViewById(R.id.input_layout_amount)).getError().toString());
        // Neither refused attempt reached the stub.
        assertTrue(server.store().transactions.isEmpty());
    }

    @Test
    public void postpaidDthAndGasRecharge() throws Exception {
        CustomActivity a = dashboard();
        String[][] cases = {{"Airtel Postpaid", "9870012345"}, {"Tata Sky", "1122334455"}, {"Mahanagar Gas", "300400500"}};
        Class<?>[] tabs = {PostpaidRechargeFragment.class, DthFragment.class, GasFragment.class};
        // The DTH and gas tabs use the same field ids, so only the postpaid tab needs different
        // ones.
        int[] numbers = {R.id.input_postpaidnumber, R.id.input_dthnumber, R.id.input_dthnumber};
        int[] amounts = {R.id.input_amountpost, R.id.input_amount, R.id.input_amount};
        for (int i = 0; i < cases.length; i++) {
            // The cast is unchecked because the array holds Class<?>, though every entry is a
            // Fragment subclass.
            @SuppressWarnings("unchecked")
            View v = tab(a, (Class<Fragment>) tabs[i]).getView();
            pick((Spinner) v.findViewById(R.id.operator), cases[i][0]);
            type(v, numbers[i], cases[i][1]);
            type(v, amounts[i], "200");
            v.findViewById(R.id.recharge).performClick();
            confirm();
            dialog("SUCCESS");
            // Transactions are stored in request order, so index i holds the i-th case.
            assertEquals(cases[i][0], server.store().transactions.get(i).get("providername"));
        }
        // Three recharges of 200 leave 4411.00 rather than 4400.00, by the same stub accounting.
        assertEquals("4411.00", balance());
    }

    @Test
    public void electricityFetchesBillAndPaysIt() throws Exception {
        View v = tab(dashboard(), ElectricityFragment.class).getView();
        pick((Spinner) v.findViewById(R.id.operator), "BSES Rajdhani");
        type(v, R.id.input_accountnumber, "100200300");
        v.findViewById(R.id.view_bill).performClick();
        // The fetched bill fills both the bill text and the amount field with 450.00.
        waitUntil("the bill", () -> ((TextView) v.findViewById(R.id.b_amt)).getText().toString().equals("Bill Amount : \u20b9 450.00"));
        assertEquals("450.00", ((EditText) v.findViewById(R.id.input_amount)).getText().toString());
        // Paying the fetched bill leads to the result dialog without a confirm() step.
        v.findViewById(R.id.pay_btn).performClick();
        dialog("SUCCESS");
        // The 450.00 payment leaves 4555.00, and the account number is stored as the transaction's
        // mn.
        assertEquals("4555.00", balance());
        assertEquals("100200300", server.store().transactions.get(0).get("mn"));
    }

    @Test
    public void viewBillShowsTheBill() throws Exception {
        // dashboard() runs first so that the operators it loads are available to
        // ViewBillActivity's spinner.
        dashboard();
        ViewBillActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), ViewBillActivity.class));
        pick((Spinner) a.findViewById(R.id.operator), "BSES Rajdhani");
        // Here type() is given the content view, so the field is looked up inside it.
        type(a.findViewById(android.R.id.content), R.id.input_accountnumber, "100200300");
        a.findViewById(R.id.view_bill).performClick();
        // The bill is shown in a dialog rather than on the screen, so the latest dialog's bill_amt
        // text is polled.
        waitUntil("the bill dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.bill_amt) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bill_amt)).getText().toString().startsWith("Bill Amount : \u20b9 450.00"));
    }

    @Test
    public void billRequestReportsHttpErrors() throws Exception {
        login(USER);
        // The array slots hold the callback's code and message, because a lambda cannot assign to
        // local variables.
        String[] reply = new String[2];
        Map<String, String> p = new HashMap<>();
        // The request goes straight to BillListRequest with a path the stub does not serve.
        BillListRequest.getInstance(RuntimeEnvironment.getApplication()).sendRequest((c, m) -> {
            reply[0] = c;
            reply[1] = m;
        }, server.baseUrl() + "/ws/no-such-bill", p);
        waitUntil("the reply", () -> reply[0] != null);
        // The HTTP error reaches the callback as code "ERROR" with AppConstants.msgNotFound as the
        // message.
        assertEquals("ERROR", reply[0]);
        assertEquals(AppConstants.msgNotFound, reply[1]);
    }
}
