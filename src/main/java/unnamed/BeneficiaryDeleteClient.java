/*
 * Sends a beneficiary deletion request through the shared Volley queue and maps the reply to
 * opcodes for one listener. A JSON reply yields "DB0" for code "0" and "DB1" otherwise, with the
 * server's message. In both cases a usable SessionID from the reply is saved. Literal "null",
 * empty or "[]" bodies give "ELSE", parse failures give "ERROR", and HTTP failures give "ERROR"
 * with a status-specific message. The singleton keeps one listener slot that each sendRequest
 * overwrites, and exceptions and HTTP failures also send crash reports.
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

public class BeneficiaryDeleteClient implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = BeneficiaryDeleteClient.class.getSimpleName();
    Context context;
    RequestQueue queue;
    private static BeneficiaryDeleteClient instance;
    /**
     * Static and built once, with the first caller's context.
     */
    private static SessionManager2 session;
    OpcodeListener callback;
    private String lastRequest = "blank";

    private BeneficiaryDeleteClient(Context context) {
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazy singleton: contexts passed on later calls are ignored.
     */
    public static BeneficiaryDeleteClient getInstance(Context context) {
        if (instance == null) {
            instance = new BeneficiaryDeleteClient(context);
            session = new SessionManager2(context);
        }
        return instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            // These literal checks run before parsing, so such bodies reach "ELSE" rather than the
            // catch.
            if (!response.equals("null") && !response.equals("") && ! response.equals("[]")) {
                JSONObject jsonObject = new JSONObject(response);
                // SessionID is optional here; it stays empty when the key is absent.
                String sessionId="";
                if (jsonObject.has("SessionID")){
                    sessionId= jsonObject.getString("SessionID");
                }
                String responseCode = jsonObject.getString("ResponseCode");
                String responseMessage = jsonObject.getString("ResponseMessage");
                if (responseCode.equals("0")) {
                    // A session id is stored only when it is present and not the text "null"; for
                    // example, "SessionID":"null" leaves the saved id unchanged.
                    if ((sessionId.length() !=0) &&(!sessionId.equals("null"))){
                        session.setSessionId(sessionId);
                    }
                    callback.onOpcodeUpdate("DB0", responseMessage);
                } else {
                    if ((sessionId.length() !=0) &&(!sessionId.equals("null"))){
                        session.setSessionId(sessionId);
                    }
                    callback.onOpcodeUpdate("DB1", responseMessage);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception exception) {
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            // The crash report includes the raw reply body along with the request label.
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
     * Replaces the listener and the crash label, sets the retry policy, then queues the request
     * with this object as both handlers.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> params) {
        this.callback = listener;
        ParamsRequest request = new ParamsRequest(url, params, this, this);
        if (AppConstants.DEBUG) {
            Log.e(TAG, url.toString() + params.toString());
        }
        lastRequest = url.toString() + params.keySet().toString();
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
            // Without this check passing, the default error message is sent and the crash report follows.
            if (response != null && response.data != null) {
                // Example: status 503 sends ERROR_503, while 401 falls through to ERROR_DEFAULT.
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
            // A throw inside the mapping still gives the listener the default message.
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
        }
        // Reported after whichever message was sent.
        FirebaseCrash.report(new Exception(lastRequest + " " +error.toString()));
    }
}
