/*
 * Sends one parameterised request through the shared Volley queue and turns the JSON reply into a
 * single OpcodeListener call carrying a code and a message. getInstance builds the one instance on
 * first use. send stores the listener, records the request text and queues a ParamsRequest, and
 * Volley later calls onResponse or onErrorResponse on that same object. Replies whose statuscode
 * is SUCCESS or FAILED pass the server's status text through. Empty bodies, parse failures and
 * HTTP errors map to fixed messages, and failures are also sent to Firebase Crash.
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

public class ActionStatusRequest implements Response.ErrorListener, Response.Listener<String> {

    //Volley Tag
    public static final String TAG = ActionStatusRequest.class.getSimpleName();
    //Context
    Context context;
    //Request Queue
    RequestQueue requestQueue;
    //Class instance
    private static ActionStatusRequest instance;

    /**
     * Latest URL plus param names, quoted in crash reports. It reads "blank" until the first send.
     */
    private String lastRequest="blank";

    //Custom Interface
    OpcodeListener callback;

    //Getting Volley Queue Reference
    private ActionStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    // Creating Instance
    private static SessionManager2 sessionManager;
    public static ActionStatusRequest getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is kept; later calls return the existing instance
            // and ignore their argument.
            instance = new ActionStatusRequest(context);
            sessionManager = new SessionManager2(context);
        }
        return instance;
    }

    //Creating Request
    public void send(OpcodeListener callback, String url, Map<String, String> params) {
        // The listener is held in one field, so a reply is delivered to whichever listener the
        // most recent send stored.
        this.callback = callback;
        // The instance is passed as both the success and the error listener, which is how Volley
        // routes the reply back to onResponse or onErrorResponse below.
        ParamsRequest req = new ParamsRequest(url, params, this, this);

        if (AppConstants.DEBUG)
            Log.e(TAG, url.toString() + params.toString());

        // Appending the key set adds only parameter names, in the map's own order, so a map {id=7,
        // type=x} contributes "[id, type]" and the values never reach a crash report.
        lastRequest=url.toString() + params.keySet().toString();

        // 5 minute timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));
        requestQueue.add(req);
    }

    //Response
    @Override
    public void onResponse(String response) {
        try {

            // The exact bodies "null", "" and "[]" count as no answer. A null string would throw
            // from equals and end in the catch as ERROR.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonResponse = new JSONObject(response);
                // getString throws JSONException when either key is missing, which the catch turns
                // into the ERROR callback.
                String code = jsonResponse.getString("statuscode");
                String status = jsonResponse.getString("status");

                if (code.equals("SUCCESS")) {
                    callback.onOpcodeUpdate(code, status);
                } else if (code.equals("FAILED")) {
                    callback.onOpcodeUpdate(code, status);
                } else {
                    // Any other statuscode, for example "PENDING", is forwarded as it is, but with
                    // the fixed message in place of the server's status.
                    callback.onOpcodeUpdate(code, "Server not Responding!");
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // The listener calls sit inside the try, so an exception thrown by the listener itself
            // also lands here and causes a second call, this time with ERROR.
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            // The raw body goes into the report together with the request text.
            FirebaseCrash.report(new Exception(lastRequest + " " + response));
            if (AppConstants.DEBUG) {
                Log.e(TAG, e.toString());
            }

        }

        // This runs after both the normal path and the exception path, so debug builds log the
        // body even when parsing failed.
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    //Error Response

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors without a network response with data get the generic message; all errors reach
        // the crash report.
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int code = 0;
                if (response != null) {
                    code = response.statusCode;
                }
                // Only 404, 500, 503 and 504 have their own messages; a 502 or a 401, for example,
                // gets the generic one.
                if (code == 404) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.error404Message);
                } else if (code == 500) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.error500Message);
                } else if (code == 503) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.error503Message);
                } else if (code == 504) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.error504Message);
                } else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
                }
                if (AppConstants.DEBUG)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the mapping itself throws, the listener still receives one generic ERROR call.
            callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
        }
        // The report pairs the URL and parameter names with Volley's error text; no response body
        // is included.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));
    }
}
