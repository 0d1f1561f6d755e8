/*
 * Fetches history from the server and converts a JSON array of objects into ComplaintDetails rows,
 * one per element. send records the listener and request text and queues a ParamsRequest on the
 * shared Volley queue, and Volley then calls onResponse or onErrorResponse on the single instance.
 * The shared list is replaced only after every element has been read. The listener then receives
 * "HISTORY", "ELSE" or "ERROR". HTTP failures are mapped to fixed messages, and they are always
 * reported to Firebase Crash.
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
 * Loads history rows into AppState.historyItems and signals "HISTORY" once they are stored.
 */
public class HistoryListRequest implements Response.ErrorListener, Response.Listener<String> {

    //Volley Tag
    public static final String TAG = HistoryListRequest.class.getSimpleName();
    //Context
    Context context;
    //Request Queue
    RequestQueue requestQueue;
    //Class instance
    private static HistoryListRequest instance;
    //Custom Interface
    OpcodeListener callback;
    /**
     * Latest URL plus param names, for crash reports. It reads "blank" until the first send.
     */
    private String lastRequest="blank";
    /**
     * Rebuilt on each response. Once the rows are published, AppState.historyItems refers to this
     * same list object, so changes made through either reference show in both.
     */
    List<ComplaintDetails> history;

    //Getting Volley Queue Reference
    private HistoryListRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    // Creating Instance
    private static SessionManager2 sessionManager;
    public static HistoryListRequest getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is used for the queue lookup; contexts passed by later
            // calls are ignored.
            instance = new HistoryListRequest(context);
            sessionManager = new SessionManager2(context);
        }
        return instance;
    }

    //Creating Request
    public void send(OpcodeListener callback, String url, Map<String, String> params) {
        // One shared field, so the reply goes to the listener given to the most recent send.
        this.callback = callback;
        ParamsRequest req = new ParamsRequest(url, params, this, this);

        if (AppConstants.DEBUG)
            Log.e(TAG, url.toString() + params.toString());
        // Only the parameter names are stored, for example "[id, page]", so the values stay out of
        // crash reports.
        lastRequest=url.toString() + params.keySet().toString();

        // 5 minute timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));
        requestQueue.add(req);
    }

    //Response
    @Override
    public void onResponse(String response) {
        try {
            // A new list each time, so an exception leaves AppState.historyItems as it was.
            history = new ArrayList<ComplaintDetails>();

            // An exact "[]" gives ELSE and leaves the previous history in place. A variant with
            // whitespace such as "[ ]" passes this test, parses to zero rows, and publishes an
            // empty list with HISTORY.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // A body that is a JSON object rather than an array throws here and reaches the
                // catch.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws if any element is not an object, which abandons the
                    // whole batch.
                    JSONObject obj = array.getJSONObject(i);

                    // Each of the eight getString calls below throws when its key is missing, so
                    // one incomplete row turns the whole response into ERROR.
                    ComplaintDetails x = new ComplaintDetails();

                    // Keys fill the fields as TransactionHistoryRequest fills them, e.g. "balance"
                    // as the amount and "tranid" as the remarks.
                    x.setCategory(obj.getString("summary"));
                    x.setNumber(obj.getString("deduction"));
                    x.setAmount(obj.getString("balance"));
                    x.setDate(obj.getString("status"));
                    x.setId(obj.getString("timestamp"));
                    x.setPending(obj.getString("isrefundrequest"));
                    x.setStatus(obj.getString("isrefundprocessed"));
                    x.setRemarks(obj.getString("tranid"));

                    history.add(x);
                }
                // The list is stored only after the loop, so three objects give a three-row list.
                // The listener is called after the store so that it can read the new rows.
                AppState.historyItems = history;
                callback.onOpcodeUpdate("HISTORY", "History Load");
            } else {
                callback.onOpcodeUpdate("ELSE", "No record found!");
            }
        } catch (Exception e) {
            // Exceptions thrown by the listener calls above also arrive here, which leads to a
            // second call, this time with ERROR.
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");

            // The report carries the raw body next to the request text, for diagnosing rows that
            // could not be parsed.
            FirebaseCrash.report(new Exception(lastRequest + " " + response));

            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());

        }

        // This runs on every path, including after a parse failure.
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    //Error Response

    @Override
    public void onErrorResponse(VolleyError error) {
        // When there is no response data, a generic error is sent and the crash report runs.
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int code = 0;
                if (response != null) {
                    code = response.statusCode;
                }
                // Only these four statuses get their own text; for example, a 502 falls through to
                // the generic message.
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
            // Guarantees a single generic ERROR call even if building the mapped reply throws.
            callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
        }
        // Outside the try, so this runs for every error, whichever message was chosen.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));
    }
}
