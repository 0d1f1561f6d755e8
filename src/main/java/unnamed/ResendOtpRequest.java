/*
 * Sends a URL and parameter map through the shared Volley queue and reports the reply to an
 * OpcodeListener. A statuscode of "0" is renamed to opcode "RESEND"; other codes pass through with
 * the server's status text. The single shared instance holds the listener and a request summary
 * from send until Volley calls back, and failures are reported to Firebase crash reporting with
 * that summary.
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

public class ResendOtpRequest implements Response.ErrorListener, Response.Listener<String> {

    public final static String logTag = ResendOtpRequest.class.getSimpleName();

    /**
     * Created on the first getInstance call; the Context of later calls is ignored.
     */
    private static ResendOtpRequest instance;

    private static SessionManager2 sessionStore;
    OpcodeListener callback;
    RequestQueue requestQueue;
    Context context;
    /**
     * URL plus map of the latest send, included in crash reports; "blank" before any send.
     */
    private String lastRequestInfo = "blank";

    private ResendOtpRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static ResendOtpRequest getInstance(Context context) {

        if (instance == null) {
            instance = new ResendOtpRequest(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void send(OpcodeListener callback, String url, Map<String, String> stringObjectMap) {

        // Overwritten on every send, so a reply to an earlier send reaches the listener given
        // last.
        this.callback = callback;

        ParamsRequest paramsRequest = new ParamsRequest(url, stringObjectMap, this, this);

        if (AppConstants.debug) Log.e(logTag, url.toString() + stringObjectMap.toString());

        lastRequestInfo = url.toString() + stringObjectMap.toString();

        // 300000 ms timeout, no retries, multiplier 1.0, so one attempt lasting up to five
        // minutes.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));

        requestQueue.add(paramsRequest);
    }


    @Override
    public void onResponse(String response) {

        try {

            // "null", "" and "[]" become opcode "ELSE" with a fixed message rather than the body.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonObject = new JSONObject(response);

                String statuscode = jsonObject.getString("statuscode");

                // Read before branching, so a reply missing "status" takes the "ERROR" path even
                // on success.
                String status = jsonObject.getString("status");

                // ("0", text) arrives as ("RESEND", text); any other code, e.g. "5", keeps its
                // value.
                if (statuscode.equals("0")) {
                    callback.onOpcodeUpdate("RESEND", status);
                } else {
                    callback.onOpcodeUpdate(statuscode, status);
                }

            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }

        } catch (Exception e) {

            // A body that is not a JSON object, or lacks a key, ends up here.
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
            // A missing network response or body gets the generic error message.
            if (response != null && response.data != null) {

                int response_code = 0;

                if (response != null) {
                    response_code = response.statusCode;
                }

                // Four statuses get dedicated messages; any other, such as 429, gets the generic
                // one.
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

        // Reached after every error branch, so each failed call is reported once.
        FirebaseCrash.report(new Exception(lastRequestInfo + " " + error.toString()));

    }
}
