/*
 * Sends one ParamsRequest on the shared Volley queue and reports the JSON object reply as VRTAV0
 * when ResponseCode is 0 and as VRTAV1 for any other code, with ResponseMessage as the text for
 * the caller's OpcodeListener. A usable SessionID from the reply is stored in SessionManager2 on
 * both outcomes, ahead of the listener call. Empty bodies produce ELSE; malformed replies and HTTP
 * errors produce ERROR and a Firebase report with the latest url and parameter names.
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

public class VrtavResultListener implements Response.ErrorListener,
        Response.Listener<String>{
    public static final String TAG = VrtavResultListener.class.getSimpleName();
    Context context;
    RequestQueue requestQueue;
    private static VrtavResultListener instance;
    /**
     * Set by every request call; a reply always goes to the listener passed last.
     */
    OpcodeListener callback;
    private static SessionManager2 sessionStore;
    private String lastRequest="blank";
    private VrtavResultListener(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context)
                .getRequestQueue();
    }
    /**
     * Built once, with the first caller's context, together with the static session store.
     */
    public static VrtavResultListener getInstance(Context context) {
        if (instance == null) {
            instance = new VrtavResultListener(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }
    public void request(OpcodeListener mListener, String url, final Map<String, String> params) {
        callback = mListener;
        ParamsRequest req = new ParamsRequest(url,params , this, this);

        if (AppConstants.isDebugMode) Log.e(TAG,url.toString()+params.toString());
        lastRequest=url.toString()+params.keySet().toString();
        // 60000 * 5 ms = five-minute initial timeout and no retries, so each request is attempted
        // once.
        req.setRetryPolicy(new DefaultRetryPolicy(60000 * 5, 0, 1.f));
        requestQueue.add(req);
    }

    @Override
    public void onResponse(String response) {
        try {

            // The texts null, empty and [] are treated as no reply and give ELSE.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject json = new JSONObject(response);
                String temp="";
                // Without SessionID, temp stays empty and the stored id is not touched.
                if (json.has("SessionID")) {
                    temp = json.getString("SessionID");
                }
                // Both keys are required; a missing one throws before any session id is saved.
                String mRespCode = json.getString("ResponseCode");
                String mRespMsg = json.getString("ResponseMessage");
                // Only the exact text 0 is success; e.g. ResponseCode 3 sends VRTAV1 with the
                // server's message.
                if (mRespCode.equals("0")) {
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.setSessionId(temp);
                    callback.onOpcodeUpdate("VRTAV0", mRespMsg);
                } else {
                    // The failure branch also saves the session id, except when it is empty or the
                    // literal text null.
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.setSessionId(temp);
                    callback.onOpcodeUpdate("VRTAV1", mRespMsg);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // Parse errors land here, and the crash report carries lastRequest plus the raw body.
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
                // 404, 500, 503 and 504 have their own messages; other statuses get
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
                // No response or no body means no status code, so the generic message is used.
                callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
            }
        } catch(Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
        }
        // Reported after every error, whatever the listener was told.
        FirebaseCrash.report(new Exception(lastRequest+" "+error.toString()));
    }
}
