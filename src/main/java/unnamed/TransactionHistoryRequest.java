/*
 * Loads transaction history through the shared Volley queue and turns each element of the JSON
 * array reply into a ComplaintDetails. It publishes the list in AppState.transactionHistory and
 * then sends HISTORY to the listener. getInstance builds the single shared object, and each
 * request replaces its listener and crash-report details. Empty replies send ELSE, and parse
 * failures send ERROR and report the body. Network failures send an ERROR message chosen by HTTP
 * status and are reported.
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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionHistoryRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = TransactionHistoryRequest.class.getSimpleName();

    Context context;
    OpcodeListener callback;
    /**
     * Despite its name, this holds the single TransactionHistoryRequest, and the field named
     * instance holds the SessionManager2.
     */
    private static TransactionHistoryRequest helper;
    RequestQueue requestQueue;
    private static SessionManager2 instance;
	List<ComplaintDetails> transactions;
    private String requestDetails = "blank";

	private TransactionHistoryRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static TransactionHistoryRequest getInstance(Context context) {
        if (helper == null) {
            helper = new TransactionHistoryRequest(context);
            instance = new SessionManager2(context);
        }
        return helper;
    }

    /**
     * Loads the transaction history.
     */
    public void request(OpcodeListener listener, String url, Map<String, String> params) {
        callback = listener;
        ParamsRequest paramsRequest = new ParamsRequest(url, params, this, this);

        if (AppConstants.DEBUG) {
            Log.e(TAG, url.toString() + params.toString());
        }
		// Keeps the URL and parameter names but not their values, and is overwritten by each
		// request.
		requestDetails = url.toString() + params.keySet().toString();
		// 300000 ms is a five-minute timeout; zero retries means a single attempt.
		paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(paramsRequest);
    }

    @Override
    public void onResponse(String responseStr) {
        try {
        	// A new list is made for each reply and is published only after every element parses.
        	transactions = new ArrayList<>();
            if (!responseStr.equals("null") && !responseStr.equals("") && !responseStr.equals("[]")) {
				JSONArray response = new JSONArray(responseStr);

				for (int i = 0; i < response.length(); i++) {

					JSONObject item = response.getJSONObject(i);
					ComplaintDetails holder = new ComplaintDetails();
					// Fields are stored under these setters: summary as category, deduction as
					// number, balance as amount, status as date, timestamp as id, isrefundrequest
					// as pending, isrefundprocessed as status and tranid as remarks.
					holder.setCategory(item.getString("summary"));
					holder.setNumber(item.getString("deduction"));
					holder.setAmount(item.getString("balance"));
					holder.setDate(item.getString("status"));
					holder.setId(item.getString("timestamp"));
					holder.setPending(item.getString("isrefundrequest"));
					holder.setStatus(item.getString("isrefundprocessed"));
					holder.setRemarks(item.getString("tranid"));

					transactions.add(holder);
				}

				// request does not clear this field, so after a failed or empty reply the
				// previously published history stays in place.
				AppState.transactionHistory = transactions;
				// The listener runs inside the try, so an exception it throws leads to a second
				// callback with ERROR from the catch.
				callback.onOpcodeUpdate("HISTORY", "Load");
            } else {
				callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception exception) {
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
			if (AppConstants.DEBUG) {
                Log.e(TAG, exception.toString());
            }
			FirebaseCrash.report(new Exception(requestDetails+ " " + responseStr));
		}
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + responseStr);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
		try {
			NetworkResponse response = error.networkResponse;

			// Errors with no response body get the generic error callback.
			if (response != null && response.data != null) {
				int statusCode = 0;
				if (response != null) {
					statusCode = response.statusCode;
				}

				// 404, 500, 503 and 504 map to their own AppConstants messages; any other status
				// with a body, such as 400, gets ERROR_GENERIC.
				if(statusCode == HttpURLConnection.HTTP_NOT_FOUND)
					callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_NOT_FOUND);
				else if(statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
					callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_SERVER);
				else if(statusCode == HttpURLConnection.HTTP_UNAVAILABLE)
					callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_UNAVAILABLE);
				else if(statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
					callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_TIMEOUT);
				else
					callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_GENERIC);
				if (AppConstants.DEBUG) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
				callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_GENERIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
			callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_GENERIC);
		}
		// Each network failure is reported here after the callback.
		FirebaseCrash.report(new Exception(requestDetails+ " " + error.toString()));
	}
}
