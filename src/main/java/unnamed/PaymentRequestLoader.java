/*
 * Fetches the user's payment requests from a URL through the shared Volley queue, parses the JSON
 * array reply into PaymentRequest objects and publishes them on AppState.paymentRequests before
 * notifying the stored OpcodeListener. requestPaymentRequests stores the listener and a request
 * log on the singleton and queues the request, and Volley later calls onResponse or
 * onErrorResponse on the same instance. An empty reply reports ELSE with "No Payment Requests", a
 * filled one reports REQ with Load, and failures report ERROR and send a crash report.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentRequestLoader implements Response.ErrorListener, Response.Listener<String> {
    public static final String LOG_TAG = PaymentRequestLoader.class.getSimpleName();

    RequestQueue requestQueue;
    Context context;
    /**
     * Created on the first getInstance call; the Context given then is kept for every later call.
     */
    private static PaymentRequestLoader instance;
    private static SessionManager2 userStore;
    OpcodeListener listener;
    List<PaymentRequest> paymentRequests;
    /**
     * URL plus parameter names of the latest request, used only in crash reports.
     */
    private String lastRequestLog = "blank";

    private PaymentRequestLoader(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static PaymentRequestLoader getInstance(Context context) {

        if (instance == null) {
            instance = new PaymentRequestLoader(context);
            userStore = new SessionManager2(context);
        }
        return instance;
    }

    /**
     * Stores the listener for the callbacks below; a second call before the first reply redirects
     * that reply to the new listener.
     */
    public void requestPaymentRequests(OpcodeListener listener, String url, Map<String, String> data) {
        this.listener = listener;
        ParamsRequest request = new ParamsRequest(url, data, this, this);
        if (AppConstants.DEBUG)
            Log.e(LOG_TAG, url.toString() + data.toString());
        // Only the key set is recorded, so crash reports hold no parameter values.
        lastRequestLog = url.toString() + data.keySet().toString();

        // 5 * 60000 = 300000 ms for one attempt; zero retries means the request is never resent by
        // Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60000, 0, 1)); //5 mins no retry
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            // A fresh list per reply; AppState gets it only on the success paths, so a failed
            // parse leaves the earlier list in place.
            paymentRequests = new ArrayList<>();

            // "null", "" and "[]" all publish an empty list and report ELSE, so callers can tell
            // no requests apart from REQ.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                AppState.paymentRequests = paymentRequests;
                listener.onOpcodeUpdate("ELSE", "No Payment Requests");
            } else {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PaymentRequest item = new PaymentRequest();

                    // Server keys differ from setter names: prid fills id and amt fills amount;
                    // all eight keys are required, and one missing key fails the whole reply.
                    item.setId(jsonObject.getString("prid"));
                    item.setAmount(jsonObject.getString("amt"));
                    item.setPaymentMode(jsonObject.getString("paymentmode"));
                    item.setPaymentModeId(jsonObject.getString("paymentmodeid"));
                    item.setPaymentInfo(jsonObject.getString("paymentinfo"));
                    item.setTimestamp(jsonObject.getString("timestamp"));
                    item.setType(jsonObject.getString("type"));
                    item.setStatus(jsonObject.getString("status"));
                    paymentRequests.add(item);
                }
                AppState.paymentRequests = paymentRequests;
                listener.onOpcodeUpdate("REQ", "Load");
            }
        } catch (Exception e) {
            listener.onOpcodeUpdate("ERROR", "Something wrong happening!!");

            // Sent in every build, with the request log and the raw reply body.
            FirebaseCrash.report(new Exception(lastRequestLog + " " + response));
            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, e.toString());
            }
        }
        if (AppConstants.DEBUG) {
            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, "Response  :: " + response);
            }
        }
    }

    /**
     * Volley calls this for connection failures, timeouts and non-2xx codes; each case ends in one
     * ERROR update and one crash report.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int status = 0;
                if (response != null)
                    status = response.statusCode;


                // 404, 500, 503 and 504 have their own messages; a missing response or any other
                // code gives ERROR_DEFAULT.
                if (status == 404) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_NOT_FOUND);
                } else if (status == 500) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_SERVER);
                } else if (status == 503) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_UNAVAILABLE);
                } else if (status == 504) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_TIMEOUT);
                } else {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
                }

                if (AppConstants.DEBUG) {
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
        }
        // Outside the try, so it runs on every path and each failed request is reported once.
        FirebaseCrash.report(new Exception(lastRequestLog + " " + error.toString()));
    }
}
