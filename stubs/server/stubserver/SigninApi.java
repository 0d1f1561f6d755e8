/*
 * Part of the back-end stand-in (see StubServer): sign-in endpoints. Login (with the one-time
 * password step for users whose "otpstatus" is "true"), registration of a new retailer, the
 * forgotten-password SMS and the password change. Users, tokens and the SMS outbox live in Store;
 * the notices every login reply carries come from signin.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

final class SigninApi {
    /** Base of the app's mobile API. */
    static final String BASE = "/ws/mobile/v5";

    /** The login reply's copies of user fields, as LoginHandler reads them. */
    private static final String[] USER_FIELDS = {
            "balance", "dmrbalance", "email", "showad", "addunitid", "enablemobile", "enabledth",
            "enabledatacard", "enablepostpaid", "enableelectricity", "enablegas", "enableinsurance",
            "enablemoneytransferimps", "enabledthconnection", "enablebusbooking", "firstname", "lastname",
            "dob", "role", "allowaddbalance", "allowreversebalance", "allowrequestpayment",
            "allowupdatepaymentrequests", "otpstatus", "showbackground", "backgroundimagepath",
            "enableclareimps", "separatedmrbalance", "iconpath", "enablemembers", "aadhaarnumber", "pancard",
            "gstin", "isaadharverified", "ispancardverified", "isgstinverified", "aadhaarfilepath",
            "pancardfilepath", "validateaadharandpan", "showcustomermobileinelectricity", "enabletranservedmr",
            "downlinemasterdistpackage", "downlinedistributorpackage", "downlineretailerpackage",
            "enableekoimps", "allowcreatevendor", "allowcreatedealer", "allowcreatemdealer", "allowcreatesdealer"};

    /** User field holding the OTP a login with "otpstatus" true is waiting for. */
    static final String PENDING_OTP = "loginotp";

    private SigninApi() {
    }

    static void register(StubServer server) {
        Store store = server.store();
        server.on(BASE + "/login", p -> login(store, p));
        server.on(BASE + "/loginOTP", p -> loginOtp(store, p));
        server.on(BASE + "/register", p -> register(store, p));
        server.on(BASE + "/forgot", p -> forgot(store, p));
        server.on(BASE + "/change", p -> change(store, p));
    }

    /** The user whose name and password match, or null. */
    private static Map<String, String> check(Store store, String uid, String pwd) {
        Map<String, String> user = uid == null ? null : store.users.get(uid);
        return user != null && user.get("password").equals(pwd) ? user : null;
    }

    /**
     * uid, pwd (plus deviceid, location, session, version, format, which are not checked); regid, the
     * device's push token, is kept on the user for pushes. SUCCESS with a new apiToken, or LOGINOTP with an OTP sent by SMS when the user's otpstatus is
     * "true", or FAILED.
     */
    private static String login(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = check(store, p.get("uid"), p.get("pwd"));
        if (user == null) {
            return Store.reply("FAILED", "Invalid user name or password").toString();
        }
        user.put("regid", p.getOrDefault("regid", ""));
        boolean otp = "true".equals(user.get("otpstatus"));
        JSONObject o = Store.reply(otp ? "LOGINOTP" : "SUCCESS", otp ? "OTP sent to your mobile number" : "Login successful");
        for (String field : USER_FIELDS) {
            o.put(field, user.getOrDefault(field, ""));
        }
        o.put("lastlogin", user.getOrDefault("lastlogin", "null"));
        o.put("lastactivity", user.getOrDefault("lastlogin", "null"));
        o.put("notices", notices());
        o.put("lastrecharge", lastRecharge(store, user.get("username")));
        if (otp) {
            user.put(PENDING_OTP, store.sendOtp(user.get("username"), "Login"));
            o.put("apiToken", "0");
        } else {
            o.put("apiToken", signIn(store, user));
        }
        return o.toString();
    }

    /** uid, pwd, apiToken ("0"), otp: the OTP of the user's latest login. SUCCESS with the apiToken. */
    private static String loginOtp(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = check(store, p.get("uid"), p.get("pwd"));
        if (user == null) {
            return Store.reply("FAILED", "Invalid user name or password").toString();
        }
        String pending = user.get(PENDING_OTP);
        if (pending == null || !pending.equals(p.get("otp"))) {
            return Store.reply("FAILED", "Invalid OTP").toString();
        }
        user.remove(PENDING_OTP);
        return Store.reply("SUCCESS", "OTP verified").put("apiToken", signIn(store, user)).toString();
    }

    /**
     * mobile, email, name: creates a retailer ("Vendor") with the feature flags of the first seeded
     * retailer, a zero balance and a password sent by SMS to the mobile number.
     */
    private static String register(Store store, Map<String, String> p) throws Exception {
        String mobile = p.getOrDefault("mobile", "").trim();
        String name = p.getOrDefault("name", "").trim();
        if (!mobile.matches("\\d{10}") || name.isEmpty() || !p.getOrDefault("email", "").contains("@")) {
            return Store.reply("FAILED", "Please enter a valid mobile number, email and name").toString();
        }
        if (store.users.containsKey(mobile)) {
            return Store.reply("FAILED", "Mobile number already registered").toString();
        }
        Map<String, String> template = null;
        for (Map<String, String> u : store.users.values()) {
            if (template == null && "Vendor".equals(u.get("role"))) {
                template = u;
            }
        }
        Map<String, String> user = new java.util.LinkedHashMap<>(template);
        String password = String.format("%04d", new java.util.Random().nextInt(10000));
        int space = name.indexOf(' ');
        user.put("username", mobile);
        user.put("password", password);
        user.put("firstname", space < 0 ? name : name.substring(0, space));
        user.put("lastname", space < 0 ? "" : name.substring(space + 1));
        user.put("email", p.get("email").trim());
        user.put("parent", "");
        user.put("otpstatus", "false");
        user.put("balance", "0.00");
        user.put("dmrbalance", "0.00");
        user.remove("lastlogin");
        store.users.put(mobile, user);
        store.smsOutbox.add(new String[]{mobile, "Welcome " + name + ", your password is " + password});
        return Store.reply("SUCCESS", "Registration successful").toString();
    }

    /** uid: sends the user's password by SMS to the user's mobile number (the user name). */
    private static String forgot(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = store.users.get(p.getOrDefault("uid", "").trim());
        if (user == null) {
            return Store.reply("FAILED", "User not found").toString();
        }
        store.smsOutbox.add(new String[]{user.get("username"), "Your password is " + user.get("password")});
        return Store.reply("SUCCESS", "Password sent to your registered mobile number").toString();
    }

    /** apiToken, oldpassword, newpassword: changes the signed-in user's password. */
    private static String change(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = store.userByToken(p.get("apiToken"));
        if (user == null) {
            return Store.reply("FAILED", "Session expired, please login again").toString();
        }
        if (!user.get("password").equals(p.get("oldpassword"))) {
            return Store.reply("FAILED", "Old password is wrong").toString();
        }
        String next = p.getOrDefault("newpassword", "");
        if (next.isEmpty()) {
            return Store.reply("FAILED", "Please enter the new password").toString();
        }
        user.put("password", next);
        return Store.reply("SUCCESS", "Password changed successfully").toString();
    }

    /** Issues a new apiToken for the user and records the login time. */
    private static String signIn(Store store, Map<String, String> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, user.get("username"));
        user.put("lastlogin", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return token;
    }

    /** The user's latest recorded transaction in the login reply's shape, or JSON null. */
    private static Object lastRecharge(Store store, String username) throws Exception {
        for (int i = store.transactions.size() - 1; i >= 0; i--) {
            Map<String, String> t = store.transactions.get(i);
            if (username.equals(t.get("user"))) {
                return new JSONObject()
                        .put("providername", t.getOrDefault("providername", t.getOrDefault("operator", "")))
                        .put("mn", t.getOrDefault("mn", t.getOrDefault("number", "")))
                        .put("amt", t.getOrDefault("amount", "0"))
                        .put("timestamp", t.getOrDefault("timestamp", "null"))
                        .put("status", t.getOrDefault("status", ""));
            }
        }
        return JSONObject.NULL;
    }

    /** The notices (marquee news) of signin.json: [{message, type}]. */
    private static JSONArray notices() throws Exception {
        try (InputStream in = SigninApi.class.getResourceAsStream("/stubserver/signin.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("notices");
        }
    }
}
