/*
 * Sends one ParamsRequest on the shared Volley queue and turns the JSON object reply into VRT0
 * when ResponseCode is exactly 0 and VRT1 otherwise, passing ResponseMessage to the caller's
 * OpcodeListener. When the reply carries a usable SessionID it is stored in SessionManager2 before
 * the listener is called, on either outcome. Empty bodies yield ELSE; malformed replies and HTTP
 * errors yield ERROR and are reported to Firebase with the latest request's url and parameter
 * names.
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

public class VrtResultListener implements Response.ErrorListener,
        Response.Listener<String>{
    public static final String TAG = VrtResultListener.class.getSimpleName();
    Context context;
    RequestQueue requestQueue;
    private static VrtResultListener instance;
    /**
     * Replaced on each request call, so only the latest listener receives replies.
     */
    OpcodeListener callback;
    private static SessionManager2 sessionStore;
    private String lastRequest="blank";
    private VrtResultListener(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context)
                .getRequestQueue();
    }
    /**
     * The first call fixes the context used for the instance and the static session store.
     */
    public static VrtResultListener getInstance(Context context) {
        if (instance == null) {
            instance = new VrtResultListener(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }
    public void request(OpcodeListener mListener, String url, final Map<String, String> params) {
        callback = mListener;
        ParamsRequest req = new ParamsRequest(url,params , this, this);

        if (AppConstants.isDebugMode) Log.e(TAG,url.toString()+params.toString());
        lastRequest=url.toString()+params.keySet().toString();
        // Five-minute initial timeout (300000 ms), zero retries, backoff multiplier 1.
        req.setRetryPolicy(new DefaultRetryPolicy(60000 * 5, 0, 1.f));
        requestQueue.add(req);
    }

    @Override
    public void onResponse(String response) {
        try {

            // Bodies that are the text null, empty or [] report ELSE without parsing.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject json = new JSONObject(response);
                String temp="";
                // SessionID may be absent; temp then stays empty and no id is stored.
                if (json.has("SessionID")) {
                    temp = json.getString("SessionID");
                }
                // ResponseCode and ResponseMessage are mandatory; if one is missing, the jump to
                // ERROR also skips storing SessionID.
                String mRespCode = json.getString("ResponseCode");
                String mRespMsg = json.getString("ResponseMessage");
                // String comparison, so only the text 0 succeeds; a code of 00 or 1 sends VRT1.
                if (mRespCode.equals("0")) {
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.setSessionId(temp);
                    callback.onOpcodeUpdate("VRT0", mRespMsg);
                } else {
                    // The session id is saved on failure too, unless it is empty or the literal
                    // text null.
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.setSessionId(temp);
                    callback.onOpcodeUpdate("VRT1", mRespMsg);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // Malformed JSON or missing keys end here, with the body reported next to lastRequest.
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
                // 404, 500, 503 and 504 each map to a dedicated message; anything else uses
                // msgGenericError.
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
                // Without a response or body no status is available, so the generic message goes
                // out.
                callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
            }
        } catch(Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
        }
        // Each error is reported exactly once, after whichever message was sent.
        FirebaseCrash.report(new Exception(lastRequest+" "+error.toString()));
    }
}
