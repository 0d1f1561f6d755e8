/*
 * Sends a form-parameter request and turns the reply, a single JSON object of transfer fields,
 * into an Invoice. The Invoice is given to a RechargeResponseListener under the opcode "TRANSFER"
 * and then to the RechargeCallback that sendRequest read from AppConstants.primaryList. One
 * handler serves the whole process, so its listener, post-processor and Invoice fields reflect the
 * latest request. Blank replies give "ELSE", and parse failures or HTTP errors give "ERROR" with a
 * null Invoice and a crash report.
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

public class TransferResponseHandler implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Created once with sessionStore and returned to every caller.
     */
    private static TransferResponseHandler instance;
    RequestQueue requestQueue;
    private static SessionManager2 sessionStore;
    Context context;
    /**
     * Set by each sendRequest; a late reply reaches the most recent listener.
     */
    RechargeResponseListener listener;
    /**
     * Copied from AppConstants.primaryList per request; null means no post-processing.
     */
    RechargeCallback postProcessor;
    public static final String TAG = TransferResponseHandler.class.getSimpleName();
    private String lastRequest = "blank";
    /**
     * A new Invoice for each non-blank reply, still held here after the callbacks.
     */
    Invoice transferDetails;

    private TransferResponseHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first context passed is used.
     */
    public static TransferResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new TransferResponseHandler(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void sendRequest(RechargeResponseListener listener, String urlRequest, Map<String, String> params) {
        this.listener = listener;
        // Captured now, so the callback used is the one set when this request was queued.
        this.postProcessor = AppConstants.primaryList;
        ParamsRequest paramsRequest = new ParamsRequest(urlRequest, params, this, this);
        if (AppConstants.isDebugMode)
            Log.e(TAG, urlRequest.toString() + params.toString());

        // URL plus the parameter key set, e.g. "[a, b]", with no values.
        lastRequest = urlRequest.toString() + params.keySet().toString();
        // One attempt, 300000 ms (five minute) timeout, never retried.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(paramsRequest);
    }

    @Override
    public void onResponse(String responseString) {

        try {
            // "null", "" and "[]" are treated as no answer.
            if (responseString.equals("null") || responseString.equals("") || responseString.equals("[]")) {

                listener.onRechargeResponse("ELSE", "Server not Responding!", null);

            } else {

                // The response is a single object; wrap it so it parses as an array.
                StringBuffer sb = new StringBuffer("[" + responseString + "]");

                JSONArray jsonArray = new JSONArray(sb.toString());

                transferDetails = new Invoice();

                // All elements fill the same Invoice, so the last element's values remain; the
                // wrapped single object gives one pass.
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // reqid, status, remark, balance, mn, field1 and ec must all be present; any
                    // missing key sends ERROR with a null Invoice.
                    transferDetails.setReference(jsonObject.getString("reqid"));
                    transferDetails.setCustomerName(jsonObject.getString("status"));
                    transferDetails.setCustomerPhone(jsonObject.getString("remark"));
                    transferDetails.setDueDate(jsonObject.getString("balance"));
                    transferDetails.setAmount(jsonObject.getString("mn"));
                    transferDetails.setNotes(jsonObject.getString("field1"));
                    transferDetails.setStatus(jsonObject.getString("ec"));

                }

                // The message is the reply's "status" value, stored through setCustomerName and
                // read back here.
                listener.onRechargeResponse("TRANSFER", transferDetails.getCustomerName(), transferDetails);

                // Reached only when the listener returns without throwing; "1" and "2" are passed
                // as fixed strings.
                if (postProcessor != null)
                    postProcessor.onRechargeResult(sessionStore, transferDetails, "1", "2");

            }
        } catch (Exception e) {

            listener.onRechargeResponse("ERROR", "Something wrong happening!!", null);
            // The raw reply is attached so the failing body can be seen.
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
            // With no network response the listener gets the generic error message.
            if (response != null && response.data != null) {
                int statusCode = 0;
                if (response != null)
                    statusCode = response.statusCode;
                // Example: 503 gives msgMaintenance; codes outside 404, 500, 503 and 504 get
                // msgGenericError.
                if (statusCode == 404) {
                    listener.onRechargeResponse("ERROR", AppConstants.msgNotFound, null);
                } else if (statusCode == 500) {
                    listener.onRechargeResponse("ERROR", AppConstants.msgInternalError, null);
                } else if (statusCode == 503) {
                    listener.onRechargeResponse("ERROR", AppConstants.msgMaintenance, null);
                } else if (statusCode == 504) {
                    listener.onRechargeResponse("ERROR", AppConstants.msgGatewayTimeout, null);
                } else {
                    listener.onRechargeResponse("ERROR", AppConstants.msgGenericError, null);
                }
                if (AppConstants.isDebugMode)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onRechargeResponse("ERROR", AppConstants.msgGenericError, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onRechargeResponse("ERROR", AppConstants.msgGenericError, null);
        }
        // Filed after the listener call, with the request description and Volley's error text.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));

    }
}
