/*
 * Sends a request whose JSON reply carries a statuscode and a status, and turns it into an opcode
 * and message for an OpcodeListener. The shared instance comes from getInstance; sendRequest
 * stores the listener and queues a ParamsRequest whose callbacks are this object's onResponse and
 * onErrorResponse. SUCCESS is reported as REJECT, FAILED is passed on with the server's text, and
 * any other statuscode becomes the opcode itself with a fixed message. Blank replies give ELSE and
 * parse or HTTP failures give ERROR, with failures also sent to FirebaseCrash.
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

public class PaymentRejectRequest implements Response.ErrorListener, Response.Listener<String> {
    private static PaymentRejectRequest instance;
    private static SessionManager2 helper;
    public static final String TAG = PaymentRejectRequest.class.getSimpleName();
    private String lastRequest = "blank";
    Context context;
    RequestQueue requestQueue;
    OpcodeListener listener;

    private PaymentRejectRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * First call creates the instance and helper; later calls return it unchanged and do not use
     * their Context.
     */
    public static PaymentRejectRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentRejectRequest(context);
            helper = new SessionManager2(context);
        }

        return instance;
    }

    /**
     * Overwrites the single listener field, so every reply from this point on, including one for
     * an earlier request, goes to this listener.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> generateMap) {
        this.listener = listener;
        ParamsRequest request = new ParamsRequest(url, generateMap, this, this);
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + generateMap.toString());
        // Only the parameter names go into lastRequest, which the crash reports below append to.
        lastRequest = url.toString() + generateMap.keySet().toString();
        // 5-minute timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            // The text null, an empty string or [] counts as no answer and yields ELSE; a null
            // string throws here and goes to the catch block.
            if(response.equals("null")||response.equals("")||response.equals("[]"))
            {
                listener.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
            else {
                JSONObject loginObj = new JSONObject(response);

                // getString throws on a missing key, and both are read up front, so a reply
                // lacking status fails even for a statuscode that would not use it.
                String statuscode = loginObj.getString("statuscode");
                String status = loginObj.getString("status");
                // Example: {"statuscode":"SUCCESS","status":"Done"} reaches the listener as REJECT
                // with message Done.
                if(statuscode.equals("SUCCESS"))
                {
                    listener.onOpcodeUpdate("REJECT", status);
                }
                else if(statuscode.equals("FAILED"))
                {
                    listener.onOpcodeUpdate(statuscode, status);
                }
                else
                {
                    // Any other statuscode becomes the opcode unchanged, e.g. PENDING gives opcode
                    // PENDING with "Server not Responding!", so a listener can receive opcodes
                    // beyond those named here.
                    listener.onOpcodeUpdate(statuscode, "Server not Responding!");
                }

            }

        } catch (Exception e)
        {
            // Malformed JSON or a missing key ends here; the raw body is reported with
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

                // 404, 500, 503 and 504 each select their own AppConstants message; e.g. a 500
                // gives ERROR with internalErrorMessage, and any other code, such as 403, gives
                // defaultErrorMessage.
                if (errorCode == 404) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.notFoundMessage);
                } else if (errorCode == 500) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.internalErrorMessage);
                } else if (errorCode == 503) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.gatewayTimeoutMessage);
                } else if (errorCode == 504) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.serviceUnavailableMessage);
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
        // Always reported.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));

    }
}
