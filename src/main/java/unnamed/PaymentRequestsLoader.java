/*
 * A single shared instance posts a parameter map to a URL through the shared Volley request queue.
 * It turns the JSON array reply into PaymentRequest objects and publishes that list in
 * AppState.paymentRequests. sendRequest stores the listener and a request description in fields
 * that onResponse and onErrorResponse read later, so a second sendRequest before the first reply
 * arrives sends both outcomes to the latest listener. The listener hears "REQ", "ELSE" or "ERROR"
 * through onOpcodeUpdate. Parse failures and network errors are also sent to Firebase crash
 * reporting.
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

/**
 * The Class PaymentRequestsLoader requests the list of payment requests from the server,
 * stores it in the app state and notifies the listener.
 */
public class PaymentRequestsLoader implements Response.ErrorListener,
        Response.Listener<String> {

    /**
     * The class instance.
     */
    private static PaymentRequestsLoader instance = null;

    /**
     * The Constant TAG.
     */
    public static final String TAG = PaymentRequestsLoader.class.getSimpleName();
    /**
     * The callback.
     */
    OpcodeListener callback;
    Context context;
    RequestQueue requestQueue;
    /**
     * Rebuilt on every response; the same list object is then assigned to
     * AppState.paymentRequests.
     */
    List<PaymentRequest> requests;
    private static SessionManager2 dataStore;

    /**
     * Class Constructor.
     *
     * @param context the context
     */
    private PaymentRequestsLoader(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Gets the single instance of PaymentRequestsLoader.
     *
     * @param context the context
     * @return single instance of PaymentRequestsLoader
     */
    public static PaymentRequestsLoader getInstance(Context context) {
        // Lazy creation: only the first caller's context is kept, and later context arguments are
        // ignored.
        if (instance == null) {
            instance = new PaymentRequestsLoader(context);
            // Created once with that first context and kept in a static field for every later use
            // of the instance.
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
        // Overwritten on each call; replies are always delivered to the most recent listener.
        callback = listener;
        // This object is passed as both the success listener and the error listener, so both
        // replies come back here.
        ParamsRequest jsObjRequest = new ParamsRequest(
                url,
                params, this, this);
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + params.toString());

        // Only the key set is recorded, not the values; url "u" with keys a and b gives something
        // like "u[a, b]".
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
            // Created before the emptiness check so that the no-data branch can publish an empty
            // list instead of leaving the previous one.
            requests = new ArrayList<PaymentRequest>();
            // The bodies "null", "" and "[]" all count as no requests. A null body throws here and
            // ends in the catch below.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                // A reply that is not a JSON array, such as an object, throws and is reported as
                // "ERROR".
                JSONArray res = new JSONArray(response);
                for (int i = 0; i < res.length(); i++) {
                    // getString throws if any key is missing in any element, which aborts the
                    // whole parse. Because the list is published only after the loop, AppState
                    // then keeps its previous list.
                    JSONObject jsonObject = res.getJSONObject(i);
                    PaymentRequest request = new PaymentRequest();
                    request.setId(jsonObject.getString("prid"));
                    request.setUsername(jsonObject.getString("username"));
                    request.setName(jsonObject.getString("name"));
                    request.setPaymentMode(jsonObject.getString("paymentmode"));
                    request.setPaymentModeId(jsonObject.getString("paymentmodeid"));
                    request.setTimestamp(jsonObject.getString("timestamp"));
                    request.setType(jsonObject.getString("type"));
                    request.setAmount(jsonObject.getString("amt"));
                    request.setBankId(jsonObject.getString("bankid"));
                    request.setBank(jsonObject.getString("bank"));
                    request.setAccountNumber(jsonObject.getString("accountnumber"));
                    requests.add(request);
                }

                // Reached only when every element parsed, so listeners never see a partly filled
                // list.
                AppState.paymentRequests = requests;
                callback.onOpcodeUpdate("REQ", "Load");
            } else {
                // An empty list is published, so screens reading AppState show no requests rather
                // than stale ones.
                AppState.paymentRequests = requests;
                callback.onOpcodeUpdate("ELSE", "No Payment Requests");
            }
        } catch (Exception e) {
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            // The raw body is attached to the request description so the report shows what failed
            // to parse.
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

            // With no network response, or no data in it, the listener gets the default error
            // message; the crash report below is sent as well.
            if (response != null && response.data != null) {
                int errCode = response != null ? response.statusCode : 0;
                // Only 404, 500, 503 and 504 get specific messages. For example, 502 or 401 fall
                // through to errorDefault.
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
        // Runs after either branch, so every error is reported, including timeouts with no network
        // response.
        FirebaseCrash.report(new Exception(requestDetails + " " + error.toString()));
    }


}
