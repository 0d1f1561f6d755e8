/*
 * Sends a URL and parameter map through the shared Volley queue and forwards the server's
 * statuscode and status to an OpcodeListener. Statuscode "23" is special: the message becomes the
 * "OTCReferenceCode" value. One process-wide instance keeps the listener and a request summary
 * from send until Volley calls back here. Parse failures and network errors are reported to
 * Firebase crash reporting with that summary.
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

public class GenericStatusRequest implements Response.ErrorListener, Response.Listener<String> {

    public final static String logTag = GenericStatusRequest.class.getSimpleName();

    /**
     * Made by the first getInstance call; any Context passed later is ignored.
     */
    private static GenericStatusRequest instance;
    private static SessionManager2 sessionStore;
    OpcodeListener callback;
    RequestQueue requestQueue;
    Context context;
    /**
     * URL followed by the map of the latest send; crash reports carry it, "blank" until the first
     * send.
     */
    private String lastRequestInfo = "blank";

    private GenericStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static GenericStatusRequest getInstance(Context context) {

        if (instance == null) {
            instance = new GenericStatusRequest(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void send(OpcodeListener callback, String url, Map<String, String> stringObjectMap) {

        // Replaced on each send, so only the latest listener hears any reply that arrives
        // afterward.
        this.callback = callback;

        ParamsRequest paramsRequest = new ParamsRequest(url, stringObjectMap, this, this);

        if (AppConstants.debug) Log.e(logTag, url.toString() + stringObjectMap.toString());

        lastRequestInfo = url.toString() + stringObjectMap.toString();

        // 300000 ms timeout, no retries, multiplier 1.0, so one attempt that can wait five
        // minutes.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));

        requestQueue.add(paramsRequest);
    }


    @Override
    public void onResponse(String response) {

        try {

            // "null", "" and "[]" are treated as no answer and become opcode "ELSE" with a fixed
            // message rather than the body.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonObject = new JSONObject(response);

                String statuscode = jsonObject.getString("statuscode");

                // Read before the branch, so a reply without "status" throws and takes the "ERROR"
                // path even when the code is "23".
                String status = jsonObject.getString("status");

                // For "23" the listener gets, e.g., ("23", reference code) instead of ("23",
                // status); a reply lacking "OTCReferenceCode" throws and takes the "ERROR" path.
                if (statuscode.equals("23")) {
                    String otc = jsonObject.getString("OTCReferenceCode");
                    callback.onOpcodeUpdate(statuscode, otc);
                } else {
                    callback.onOpcodeUpdate(statuscode, status);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }

        } catch (Exception e) {

            // Any JSON failure, such as a non-object body or a missing key, ends here with one
            // fixed message.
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
            // With no network response or no body (timeouts, no connection) the listener gets the
            // generic error message.
            if (response != null && response.data != null) {

                int response_code = 0;

                if (response != null) {
                    response_code = response.statusCode;
                }

                // Four statuses have dedicated texts; every other status, such as 502, shares the
                // generic text.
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

        // Runs after every error branch, mapped or not, so each failed call is reported once.
        FirebaseCrash.report(new Exception(lastRequestInfo + " " + error.toString()));


    }
}
