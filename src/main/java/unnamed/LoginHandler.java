/*
 * Sends a login request through the shared Volley queue and turns the JSON reply into a saved
 * session, a notice list and a status for the caller. requestLogin stores the listener, mobile,
 * pin and login flag on the singleton before queuing, and onResponse reads them back when it calls
 * saveSession, so each reply is tied to the most recent request. SUCCESS and LOGINOTP replies are
 * parsed in full and saved; FAILED and any other code go straight to the listener, and HTTP or
 * network failures go through onErrorResponse. Every failure path also files a crash report.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHandler implements Response.ErrorListener, Response.Listener<String> {
    public static final String LOG_TAG = LoginHandler.class.getSimpleName();

    RequestQueue requestQueue;
    Context context;
    private static LoginHandler instance;
    /**
     * Session state saved by the SUCCESS branch: "login" when requestLogin was called with
     * loggedIn true, otherwise "logout".
     */
    private String loginState = "logout";
    private boolean loggedIn = false;
    private static SessionManager2 userStore;
    OpcodeListener listener;
    /**
     * mobile and pin are kept only so onResponse can pass them to saveSession; each requestLogin
     * call overwrites them.
     */
    private String mobile;
    private String pin;
    /**
     * URL and parameter names of the latest request, attached to crash reports; values such as the
     * pin are not included.
     */
    private String requestLog = "blank";
    /**
     * Rebuilt on every reply and filled only by the SUCCESS and LOGINOTP branches.
     */
    List<Notice> notices;

    private LoginHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the one shared handler together with its SessionManager2; the Context from
     * that first call is kept for the life of the instance.
     */
    public static LoginHandler getInstance(Context context) {

        if (instance == null) {
            instance = new LoginHandler(context);
            userStore = new SessionManager2(context);
        }
        return instance;
    }

    /**
     * loggedIn only chooses the loginState string saved on SUCCESS; it does not change what is
     * sent to the server.
     */
    public void requestLogin(OpcodeListener listener, String mobile, String pin, boolean loggedIn, String url, Map<String, String> data) {
        // Adds the fixed parameter to the caller's own map, so the map passed in is modified by
        // this call and will carry the key on reuse.
        data.put(AppConstants.PARAM_KEY, AppConstants.PARAM_VALUE);
        requestLog = data.keySet().toString();

        this.listener = listener;
        this.mobile = mobile;
        this.pin = pin;
        this.loggedIn = loggedIn;
        // Fixed at request time, so onResponse saves the flag of the request it answers, as long
        // as no newer requestLogin call has replaced it.
        if (this.loggedIn) {
            loginState = "login";
        } else {
            loginState = "logout";
        }
        ParamsRequest request = new ParamsRequest(url, data, this, this);
        // In debug builds the whole map, values included, goes to the log.
        if (AppConstants.DEBUG)
            Log.e(LOG_TAG, url.toString() + data.toString());
        // Replaces the key-only value set above with the URL plus the key set, which now includes
        // PARAM_KEY.
        requestLog = url.toString() + data.keySet().toString();
        // 300000 ms for the single attempt; with zero retries Volley never resends the login on
        // its own.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60000, 0, 1)); //5 mins no retry
        requestQueue.add(request);
    }

    /**
     * Parses the reply as a JSON object; a body that is not one, or a required key that is
     * missing, ends in the catch with an ERROR update. For example "{}" parses, but
     * getString("statuscode") then throws.
     */
    @Override
    public void onResponse(String response) {
        try {
            notices = new ArrayList<>();

            // These three bodies count as no answer and are reported as ELSE; nothing is saved.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onOpcodeUpdate("ELSE", "Server not Responding!");
            } else {
                JSONObject jsonObject = new JSONObject(response);

                // statuscode picks the branch and status is the message handed to the listener, so
                // both must be present in every reply.
                String statuscode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");
                // Defaults used when lastrecharge is null: empty provider, number and status,
                // amount "0.0" and timestamp "null".
                String providername = "", mn = "", amt = "0.0", timestamp = "null", rechargeStatus = "";

                // Every key read in this branch is required, and all reads happen before
                // saveSession, so one missing key throws before any session data is written.
                if (statuscode.equals("SUCCESS")) {
                    String balance = jsonObject.getString("balance");
                    String dmrbalance = jsonObject.getString("dmrbalance");
                    String lastlogin = jsonObject.getString("lastlogin");
                    String lastactivity = jsonObject.getString("lastactivity");
                    String email = jsonObject.getString("email");
                    String showad = jsonObject.getString("showad");
                    String addunitid = jsonObject.getString("addunitid");
                    String enablemobile = jsonObject.getString("enablemobile");
                    String enabledth = jsonObject.getString("enabledth");
                    String enabledatacard = jsonObject.getString("enabledatacard");
                    String enablepostpaid = jsonObject.getString("enablepostpaid");
                    String enableelectricity = jsonObject.getString("enableelectricity");
                    String enablegas = jsonObject.getString("enablegas");
                    String enableinsurance = jsonObject.getString("enableinsurance");
                    String enablemoneytransferimps = jsonObject.getString("enablemoneytransferimps");
                    String enabledthconnection = jsonObject.getString("enabledthconnection");
                    String enablebusbooking = jsonObject.getString("enablebusbooking");
                    String firstname = jsonObject.getString("firstname");
                    String lastname = jsonObject.getString("lastname");
                    String dob = jsonObject.getString("dob");
                    String role = jsonObject.getString("role");
                    String allowaddbalance = jsonObject.getString("allowaddbalance");
                    String allowreversebalance = jsonObject.getString("allowreversebalance");
                    String allowrequestpayment = jsonObject.getString("allowrequestpayment");
                    String allowupdatepaymentrequests = jsonObject.getString("allowupdatepaymentrequests");
                    String otpstatus = jsonObject.getString("otpstatus");
                    // The token saved with the session comes from the key apiToken, the only one
                    // here with a capital letter.
                    String apitoken = jsonObject.getString("apiToken");
                    String showbackground = jsonObject.getString("showbackground");
                    String backgroundimagepath = jsonObject.getString("backgroundimagepath");
                    String enableclareimps = jsonObject.getString("enableclareimps");
                    String separatedmrbalance = jsonObject.getString("separatedmrbalance");
                    String iconpath = jsonObject.getString("iconpath");
                    String enablemembers = jsonObject.getString("enablemembers");
                    String aadhaarnumber = jsonObject.getString("aadhaarnumber");
                    String pancard = jsonObject.getString("pancard");
                    String gstin = jsonObject.getString("gstin");
                    String isaadharverified = jsonObject.getString("isaadharverified");
                    String ispancardverified = jsonObject.getString("ispancardverified");
                    String isgstinverified = jsonObject.getString("isgstinverified");
                    String aadhaarfilepath = jsonObject.getString("aadhaarfilepath");
                    String pancardfilepath = jsonObject.getString("pancardfilepath");
                    String validateaadharandpan = jsonObject.getString("validateaadharandpan");
                    String showcustomermobileinelectricity = jsonObject.getString("showcustomermobileinelectricity");
                    String enabletranservedmr = jsonObject.getString("enabletranservedmr");
                    String downlinemasterdistpackage = jsonObject.getString("downlinemasterdistpackage");
                    String downlinedistributorpackage = jsonObject.getString("downlinedistributorpackage");
                    String downlineretailerpackage = jsonObject.getString("downlineretailerpackage");
                    // The value is discarded, but the lookup still throws when the key is absent,
                    // so the reply must contain it.
                    jsonObject.getString("enableekoimps");
                    String allowcreatevendor = jsonObject.getString("allowcreatevendor");
                    String allowcreatedealer = jsonObject.getString("allowcreatedealer");
                    String allowcreatemdealer = jsonObject.getString("allowcreatemdealer");
                    String allowcreatesdealer = jsonObject.getString("allowcreatesdealer");
                    // getJSONArray throws if notices is missing or is not an array, and each
                    // notice must carry both message and type.
                    JSONArray noticesJsonArray = jsonObject.getJSONArray("notices");

                    for (int i = 0; i < noticesJsonArray.length(); i++) {
                        JSONObject eachJsonObject = noticesJsonArray.getJSONObject(i);
                        Notice item = new Notice();

                        item.setMessage(eachJsonObject.getString("message"));
                        item.setType(eachJsonObject.getString("type"));

                        notices.add(item);
                    }

                    // Read first as text only to test for JSON null, which getString returns as
                    // the string "null"; an object is then read properly with getJSONObject.
                    String lastRechargeJson = jsonObject.getString("lastrecharge");
                    if (!lastRechargeJson.equals("null")) {
                        JSONObject lastRecharge = jsonObject.getJSONObject("lastrecharge");

                        providername = lastRecharge.getString("providername");
                        mn = lastRecharge.getString("mn");
                        amt = lastRecharge.getString("amt");
                        timestamp = lastRecharge.getString("timestamp");
                        rechargeStatus = lastRecharge.getString("status");
                    }

                    // Only otpstatus "false" saves and notifies; any other value leaves the
                    // session as it was and the listener gets no call for this reply.
                    if (otpstatus.equals("false")) {
                        // Saved with the loginState chosen at request time and the token from the
                        // reply.
                        userStore.saveSession(context, loginState, mobile, pin, balance, lastlogin, lastactivity, email, showad, addunitid, apitoken, "hi", firstname, lastname, enablemobile, enablepostpaid, enabledth, enabledatacard, enableelectricity, enablegas, enableinsurance, enablemoneytransferimps, enabledthconnection, enablebusbooking, dob, role, providername, mn, amt, timestamp, rechargeStatus, allowaddbalance, allowreversebalance, allowrequestpayment, allowupdatepaymentrequests, showbackground, backgroundimagepath, enableclareimps, separatedmrbalance, dmrbalance, iconpath, enablemembers, aadhaarnumber, pancard, gstin, isaadharverified, ispancardverified, isgstinverified, aadhaarfilepath, pancardfilepath, validateaadharandpan, "", showcustomermobileinelectricity, enabletranservedmr, downlinemasterdistpackage, downlinedistributorpackage, downlineretailerpackage, allowcreatevendor, allowcreatedealer, allowcreatemdealer, allowcreatesdealer);
                        // AppState gets the list and SessionManager2 receives it before the
                        // listener runs, so the callback already sees the new notices.
                        AppState.notices = notices;
                        userStore.saveNotices(notices);
                        listener.onOpcodeUpdate(statuscode, status);
                    }
                } else if (statuscode.equals("LOGINOTP")) {
                    String balance = jsonObject.getString("balance");
                    String dmrbalance = jsonObject.getString("dmrbalance");
                    String lastlogin = jsonObject.getString("lastlogin");
                    String lastactivity = jsonObject.getString("lastactivity");
                    String email = jsonObject.getString("email");
                    String showad = jsonObject.getString("showad");
                    String addunitid = jsonObject.getString("addunitid");
                    String enablemobile = jsonObject.getString("enablemobile");
                    String enabledth = jsonObject.getString("enabledth");
                    String enabledatacard = jsonObject.getString("enabledatacard");
                    String enablepostpaid = jsonObject.getString("enablepostpaid");
                    String enableelectricity = jsonObject.getString("enableelectricity");
                    String enablegas = jsonObject.getString("enablegas");
                    String enableinsurance = jsonObject.getString("enableinsurance");
                    String enablemoneytransferimps = jsonObject.getString("enablemoneytransferimps");
                    String enabledthconnection = jsonObject.getString("enabledthconnection");
                    String enablebusbooking = jsonObject.getString("enablebusbooking");
                    String firstname = jsonObject.getString("firstname");
                    String lastname = jsonObject.getString("lastname");
                    String dob = jsonObject.getString("dob");
                    String role = jsonObject.getString("role");
                    String allowaddbalance = jsonObject.getString("allowaddbalance");
                    String allowreversebalance = jsonObject.getString("allowreversebalance");
                    String allowrequestpayment = jsonObject.getString("allowrequestpayment");
                    String allowupdatepaymentrequests = jsonObject.getString("allowupdatepaymentrequests");
                    String otpstatus = jsonObject.getString("otpstatus");
                    String showbackground = jsonObject.getString("showbackground");
                    String backgroundimagepath = jsonObject.getString("backgroundimagepath");
                    String enableclareimps = jsonObject.getString("enableclareimps");
                    String separatedmrbalance = jsonObject.getString("separatedmrbalance");
                    String iconpath = jsonObject.getString("iconpath");
                    String enablemembers = jsonObject.getString("enablemembers");
                    String aadhaarnumber = jsonObject.getString("aadhaarnumber");
                    String pancard = jsonObject.getString("pancard");
                    String gstin = jsonObject.getString("gstin");
                    String isaadharverified = jsonObject.getString("isaadharverified");
                    String ispancardverified = jsonObject.getString("ispancardverified");
                    String isgstinverified = jsonObject.getString("isgstinverified");
                    String aadhaarfilepath = jsonObject.getString("aadhaarfilepath");
                    String pancardfilepath = jsonObject.getString("pancardfilepath");
                    String validateaadharandpan = jsonObject.getString("validateaadharandpan");
                    String showcustomermobileinelectricity = jsonObject.getString("showcustomermobileinelectricity");
                    String enabletranservedmr = jsonObject.getString("enabletranservedmr");
                    String downlinemasterdistpackage = jsonObject.getString("downlinemasterdistpackage");
                    String downlinedistributorpackage = jsonObject.getString("downlinedistributorpackage");
                    String downlineretailerpackage = jsonObject.getString("downlineretailerpackage");
                    jsonObject.getString("enableekoimps");
                    String allowcreatevendor = jsonObject.getString("allowcreatevendor");
                    String allowcreatedealer = jsonObject.getString("allowcreatedealer");
                    String allowcreatemdealer = jsonObject.getString("allowcreatemdealer");
                    String allowcreatesdealer = jsonObject.getString("allowcreatesdealer");
                    JSONArray noticesJsonArray = jsonObject.getJSONArray("notices");

                    for (int i = 0; i < noticesJsonArray.length(); i++) {
                        JSONObject eachJsonObject = noticesJsonArray.getJSONObject(i);
                        Notice item = new Notice();

                        item.setMessage(eachJsonObject.getString("message"));
                        item.setType(eachJsonObject.getString("type"));

                        notices.add(item);
                    }

                    String lastRechargeJson = jsonObject.getString("lastrecharge");
                    if (!lastRechargeJson.equals("null")) {
                        JSONObject lastRecharge = jsonObject.getJSONObject("lastrecharge");

                        providername = lastRecharge.getString("providername");
                        mn = lastRecharge.getString("mn");
                        amt = lastRecharge.getString("amt");
                        timestamp = lastRecharge.getString("timestamp");
                        rechargeStatus = lastRecharge.getString("status");
                    }

                    // The reverse of the SUCCESS test: the session is saved only when otpstatus is
                    // "true", and any other value means no save and no listener call.
                    if (otpstatus.equals("true")) {
                        // Always saved as "logout" with token "0", whatever loggedIn was, so this
                        // branch never records a logged-in session or a token from the reply.
                        userStore.saveSession(context, "logout", mobile, pin, balance, lastlogin, lastactivity, email, showad, addunitid, "0", "hi", firstname, lastname, enablemobile, enablepostpaid, enabledth, enabledatacard, enableelectricity, enablegas, enableinsurance, enablemoneytransferimps, enabledthconnection, enablebusbooking, dob, role, providername, mn, amt, timestamp, rechargeStatus, allowaddbalance, allowreversebalance, allowrequestpayment, allowupdatepaymentrequests, showbackground, backgroundimagepath, enableclareimps, separatedmrbalance, dmrbalance, iconpath, enablemembers, aadhaarnumber, pancard, gstin, isaadharverified, ispancardverified, isgstinverified, aadhaarfilepath, pancardfilepath, validateaadharandpan, "", showcustomermobileinelectricity, enabletranservedmr, downlinemasterdistpackage, downlinedistributorpackage, downlineretailerpackage, allowcreatevendor, allowcreatedealer, allowcreatemdealer, allowcreatesdealer);
                        AppState.notices = notices;
                        userStore.saveNotices(notices);
                        // statuscode reaches the listener unchanged as LOGINOTP, which lets the
                        // caller tell this case from SUCCESS.
                        listener.onOpcodeUpdate(statuscode, status);
                    }
                } else if (statuscode.equals("FAILED")) {
                    // FAILED is passed through with the server's message and nothing is saved.
                    listener.onOpcodeUpdate(statuscode, status);
                } else {
                    // Any other statuscode is reported as ERROR, still carrying the server's
                    // status text.
                    listener.onOpcodeUpdate("ERROR", status);
                }
            }
        } catch (Exception e) {
            // Reached for malformed JSON, a missing key or a null reply; no session data has been
            // saved by this point.
            listener.onOpcodeUpdate("ERROR", "Something wrong happening!!!");

            // Only the exception class name is attached, not the reply body, alongside the
            // request's URL and parameter names.
            FirebaseCrash.report(new Exception(requestLog + " " + e.getClass().getSimpleName()));
            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, e.toString());
            }
        }
        // Runs after every path, so debug builds log the raw reply even when parsing failed.
        if (AppConstants.DEBUG) {
            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, "Response  :: " + response);
            }
        }
    }

    /**
     * Volley calls this for connection failures, timeouts and non-2xx codes; each case ends in an
     * ERROR update and one crash report.
     */
    @Override

    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            // A missing response or body, as on a timeout or lost connection, falls to
            // ERROR_DEFAULT.
            if (response != null && response.data != null) {
                int status = 0;
                if (response != null)
                    status = response.statusCode;


                // 404, 500, 503 and 504 map to specific messages; any other code, such as 401 or
                // 403, gets ERROR_DEFAULT.
                if (status == 404) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_NOT_FOUND);
                } else if (status == 500) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_SERVER);
                } else if (status == 503) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_UNAVAILABLE);
                } else if (status == 504) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_TIMEOUT);
                } else {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
                }

                if (AppConstants.DEBUG) {
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
            }
        } catch (Exception e) {
            // If a listener call above throws, the listener is called again here with
            // ERROR_DEFAULT.
            e.printStackTrace();
            listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
        }
        // Outside the try, so every failed request is reported once with the URL, parameter names
        // and the Volley error text.
        FirebaseCrash.report(new Exception(requestLog + " " + error.toString()));
    }

}
