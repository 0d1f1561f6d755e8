package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class PaymentModesLoader requests the payment modes from the server, stores them
 * in the app state and the dataStore and notifies the listener.
 */
public class PaymentModesLoader implements Response.ErrorListener,
        Response.Listener<String> {

    /**
     * The class instance.
     */
    private static PaymentModesLoader instance = null;

    /**
     * The Constant TAG.
     */
    public static final String TAG = PaymentModesLoader.class.getSimpleName();
    /**
     * The callback.
     */
    OpcodeListener callback;
    Context context;
    RequestQueue requestQueue;
    List<OperatorItem> paymentModes;

    private static SessionManager2 dataStore;

    /**
     * Class Constructor.
     *
     * @param context the context
     */
    private PaymentModesLoader(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Gets the single instance of PaymentModesLoader.
     *
     * @param context the context
     * @return single instance of PaymentModesLoader
     */
    public static PaymentModesLoader getInstance(Context context) {
        // The dataStore is static and is created only with the first instance, so later calls
        // ignore their context and the first context given is the one kept.
        if (instance == null) {
            instance = new PaymentModesLoader(context);
            dataStore = new SessionManager2(context);
        }
        return instance;
    }

    //variable for track the request petails in case of crashing
    private String requestDetails = "blank";

    /**
     * Sends the request.
     *
     * @param listener the listener
     * @param url      the url
     * @param params   the params
     */
    public void sendRequest(final OpcodeListener listener, String url, final Map<String, String> params) {
        // Only the most recent listener is kept; a response to an earlier request still reaches
        // whichever listener was set last.
        callback = listener;
        ParamsRequest jsObjRequest = new ParamsRequest(
                url,
                params, this, this);
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + params.toString());

        // Kept so a crash report for a bad response or an error shows which url and param names
        // produced it; it holds the latest request only.
        requestDetails = url.toString() + params.keySet().toString();
        // retry policy: 5 minutes timeout, no retries
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                5 * 60000,
                0,
                1.0F));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Handles the server response.
     */
    @Override
    public void onResponse(String response) {
        try {
            // The literal texts "null", "" and "[]" count as no data and are reported as "ELSE"; a
            // null response throws inside the try and is reported as "ERROR".
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // A fresh list for each response, so entries from an earlier response never mix
                // in.
                paymentModes = new ArrayList<OperatorItem>();
                JSONArray res = new JSONArray(response);

                for (int i = 0; i < res.length(); i++) {
                    JSONObject jsonObject = res.getJSONObject(i);
                    OperatorItem zone = new OperatorItem();
                    // Stored like the banks: "id" as the code (getOpcode), the mode as the name.
                    zone.setOpcode(jsonObject.getString("id"));
                    zone.setName(jsonObject.getString("paymentmode"));
                    paymentModes.add(zone);
                }
                // Stored in app state and persisted before the listener is told, so the listener
                // can read the modes at once.
                AppState.paymentModes = this.paymentModes;
                dataStore.savePaymentModes(paymentModes);
                callback.onOpcodeUpdate("MODE", "Load");
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // Any parse failure, including a missing key, ends here; app state keeps the previous
            // modes because it is assigned only after the whole array parses.
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            FirebaseCrash.report(new Exception(requestDetails + " " + response));
            if (AppConstants.debug)
                Log.e(TAG, e.toString());
        }
        if (AppConstants.debug)
            Log.e(TAG, "Response  :: " + response);
    }

    /**
     * Handles a request error.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;

            // With no network response, or no data in it, the listener gets the default error.
            if (response != null && response.data != null) {
                int errCode = response != null ? response.statusCode : 0;
                if (errCode == 404) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorNotFound);
                } else if (errCode == 500) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorServer);
                } else if (errCode == 503) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorUnavailable);
                } else if (errCode == 504) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorTimeout);
                } else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorDefault);
                }
                if (AppConstants.debug)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.errorDefault);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.errorDefault);
        }
        // Sent for every error.
        FirebaseCrash.report(new Exception(requestDetails + " " + error.toString()));
    }


}
