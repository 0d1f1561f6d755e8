/*
 * Fetches a user list whose reply is a top-level JSON array, turns each element into a ContactForm
 * with username, name, balance, DMR balance and user id, publishes it in AppState.userList and
 * reports USER to an OpcodeListener. The shared instance comes from getInstance; sendRequest
 * stores the listener and queues a ParamsRequest whose callbacks are onResponse and
 * onErrorResponse here. UserBasicListRequest writes the same AppState.userList, so the later of
 * the two replies wins. An empty reply gives ELSE with "No Record Found!", and parse or HTTP
 * failures give ERROR and a FirebaseCrash report.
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

public class UserListRequest2 implements Response.ErrorListener, Response.Listener<String> {
    private static UserListRequest2 instance;
    private static SessionManager2 helper;
    public static final String TAG = UserListRequest2.class.getSimpleName();
    private String lastRequest = "blank";
    Context context;
    RequestQueue requestQueue;
    OpcodeListener listener;
    List<ContactForm> userList;
    private UserListRequest2(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Creates the instance and helper on the first call only; the Context passed later is not
     * used.
     */
    public static UserListRequest2 getInstance(Context context) {
        if (instance == null) {
            instance = new UserListRequest2(context);
            helper = new SessionManager2(context);
        }

        return instance;
    }

    /**
     * Overwrites the single listener field, so a reply for an earlier request still in flight
     * reaches this listener.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> generateMap) {
        this.listener = listener;
        ParamsRequest request = new ParamsRequest(url, generateMap, this, this);
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + generateMap.toString());
        // The URL plus the parameter names, without values, for the crash reports in both
        // callbacks.
        lastRequest = url.toString() + generateMap.keySet().toString();
        // 5-minute timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {

            // Fresh per reply; a failed parse can leave a partial list in this field, but it is
            // never copied to AppState.
            userList = new ArrayList<>();
            // The text null, an empty string or [] yields ELSE and leaves AppState.userList as it
            // was; a null string throws and takes the catch path.
            if(response.equals("null")||response.equals("")||response.equals("[]"))
            {
                listener.onOpcodeUpdate("ELSE", "No Record Found!");
            }
            else {
               // A JSON object body instead of an array throws here and ends as ERROR.
               JSONArray jsonArray=new JSONArray(response);
               for(int i=0;i<jsonArray.length();i++)
               {
                   JSONObject jsonObject=jsonArray.getJSONObject(i);
                   ContactForm contactForm=new ContactForm();
                   // Each element needs all five keys; a missing one, e.g. dmrbalance, throws and
                   // drops the whole list.
                   contactForm.setUsername(jsonObject.getString("username"));
                   contactForm.setName(jsonObject.getString("name"));
                   contactForm.setBalance(jsonObject.getString("balance"));
                   // This handler alone fills the DMR balance; the basic list request leaves it unset.
                   contactForm.setDmrBalance(jsonObject.getString("dmrbalance"));
                   contactForm.setUserId(jsonObject.getString("userid"));
                   userList.add(contactForm);
               }
                // Set only after the loop completes, so readers never see a half-built list.
                AppState.userList = userList;
                listener.onOpcodeUpdate("USER", "Load");
            }

        } catch (Exception e)
        {
            // Reached on malformed JSON or a missing key; the listener hears ERROR and the raw
            // body is reported with lastRequest.
            listener.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            if (AppConstants.debug)
                Log.e(TAG, e.toString());
            FirebaseCrash.report(new Exception(lastRequest + " " + response));
        }
        if (AppConstants.debug)
            Log.e(TAG, "Response  :: " + response);


    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            // A failure without a response body notifies the listener with the default message.
            if (response != null && response.data != null) {
                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }

                // 404, 500, 503 and 504 each pick their own AppConstants message; e.g. a 500 gives
                // ERROR with internalErrorMessage, and any other code, such as 401, gives
                // defaultErrorMessage.
                if (errorCode == 404) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.notFoundMessage);
                } else if (errorCode == 500) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.internalErrorMessage);
                } else if (errorCode == 503) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.gatewayTimeoutMessage);
                } else if (errorCode == 504) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.serviceUnavailableMessage);
                } else {
                    listener.onOpcodeUpdate("ERROR", AppConstants.defaultErrorMessage);
                }

                if (AppConstants.debug)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onOpcodeUpdate("ERROR", AppConstants.defaultErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onOpcodeUpdate("ERROR", AppConstants.defaultErrorMessage);
        }
        // Placed after the try and catch, so it runs whichever branch was taken.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));

    }
}
