/*
 * Queues a parameterised request on the shared Volley queue and hands the JSON reply to an
 * OpcodeListener as a code and a message. The single instance comes from getInstance. send records
 * the listener and the request, and Volley calls onResponse or onErrorResponse on it when the
 * reply or a failure arrives. The server's status text is forwarded only for SUCCESS and FAILED.
 * Any other code, an empty body, a parse failure or an HTTP error gets a fixed message, and
 * failures are also reported to Firebase Crash.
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

public class ResultStatusRequest implements Response.ErrorListener, Response.Listener<String> {

    //Volley Tag
    public static final String TAG = ResultStatusRequest.class.getSimpleName();
    //Context
    Context context;
    //Request Queue
    RequestQueue requestQueue;
    //Class instance
    private static ResultStatusRequest instance;

    /**
     * Holds URL plus param names of the latest send, so crash reports can show what was requested. It
     * reads "blank" until the first send.
     */
    private String lastRequest="blank";

    //Custom Interface
    OpcodeListener callback;

    //Getting Volley Queue Reference
    private ResultStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    // Creating Instance
    private static SessionManager2 sessionManager;
    public static ResultStatusRequest getInstance(Context context) {
        if (instance == null) {
            // Created once, with the first caller's context; the contexts passed by later calls
            // are not used.
            instance = new ResultStatusRequest(context);
            sessionManager = new SessionManager2(context);
        }
        return instance;
    }

    //Creating Request
    public void send(OpcodeListener callback, String url, Map<String, String> params) {
        // Each send overwrites this field, so the reply reaches the listener of the most recent
        // send.
        this.callback = callback;
        // Passing this object twice makes it both the success and the error listener for Volley.
        ParamsRequest req = new ParamsRequest(url, params, this, this);

        if (AppConstants.DEBUG)
            Log.e(TAG, url.toString() + params.toString());
        // Uses names only, for example "[id]", so parameter values never appear in crash reports.
        lastRequest=url.toString() + params.keySet().toString();
        // 5 minute timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));
        requestQueue.add(req);
    }

    //Response
    @Override
    public void onResponse(String response) {
        try {

            // The exact strings "null", "" and "[]" count as an empty reply. A null reference
            // would throw from equals and end up as ERROR.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonResponse = new JSONObject(response);
                // A missing key throws JSONException; the catch handles it as ERROR.
                String code = jsonResponse.getString("statuscode");
                String status = jsonResponse.getString("status");

                if (code.equals("SUCCESS")) {
                    callback.onOpcodeUpdate(code, status);
                } else if (code.equals("FAILED")) {
                    callback.onOpcodeUpdate(code, status);
                } else {
                    // For example, a "PENDING" code is passed on, but with the fixed text in place
                    // of the server's status.
                    callback.onOpcodeUpdate(code, "Server not Responding!");
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // Exceptions thrown by the listener calls in the try also arrive here, which produces
            // a second call with ERROR.
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");

            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());

            // The unparsed body is included so the report shows what the server sent.
            FirebaseCrash.report(new Exception(lastRequest + " " + response));
        }

        // This runs on both the normal path and the exception path.
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    //Error Response

    @Override
    public void onErrorResponse(VolleyError error) {
        // A status-specific message is given only when the error has a network response with data.
        // Errors without one, such as timeouts, get the generic message.
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int code = 0;
                if (response != null) {
                    code = response.statusCode;
                }
                // A specific text exists only for 404, 500, 503 and 504; for example, a 403 gets
                // the generic message.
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
            // If the mapping throws, the listener still gets one generic ERROR call.
            callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
        }
        // This is outside the try, so every error is reported, including those already given a
        // specific message.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));
    }
}
