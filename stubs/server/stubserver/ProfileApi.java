/*
 * Part of the back-end stand-in (see StubServer): profile and information endpoints. The site
 * settings (company and support details, profile flags, the two money-transfer ranges) and the
 * platform's bank accounts come from profile.json; profile and KYC updates change the user in
 * Store, so the next login returns them; feedback and uploaded document copies are kept here and
 * dropped whenever the Store is reset.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProfileApi {
    static final String BASE = "/ws/mobile/v5";

    /** This area's state; rebuilt when the Store has been reset (it then holds a new seed). */
    static final class State {
        final JSONObject storeSeed;
        final JSONObject seed;
        /** Feedback received, oldest first: user, title, message, timestamp. */
        final List<Map<String, String>> feedback = new ArrayList<>();
        /** Uploaded document copies by the path the login reply names (e.g. aadhaarfilepath). */
        final Map<String, byte[]> files = new LinkedHashMap<>();

        State(JSONObject storeSeed) throws Exception {
            this.storeSeed = storeSeed;
            try (InputStream in = ProfileApi.class.getResourceAsStream("/stubserver/profile.json")) {
                seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }

    private static State state;

    private ProfileApi() {
    }

    static void register(StubServer server) {
        Store store = server.store();
        server.on(BASE + "/getsettings", p -> state(store).seed.getJSONObject("settings").toString());
        server.on(BASE + "/banks", p -> banks(store, p));
        server.on(BASE + "/feedback", p -> feedback(store, p));
        server.on(BASE + "/updateprofile", p -> updateProfile(store, p));
    }

    /** The area's state for the store as it is now (fresh after a reset). */
    public static State state(Store store) throws Exception {
        if (state == null || state.storeSeed != store.seed) {
            state = new State(store.seed);
        }
        return state;
    }

    /** Feedback received since the last reset (for tests). */
    public static List<Map<String, String>> feedback(Store store) throws Exception {
        return state(store).feedback;
    }

    /** An uploaded document copy by its path, or null (for tests). */
    public static byte[] file(Store store, String path) throws Exception {
        return state(store).files.get(path);
    }

    /**
     * apiToken (bank details screen) or uid (payment request form): the platform's bank accounts
     * [{id, bankname, accountname, accountnumber, branchname, ifsc}] for a signed-in or known user.
     */
    private static String banks(Store store, Map<String, String> p) throws Exception {
        if (store.userByToken(p.get("apiToken")) == null && !store.users.containsKey(p.getOrDefault("uid", ""))) {
            return Store.reply("FAILED", "Session expired, please login again").toString();
        }
        return state(store).seed.getJSONArray("banks").toString();
    }

    /** uid, title (category), message: keeps the user's feedback. */
    private static String feedback(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = store.users.get(p.getOrDefault("uid", ""));
        if (user == null) {
            return Store.reply("FAILED", "User not found").toString();
        }
        String title = p.getOrDefault("title", "").trim();
        String message = p.getOrDefault("message", "").trim();
        if (message.isEmpty() || title.isEmpty() || title.startsWith("Select")) {
            return Store.reply("FAILED", "Please select a category and enter your feedback").toString();
        }
        Map<String, String> f = new LinkedHashMap<>();
        f.put("user", user.get("username"));
        f.put("title", title);
        f.put("message", message);
        f.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        state(store).feedback.add(f);
        return Store.reply("SUCCESS", "Thank you for your feedback").toString();
    }

    /**
     * uid (KYC form) or mobile (profile form); fname, lname, email, dob (yyyy-MM-dd); from the KYC
     * form also aadhaarnumber, pancard, gstin and the Base64 JPEG copies aadhaarcopy, pancopy.
     * A verified document is not changed.
     */
    private static String updateProfile(Store store, Map<String, String> p) throws Exception {
        Map<String, String> user = store.users.get(p.getOrDefault("uid", p.getOrDefault("mobile", "")));
        if (user == null) {
            return Store.reply("FAILED", "User not found").toString();
        }
        String fname = p.getOrDefault("fname", "").trim();
        String lname = p.getOrDefault("lname", "").trim();
        String email = p.getOrDefault("email", "").trim();
        String dob = p.getOrDefault("dob", "").trim();
        String aadhaar = p.getOrDefault("aadhaarnumber", "").trim();
        String pan = p.getOrDefault("pancard", "").trim();
        if (fname.isEmpty() || lname.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                || !dob.matches("(19|20)\\d\\d-\\d\\d-\\d\\d")) {
            return Store.reply("FAILED", "Please enter a valid name, email and date of birth").toString();
        }
        if (!aadhaar.isEmpty() && !aadhaar.matches("\\d{12}") || !pan.isEmpty() && !pan.matches("[A-Z]{5}\\d{4}[A-Z]")) {
            return Store.reply("FAILED", "Please enter a valid Aadhaar and PAN number").toString();
        }
        user.put("firstname", fname);
        user.put("lastname", lname);
        user.put("email", email);
        user.put("dob", dob);
        if (p.containsKey("aadhaarnumber")) {
            document(store, user, "isaadharverified", "aadhaarnumber", aadhaar, "aadhaarfilepath", p.get("aadhaarcopy"));
            document(store, user, "ispancardverified", "pancard", pan, "pancardfilepath", p.get("pancopy"));
            if (!"true".equals(user.get("isgstinverified"))) {
                user.put("gstin", p.getOrDefault("gstin", "").trim());
            }
        }
        return Store.reply("SUCCESS", "Profile updated successfully").toString();
    }

    /** Stores a document number and, when a copy came with it, the decoded copy under a new path. */
    private static void document(Store store, Map<String, String> user, String verified, String numberField,
                                 String number, String pathField, String copy) throws Exception {
        if ("true".equals(user.get(verified))) {
            return;
        }
        user.put(numberField, number);
        if (copy != null && !copy.isEmpty()) {
            String path = "uploads/kyc/" + user.get("username") + "_" + numberField + "_" + store.newId() + ".jpg";
            state(store).files.put(path, Base64.getMimeDecoder().decode(copy));
            user.put(pathField, path);
        }
    }
}
