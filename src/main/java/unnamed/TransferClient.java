/*
 * Submits a transfer through the shared Volley queue and maps the JSON reply to opcodes for one
 * listener. Code "0" fills a TransferResponse with the reference, acknowledgement and beneficiary
 * code, stores it as SharedData.secondaryState and reports "BR0"; other codes report "BR1". Both
 * codes save the returned SessionID before the listener is called. Literal "null", empty or "[]"
 * bodies give "ELSE", parse failures give "ERROR", and HTTP failures give "ERROR" with a
 * status-based message.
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

public class TransferClient implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = TransferClient.class.getSimpleName();
    Context context;
    RequestQueue queue;
    private static TransferClient instance;
    private static SessionManager2 session;
    /**
     * Replaced on each reply but published only on code "0", so a failed transfer leaves the
     * earlier secondaryState in place.
     */
    private TransferResponse response;
    OpcodeListener callback;
    private String lastRequest = "blank";

    private TransferClient(Context context) {
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazy singleton: later contexts are ignored.
     */
    public static TransferClient getInstance(Context context) {
        if (instance == null) {
            instance = new TransferClient(context);
            session = new SessionManager2(context);
        }
        return instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            this.response = new TransferResponse();
            if (!response.equals("null") && !response.equals("") && ! response.equals("[]")) {
                JSONObject jsonObject = new JSONObject(response);
                String responseCode = jsonObject.getString("ResponseCode");
                // SessionID is required; without it getString throws and the listener gets
                // "ERROR".
                String sessionId = jsonObject.getString("SessionID");
                String responseMessage = jsonObject.getString("ResponseMessage");
                if (responseCode.equals("0")) {
                    this.response.setTransactionRefNo(jsonObject.getString("TransactionRefNo"));
                    this.response.setAckNo(jsonObject.getString("AckNo"));
                    this.response.setBeneficiaryCode(jsonObject.getString("BeneficiaryCode"));
                    session.setSessionId(sessionId);
                    // Stored before the callback, so the listener can read it when "BR0" arrives.
                    SharedData.secondaryState = this.response;
                    callback.onOpcodeUpdate("BR0",responseMessage);
                } else {
                    session.setSessionId(sessionId);
                    callback.onOpcodeUpdate("BR1", responseMessage);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception exception) {
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            // The crash report includes the raw reply body.
            FirebaseCrash.report(new Exception(lastRequest + " " +response));
            if (AppConstants.DEBUG) {
                Log.e(TAG, exception.toString());
            }
        }
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    /**
     * Replaces the listener and the crash label, then queues the request with this object as both
     * handlers.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> params) {
        this.callback = listener;
        ParamsRequest request = new ParamsRequest(url, params, this, this);
        if (AppConstants.DEBUG) {
            Log.e(TAG, url.toString() + params.toString());
        }
        // Only the URL is kept as the crash label, without the parameter names.
        lastRequest = url.toString();
        // 5-minute timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                0,
                1.0F));
        queue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // map the HTTP status to a user-facing message
            NetworkResponse response = error.networkResponse;
            // When this check fails, the listener receives the default error message.
            if (response != null && response.data != null) {
                // Example: status 504 sends ERROR_504, while 403 falls through to ERROR_DEFAULT.
                int errorStatus = 0;
                if (response != null) {
                    errorStatus = response.statusCode;
                }
                if (errorStatus == 404){
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_404);
                }else if (errorStatus == 500){
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_500);
                }else if (errorStatus == 503){
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_503);
                }else if (errorStatus == 504){
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_504);
                }else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
                }
                if (AppConstants.DEBUG){
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
        }
        // Reported after whichever message was sent.
        FirebaseCrash.report(new Exception(lastRequest + " " +error.toString()));
    }
}
