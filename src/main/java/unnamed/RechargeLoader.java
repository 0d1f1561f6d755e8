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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class RechargeLoader sends a recharge request to the server, parses the result
 * and passes it to the listener and the recharge callback.
 */
public class RechargeLoader implements Response.ErrorListener,
        Response.Listener<String> {

    /**
     * The class instance.
     */
    private static RechargeLoader instance = null;

    /**
     * The Constant TAG.
     */
    public static final String TAG = RechargeLoader.class.getSimpleName();
    /**
     * The callback.
     */
    RechargeResponseListener callback;
    RechargeCallback notifier;
    Context context;
    RequestQueue requestQueue;
    Invoice result;

    private static SessionManager2 dataStore;

    /**
     * Class Constructor.
     *
     * @param context the context
     */
    private RechargeLoader(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Gets the single instance of RechargeLoader.
     *
     * @param context the context
     * @return single instance of RechargeLoader
     */
    public static RechargeLoader getInstance(Context context) {
        // The dataStore is static and is created only with the first instance, and it is later
        // handed to the notifier.
        if (instance == null) {
            instance = new RechargeLoader(context);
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
    public void sendRequest(RechargeResponseListener listener, String url, final Map<String, String> params) {
        // Only the latest listener is kept for all responses.
        callback = listener;
        // The notifier is read from AppConstants when the request is sent, so a later change there
        // does not affect this response; it may be null.
        notifier = AppConstants.secondaryList;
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
                // Wrapping the text in brackets lets a single object parse as a one-element array.
                // If the response is already an array, it becomes nested, getJSONObject throws and
                // "ERROR" is reported.
                StringBuffer json = new StringBuffer("[" + response + "]");
                JSONArray res = new JSONArray(json.toString());
                result = new Invoice();
                // Every element writes into the same Invoice, so with several elements only the
                // last one's values remain.
                for (int i = 0; i < res.length(); i++) {
                    JSONObject jsonObject = res.getJSONObject(i);
                    result.setReference(jsonObject.getString("reqid"));
                    // "status" is stored as the customer name and "remark" as the customer phone;
                    // the name getter is what supplies the listener's message below.
                    result.setCustomerName(jsonObject.getString("status"));
                    result.setCustomerPhone(jsonObject.getString("remark"));
                    result.setDueDate(jsonObject.getString("balance"));
                    result.setAmount(jsonObject.getString("mn"));
                    result.setNotes(jsonObject.getString("field1"));
                    result.setStatus(jsonObject.getString("ec"));
                }

                // The listener is told before the notifier. The notifier gets the dataStore, the
                // invoice and the fixed values "1" and "2".
                callback.onRechargeResponse("RECHARGE", result.getCustomerName(), result);
                if (notifier != null)
                    notifier.onRechargeResult(dataStore, result, "1", "2");
            } else {
                // Error and empty paths pass a null invoice, so listeners must check it.
                callback.onRechargeResponse("ELSE", "Server not Responding!", null);
            }
        } catch (Exception e) {
            callback.onRechargeResponse("ERROR", "Something wrong happening!!", null);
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

            // With no network response, or no data in it, the listener gets the default error
            // message; the crash report below is sent as well.
            if (response != null && response.data != null) {
                int errCode = response != null ? response.statusCode : 0;
                if (errCode == 404) {
                    callback.onRechargeResponse("ERROR", AppConstants.errorNotFound, null);
                } else if (errCode == 500) {
                    callback.onRechargeResponse("ERROR", AppConstants.errorServer, null);
                } else if (errCode == 503) {
                    callback.onRechargeResponse("ERROR", AppConstants.errorUnavailable, null);
                } else if (errCode == 504) {
                    callback.onRechargeResponse("ERROR", AppConstants.errorTimeout, null);
                } else {
                    callback.onRechargeResponse("ERROR", AppConstants.errorDefault, null);
                }
                if (AppConstants.debug)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onRechargeResponse("ERROR", AppConstants.errorDefault, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onRechargeResponse("ERROR", AppConstants.errorDefault, null);
        }
        // Sent for every error, whether or not the listener was notified.
        FirebaseCrash.report(new Exception(requestDetails + " " + error.toString()));
    }


}
