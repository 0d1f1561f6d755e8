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

/**
 * The Class PaymentStatusLoader sends a payment request to the server and notifies
 * the listener of the returned status.
 */
public class PaymentStatusLoader implements Response.ErrorListener,
        Response.Listener<String> {

    /**
     * The class instance.
     */
    private static PaymentStatusLoader instance = null;

    /**
     * The Constant TAG.
     */
    public static final String TAG = PaymentStatusLoader.class.getSimpleName();
    /**
     * The callback.
     */
    OpcodeListener callback;
    Context context;
    RequestQueue requestQueue;

    private static SessionManager2 dataStore;

    /**
     * Class Constructor.
     *
     * @param context the context
     */
    private PaymentStatusLoader(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Gets the single instance of PaymentStatusLoader.
     *
     * @param context the context
     * @return single instance of PaymentStatusLoader
     */
    public static PaymentStatusLoader getInstance(Context context) {
        // The dataStore is static and is created only with the first instance; the first context
        // given is the one kept.
        if (instance == null) {
            instance = new PaymentStatusLoader(context);
            dataStore = new SessionManager2(context);
        }
        return instance;
    }

    //variable for track the request petails in case of crashing
    private String requestDetails = "blank";

    /**
     * Sends the request.
     *
     * @param listener the listener
     * @param url      the url
     * @param params   the params
     */
    public void sendRequest(final OpcodeListener listener, String url, final Map<String, String> params) {
        // Only the latest listener is kept; every response goes to it, whichever request it
        // answers.
        callback = listener;
        ParamsRequest jsObjRequest = new ParamsRequest(
                url,
                params, this, this);
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + params.toString());

        // Kept for crash reports; it describes only the most recent request.
        requestDetails = url.toString() + params.keySet().toString();
        // retry policy: 5 minutes timeout, no retries
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                5 * 60000,
                0,
                1.0F));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Handles the server response.
     */
    @Override
    public void onResponse(String response) {
        try {
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject res = new JSONObject(response);
                // Both "statuscode" and "status" are required; if either is missing the listener
                // gets "ERROR".
                String statuscode = res.getString("statuscode");
                String message = res.getString("status");

                // "SUCCESS" is reported under "PAY" with the server's status text. "FAILED" passes
                // the code itself with that text. Any other code is passed through with a fixed
                // message.
                if (statuscode.equals("SUCCESS")) {
                    callback.onOpcodeUpdate("PAY", message);
                } else if (statuscode.equals("FAILED")) {
                    callback.onOpcodeUpdate(statuscode, message);
                } else {
                    callback.onOpcodeUpdate(statuscode, "Server not Responding!");
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            FirebaseCrash.report(new Exception(requestDetails + " " + response));
            if (AppConstants.debug)
                Log.e(TAG, e.toString());
        }
        if (AppConstants.debug)
            Log.e(TAG, "Response  :: " + response);
    }

    /**
     * Handles a request error.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;

            // With no network response, or no data in it, the listener gets the default error.
            if (response != null && response.data != null) {
                int errCode = response != null ? response.statusCode : 0;
                if (errCode == 404) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorNotFound);
                } else if (errCode == 500) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorServer);
                } else if (errCode == 503) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorUnavailable);
                } else if (errCode == 504) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorTimeout);
                } else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorDefault);
                }
                if (AppConstants.debug)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.errorDefault);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.errorDefault);
        }
        // Sent for every error.
        FirebaseCrash.report(new Exception(requestDetails + " " + error.toString()));
    }


}
