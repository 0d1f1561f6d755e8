/*
 * Sends a form-parameter request through the shared Volley queue and reports the JSON reply to an
 * OpcodeListener as "RT0" when ResponseCode is "0" or "RT1" otherwise. One handler exists per
 * process; sendRequest records the listener and the URL with parameter names, and Volley calls
 * back onResponse or onErrorResponse. Unlike ResponseCode and ResponseMessage, SessionID is
 * optional here and is stored only when it holds a usable value. Blank replies give "ELSE", and
 * parse or HTTP failures give "ERROR" with a crash report.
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

public class RtResponseHandler implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Created once, with sessionStore, on the first getInstance call.
     */
    private static RtResponseHandler instance;
    RequestQueue requestQueue;
    private static SessionManager2 sessionStore;
    Context context;
    /**
     * Each sendRequest replaces it, so a late reply reaches the most recent listener.
     */
    OpcodeListener listener;
    public static final String TAG = RtResponseHandler.class.getSimpleName();
    private String lastRequest = "blank";

    private RtResponseHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Uses the first context only; subsequent calls return the existing handler unchanged.
     */
    public static RtResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RtResponseHandler(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void sendRequest(OpcodeListener listener, String urlRequest, Map<String, String> params) {
        this.listener = listener;
        ParamsRequest paramsRequest = new ParamsRequest(urlRequest, params, this, this);
        if (AppConstants.isDebugMode)
            Log.e(TAG, urlRequest.toString() + params.toString());

        // Records the URL plus key names, e.g. "[a, b]", for the crash reports below.
        lastRequest = urlRequest.toString() + params.keySet().toString();
        // One attempt, timeout 300000 ms (five minutes), no retries.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(paramsRequest);
    }

    @Override
    public void onResponse(String responseString) {

        try {
            // The texts "null", "" and "[]" mean the server sent nothing usable.
            if (responseString.equals("null") || responseString.equals("") || responseString.equals("[]")) {

                listener.onOpcodeUpdate("ELSE", "Server not Responding!");

            } else {
                JSONObject jsonObject = new JSONObject(responseString);


                // Starts empty so that a reply without SessionID leaves the stored session
                // untouched.
                String sessionId = "";

                // The has() check keeps a missing SessionID from throwing, while missing
                // ResponseCode or ResponseMessage still throws below.
                if (jsonObject.has("SessionID"))
                    sessionId = jsonObject.getString("SessionID");

                String responseCode = jsonObject.getString("ResponseCode");
                String responseMessage = jsonObject.getString("ResponseMessage");

                if (responseCode.equals("0")) {

                    // Skips both an empty value and the text "null"; e.g.
                    // {"ResponseCode":"0","ResponseMessage":"ok","SessionID":"null"} reaches RT0
                    // without changing the stored session.
                    if (sessionId.length() != 0 && !sessionId.equals("null"))
                        sessionStore.setSessionId(sessionId);

                    listener.onOpcodeUpdate("RT0", responseMessage);

                } else {

                    // The same rule applies when the code is not "0", so RT1 can still refresh the
                    // session.
                    if (sessionId.length() != 0 && !sessionId.equals("null"))
                        sessionStore.setSessionId(sessionId);

                    listener.onOpcodeUpdate("RT1", responseMessage);
                }
            }
        } catch (Exception e) {

            listener.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            // Sends the raw reply along with the request description.
            FirebaseCrash.report(new Exception(lastRequest + " " + responseString));

            if (AppConstants.isDebugMode)
                Log.e(TAG, e.toString());
        }
        // Logged after handling, whichever path ran, only in debug mode.
        if (AppConstants.isDebugMode)
            Log.e(TAG, "Response  :: " + responseString);

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;
            // Replies with no network response get the generic error message.
            if (response != null && response.data != null) {
                int statusCode = 0;
                if (response != null)
                    statusCode = response.statusCode;
                // Example: 500 maps to msgInternalError; unlisted codes such as 403 get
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
            e.printStackTrace();
            listener.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
        }

        // Runs after the listener has been told, with the request description and Volley's error
        // text.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));
    }
}
