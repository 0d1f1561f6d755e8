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
 * The Class BalanceReportLoader requests the balance report from the server, stores it
 * in the app state and notifies the listener.
 */
public class BalanceReportLoader implements Response.ErrorListener,
        Response.Listener<String> {

    /**
     * The class instance.
     */
    private static BalanceReportLoader instance = null;

    /**
     * The Constant TAG.
     */
    public static final String TAG = BalanceReportLoader.class.getSimpleName();
    /**
     * The callback.
     */
    OpcodeListener callback;
    Context context;
    RequestQueue requestQueue;
    private WeatherForecast report;


    private static SessionManager2 dataStore;

    /**
     * Class Constructor.
     *
     * @param context the context
     */
    private BalanceReportLoader(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Gets the single instance of BalanceReportLoader.
     *
     * @param context the context
     * @return single instance of BalanceReportLoader
     */
    public static BalanceReportLoader getInstance(Context context) {
        // The dataStore is static and is created only with the first instance; the first context
        // given is kept.
        if (instance == null) {
            instance = new BalanceReportLoader(context);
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
        // Only the latest listener is kept; every response goes to it.
        callback = listener;
        ParamsRequest jsObjRequest = new ParamsRequest(
                url,
                params, this, this);
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + params.toString());

        // Kept for crash reports; it describes only the most recent request.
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
            // A report is created before parsing and created again once the checks pass, so no
            // values from an earlier response carry over.
            report = new WeatherForecast();

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject res = new JSONObject(response);
                report = new WeatherForecast();
                // Each key of the balance report goes into the field of the same meaning.
                report.setUser(res.getString("user"));
                report.setRoleName(res.getString("Rolename"));
                report.setOpeningBalance(res.getString("openingbal"));
                report.setAddBalance(res.getString("addbalance"));
                report.setBalanceTransfer(res.getString("baltransfer"));
                report.setAddOldRefund(res.getString("addoldrefund"));
                report.setCommission(res.getString("commission"));
                report.setSurcharge(res.getString("surcharge"));
                report.setTotalRecharge(res.getString("totalrecharge"));
                report.setClosingBalance(res.getString("closingbalance"));
                report.setExpectedClosing(res.getString("expectedclosing"));
                report.setDiff(res.getString("diff"));

                // App state is replaced only after all twelve keys are read; a missing key leads
                // to "ERROR" and leaves the previous report in place.
                AppState.dmrReport = report;
                // The message is empty; listeners read the data from AppState.dmrReport.
                callback.onOpcodeUpdate("RPD", "");
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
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
        // Sent for every error, whether or not the listener was notified.
        FirebaseCrash.report(new Exception(requestDetails + " " + error.toString()));
    }


}
