/*
 * Loads transaction records through the shared Volley queue and publishes them as a new list in
 * SharedData.pendingEntries. The reply must be a top-level JSON array of record objects, and each
 * object becomes a TransactionRecord. Only after all of them parse does the list replace the
 * shared one and the listener receive "RGH0". Literal "null", empty or "[]" bodies give "RGH1",
 * parse failures give "ERROR", and HTTP failures give "ERROR" with a status-based message. No
 * session id is read or saved from this reply.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionRecordClient implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = TransactionRecordClient.class.getSimpleName();
    Context context;
    RequestQueue queue;
    private static TransactionRecordClient instance;
    private static SessionManager2 session;
    /**
     * A new list is made for each reply; on success this very object becomes
     * SharedData.pendingEntries.
     */
    private List<TransactionRecord> records;
    OpcodeListener callback;
    private String lastRequest = "blank";

    private TransactionRecordClient(Context context) {
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static TransactionRecordClient getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionRecordClient(context);
            session = new SessionManager2(context);
        }
        return instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            records = new ArrayList<>();
            // An empty array "[]" counts as no records and gives "RGH1" rather than an empty list.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // A JSON object body throws here and ends in "ERROR".
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    TransactionRecord record = new TransactionRecord();
                    // Key lookups are case-sensitive and the keys mix cases, for example lowercase
                    // "status" and "amount" beside "BankName"; a missing key throws.
                    record.setAccountNumber(jsonObject.getString("BankAccountNumber"));
                    record.setIfsc(jsonObject.getString("BankIfscode"));
                    record.setBankName(jsonObject.getString("BankName"));
                    record.setUtr(jsonObject.getString("UTR"));
                    record.setStatus(jsonObject.getString("status"));
                    record.setAmount(jsonObject.getString("amount"));
                    record.setTimestamp(jsonObject.getString("timestamp"));
                    record.setTransactionRefNo(jsonObject.getString("tranid"));
                    record.setAckNo(jsonObject.getString("AckNo"));
                    record.setTransferType(jsonObject.getString("transfertype"));
                    record.setBeneficiaryCode(jsonObject.getString("BeneficiaryCode"));
                    records.add(record);
                }
                // Assigned rather than copied into the old list, so an adapter built on the
                // previous list keeps that list until it is rebuilt.
                SharedData.pendingEntries =  records;
                // The message is empty on success.
                callback.onOpcodeUpdate("RGH0","");

            } else {
                callback.onOpcodeUpdate("RGH1", "transaction record not found!");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            FirebaseCrash.report(new Exception(lastRequest + " " +response));
            if (AppConstants.DEBUG) {
                Log.e(TAG, exception.toString());
            }
        }
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    /**
     * Replaces the listener and the crash label, then queues the request with this object handling
     * both outcomes.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> params) {
        this.callback = listener;
        ParamsRequest request = new ParamsRequest(url, params, this, this);
        if (AppConstants.DEBUG) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // The label is the URL followed by the parameter key set, without the values.
        lastRequest = url.toString() + params.keySet().toString();
        // 5-minute timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                0,
                1.0F));
        queue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // map the HTTP status to a user-facing message
            NetworkResponse response = error.networkResponse;
            // When this check fails, the listener gets the default error message.
            if (response != null && response.data != null) {
                // Example: status 500 sends ERROR_500, while 400 falls through to ERROR_DEFAULT.
                int errorStatus = 0;
                if (response != null) {
                    errorStatus = response.statusCode;
                }
                if (errorStatus == 404){
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_404);
                }else if (errorStatus == 500){
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_500);
                }else if (errorStatus == 503){
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_503);
                }else if (errorStatus == 504){
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_504);
                }else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
                }
                if (AppConstants.DEBUG){
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
        }
        // Reported after whichever message was sent.
        FirebaseCrash.report(new Exception(lastRequest + " " +error.toString()));
    }
}
