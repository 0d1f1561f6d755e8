/*
 * Sends a URL and parameter map through the shared Volley queue and reports the reply to an
 * OpcodeListener, renaming a success code. A statuscode of "0" reaches the listener as opcode
 * "OTC"; other codes pass through with the server's status text. One process-wide instance keeps
 * the listener and a request summary between send and the Volley callbacks, and failures are
 * reported to Firebase crash reporting with that summary.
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

public class OtcRequest implements Response.ErrorListener, Response.Listener<String> {

    public final static String logTag = OtcRequest.class.getSimpleName();

    /**
     * Set by the first getInstance call; later calls return it and ignore their Context.
     */
    private static OtcRequest instance;

    private static SessionManager2 sessionStore;
    OpcodeListener callback;
    RequestQueue requestQueue;
    Context context;
    /**
     * Latest URL and parameter map, written by send and attached to crash reports; "blank" before
     * any send.
     */
    private String lastRequestInfo = "blank";

    private OtcRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static OtcRequest getInstance(Context context) {

        if (instance == null) {
            instance = new OtcRequest(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void send(OpcodeListener callback, String url, Map<String, String> stringObjectMap) {

        // A later send replaces this before an earlier reply arrives, sending that reply to the
        // newer listener.
        this.callback = callback;

        ParamsRequest paramsRequest = new ParamsRequest(url, stringObjectMap, this, this);

        if (AppConstants.debug) Log.e(logTag, url.toString() + stringObjectMap.toString());

        lastRequestInfo = url.toString() + stringObjectMap.toString();

        // 300000 ms timeout, zero retries, multiplier 1.0, so each request is tried once for up to
        // five minutes.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));

        requestQueue.add(paramsRequest);
    }


    @Override
    public void onResponse(String response) {

        try {

            // "null", "" and "[]" are taken as no answer: opcode "ELSE" with a fixed message.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonObject = new JSONObject(response);

                String statuscode = jsonObject.getString("statuscode");

                // Both fields are read before the branch, so a reply without "status" fails even
                // when statuscode is "0".
                String status = jsonObject.getString("status");

                // A listener never sees "0" from this request: ("0", "sent") arrives as ("OTC",
                // "sent") and any other code is unchanged.
                if (statuscode.equals("0")) {
                    callback.onOpcodeUpdate("OTC", status);
                } else {
                    callback.onOpcodeUpdate(statuscode, status);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }

        } catch (Exception e) {

            // Bodies that are not a JSON object, or that lack a key, end here.
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");

            FirebaseCrash.report(new Exception(lastRequestInfo + " " + response));

            if (AppConstants.debug) Log.e(logTag, e.toString());
        }

        if (AppConstants.debug) Log.e(logTag, "Response  :: " + response);

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {

            NetworkResponse response = error.networkResponse;
            // Without a network response or body the listener receives the generic error message.
            if (response != null && response.data != null) {

                int response_code = 0;

                if (response != null) {
                    response_code = response.statusCode;
                }

                // Only 404, 500, 503 and 504 have dedicated texts; everything else shares the
                // generic one.
                if (response_code == 404) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.NOT_FOUND_MESSAGE);
                } else if (response_code == 500) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.SERVER_ERROR_MESSAGE);
                } else if (response_code == 503) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.SERVICE_UNAVAILABLE_MESSAGE);
                } else if (response_code == 504) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.GATEWAY_TIMEOUT_MESSAGE);
                } else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.GENERIC_ERROR_MESSAGE);
                }

                if (AppConstants.debug) Log.e(logTag, "onErrorResponse  :: " + error.getMessage());

            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.GENERIC_ERROR_MESSAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.GENERIC_ERROR_MESSAGE);
        }

        // Runs after every error branch, so each failure is reported once.
        FirebaseCrash.report(new Exception(lastRequestInfo + " " + error.toString()));

    }
}
