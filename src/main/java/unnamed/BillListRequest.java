/*
 * Requests a bill list, turns the reply into EventRecord objects published in AppState.billList,
 * and reports the outcome to an OpcodeListener as an opcode and a message. A caller gets the one
 * shared instance from getInstance and calls sendRequest, which clears AppState.billList, stores
 * the listener and queues a ParamsRequest. That request is built with this object as both
 * callbacks, so the reply comes back to onResponse or onErrorResponse here. The listener lives in
 * a single field of the shared instance, so a reply goes to whichever listener the most recent
 * sendRequest stored. Parse failures and error responses are sent to FirebaseCrash together with
 * lastRequest.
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

public class BillListRequest implements Response.ErrorListener, Response.Listener<String> {
    private static BillListRequest instance;
    private static SessionManager2 helper;
    public static final String TAG = BillListRequest.class.getSimpleName();
    /**
     * Holds the URL followed by only the parameter names of the latest request, not their values;
     * it starts as "blank" so a crash report has text even before any send.
     */
    private String lastRequest = "blank";
    Context context;
    RequestQueue requestQueue;
    OpcodeListener listener;
    List<EventRecord> billList;
    private BillListRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }
    /**
     * Builds the instance and the SessionManager2 helper on the first call only; a Context passed
     * on later calls is ignored, so the object keeps the first caller's Context.
     */
    public static BillListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BillListRequest(context);
            helper = new SessionManager2(context);
        }
        return instance;
    }
    /**
     * Clearing AppState.billList first means readers see null until a reply reaches the publishing
     * step; an empty-sentinel reply, an error response or a parse failure leaves it null.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> generateMap) {
        AppState.billList=null;
        this.listener = listener;
        ParamsRequest request = new ParamsRequest(url, generateMap, this, this);
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + generateMap.toString());
        lastRequest = url.toString() + generateMap.keySet().toString();
        // 5-minute timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0, 1f));
        requestQueue.add(request);
    }
    @Override
    public void onResponse(String response) {
        try {

            // A fresh list for every reply, so entries from an earlier reply never carry over into
            // this one.
            billList = new ArrayList<>();
            // Three bodies count as no data: the text null, an empty string and an empty JSON
            // array; the listener then gets opcode BILL with the message "null". A null response
            // string makes equals throw and takes the catch path instead.
            if(response.equals("null")||response.equals("")||response.equals("[]"))
            {
                listener.onOpcodeUpdate("BILL", "null");
            }
            else {
               JSONObject mainObj=new JSONObject(response);
               // getString throws if success or any later key is missing, which sends the whole
               // reply to the catch block with nothing published.
               String success=mainObj.getString("success");
                // Only the exact text "true" parses the data array; for any other value, e.g.
                // "false", the empty list is still published and that value becomes the message.
                if(success.equals("true"))
                {
                    JSONArray dataArray=mainObj.getJSONArray("data");
                    for(int j=0;j<dataArray.length();j++)
                    {

                        JSONObject billObject = dataArray.getJSONObject(j);
                        EventRecord eventRecord = new EventRecord();
                        eventRecord.setDueDate(billObject.getString("dueDate"));
                        eventRecord.setBillAmount(billObject.getString("billAmount"));
                        eventRecord.setBillStatus(billObject.getString("statusMessage"));
                        eventRecord.setAcceptPayment(billObject.getString("acceptPayment"));
                        eventRecord.setAcceptPartPayment(billObject.getString("acceptPartPay"));
                        eventRecord.setMaxBillAmount(billObject.getString("maxBillAmount"));
                        billList.add(eventRecord);
                    }
                }
                AppState.billList = billList;
                listener.onOpcodeUpdate("BILL", success);
            }

        } catch (Exception e)
        {
            // A parse failure reaches here before the publishing step, so AppState.billList stays
            // null; the raw body goes into the crash report with lastRequest.
            listener.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            if (AppConstants.debug)
                Log.e(TAG, e.toString());
            FirebaseCrash.report(new Exception(lastRequest + " " + response));
        }
        // Debug logging of the raw body runs after both the success path and the catch block.
        if (AppConstants.debug)
            Log.e(TAG, "Response  :: " + response);


    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Without a response body the default error is sent, and the bill list stays null.
            NetworkResponse response = error.networkResponse;
            // Status codes 404, 500, 503 and 504 each pick their own AppConstants message; e.g. a
            // 500 reaches the listener as ERROR with internalErrorMessage, while any other status,
            // such as 401, gets defaultErrorMessage.
            if (response != null && response.data != null) {
                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }

                if (errorCode == 404) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.notFoundMessage);
                } else if (errorCode == 500) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.internalErrorMessage);
                } else if (errorCode == 503) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.serviceUnavailableMessage);
                } else if (errorCode == 504) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.gatewayTimeoutMessage);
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
        // Runs after whichever branch above was taken, including the catch, so error responses are
        // reported with lastRequest and the error text.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));

    }
}
