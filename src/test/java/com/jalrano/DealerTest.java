/*
 * Drives the dealer and vendor screens with Robolectric against the stub back end, then checks
 * both what the screens show and what the stub's store holds. Each test signs in through the login
 * screen first. It then opens a screen directly or through the dashboard menu, taps its controls
 * and waits on the main looper for the reply. Some tests set up data first by posting to the
 * stub's API, as another device would. The balance checks assume DEALER starts at 20000.00 and
 * VENDOR at 5000.00, as the credit and request tests show.
 */
package com.jalrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.jalrano.activity.*;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stubserver.DealerApi;
import unnamed.*;

/** Dealer panels, member management and payment requests, through the real screens. */
public class DealerTest extends AppTestBase {
    /**
     * A payment request from VENDOR is filed under DEALER, so DEALER is VENDOR's parent. The
     * downline test shows VENDOR's member name as Ravi Kumar.
     */
    private static final String VENDOR = "9800000001", DEALER = "9800000002";

    /** Each test loads the payment modes and banks again, as a fresh start of the app does. */
    @Before
    public void reloadLists() throws Exception {
        // Both flags are static, and Robolectric keeps static fields from test to test, so they
        // are set before every test rather than once.
        AppConstants.reloadPaymentModes = true;
        AppConstants.reloadBanks = true;
    }

    /** The first shown view with the id under root, or null. */
    private static View find(View root, int id) {
        // Walks the tree depth-first, checking each view before its children. A view matches only
        // if isShown, which also requires every ancestor to be visible, so a matching id inside a
        // hidden page is skipped; children of a hidden view are still walked but cannot match.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View row(Activity a, int id) throws Exception {
        // List rows appear only after the stub answers, so the row is polled for. The first
        // visible match is returned; with one request in the store, that is its row.
        waitUntil("a list row", () -> find(a.getWindow().getDecorView(), id) != null);
        return find(a.getWindow().getDecorView(), id);
    }

    @Test
    public void dealerPanelListsMembersByType() throws Exception {
        login(DEALER);
        DealerPanelActivity panel = open(DealerPanelActivity.class);
        // The retailer button starts UserListActivity. Robolectric only records the start, so
        // launch builds the screen from the captured intent.
        panel.findViewById(R.id.retailer_list).performClick();
        UserListActivity list = launch(nextStarted(panel));
        // The list arrives asynchronously, so the test waits for both names before checking the
        // title.
        waitUntil("the retailers", () -> texts(list).contains("Ravi Kumar") && texts(list).contains("Asha Patel"));
        assertTrue(texts(list).contains("Retailer list"));
    }

