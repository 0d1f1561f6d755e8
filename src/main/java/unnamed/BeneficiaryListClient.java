/*
 * Fetches the beneficiary list through the shared Volley queue and mirrors it into
 * SharedData.pendingItems, clearing and refilling that list in place. For code "0", the nested
 * BeneficiaryDetails.BeneficiaryDetail array becomes Beneficiary objects; any other code only
 * empties the list. Both codes save the SessionID and send the listener "BDL0" with the server's
 * message, so a listener can tell them apart only by the list contents or the message. Empty,
 * "null" or "[]" bodies give "ELSE", parse failures give "ERROR", and HTTP failures give "ERROR"
 * with a status-based message.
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

/**
 * Process-wide client for the beneficiary list. On every reply with a code, it fills
 * SharedData.pendingItems in place, so an adapter holding that list sees the new one.
 */
public class BeneficiaryListClient implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = BeneficiaryListClient.class.getSimpleName();
    Context context;
    RequestQueue queue;
    /**
     * Rebuilt for each reply; pendingItems receives its contents, not this list object.
     */
    private List<Beneficiary> beneficiaries;
    private static BeneficiaryListClient instance;
    private static SessionManager2 session;
    OpcodeListener callback;
    private String lastRequest = "blank";

    private BeneficiaryListClient(Context context) {
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazy singleton: the first caller's context serves all later calls.
     */
    public static BeneficiaryListClient getInstance(Context context) {
        if (instance == null) {
            instance = new BeneficiaryListClient(context);
            session = new SessionManager2(context);
        }
        return instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            // pendingItems is changed only after the loop, so a failure partway through leaves it
            // untouched.
            beneficiaries = new ArrayList<>();
            if (!response.equals("null") && !response.equals("") && ! response.equals("[]")) {
                JSONObject jsonObject = new JSONObject(response);
                 String responseCode = jsonObject.getString("ResponseCode");
                 // getString throws if SessionID is missing, so unlike the delete reply, this one
                 // must carry it.
                 String sessionId = jsonObject.getString("SessionID");
                 String responseMessage = jsonObject.getString("ResponseMessage");
                if (responseCode.equals("0")) {
                    // getString turns a nested object into its JSON text, which is parsed again
                    // here; the same holds for the array on the next line.
                    JSONObject beneficiaryDetailsObject = new JSONObject(jsonObject.getString("BeneficiaryDetails"));
                    JSONArray beneficiariesArray = new JSONArray(beneficiaryDetailsObject.getString("BeneficiaryDetail"));
                    // Every element must carry all eleven keys read below; one missing key sends
                    // the whole reply to the catch.
                    for (int i = 0; i < beneficiariesArray.length(); i++) {
                        JSONObject beneficiary = beneficiariesArray.getJSONObject(i);
                        Beneficiary beneficiaryItem = new Beneficiary();
                        beneficiaryItem.setName(beneficiary.getString("Name"));
                        beneficiaryItem.setBankName(beneficiary.getString("BankName"));
                        beneficiaryItem.setBankBranch(beneficiary.getString("BankBranch"));
                        beneficiaryItem.setBankCity(beneficiary.getString("BankCity"));
                        beneficiaryItem.setBankIfsc(beneficiary.getString("BankIfscode"));
                        beneficiaryItem.setAccountNumber(beneficiary.getString("BankAccountNumber"));
                        beneficiaryItem.setBeneficiaryType(beneficiary.getString("BeneficiaryType"));
                        beneficiaryItem.setBeneficiaryCode(beneficiary.getString("BeneficiaryCode"));
                        beneficiaryItem.setStatus(beneficiary.getString("Status"));
                        beneficiaryItem.setOrgTransRefNum(beneficiary.getString("OrgTransRefNum"));
                        beneficiaryItem.setOrgAckNo(beneficiary.getString("OrgAckNo"));
                        beneficiaries.add(beneficiaryItem);
                    }
                    session.setSessionId(sessionId);
                    // Cleared and refilled rather than replaced, so anything holding this list
                    // object sees the new entries.
                    SharedData.pendingItems.clear();
                    SharedData.pendingItems.addAll(beneficiaries);
                    callback.onOpcodeUpdate("BDL0",responseMessage);
                } else {
                    // Non-zero code: the list is emptied and nothing is added, yet the listener
                    // still receives "BDL0".
                    SharedData.pendingItems.clear();
                    session.setSessionId(sessionId);
                    callback.onOpcodeUpdate("BDL0",responseMessage);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            // The crash report includes the raw reply body.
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
     * Replaces the listener and the crash label, then queues the request with this object handling
     * both success and error.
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
        try {
            // map the HTTP status to a user-facing message
            NetworkResponse response = error.networkResponse;
            // When this check fails, the default error message is reported.
            if (response != null && response.data != null) {
                // Example: status 404 sends ERROR_404, while 502 falls through to ERROR_DEFAULT.
                int errorStatus = 0;
                if (response != null) {
                    errorStatus = response.statusCode;
                }
                if (errorStatus == 404){
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_404);
                }else if (errorStatus == 500){
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_500);
                }else if (errorStatus == 503){
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_503);
                }else if (errorStatus == 504){
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_504);
                }else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
                }
                if (AppConstants.DEBUG){
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
        }
        // Reported after whichever message was sent.
        FirebaseCrash.report(new Exception(lastRequest + " " +error.toString()));
    }
}
