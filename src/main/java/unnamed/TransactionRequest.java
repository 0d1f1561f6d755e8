/*
 * Sends a transaction call through the shared Volley queue and reports the outcome to an
 * OpcodeListener using the reply's "status" and "remark" fields rather than a statuscode. A status
 * of "SUCCESS" becomes opcode "TRANS"; any other status text is forwarded as the opcode. The
 * single shared instance keeps the listener and a request summary between send and the Volley
 * callbacks, and failures go to Firebase crash reporting with that summary.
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

import org.json.JSONObject;

public class TransactionRequest implements Response.ErrorListener, Response.Listener<String> {

    public final static String logTag = TransactionRequest.class.getSimpleName();

    /**
     * Made by the first getInstance call; Contexts passed later are ignored.
     */
    private static TransactionRequest instance;

    private static SessionManager2 sessionStore;
    OpcodeListener callback;
    RequestQueue requestQueue;
    Context context;
    /**
     * Latest URL and parameter map, attached to crash reports; "blank" until the first send.
     */
    private String lastRequestInfo = "blank";

    private TransactionRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static TransactionRequest getInstance(Context context) {

        if (instance == null) {
            instance = new TransactionRequest(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void send(OpcodeListener callback, String url, Map<String, String> stringObjectMap) {

        // Replaced on every send, so a pending reply from an earlier send goes to this newer
        // listener.
        this.callback = callback;

        ParamsRequest paramsRequest = new ParamsRequest(url, stringObjectMap, this, this);

        if (AppConstants.debug) Log.e(logTag, url.toString() + stringObjectMap.toString());

        lastRequestInfo = url.toString() + stringObjectMap.toString();

        // 300000 ms timeout, zero retries, multiplier 1.0: the transaction is tried once for up to
        // five minutes.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));

        requestQueue.add(paramsRequest);
    }


    @Override
    public void onResponse(String response) {

        try {

            // "null", "" and "[]" count as no answer and become opcode "ELSE" with a fixed
            // message.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                // Both keys are read before branching, so a reply without "remark" fails even when
                // status is "SUCCESS".
                String remark = jsonObject.getString("remark");

                // Exact match only: ("SUCCESS", remark) arrives as ("TRANS", remark), while
                // "FAILED" arrives unchanged as the opcode.
                if (status.equals("SUCCESS")) {
                    callback.onOpcodeUpdate("TRANS", remark);
                } else {
                    callback.onOpcodeUpdate(status, remark);
                }

            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }

        } catch (Exception e) {

            // Reported before the listener is called, so an exception thrown by the listener here
            // cannot skip the report.
            FirebaseCrash.report(new Exception(lastRequestInfo + " " + response));

            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");

            if (AppConstants.debug) Log.e(logTag, e.toString());
        }

        if (AppConstants.debug) Log.e(logTag, "Response  :: " + response);

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {

            NetworkResponse response = error.networkResponse;
            // A missing response or body gets the generic error message.
            if (response != null && response.data != null) {

                int response_code = 0;

                if (response != null) {
                    response_code = response.statusCode;
                }

                // 404, 500, 503 and 504 have their own texts; any other status shares the generic
                // one.
                if (response_code == 404) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.NOT_FOUND_MESSAGE);
                } else if (response_code == 500) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.SERVER_ERROR_MESSAGE);
                } else if (response_code == 503) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.SERVICE_UNAVAILABLE_MESSAGE);
                } else if (response_code == 504) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.GATEWAY_TIMEOUT_MESSAGE);
                } else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.GENERIC_ERROR_MESSAGE);
                }

                if (AppConstants.debug) Log.e(logTag, "onErrorResponse  :: " + error.getMessage());

            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.GENERIC_ERROR_MESSAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.GENERIC_ERROR_MESSAGE);
        }

        // Runs after every error branch, so each failure is reported once.
        FirebaseCrash.report(new Exception(lastRequestInfo + " " + error.toString()));

    }
}