    @Test
    public void vendorMenuLeadsToVendorPanel() throws Exception {
        login(VENDOR);
        // tapMenu returns the dashboard, and the tapped row makes the dashboard start the panel.
        CustomActivity home = tapMenu(AppConstants.TITLE_VENDOR_PANEL);
        assertEquals(VendorPanelActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void searchFindsMemberByName() throws Exception {
        login(DEALER);
        UserListActivity list = open(UserListActivity.class);
        waitUntil("the list", () -> texts(list).contains("Ravi Kumar"));
        // Lower-case "asha" still finds "Asha Patel", so the search ignores case.
        type(list, R.id.user_name, "asha");
        list.findViewById(R.id.search).performClick();
        // Waits for Ravi Kumar to disappear rather than for Asha Patel to appear, because she is
        // already listed before the search and that wait would pass at once.
        waitUntil("the search result", () -> !texts(list).contains("Ravi Kumar"));
        assertTrue(texts(list).contains("Asha Patel"));
    }

    private void fillMember(Activity a, String username) {
        type(a, R.id.input_username, username);
        type(a, R.id.input_first, "Kiran Mehta");
        // The username doubles as the mobile number.
        type(a, R.id.input_number, username);
        type(a, R.id.input_address, "5 Station Road, Jaipur");
        type(a, R.id.input_email, "kiran@example.com");
    }

    @Test
    public void createdMemberCanLogInAndDuplicateIsRefused() throws Exception {
        // 9800000003 creates the member, and the new user is stored with it as parent, as checked
        // below.
        login("9800000003");
        CreateUserActivity form = open(CreateUserActivity.class);
        pick((Spinner) form.findViewById(R.id.role), "Retailer");
        pick((Spinner) form.findViewById(R.id.packages), "Retailer Standard");
        fillMember(form, "9811111111");
        form.findViewById(R.id.btn_add).performClick();
        assertEquals("User created successfully", dialogMessage());
        Map<String, String> made = server.store().users.get("9811111111");
        assertEquals("9800000003", made.get("parent"));
        // Picking "Retailer Standard" is stored as package "11".
        assertEquals("11", made.get("package"));
        // The stub's last OTP for the new number serves as its password, and a direct API login
        // with it must succeed.
        String password = server.store().lastOtp("9811111111");
        assertEquals("SUCCESS", new JSONObject(post("login", "uid=9811111111&pwd=" + password)).getString("statuscode"));

        Spinner packages = form.findViewById(R.id.packages);
        // Keeps the current adapter so the test can tell when the re-fetch replaces it. Picking
        // before then could select from a list that is about to be swapped out.
        Object shown = packages.getAdapter();
        pick((Spinner) form.findViewById(R.id.role), "Retailer");
        // The role fetches the packages again; their list replaces the one shown.
        waitUntil("the fetched packages", () -> packages.getAdapter() != shown);
        pick(packages, "Retailer Standard");
        fillMember(form, "9811111111");
        form.findViewById(R.id.btn_add).performClick();
        // Submitting the same username a second time is refused with this message.
        assertEquals("User name already exists", dialogMessage());
    }

    @Test
    public void createUserRefusesEmptyName() throws Exception {
        login("9800000003");
        CreateUserActivity form = open(CreateUserActivity.class);
        pick((Spinner) form.findViewById(R.id.role), "Retailer");
        pick((Spinner) form.findViewById(R.id.packages), "Retailer Standard");
        fillMember(form, "9811111111");
        // Every other field stays valid, so the empty first name alone must stop the member from
        // being stored.
        type(form, R.id.input_first, "");
        form.findViewById(R.id.btn_add).performClick();
        assertFalse(server.store().users.containsKey("9811111111"));
    }

    @Test
    public void creditMovesBalanceAndOverdraftIsRefused() throws Exception {
        login(DEALER);
        CreditandDebitActivity screen = open(CreditandDebitActivity.class);
        pick((Spinner) screen.findViewById(R.id.select_paymentmode), "Cash");
        type(screen, R.id.input_username, VENDOR);
        type(screen, R.id.input_amount, "500");
        type(screen, R.id.input_info, "counter cash");
        screen.findViewById(R.id.btn_credit_debit).performClick();
        // 500 moves from DEALER (20000.00 to 19500.00) to VENDOR (5000.00 to 5500.00), and the
        // stub records two statement entries.
        assertEquals("Balance credited to " + VENDOR, dialogMessage());
        assertEquals("19500.00", server.store().users.get(DEALER).get("balance"));
        assertEquals("5500.00", server.store().users.get(VENDOR).get("balance"));
        assertEquals(2, server.store().statements.size());
        // The balance refresh that follows a credit clears the form.
        waitUntil("the form cleared", () -> ((EditText) screen.findViewById(R.id.input_amount)).getText().length() == 0);

        // The payment mode is picked again after the form was cleared.
        pick((Spinner) screen.findViewById(R.id.select_paymentmode), "Cash");
        type(screen, R.id.input_username, VENDOR);
        type(screen, R.id.input_amount, "999999");
        type(screen, R.id.input_info, "too much");
        screen.findViewById(R.id.btn_credit_debit).performClick();
        // 999999 is more than DEALER's remaining 19500.00. VENDOR stays at 5500.00, so nothing
        // moved.
        assertEquals("Insufficient balance", dialogMessage());
        assertEquals("5500.00", server.store().users.get(VENDOR).get("balance"));
    }

    @Test
    public void downlineShowsMemberTransactions() throws Exception {
        // VENDOR signs in and recharges 49 to 9876543210 over the raw API, using the apiToken from
        // that login, so the transaction exists before DEALER looks for it.
        String token = new JSONObject(post("login", "uid=" + VENDOR + "&pwd=1234")).getString("apiToken");
        post("recharge", "apiToken=" + token + "&op=1&mn=9876543210&amt=49");
        login(DEALER);
        DownActivity screen = open(DownActivity.class);
        // The member spinner lists VENDOR by its name, Ravi Kumar.
        pick((Spinner) screen.findViewById(R.id.status), "Ravi Kumar");
        screen.findViewById(R.id.icon_search).performClick();
        waitUntil("the transaction", () -> texts(screen).contains("9876543210"));
    }

    @Test
    public void memberRequestsListsAndDeletes() throws Exception {
        login(VENDOR);
        PaymentRequestActivity screen = open(PaymentRequestActivity.class);
        pick((Spinner) screen.findViewById(R.id.select_paymentmode), "NEFT");
        type(screen, R.id.input_amount, "300");
        type(screen, R.id.input_info, "UTR 12345");
        screen.findViewById(R.id.btn_payment_request).performClick();
        assertEquals("Payment request sent", dialogMessage());
        // The stored request names VENDOR's parent, DEALER, and starts as Pending.
        Map<String, String> r = DealerApi.requests(server.store()).get(0);
        assertEquals(DEALER, r.get("parent"));
        assertEquals("Pending", r.get("status"));

        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the pager lists the member's own requests, where each row has a delete button.
        row(screen, R.id.delete).performClick();
        confirm();
        assertEquals("Payment request deleted", dialogMessage());
        assertTrue(DealerApi.requests(server.store()).isEmpty());
    }

    @Test
    public void dealerAcceptsPendingRequest() throws Exception {
        // Files the request over the API as VENDOR; paymentmodeid and bankid refer to entries of
        // the stub's lists.
        post("paymentrequest", "uid=" + VENDOR + "&amt=300&paymentmodeid=2&bankid=1&wallet=main&paymentinfo=UTR");
        login(DEALER);
        UserPaymentRequestActivity screen = open(UserPaymentRequestActivity.class);
        row(screen, R.id.accept).performClick();
        confirm();
        // Acceptance is seen through the stored status, not a dialog. 300 then moves from DEALER
        // (20000.00 to 19700.00) to VENDOR (5000.00 to 5300.00).
        waitUntil("the request accepted", () -> "Accepted".equals(requestStatus()));
        assertEquals("19700.00", server.store().users.get(DEALER).get("balance"));
        assertEquals("5300.00", server.store().users.get(VENDOR).get("balance"));
    }

    @Test
    public void dealerRejectsPendingRequestWithoutMovingBalance() throws Exception {
        post("paymentrequest", "uid=" + VENDOR + "&amt=300&paymentmodeid=2&bankid=1&wallet=main&paymentinfo=UTR");
        login(DEALER);
        UserPaymentRequestActivity screen = open(UserPaymentRequestActivity.class);
        row(screen, R.id.reject).performClick();
        confirm();
        assertEquals("Payment request rejected", dialogMessage());
        assertEquals("Rejected", requestStatus());
        // A rejection leaves VENDOR at its starting 5000.00.
        assertEquals("5000.00", server.store().users.get(VENDOR).get("balance"));
    }

    private String requestStatus() {
        // Returns null while the store holds no request, because get(0) then throws, so waitUntil
        // keeps polling instead of failing.
        try {
            return DealerApi.requests(server.store()).get(0).get("status");
        } catch (Exception e) {
            return null;
        }
    }
}
