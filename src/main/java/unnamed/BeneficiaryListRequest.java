/*
 * Fetches the payee list through the shared Volley queue and reports the outcome to an
 * OpcodeListener. A reply with statuscode "0" is parsed into Beneficiary2 objects that replace
 * AppState.beneficiaries, and the listener then gets statuscode and status. One process-wide
 * instance holds the current listener and a request summary between send and the Volley callbacks,
 * and failures go to Firebase crash reporting with that summary.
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

public class BeneficiaryListRequest implements Response.ErrorListener, Response.Listener<String> {

    public final static String logTag = BeneficiaryListRequest.class.getSimpleName();

    /**
     * First getInstance call creates it; later calls return it and ignore their Context.
     */
    private static BeneficiaryListRequest instance;

    private static SessionManager2 sessionStore;
    /**
     * Rebuilt on each reply; it reaches AppState only after the whole array parsed.
     */
    List<Beneficiary2> beneficiaries;
    OpcodeListener callback;
    RequestQueue requestQueue;
    Context context;
    /**
     * Latest URL plus parameter map, used only in crash reports; "blank" before any send.
     */
    private String lastRequestInfo = "blank";

    private BeneficiaryListRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static BeneficiaryListRequest getInstance(Context context) {

        if (instance == null) {
            instance = new BeneficiaryListRequest(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void send(OpcodeListener callback, String url, Map<String, String> stringObjectMap) {

        // Overwritten on every send, so replies of an earlier send still pending go to this newer
        // listener.
        this.callback = callback;

        ParamsRequest paramsRequest = new ParamsRequest(url, stringObjectMap, this, this);

        if (AppConstants.debug) Log.e(logTag, url.toString() + stringObjectMap.toString());

        lastRequestInfo = url.toString() + stringObjectMap.toString();

        // Five minute timeout, zero retries, multiplier 1.0: a request is sent once and never
        // repeated.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));

        requestQueue.add(paramsRequest);
    }


    @Override
    public void onResponse(String response) {

        try {

            // A new list per reply, so entries from an earlier reply never mix into this one.
            beneficiaries = new ArrayList<Beneficiary2>();

            JSONObject jsonObject = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                String statuscode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");

                // Only statuscode "0" replaces the list; any other code leaves
                // AppState.beneficiaries unchanged and just forwards the code.
                if (statuscode.equals("0")) {
                    JSONArray beneArray = jsonObject.getJSONArray("beneficiaries");

                    // An entry missing any of the six keys throws out of the loop: with three
                    // entries and the second lacking "bankname", the exception comes at i = 1,
                    // AppState keeps its old list and the listener gets "ERROR".
                    for (int i = 0; i < beneArray.length(); i++) {
                        JSONObject beneObject = beneArray.getJSONObject(i);
                        Beneficiary2 beneficiary = new Beneficiary2();
                        beneficiary.setNickname(beneObject.getString("acnickname"));
                        beneficiary.setBeneCode(beneObject.getString("benecode"));
                        beneficiary.setAccountNumber(beneObject.getString("acnumber"));
                        beneficiary.setAccountType(beneObject.getString("actype"));
                        beneficiary.setIfsc(beneObject.getString("acifsc"));
                        beneficiary.setBankName(beneObject.getString("bankname"));
                        beneficiaries.add(beneficiary);
                    }

                    // Assigned after the loop, so a partly built list is never published.
                    AppState.beneficiaries = beneficiaries;
                }

                // Sent for every parsed reply, whether or not the list was replaced.
                callback.onOpcodeUpdate(statuscode, status);
            }

        } catch (Exception e) {

            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");

            FirebaseCrash.report(new Exception(lastRequestInfo + " " + response));

            if (AppConstants.debug) Log.e(logTag, e.toString());
        }

        if (AppConstants.debug) Log.e(logTag, "Response  :: " + response);

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {

            NetworkResponse response = error.networkResponse;
            // With no network response or body, the listener gets the generic error message.
            if (response != null && response.data != null) {

                int response_code = 0;

                if (response != null) {
                    response_code = response.statusCode;
                }

                // 404, 500, 503 and 504 map to their own messages; every other status, e.g. 403,
                // gets the generic text.
                if (response_code == 404) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.NOT_FOUND_MESSAGE);
                } else if (response_code == 500) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.SERVER_ERROR_MESSAGE);
                } else if (response_code == 503) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.SERVICE_UNAVAILABLE_MESSAGE);
                } else if (response_code == 504) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.GATEWAY_TIMEOUT_MESSAGE);
                } else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.GENERIC_ERROR_MESSAGE);
                }

                if (AppConstants.debug) Log.e(logTag, "onErrorResponse  :: " + error.getMessage());

            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.GENERIC_ERROR_MESSAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.GENERIC_ERROR_MESSAGE);
        }

        // Reached after every error branch, so each failed call produces one crash report.
        FirebaseCrash.report(new Exception(lastRequestInfo + " " + error.toString()));

    }
}
