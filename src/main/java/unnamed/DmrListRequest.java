/*
 * Shared machinery for the SP-DMR list calls. send stores the listener and queues a ParamsRequest
 * carrying the form on the app's single Volley queue, and Volley later calls onResponse or
 * onErrorResponse on this object. A reply counts only when it parses as JSON with both
 * "statuscode" and "status"; on "0" the subclass first publishes its list into AppState, then the
 * listener gets the code and message. Every failure path ends with the listener hearing "ERROR"
 * and a crash report that carries the last request's URL and form.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SP-DMR list request: sends the form and, on status code "0", hands the reply to publish
 * before the listener hears the status code and message. The subclasses are the singletons.
 */
public abstract class DmrListRequest implements Response.ErrorListener, Response.Listener<String> {

    /**
     * getClass() gives the runtime subclass, so log lines carry DmrBankListRequest or
     * DmrHistoryRequest rather than this abstract name.
     */
    final String logTag = getClass().getSimpleName();

    OpcodeListener callback;
    RequestQueue requestQueue;
    Context context;
    /**
     * URL plus form of the latest send, included in crash reports; holds "blank" until the first
     * send.
     */
    private String lastRequestInfo = "blank";

    DmrListRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * A later send replaces the stored listener, so only the most recent caller hears about any
     * reply.
     */
    public void send(OpcodeListener callback, String url, Map<String, String> stringObjectMap) {

        this.callback = callback;

        ParamsRequest paramsRequest = new ParamsRequest(url, stringObjectMap, this, this);

        if (AppConstants.debug) Log.e(logTag, url.toString() + stringObjectMap.toString());

        lastRequestInfo = url.toString() + stringObjectMap.toString();

        // A 300000 ms (five minute) timeout, zero retries and a backoff multiplier of 1.0, so a
        // request that times out or fails is never sent again automatically.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));

        requestQueue.add(paramsRequest);
    }

    /** Publishes the list of a reply with status code "0". */
    abstract void publish(JSONObject reply) throws JSONException;

    @Override
    public void onResponse(String response) {

        try {

            JSONObject jsonObject = new JSONObject(response);

            String statuscode = jsonObject.getString("statuscode");
            String status = jsonObject.getString("status");

            // publish runs before the listener is told, so a listener that reads AppState on "0"
            // already sees the new list; if publish throws, the listener gets "ERROR" instead of
            // "0".
            if (statuscode.equals("0")) {
                publish(jsonObject);
            }

            callback.onOpcodeUpdate(statuscode, status);

        } catch (Exception e) {

            // Reached on unparseable JSON, a missing "statuscode" or "status" key, or an exception
            // thrown by publish or by the listener itself.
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
            // When there is no network response or body, the listener hears a generic error and
            // the crash report below runs.
            if (response != null && response.data != null) {

                int response_code = 0;

                if (response != null) {
                    response_code = response.statusCode;
                }

                // Example: a 503 reply gives the listener "ERROR" with
                // SERVICE_UNAVAILABLE_MESSAGE; any code other than 404, 500, 503 and 504, such as
                // 401, gives GENERIC_ERROR_MESSAGE.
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

        // Runs after whichever branch above was taken, so every network error is reported,
        // including ones with a readable status code.
        FirebaseCrash.report(new Exception(lastRequestInfo + " " + error.toString()));

    }
}
