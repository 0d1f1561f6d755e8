/*
 * Part of the back-end stand-in (see StubServer): reports. Recharge history and DMR history (with
 * number, status and date filters and offset/rows paging, newest first), the search of one
 * transaction, a complaint (refund request) on a transaction, the balance statement of the main
 * and the DMR wallet with the running balance, the balance report for a date range, and the
 * user's notifications with their clearing. Everything is answered from what the other areas
 * recorded in the Store (transactions, statements, notifications); a complaint changes the
 * transaction's refund flags and leaves a notification for the user. The commission list joins
 * RechargeApi's operators with the rates per provider type of reports.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReportsApi {
    static final String BASE = "/ws/mobile/v5";

    private ReportsApi() {
    }

    /** Registers (or registers again) this area's routes. */
    public static void register(StubServer server) {
        Store store = server.store();
        server.on(BASE + "/transactions", p -> history(store, p, false));
        server.on(BASE + "/transactionsdmr", p -> history(store, p, true));
        server.on(BASE + "/tranSearch", p -> search(store, p));
        server.on(BASE + "/complaint", p -> complaint(store, p));
        server.on(BASE + "/mystatementnew", p -> statement(store, p, false));
        server.on(BASE + "/mystatementnewdmr", p -> statement(store, p, true));
        server.on(BASE + "/todaysreport", p -> report(store, p, false));
        server.on(BASE + "/todaysreportdmr", p -> report(store, p, true));
        server.on(BASE + "/notifications", p -> notifications(store, p));
        server.on(BASE + "/clearnotifications", p -> clearNotifications(store, p));
        server.on(BASE + "/commission", p -> commission(store, p));
    }

    /** The user of the request's apiToken or, for the requests that send only it, of its uid. */
    private static Map<String, String> user(Store store, Map<String, String> p) {
        Map<String, String> user = store.userByToken(p.get("apiToken"));
        if (user == null && !p.containsKey("apiToken") && p.get("uid") != null) {
            user = store.users.get(p.get("uid"));
        }
        return user;
    }

    private static String expired() throws Exception {
        return Store.reply("FAILED", "Session expired, please login again").toString();
    }

    /** A money-transfer (DMR wallet) record: SP transfers carry type "spdmr-…", RBL ones a transfer type. */
    private static boolean isDmr(Map<String, String> t) {
        return t.getOrDefault("type", "").startsWith("spdmr") || t.containsKey("transfertype");
    }

    /** The record's time as "yyyy-MM-dd'T'HH:mm:ss". */
    private static String time(Map<String, String> t) {
        return t.getOrDefault("timestamp", "null").replace(' ', 'T');
    }

    /** Whether the record's day lies within dt1..dt2 (either may be empty: no bound). */
    private static boolean inRange(Map<String, String> t, Map<String, String> p) {
        String day = time(t).length() >= 10 ? time(t).substring(0, 10) : "";
        String from = p.getOrDefault("dt1", "");
        String to = p.getOrDefault("dt2", "");
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    /** The page offset..offset+rows of the list (rows missing: all). */
    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int offset = Integer.parseInt(p.getOrDefault("offset", "0").isEmpty() ? "0" : p.get("offset"));
        String rows = p.getOrDefault("rows", "");
        int end = rows.isEmpty() ? list.size() : Math.min(list.size(), offset + Integer.parseInt(rows));
        return offset >= end ? new ArrayList<>() : list.subList(offset, end);
    }

    private static BigDecimal money(String text) {
        try {
            return new BigDecimal(text == null || text.isEmpty() ? "0" : text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String text(BigDecimal value) {
        return value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * uid (first page) or apiToken (later pages), dt1, dt2, mn (number filter), status ("" for all),
     * offset, rows: the user's recharges (or DMR transfers), newest first, as
     * [{summary, deduction (negative for a debit), balance, status, timestamp, isrefundrequest,
     * isrefundprocessed, tranid}]; "[]" when there are none (or no more).
     */
    private static String history(Store store, Map<String, String> p, boolean dmr) throws Exception {
        Map<String, String> user = user(store, p);
        if (user == null) {
            return expired();
        }
        String number = p.getOrDefault("mn", "").trim();
        String status = p.getOrDefault("status", "").trim();
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = store.transactions.size() - 1; i >= 0; i--) {
            Map<String, String> t = store.transactions.get(i);
            String account = t.getOrDefault("mn", t.getOrDefault("BankAccountNumber", t.getOrDefault("Remitter", "")));
            if (user.get("username").equals(t.get("user")) && isDmr(t) == dmr && inRange(t, p)
                    && account.contains(number) && (status.isEmpty() || status.equalsIgnoreCase(t.get("status")))) {
                found.add(t);
            }
        }
        JSONArray rows = new JSONArray();
        for (Map<String, String> t : page(found, p)) {
            BigDecimal debit = money(t.getOrDefault("deduction", "SUCCESS".equals(t.get("status")) ? t.get("amount") : "0"));
            String summary = t.getOrDefault("summary", t.containsKey("BankName")
                    ? "Transfer to " + t.get("BankName") + " " + t.getOrDefault("BankAccountNumber", "")
                    : "Money transfer " + t.getOrDefault("type", ""));
            rows.put(new JSONObject().put("summary", summary).put("deduction", text(debit.negate()))
                    .put("balance", t.getOrDefault("balance", t.getOrDefault("dmrbalance", "0.00")))
                    .put("status", t.getOrDefault("status", "")).put("timestamp", time(t))
                    .put("isrefundrequest", t.getOrDefault("isrefundrequest", "false"))
                    .put("isrefundprocessed", t.getOrDefault("isrefundprocessed", "false"))
                    .put("tranid", t.getOrDefault("tranid", t.get("id"))));
        }
        return rows.toString();
    }

    /** The user's transaction with this id (its id, request id or transaction id), or null. */
    private static Map<String, String> transaction(Store store, Map<String, String> user, String id) {
        for (Map<String, String> t : store.transactions) {
            if (user.get("username").equals(t.get("user")) && id != null && !id.isEmpty()
                    && (id.equals(t.get("id")) || id.equals(t.get("reqid")) || id.equals(t.get("tranid")))) {
                return t;
            }
        }
        return null;
    }

    /**
     * apiToken, reqid (the id searched for): the transaction as [{providername, mn, amt, optranid,
     * status, timestamp, isrefundrequest, isrefundprocessed, reqid, tranid}], or "[]".
     */
    private static String search(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = user(store, p);
        if (user == null) {
            return expired();
        }
        Map<String, String> t = transaction(store, user, p.getOrDefault("reqid", "").trim());
        JSONArray rows = new JSONArray();
        if (t != null) {
            rows.put(new JSONObject().put("providername", t.getOrDefault("providername", t.getOrDefault("BankName", "")))
                    .put("mn", t.getOrDefault("mn", t.getOrDefault("BankAccountNumber", "")))
                    .put("amt", t.getOrDefault("amt", t.getOrDefault("amount", "0")))
                    .put("optranid", t.getOrDefault("optranid", t.getOrDefault("UTR", "")))
                    .put("status", t.getOrDefault("status", "")).put("timestamp", time(t))
                    .put("isrefundrequest", t.getOrDefault("isrefundrequest", "false"))
                    .put("isrefundprocessed", t.getOrDefault("isrefundprocessed", "false"))
                    .put("reqid", t.getOrDefault("reqid", t.get("id")))
                    .put("tranid", t.getOrDefault("tranid", t.get("id"))));
        }
        return rows.toString();
    }

    /**
     * apiToken, reqid (request or transaction id): registers a complaint on the user's transaction,
     * which marks it refund-requested and pending, and notifies the user. FAILED for an unknown
     * transaction or one already complained about.
     */
    private static String complaint(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = user(store, p);
        if (user == null) {
            return expired();
        }
        Map<String, String> t = transaction(store, user, p.getOrDefault("reqid", "").trim());
        if (t == null) {
            return Store.reply("FAILED", "Transaction not found").toString();
        }
        if ("true".equals(t.get("isrefundrequest"))) {
            return Store.reply("FAILED", "A complaint on this transaction is already registered").toString();
        }
        t.put("isrefundrequest", "true");
        t.put("isrefundprocessed", "0");
        String id = t.getOrDefault("tranid", t.get("id"));
        notify(store, user.get("username"), "Complaint", "Your complaint on transaction " + id + " is registered");
        return Store.reply("SUCCESS", "Complaint registered for transaction " + id).toString();
    }

    /** Keeps a notification for the user, as the server would push it. */
    public static void notify(Store store, String username, String title, String body) {
        Map<String, String> n = new LinkedHashMap<>();
        n.put("id", store.newId());
        n.put("user", username);
        n.put("title", title);
        n.put("body", body);
        n.put("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        store.notifications.add(n);
    }

    /**
     * The user's balance movements of one wallet, oldest first, each {id, credit, debit, balance,
     * summary, timestamp}. The main wallet's come from the statements; the DMR wallet's from the
     * statements marked wallet "dmr" and the successful DMR transfers, with the balance after each
     * worked back from the present DMR balance.
     */
    private static List<Map<String, String>> movements(Store store, Map<String, String> user, boolean dmr) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> s : store.statements) {
            if (user.get("username").equals(s.get("user")) && "dmr".equals(s.get("wallet")) == dmr) {
                list.add(s);
            }
        }
        if (!dmr) {
            return list;
        }
        for (Map<String, String> t : store.transactions) {
            if (user.get("username").equals(t.get("user")) && isDmr(t) && "SUCCESS".equals(t.get("status"))) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("id", t.get("id"));
                m.put("credit", "0.00");
                m.put("debit", text(money(t.get("amount"))));
                m.put("summary", "Money transfer " + t.getOrDefault("BankAccountNumber", t.getOrDefault("type", "")));
                m.put("timestamp", time(t));
                m.put("transfer", "true");
                list.add(m);
            }
        }
        list.sort((a, b) -> time(a).compareTo(time(b)));
        BigDecimal after = money(user.get("dmrbalance"));
        for (int i = list.size() - 1; i >= 0; i--) {
            Map<String, String> m = new LinkedHashMap<>(list.get(i));
            m.put("balance", text(after));
            list.set(i, m);
            after = after.add(money(m.get("debit"))).subtract(money(m.get("credit")));
        }
        return list;
    }

    /**
     * apiToken (main wallet; also its later pages) or uid (DMR wallet), dt1, dt2, offset, rows: the
     * wallet's credits and debits within the dates, newest first, as [{id, credit, debit, balance,
     * summary, timestamp}]; "[]" when there are none (or no more).
     */
    private static String statement(Store store, Map<String, String> p, boolean dmr) throws Exception {
        Map<String, String> user = user(store, p);
        if (user == null) {
            return expired();
        }
        List<Map<String, String>> found = new ArrayList<>();
        List<Map<String, String>> all = movements(store, user, dmr);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (inRange(all.get(i), p)) {
                found.add(all.get(i));
            }
        }
        JSONArray rows = new JSONArray();
        for (Map<String, String> s : page(found, p)) {
            rows.put(new JSONObject().put("id", s.get("id")).put("credit", s.getOrDefault("credit", "0.00"))
                    .put("debit", s.getOrDefault("debit", "0.00")).put("balance", s.get("balance"))
                    .put("summary", s.getOrDefault("summary", "")).put("timestamp", time(s)));
        }
        return rows.toString();
    }

    /**
     * apiToken, dt1, dt2: the wallet's balance report for the dates, {user, Rolename, openingbal,
     * addbalance, baltransfer, addoldrefund, commission, surcharge, totalrecharge, closingbalance,
     * expectedclosing, diff}. Credits count as added balance (refunds as old refunds), debits of
     * a recharge or transfer as recharge and other debits as balance transferred; a recharge's
     * commission, credited with it, as commission.
     */
    private static String report(Store store, Map<String, String> p, boolean dmr) throws Exception {
        Map<String, String> user = user(store, p);
        if (user == null) {
            return expired();
        }
        String to = p.getOrDefault("dt2", "");
        BigDecimal closing = money(user.get(dmr ? "dmrbalance" : "balance"));
        BigDecimal add = BigDecimal.ZERO, refund = BigDecimal.ZERO, transfer = BigDecimal.ZERO,
                recharge = BigDecimal.ZERO, commission = BigDecimal.ZERO, surcharge = BigDecimal.ZERO;
        for (Map<String, String> m : movements(store, user, dmr)) {
            BigDecimal credit = money(m.get("credit"));
            BigDecimal debit = money(m.get("debit"));
            if (!to.isEmpty() && time(m).substring(0, 10).compareTo(to) > 0) {
                closing = closing.subtract(credit).add(debit).subtract(money(m.get("commission")));
            } else if (inRange(m, p)) {
                if (m.getOrDefault("summary", "").toLowerCase().contains("refund")) {
                    refund = refund.add(credit);
                } else {
                    add = add.add(credit);
                }
                boolean spent = "true".equals(m.get("transfer")) || transaction(store, user, m.get("id")) != null;
                if (spent) {
                    recharge = recharge.add(debit);
                } else {
                    transfer = transfer.add(debit);
                }
                commission = commission.add(money(m.get("commission")));
                surcharge = surcharge.add(money(m.get("surcharge")));
            }
        }
        BigDecimal opening = closing.subtract(add).subtract(refund).add(transfer).add(recharge).subtract(commission).add(surcharge);
        BigDecimal expected = opening.add(add).add(refund).add(commission).subtract(transfer).subtract(recharge).subtract(surcharge);
        return new JSONObject().put("user", user.get("firstname") + " " + user.get("lastname"))
                .put("Rolename", user.get("role")).put("openingbal", text(opening)).put("addbalance", text(add))
                .put("baltransfer", text(transfer)).put("addoldrefund", text(refund))
                .put("commission", text(commission)).put("surcharge", text(surcharge))
                .put("totalrecharge", text(recharge)).put("closingbalance", text(closing))
                .put("expectedclosing", text(expected)).put("diff", text(closing.subtract(expected))).toString();
    }

    /** mobile (the user name): the user's notifications, newest first, as [{id, message, timestamp}]. */
    private static String notifications(Store store, Map<String, String> p) throws Exception {
        String mobile = p.getOrDefault("mobile", "");
        if (!store.users.containsKey(mobile)) {
            return Store.reply("FAILED", "User not found").toString();
        }
        JSONArray rows = new JSONArray();
        for (int i = store.notifications.size() - 1; i >= 0; i--) {
            Map<String, String> n = store.notifications.get(i);
            if (mobile.equals(n.get("user"))) {
                rows.put(new JSONObject().put("id", n.getOrDefault("id", String.valueOf(i)))
                        .put("message", n.getOrDefault("message", n.getOrDefault("body", "")))
                        .put("timestamp", n.getOrDefault("timestamp", "")));
            }
        }
        return rows.toString();
    }

    /** mobile, id ("" for all): removes the user's notification(s). */
    private static String clearNotifications(Store store, Map<String, String> p) throws Exception {
        String mobile = p.getOrDefault("mobile", "");
        if (!store.users.containsKey(mobile)) {
            return Store.reply("FAILED", "User not found").toString();
        }
        String id = p.getOrDefault("id", "");
        boolean removed = store.notifications.removeIf(n -> mobile.equals(n.get("user"))
                && (id.isEmpty() || id.equals(n.get("id"))));
        return removed ? Store.reply("SUCCESS", "Notifications cleared").toString()
                : Store.reply("FAILED", "No notifications to clear").toString();
    }

    /**
     * uid or apiToken: the enabled operators grouped by provider type, each with the commission of
     * its type, as [{providertype, icon, providerscount, data: [{providername, providercode,
     * ispercent, commission, isslab, slabcount, slab: [{min, max, ispercent, commission}]}]}].
     */
    private static String commission(Store store, Map<String, String> p) throws Exception {
        if (user(store, p) == null) {
            return expired();
        }
        JSONObject rates = rates();
        Map<String, JSONObject> types = new LinkedHashMap<>();
        JSONArray ops = RechargeApi.state(store).seed.getJSONArray("operators");
        for (int i = 0; i < ops.length(); i++) {
            JSONObject op = ops.getJSONObject(i);
            String type = op.getString("providertype");
            if (!"true".equals(op.optString("isenabled")) || !rates.has(type)) {
                continue;
            }
            JSONObject rate = rates.getJSONObject(type);
            JSONArray slab = rate.optJSONArray("slab");
            JSONObject group = types.computeIfAbsent(type, k -> new JSONObject());
            if (!group.has("data")) {
                group.put("providertype", type).put("icon", type.toLowerCase() + ".png").put("data", new JSONArray());
            }
            group.getJSONArray("data").put(new JSONObject().put("providername", op.getString("providername"))
                    .put("providercode", Integer.parseInt(op.getString("providercode")))
                    .put("ispercent", rate.getBoolean("ispercent")).put("commission", rate.getString("commission"))
                    .put("isslab", slab != null).put("slabcount", slab == null ? 0 : slab.length())
                    .put("slab", slab == null ? new JSONArray() : slab));
            group.put("providerscount", group.getJSONArray("data").length());
        }
        return new JSONArray(types.values()).toString();
    }

    private static JSONObject rates;

    /** The commission rates by provider type (reports.json, read once), as the commission endpoint serves them. */
    private static synchronized JSONObject rates() throws Exception {
        if (rates == null) {
            try (InputStream in = ReportsApi.class.getResourceAsStream("/stubserver/reports.json")) {
                rates = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("commission");
            }
        }
        return rates;
    }

    /**
     * The commission a recharge of this provider type earns at the served rate: the slab the
     * amount falls in where the type has slabs, a percentage of the amount or a flat sum.
     */
    static BigDecimal commission(String type, BigDecimal amount) throws Exception {
        JSONObject rate = rates().optJSONObject(type);
        if (rate == null) {
            return BigDecimal.ZERO;
        }
        JSONArray slab = rate.optJSONArray("slab");
        for (int i = 0; slab != null && i < slab.length(); i++) {
            JSONObject s = slab.getJSONObject(i);
            if (amount.compareTo(money(s.optString("min"))) >= 0 && amount.compareTo(money(s.optString("max"))) <= 0) {
                rate = s;
            }
        }
        BigDecimal value = money(rate.getString("commission"));
        return (rate.getBoolean("ispercent") ? amount.multiply(value).movePointLeft(2) : value)
                .setScale(2, java.math.RoundingMode.HALF_UP);
    }
}
