/*
 * Part of the back-end stand-in (see StubServer): operators and recharges. The operator list with
 * each operator's extra bill fields, the operator of a number by its first four digits, bills by
 * operator and consumer number, and the recharge / bill payment itself, which checks the token,
 * operator, number and amount, debits the balance (crediting the commission), pays down the bill
 * and is recorded in the Store's transactions and statements. Operators, prefixes and bills come from recharge.json; the
 * bills' dues are this area's own state, dropped whenever the Store is reset.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class RechargeApi {
    static final String BASE = "/ws/mobile/v5";
    /** Services paid against a bill: the number is "account|customer mobile". */
    static final String[] BILL_SERVICES = {"Electricity", "Gas"};

    /** This area's state; rebuilt when the Store has been reset (it then holds a new seed). */
    static final class State {
        final JSONObject storeSeed;
        final JSONObject seed;
        /** Bills by "op|account": the fields of the view-bill reply (plus "field1" when required). */
        final Map<String, Map<String, String>> bills = new LinkedHashMap<>();

        State(JSONObject storeSeed) throws Exception {
            this.storeSeed = storeSeed;
            try (InputStream in = RechargeApi.class.getResourceAsStream("/stubserver/recharge.json")) {
                seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            JSONArray list = seed.getJSONArray("bills");
            for (int i = 0; i < list.length(); i++) {
                JSONObject b = list.getJSONObject(i);
                Map<String, String> bill = new LinkedHashMap<>();
                for (java.util.Iterator<String> keys = b.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    bill.put(key, b.getString(key));
                }
                bills.put(bill.get("op") + "|" + bill.get("mn"), bill);
            }
        }
    }

    private static State state;

    private RechargeApi() {
    }

    static State state(Store store) throws Exception {
        if (state == null || state.storeSeed != store.seed) {
            state = new State(store.seed);
        }
        return state;
    }

    static void register(StubServer server) {
        Store store = server.store();
        server.on(BASE + "/operators", p -> operators(store, p));
        server.on(BASE + "/getoperator", p -> operatorOf(store, p));
        server.on(BASE + "/recharge", p -> recharge(store, p));
        server.on("/ws/viewbill", p -> viewBill(store, p));
    }

    /** The seeded operator with this code, or null. */
    static JSONObject operator(Store store, String code) throws Exception {
        JSONArray ops = state(store).seed.getJSONArray("operators");
        for (int i = 0; i < ops.length(); i++) {
            if (ops.getJSONObject(i).getString("providercode").equals(code)) {
                return ops.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * uid, format: the operators as OperatorListListener reads them; a field's options
     * (field1content, field2content) are JSON text, or "" when it has none. "[]" for an unknown user.
     */
    private static String operators(Store store, Map<String, String> p) throws Exception {
        JSONArray out = new JSONArray();
        if (p.get("uid") == null || !store.users.containsKey(p.get("uid"))) {
            return out.toString();
        }
        JSONArray ops = state(store).seed.getJSONArray("operators");
        for (int i = 0; i < ops.length(); i++) {
            JSONObject op = ops.getJSONObject(i);
            JSONObject o = new JSONObject();
            for (String key : new String[]{"providercode", "providername", "providersmscode", "isenabled",
                    "providertype", "mnlabel"}) {
                o.put(key, op.getString(key));
            }
            for (String n : new String[]{"1", "2"}) {
                o.put("showfield" + n, op.optString("showfield" + n, "false"));
                o.put("field" + n + "label", op.optString("field" + n + "label", ""));
                o.put("field" + n + "type", op.optString("field" + n + "type", ""));
                JSONArray content = op.optJSONArray("field" + n + "content");
                o.put("field" + n + "content", content == null ? "" : content.toString());
            }
            out.put(o);
        }
        return out.toString();
    }

    /** apiToken, mn (at least its first four digits): {code, provider, state, opid}, or FAILED. */
    private static String operatorOf(Store store, Map<String, String> p) throws Exception {
        if (store.userByToken(p.get("apiToken")) == null) {
            return Store.reply("FAILED", "Invalid token").toString();
        }
        String mn = p.getOrDefault("mn", "");
        JSONArray prefixes = state(store).seed.getJSONArray("prefixes");
        for (int i = 0; i < prefixes.length(); i++) {
            JSONObject pr = prefixes.getJSONObject(i);
            if (mn.length() >= 4 && mn.startsWith(pr.getString("prefix"))) {
                JSONObject op = operator(store, pr.getString("opid"));
                return new JSONObject().put("code", "1").put("provider", op.getString("providername"))
                        .put("state", pr.getString("state")).put("opid", pr.getString("opid")).toString();
            }
        }
        return Store.reply("FAILED", "Operator not found").toString();
    }

    /**
     * apiToken, mn (for bills "account|mobile"), op: {success, data: [{dueDate, billAmount,
     * statusMessage, acceptPayment, acceptPartPay, maxBillAmount}]}; success "false" with no data
     * for a bad token or an unknown account (or a wrong field1 where the operator asks for one).
     */
    private static String viewBill(Store store, Map<String, String> p) throws Exception {
        JSONObject out = new JSONObject().put("success", "false").put("data", new JSONArray());
        if (store.userByToken(p.get("apiToken")) == null) {
            return out.toString();
        }
        Map<String, String> bill = bill(store, p.get("op"), p.getOrDefault("mn", ""));
        if (bill == null || (bill.containsKey("field1") && !bill.get("field1").equals(p.get("field1")))) {
            return out.toString();
        }
        JSONObject b = new JSONObject();
        for (String key : new String[]{"dueDate", "billAmount", "statusMessage", "acceptPayment", "acceptPartPay",
                "maxBillAmount"}) {
            b.put(key, bill.get(key));
        }
        return out.put("success", "true").put("data", new JSONArray().put(b)).toString();
    }

    /** The bill of an operator's account; the number may carry "|mobile". */
    private static Map<String, String> bill(Store store, String op, String mn) throws Exception {
        String account = mn.contains("|") ? mn.substring(0, mn.indexOf('|')) : mn;
        return state(store).bills.get(op + "|" + account);
    }

    /**
     * apiToken, mn, op, amt (field1, field2, format): {reqid, status, remark, balance, mn, field1,
     * ec}. status SUCCESS (ec 1000) debits the balance and credits the commission the operator's
     * type earns (ReportsApi.commission); FAILED carries the reason's code: 1002 bad token, 1013
     * unknown or disabled operator, 1005 bad number, 1006 bad amount (or one the bill does not
     * accept), 1015 balance too low. Every checked request of a known user is recorded.
     */
    private static String recharge(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = store.userByToken(p.get("apiToken"));
        String mn = p.getOrDefault("mn", "");
        String amt = p.getOrDefault("amt", "");
        if (user == null) {
            return result("", "FAILED", "Invalid token, please login again", "0", mn, p, "1002").toString();
        }
        JSONObject op = operator(store, p.get("op"));
        String service = op == null ? "" : op.getString("providertype");
        boolean billService = java.util.Arrays.asList(BILL_SERVICES).contains(service);
        String account = billService && mn.contains("|") ? mn.substring(0, mn.indexOf('|')) : mn;
        BigDecimal amount;
        try {
            amount = new BigDecimal(amt);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        Map<String, String> bill = billService ? bill(store, p.get("op"), mn) : null;
        BigDecimal balance = new BigDecimal(user.get("balance"));

        String ec;
        String remark;
        if (op == null || !"true".equals(op.getString("isenabled"))) {
            ec = "1013";
            remark = "Operator is down, please try later";
        } else if (account.isEmpty()
                || ((service.equals("Prepaid") || service.equals("Postpaid")) && !account.matches("\\d{10}"))) {
            ec = "1005";
            remark = "Invalid number " + account;
        } else if (amount.signum() <= 0) {
            ec = "1006";
            remark = "Invalid amount";
        } else if (bill != null && amount.compareTo(new BigDecimal(bill.get("maxBillAmount"))) > 0) {
            ec = "1006";
            remark = "Amount is more than the bill accepts (" + bill.get("maxBillAmount") + ")";
        } else if (bill != null && (!"true".equals(bill.get("acceptPayment")) || (!"true".equals(bill.get("acceptPartPay"))
                && amount.compareTo(new BigDecimal(bill.get("billAmount"))) < 0))) {
            ec = "1006";
            remark = "The biller does not accept this payment";
        } else if (amount.compareTo(balance) > 0) {
            ec = "1015";
            remark = "Insufficient balance: " + balance.toPlainString() + " available";
        } else {
            ec = "1000";
            remark = "Recharge of " + amount.toPlainString() + " to " + account + " successful";
        }
        boolean done = ec.equals("1000");
        BigDecimal commission = done ? ReportsApi.commission(service, amount) : BigDecimal.ZERO;
        if (done) {
            balance = store.add(user, "balance", commission.subtract(amount));
            if (bill != null) {
                BigDecimal due = new BigDecimal(bill.get("billAmount")).subtract(amount).max(BigDecimal.ZERO);
                bill.put("billAmount", due.setScale(2).toPlainString());
                bill.put("maxBillAmount", due.setScale(2).toPlainString());
                bill.put("statusMessage", due.signum() == 0 ? "Bill paid" : "Part paid");
            }
        }
        String id = store.newId();
        String status = done ? "SUCCESS" : "FAILED";
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        String bal = balance.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
        String provider = op == null ? p.getOrDefault("op", "") : op.getString("providername");
        Map<String, String> t = new LinkedHashMap<>();
        t.put("id", id);
        t.put("tranid", id);
        t.put("reqid", id);
        t.put("optranid", done ? "OP" + id : "");
        t.put("user", user.get("username"));
        t.put("providername", provider);
        t.put("op", p.getOrDefault("op", ""));
        t.put("type", service);
        t.put("mn", account);
        t.put("amt", amount.toPlainString());
        t.put("amount", amount.toPlainString());
        t.put("deduction", done ? amount.toPlainString() : "0");
        t.put("balance", bal);
        t.put("status", status);
        t.put("summary", remark);
        t.put("timestamp", time);
        t.put("isrefundrequest", "false");
        t.put("isrefundprocessed", "false");
        store.transactions.add(t);
        if (done) {
            Map<String, String> s = new LinkedHashMap<>();
            s.put("id", id);
            s.put("user", user.get("username"));
            s.put("credit", "0.00");
            s.put("debit", amount.toPlainString());
            s.put("commission", commission.toPlainString());
            s.put("balance", bal);
            s.put("summary", provider + " recharge of " + account);
            s.put("timestamp", time);
            store.statements.add(s);
        }
        return result(id, status, remark, bal, account, p, ec).toString();
    }

    private static JSONObject result(String reqid, String status, String remark, String balance, String mn,
                                     Map<String, String> p, String ec) throws Exception {
        return new JSONObject().put("reqid", reqid).put("status", status).put("remark", remark)
                .put("balance", balance).put("mn", mn).put("field1", p.getOrDefault("field1", "")).put("ec", ec);
    }
}
