package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reads "statuscode" and "status" rather than ResponseCode and ResponseMessage, and saves no
 * session ID.
 */
public class StatusResponseListener implements nc.a,
        nc.b<String>{
    public static final String TAG = StatusResponseListener.class.getSimpleName();
    Context context;
    nb requestQueue;
    private static StatusResponseListener instance;
    ResponseCallback callback;
    private static SessionManager sessionStore;
    private String lastRequest="blank";
    private StatusResponseListener(Context context) {
        this.context = context;
        requestQueue = QueueProvider.getInstance(context)
                .getRequestQueue();
    }
    public static StatusResponseListener getInstance(Context context) {
        if (instance == null) {
            instance = new StatusResponseListener(context);
            sessionStore = new SessionManager(context);
        }
        return instance;
    }
    public void request(ResponseCallback mListener, String url, final Map<String, String> params) {
        callback = mListener;
        // Recorded before the request is built, so it holds this request even if construction
        // throws.
        this.lastRequest = url.toString()+params.toString();
        ApiStringRequest req = new ApiStringRequest(url,params , this, this);

        if (AppConfig.DEBUG) Log.e(TAG,url.toString()+params.toString());
        // Five-minute timeout (300000 ms) with no retries.
        req.a(new mr(60000 * 5, 0, 1.f));
        requestQueue.a(req);
    }

    @Override
    public void a(String response) {
        try {
            JSONObject json = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                 String mRespCode = json.getString("statuscode");
                 String mRespMsg = json.getString("status");
                // SUCCESS maps to CRDR, FAILED passes through with its status, and any other code
                // passes through with a generic message.
                if (mRespCode.equals("SUCCESS")) {
                    callback.onOpcodeUpdate("CRDR", mRespMsg);
                } else if (mRespCode.equals("FAILED")) {
                    callback.onOpcodeUpdate(mRespCode, mRespMsg);
                } else {
                    callback.onOpcodeUpdate(mRespCode, "Server not Responding!");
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
        FirebaseCrash.report(new Exception(lastRequest+" "+error.toString()));
    }
}
