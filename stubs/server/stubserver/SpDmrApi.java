/*
 * Part of the back-end stand-in (see StubServer): the "SP" money-transfer API under /ws/dmrSPaisa.
 * Customers (the signed-in retailer is the customer: the app sends the user's mobile number as
 * "number"), their beneficiaries, one-time codes (OTC) that confirm a registration, a new
 * beneficiary or a delete, transfers that debit the user's DMR balance, and the transaction
 * history with re-transfer of failed ones. Banks, limits and the seeded customers come from
 * spdmr.json; the state is re-created whenever the Store is reset.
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

public final class SpDmrApi {
    static final String BASE = "/ws/dmrSPaisa";

    /** The transaction fields the history reply carries, as TransactionsFragment reads them. */
    private static final String[] TXN_FIELDS = {"MrTransId", "TopupTransId", "TransDateTime", "Amount", "Status",
            "Reinitiate", "BenefAccNo", "OriginalTransId", "Remark"};

    /** The seed the state below was built from; a Store reset replaces it, which re-creates the state. */
    private static JSONObject loadedFrom;
    private static JSONObject seed;
    /** Registered customers by mobile number: firstname, lastname. */
    public static Map<String, Map<String, String>> customers;
    /** Beneficiaries by customer number, each with the fields the list reply carries plus benName, benMobile. */
    public static Map<String, List<Map<String, String>>> beneficiaries;
    /** Transfers by customer number, oldest first, each with TXN_FIELDS plus benecode. */
    public static Map<String, List<Map<String, String>>> transfers;
    /** Pending one-time codes by OTCReferenceCode: kind (CUST, BENE, DEL), number, otc and the kind's fields. */
    static Map<String, Map<String, String>> pending;

    private SpDmrApi() {
    }

    static void register(StubServer server) {
        Store s = server.store();
        server.on(BASE + "/validateCustomer", p -> validateCustomer(s, p));
        server.on(BASE + "/registerCustomer", p -> registerCustomer(s, p));
        server.on(BASE + "/getBalance", p -> getBalance(s, p));
        server.on(BASE + "/getBeneficiaries", p -> getBeneficiaries(s, p));
        server.on(BASE + "/getbanks", p -> getBanks(s, p));
        server.on(BASE + "/addBeneficiary", p -> addBeneficiary(s, p));
        server.on(BASE + "/deleteBeneficiary", p -> deleteBeneficiary(s, p));
        server.on(BASE + "/addBeneficiaryOTC", p -> confirmOtc(s, p));
        server.on(BASE + "/addBeneficiaryOTCResend", p -> resendOtc(s, p));
        server.on(BASE + "/validateBeneficiary", p -> validateBeneficiary(s, p));
        server.on(BASE + "/remit", p -> remit(s, p));
        server.on(BASE + "/reInitialize", p -> reInitialize(s, p));
        server.on(BASE + "/getTransactionHistory", p -> history(s, p));
    }

    /** Re-creates the state from spdmr.json after a Store reset (or on first use). */
    private static void sync(Store store) throws Exception {
        if (loadedFrom == store.seed) {
            return;
        }
        try (InputStream in = SpDmrApi.class.getResourceAsStream("/stubserver/spdmr.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        customers = new LinkedHashMap<>();
        beneficiaries = new LinkedHashMap<>();
        transfers = new LinkedHashMap<>();
        pending = new LinkedHashMap<>();
        JSONArray list = seed.getJSONArray("customers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            String number = c.getString("number");
            Map<String, String> customer = new LinkedHashMap<>();
            customer.put("firstname", c.getString("firstname"));
            customer.put("lastname", c.getString("lastname"));
            customers.put(number, customer);
            beneficiaries.put(number, maps(c.getJSONArray("beneficiaries")));
            transfers.put(number, maps(c.getJSONArray("transactions")));
        }
        loadedFrom = store.seed;
    }

    private static List<Map<String, String>> maps(JSONArray array) throws Exception {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Map<String, String> m = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                m.put(key, o.getString(key));
            }
            out.add(m);
        }
        return out;
    }

    private static String limit(String name) throws Exception {
        return seed.getJSONObject("limits").getString(name);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The retailer a request names by uid (or agent), or null. */
    private static Map<String, String> agent(Store store, Map<String, String> p) throws Exception {
        sync(store);
        String uid = p.containsKey("uid") ? p.get("uid") : p.get("agent");
        return uid == null ? null : store.users.get(uid);
    }

    /** The beneficiary of the customer with that code, or null. */
    private static Map<String, String> beneficiary(String number, String benecode) {
        for (Map<String, String> b : beneficiaries.getOrDefault(number, new ArrayList<>())) {
            if (b.get("benecode").equals(benecode)) {
                return b;
            }
        }
        return null;
    }

    /** What the customer may still send this month: the monthly limit less this month's successful transfers. */
    private static BigDecimal limitLeft(String number) throws Exception {
        BigDecimal left = new BigDecimal(limit("monthly"));
        String month = now().substring(0, 7);
        for (Map<String, String> t : transfers.getOrDefault(number, new ArrayList<>())) {
            if ("SUCCESS".equals(t.get("Status")) && t.get("TransDateTime").startsWith(month)) {
                left = left.subtract(new BigDecimal(t.get("Amount")));
            }
        }
        return left.setScale(2, java.math.RoundingMode.HALF_UP);
    }

    private static String failed(String statuscode, String status) throws Exception {
        return Store.reply(statuscode, status).toString();
    }

    /** A transfer reply as TransactionRequest / RetransferRequest / MoneyRemittanceRequest read it. */
    private static JSONObject remark(String status, String remark) throws Exception {
        return Store.reply(status, status).put("remark", remark);
    }

    /** uid, reqid, number: "0" for a registered customer, "1" for an unknown one. */
    private static String validateCustomer(Store store, Map<String, String> p) throws Exception {
        if (agent(store, p) == null) {
            return failed("FAILED", "Invalid user");
        }
        Map<String, String> c = customers.get(p.get("number"));
        if (c == null) {
            return failed("1", "Customer not registered");
        }
        return failed("0", "Customer " + c.get("firstname") + " " + c.get("lastname"));
    }

    /** uid, reqid, number, firstname, lastname: sends an OTC to the number; "23" with its OTCReferenceCode. */
    private static String registerCustomer(Store store, Map<String, String> p) throws Exception {
        if (agent(store, p) == null) {
            return failed("FAILED", "Invalid user");
        }
        String number = p.getOrDefault("number", "");
        if (!number.matches("\\d{10}") || p.getOrDefault("firstname", "").isEmpty() || p.getOrDefault("lastname", "").isEmpty()) {
            return failed("FAILED", "Please enter a valid mobile number, first name and last name");
        }
        if (customers.containsKey(number)) {
            return failed("FAILED", "Customer already registered");
        }
        Map<String, String> otc = new LinkedHashMap<>();
        otc.put("firstname", p.get("firstname"));
        otc.put("lastname", p.get("lastname"));
        return sendOtc(store, "CUST", number, otc, "Customer registration");
    }

    private static String sendOtc(Store store, String kind, String number, Map<String, String> fields, String purpose) throws Exception {
        String ref = "OTC" + store.newId();
        fields.put("kind", kind);
        fields.put("number", number);
        fields.put("otc", store.sendOtp(number, purpose));
        pending.put(ref, fields);
        return Store.reply("23", "OTC sent to " + number).put("OTCReferenceCode", ref).toString();
    }

    /** uid: the DMR balance and the remaining monthly limit of the user as customer. */
    private static String getBalance(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = agent(store, p);
        if (user == null) {
            return Store.reply("FAILED", "Invalid user").put("balance", "0").put("remitlimitavailable", "0").toString();
        }
        return Store.reply("0", "Balance").put("balance", user.get("dmrbalance"))
                .put("remitlimitavailable", limitLeft(user.get("username")).toPlainString()).toString();
    }

    /** uid, reqid, number: "0" with the customer's beneficiaries. */
    private static String getBeneficiaries(Store store, Map<String, String> p) throws Exception {
        if (agent(store, p) == null) {
            return failed("FAILED", "Invalid user");
        }
        if (!customers.containsKey(p.get("number"))) {
            return failed("1", "Customer not registered");
        }
        JSONArray list = new JSONArray();
        for (Map<String, String> b : beneficiaries.get(p.get("number"))) {
            JSONObject o = new JSONObject();
            for (String key : new String[]{"acnickname", "benecode", "acnumber", "actype", "acifsc", "bankname"}) {
                o.put(key, b.get(key));
            }
            list.put(o);
        }
        return Store.reply("0", "Beneficiaries").put("beneficiaries", list).toString();
    }

    /** uid: "0" with the banks (bankname, ifsc). */
    private static String getBanks(Store store, Map<String, String> p) throws Exception {
        if (agent(store, p) == null) {
            return failed("FAILED", "Invalid user");
        }
        JSONArray list = new JSONArray();
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            list.put(new JSONObject().put("bankname", banks.getJSONObject(i).getString("bankname"))
                    .put("ifsc", banks.getJSONObject(i).getString("ifsc")));
        }
        return Store.reply("0", "Banks").put("banks", list).toString();
    }

    /** The seeded bank whose IFSC starts with the same four letters, or null. */
    private static JSONObject bankOf(String ifsc) throws Exception {
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (ifsc.length() >= 4 && banks.getJSONObject(i).getString("ifsc").startsWith(ifsc.substring(0, 4))) {
                return banks.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * uid, reqid, number, benNick, benName, benAccountNumber, benIFSC, benMobile: checks the form
     * and sends an OTC to the customer; "23" with its OTCReferenceCode.
     */
    private static String addBeneficiary(Store store, Map<String, String> p) throws Exception {
        if (agent(store, p) == null) {
            return failed("FAILED", "Invalid user");
        }
        String number = p.get("number");
        if (!customers.containsKey(number)) {
            return failed("1", "Customer not registered");
        }
        String ifsc = p.getOrDefault("benIFSC", "");
        if (p.getOrDefault("benNick", "").isEmpty() || p.getOrDefault("benName", "").isEmpty()
                || !p.getOrDefault("benAccountNumber", "").matches("\\d{6,18}") || !p.getOrDefault("benMobile", "").matches("\\d{10}")) {
            return failed("FAILED", "Please enter valid beneficiary details");
        }
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") || bankOf(ifsc) == null) {
            return failed("FAILED", "Invalid IFSC code");
        }
        for (Map<String, String> b : beneficiaries.get(number)) {
            if (b.get("acnumber").equals(p.get("benAccountNumber")) && b.get("acifsc").equals(ifsc)) {
                return failed("FAILED", "Beneficiary already added");
            }
        }
        Map<String, String> bene = new LinkedHashMap<>();
        bene.put("acnickname", p.get("benNick"));
        bene.put("acnumber", p.get("benAccountNumber"));
        bene.put("actype", "Savings");
        bene.put("acifsc", ifsc);
        bene.put("bankname", bankOf(ifsc).getString("bankname"));
        bene.put("benName", p.get("benName"));
        bene.put("benMobile", p.get("benMobile"));
        return sendOtc(store, "BENE", number, bene, "Add beneficiary");
    }

    /** agent, reqid, number, benecode, beneifsc: sends an OTC to confirm the delete; "23" with its reference. */
    private static String deleteBeneficiary(Store store, Map<String, String> p) throws Exception {
        if (agent(store, p) == null) {
            return failed("FAILED", "Invalid user");
        }
        if (beneficiary(p.get("number"), p.get("benecode")) == null) {
            return failed("FAILED", "Beneficiary not found");
        }
        Map<String, String> del = new LinkedHashMap<>();
        del.put("benecode", p.get("benecode"));
        return sendOtc(store, "DEL", p.get("number"), del, "Delete beneficiary");
    }

    /**
     * session (apiToken), reqid, number, otc, otcrefcode: checks the code and does what it
     * confirms (register the customer, add or delete the beneficiary); "0", or FAILED.
     */
    private static String confirmOtc(Store store, Map<String, String> p) throws Exception {
        sync(store);
        if (store.userByToken(p.get("session")) == null) {
            return failed("FAILED", "Session expired, please login again");
        }
        Map<String, String> otc = pending.get(p.get("otcrefcode"));
        if (otc == null || !otc.get("number").equals(p.get("number"))) {
            return failed("FAILED", "Invalid OTC reference");
        }
        if (!otc.get("otc").equals(p.get("otc"))) {
            return failed("FAILED", "Invalid OTC");
        }
        pending.remove(p.get("otcrefcode"));
        String number = otc.get("number");
        if (otc.get("kind").equals("CUST")) {
            Map<String, String> c = new LinkedHashMap<>();
            c.put("firstname", otc.get("firstname"));
            c.put("lastname", otc.get("lastname"));
            customers.put(number, c);
            beneficiaries.put(number, new ArrayList<>());
            transfers.put(number, new ArrayList<>());
            return failed("0", "Customer registered successfully");
        }
        if (otc.get("kind").equals("DEL")) {
            beneficiaries.get(number).remove(beneficiary(number, otc.get("benecode")));
            return failed("0", "Beneficiary deleted successfully");
        }
        Map<String, String> bene = new LinkedHashMap<>();
        bene.put("benecode", "B" + store.newId());
        for (String key : new String[]{"acnickname", "acnumber", "actype", "acifsc", "bankname", "benName", "benMobile"}) {
            bene.put(key, otc.get(key));
        }
        beneficiaries.get(number).add(bene);
        return failed("0", "Beneficiary added successfully");
    }

    /** session, reqid, number, otcrefcode: sends a new code for the pending reference; "0". */
    private static String resendOtc(Store store, Map<String, String> p) throws Exception {
        sync(store);
        if (store.userByToken(p.get("session")) == null) {
            return failed("FAILED", "Session expired, please login again");
        }
        Map<String, String> otc = pending.get(p.get("otcrefcode"));
        if (otc == null || !otc.get("number").equals(p.get("number"))) {
            return failed("FAILED", "Invalid OTC reference");
        }
        otc.put("otc", store.sendOtp(otc.get("number"), "Resent"));
        return failed("0", "OTC sent again to " + otc.get("number"));
    }

    /**
     * agent, reqid, number, benecode, beneifsc: the account check, which costs the validation fee
     * from the DMR balance; status SUCCESS with the account and bank details under "json".
     */
    private static String validateBeneficiary(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = agent(store, p);
        Map<String, String> bene = beneficiary(p.get("number"), p.get("benecode"));
        if (user == null || bene == null) {
            return remark("FAILED", "Beneficiary not found").toString();
        }
        BigDecimal fee = new BigDecimal(limit("validationFee"));
        if (new BigDecimal(user.get("dmrbalance")).compareTo(fee) < 0) {
            return remark("FAILED", "Insufficient DMR balance").toString();
        }
        store.add(user, "dmrbalance", fee.negate());
        record(store, user, fee, "validation");
        JSONObject bank = bankOf(bene.get("acifsc"));
        JSONObject json = new JSONObject()
                .put("MoneyRemittance", new JSONObject().put("Message", "Account verified"))
                .put("Beneficiary", new JSONObject().put("BeneficiaryName", bene.get("benName"))
                        .put("AccountNo", bene.get("acnumber")).put("IFSC", bene.get("acifsc")))
                .put("BankDetail", new JSONObject().put("BankName", bank.getString("bankname"))
                        .put("BranchName", bank.getString("branch")).put("Address", bank.getString("address"))
                        .put("State", bank.getString("state")).put("City", bank.getString("city")));
        return remark("SUCCESS", "Beneficiary account validated").put("json", json).toString();
    }

    /** Keeps a debit of the DMR wallet in the Store's transactions for the reports. */
    private static void record(Store store, Map<String, String> user, BigDecimal amount, String kind) {
        Map<String, String> t = new LinkedHashMap<>();
        t.put("id", store.newId());
        t.put("user", user.get("username"));
        t.put("amount", amount.toPlainString());
        t.put("status", "SUCCESS");
        t.put("timestamp", now());
        t.put("type", "spdmr-" + kind);
        t.put("dmrbalance", user.get("dmrbalance"));
        store.transactions.add(t);
    }

    /**
     * Checks the amount against the per-transfer limits, the customer's monthly limit and the DMR
     * balance, debits it and records the transfer; returns the new record, or the refusal text.
     */
    private static Object transfer(Store store, Map<String, String> user, String number, Map<String, String> bene,
                                   String amountText, String original) throws Exception {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountText);
        } catch (Exception e) {
            return "Please enter a valid amount";
        }
        if (amount.compareTo(new BigDecimal(limit("min"))) < 0 || amount.compareTo(new BigDecimal(limit("max"))) > 0) {
            return "Amount must be between \u20B9 " + limit("min") + " and \u20B9 " + limit("max");
        }
        if (amount.compareTo(limitLeft(number)) > 0) {
            return "Monthly limit exceeded, available \u20B9 " + limitLeft(number).toPlainString();
        }
        if (amount.compareTo(new BigDecimal(user.get("dmrbalance"))) > 0) {
            return "Insufficient DMR balance";
        }
        store.add(user, "dmrbalance", amount.negate());
        Map<String, String> t = new LinkedHashMap<>();
        t.put("MrTransId", "T" + store.newId());
        t.put("TopupTransId", String.valueOf(100000000000L + Math.abs(t.get("MrTransId").hashCode())));
        t.put("TransDateTime", now());
        t.put("Amount", amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        t.put("Status", "SUCCESS");
        t.put("Reinitiate", "");
        t.put("BenefAccNo", bene.get("acnumber"));
        t.put("OriginalTransId", original);
        t.put("Remark", "Transfer to " + bene.get("acnickname"));
        t.put("benecode", bene.get("benecode"));
        transfers.get(number).add(t);
        record(store, user, amount, "transfer");
        return t;
    }

    /** uid, reqid, number, benecode, amount, beneifsc, impstype: status SUCCESS with the reference, or FAILED. */
    private static String remit(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = agent(store, p);
        Map<String, String> bene = beneficiary(p.get("number"), p.get("benecode"));
        if (user == null || bene == null) {
            return remark("FAILED", "Beneficiary not found").toString();
        }
        Object t = transfer(store, user, p.get("number"), bene, p.get("amount"), "");
        if (t instanceof String) {
            return remark("FAILED", (String) t).toString();
        }
        @SuppressWarnings("unchecked") Map<String, String> done = (Map<String, String>) t;
        return remark("SUCCESS", "Transaction successful. Reference " + done.get("MrTransId")
                + ", " + p.getOrDefault("impstype", "IMPS") + " UTR " + done.get("TopupTransId")).toString();
    }

    /**
     * session, reqid, number, benecode, transRefId, amount, beneifsc: sends a failed transfer again
     * (to the chosen beneficiary); status SUCCESS with the new transaction id, or FAILED.
     */
    private static String reInitialize(Store store, Map<String, String> p) throws Exception {
        sync(store);
        Map<String, String> user = store.userByToken(p.get("session"));
        if (user == null) {
            return remark("FAILED", "Session expired, please login again").toString();
        }
        String number = p.get("number");
        Map<String, String> original = null;
        for (Map<String, String> t : transfers.getOrDefault(number, new ArrayList<>())) {
            if (t.get("MrTransId").equals(p.get("transRefId"))) {
                original = t;
            }
        }
        if (original == null || !"FAILED".equals(original.get("Status")) || !original.get("Reinitiate").isEmpty()) {
            return remark("FAILED", "This transaction cannot be re-initiated").toString();
        }
        Map<String, String> bene = beneficiary(number, p.get("benecode"));
        if (bene == null) {
            return remark("FAILED", "Beneficiary not found").toString();
        }
        Object t = transfer(store, user, number, bene, p.get("amount"), original.get("MrTransId"));
        if (t instanceof String) {
            return remark("FAILED", (String) t).toString();
        }
        @SuppressWarnings("unchecked") Map<String, String> done = (Map<String, String>) t;
        original.put("Reinitiate", done.get("MrTransId"));
        return remark("SUCCESS", done.get("MrTransId")).toString();
    }

    /** uid, number: "0" with the customer's transfers, newest first. */
    private static String history(Store store, Map<String, String> p) throws Exception {
        if (agent(store, p) == null) {
            return failed("FAILED", "Invalid user");
        }
        if (!customers.containsKey(p.get("number"))) {
            return failed("1", "Customer not registered");
        }
        JSONArray list = new JSONArray();
        List<Map<String, String>> all = transfers.get(p.get("number"));
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject o = new JSONObject();
            for (String key : TXN_FIELDS) {
                o.put(key, all.get(i).get(key));
            }
            list.put(o);
        }
        return Store.reply("0", "Transactions").put("transactions", list).toString();
    }
}
