/*
 * Sends a completion-status request through the shared Volley queue and hands the listener the
 * status field of the JSON reply under opcode COMP. getInstance must be called first to build the
 * single shared object, and each request replaces the stored listener and requestDetails. An empty
 * reply sends ELSE. A reply that is not a JSON object or lacks status sends ERROR and a crash
 * report with the body. A network failure sends an ERROR message chosen by HTTP status before a
 * crash report.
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

public class CompletionStatusRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = CompletionStatusRequest.class.getSimpleName();

    Context context;
    OpcodeListener callback;
    private static CompletionStatusRequest instance;
    RequestQueue requestQueue;
    private static SessionManager2 helper;
    private String requestDetails = "blank";

    private CompletionStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static CompletionStatusRequest getInstance(Context mContext) {
        if (instance == null) {
            instance = new CompletionStatusRequest(mContext);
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
        // A five-minute timeout (300000 ms) with zero retries, so the request is sent once.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(paramsRequest);
    }

    @Override
    public void onResponse(String responseStr) {
        try {
            if (!responseStr.equals("null") && !responseStr.equals("") && !responseStr.equals("[]")) {
                // The body is parsed as an object, so a body such as [1] throws here and lands in
                // the catch.
                JSONObject response = new JSONObject(responseStr);
                if (!responseStr.equals("null") && !responseStr.equals("") && !responseStr.equals("[]")) {
                    String message = response.getString("status");
                    // Only the status text is passed on; other keys in the reply are ignored.
                    callback.onOpcodeUpdate("COMP", message);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception exception) {
            // The listener call sits inside the try, so an exception from it also triggers this
            // ERROR callback after the first one.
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

            // An error with no response body, for example on a timeout, is reported as generic.
            if (response != null && response.data != null) {
                int statusCode = 0;
                if (response != null) {
                    statusCode = response.statusCode;
                }

                // 404, 500, 503 and 504 map to their own AppConstants messages; any other status
                // with a body, such as 400, gets ERROR_GENERIC.
                if (statusCode == HttpURLConnection.HTTP_NOT_FOUND)
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_NOT_FOUND);
                else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_SERVER);
                else if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE)
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_UNAVAILABLE);
                else if (statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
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
        // Each network failure is reported with requestDetails after the callback above.
        FirebaseCrash.report(new Exception(requestDetails+ " " + error.toString()));
    }
}
