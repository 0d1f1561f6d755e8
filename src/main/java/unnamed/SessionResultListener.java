/*
 * Queues one ParamsRequest per request call on the shared Volley queue and reads a JSON object
 * reply holding ResponseCode, ResponseMessage and an optional SessionID. A usable SessionID is
 * written to SessionManager2 before the listener is told the outcome, so the stored id is already
 * current when the listener runs. Empty bodies give ELSE, while parse failures and HTTP errors
 * give ERROR and are reported to Firebase with the url and parameter names of the latest request.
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

/**
 * Singleton that sends one request at a time and turns the JSON reply into an opcode such as VBR0
 * or VBR1 for the caller's OpcodeListener.
 */
public class SessionResultListener implements Response.ErrorListener,
        Response.Listener<String>{
    public static final String TAG = SessionResultListener.class.getSimpleName();
    Context context;
    RequestQueue requestQueue;
    private static SessionResultListener instance;
    /**
     * Reassigned on each request call; a reply goes to whichever listener was passed last.
     */
    OpcodeListener callback;
    private static SessionManager2 sessionStore;
    private String lastRequest="blank";
    private SessionResultListener( Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context)
                .getRequestQueue();
    }
    /**
     * Only the first call's context builds the instance and the static session store; later
     * contexts are ignored.
     */
    public static SessionResultListener getInstance( Context context) {
        if (instance == null) {
            instance = new SessionResultListener(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }
    public void request(OpcodeListener mListener, String url, final Map<String, String> params) {
        callback = mListener;
        ParamsRequest req = new ParamsRequest(url,params , this, this);

        if (AppConstants.isDebugMode) Log.e(TAG,url.toString()+params.toString());
        lastRequest=url.toString()+params.keySet().toString();
        // Five-minute initial timeout (60000 * 5 ms) and zero retries, so a slow server produces
        // one error rather than a resent request.
        req.setRetryPolicy(new DefaultRetryPolicy(60000 * 5, 0, 1.f));
        requestQueue.add(req);
    }

    @Override
    public void onResponse(String response) {
        try {

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject json = new JSONObject(response);
                String temp="";
                // SessionID is optional; when absent temp stays empty and the stored id is left
                // unchanged.
                if (json.has("SessionID")) {
                    temp = json.getString("SessionID");
                }
                // ResponseCode and ResponseMessage are required; if either is missing the
                // exception also skips the SessionID store, even when SessionID was present.
                String mRespCode = json.getString("ResponseCode");
                String mRespMsg = json.getString("ResponseMessage");
                // Only the exact text 0 counts as success; any other code, such as 1 or 00, takes
                // the failure branch with the server's message.
                if (mRespCode.equals("0")) {
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.setSessionId(temp);
                    callback.onOpcodeUpdate("VBR0", mRespMsg);
                } else {
                    // The session id is refreshed on failure replies too, skipping both the empty
                    // string and the literal text null.
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.setSessionId(temp);
                    callback.onOpcodeUpdate("VBR1", mRespMsg);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // Malformed JSON or a missing key ends here, and the raw body is reported with
            // lastRequest.
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            FirebaseCrash.report(new Exception(lastRequest+" "+response));
            if (AppConstants.isDebugMode) Log.e(TAG, e.toString());
        }
        if (AppConstants.isDebugMode) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            // Without a response or body there is no status code to read, so the generic message
            // is sent.
            if(response != null && response.data != null){
                int statusCode = 0;
                if (response != null) {
                    statusCode = response.statusCode;
                }
                // 404, 500, 503 and 504 get specific messages, e.g. 503 sends msgMaintenance; any
                // other status falls back to msgGenericError.
                if(statusCode==404) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.msgNotFound);
                } else if(statusCode==500){
                    callback.onOpcodeUpdate("ERROR", AppConstants.msgInternalError);
                }else if(statusCode==503){
                    callback.onOpcodeUpdate("ERROR", AppConstants.msgMaintenance);
                }else if(statusCode==504){
                    callback.onOpcodeUpdate("ERROR", AppConstants.msgGatewayTimeout);
                } else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
                }
                if (AppConstants.isDebugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
            }
        } catch(Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
        }
        // Reported after each error, regardless of which message the listener got.
        FirebaseCrash.report(new Exception(lastRequest+" "+error.toString()));
    }
}
