/*
 * Sends a form-parameter request and reads the reply, one JSON object of recharge fields, into an
 * Invoice. The Invoice goes to a RechargeResponseListener as "RVB0", then to the RechargeCallback
 * that sendRequest took from AppConstants.primaryList. getInstance keeps one handler per process,
 * so the listener and post-processor fields describe the latest request. Blank replies give
 * "ELSE", and parse failures or HTTP errors give "ERROR" with a null Invoice. Each error path also
 * files a crash report.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class RvbResponseHandler implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Single shared handler, created with sessionStore on the first getInstance call.
     */
    private static RvbResponseHandler instance;
    RequestQueue requestQueue;
    private static SessionManager2 sessionStore;
    Context context;
    /**
     * Replaced on each sendRequest; a reply reaches whichever listener was set last.
     */
    RechargeResponseListener listener;
    /**
     * Taken from AppConstants.primaryList at send time; when it is null the post-processing step
     * is skipped.
     */
    RechargeCallback postProcessor;
    public static final String TAG = RvbResponseHandler.class.getSimpleName();
    private String lastRequest = "blank";
    /**
     * A fresh Invoice per non-blank reply; the field keeps the last one after the callbacks
     * return.
     */
    Invoice transferDetails;

    private RvbResponseHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first context is used; later calls return the existing handler.
     */
    public static RvbResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RvbResponseHandler(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void sendRequest(RechargeResponseListener listener, String urlRequest, Map<String, String> params) {
        this.listener = listener;
        // Read at send time, so the callback in use is the one present when this request was
        // queued.
        this.postProcessor = AppConstants.primaryList;
        ParamsRequest paramsRequest = new ParamsRequest(urlRequest, params, this, this);
        if (AppConstants.isDebugMode)
            Log.e(TAG, urlRequest.toString() + params.toString());

        // URL followed by the parameter names, e.g. "[a, b]", without their values.
        lastRequest = urlRequest.toString() + params.keySet().toString();
        // One attempt with a 300000 ms (five minute) timeout and no retries.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(paramsRequest);
    }

    @Override
    public void onResponse(String responseString) {

        try {
            // "null", "" and "[]" are reported as no answer before any parsing.
            if (responseString.equals("null") || responseString.equals("") || responseString.equals("[]")) {

                listener.onRechargeResponse("ELSE", "Server not Responding!", null);

            } else {

                // The response is a single object; wrap it so it parses as an array.
                StringBuffer sb = new StringBuffer("[" + responseString + "]");

                JSONArray jsonArray = new JSONArray(sb.toString());

                transferDetails = new Invoice();

                // Each element writes into the same Invoice, so with several elements the last
                // one's values win; a single wrapped object gives exactly one pass.
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // All seven keys (reqid, status, remark, balance, mn, field1, ec) are
                    // required; one missing key throws and the listener gets ERROR with a null
                    // Invoice.
                    transferDetails.setReference(jsonObject.getString("reqid"));
                    transferDetails.setCustomerName(jsonObject.getString("status"));
                    transferDetails.setCustomerPhone(jsonObject.getString("remark"));
                    transferDetails.setDueDate(jsonObject.getString("balance"));
                    transferDetails.setAmount(jsonObject.getString("mn"));
                    transferDetails.setNotes(jsonObject.getString("field1"));
                    transferDetails.setStatus(jsonObject.getString("ec"));

                }

                // The message passed is the "status" value, read back through getCustomerName
                // because that is where it was stored.
                listener.onRechargeResponse("RVB0", transferDetails.getCustomerName(), transferDetails);

                // Runs only if the listener returns normally; an exception from either call lands
                // in the catch block. The arguments "1" and "2" are fixed strings.
                if (postProcessor != null)
                    postProcessor.onRechargeResult(sessionStore, transferDetails, "1", "2");
            }
        } catch (Exception e) {

            listener.onRechargeResponse("ERROR", "Something wrong happening!!", null);
            // The report includes the raw reply text for inspection.
            FirebaseCrash.report(new Exception(lastRequest + " " + responseString));

            if (AppConstants.isDebugMode)
                Log.e(TAG, e.toString());
        }
        if (AppConstants.isDebugMode)
            Log.e(TAG, "Response  :: " + responseString);

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;
            // Errors without a network response, such as a timeout, get the generic message.
            if (response != null && response.data != null) {
                int statusCode = 0;
                if (response != null)
                    statusCode = response.statusCode;
                // Example: 504 gives msgGatewayTimeout, and unlisted codes such as 429 get
                // msgGenericError; each error passes a null Invoice.
                if (statusCode == 404) {
                    listener.onRechargeResponse(
                            "ERROR", AppConstants.msgNotFound, null);
                } else if (statusCode == 500) {
                    listener.onRechargeResponse(
                            "ERROR", AppConstants.msgInternalError, null);
                } else if (statusCode == 503) {
                    listener.onRechargeResponse(
                            "ERROR", AppConstants.msgMaintenance, null);
                } else if (statusCode == 504) {
                    listener.onRechargeResponse(
                            "ERROR", AppConstants.msgGatewayTimeout, null);
                } else {
                    listener.onRechargeResponse(
                            "ERROR", AppConstants.msgGenericError, null);
                }
                if (AppConstants.isDebugMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onRechargeResponse(
                        "ERROR", AppConstants.msgGenericError, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onRechargeResponse(
                    "ERROR", AppConstants.msgGenericError, null);
        }
        // Reached after the listener call, carrying the request description and Volley's error
        // text.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));

    }
}
