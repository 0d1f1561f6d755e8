/*
 * Queues a parameterised request on the shared Volley queue and reduces the JSON reply to one
 * OpcodeListener call with a code and a message. getInstance creates the single instance on first
 * use. send stores the listener and the request text, and Volley then calls onResponse or
 * onErrorResponse on that object. SUCCESS and FAILED replies pass the server's status text
 * through. Other codes, empty bodies, parse failures and HTTP errors get fixed messages, and
 * failures are also sent to Firebase Crash.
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

public class PaymentStatusRequest2 implements Response.ErrorListener, Response.Listener<String> {

    //Volley Tag
    public static final String TAG = PaymentStatusRequest2.class.getSimpleName();
    //Context
    Context context;
    //Request Queue
    RequestQueue requestQueue;
    //Class instance
    private static PaymentStatusRequest2 instance;

    /**
     * URL plus param names of the latest send, used in crash reports. It reads "blank" before the first
     * send.
     */
    private String lastRequest="blank";

    //Custom Interface
    OpcodeListener callback;

    //Getting Volley Queue Reference
    private PaymentStatusRequest2(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    // Creating Instance
    private static SessionManager2 sessionManager;
    public static PaymentStatusRequest2 getInstance(Context context) {
        if (instance == null) {
            // Later calls return this instance and ignore their context, so the queue comes from
            // the first caller's context.
            instance = new PaymentStatusRequest2(context);
            sessionManager = new SessionManager2(context);
        }
        return instance;
    }

    //Creating Request
    public void send(OpcodeListener callback, String url, Map<String, String> params) {
        // The listener lives in one shared field, so a reply goes to whichever listener the latest
        // send stored.
        this.callback = callback;
        // This object serves as both the success and the error listener, so Volley routes the
        // reply back to the two methods below.
        ParamsRequest req = new ParamsRequest(url, params, this, this);

        if (AppConstants.DEBUG)
            Log.e(TAG, url.toString() + params.toString());

        // Only names are appended, for example "[id, ref]", so parameter values are not copied
        // into reports.
        lastRequest=url.toString() + params.keySet().toString();

        // 5 minute timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));
        requestQueue.add(req);
    }

    //Response
    @Override
    public void onResponse(String response) {
        try {

            // Exactly "null", "" or "[]" means no answer and gives ELSE. A null string would throw
            // here instead, and the catch would turn it into ERROR.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonResponse = new JSONObject(response);
                // getString throws when the key is missing, which the catch turns into an ERROR
                // call.
                String code = jsonResponse.getString("statuscode");
                String status = jsonResponse.getString("status");

                if (code.equals("SUCCESS")) {
                    callback.onOpcodeUpdate(code, status);
                } else if (code.equals("FAILED")) {
                    callback.onOpcodeUpdate(code, status);
                } else {
                    // An unknown statuscode is passed on as it is, but with the fixed text in
                    // place of the server's status.
                    callback.onOpcodeUpdate(code, "Server not Responding!");
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // Because the listener calls are inside the try, an exception raised by the listener
            // also ends here and triggers a second call with ERROR.
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            // The raw body is reported alongside the request text.
            FirebaseCrash.report(new Exception(lastRequest + " " + response));
            if (AppConstants.DEBUG) {
                Log.e(TAG, e.toString());
            }

        }

        // This runs after the try on both paths, so debug builds log the body even when parsing
        // failed.
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    //Error Response

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors without response data get the generic message; all are reported below.
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int code = 0;
                if (response != null) {
                    code = response.statusCode;
                }
                // Four statuses have dedicated messages; everything else, such as 502, gets the
                // generic message.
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
            // A throw during the mapping still produces exactly one generic ERROR call.
            callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
        }
        // The report holds the request text and Volley's error description but no response body.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));
    }
}
