/*
 * Fetches a user list whose reply is a top-level JSON array, turns each element into a ContactForm
 * with username, name, balance and user id, publishes the list in AppState.userList and reports
 * USER to an OpcodeListener. Callers take the shared instance from getInstance and call
 * sendRequest, which stores the listener and queues a ParamsRequest calling back onResponse or
 * onErrorResponse here. UserListRequest2 also writes AppState.userList, so whichever of the two
 * replies is handled last decides its contents. An empty reply gives ELSE, and parse or HTTP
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

public class UserBasicListRequest implements Response.ErrorListener, Response.Listener<String> {
    private static UserBasicListRequest instance;
    private static SessionManager2 helper;
    public static final String TAG = UserBasicListRequest.class.getSimpleName();
    private String lastRequest = "blank";
    Context context;
    RequestQueue requestQueue;
    OpcodeListener listener;
    List<ContactForm> userList;
    private UserBasicListRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }
    /**
     * The instance and helper are made on the first call; later calls return the same object and
     * do not use their Context.
     */
    public static UserBasicListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new UserBasicListRequest(context);
            helper = new SessionManager2(context);
        }

        return instance;
    }
    /**
     * The listener is a single field, so replies to earlier requests still pending go to the one
     * stored here.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> generateMap) {
        this.listener = listener;
        ParamsRequest request = new ParamsRequest(url, generateMap, this, this);
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + generateMap.toString());
        // Only the URL and parameter names are kept, for the crash reports in both callbacks.
        lastRequest = url.toString() + generateMap.keySet().toString();
        // 5-minute timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0, 1f));
        requestQueue.add(request);
    }
    @Override
    public void onResponse(String response) {
        try {

            // A new list per reply; a parse failure leaves its partial list here but never in
            // AppState.
            userList = new ArrayList<>();
            // The text null, an empty string or [] yields ELSE with "Server not Responding!" and
            // leaves AppState.userList unchanged; a null string throws and takes the catch path.
            if(response.equals("null")||response.equals("")||response.equals("[]"))
            {
                listener.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
            else {
               // The reply must be a JSON array; an object body throws here and is reported as
               // ERROR.
               JSONArray jsonArray=new JSONArray(response);
               for(int i=0;i<jsonArray.length();i++)
               {
                   JSONObject jsonObject=jsonArray.getJSONObject(i);
                   ContactForm contactForm=new ContactForm();
                   // Same fields as UserListRequest2, minus the DMR balance, which stays unset.
                   contactForm.setUsername(jsonObject.getString("username"));
                   // getString throws if any of the four keys is missing in any element, which
                   // abandons the whole list.
                   contactForm.setName(jsonObject.getString("name"));
                   contactForm.setBalance(jsonObject.getString("balance"));
                   contactForm.setUserId(jsonObject.getString("userid"));
                   userList.add(contactForm);
               }
                // Published only after every element parsed, so readers never see a partial list.
                AppState.userList = userList;
                listener.onOpcodeUpdate("USER", "Load");
            }

        } catch (Exception e)
        {
            // Malformed JSON or a missing key lands here; lastRequest and the raw body go to
            // FirebaseCrash.
            listener.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            FirebaseCrash.report(new Exception(lastRequest + " " + response));
            if (AppConstants.debug)
                Log.e(TAG, e.toString());
        }
        if (AppConstants.debug)
            Log.e(TAG, "Response  :: " + response);
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // A failure without a body sends the default error message.
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }
                // 404, 500, 503 and 504 each select their own AppConstants message; e.g. a 404
                // gives ERROR with notFoundMessage, and any other code, such as 401, gives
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
        // Runs after whichever branch was taken, so error responses are reported with lastRequest.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));

    }
}
