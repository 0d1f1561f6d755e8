/*
 * In-memory state of the back-end stand-in (see StubServer): users and their balances, login tokens,
 * one-time passwords "sent by SMS", and the records each area of the API keeps. It is loaded from
 * seed.json and can be reset to it.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {

    /** Users by user name, each a map of the fields the API returns for it. */
    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /** apiToken -> user name, issued at login. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** Text messages the server has "sent": {mobile, text}, oldest first. */
    public final List<String[]> smsOutbox = new ArrayList<>();
    /**
     * Recharges, bill payments and transfers, newest last, each a map with at least "id", "user"
     * (user name), "amount", "status" and "timestamp"; the reports list them.
     */
    public final List<Map<String, String>> transactions = new ArrayList<>();
    /** Balance movements (credits and debits with the balance after), newest last, same shape. */
    public final List<Map<String, String>> statements = new ArrayList<>();
    /** Notifications, each with "user", "title", "body", "timestamp". */
    public final List<Map<String, String>> notifications = new ArrayList<>();
    /** The seed the store was loaded from; areas read their own sections from it. */
    public JSONObject seed;

    private final Random random = new Random();
    private long nextId = 1000;

    Store() {
        reset();
    }

    /** Drops all changes and loads seed.json again. */
    public synchronized void reset() {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            users.clear();
            tokens.clear();
            smsOutbox.clear();
            transactions.clear();
            statements.clear();
            notifications.clear();
            JSONArray list = seed.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject u = list.getJSONObject(i);
                Map<String, String> fields = new LinkedHashMap<>();
                for (java.util.Iterator<String> keys = u.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(key, u.get(key).toString());
                }
                users.put(fields.get("username"), fields);
            }
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** A new record id, unique in this server's life. */
    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** A fresh six-digit one-time password, "sent by SMS" to the mobile number. */
    public synchronized String sendOtp(String mobile, String purpose) {
        String otp = String.format("%06d", random.nextInt(1000000));
        smsOutbox.add(new String[]{mobile, purpose + " OTP is " + otp});
        return otp;
    }

    /** The last OTP sent to a mobile number, as a phone would show it; null if none. */
    public synchronized String lastOtp(String mobile) {
        for (int i = smsOutbox.size() - 1; i >= 0; i--) {
            String[] sms = smsOutbox.get(i);
            if (sms[0].equals(mobile)) {
                return sms[1].substring(sms[1].lastIndexOf(' ') + 1);
            }
        }
        return null;
    }

    /** The user a request's apiToken belongs to, or null. */
    public Map<String, String> userByToken(String token) {
        String name = token == null ? null : tokens.get(token);
        return name == null ? null : users.get(name);
    }

    /** Adds delta (may be negative) to a money field of the user, e.g. "balance"; returns the new value. */
    public BigDecimal add(Map<String, String> user, String field, BigDecimal delta) {
        BigDecimal value = new BigDecimal(user.getOrDefault(field, "0")).add(delta);
        user.put(field, value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        return value;
    }

    /** A JSON reply with the app's envelope: statuscode (SUCCESS, FAILED, ...) and status (a message). */
    public static JSONObject reply(String statuscode, String status) throws org.json.JSONException {
        JSONObject o = new JSONObject();
        o.put("statuscode", statuscode);
        o.put("status", status);
        return o;
    }
}
