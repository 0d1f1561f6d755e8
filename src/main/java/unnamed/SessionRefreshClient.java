/*
 * Refreshes the stored session id in the background through the shared Volley queue. onResponse
 * saves SessionID only when the reply parses as a JSON object holding ResponseCode, SessionID and
 * ResponseMessage, and the code is "0"; every other reply is ignored. Neither handler calls the
 * stored listener, so callers get no opcode from this client, and failures produce only crash
 * reports.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Map;

import org.json.JSONObject;

public class SessionRefreshClient implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = SessionRefreshClient.class.getSimpleName();
    Context context;
    RequestQueue queue;
    private static SessionRefreshClient instance;
    private static SessionManager2 session;
    /**
     * Stored by sendRequest but not called by either handler.
     */
    OpcodeListener callback;
    private String lastRequest = "blank";

    private SessionRefreshClient(Context context) {
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static SessionRefreshClient getInstance(Context context) {
        if (instance == null) {
            instance = new SessionRefreshClient(context);
            session = new SessionManager2(context);
        }
        return instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Parsed before the literal checks, so "", "null" or "[]" throw here and are only
            // reported.
            JSONObject jsonObject = new JSONObject(response);
            if (!response.equals("null") && !response.equals("") && ! response.equals("[]")) {
                // All three keys must exist; a reply missing any of them changes nothing.
                if (jsonObject.has("ResponseCode") && jsonObject.has("SessionID") && jsonObject.has("ResponseMessage")) {
                    String responseCode = jsonObject.getString("ResponseCode");
                    String sessionId = jsonObject.getString("SessionID");
                    String responseMessage = jsonObject.getString("ResponseMessage");
                    // Non-zero codes keep the previously saved session id.
                    if (responseCode.equals("0")) {
                        session.setSessionId(sessionId);
                    }
                }
            }
        } catch (Exception exception) {
            FirebaseCrash.report(new Exception(lastRequest + " " +response));
            if (AppConstants.DEBUG) {
                Log.e(TAG, exception.toString());
            }
        }
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    /**
     * Stores the listener, sets the label from the URL and parameter names, then queues the
     * request.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> params) {
        this.callback = listener;
        ParamsRequest request = new ParamsRequest(url, params, this, this);
        if (AppConstants.DEBUG) {
            Log.e(TAG, url.toString() + params.toString());
        }
        lastRequest = url.toString() + params.keySet().toString();
        // 5-minute timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                0,
                1.0F));
        queue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only reported; the listener is not told.
        FirebaseCrash.report(new Exception(lastRequest + " " +error.toString()));
    }
}
