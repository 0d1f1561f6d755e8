/*
 * Sends a URL and parameter map through the shared Volley queue and turns the reply into an opcode
 * and message for an OpcodeListener, storing the returned balance and remit limit first. One
 * process-wide instance does the work. send records the listener and a request summary, then
 * queues a ParamsRequest with this object as both listeners, and Volley later calls onResponse or
 * onErrorResponse here. Failures are reported to Firebase crash reporting with that summary.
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

public class BalanceRequest implements Response.ErrorListener, Response.Listener<String> {

    public final static String logTag = BalanceRequest.class.getSimpleName();

    /**
     * Created by the first getInstance call; later calls return it and ignore the Context they
     * pass.
     */
    private static BalanceRequest instance;

    /**
     * Static and created together with the instance; onResponse saves the balance through it.
     */
    private static SessionManager2 sessionStore;
    OpcodeListener callback;
    RequestQueue requestQueue;
    Context context;
    /**
     * URL followed by the parameter map of the latest send, added to every crash report; stays
     * "blank" until the first send.
     */
    private String lastRequestInfo = "blank";

    private BalanceRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static BalanceRequest getInstance(Context context) {

        if (instance == null) {
            instance = new BalanceRequest(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void send(OpcodeListener callback, String url, Map<String, String> stringObjectMap) {

        // Held in a field because Volley answers later on this shared object, so a second send
        // before the first reply routes both replies to the newer listener.
        this.callback = callback;

        ParamsRequest paramsRequest = new ParamsRequest(url, stringObjectMap, this, this);

        if (AppConstants.debug) Log.e(logTag, url.toString() + stringObjectMap.toString());

        lastRequestInfo = url.toString() + stringObjectMap.toString();


        // A 300000 ms (five minute) timeout with zero retries and backoff multiplier 1.0, so the
        // call is never resent and a silent server fails it once after five minutes.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));

        requestQueue.add(paramsRequest);
    }


    @Override
    public void onResponse(String response) {

        try {

            // The exact bodies "null", "" and "[]" skip parsing and reach the listener as opcode
            // "ELSE" with the raw body as message.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonObject = new JSONObject(response);

                String statuscode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");

                // Get available balance
                String balance = jsonObject.getString("balance");
                String limitAvailable = jsonObject.getString("remitlimitavailable");
                // Stored before the listener is called, so it can read the new values; if
                // "balance" or "remitlimitavailable" is missing, getString throws, nothing is
                // stored and the catch sends "ERROR".
                sessionStore.saveBalance(balance, limitAvailable);

                callback.onOpcodeUpdate(statuscode, status);

            } else {
                callback.onOpcodeUpdate("ELSE", response);
            }

        } catch (Exception e) {

            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");

            FirebaseCrash.report(new Exception(lastRequestInfo + " " + response));

            if (AppConstants.debug) Log.e(logTag, e.toString());
        }

        if (AppConstants.debug) Log.e(logTag, "Response  :: " + response);

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {

            NetworkResponse response = error.networkResponse;
            // With no response or body the listener gets the generic error.
            if (response != null && response.data != null) {

                int response_code = 0;

                if (response != null) {
                    response_code = response.statusCode;
                }

                // Only 404, 500, 503 and 504 have their own messages; any other status, such as
                // 401, gets the generic one.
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

        // Runs after every error, including mapped HTTP statuses, so each failed call is reported
        // once.
        FirebaseCrash.report(new Exception(lastRequestInfo + " " + error.toString()));

    }
}
