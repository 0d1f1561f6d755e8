package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Map;

import org.json.JSONObject;

/**
 * Same flow as the other result listeners, but success and failure are reported as VDB0 and VDB1.
 */
public class VdbResultListener implements nc.a,
        nc.b<String>{
    public static final String TAG = VdbResultListener.class.getSimpleName();
    Context context;
    nb requestQueue;
    private static VdbResultListener instance;
    /**
     * Replaced on each request, so overlapping requests all reply to the latest caller.
     */
    ResponseCallback callback;
    private static SessionManager sessionStore;
    private String lastRequest="blank";
    private VdbResultListener(Context context) {
        this.context = context;
        requestQueue = QueueProvider.getInstance(context)
                .getRequestQueue();
    }
    /**
     * Only the first Context is used; the session store is created once alongside the instance.
     */
    public static VdbResultListener getInstance(Context context) {
        if (instance == null) {
            instance = new VdbResultListener(context);
            sessionStore = new SessionManager(context);
        }
        return instance;
    }
    public void request(ResponseCallback mListener, String url, final Map<String, String> params) {
        callback = mListener;
        ApiStringRequest req = new ApiStringRequest(url,params , this, this);

        if (AppConfig.DEBUG) Log.e(TAG,url.toString()+params.toString());
        lastRequest=url.toString()+params.toString();
        // Five-minute timeout (300000 ms) and no retries.
        req.a(new mr(60000 * 5, 0, 1.f));
        requestQueue.a(req);
    }

    @Override
    public void a(String response) {
        try {
            // An empty or array body fails to parse here and ends up as ERROR, not ELSE.
            JSONObject json = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                String temp="";
                if (json.has("SessionID")) {
                    temp = json.getString("SessionID");
                }
                String mRespCode = json.getString("ResponseCode");
                String mRespMsg = json.getString("ResponseMessage");
                if (mRespCode.equals("0")) {
                    // The SessionID is saved on either outcome, unless it is empty or the text
                    // "null".
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.saveSessionId(temp);
                    callback.onOpcodeUpdate("VDB0", mRespMsg);
                } else {
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.saveSessionId(temp);
                    callback.onOpcodeUpdate("VDB1", mRespMsg);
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
        // Runs for every error, after any callback.
        FirebaseCrash.report(new Exception(lastRequest+" "+error.toString()));
    }
}
