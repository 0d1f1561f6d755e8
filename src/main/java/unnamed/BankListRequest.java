/*
 * Loads a list of bank accounts through the shared Volley queue, turns each JSON array entry into
 * an OperatorItem, publishes the list in AppState.banks and then tells the listener BANK. An empty
 * reply sends ELSE, and a parse failure sends ERROR plus a crash report holding only the exception
 * type. A network failure sends an ERROR message chosen by HTTP status, then a crash report.
 * getInstance must run before request.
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

public class BankListRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = BankListRequest.class.getSimpleName();

    Context context;
    OpcodeListener callback;
    /**
     * Despite its name, this holds the single BankListRequest, and the field named instance holds
     * the SessionManager2.
     */
    private static BankListRequest helper;
    RequestQueue requestQueue;
    private static SessionManager2 instance;
    List<OperatorItem> banks;
	/**
	 * Holds the last URL and param names so crash reports can show which request failed.
	 */
	private String requestDetails = "blank";

	private BankListRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static BankListRequest getInstance(Context appContext) {
        if (helper == null) {
            helper = new BankListRequest(appContext);
            instance = new SessionManager2(appContext);
        }
        return helper;
    }

    /**
     * Loads the bank list.
     */
    public void request(OpcodeListener listener, String url, Map<String, String> params) {
        callback = listener;
        ParamsRequest paramsRequest = new ParamsRequest(url, params, this, this);

        if (AppConstants.DEBUG) {
            Log.e(TAG, url.toString() + params.toString());
        }
		// Overwritten on each request, so a later error report names whichever request was queued
		// last.
		requestDetails = url.toString() + params.keySet().toString();
		// A 300000 ms timeout with zero retries means one attempt, which fails after five minutes
		// without an answer.
		paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(paramsRequest);
    }

    @Override
    public void onResponse(String responseStr) {
        try {
			banks = new ArrayList<>();
            if (!responseStr.equals("null") && !responseStr.equals("") && !responseStr.equals("[]")) {
                JSONArray response = new JSONArray(responseStr);
				for (int i = 0; i < response.length(); i++) {
					JSONObject entry = response.getJSONObject(i);
					OperatorItem provider = new OperatorItem();
					// OperatorItem fields carry the bank data: id as opcode, bankname as name,
					// accountname as code, accountnumber as active, branchname as description and
					// ifsc as type.
					provider.setOpcode(entry.getString("id"));
					provider.setName(entry.getString("bankname"));
					provider.setCode(entry.getString("accountname"));
					provider.setActive(entry.getString("accountnumber"));
					provider.setDescription(entry.getString("branchname"));
					provider.setType(entry.getString("ifsc"));
					banks.add(provider);
				}
				// Published before the listener is told, so a listener reacting to BANK can read
				// AppState.banks; a parse failure midway leaves the earlier AppState.banks in
				// place.
				AppState.banks = banks;
				// The listener runs inside the try, so an exception it throws is caught below and
				// produces a second callback, with ERROR.
				callback.onOpcodeUpdate("BANK", "Bank Load");
            } else {
                callback.onOpcodeUpdate("ELSE", "No Record Found Bank!");
            }
        } catch (Exception exception) {
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
			// Only the exception type is included in the crash report.
			FirebaseCrash.report(new Exception(exception.getClass().getSimpleName()));
			if (AppConstants.DEBUG) {
                Log.e(TAG, exception.toString());
            }
        }
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + responseStr);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
		try {
			NetworkResponse response = error.networkResponse;

			// Errors with no response or no body, such as timeouts or lost connections, send a
			// generic error callback.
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
		// Runs for every error.
		FirebaseCrash.report(new Exception(requestDetails+ " " + error.toString()));
	}
}
