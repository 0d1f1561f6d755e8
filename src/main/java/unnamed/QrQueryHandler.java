/*
 * Sends a form-parameter request through the shared Volley queue and turns the JSON reply into an
 * opcode callback on an OpcodeListener. getInstance builds one handler per process. sendRequest
 * stores the caller's listener, records the URL and parameter names, then queues the request;
 * Volley later calls onResponse or onErrorResponse on the same object. A reply whose ResponseCode
 * is "0" fills an AccountLimitResponse, publishes it through SharedData.primaryState and saves the
 * session ID, name, available limit and gender before the listener hears "QR0". Other codes give
 * "QR1", blank replies give "ELSE", and unparsable replies or HTTP failures give "ERROR".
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

import java.util.Map;

import org.json.JSONObject;

public class QrQueryHandler implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Created on the first getInstance call together with sessionStore, then reused for every
     * later request.
     */
    private static QrQueryHandler instance;
    RequestQueue requestQueue;
    private static SessionManager2 sessionStore;
    Context context;
    /**
     * Overwritten by each sendRequest, so a reply that arrives after a newer request is delivered
     * to the newer listener.
     */
    OpcodeListener listener;
    public static final String TAG = QrQueryHandler.class.getSimpleName();
    private String lastRequest = "blank";
    /**
     * Rebuilt at the start of each onResponse call, blank replies included, and handed to
     * SharedData only when a success reply parses completely.
     */
    private AccountLimitResponse details;

    private QrQueryHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Builds the handler and its session store from the first context passed in; later calls
     * return that same handler and ignore their argument.
     */
    public static QrQueryHandler getInstance(Context context) {
        if (instance == null) {
            instance = new QrQueryHandler(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void sendRequest(OpcodeListener listener, String urlRequest, Map<String, String> params) {
        this.listener = listener;
        ParamsRequest paramsRequest = new ParamsRequest(urlRequest, params, this, this);
        if (AppConstants.isDebugMode)
            Log.e(TAG, urlRequest.toString() + params.toString());

        // Kept only so crash reports can pair a failed reply with the URL and parameter names that
        // produced it.
        lastRequest = urlRequest.toString() + params.keySet().toString();
        // One attempt with a 300000 ms (five minute) timeout; with a retry count of 0 Volley never
        // resends, so the backoff multiplier has no effect.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(paramsRequest);
    }

    @Override
    public void onResponse(String responseString) {

        try {
            details = new AccountLimitResponse();
            // The literal texts "null", "" and "[]" count as no answer; a null reference throws
            // here instead and is handled by the catch block.
            if (responseString.equals("null") || responseString.equals("") || responseString.equals("[]")) {

                listener.onOpcodeUpdate("ELSE", "Server not Responding!");

            } else {
                JSONObject jsonObject = new JSONObject(responseString);

                // getString throws when a key is absent, so a reply missing ResponseCode,
                // SessionID or ResponseMessage ends in the ERROR callback without touching the
                // session store.
                String responseCode = jsonObject.getString("ResponseCode"),
                        responseNote = jsonObject.getString("SessionID");
                String responseMsg = jsonObject.getString("ResponseMessage");

                // Compared as text: only "0" takes the success path, and any other code, such as
                // "1" or "05", goes to QR1.
                if (responseCode.equals("0")) {

                    String refNo = jsonObject.getString("Name");
                    String balance = jsonObject.getString("AvailLimit");
                    String gender = jsonObject.getString("Gender");

                    // Every one of these keys is required; a single missing key throws before
                    // SharedData or the session store are written, so both keep their earlier
                    // values.
                    details.setTransactionRefNo(jsonObject.getString("TransactionRefNo"));
                    details.setQueryRefNo(jsonObject.getString("QueryRefNo"));
                    details.setProductCode(jsonObject.getString("ProductCode"));
                    details.setName(jsonObject.getString("Name"));
                    details.setFirstName(jsonObject.getString("FirstName"));
                    details.setMiddleName(jsonObject.getString("MiddleName"));
                    details.setLastName(jsonObject.getString("LastName"));
                    details.setGender(jsonObject.getString("Gender"));
                    details.setMobile(jsonObject.getString("Mobile"));
                    details.setEmail(jsonObject.getString("Email"));
                    details.setAddress1(jsonObject.getString("Address1"));
                    details.setAddress2(jsonObject.getString("Address2"));
                    details.setMotherMaidenName(jsonObject.getString("MotherMaidenName"));
                    details.setCity(jsonObject.getString("City"));
                    details.setState(jsonObject.getString("State"));
                    details.setPinCode(jsonObject.getString("PinCode"));
                    details.setDateOfBirth(jsonObject.getString("DateOfBirth"));
                    details.setTransactionStatus(jsonObject.getString("TransactionStatus"));
                    details.setAvailLimit(jsonObject.getString("AvailLimit"));

                    SharedData.primaryState = details;

                    // saveCustomerDetails receives the Name and AvailLimit values read above; all
                    // three stores happen before the listener is told.
                    sessionStore.setSessionId(responseNote);
                    sessionStore.saveCustomerDetails(refNo, balance);
                    sessionStore.setGender(gender);
                    listener.onOpcodeUpdate("QR0", responseMsg);

                } else {

                    // A non-zero code still refreshes the stored session ID from the reply.
                    sessionStore.setSessionId(responseNote);
                    listener.onOpcodeUpdate("QR1", responseMsg);
                }
            }
        } catch (Exception e) {

            // Any parse failure or listener exception lands here; only the exception type goes to
            // crash reporting.
            listener.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            FirebaseCrash.report(new Exception("Response handling failed: " + e.getClass().getName()));

            if (AppConstants.isDebugMode)
                Log.e(TAG, e.toString());
        }
        // Runs after handling in both the success and failure paths, and only in debug mode.
        if (AppConstants.isDebugMode)
            Log.e(TAG, "Response  :: " + responseString);

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;
            // When there is no network response (for example a timeout or no connection), the
            // listener gets the generic error message.
            if (response != null && response.data != null) {
                int statusCode = 0;
                if (response != null)
                    statusCode = response.statusCode;
                // Example: 503 gives msgMaintenance, while 401 or 502 match none of the listed
                // codes and fall through to msgGenericError.
                if (statusCode == 404) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.msgNotFound);
                } else if (statusCode == 500) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.msgInternalError);
                } else if (statusCode == 503) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.msgMaintenance);
                } else if (statusCode == 504) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.msgGatewayTimeout);
                } else {
                    listener.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
                }
                if (AppConstants.isDebugMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
            }
        } catch (Exception e) {
            // If the mapping step throws, the listener still receives the generic message.
            e.printStackTrace();
            listener.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
        }

        // Reached after the listener has been told; the report holds the URL, the parameter names
        // and Volley's error text, not the parameter values.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));

    }

}
