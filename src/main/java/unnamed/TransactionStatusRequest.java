/*
 * Queries a transaction status through the shared Volley queue and relays the reply to the
 * listener, using the reply's statuscode as the opcode. getInstance creates the single shared
 * object, and each request replaces its listener and crash-report details. SUCCESS and FAILED pass
 * the status text through and other codes get a fixed message. Empty replies send ELSE, parse
 * failures send ERROR, and network failures send an ERROR message chosen by HTTP status, and each
 * failure is also reported.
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
import java.util.Map;

import org.json.JSONObject;

public class TransactionStatusRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = TransactionStatusRequest.class.getSimpleName();

    Context context;
    OpcodeListener callback;
    private static TransactionStatusRequest instance;
    RequestQueue requestQueue;
    private static SessionManager2 helper;
	private String requestDetails = "blank";

	private TransactionStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static TransactionStatusRequest getInstance(Context mContext) {
        if (instance == null) {
            instance = new TransactionStatusRequest(mContext);
            helper = new SessionManager2(mContext);
        }
        return instance;
    }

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

            if (!responseStr.equals("null") && !responseStr.equals("") && !responseStr.equals("[]")) {
                JSONObject response = new JSONObject(responseStr);

                // Both keys are read with getString, so a reply lacking either one throws and
                // sends ERROR from the catch.
                String statusCode = response.getString("statuscode");
                String status = response.getString("status");

                // The comparisons are exact and case-sensitive, so a lower-case failed falls
                // through to the last branch.
                if(statusCode.equals("SUCCESS")) {
                    callback.onOpcodeUpdate(statusCode, status);
                } else if(statusCode.equals("FAILED")) {
                    callback.onOpcodeUpdate(statusCode, status);
                } else {
                    // Any other code is still passed as the opcode; for example
                    // {"statuscode":"PENDING","status":"x"} gives (PENDING, Server not
                    // Responding!).
                    callback.onOpcodeUpdate(statusCode, "Server not Responding!");
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception exception) {
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
			// The raw body is reported along with the URL and parameter names.
			FirebaseCrash.report(new Exception(requestDetails+ " " + responseStr));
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
		try{
			NetworkResponse response = error.networkResponse;

			// Responses without a body get a generic error callback and are reported to crash logging.
			if(response != null && response.data != null){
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
		// Each network failure is reported here, with requestDetails, after the callback.
		FirebaseCrash.report(new Exception(requestDetails+ " " + error.toString()));
	}
}
