/*
 * Tests the history, transaction search, daily report, account-fills, commission and notification
 * screens by driving the real activities against the stub server's store. Each test first logs in
 * as the seeded user, since recharge() needs the token saved in the field. It then seeds data in
 * one of two ways: through the recharge endpoint, or by writing a DMR transfer straight into the
 * store. Rows are read back by binding them through the sticky list's adapter. The worked figures
 * rest on the user's seeded balances of 5000.00 and 2000.00 DMR, and on the 2.5% commission shown
 * by the report test.
 */
package com.jalrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrano.activity.AccountFillsActivity;
import com.jalrano.activity.DMRAccountFillsActivity;
import com.jalrano.activity.DMRHistoryActivity;
import com.jalrano.activity.ExpandableSocialListViewActivity;
import com.jalrano.activity.HistoryActivity;
import com.jalrano.activity.NotificationsActivity;
import com.jalrano.activity.ReportActivity;
import com.jalrano.activity.TransactionActivity;
import com.jalrano.service.MyFirebaseMessagingService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.ReportsApi;
import unnamed.AppConstants;

/** Reports and notifications, driven through the real screens against the stub back end. */
public class ReportsTest extends AppTestBase {
    /**
     * The seeded account every test logs in as. transfer() also writes its DMR balance and
     * transactions under this key.
     */
    private static final String USER = "9800000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private String token;


    /** A recharge through the recharge endpoint, as the recharge screen makes it; returns its reqid. */
    private String recharge(String mn, String amt) throws Exception {
        // Posts a form body with the operator fixed at 1. The reply is parsed as JSON and its
        // reqid returned, so a reply without reqid throws. The token field must already hold a
        // login token.
        return new JSONObject(post("recharge", "apiToken=" + token + "&op=1&mn=" + mn + "&amt=" + amt)).getString("reqid");
    }

