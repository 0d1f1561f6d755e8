/*
 * Sends a request whose JSON reply carries a statuscode and a status, and passes them to an
 * OpcodeListener with statuscode used as the opcode. A caller takes the shared instance from
 * getInstance and calls sendRequest, which stores the listener and queues a ParamsRequest calling
 * back onResponse or onErrorResponse here. SUCCESS and FAILED keep the server's status text, and
 * any other statuscode is paired with a fixed message. Blank replies give ELSE, parse failures and
 * HTTP errors give ERROR, and failures are sent to FirebaseCrash with lastRequest.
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

public class PaymentStatusRequest3 implements Response.ErrorListener, Response.Listener<String> {
    private static PaymentStatusRequest3 instance;
    private static SessionManager2 helper;
    public static final String TAG = PaymentStatusRequest3.class.getSimpleName();
    private String lastRequest = "blank";
    Context context;
    RequestQueue requestQueue;
    OpcodeListener listener;

    private PaymentStatusRequest3(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * The instance and helper are made on the first call only; later Context arguments are not
     * used.
     */
    public static PaymentStatusRequest3 getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentStatusRequest3(context);
            helper = new SessionManager2(context);
        }

        return instance;
    }

    /**
     * Only one listener is held, so a reply for an earlier request in flight goes to the listener
     * set by the latest call.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> generateMap) {
        this.listener = listener;
        ParamsRequest request = new ParamsRequest(url, generateMap, this, this);
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + generateMap.toString());
        // URL plus parameter names only, appended to the crash reports in both callbacks.
        lastRequest = url.toString() + generateMap.keySet().toString();
        // 5-minute timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            // The text null, an empty string or [] yields ELSE with "Server not Responding!"; a
            // null string makes equals throw and takes the catch path.
            if(response.equals("null")||response.equals("")||response.equals("[]"))
            {
                listener.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
            else {
                JSONObject loginObj = new JSONObject(response);

                // Both keys must be present, since getString throws on a missing key and sends the
                // reply to the catch block.
                String statuscode = loginObj.getString("statuscode");
                String status = loginObj.getString("status");
                // Both named codes are passed on unchanged with the server's text, e.g.
                // {"statuscode":"FAILED","status":"Timeout"} reaches the listener as FAILED,
                // Timeout.
                if (statuscode.equals("SUCCESS")) {
                    listener.onOpcodeUpdate(statuscode, status);
                } else if (statuscode.equals("FAILED")) {
                    listener.onOpcodeUpdate(statuscode, status);
                } else {
                    // An unexpected code such as PENDING still becomes the opcode, but with the
                    // fixed message in place of the server's status.
                    listener.onOpcodeUpdate(statuscode, "Server not Responding!");
                }
            }

        } catch (Exception e)
        {
            // Reached on malformed JSON or a missing key; the report carries lastRequest and the
            // raw body.
            listener.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            if (AppConstants.debug)
                Log.e(TAG, e.toString());
            FirebaseCrash.report(new Exception(lastRequest + " " + response));

        }

        if (AppConstants.debug)
            Log.e(TAG, "Response  :: " + response);


    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Without a response body the listener gets the default error message.
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }

                // 404, 500, 503 and 504 each get their own AppConstants message; e.g. a 404 gives
                // ERROR with notFoundMessage, and any other code, such as 401, gives
                // defaultErrorMessage.
                if (errorCode == 404) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.notFoundMessage);
                } else if (errorCode == 500) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.internalErrorMessage);
                } else if (errorCode == 503) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.serviceUnavailableMessage);
                } else if (errorCode == 504) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.gatewayTimeoutMessage);
                } else {
                    listener.onOpcodeUpdate("ERROR", AppConstants.defaultErrorMessage);
                }

                if (AppConstants.debug)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onOpcodeUpdate("ERROR", AppConstants.defaultErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onOpcodeUpdate("ERROR", AppConstants.defaultErrorMessage);
        }
        // Runs after the try and catch, whichever branch was taken, so error responses are
        // reported.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));

    }
}
