/*
 * Sends form-parameter requests through the shared Volley queue and reduces each reply to a code
 * and a message for an OpcodeListener. The single instance holds one listener, which each send
 * replaces, so a reply goes to whoever sent last. Successful bodies are parsed as JSON. HTTP
 * failures become ERROR, with a message chosen by status code. Failures are also reported to crash
 * logging with the last request's URL and parameter names.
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

public class TransferRequester implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = TransferRequester.class.getSimpleName();
    /**
     * Created by the first getInstance call and kept from then on; contexts passed to later calls
     * are ignored.
     */
    private static TransferRequester instance;
    RequestQueue requestQueue;
    private static SessionManager2 session;
    OpcodeListener listener;
    Context context;
    private String lastRequestKey;

    private TransferRequester(Context context) {
        lastRequestKey = "blank";
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static TransferRequester getInstance(Context context) {
        if (instance == null) {
            instance = new TransferRequester(context);
            session = new SessionManager2(context);
        }
        return instance;
    }

    /**
     * Replaces the stored listener, so if two requests overlap, both replies go to the second
     * listener.
     */
    public void send(OpcodeListener opcodeListener, String url, Map<String, String> params) {

        listener = opcodeListener;
        ParamsRequest request = new ParamsRequest(url, params, this, this);
        if(AppConstants.DEBUG){
            Log.e(TAG, url.toString() +params.toString());
        }
        // The key is the URL followed by the parameter names only, for example the URL plus
        // "[mobile, pin]" in HashMap order, so crash reports carry no parameter values.
        lastRequestKey = url.toString() +params.keySet().toString();
        // The timeout is 5*60*1000 = 300000 ms, or five minutes, with zero retries and a backoff
        // multiplier of 1, so a slow request fails once and is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(5*60*1000,0,1f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            // The literal bodies "null", "" and "[]" count as no reply and are passed on as ELSE.
            // Any other body must hold both statuscode and status, or the JSON exception sends
            // ERROR instead.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject msg = new JSONObject(response);

                String statuscode = msg.getString("statuscode");
                String status = msg.getString("status");
                // on status code "0" the OTC reference code is passed on instead of the status text
                if (statuscode.equals("0")) {
                    String refcode = msg.getString("OTCReferenceCode");
                    listener.onOpcodeUpdate(statuscode, refcode);
                } else {
                    listener.onOpcodeUpdate(statuscode, status);
                }


            } else {
                listener.onOpcodeUpdate("ELSE","Server not Responding!");
            }
        } catch (Exception e) {
            // An exception thrown by the listener itself also lands here, so the listener may be
            // called a second time, with ERROR.
            listener.onOpcodeUpdate("ERROR","Something wrong happening!!");
            if(AppConstants.DEBUG){
                Log.e(TAG, e.toString());
            }
            Exception dd = new Exception(lastRequestKey +" "+ response);
            FirebaseCrash.report(dd);
        }

        if(AppConstants.DEBUG){
            Log.e(TAG, "Response  :: "+ response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {

            // Errors without a response, or without response data, send the generic error to the
            // listener; they are also reported to crash logging below.
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {

                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }

                // Only 404, 500, 503 and 504 get their own messages; every other status code gets
                // ERROR_GENERIC.
                if (errorCode == 404) {
                    listener.onOpcodeUpdate("ERROR",AppConstants.ERROR_NOT_FOUND);
                } else if (errorCode == 500) {
                    listener.onOpcodeUpdate("ERROR",AppConstants.ERROR_SERVER);
                } else if (errorCode == 503) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_UNAVAILABLE);
                } else if (errorCode == 504) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_GATEWAY_TIMEOUT);
                } else {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_GENERIC);
                }

                if(AppConstants.DEBUG){
                    Log.e(TAG, "onErrorResponse  :: "+ error.getMessage());
                }

            } else {
                listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_GENERIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onOpcodeUpdate("ERROR",AppConstants.ERROR_GENERIC);
        }

        // Runs after every branch, so each Volley error is reported once to crash logging together
        // with the request key.
        Exception dd = new Exception(lastRequestKey +" "+ error.toString());
        FirebaseCrash.report(dd);

    }
}
