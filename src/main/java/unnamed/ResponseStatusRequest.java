/*
 * Sends a request through the shared Volley queue and forwards the reply's statuscode and status
 * fields to the listener as opcode and message, without checking their values. getInstance builds
 * the single shared object, and each request replaces the stored listener and crash-report
 * details. Empty replies send ELSE, and parse failures send ERROR and report the body. Network
 * failures send an ERROR message chosen by HTTP status and are reported too.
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

public class ResponseStatusRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = ResponseStatusRequest.class.getSimpleName();

    Context context;
    OpcodeListener callback;
    private static ResponseStatusRequest instance;
    RequestQueue requestQueue;
    private static SessionManager2 helper;
	private String requestDetails = "blank";

	private ResponseStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static ResponseStatusRequest getInstance(Context mContext) {
        if (instance == null) {
            instance = new ResponseStatusRequest(mContext);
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
                if (!responseStr.equals("null") && !responseStr.equals("") && !responseStr.equals("[]")) {
					// Any statuscode value is accepted; for example
					// {"statuscode":"FAILED","status":"x"} reaches the listener as (FAILED, x).
					String status = response.getString("statuscode");
					String message = response.getString("status");
					// The listener runs inside the try, so an exception it throws leads to a
					// second callback with ERROR from the catch.
					callback.onOpcodeUpdate(status, message);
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

			// Failures with no body are reported to the listener as a generic error.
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
		// Each network failure is reported here after the callback.
		FirebaseCrash.report(new Exception(requestDetails+ " " + error.toString()));
	}
}
