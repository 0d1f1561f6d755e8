/*
 * Sends a request whose JSON reply carries a statuscode and a status, and turns it into an opcode
 * and message for an OpcodeListener. The shared instance comes from getInstance, and sendRequest
 * stores the listener and queues a ParamsRequest whose callbacks are this object's onResponse and
 * onErrorResponse. SUCCESS is reported as UPDATE, FAILED is passed on with the server's text, and
 * any other statuscode becomes the opcode itself with a fixed message. Blank replies give ELSE,
 * and parse or HTTP failures give ERROR and a FirebaseCrash report.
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

public class UpdateStatusRequest implements Response.ErrorListener, Response.Listener<String> {
    private static UpdateStatusRequest instance;
    private static SessionManager2 helper;
    public static final String TAG = UpdateStatusRequest.class.getSimpleName();
    private String lastRequest = "blank";
    Context context;
    RequestQueue requestQueue;
    OpcodeListener listener;

    private UpdateStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Creates the instance and helper on the first call only; the Context from later calls is not
     * used.
     */
    public static UpdateStatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateStatusRequest(context);
            helper = new SessionManager2(context);
        }

        return instance;
    }

    /**
     * The single listener field is overwritten, so a reply to an earlier request still pending is
     * delivered to this listener.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> generateMap) {
        this.listener = listener;
        ParamsRequest request = new ParamsRequest(url, generateMap, this, this);
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + generateMap.toString());
        // Records the URL and parameter names only; both callbacks add it to crash reports.
        lastRequest = url.toString() + generateMap.keySet().toString();
        // 5-minute timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            // The text null, an empty string or [] gives ELSE with "Server not Responding!"; a
            // null string throws on equals and takes the catch path.
            if(response.equals("null")||response.equals("")||response.equals("[]"))
            {
                listener.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
            else {
                JSONObject loginObj = new JSONObject(response);

                // Both keys are required up front; a reply without status throws even when
                // statuscode is SUCCESS.
                String statuscode = loginObj.getString("statuscode");
                String status = loginObj.getString("status");
                // Example: {"statuscode":"SUCCESS","status":"Saved"} reaches the listener as
                // UPDATE with message Saved.
                if(statuscode.equals("SUCCESS"))
                {
                    listener.onOpcodeUpdate("UPDATE", status);
                }
                else if(statuscode.equals("FAILED"))
                {
                    listener.onOpcodeUpdate(statuscode, status);
                }
                else
                {
                    // Any other statuscode, e.g. PENDING, is used as the opcode unchanged with the
                    // fixed message, so a listener can receive opcodes beyond UPDATE, FAILED, ELSE
                    // and ERROR.
                    listener.onOpcodeUpdate(statuscode, "Server not Responding!");
                }

            }

        } catch (Exception e)
        {
            // Malformed JSON or a missing key lands here; the raw body is reported together with
            // lastRequest.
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
                // ERROR with notFoundMessage, and any other code, such as 403, gives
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
        // Sits after the try and catch, so it runs whichever branch was taken.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));

    }
}
