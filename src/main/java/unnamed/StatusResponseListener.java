/*
 * Sends one ParamsRequest through the shared Volley queue, and the statuscode of the JSON object
 * reply decides the key passed to the caller's OpcodeListener. SUCCESS becomes CRDR with the
 * server's status text, FAILED is passed through with that text, and any other code is passed
 * through with a fixed not-responding message. Empty bodies give ELSE; parse failures and HTTP
 * errors give ERROR and are reported to Firebase with the latest url and parameter names.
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

public class StatusResponseListener implements Response.ErrorListener,
        Response.Listener<String>{
    public static final String TAG = StatusResponseListener.class.getSimpleName();
    Context context;
    RequestQueue requestQueue;
    private static StatusResponseListener instance;
    /**
     * Overwritten by every request call, so replies go to the most recent listener.
     */
    OpcodeListener callback;
    private static SessionManager2 sessionStore;
    private String lastRequest="blank";
    private StatusResponseListener(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context)
                .getRequestQueue();
    }
    /**
     * The first caller's context builds the instance and the static session store; later calls
     * just return the instance.
     */
    public static StatusResponseListener getInstance(Context context) {
        if (instance == null) {
            instance = new StatusResponseListener(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }
    public void request(OpcodeListener mListener, String url, final Map<String, String> params) {
        callback = mListener;
        // Recorded before the request is queued, holding url and parameter names only, for the
        // crash reports below.
        this.lastRequest = url.toString()+params.keySet().toString();
        ParamsRequest req = new ParamsRequest(url,params , this, this);

        if (AppConstants.isDebugMode) Log.e(TAG,url.toString()+params.toString());
        // 300000 ms (five minutes) initial timeout, no retries, backoff multiplier 1.
        req.setRetryPolicy(new DefaultRetryPolicy(60000 * 5, 0, 1.f));
        requestQueue.add(req);
    }

    @Override
    public void onResponse(String response) {
        try {

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject json = new JSONObject(response);
                 // Both statuscode and status are required; a reply lacking status throws even
                 // when statuscode is SUCCESS.
                 String mRespCode = json.getString("statuscode");
                 String mRespMsg = json.getString("status");
                // Matching is exact and case-sensitive, so success in lower case is neither
                // SUCCESS nor FAILED.
                if (mRespCode.equals("SUCCESS")) {
                    callback.onOpcodeUpdate("CRDR", mRespMsg);
                } else if (mRespCode.equals("FAILED")) {
                    callback.onOpcodeUpdate(mRespCode, mRespMsg);
                } else {
                    // An unknown code becomes the key itself; e.g. statuscode PENDING sends
                    // PENDING with the text Server not Responding!, and the server's status is not
                    // passed on.
                    callback.onOpcodeUpdate(mRespCode, "Server not Responding!");
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // Malformed JSON, a missing key or an exception thrown by the listener during the
            // calls above all end here.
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
                // 404, 500, 503 and 504 map to their own messages; other statuses send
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
        // Every error is reported, whichever branch ran.
        FirebaseCrash.report(new Exception(lastRequest+" "+error.toString()));
    }
}
