package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Map;

import org.json.JSONObject;

/**
 * Looks up an operator and returns its opid to the caller under the OPCODE opcode.
 */
public class OpidResponseListener implements nc.a,
        nc.b<String>{
    public static final String TAG = OpidResponseListener.class.getSimpleName();
    Context context;
    nb requestQueue;
    private static OpidResponseListener instance;
    ResponseCallback callback;
    private static SessionManager sessionStore;
    /**
     * Holds url plus params of the latest request for crash reports.
     */
    private String lastRequest="blank";
    private OpidResponseListener(Context context) {
        this.context = context;
        requestQueue = QueueProvider.getInstance(context)
                .getRequestQueue();
    }
    public static OpidResponseListener getInstance(Context context) {
        if (instance == null) {
            instance = new OpidResponseListener(context);
            sessionStore = new SessionManager(context);
        }
        return instance;
    }
    /**
     * The caller is replaced on each request; overlapping lookups all answer to the last one.
     */
    public void request(ResponseCallback mListener, String url, final Map<String, String> params) {
        callback = mListener;
        ApiStringRequest req = new ApiStringRequest(url,params , this, this);

        if (AppConfig.DEBUG) Log.e(TAG,url.toString()+params.toString());
        lastRequest=url.toString()+params.toString();
        // Five-minute timeout and no retries.
        req.a(new mr(60000 * 5, 0, 1.f));
        requestQueue.a(req);
    }

    @Override
    public void a(String response) {
        try {
            JSONObject json = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // All four keys must exist or the exception path reports ERROR; only opid is
                // passed on.
                String code = json.getString("code");
                String provider = json.getString("provider");
                String state = json.getString("state");
                String opid = json.getString("opid");
                callback.onOpcodeUpdate("OPCODE", opid);
            } else {
                // Callers receive the text "null" under OPCODE when no object came back, so they
                // must handle it as a value.
                callback.onOpcodeUpdate("OPCODE", "null");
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
