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

/**
 * Singleton for the SP-DMR beneficiary delete request. The server answers status code "23" with
 * the OTCReferenceCode of the one-time code it sent to confirm the delete; that is reported as
 * opcode "DEL" with the reference as the message, other codes pass through with their status.
 */
public class BeneficiaryRequester implements Response.ErrorListener, Response.Listener<String> {

    public final static String logTag = BeneficiaryRequester.class.getSimpleName();

    private static BeneficiaryRequester instance;
    private static SessionManager2 sessionStore;
    OpcodeListener callback;
    RequestQueue requestQueue;
    Context context;
    private String lastRequestInfo = "blank";

    private BeneficiaryRequester(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * The Context passed on the first call is the one kept; later calls return the same instance
     * and ignore their Context.
     */
    public static BeneficiaryRequester getInstance(Context context) {

        if (instance == null) {
            instance = new BeneficiaryRequester(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void send(OpcodeListener callback, String url, Map<String, String> stringObjectMap) {

        // Only one listener is held, so a second send before the first reply arrives redirects
        // both replies to the newer listener.
        this.callback = callback;

        ParamsRequest paramsRequest = new ParamsRequest(url, stringObjectMap, this, this);

        if (AppConstants.debug) Log.e(logTag, url.toString() + stringObjectMap.toString());

        lastRequestInfo = url.toString() + stringObjectMap.toString();

        // Timeout of 300000 ms (five minutes) with zero retries, so a slow request is never sent
        // twice; the 1.0 backoff has no effect without retries.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));

        requestQueue.add(paramsRequest);
    }


    @Override
    public void onResponse(String response) {

        try {

            // Parsing happens before the emptiness check, so an empty or "[]" body throws here and
            // lands in the catch, not in the ELSE branch.
            JSONObject jsonObject = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                String statuscode = jsonObject.getString("statuscode");

                String status = jsonObject.getString("status");

                if (statuscode.equals("23")) {
                    String otc = jsonObject.getString("OTCReferenceCode");
                    callback.onOpcodeUpdate("DEL", otc);
                } else {
                    callback.onOpcodeUpdate(statuscode, status);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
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
            // With no network response or no body (timeouts, no connection) no listener call is
            // made at all, only the crash report below.
            if (response != null && response.data != null) {

                int response_code = 0;

                if (response != null) {
                    response_code = response.statusCode;
                }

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

            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.GENERIC_ERROR_MESSAGE);
        }

        // Every error is reported, including those that reached the listener above.
        FirebaseCrash.report(new Exception(lastRequestInfo + " " + error.toString()));


    }
}
