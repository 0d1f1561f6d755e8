/*
 * Part of the back-end stand-in (see StubServer): dealers and their downline. The user list by
 * role and the user search (over the whole downline: members whose parent chain leads to the
 * caller), the packages and the creation of a member (who gets a password by SMS and can log in),
 * the payment modes, the credit and debit of a member's main or DMR wallet from or to the dealer's
 * main balance (both sides get a statement entry), the downline users and their transactions, and
 * payment requests: a member raises one to the parent, lists and deletes own pending ones; the
 * parent lists the pending ones and accepts (after crediting through addbalance) or rejects them.
 * Packages and payment modes come from dealer.json; the requests are this area's own state,
 * dropped whenever the Store is reset.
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

public final class DealerApi {
    static final String BASE = "/ws/mobile/v5";

    /** This area's state; rebuilt when the Store has been reset (it then holds a new seed). */
    static final class State {
        final JSONObject storeSeed;
        final JSONObject seed;
        /** Payment requests, oldest first: prid, user, parent, amt, paymentmode(id), bank…, status. */
        final List<Map<String, String>> requests = new ArrayList<>();

        State(JSONObject storeSeed) throws Exception {
            this.storeSeed = storeSeed;
            try (InputStream in = DealerApi.class.getResourceAsStream("/stubserver/dealer.json")) {
                seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }

    private static State state;

    private DealerApi() {
    }

    static void register(StubServer server) {
        Store s = server.store();
        server.on(BASE + "/users", p -> users(s, p, false));
        server.on(BASE + "/searchuser", p -> users(s, p, true));
        server.on(BASE + "/packages", p -> list(s, p, "packages"));
        server.on(BASE + "/createuser", p -> createUser(s, p));
        server.on(BASE + "/paymentmodes", p -> list(s, p, "paymentmodes"));
        server.on(BASE + "/addbalance", p -> move(s, p, true));
        server.on(BASE + "/reversebalance", p -> move(s, p, false));
        server.on(BASE + "/getdownlineusers", p -> downlineUsers(s, p));
        server.on(BASE + "/getdownlinetransactions", p -> downlineTransactions(s, p));
        server.on(BASE + "/paymentrequest", p -> raise(s, p));
        server.on(BASE + "/mypaymentrequests", p -> myRequests(s, p));
        server.on(BASE + "/paymentrequestdelete", p -> delete(s, p));
        server.on(BASE + "/paymentrequests", p -> pending(s, p));
        server.on(BASE + "/updatepaymentrequeststatus", p -> decide(s, p));
    }

    /** The area's state for the store as it is now (fresh after a reset). */
    public static State state(Store store) throws Exception {
        if (state == null || state.storeSeed != store.seed) {
            state = new State(store.seed);
        }
        return state;
    }

    /** Payment requests raised since the last reset (for tests). */
    public static List<Map<String, String>> requests(Store store) throws Exception {
        return state(store).requests;
    }

    /** The caller: by apiToken when sent, else by uid. */
    private static Map<String, String> caller(Store store, Map<String, String> p) {
        if (p.containsKey("apiToken")) {
            return store.userByToken(p.get("apiToken"));
        }
        return store.users.get(p.getOrDefault("uid", ""));
    }

    private static String failed(String message) throws Exception {
        return Store.reply("FAILED", message).toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    /** Whether member sits below dealer in the parent chain. */
    private static boolean below(Store store, Map<String, String> member, Map<String, String> dealer) {
        for (int hops = 0; member != null && hops < 20; hops++) {
            String parent = member.getOrDefault("parent", "");
            if (parent.equals(dealer.get("username"))) {
                return true;
            }
            member = store.users.get(parent);
        }
        return false;
    }

    private static List<Map<String, String>> downline(Store store, Map<String, String> dealer) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> u : store.users.values()) {
            if (below(store, u, dealer)) {
                out.add(u);
            }
        }
        return out;
    }

    private static String name(Map<String, String> u) {
        return (u.getOrDefault("firstname", "") + " " + u.getOrDefault("lastname", "")).trim();
    }

    /** apiToken with role (list) or username (search): the caller's downline members that match. */
    private static String users(Store store, Map<String, String> p, boolean search) throws Exception {
        Map<String, String> dealer = caller(store, p);
        if (dealer == null) {
            return failed("Session expired, please login again");
        }
        String text = p.getOrDefault("username", "").trim().toLowerCase();
        JSONArray rows = new JSONArray();
        for (Map<String, String> u : downline(store, dealer)) {
            boolean match = search
                    ? u.get("username").contains(text) || name(u).toLowerCase().contains(text)
                    : u.get("role").equals(p.getOrDefault("role", ""));
            if (match) {
                JSONObject o = new JSONObject().put("username", u.get("username")).put("name", name(u))
                        .put("balance", u.get("balance")).put("userid", u.get("username"));
                rows.put(search ? o : o.put("dmrbalance", u.get("dmrbalance")));
            }
        }
        return rows.toString();
    }

    /** A list of dealer.json (packages, payment modes) for a signed-in caller. */
    private static String list(Store store, Map<String, String> p, String key) throws Exception {
        if (caller(store, p) == null) {
            return failed("Session expired, please login again");
        }
        return state(store).seed.getJSONArray(key).toString();
    }

    private static JSONObject find(JSONArray list, String id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** uid, role, packageid, username, fname, mobile, email, address: a new member below uid. */
    private static String createUser(Store store, Map<String, String> p) throws Exception {
        Map<String, String> dealer = caller(store, p);
        if (dealer == null) {
            return failed("Session expired, please login again");
        }
        String role = p.getOrDefault("role", "");
        String username = p.getOrDefault("username", "").trim();
        if (!"true".equals(dealer.get("allowcreate" + role.toLowerCase()))) {
            return failed("You are not allowed to create this user type");
        }
        for (String key : new String[]{"username", "fname", "mobile", "email", "address"}) {
            if (p.getOrDefault(key, "").trim().isEmpty()) {
                return failed("Please fill in all the fields");
            }
        }
        if (find(state(store).seed.getJSONArray("packages"), p.getOrDefault("packageid", "")) == null) {
            return failed("Please select a valid package");
        }
        if (store.users.containsKey(username)) {
            return failed("User name already exists");
        }
        Map<String, String> template = null;
        for (Map<String, String> u : store.users.values()) {
            if (template == null && role.equals(u.get("role"))) {
                template = u;
            }
        }
        Map<String, String> user = new LinkedHashMap<>(template != null ? template : dealer);
        String password = String.format("%04d", new java.util.Random().nextInt(10000));
        user.put("username", username);
        user.put("password", password);
        user.put("role", role);
        user.put("firstname", p.get("fname").trim());
        user.put("lastname", "");
        user.put("email", p.get("email").trim());
        user.put("address", p.get("address").trim());
        user.put("mobile", p.get("mobile").trim());
        user.put("package", p.get("packageid"));
        user.put("parent", dealer.get("username"));
        user.put("otpstatus", "false");
        user.put("balance", "0.00");
        user.put("dmrbalance", "0.00");
        user.remove("lastlogin");
        store.users.put(username, user);
        store.smsOutbox.add(new String[]{p.get("mobile").trim(), "Welcome, your user name is " + username
                + " and your password is " + password});
        return Store.reply("SUCCESS", "User created successfully").toString();
    }

    private static void statement(Store store, Map<String, String> user, String wallet, BigDecimal credit,
                                  BigDecimal debit, BigDecimal balance, String summary) {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("id", store.newId());
        s.put("user", user.get("username"));
        s.put("wallet", wallet);
        s.put("credit", credit.setScale(2).toPlainString());
        s.put("debit", debit.setScale(2).toPlainString());
        s.put("balance", balance.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        s.put("summary", summary);
        s.put("timestamp", now());
        store.statements.add(s);
    }

    /**
     * apiToken, username (member), amt, paymentmodeid, paymentinfo, wallet (main or dmr): credit
     * moves the amount from the dealer's main balance to the member's wallet, debit back.
     */
    private static String move(Store store, Map<String, String> p, boolean credit) throws Exception {
        Map<String, String> dealer = caller(store, p);
        if (dealer == null) {
            return failed("Session expired, please login again");
        }
        if (!"true".equals(dealer.get(credit ? "allowaddbalance" : "allowreversebalance"))) {
            return failed("You are not allowed to " + (credit ? "credit" : "debit") + " balance");
        }
        Map<String, String> member = store.users.get(p.getOrDefault("username", "").trim());
        if (member == null || !below(store, member, dealer)) {
            return failed("User not found in your downline");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.getOrDefault("amt", "").trim());
        } catch (NumberFormatException e) {
            return failed("Please enter a valid amount");
        }
        if (amount.signum() <= 0) {
            return failed("Please enter a valid amount");
        }
        JSONObject mode = find(state(store).seed.getJSONArray("paymentmodes"), p.getOrDefault("paymentmodeid", ""));
        if (mode == null) {
            return failed("Please select a payment mode");
        }
        String wallet = "dmr".equals(p.get("wallet")) ? "dmr" : "main";
        String memberField = "dmr".equals(wallet) ? "dmrbalance" : "balance";
        Map<String, String> from = credit ? dealer : member;
        Map<String, String> to = credit ? member : dealer;
        String fromField = credit ? "balance" : memberField;
        String toField = credit ? memberField : "balance";
        if (new BigDecimal(from.getOrDefault(fromField, "0")).compareTo(amount) < 0) {
            return failed("Insufficient balance");
        }
        String summary = (credit ? "Credit" : "Debit") + " by " + mode.getString("paymentmode") + " "
                + p.getOrDefault("paymentinfo", "");
        statement(store, from, credit ? "main" : wallet, BigDecimal.ZERO, amount,
                store.add(from, fromField, amount.negate()), summary.trim() + " to " + to.get("username"));
        statement(store, to, credit ? wallet : "main", amount, BigDecimal.ZERO,
                store.add(to, toField, amount), summary.trim() + " from " + from.get("username"));
        return Store.reply("SUCCESS", (credit ? "Balance credited to " : "Balance debited from ")
                + member.get("username")).toString();
    }

    /** uid: the caller's downline members for the spinner. */
    private static String downlineUsers(Store store, Map<String, String> p) throws Exception {
        Map<String, String> dealer = caller(store, p);
        if (dealer == null) {
            return failed("Session expired, please login again");
        }
        JSONArray rows = new JSONArray();
        for (Map<String, String> u : downline(store, dealer)) {
            rows.put(new JSONObject().put("username", u.get("username")).put("name", name(u)));
        }
        return rows.toString();
    }

    /** uid or apiToken, user, dt1, dt2, offset, rows: a downline member's transactions, newest first. */
    private static String downlineTransactions(Store store, Map<String, String> p) throws Exception {
        Map<String, String> dealer = caller(store, p);
        if (dealer == null) {
            return failed("Session expired, please login again");
        }
        Map<String, String> member = store.users.get(p.getOrDefault("user", ""));
        if (member == null || !below(store, member, dealer)) {
            return failed("User not found in your downline");
        }
        String from = p.getOrDefault("dt1", "");
        String to = p.getOrDefault("dt2", "");
        List<JSONObject> found = new ArrayList<>();
        for (int i = store.transactions.size() - 1; i >= 0; i--) {
            Map<String, String> t = store.transactions.get(i);
            String time = t.getOrDefault("timestamp", "null").replace(' ', 'T');
            String day = time.length() >= 10 ? time.substring(0, 10) : "";
            if (member.get("username").equals(t.get("user")) && (from.isEmpty() || day.compareTo(from) >= 0)
                    && (to.isEmpty() || day.compareTo(to) <= 0)) {
                found.add(new JSONObject().put("username", member.get("username")).put("uname", name(member))
                        .put("amountcharged", t.getOrDefault("deduction", t.getOrDefault("amount", "0")))
                        .put("mn", t.getOrDefault("mn", "")).put("amt", t.getOrDefault("amount", "0"))
                        .put("status", t.getOrDefault("status", "")).put("providername", t.getOrDefault("providername", ""))
                        .put("providertype", t.getOrDefault("type", "")).put("optranid", t.getOrDefault("optranid", ""))
                        .put("timestamp", time).put("reqid", t.getOrDefault("reqid", t.get("id")))
                        .put("tranid", t.getOrDefault("tranid", t.get("id"))));
            }
        }
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        int rows = Integer.parseInt(p.getOrDefault("rows", String.valueOf(found.size())));
        return new JSONArray(found.subList(Math.min(offset, found.size()), Math.min(offset + rows, found.size()))).toString();
    }

    /** uid, amt, paymentmodeid, bankid, wallet, paymentinfo: a request for balance to the parent. */
    private static String raise(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = caller(store, p);
        if (user == null) {
            return failed("Session expired, please login again");
        }
        if (!"true".equals(user.get("allowrequestpayment"))) {
            return failed("You are not allowed to request payment");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.getOrDefault("amt", "").trim());
        } catch (NumberFormatException e) {
            return failed("Please enter a valid amount");
        }
        JSONObject mode = find(state(store).seed.getJSONArray("paymentmodes"), p.getOrDefault("paymentmodeid", ""));
        if (amount.signum() <= 0 || mode == null) {
            return failed(mode == null ? "Please select a payment mode" : "Please enter a valid amount");
        }
        JSONObject bank = find(ProfileApi.state(store).seed.getJSONArray("banks"), p.getOrDefault("bankid", ""));
        Map<String, String> r = new LinkedHashMap<>();
        r.put("prid", store.newId());
        r.put("user", user.get("username"));
        r.put("parent", user.getOrDefault("parent", ""));
        r.put("amt", amount.setScale(2).toPlainString());
        r.put("paymentmode", mode.getString("paymentmode"));
        r.put("paymentmodeid", mode.getString("id"));
        r.put("paymentinfo", p.getOrDefault("paymentinfo", ""));
        r.put("bankid", bank == null ? "" : bank.getString("id"));
        r.put("bank", bank == null ? "" : bank.getString("bankname"));
        r.put("accountnumber", bank == null ? "" : bank.getString("accountnumber"));
        r.put("type", "dmr".equals(p.get("wallet")) ? "dmr" : "main");
        r.put("status", "Pending");
        r.put("timestamp", now());
        state(store).requests.add(r);
        return Store.reply("SUCCESS", "Payment request sent").toString();
    }

    /** uid: the caller's own requests, newest first. */
    private static String myRequests(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = caller(store, p);
        if (user == null) {
            return failed("Session expired, please login again");
        }
        JSONArray rows = new JSONArray();
        List<Map<String, String>> all = state(store).requests;
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, String> r = all.get(i);
            if (r.get("user").equals(user.get("username"))) {
                rows.put(new JSONObject().put("prid", r.get("prid")).put("amt", r.get("amt"))
                        .put("paymentmode", r.get("paymentmode")).put("paymentmodeid", r.get("paymentmodeid"))
                        .put("paymentinfo", r.get("paymentinfo")).put("timestamp", r.get("timestamp"))
                        .put("type", r.get("type")).put("status", r.get("status")));
            }
        }
        return rows.toString();
    }

    private static Map<String, String> request(Store store, String prid) throws Exception {
        for (Map<String, String> r : state(store).requests) {
            if (r.get("prid").equals(prid)) {
                return r;
            }
        }
        return null;
    }

    /** apiToken, prid: deletes one of the caller's own pending requests. */
    private static String delete(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = caller(store, p);
        if (user == null) {
            return failed("Session expired, please login again");
        }
        Map<String, String> r = request(store, p.getOrDefault("prid", ""));
        if (r == null || !r.get("user").equals(user.get("username")) || !"Pending".equals(r.get("status"))) {
            return failed("Only your own pending requests can be deleted");
        }
        state(store).requests.remove(r);
        return Store.reply("SUCCESS", "Payment request deleted").toString();
    }

    /** apiToken: the pending requests the caller's members addressed to the caller. */
    private static String pending(Store store, Map<String, String> p) throws Exception {
        Map<String, String> dealer = caller(store, p);
        if (dealer == null) {
            return failed("Session expired, please login again");
        }
        JSONArray rows = new JSONArray();
        for (Map<String, String> r : state(store).requests) {
            if (r.get("parent").equals(dealer.get("username")) && "Pending".equals(r.get("status"))) {
                rows.put(new JSONObject().put("prid", r.get("prid")).put("username", r.get("user"))
                        .put("name", name(store.users.get(r.get("user")))).put("paymentmode", r.get("paymentmode"))
                        .put("paymentmodeid", r.get("paymentmodeid")).put("timestamp", r.get("timestamp"))
                        .put("type", r.get("type")).put("amt", r.get("amt")).put("bankid", r.get("bankid"))
                        .put("bank", r.get("bank")).put("accountnumber", r.get("accountnumber")));
            }
        }
        return rows.toString();
    }

    /**
     * apiToken, prid, status (1 accept, 2 reject): closes a pending request addressed to the caller.
     * The app credits an accepted request through addbalance first; this only records the decision.
     */
    private static String decide(Store store, Map<String, String> p) throws Exception {
        Map<String, String> dealer = caller(store, p);
        if (dealer == null) {
            return failed("Session expired, please login again");
        }
        Map<String, String> r = request(store, p.getOrDefault("prid", ""));
        String status = p.getOrDefault("status", "");
        if (r == null || !r.get("parent").equals(dealer.get("username")) || !"Pending".equals(r.get("status"))
                || !(status.equals("1") || status.equals("2"))) {
            return failed("No such pending request");
        }
        r.put("status", status.equals("1") ? "Accepted" : "Rejected");
        return Store.reply("SUCCESS", "Payment request " + r.get("status").toLowerCase()).toString();
    }
}
