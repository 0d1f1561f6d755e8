/*
 * Fetches a list of records whose reply is a top-level JSON array, turns each element into a
 * RideBooking, publishes the list in AppState.transactions and reports TRANS to an OpcodeListener.
 * Callers take the shared instance from getInstance and call sendRequest, which stores the
 * listener and queues a ParamsRequest calling back onResponse or onErrorResponse here. An empty
 * reply gives ELSE with "No Record Found!", and parse or HTTP failures give ERROR. The list is
 * built in the transactions field and copied to AppState only after every element has parsed.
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

public class TransactionHistoryFetcher implements Response.ErrorListener, Response.Listener<String> {


    private static TransactionHistoryFetcher instance;
    private static SessionManager2 helper;
    public static final String TAG = TransactionHistoryFetcher.class.getSimpleName();
    private String lastRequest = "blank";
    Context context;
    RequestQueue requestQueue;
    OpcodeListener listener;
    List<RideBooking> transactions;

    private TransactionHistoryFetcher(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * First call creates the instance and helper; the Context given to later calls is not used.
     */
    public static TransactionHistoryFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionHistoryFetcher(context);
            helper = new SessionManager2(context);
        }

        return instance;
    }

    /**
     * Nothing here resets AppState.transactions, so until a new list is published it keeps
     * whatever an earlier reply left there.
     */
    public void sendRequest(OpcodeListener listener, String url, Map<String, String> generateMap) {
        this.listener = listener;
        ParamsRequest request = new ParamsRequest(url, generateMap, this, this);
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + generateMap.toString());
        // Kept so crash reports from either callback can include the URL and parameter names of the
        // most recent request.
        lastRequest = url.toString() + generateMap.keySet().toString();
        // 5-minute timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {

            // Replaced on every reply, so a partial list from a failed parse is never merged with
            // the next one.
            transactions = new ArrayList<>();
            // The text null, an empty string or [] gives ELSE and leaves AppState.transactions
            // unchanged; a null string throws and takes the catch path.
            if(response.equals("null")||response.equals("")||response.equals("[]"))
            {
                listener.onOpcodeUpdate("ELSE", "No Record Found!");
            }
            else {
                // The reply must be a JSON array; a JSON object such as {"error":"x"} throws here
                // and is reported as ERROR.
                JSONArray array = new JSONArray(response);
                for(int i=0;i<array.length();i++)
                {
                    JSONObject object=array.getJSONObject(i);

                    RideBooking transaction = new RideBooking();
                    // Each of the ten keys is read with getString and passed to the setter on its
                    // own line, e.g. providername goes to setBookingDate and tranid to setNotes,
                    // so edits must keep each key with its setter. A missing key in any element
                    // throws and drops the whole list.
                    transaction.setBookingDate(object.getString("providername"));
                    transaction.setPickupLocation(object.getString("mn"));
                    transaction.setDropLocation(object.getString("amt"));
                    transaction.setVehicle(object.getString("optranid"));
                    transaction.setDriverName(object.getString("status"));
                    transaction.setCustomerName(object.getString("timestamp"));
                    transaction.setPaymentStatus(object.getString("isrefundrequest"));
                    transaction.setRideStatus(object.getString("isrefundprocessed"));
                    transaction.setAmount(object.getString("reqid"));
                    transaction.setNotes(object.getString("tranid"));
                    transactions.add(transaction);
                }
                // Published only after the loop finishes, so readers never see a half-built list.
                AppState.transactions = transactions;
                listener.onOpcodeUpdate("TRANS", "Transaction Load");
            }

        } catch (Exception e)
        {
            // The listener hears ERROR before the crash report of lastRequest and the raw body is
            // sent.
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
            // With no network response or no body, the listener gets the default error message;
            // the crash report below also runs.
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }

                // 404, 500, 503 and 504 each select their own AppConstants message; e.g. a 500
                // gives ERROR with internalErrorMessage, and any other code, such as 401, gives
                // defaultErrorMessage.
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
        // Runs after whichever branch above was taken, so error responses reach FirebaseCrash with
        // lastRequest.
        FirebaseCrash.report(new Exception(lastRequest + " " + error.toString()));

    }
}
