package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that sends one request at a time and turns the JSON reply into an opcode such as VBR0
 * or VBR1 for the caller's ResponseCallback.
 */
public class SessionResultListener implements nc.a,
        nc.b<String>{
    public static final String TAG = SessionResultListener.class.getSimpleName();
    Context context;
    nb requestQueue;
    private static SessionResultListener instance;
    /**
     * Overwritten on every request, so a reply to an earlier request is delivered to whichever
     * caller asked last.
     */
    ResponseCallback callback;
    private static SessionManager sessionStore;
    private String lastRequest="blank";
    private SessionResultListener( Context context) {
        this.context = context;
        requestQueue = QueueProvider.getInstance(context)
                .getRequestQueue();
    }
    /**
     * The first Context passed in is kept for the life of the singleton; later calls ignore their
     * argument.
     */
    public static SessionResultListener getInstance( Context context) {
        if (instance == null) {
            instance = new SessionResultListener(context);
            sessionStore = new SessionManager(context);
        }
        return instance;
    }
    public void request(ResponseCallback mListener, String url, final Map<String, String> params) {
        callback = mListener;
        ApiStringRequest req = new ApiStringRequest(url,params , this, this);

        if (AppConfig.DEBUG) Log.e(TAG,url.toString()+params.toString());
        lastRequest=url.toString()+params.toString();
        // Socket timeout of 60000 * 5 = 300000 ms (five minutes), with zero retries, so a slow
        // server is never asked twice.
        req.a(new mr(60000 * 5, 0, 1.f));
        requestQueue.a(req);
    }

    @Override
    public void a(String response) {
        try {
            // Parsing comes first, so an empty or "[]" body throws here and is reported as ERROR
            // rather than reaching the ELSE branch.
            JSONObject json = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                String temp="";
                if (json.has("SessionID")) {
                    temp = json.getString("SessionID");
                }
                String mRespCode = json.getString("ResponseCode");
                String mRespMsg = json.getString("ResponseMessage");
                if (mRespCode.equals("0")) {
                    // A SessionID is stored whatever the response code, but an empty value or the
                    // literal text "null" never replaces the stored one.
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.saveSessionId(temp);
                    callback.onOpcodeUpdate("VBR0", mRespMsg);
                } else {
                    if(temp.length()!=0 && !temp.equals("null")) sessionStore.saveSessionId(temp);
                    callback.onOpcodeUpdate("VBR1", mRespMsg);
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
        // Every network failure is reported, including those that did reach the caller.
        FirebaseCrash.report(new Exception(lastRequest+" "+error.toString()));
    }
}
