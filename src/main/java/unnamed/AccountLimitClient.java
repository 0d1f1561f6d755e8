/*
 * Sends an account-limit query through the shared Volley queue and turns the JSON reply into
 * opcodes for one listener. sendRequest stores the listener and a crash-report label, then queues
 * the request, and Volley later calls onResponse or onErrorResponse on this same object. A reply
 * with code "0" fills an AccountLimitResponse and publishes it as SharedData.primaryState. It also
 * saves the session id, customer name, limit and gender before the listener hears "QR0". The
 * instance and its SessionManager2 are process-wide, so whoever called sendRequest last receives
 * the outcome of any request still in flight.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Map;

import org.json.JSONObject;

public class AccountLimitClient implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = AccountLimitClient.class.getSimpleName();
    /**
     * Holds the context from the first getInstance call; later calls with another context reuse
     * this one.
     */
    Context context;
    RequestQueue queue;
    private static AccountLimitClient instance;
    /**
     * Static and created together with the instance, so it also wraps the first caller's context.
     */
    private static SessionManager2 session;
    /**
     * Rebuilt on each reply and published to SharedData only when the code is "0".
     */
    private AccountLimitResponse response;
    /**
     * Overwritten by every sendRequest, so one listener slot serves all replies.
     */
    OpcodeListener callback;
    /**
     * Holds the last URL and parameter names so crash reports can show which request failed. It reads
     * "blank" until the first send.
     */
    private String lastRequest = "blank";

    private AccountLimitClient(Context context) {
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the singleton and its session helper on the first call; the null check takes
     * no lock.
     */
    public static AccountLimitClient getInstance(Context context) {
        if (instance == null) {
            instance = new AccountLimitClient(context);
            session = new SessionManager2(context);
        }
        return instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            // A fresh object is made each time, so a failed parse never leaves fields from an
            // earlier reply in it.
            this.response = new AccountLimitResponse();
            JSONObject jsonObject = new JSONObject(response);
            // The body is parsed as a JSON object before these checks. So "", "null" or "[]" throw
            // first and end in the catch, which tells the listener "ERROR".
            if (!response.equals("null") && !response.equals("") && ! response.equals("[]")) {
                // getString throws if a key is missing, so a reply lacking SessionID or
                // ResponseMessage ends in the catch as "ERROR".
                String responseCode = jsonObject.getString("ResponseCode");
                String sessionId = jsonObject.getString("SessionID");
                String responseMessage = jsonObject.getString("ResponseMessage");
                // Code "0" notifies the listener with "QR0". Any other code notifies it with "QR"
                // followed by that code.
                if (responseCode.equals("0")) {
                    // Name and AvailLimit are read here for the session and again below for the
                    // response object; both reads use the same keys.
                    String name = jsonObject.getString("Name");
                    String availableLimit = jsonObject.getString("AvailLimit");
                    String gender= jsonObject.getString("Gender");
                    this.response.setTransactionRefNo(jsonObject.getString("TransactionRefNo"));
                    this.response.setQueryRefNo(jsonObject.getString("QueryRefNo"));
                    this.response.setProductCode(jsonObject.getString("ProductCode"));
                    this.response.setName(jsonObject.getString("Name"));
                    this.response.setFirstName(jsonObject.getString("FirstName"));
                    this.response.setMiddleName(jsonObject.getString("MiddleName"));
                    this.response.setLastName(jsonObject.getString("LastName"));
                    this.response.setGender(jsonObject.getString("Gender"));
                    this.response.setMobile(jsonObject.getString("Mobile"));
                    this.response.setEmail(jsonObject.getString("Email"));
                    this.response.setAddress1(jsonObject.getString("Address1"));
                    this.response.setAddress2(jsonObject.getString("Address2"));
                    this.response.setMotherMaidenName(jsonObject.getString("MotherMaidenName"));
                    this.response.setCity(jsonObject.getString("City"));
                    this.response.setState(jsonObject.getString("State"));
                    this.response.setPinCode(jsonObject.getString("PinCode"));
                    this.response.setDateOfBirth(jsonObject.getString("DateOfBirth"));
                    this.response.setTransactionStatus(jsonObject.getString("TransactionStatus"));
                    this.response.setAvailLimit(jsonObject.getString("AvailLimit"));
                    // Shared state and the session are written before the callback, so the
                    // listener can read them as soon as it receives "QR0".
                    SharedData.primaryState = this.response;
                    session.setSessionId(sessionId);
                    session.saveCustomerDetails(name, availableLimit);
                    session.setGender(gender);
                    callback.onOpcodeUpdate("QR0", responseMessage);
                } else {
                    callback.onOpcodeUpdate("QR" + responseCode, responseMessage);
                }
            }
        } catch (Exception exception) {
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            // The report carries the request label and the exception class name, not the reply
            // body.
            FirebaseCrash.report(new Exception(lastRequest + " " + exception.getClass().getSimpleName()));
            if (AppConstants.DEBUG) {
                Log.e(TAG, exception.toString());
            }
        }
        // Logged after either path, including failures.
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    /**
     * Each call replaces the listener and the crash label before queuing; ParamsRequest gets this
     * object as both the success handler and the error handler.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> params) {
        this.callback = listener;
        ParamsRequest request = new ParamsRequest(url, params, this, this);
        if (AppConstants.DEBUG) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Keeps the URL followed by the parameter key set, not the values.
        lastRequest = url.toString() + params.keySet().toString();
        // 5-minute timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                0,
                1.0F));
        queue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The listener is told of every failure with the generic message.
        callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
        // The crash report pairs the request label with the Volley error text; no HTTP status is
        // inspected here.
        FirebaseCrash.report(new Exception(lastRequest + " " +error.toString()));
    }
}
