/*
 * Part of the back-end stand-in (see StubServer): the RBL money-transfer API under /ws/rbldmr
 * (sessions, remitters, beneficiaries and their OTPs, history and refunds) and the transfer itself,
 * "Rechargerbl" under /ws/mobile/v5. Replies carry ResponseCode ("0" = done), ResponseMessage and
 * the next SessionID, as the app's RBL clients read them. Remitters, beneficiaries and transfers are
 * this area's own state, loaded from rbldmr.json and dropped whenever the Store is reset.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RblDmrApi {
    static final String BASE = "/ws/rbldmr/";
    /** Service code of a money transfer in the recharge API; 166 is an account verification. */
    static final String OP_TRANSFER = "89";
    static final String OP_VERIFY = "166";
    static final BigDecimal VERIFY_FEE = new BigDecimal("5");

    /** This area's state; rebuilt when the Store has been reset (it then holds a new seed). */
    static final class State {
        final JSONObject storeSeed;
        final JSONObject seed;
        /** SessionID -> user name (uid) it was opened for. */
        final Map<String, String> sessions = new LinkedHashMap<>();
        /** Remitters by mobile: FirstName, LastName, Gender, DateOfBirth, PinCode, AvailLimit. */
        final Map<String, Map<String, String>> remitters = new LinkedHashMap<>();
        /** Beneficiaries by code: the list fields, plus "Remitter" and "Mobile". */
        final Map<String, Map<String, String>> beneficiaries = new LinkedHashMap<>();
        /** OTPs awaited, by purpose + reference: {otp, beneficiary code or transfer id}. */
        final Map<String, String[]> pendingOtps = new LinkedHashMap<>();
        /** Transfers, oldest first, with the gethistory fields plus "Remitter" and "user". */
        final List<Map<String, String>> transfers = new ArrayList<>();

        State(JSONObject storeSeed) throws Exception {
            this.storeSeed = storeSeed;
            try (InputStream in = RblDmrApi.class.getResourceAsStream("/stubserver/rbldmr.json")) {
                seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            JSONArray list = seed.getJSONArray("remitters");
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = list.getJSONObject(i);
                remitters.put(r.getString("Mobile"), fields(r));
            }
            list = seed.getJSONArray("beneficiaries");
            for (int i = 0; i < list.length(); i++) {
                Map<String, String> b = fields(list.getJSONObject(i));
                beneficiaries.put(b.get("BeneficiaryCode"), b);
            }
        }
    }

    private static State state;

    private RblDmrApi() {
    }

    static void register(StubServer server) {
        Store store = server.store();
        server.on(BASE + "Login", p -> login(store, p));
        server.on(BASE + "KeepAlive", p -> keepAlive(store, p));
        server.on(BASE + "QueryRegistration", p -> queryRegistration(store, p));
        server.on(BASE + "SenderRegistration", p -> senderRegistration(store, p));
        server.on(BASE + "QueryBeneficiaryList", p -> beneficiaryList(store, p));
        server.on(BASE + "BeneficiaryRegistration", p -> beneficiaryRegistration(store, p));
        server.on(BASE + "ReSendBeneficiaryRegistrationOTP", p -> resendBeneficiaryOtp(store, p));
        server.on(BASE + "ValidateBeneficiaryRegistration", p -> validateBeneficiary(store, p));
        server.on(BASE + "DeactivateBeneficiary", p -> deactivate(store, p));
        server.on(BASE + "ValidateDeactivateBeneficiary", p -> validateDeactivate(store, p));
        server.on(BASE + "gethistory", p -> history(store, p));
        server.on(BASE + "RefundTransaction", p -> refund(store, p));
        server.on(BASE + "ValidateRefundTransaction", p -> validateRefund(store, p));
        server.on(BASE + "ValidateRefundTransactionAcVerify", p -> refundAcVerify(store, p));
        server.on("/ws/mobile/v5/Rechargerbl", p -> recharge(store, p));
    }

    /** The area's state for the store as it is now (fresh after a reset). */
    static State state(Store store) throws Exception {
        if (state == null || state.storeSeed != store.seed) {
            state = new State(store.seed);
        }
        return state;
    }

    /** The remitter of a mobile number, or null if not registered (for tests and checks). */
    public static Map<String, String> remitter(Store store, String mobile) {
        return checked(store).remitters.get(mobile);
    }

    public static Map<String, String> beneficiary(Store store, String code) {
        return checked(store).beneficiaries.get(code);
    }

    public static List<Map<String, String>> transfers(Store store) {
        return checked(store).transfers;
    }

    private static State checked(Store store) {
        try {
            return state(store);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // --- sessions

    private static String login(Store store, Map<String, String> p) throws Exception {
        String uid = p.get("uid");
        if (uid == null || !store.users.containsKey(uid)) {
            return rbl("1", "Invalid user", "");
        }
        return rbl("0", "Login successful", open(store, uid));
    }

    /**
     * Keeps a session alive: a live one is handed back; an unknown or empty one is replaced by a new
     * session for the user the uid (or the apiToken) names.
     */
    private static String keepAlive(Store store, Map<String, String> p) throws Exception {
        String uid = p.get("uid");
        if (uid == null) {
            Map<String, String> user = store.userByToken(p.get("apiToken"));
            uid = user == null ? null : user.get("username");
        }
        if (uid == null || !store.users.containsKey(uid)) {
            return rbl("1", "Invalid user", "");
        }
        String id = p.get("SessionID");
        if (id != null && uid.equals(state(store).sessions.get(id))) {
            return rbl("0", "Session alive", id);
        }
        return rbl("0", "Session started", open(store, uid));
    }

    private static String open(Store store, String uid) throws Exception {
        String id = "S" + store.newId();
        state(store).sessions.put(id, uid);
        return id;
    }

    /** The user of a live session, or null. */
    private static String sessionUser(Store store, Map<String, String> p) throws Exception {
        String id = p.get("SessionID");
        return id == null ? null : state(store).sessions.get(id);
    }

    // --- remitters

    /** Looks a remitter up; the first query of a user (no live session) opens the RBL session. */
    private static String queryRegistration(Store store, Map<String, String> p) throws Exception {
        String session = p.get("SessionID");
        if (sessionUser(store, p) == null) {
            if (!store.users.containsKey(p.getOrDefault("uid", ""))) {
                return rbl("1", "Session expired", "");
            }
            session = open(store, p.get("uid"));
        }
        Map<String, String> r = state(store).remitters.get(p.get("Mobile"));
        if (r == null) {
            return rbl("1", "Remitter not registered", session);
        }
        JSONObject o = envelope("0", "Remitter found", session);
        String first = r.get("FirstName"), last = r.get("LastName");
        o.put("Name", first + " " + last);
        o.put("AvailLimit", r.get("AvailLimit"));
        o.put("Gender", r.get("Gender"));
        o.put("TransactionRefNo", store.newId());
        o.put("QueryRefNo", store.newId());
        o.put("ProductCode", "DMR");
        o.put("FirstName", first);
        o.put("MiddleName", "");
        o.put("LastName", last);
        o.put("Mobile", r.get("Mobile"));
        o.put("Email", "");
        o.put("Address1", r.get("PinCode"));
        o.put("Address2", "");
        o.put("MotherMaidenName", "");
        o.put("City", "");
        o.put("State", "");
        o.put("PinCode", r.get("PinCode"));
        o.put("DateOfBirth", r.get("DateOfBirth"));
        o.put("TransactionStatus", "SUCCESS");
        return o.toString();
    }

    private static String senderRegistration(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = store.userByToken(p.get("apiToken"));
        String session = p.get("SessionID");
        if (user == null || !user.get("username").equals(sessionUser(store, p))) {
            return rbl("1", "Session expired", "");
        }
        String mobile = p.get("Mobile");
        if (state(store).remitters.containsKey(mobile)) {
            return rbl("1", "Sender already registered", session);
        }
        if (blank(p.get("FirstName")) || blank(p.get("LastName")) || blank(p.get("DateOfBirth"))) {
            return rbl("1", "Name and date of birth are required", session);
        }
        Map<String, String> r = new LinkedHashMap<>();
        r.put("Mobile", mobile);
        r.put("FirstName", p.get("FirstName"));
        r.put("LastName", p.get("LastName"));
        r.put("Gender", p.get("Gender"));
        r.put("DateOfBirth", p.get("DateOfBirth"));
        r.put("PinCode", p.get("Pincode"));
        r.put("AvailLimit", state(store).seed.getString("monthlyLimit"));
        state(store).remitters.put(mobile, r);
        return rbl("0", "Sender registered successfully", session);
    }

    // --- beneficiaries

    private static String beneficiaryList(Store store, Map<String, String> p) throws Exception {
        String session = p.get("SessionID");
        if (sessionUser(store, p) == null) {
            return rbl("1", "Session expired", "");
        }
        if (!state(store).remitters.containsKey(p.get("RemitterCode"))) {
            return rbl("1", "Remitter not registered", session);
        }
        JSONArray list = new JSONArray();
        for (Map<String, String> b : state(store).beneficiaries.values()) {
            if (b.get("Remitter").equals(p.get("RemitterCode"))) {
                JSONObject o = new JSONObject();
                for (String key : new String[]{"Name", "BankName", "BankBranch", "BankCity", "BankIfscode",
                        "BankAccountNumber", "BeneficiaryType", "BeneficiaryCode", "Status", "OrgTransRefNum",
                        "OrgAckNo"}) {
                    o.put(key, b.get(key));
                }
                list.put(o);
            }
        }
        JSONObject details = new JSONObject();
        details.put("BeneficiaryDetail", list.toString());
        JSONObject o = envelope("0", list.length() + " beneficiaries", session);
        o.put("BeneficiaryDetails", details.toString());
        return o.toString();
    }

    private static String beneficiaryRegistration(Store store, Map<String, String> p) throws Exception {
        String session = p.get("SessionID");
        if (sessionUser(store, p) == null) {
            return rbl("1", "Session expired", "");
        }
        String remitter = p.get("RemitterCode");
        if (!state(store).remitters.containsKey(remitter)) {
            return rbl("1", "Remitter not registered", session);
        }
        String ifsc = p.getOrDefault("BankIfscode", "");
        if (blank(p.get("Name")) || blank(p.get("BankAccountNumber")) || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            return rbl("1", "Invalid beneficiary details", session);
        }
        Map<String, String> b = new LinkedHashMap<>();
        b.put("Remitter", remitter);
        b.put("Name", p.get("Name"));
        b.put("Mobile", p.getOrDefault("Mobile", ""));
        JSONObject bank = state(store).seed.getJSONObject("banks").optJSONObject(ifsc.substring(0, 4));
        b.put("BankName", bank == null ? ifsc.substring(0, 4) + " Bank" : bank.getString("name"));
        b.put("BankBranch", "Main");
        b.put("BankCity", bank == null ? "" : bank.getString("city"));
        b.put("BankIfscode", ifsc);
        b.put("BankAccountNumber", p.get("BankAccountNumber"));
        b.put("BeneficiaryType", "IMPS");
        b.put("BeneficiaryCode", "B" + store.newId());
        b.put("Status", "PENDING");
        b.put("OrgTransRefNum", "T" + store.newId());
        b.put("OrgAckNo", "A" + store.newId());
        state(store).beneficiaries.put(b.get("BeneficiaryCode"), b);
        expectOtp(store, "register", b.get("OrgTransRefNum"), remitter, b.get("BeneficiaryCode"));
        JSONObject o = envelope("0", "OTP sent to the remitter's mobile", session);
        o.put("TransactionRefNo", b.get("OrgTransRefNum"));
        o.put("AckNo", b.get("OrgAckNo"));
        o.put("BeneficiaryCode", b.get("BeneficiaryCode"));
        return o.toString();
    }

    private static String resendBeneficiaryOtp(Store store, Map<String, String> p) throws Exception {
        String session = p.get("SessionID");
        if (sessionUser(store, p) == null) {
            return rbl("1", "Session expired", "");
        }
        Map<String, String> b = owned(store, p);
        if (b == null || !b.get("OrgTransRefNum").equals(p.get("TransactionRefNo")) || b.get("Status").equals("ACTIVE")) {
            return rbl("1", "No registration awaits an OTP", session);
        }
        expectOtp(store, "register", b.get("OrgTransRefNum"), b.get("Remitter"), b.get("BeneficiaryCode"));
        return rbl("0", "OTP sent again", session);
    }

    private static String validateBeneficiary(Store store, Map<String, String> p) throws Exception {
        String session = p.get("SessionID");
        if (sessionUser(store, p) == null) {
            return rbl("1", "Session expired", "");
        }
        Map<String, String> b = owned(store, p);
        String[] otp = state(store).pendingOtps.get("register" + p.get("TransactionRefNo"));
        if (b == null || otp == null || !otp[1].equals(b.get("BeneficiaryCode"))) {
            return rbl("1", "No registration awaits an OTP", session);
        }
        if (!otp[0].equals(p.get("OTP"))) {
            return rbl("1", "Invalid OTP", session);
        }
        state(store).pendingOtps.remove("register" + p.get("TransactionRefNo"));
        b.put("Status", "ACTIVE");
        return rbl("0", "Beneficiary registered successfully", session);
    }

    private static String deactivate(Store store, Map<String, String> p) throws Exception {
        String session = p.get("SessionID");
        if (sessionUser(store, p) == null) {
            return rbl("1", "Session expired", "");
        }
        Map<String, String> b = owned(store, p);
        if (b == null) {
            return rbl("1", "Beneficiary not found", session);
        }
        expectOtp(store, "deactivate", b.get("BeneficiaryCode"), b.get("Remitter"), b.get("BeneficiaryCode"));
        return rbl("0", "OTP sent to the remitter's mobile", session);
    }

    private static String validateDeactivate(Store store, Map<String, String> p) throws Exception {
        String session = p.get("SessionID");
        if (sessionUser(store, p) == null) {
            return rbl("1", "Session expired", "");
        }
        Map<String, String> b = owned(store, p);
        String[] otp = state(store).pendingOtps.get("deactivate" + p.get("BeneficiaryCode"));
        if (b == null || otp == null) {
            return rbl("1", "No deletion awaits an OTP", session);
        }
        if (!otp[0].equals(p.get("OTP"))) {
            return rbl("1", "Invalid OTP", session);
        }
        state(store).pendingOtps.remove("deactivate" + p.get("BeneficiaryCode"));
        state(store).beneficiaries.remove(b.get("BeneficiaryCode"));
        return rbl("0", "Beneficiary deleted successfully", session);
    }

    /** The beneficiary the request names, if it belongs to the request's remitter. */
    private static Map<String, String> owned(Store store, Map<String, String> p) throws Exception {
        Map<String, String> b = state(store).beneficiaries.get(p.get("BeneficiaryCode"));
        return b != null && b.get("Remitter").equals(p.get("RemitterCode")) ? b : null;
    }

    private static void expectOtp(Store store, String purpose, String reference, String mobile, String target)
            throws Exception {
        String otp = store.sendOtp(mobile, "RBL " + purpose);
        state(store).pendingOtps.put(purpose + reference, new String[]{otp, target});
    }

    // --- transfers

    /**
     * A transfer (op 89: field1 = beneficiary code + "_" + its ack no, field2 = IMPS or NEFT) or an
     * account verification (op 166: ₹5 fee, the bank's name for the account back in field1). The
     * money leaves the DMR wallet (the main one for users without a separate DMR wallet) and the
     * remitter's monthly limit; the amount is checked against the RBL limits of the site settings
     * (profile.json). Banks listed as unavailable in rbldmr.json take the transfer but
     * return it, so it is listed as CLAIMREFUND.
     */
    private static String recharge(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = store.users.get(p.get("uid"));
        String mobile = p.getOrDefault("mn", "");
        if (user == null) {
            return invoice("", "FAILED", "Login failed", "0", mobile, "", "1002");
        }
        String wallet = "true".equals(user.get("separatedmrbalance")) ? "dmrbalance" : "balance";
        Map<String, String> r = state(store).remitters.get(mobile);
        if (r == null) {
            return invoice("", "FAILED", "Remitter not registered", user.get(wallet), mobile, "", "1005");
        }
        if (OP_VERIFY.equals(p.get("op"))) {
            return verifyAccount(store, p, user, wallet, mobile);
        }
        if (!OP_TRANSFER.equals(p.get("op"))) {
            return invoice("", "FAILED", "Service not assigned", user.get(wallet), mobile, "", "1004");
        }
        String[] ref = p.getOrDefault("field1", "").split("_", 2);
        Map<String, String> b = state(store).beneficiaries.get(ref[0]);
        if (b == null || ref.length < 2 || !b.get("Remitter").equals(mobile) || !b.get("OrgAckNo").equals(ref[1])
                || !b.get("Status").equals("ACTIVE")) {
            return invoice("", "FAILED", "Beneficiary not active", user.get(wallet), mobile, "", "1003");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.get("amt"));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        // One limit: the RBL part of the site settings the app checks before it sends.
        JSONObject limits = ProfileApi.state(store).seed.getJSONObject("settings").getJSONObject("rbldmr");
        if (amount.compareTo(new BigDecimal(limits.getString("minamt"))) < 0
                || amount.compareTo(new BigDecimal(limits.getString("maxamt"))) > 0) {
            return invoice("", "FAILED", "Invalid amount", user.get(wallet), mobile, "", "1006");
        }
        if (amount.compareTo(new BigDecimal(r.get("AvailLimit"))) > 0) {
            return invoice("", "FAILED", "Monthly limit exceeded", user.get(wallet), mobile, "", "1006");
        }
        if (amount.compareTo(new BigDecimal(user.getOrDefault(wallet, "0"))) > 0) {
            return invoice("", "FAILED", "Insufficient balance", user.get(wallet), mobile, "", "1015");
        }
        BigDecimal after = store.add(user, wallet, amount.negate());
        r.put("AvailLimit", new BigDecimal(r.get("AvailLimit")).subtract(amount).stripTrailingZeros().toPlainString());
        boolean bankDown = state(store).seed.getJSONArray("unavailableBanks").toString()
                .contains("\"" + b.get("BankIfscode").substring(0, 4) + "\"");
        Map<String, String> t = record(store, user, r, b, amount, "IMPS".equals(p.get("field2")) ? "IMPS" : "NEFT",
                bankDown ? "CLAIMREFUND" : "SUCCESS");
        if (bankDown) {
            return invoice(t.get("tranid"), "PENDING", "Transfer accepted; the bank has not confirmed it",
                    after.toPlainString(), mobile, b.get("Name"), "1010");
        }
        return invoice(t.get("tranid"), "SUCCESS", "Transferred " + amount.toPlainString() + " to " + b.get("Name")
                + ", UTR " + t.get("UTR"), after.toPlainString(), mobile, b.get("Name"), "1000");
    }

    private static String verifyAccount(Store store, Map<String, String> p, Map<String, String> user, String wallet,
                                        String mobile) throws Exception {
        if (VERIFY_FEE.compareTo(new BigDecimal(user.getOrDefault(wallet, "0"))) > 0) {
            return invoice("", "FAILED", "Insufficient balance", user.get(wallet), mobile, "", "1015");
        }
        // Only the part of field1 before the first underscore goes back as the account holder's
        // name, just as the request gave it. This stub asks no bank, whereas a real account
        // verification returns the name the bank holds for the account.
        String name = p.getOrDefault("field1", "").split("_")[0];
        BigDecimal after = store.add(user, wallet, VERIFY_FEE.negate());
        String id = store.newId();
        return invoice(id, "SUCCESS", "Account verified", after.toPlainString(), mobile, name, "1000");
    }

    private static Map<String, String> record(Store store, Map<String, String> user, Map<String, String> r,
                                              Map<String, String> b, BigDecimal amount, String type, String status) {
        Map<String, String> t = new LinkedHashMap<>();
        t.put("id", store.newId());
        t.put("tranid", t.get("id"));
        t.put("user", user.get("username"));
        t.put("Remitter", r.get("Mobile"));
        t.put("BankAccountNumber", b.get("BankAccountNumber"));
        t.put("BankIfscode", b.get("BankIfscode"));
        t.put("BankName", b.get("BankName"));
        t.put("UTR", "U" + store.newId());
        t.put("status", status);
        t.put("amount", amount.toPlainString());
        t.put("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        t.put("AckNo", "A" + store.newId());
        t.put("transfertype", type);
        t.put("BeneficiaryCode", b.get("BeneficiaryCode"));
        state.transfers.add(t);
        store.transactions.add(t);
        return t;
    }

    private static String history(Store store, Map<String, String> p) throws Exception {
        if (sessionUser(store, p) == null) {
            return rbl("1", "Session expired", "");
        }
        JSONArray list = new JSONArray();
        List<Map<String, String>> all = state(store).transfers;
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, String> t = all.get(i);
            if (t.get("Remitter").equals(p.get("RemitterCode"))) {
                JSONObject o = new JSONObject();
                for (String key : new String[]{"BankAccountNumber", "BankIfscode", "BankName", "UTR", "status",
                        "amount", "timestamp", "tranid", "AckNo", "transfertype", "BeneficiaryCode"}) {
                    o.put(key, t.get(key));
                }
                list.put(o);
            }
        }
        return list.toString();
    }

    // --- refunds

    /** The claimable transfer a refund request names, or null. */
    private static Map<String, String> claimable(Store store, Map<String, String> p) throws Exception {
        for (Map<String, String> t : state(store).transfers) {
            if (t.get("tranid").equals(p.get("OriginalTransactionRefNo")) && t.get("Remitter").equals(p.get("RemitterCode"))
                    && t.get("status").equals("CLAIMREFUND")) {
                return t;
            }
        }
        return null;
    }

    private static String refund(Store store, Map<String, String> p) throws Exception {
        String session = p.get("SessionID");
        if (sessionUser(store, p) == null) {
            return rbl("1", "Session expired", "");
        }
        Map<String, String> t = claimable(store, p);
        if (t == null || !t.get("AckNo").equals(p.get("OriginalAckNo"))) {
            return rbl("1", "No refund can be claimed for this transaction", session);
        }
        expectOtp(store, "refund", t.get("tranid"), t.get("Remitter"), t.get("tranid"));
        return rbl("0", "OTP sent to the remitter's mobile", session);
    }

    private static String validateRefund(Store store, Map<String, String> p) throws Exception {
        String session = p.get("SessionID");
        if (sessionUser(store, p) == null) {
            return rbl("1", "Session expired", "");
        }
        Map<String, String> t = claimable(store, p);
        String[] otp = t == null ? null : state(store).pendingOtps.get("refund" + t.get("tranid"));
        if (otp == null) {
            return rbl("1", "No refund awaits an OTP", session);
        }
        if (!otp[0].equals(p.get("OTP"))) {
            return rbl("1", "Invalid OTP", session);
        }
        state(store).pendingOtps.remove("refund" + t.get("tranid"));
        giveBack(store, t);
        return rbl("0", "Refund of " + t.get("amount") + " credited", session);
    }

    /** Refund of a transfer whose beneficiary is gone (an account verification): no OTP. */
    private static String refundAcVerify(Store store, Map<String, String> p) throws Exception {
        String session = p.get("SessionID");
        if (sessionUser(store, p) == null) {
            return rbl("1", "Session expired", "");
        }
        Map<String, String> t = claimable(store, p);
        if (t == null || state(store).beneficiaries.containsKey(t.get("BeneficiaryCode"))) {
            return rbl("1", "No refund can be claimed for this transaction", session);
        }
        giveBack(store, t);
        return rbl("0", "Refund of " + t.get("amount") + " credited", session);
    }

    private static void giveBack(Store store, Map<String, String> t) throws Exception {
        Map<String, String> user = store.users.get(t.get("user"));
        String wallet = "true".equals(user.get("separatedmrbalance")) ? "dmrbalance" : "balance";
        BigDecimal amount = new BigDecimal(t.get("amount"));
        store.add(user, wallet, amount);
        Map<String, String> r = state(store).remitters.get(t.get("Remitter"));
        r.put("AvailLimit", new BigDecimal(r.get("AvailLimit")).add(amount).stripTrailingZeros().toPlainString());
        t.put("status", "REFUNDED");
    }

    // --- replies

    private static JSONObject envelope(String code, String message, String session) throws Exception {
        JSONObject o = new JSONObject();
        o.put("ResponseCode", code);
        o.put("ResponseMessage", message);
        o.put("SessionID", session == null ? "" : session);
        return o;
    }

    private static String rbl(String code, String message, String session) throws Exception {
        return envelope(code, message, session).toString();
    }

    /** The recharge API's reply, as the app's Invoice reads it. */
    private static String invoice(String reqid, String status, String remark, String balance, String mn,
                                  String field1, String ec) throws Exception {
        JSONObject o = new JSONObject();
        o.put("reqid", reqid);
        o.put("status", status);
        o.put("remark", remark);
        o.put("balance", balance == null ? "0" : balance);
        o.put("mn", mn);
        o.put("field1", field1);
        o.put("ec", ec);
        return o.toString();
    }

    private static Map<String, String> fields(JSONObject o) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            m.put(key, o.get(key).toString());
        }
        return m;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