    /** A money transfer of the DMR wallet as the SP transfer records it. */
    private void transfer(String amount, String dmrBalanceAfter) {
        // The record is written straight into the store rather than through an endpoint. The
        // user's DMR balance is overwritten with the given after-value, so callers pass the
        // running balance themselves.
        Map<String, String> t = new LinkedHashMap<>();
        t.put("id", server.store().newId());
        t.put("user", USER);
        t.put("amount", amount);
        t.put("status", "SUCCESS");
        t.put("timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        t.put("type", "spdmr-transfer");
        server.store().users.get(USER).put("dmrbalance", dmrBalanceAfter);
        t.put("dmrbalance", dmrBalanceAfter);
        server.store().transactions.add(t);
    }

    /**
     * The adapter may still be null before the screen's first reply arrives, which is why waitRows
     * checks for null first.
     */
    private static ListAdapter rows(Activity a) {
        return ((StickyListHeadersListView) a.findViewById(R.id.activity_stickylistheaders_listview)).getAdapter();
    }

    private static int waitRows(Activity a, int count) throws Exception {
        // Polls until the adapter exists and holds exactly count rows. A count of 0 therefore also
        // waits for an adapter to be set.
        waitUntil(count + " rows", () -> rows(a) != null && rows(a).getCount() == count);
        return count;
    }

    /** The text of a view of the row at the position, as the list binds it. */
    private static String rowText(Activity a, int position, int id) {
        StickyListHeadersListView list = a.findViewById(R.id.activity_stickylistheaders_listview);
        // Passing a null convert view makes the adapter inflate and bind a fresh row at that
        // position. This binding is what lets the paging tests reach the last row without
        // scrolling.
        return ((TextView) rows(a).getView(position, null, list.getWrappedList()).findViewById(id)).getText().toString();
    }

    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsRechargesNewestFirstAndFiltersByNumberAndStatus() throws Exception {
        // The token is kept in the field so the recharge() calls below can use it.
        token = login(USER).getToken();
        recharge("9812000001", "10");
        recharge("9812000002", "20");
        // A recharge of 9000 is more than the 4970.75 left after the first two, so it fails with
        // an insufficient-balance summary. Being newest, it is row 0, which puts the recharge of
        // 20 at row 1.
        recharge("9812000003", "9000");
        HistoryActivity a = open(HistoryActivity.class);
        waitRows(a, 3);
        assertTrue(rowText(a, 1, R.id.summary).contains("9812000002"));
        assertEquals("\u20B9 -20.00 DR", rowText(a, 1, R.id.deduction));

        ((TextView) a.findViewById(R.id.inputnumber)).setText("9812000001");
        a.findViewById(R.id.icon_search).performClick();
        waitRows(a, 1);
        // For the recharge of 10, the amount view shows 4990.25: the opening 5000.00, minus 10,
        // plus 0.25 commission at 2.5%.
        assertEquals("\u20B9 4990.25", rowText(a, 0, R.id.amount));

        ((TextView) a.findViewById(R.id.inputnumber)).setText("");
        // The number is cleared first so that the status filter alone picks the failed recharge.
        pick(a.findViewById(R.id.status), "FAILED");
        a.findViewById(R.id.icon_search).performClick();
        waitUntil("the failed recharge", () -> rows(a).getCount() == 1
                && rowText(a, 0, R.id.summary).startsWith("Insufficient balance"));
    }

    @Test
    public void historyRefusesADateNotInTheApiFormat() throws Exception {
        login(USER);
        HistoryActivity a = open(HistoryActivity.class);
        ((TextView) a.findViewById(R.id.inputDate1)).setText("05-03-2024");
        // The error is read straight after setText with no search click, so the layout is
        // validated as the text changes.
        CharSequence error = ((android.support.design.widget.TextInputLayout) a.findViewById(R.id.input_layout_date1)).getError();
        assertEquals(a.getString(R.string.err_msg_date), String.valueOf(error));
    }

    @Test
    public void historyPagesWhenTheLastRowShows() throws Exception {
        token = login(USER).getToken();
        for (int i = 0; i < 51; i++) {
            // Numbers run from 9812000010 to 9812000060. With the newest first, the oldest,
            // 9812000010, is the 51st row.
            recharge("98120000" + (10 + i), "1");
        }
        // This is a static flag and is set before the screen opens. Without it, binding the last
        // row would not ask for the next page.
        AppConstants.hasMorePages = true;
        HistoryActivity a = open(HistoryActivity.class);
        waitRows(a, 50);
        // Binding row 49, the last of the first page of 50, triggers the load of the next page.
        rowText(a, 49, R.id.summary);
        waitRows(a, 51);
        assertTrue(rowText(a, 50, R.id.summary).contains("9812000010"));
    }

    @Test
    public void dmrHistoryPagesFromTheDmrEndpoint() throws Exception {
        token = login(USER).getToken();
        // This recharge adds a main-wallet transaction alongside the 51 DMR transfers. The list is
        // then expected to page to exactly 51 rows.
        recharge("9812000001", "10");
        for (int i = 0; i < 51; i++) {
            // The after-balances run 2000, 1995, down to 1750 for i = 50. Each row deducts 5.00,
            // including the oldest, which is row 50.
            transfer("5", String.valueOf(2000 - 5 * i));
        }
        AppConstants.hasMorePages = true;
        DMRHistoryActivity a = open(DMRHistoryActivity.class);
        waitRows(a, 50);
        rowText(a, 49, R.id.summary);
        waitRows(a, 51);
        assertEquals("\u20B9 -5.00 DR", rowText(a, 50, R.id.deduction));
    }

    @Test
    public void searchFindsATransactionAndRaisesAComplaint() throws Exception {
        token = login(USER).getToken();
        String reqid = recharge("9812000001", "10");
        TransactionActivity a = open(TransactionActivity.class);
        ((TextView) a.findViewById(R.id.search_trans)).setText(reqid);
        a.findViewById(R.id.search_btn1).performClick();
        waitRows(a, 1);
        assertEquals("Req. ID : " + reqid, rowText(a, 0, R.id.reqid));

        StickyListHeadersListView list = a.findViewById(R.id.activity_stickylistheaders_listview);
        // Clicks the refund button on a freshly bound copy of row 0. The first dialog asks for
        // confirmation, and the second reports the result.
        rows(a).getView(0, null, list.getWrappedList()).findViewById(R.id.request_refund).performClick();
        nextDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(text(nextDialog(), android.R.id.message).startsWith("Complaint registered"));
        // The transaction at index 0 is the only one recorded, so the complaint flag and the
        // notification naming the reqid both come from this request.
        assertEquals("true", server.store().transactions.get(0).get("isrefundrequest"));
        assertTrue(server.store().notifications.get(0).get("body").contains(reqid));
    }

    @Test
    public void searchOfAnUnknownIdAndAServerErrorAreReported() throws Exception {
        login(USER);
        TransactionActivity a = open(TransactionActivity.class);
        ((TextView) a.findViewById(R.id.search_trans)).setText("424242");
        a.findViewById(R.id.search_btn1).performClick();
        assertEquals("No Record Found!", text(nextDialog(), android.R.id.message));

        // Replaces the search route with one that throws, so the app receives a server error and
        // shows its internal-error message.
        server.on("/ws/mobile/v5/tranSearch", p -> { throw new IllegalStateException("down"); });
        try {
            ((TextView) a.findViewById(R.id.search_trans)).setText("424242");
            a.findViewById(R.id.search_btn1).performClick();
            assertEquals(AppConstants.msgInternalError, text(nextDialog(), android.R.id.message));
        } finally {
            // Re-registers the stub's report routes in the finally block, so the throwing route
            // does not outlive this test even if an assertion fails.
            ReportsApi.register(server);
        }
    }

    @Test
    public void reportShowsTheDaysMainAndDmrFigures() throws Exception {
        token = login(USER).getToken();
        recharge("9812000001", "100");
        transfer("50", "1950.00");
        ReportActivity a = open(ReportActivity.class);
        // Only the DMR total is waited for; the main figures are read straight after it.
        waitUntil("DMR report", () -> "50.00".equals(((TextView) a.findViewById(R.id.dmr_totalrecharge)).getText().toString()));
        assertEquals("5000.00", ((TextView) a.findViewById(R.id.main_openingbal)).getText().toString());
        assertEquals("100.00", ((TextView) a.findViewById(R.id.main_totalrecharge)).getText().toString());
        // The commission is 2.5% of 100, which is 2.50. The closing balance is 5000.00 − 100 +
        // 2.50 = 4902.50.
        assertEquals("2.50", ((TextView) a.findViewById(R.id.main_commission)).getText().toString());
        assertEquals("4902.50", ((TextView) a.findViewById(R.id.main_closingbalance)).getText().toString());
        assertEquals("2000.00", ((TextView) a.findViewById(R.id.dmr_openingbal)).getText().toString());
    }

    @Test
    public void accountFillsListDebitsWithRunningBalance() throws Exception {
        token = login(USER).getToken();
        recharge("9812000001", "10");
        recharge("9812000002", "20");
        AccountFillsActivity a = open(AccountFillsActivity.class);
        waitRows(a, 2);
        // Row 0 is the newer recharge of 20. Debits show one decimal place, while balances show
        // what the server sent.
        assertEquals("20.0", rowText(a, 0, R.id.dr));
        // 4990.25 − 20 + 0.50 commission = 4970.75. The older row keeps 4990.25, giving a running
        // balance per row.
        assertEquals("4970.75", rowText(a, 0, R.id.bal));
        assertEquals("4990.25", rowText(a, 1, R.id.bal));

        transfer("30", "1970.00");
        DMRAccountFillsActivity d = open(DMRAccountFillsActivity.class);
        waitRows(d, 1);
        assertEquals("30.0", rowText(d, 0, R.id.dr));
        // The balance is the after-value 1970.00 passed to transfer(), shown here with one decimal
        // place.
        assertEquals("1970.0", rowText(d, 0, R.id.bal));
    }

    @Test
    public void commissionListsProvidersByType() throws Exception {
        login(USER);
        ExpandableSocialListViewActivity a = open(ExpandableSocialListViewActivity.class);
        ExpandableListView list = a.findViewById(R.id.commission_list);
        // The adapter is set only once the commission reply has been handled, so the group count
        // is read after that.
        waitUntil("commission", () -> list.getExpandableListAdapter() != null);
        assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);
    }

