/*
 * Sends a request whose JSON reply carries a statuscode and a status, and reports the result to an
 * OpcodeListener as ACCEPT or FAILED with the server's status text. A caller takes the shared
 * instance from getInstance and calls sendRequest, which stores the listener and queues a
 * ParamsRequest whose callbacks are this object's onResponse and onErrorResponse. Blank replies
 * give ELSE, while parse failures and HTTP errors give ERROR. No reply data is kept; only
 * lastRequest survives, for crash reports.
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

public class PaymentAcceptRequest implements Response.ErrorListener, Response.Listener<String> {
    private static PaymentAcceptRequest instance;
    private static SessionManager2 helper;
    public static final String TAG = PaymentAcceptRequest.class.getSimpleName();
    private String lastRequest = "blank";
    Context context;
    RequestQueue requestQueue;
    OpcodeListener listener;

    private PaymentAcceptRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Creates the instance and helper on the first call only; the Context from later calls is not
     * used.
     */
    public static PaymentAcceptRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentAcceptRequest(context);
            helper = new SessionManager2(context);
        }

        return instance;
    }

    /**
     * The listener field is replaced here, so a request still in flight will report to this newer
     * listener.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> generateMap) {
        this.listener = listener;
        ParamsRequest request = new ParamsRequest(url, generateMap, this, this);
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + generateMap.toString());
        // Records only the URL and the parameter names, so crash reports carry no parameter
        // values.
        lastRequest = url.toString() + generateMap.keySet().toString();
        // 5-minute timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            // The text null, an empty string or [] yields ELSE with "Server not Responding!"; a
            // null string throws on equals and takes the catch path.
            if(response.equals("null")||response.equals("")||response.equals("[]"))
            {
                listener.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
            else {
                JSONObject loginObj = new JSONObject(response);

                // Both keys are read before deciding, so a reply without status throws even when
                // statuscode is SUCCESS. Example: {"statuscode":"PENDING","status":"x"} reaches
                // the listener as FAILED with message x.
                String statuscode = loginObj.getString("statuscode");
                String status = loginObj.getString("status");
                // "ACCEPT" only for SUCCESS; a refused update comes back as "FAILED".
                listener.onOpcodeUpdate(statuscode.equals("SUCCESS") ? "ACCEPT" : "FAILED", status);
            }

        } catch (Exception e)
        {
            // Malformed JSON or a missing key lands here; the crash report pairs lastRequest with
            // the raw body before the listener hears ERROR.
            FirebaseCrash.report(new Exception(lastRequest + " " + response));
            listener.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            if (AppConstants.debug)
                Log.e(TAG, e.toString());

        }

        if (AppConstants.debug)
            Log.e(TAG, "Response  :: " + response);


    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // A failure without a response body sends the default error message to the listener.
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }

                // 404, 500, 503 and 504 each map to their own AppConstants message; e.g. a 404
                // gives ERROR with notFoundMessage, and any other code, such as 401, gives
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
        // Placed after the try and catch, so it runs whichever branch was taken.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));

    }
}
