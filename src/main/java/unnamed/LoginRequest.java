/*
 * Sends login parameters through the shared Volley queue. On a SUCCESS reply it stores the
 * returned API token in the session before it tells the OpcodeListener. getInstance creates the
 * single instance and its SessionManager2 on first use. send records the listener and request
 * text, and Volley calls onResponse or onErrorResponse on that instance. Parse failures report
 * only the exception type to Firebase Crash; HTTP errors are mapped to fixed messages and always
 * reported.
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

public class LoginRequest implements Response.ErrorListener, Response.Listener<String> {

    //Volley Tag
    public static final String TAG = LoginRequest.class.getSimpleName();
    //Context
    Context context;
    //Request Queue
    RequestQueue requestQueue;
    //Class instance
    private static LoginRequest instance;

    /**
     * Holds the latest URL plus parameter names for crash reports; it reads "blank" before the
     * first send.
     */
    private String lastRequest="blank";

    //Custom Interface
    OpcodeListener callback;

    //Getting Volley Queue Reference
    private LoginRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    // Creating Instance
    private static SessionManager2 sessionManager;
    public static LoginRequest getInstance(Context context) {
        if (instance == null) {
            instance = new LoginRequest(context);
            // The session manager is created once, here, from the first caller's context, and
            // onResponse writes the token through it.
            sessionManager = new SessionManager2(context);
        }
        return instance;
    }

    //Creating Request
    public void send(OpcodeListener callback, String url, Map<String, String> params) {
        // A single field holds the listener, so a reply reaches the listener given to the latest
        // send.
        this.callback = callback;
        ParamsRequest req = new ParamsRequest(url, params, this, this);

        if (AppConstants.DEBUG)
            Log.e(TAG, url.toString() + params.toString());

        // Taking only the key set keeps credential values out of this string and therefore out of
        // every crash report.
        lastRequest=url.toString() + params.keySet().toString();

        // 5 minute timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));
        requestQueue.add(req);
    }

    //Response
    @Override
    public void onResponse(String response) {
        try {

            // The exact bodies "null", "" and "[]" are treated as no reply; a null string would
            // throw from equals and be caught as an ERROR.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonResponse = new JSONObject(response);
                // A missing statuscode or status key throws JSONException, which the catch turns
                // into an ERROR call.
                String code = jsonResponse.getString("statuscode");
                String status = jsonResponse.getString("status");

                if (code.equals("SUCCESS")) {
                    // A SUCCESS reply without apiToken throws here, so no session is saved and the
                    // listener gets ERROR instead of SUCCESS.
                    String apiToken = jsonResponse.getString("apiToken");

                    // the API token is stored under the "login" key
                    sessionManager.saveSession("login", apiToken, sessionManager.getSessionKey());

                    // The token is saved before this call, so the listener can already read the
                    // stored session when it handles SUCCESS.
                    callback.onOpcodeUpdate(code, status);
                } else if (code.equals("FAILED")) {
                    callback.onOpcodeUpdate(code, status);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // Unlike the other reports, the body is left out here; only the request text and the
            // exception type are sent.
            FirebaseCrash.report(new Exception(lastRequest + " " + e.getClass().getSimpleName()));
            // The message is the exception's own toString text, not a fixed string. An exception
            // thrown by the listener above also lands here.
            callback.onOpcodeUpdate("ERROR", e.toString());
            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());
        }

        if (AppConstants.DEBUG) {
            // the body carries the API token, so it is not logged
            Log.e(TAG, "Response  :: received");
        }
    }

    //Error Response

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without response data the generic error message is sent to the listener.
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int code = 0;
                if (response != null) {
                    code = response.statusCode;
                }
                // 404, 500, 503 and 504 have their own messages; any other status, such as 401,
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
            // If the mapping throws, the listener still gets a single generic ERROR call.
            callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
        }
        // Outside the try, so every error reaches Firebase Crash with the URL, the parameter names
        // and Volley's error text.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));
    }
}
