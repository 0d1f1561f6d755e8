/*
 * Sends a form-parameter request through the shared Volley queue and reports the JSON reply to an
 * OpcodeListener as "SR0" when ResponseCode is "0" or "SR1" otherwise. getInstance provides one
 * handler per process; sendRequest records the listener and the URL with parameter names before
 * queuing. Volley then calls onResponse or onErrorResponse, and both reply branches store
 * SessionID in the session store before calling the listener. Blank replies give "ELSE", and parse
 * or HTTP failures give "ERROR" with a crash report.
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

public class SrResponseHandler implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Built on the first getInstance call along with sessionStore and shared afterwards.
     */
    private static SrResponseHandler instance;
    RequestQueue requestQueue;
    private static SessionManager2 sessionStore;
    Context context;
    /**
     * Holds only the latest caller's listener; a reply is delivered to whoever sent last.
     */
    OpcodeListener listener;
    public static final String TAG = SrResponseHandler.class.getSimpleName();
    private String lastRequest = "blank";
    private AccountLimitResponse details;

    private SrResponseHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * The first context is kept; later calls ignore theirs.
     */
    public static SrResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SrResponseHandler(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void sendRequest(OpcodeListener listener, String urlRequest, Map<String, String> params) {
        this.listener = listener;
        ParamsRequest paramsRequest = new ParamsRequest(urlRequest, params, this, this);
        if (AppConstants.isDebugMode)
            Log.e(TAG, urlRequest.toString() + params.toString());

        // URL text plus key names, e.g. keys a and b append "[a, b]".
        lastRequest = urlRequest.toString() + params.keySet().toString();
        // A single attempt with up to 300000 ms (five minutes) of waiting, since zero retries
        // means no resend.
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
            // The literal replies "null", "" and "[]" skip parsing.
            if (responseString.equals("null") || responseString.equals("") || responseString.equals("[]")) {

                listener.onOpcodeUpdate("ELSE", "Server not Responding!");

            } else {
                JSONObject jsonObject = new JSONObject(responseString);


                // getString throws on a missing key, which routes the reply to the ERROR callback.
                String responseCode = jsonObject.getString("ResponseCode"),
                        responseNote = jsonObject.getString("SessionID");
                String responseMsg = jsonObject.getString("ResponseMessage");

                // Text comparison: only "0" is success; the session ID is saved in both branches.
                if (responseCode.equals("0")) {

                    sessionStore.setSessionId(responseNote);
                    listener.onOpcodeUpdate("SR0", responseMsg);

                } else {

                    sessionStore.setSessionId(responseNote);
                    listener.onOpcodeUpdate("SR1", responseMsg);
                }
            }
        } catch (Exception e) {

            listener.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            // Includes the raw reply so an unparsable body shows up in the report.
            FirebaseCrash.report(new Exception(lastRequest + " " + responseString));

            if (AppConstants.isDebugMode)
                Log.e(TAG, e.toString());
        }
        // Debug-only log, written after the listener in either path.
        if (AppConstants.isDebugMode)
            Log.e(TAG, "Response  :: " + responseString);

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;
            // Network-less failures such as timeouts get the generic error message.
            if (response != null && response.data != null) {
                int statusCode = 0;
                if (response != null)
                    statusCode = response.statusCode;
                // Example: 404 yields msgNotFound, while a code such as 502 yields
                // msgGenericError.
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
            // A failure during mapping still leaves the listener with the generic message.
            e.printStackTrace();
            listener.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
        }

        // Runs for every error after the listener is told.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));

    }
}
