package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Map;

import org.json.JSONObject;

/**
 * Result listener producing VRT0 when ResponseCode is "0" and VRT1 for any other code.
 */
public class VrtResultListener implements nc.a,
        nc.b<String>{
    public static final String TAG = VrtResultListener.class.getSimpleName();
    Context context;
    nb requestQueue;
    private static VrtResultListener instance;
    /**
     * Shared across requests; the last caller receives every reply.
     */
    ResponseCallback callback;
    private static SessionManager sessionStore;
    private String lastRequest="blank";
    private VrtResultListener(Context context) {
        this.context = context;
        requestQueue = QueueProvider.getInstance(context)
                .getRequestQueue();
    }
    /**
     * Instance and session store are built once, from the first Context only.
     */
    public static VrtResultListener getInstance(Context context) {
        if (instance == null) {
            instance = new VrtResultListener(context);
            sessionStore = new SessionManager(context);
        }
        return instance;
    }
    public void request(ResponseCallback mListener, String url, final Map<String, String> params) {
        callback = mListener;
        ApiStringRequest req = new ApiStringRequest(url,params , this, this);

        if (AppConfig.DEBUG) Log.e(TAG,url.toString()+params.toString());
        lastRequest=url.toString()+params.toString();
        // Timeout 60000 * 5 ms, five minutes, and no retry.
        req.a(new mr(60000 * 5, 0, 1.f));
        requestQueue.a(req);
    }

    @Override
    public void a(String response) {
        try {
            // Parsing before the emptiness check means "" and "[]" are caught as exceptions.
            JSONObject json = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                String temp="";
                if (json.has("SessionID")) {
                    temp = json.getString("SessionID");
                }
                String mRespCode = json.getString("ResponseCode");
                String mRespMsg = json.getString("ResponseMessage");
                if (mRespCode.equals("0")) {
                    // The session ID is kept from both success and failure replies, except when
                    // empty or "null".
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.saveSessionId(temp);
                    callback.onOpcodeUpdate("VRT0", mRespMsg);
                } else {
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.saveSessionId(temp);
                    callback.onOpcodeUpdate("VRT1", mRespMsg);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            FirebaseCrash.report(new Exception(lastRequest+" "+response));
            if (AppConfig.DEBUG) Log.e(TAG, e.toString());
        }
        if (AppConfig.DEBUG) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void a(nh error) {
        try {
            mx response = error.a;
            if(response != null && response.b != null){
                int statusCode = 0;
                if (response != null) {
                    statusCode = response.a;
                }
                if(statusCode==404) {
                    callback.onOpcodeUpdate("ERROR", AppConfig.MSG_NOT_FOUND);
                } else if(statusCode==500){
                    callback.onOpcodeUpdate("ERROR", AppConfig.MSG_SERVER_ERROR);
                }else if(statusCode==503){
                    callback.onOpcodeUpdate("ERROR", AppConfig.MSG_SERVICE_UNAVAILABLE);
                }else if(statusCode==504){
                    callback.onOpcodeUpdate("ERROR", AppConfig.MSG_GATEWAY_TIMEOUT);
                } else {
                    callback.onOpcodeUpdate("ERROR", AppConfig.MSG_UNKNOWN_ERROR);
                }
                if (AppConfig.DEBUG) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            }
        } catch(Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConfig.MSG_UNKNOWN_ERROR);
        }
        // Every error goes to crash reporting whether or not a callback ran.
        FirebaseCrash.report(new Exception(lastRequest+" "+error.toString()));
    }
}
