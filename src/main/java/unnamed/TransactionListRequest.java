/*
 * Sends a parameterised request on the shared Volley queue and converts the JSON array reply into
 * ProfileRecord entries, one per element. getInstance supplies the single instance. send stores
 * the listener and the request text, and Volley calls onResponse or onErrorResponse on it. The
 * shared list is replaced only once every element has been read. The listener then receives
 * "DOWN", "ELSE" or "ERROR". HTTP failures get fixed messages and are always reported to Firebase
 * Crash.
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

/**
 * Fetches a JSON array of transactions, publishes it to AppState.downlineItems, then signals "DOWN"
 * so the listener reloads.
 */
public class TransactionListRequest implements Response.ErrorListener, Response.Listener<String> {

    //Volley Tag
    public static final String TAG = TransactionListRequest.class.getSimpleName();
    //Context
    Context context;
    //Request Queue
    RequestQueue requestQueue;
    //Class instance
    private static TransactionListRequest instance;
    //Custom Interface
    OpcodeListener callback;

    /**
     * Latest URL plus param names, included in crash reports. It reads "blank" until the first send.
     */
    private String lastRequest="blank";
    /**
     * Rebuilt on each response. After it is published, AppState.downlineItems refers to this same
     * list object.
     */
    List<ProfileRecord> transactions;

    //Getting Volley Queue Reference
    private TransactionListRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    // Creating Instance
    private static SessionManager2 sessionManager;
    public static TransactionListRequest getInstance(Context context) {
        // Created once, and only the first caller's context is used to look up the queue.
        if (instance == null) {
            instance = new TransactionListRequest(context);
            sessionManager = new SessionManager2(context);
        }
        return instance;
    }

    //Creating Request
    public void send(OpcodeListener callback, String url, Map<String, String> params) {
        // One shared field, so the reply reaches the listener passed to the latest send.
        this.callback = callback;
        ParamsRequest req = new ParamsRequest(url, params, this, this);

        if (AppConstants.DEBUG)
            Log.e(TAG, url.toString() + params.toString());
        // Only the parameter names are kept, for example "[user, from]", so their values stay out
        // of crash reports.
        lastRequest=url.toString() + params.keySet().toString();
        // 5 minute timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));
        requestQueue.add(req);
    }

    //Response
    @Override
    public void onResponse(String response) {
        try {
            // A fresh list each time, so a failure part way through leaves AppState.downlineItems
            // as it was.
            transactions = new ArrayList<ProfileRecord>();

            // An exact "[]" gives ELSE and keeps the old list. A spaced "[ ]" passes this test,
            // parses to zero rows and publishes an empty list with DOWN.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // A JSON object body instead of an array throws here and is handled as ERROR.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element throws here, which abandons all rows of this response.
                    JSONObject obj = array.getJSONObject(i);

                    // All twelve getString calls below throw on a missing key, so one incomplete
                    // element makes the whole response an ERROR.
                    ProfileRecord info = new ProfileRecord();

                    info.setUsername(obj.getString("username"));
                    info.setName(obj.getString("uname"));
                    info.setAmountCharged(obj.getString("amountcharged"));
                    info.setMobile(obj.getString("mn"));
                    info.setAmount(obj.getString("amt"));
                    info.setStatus(obj.getString("status"));
                    info.setProviderName(obj.getString("providername"));
                    info.setProviderType(obj.getString("providertype"));
                    info.setOpTranId(obj.getString("optranid"));
                    info.setTimestamp(obj.getString("timestamp"));
                    info.setReqId(obj.getString("reqid"));
                    info.setTranId(obj.getString("tranid"));
                    transactions.add(info);
                }
                // The list is stored only after every element has been read, so five elements
                // publish a five-entry list. The listener is told afterwards so that it reads the
                // new entries.
                AppState.downlineItems = transactions;
                callback.onOpcodeUpdate("DOWN", "Load");
            } else {
                callback.onOpcodeUpdate("ELSE", "No Record Found User!");
            }
        } catch (Exception e) {
            // An exception thrown by the listener in the try also arrives here, which produces a
            // second call with ERROR.
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");

            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());

            // The raw body is reported with the request text, which shows the row that could not
            // be parsed.
            FirebaseCrash.report(new Exception(lastRequest + " " + response));
        }

        // This runs on every path, including after a failed parse.
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    //Error Response

    @Override
    public void onErrorResponse(VolleyError error) {
        // When the error has no response data, the generic error message is sent.
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int code = 0;
                if (response != null) {
                    code = response.statusCode;
                }
                // Dedicated texts exist only for these four statuses; a 502, for example, gets the
                // generic message.
                if (code == 404) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.error404Message);
                } else if (code == 500) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.error500Message);
                } else if (code == 503) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.error503Message);
                } else if (code == 504) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.error504Message);
                } else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
                }
                if (AppConstants.DEBUG)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the mapping throws, exactly one generic ERROR call is still made.
            callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
        }
        // Every error is reported, because this line sits outside the try.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));
    }
}