    @Test
    public void notificationsAreListedAndCleared() throws Exception {
        login(USER);
        // Adds the notification directly to the store for this user, so the screen's first fetch
        // returns exactly one row.
        ReportsApi.notify(server.store(), USER, "Offer", "Double commission today");
        NotificationsActivity a = open(NotificationsActivity.class);
        waitRows(a, 1);
        assertEquals("Double commission today", rowText(a, 0, R.id.message));
        a.findViewById(R.id.btn_clear).performClick();
        waitRows(a, 0);
        // Clearing empties the store as well as the list, not just the screen.
        assertTrue(server.store().notifications.isEmpty());
    }

    @Test
    public void pushPostsANotificationThatOpensTheNotifications() throws Exception {
        // No login is needed here: the service is built on its own and the message is handed to it
        // directly.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("title", "Offer");
        data.put("body", "Double commission today");
        // The icon value is left empty, so no image needs to be fetched.
        data.put("icon", "");
        service.onMessageReceived(new RemoteMessage("server", data, null));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Offer", n.extras.getString(android.app.Notification.EXTRA_TITLE));
        // The saved intent of the content pending intent is what a tap would start. The body
        // travels as an extra so the notifications screen can show it.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationsActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Double commission today", opens.getStringExtra("body"));
    }
}
