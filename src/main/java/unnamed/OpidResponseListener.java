/*
 * Sends one ParamsRequest through the shared Volley queue and reduces the JSON object reply to its
 * opid field, handed to the caller's OpcodeListener under the key OPCODE. Empty replies also
 * arrive as OPCODE, with the text null as the value, so a caller has to look at the value rather
 * than the key to tell them apart. Parse failures and network errors arrive as ERROR and are
 * reported to Firebase with the latest url and parameter names.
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

public class OpidResponseListener implements Response.ErrorListener,
        Response.Listener<String>{
    public static final String TAG = OpidResponseListener.class.getSimpleName();
    Context context;
    RequestQueue requestQueue;
    private static OpidResponseListener instance;
    /**
     * Overwritten by each request call, so every reply goes to whichever listener was passed last.
     */
    OpcodeListener callback;
    private static SessionManager2 sessionStore;
    /**
     * Holds url plus param names of the latest request for crash reports.
     */
    private String lastRequest="blank";
    private OpidResponseListener(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context)
                .getRequestQueue();
    }
    /**
     * Only the first call's context is used; the static session store is created alongside the
     * instance at that moment.
     */
    public static OpidResponseListener getInstance(Context context) {
        if (instance == null) {
            instance = new OpidResponseListener(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }
    public void request(OpcodeListener mListener, String url, final Map<String, String> params) {
        callback = mListener;
        ParamsRequest req = new ParamsRequest(url,params , this, this);

        if (AppConstants.isDebugMode) Log.e(TAG,url.toString()+params.toString());
        lastRequest=url.toString()+params.keySet().toString();
        // 300000 ms (five minutes) initial timeout with zero retries: the request is sent exactly
        // once.
        req.setRetryPolicy(new DefaultRetryPolicy(60000 * 5, 0, 1.f));
        requestQueue.add(req);
    }

    @Override
    public void onResponse(String response) {
        try {
            // For the texts null, empty and [] the listener still gets OPCODE, with the
            // four-letter text null as the value.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject json = new JSONObject(response);
                // code, provider, state and opid must all be present; a reply lacking any of them,
                // e.g. state, ends in ERROR even though only opid is passed on.
                String code = json.getString("code");
                String provider = json.getString("provider");
                String state = json.getString("state");
                String opid = json.getString("opid");
                callback.onOpcodeUpdate("OPCODE", opid);
            } else {
                callback.onOpcodeUpdate("OPCODE", "null");
            }
        } catch (Exception e) {
            // Reached by malformed JSON or a missing key; the raw body goes into the crash report
            // next to lastRequest.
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
            if(response != null && response.data != null){
                int statusCode = 0;
                if (response != null) {
                    statusCode = response.statusCode;
                }
                // 404, 500, 503 and 504 have dedicated messages; any other status uses the generic
                // one.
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
                // With no response or no body there is no status to map, so the generic message is
                // sent.
                callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
            }
        } catch(Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
        }
        // Every error is reported, whatever message the listener received.
        FirebaseCrash.report(new Exception(lastRequest+" "+error.toString()));
    }
}
