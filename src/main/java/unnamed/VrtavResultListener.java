package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Map;

import org.json.JSONObject;

/**
 * Result listener whose replies map to VRTAV0 on ResponseCode "0" and VRTAV1 otherwise.
 */
public class VrtavResultListener implements nc.a,
        nc.b<String>{
    public static final String TAG = VrtavResultListener.class.getSimpleName();
    Context context;
    nb requestQueue;
    private static VrtavResultListener instance;
    /**
     * Holds only the latest caller; earlier pending requests reply to it too.
     */
    ResponseCallback callback;
    private static SessionManager sessionStore;
    private String lastRequest="blank";
    private VrtavResultListener(Context context) {
        this.context = context;
        requestQueue = QueueProvider.getInstance(context)
                .getRequestQueue();
    }
    /**
     * The Context given on the first call is the one kept; later Contexts are ignored.
     */
    public static VrtavResultListener getInstance(Context context) {
        if (instance == null) {
            instance = new VrtavResultListener(context);
            sessionStore = new SessionManager(context);
        }
        return instance;
    }
    public void request(ResponseCallback mListener, String url, final Map<String, String> params) {
        callback = mListener;
        ApiStringRequest req = new ApiStringRequest(url,params , this, this);

        if (AppConfig.DEBUG) Log.e(TAG,url.toString()+params.toString());
        lastRequest=url.toString()+params.toString();
        // 300000 ms timeout, zero retries, backoff multiplier 1.
        req.a(new mr(60000 * 5, 0, 1.f));
        requestQueue.a(req);
    }

    @Override
    public void a(String response) {
        try {
            // Body "[]" or "" throws on parsing as an object, so those cases report ERROR.
            JSONObject json = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                String temp="";
                if (json.has("SessionID")) {
                    temp = json.getString("SessionID");
                }
                String mRespCode = json.getString("ResponseCode");
                String mRespMsg = json.getString("ResponseMessage");
                if (mRespCode.equals("0")) {
                    // An empty or "null" SessionID is skipped so the stored session survives.
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.saveSessionId(temp);
                    callback.onOpcodeUpdate("VRTAV0", mRespMsg);
                } else {
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.saveSessionId(temp);
                    callback.onOpcodeUpdate("VRTAV1", mRespMsg);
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
        // Reported unconditionally after the callback handling.
        FirebaseCrash.report(new Exception(lastRequest+" "+error.toString()));
    }
}
