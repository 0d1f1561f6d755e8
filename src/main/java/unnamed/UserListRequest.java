/*
 * Sends a parameterised request through the shared Volley queue and turns the JSON array reply
 * into ContactForm entries, each holding a username and a name. getInstance creates the one
 * instance. send records the listener and the request text, and Volley calls onResponse or
 * onErrorResponse on that instance. AppState.users is replaced only after every element has been
 * read. The listener then gets "DOWNUSER", "ELSE" or "ERROR". HTTP failures get fixed messages and
 * are reported to Firebase Crash.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListRequest implements Response.ErrorListener, Response.Listener<String> {

    //Volley Tag
    public static final String TAG = UserListRequest.class.getSimpleName();
    //Context
    Context context;
    //Request Queue
    RequestQueue requestQueue;
    //Class instance
    private static UserListRequest instance;
    //Custom Interface
    OpcodeListener callback;
    /**
     * URL plus param names of the latest send, for crash reports. It reads "blank" before any send.
     */
    private String lastRequest="blank";
    /**
     * Rebuilt on each response. Once it is published, AppState.users refers to this same list
     * object.
     */
    List<ContactForm> users;

    //Getting Volley Queue Reference
    private UserListRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    // Creating Instance
    private static SessionManager2 sessionManager;
    public static UserListRequest getInstance(Context context) {
        if (instance == null) {
            // Only the first call builds the instance, so later contexts are ignored.
            instance = new UserListRequest(context);
            sessionManager = new SessionManager2(context);
        }
        return instance;
    }

    //Creating Request
    public void send(OpcodeListener callback, String url, Map<String, String> params) {
        // Each send replaces this field, so a reply goes to the latest listener.
        this.callback = callback;
        ParamsRequest req = new ParamsRequest(url, params, this, this);

        if (AppConstants.DEBUG)
            Log.e(TAG, url.toString() + params.toString());

        // Only the names are kept, for example "[parent]", so the values never enter crash
        // reports.
        lastRequest=url.toString() + params.keySet().toString();

        // 5 minute timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));
        requestQueue.add(req);
    }

    //Response
    @Override
    public void onResponse(String response) {
        try {
            // A fresh list per response means a parse failure leaves the previous AppState.users
            // untouched.
            users = new ArrayList<ContactForm>();

            // An exact "[]" gives ELSE and keeps the old users. A spaced "[ ]" passes this test
            // and publishes an empty list with DOWNUSER.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element throws here and abandons the whole batch.
                    JSONObject obj = array.getJSONObject(i);

                    ContactForm info = new ContactForm();

                    // A missing "username" or "name" throws, so one incomplete entry turns the
                    // response into ERROR.
                    info.setUsername(obj.getString("username"));
                    info.setName(obj.getString("name"));

                    users.add(info);
                }
                // Two elements give a two-entry list, which is stored before the listener is told
                // so that it can read the entries.
                AppState.users = users;
                callback.onOpcodeUpdate("DOWNUSER", "Load");
            } else {
                callback.onOpcodeUpdate("ELSE", "No Record Found User!");
            }
        } catch (Exception e) {
            // Exceptions thrown by the listener in the try also end here, which causes a second
            // call with ERROR.
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");

            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());

            // The raw body is reported together with the request text.
            FirebaseCrash.report(new Exception(lastRequest + " " + response));
        }

        // Debug builds log the body on both the normal path and the exception path.
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    //Error Response

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without response data the generic error is sent, and the crash report below runs.
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int code = 0;
                if (response != null) {
                    code = response.statusCode;
                }
                // Statuses other than 404, 500, 503 and 504, such as 401, get the generic message.
                if (code == 404) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.error404Message);
                } else if (code == 500) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.error500Message);
                } else if (code == 503) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.error503Message);
                } else if (code == 504) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.error504Message);
                } else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
                }
                if (AppConstants.DEBUG)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the mapping throws, one generic ERROR call is still made.
            callback.onOpcodeUpdate("ERROR", AppConstants.genericErrorMessage);
        }
        // This is reached for every error, with the URL, the parameter names and Volley's error
        // text.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));
    }
}
