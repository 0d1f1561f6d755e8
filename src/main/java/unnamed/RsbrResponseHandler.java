/*
 * Sends a form-parameter request through the shared Volley queue and reports the JSON reply to an
 * OpcodeListener as "RSBR0" when ResponseCode is "0" or "RSBR1" otherwise. getInstance creates one
 * handler per process; sendRequest stores the listener and the request description, and Volley
 * later calls onResponse or onErrorResponse on it. Both outcomes save the reply's SessionID before
 * the listener runs. Blank replies give "ELSE", while malformed JSON, missing keys or HTTP errors
 * give "ERROR" plus a crash report.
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

public class RsbrResponseHandler implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Built once by getInstance along with sessionStore; every caller shares it.
     */
    private static RsbrResponseHandler instance;
    RequestQueue requestQueue;
    private static SessionManager2 sessionStore;
    Context context;
    /**
     * Replaced by each sendRequest, so replies go to the listener of the latest request.
     */
    OpcodeListener listener;
    public static final String TAG = RsbrResponseHandler.class.getSimpleName();
    private String lastRequest = "blank";

    private RsbrResponseHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * The first context wins; later arguments are ignored once the handler exists.
     */
    public static RsbrResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RsbrResponseHandler(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void sendRequest(OpcodeListener listener, String urlRequest, Map<String, String> params) {
        this.listener = listener;
        ParamsRequest paramsRequest = new ParamsRequest(urlRequest, params, this, this);
        if (AppConstants.isDebugMode)
            Log.e(TAG, urlRequest.toString() + params.toString());

        // URL text followed by the key set, e.g. keys a and b append "[a, b]"; values are left
        // out.
        lastRequest = urlRequest.toString() + params.keySet().toString();
        // A single attempt that may wait up to 300000 ms (five minutes); zero retries means no
        // resend.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(paramsRequest);
    }

    @Override
    public void onResponse(String responseString) {

        try {
            // "null", "" and "[]" are treated as an empty reply rather than parsed.
            if (responseString.equals("null") || responseString.equals("") || responseString.equals("[]")) {

                listener.onOpcodeUpdate("ELSE", "Server not Responding!");

            } else {
                JSONObject jsonObject = new JSONObject(responseString);


                // Missing keys make getString throw, which sends the listener ERROR instead of an
                // RSBR code.
                String responseCode = jsonObject.getString("ResponseCode"),
                        responseNote = jsonObject.getString("SessionID");
                String responseMsg = jsonObject.getString("ResponseMessage");

                // Only the text "0" is success; both branches store SessionID first.
                if (responseCode.equals("0")) {

                    sessionStore.setSessionId(responseNote);
                    listener.onOpcodeUpdate("RSBR0", responseMsg);

                } else {

                    sessionStore.setSessionId(responseNote);
                    listener.onOpcodeUpdate("RSBR1", responseMsg);
                }
            }
        } catch (Exception e) {

            listener.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            // This report carries the raw reply text so the unparsable body can be inspected.
            FirebaseCrash.report(new Exception(lastRequest + " " + responseString));

            if (AppConstants.isDebugMode)
                Log.e(TAG, e.toString());
        }
        // Logged after the listener in every path, in debug mode only.
        if (AppConstants.isDebugMode)
            Log.e(TAG, "Response  :: " + responseString);

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;
            // Without a network response the listener gets the generic error, and the crash report
            // still fires.
            if (response != null && response.data != null) {
                int statusCode = 0;
                if (response != null)
                    statusCode = response.statusCode;
                // Example: 404 gives msgNotFound; a status such as 400 falls through to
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
            // A failure while mapping still leaves the listener with the generic message.
            e.printStackTrace();
            listener.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
        }

        // Every error is reported.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));
    }
}
