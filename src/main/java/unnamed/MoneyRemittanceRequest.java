/*
 * Sends a remittance call through the shared Volley queue and turns the JSON reply into an opcode
 * and remark for an OpcodeListener. On success it copies the message, payee and bank details from
 * the nested "json" object into a fresh RemittanceInfo and publishes it before notifying the
 * listener. send stores the listener and a request summary on the single shared instance, and
 * Volley later calls onResponse or onErrorResponse here. Parse failures and network errors go to
 * Firebase crash reporting with that summary.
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

/**
 * Singleton for the remittance call; on "SUCCESS" it fills a RemittanceInfo, stores it in
 * AppState.accountDetails and reports opcode "101".
 */
public class MoneyRemittanceRequest implements Response.ErrorListener, Response.Listener<String> {

    public final static String logTag = MoneyRemittanceRequest.class.getSimpleName();

    /**
     * Built by the first getInstance call; Contexts passed later are ignored.
     */
    private static MoneyRemittanceRequest instance;

    private static SessionManager2 sessionStore;
    /**
     * Replaced at the start of every reply, so details never carry over between calls.
     */
    RemittanceInfo remittanceInfo;
    OpcodeListener callback;
    RequestQueue requestQueue;
    Context context;
    /**
     * URL plus parameter map of the latest send, sent with each crash report; "blank" before the
     * first send.
     */
    private String lastRequestInfo = "blank";

    private MoneyRemittanceRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static MoneyRemittanceRequest getInstance(Context context) {

        if (instance == null) {
            instance = new MoneyRemittanceRequest(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }

    public void send(OpcodeListener callback, String url, Map<String, String> stringObjectMap) {

        // One field shared by all calls: a second send before the first reply makes both replies
        // go to the newer listener.
        this.callback = callback;

        ParamsRequest paramsRequest = new ParamsRequest(url, stringObjectMap, this, this);

        if (AppConstants.debug) Log.e(logTag, url.toString() + stringObjectMap.toString());

        lastRequestInfo = url.toString() + stringObjectMap.toString();

        // Five minute timeout, zero retries, multiplier 1.0; the remittance is never resent by
        // Volley.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1.0F));

        requestQueue.add(paramsRequest);
    }


    @Override
    public void onResponse(String response) {

        try {

            // Every RemittanceInfo field starts as "", so sections absent or null in the reply
            // read as empty strings.
            remittanceInfo = new RemittanceInfo();

            // The exact bodies "null", "" and "[]" become opcode "ELSE" with the raw body.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                // Both keys are read before branching, so a reply missing either throws and
                // reaches the listener as "ERROR".
                String remark = jsonObject.getString("remark");

                // Only the exact text "SUCCESS" counts; any other spelling goes to the else branch
                // and is forwarded as the opcode.
                if (status.equals("SUCCESS")) {

                    // getString turns a JSON null into the text "null", so this skips a null
                    // "json" value; a missing key throws instead and lands in the catch.
                    if (!jsonObject.getString("json").equals("null")) {
                        JSONObject transactionObject = jsonObject.getJSONObject("json");

                        // Each of the three sections is tested on its own: "Beneficiary": null
                        // keeps name, account and IFSC at "" while message and bank details still
                        // fill in.
                        if (!transactionObject.getString("MoneyRemittance").equals("null")) {

                            JSONObject moneyRemittanceObject = transactionObject.getJSONObject("MoneyRemittance");
                            remittanceInfo.setMessage(moneyRemittanceObject.getString("Message"));
                        }

                        if (!transactionObject.getString("Beneficiary").equals("null")) {

                            JSONObject beneficiaryObject = transactionObject.getJSONObject("Beneficiary");
                            remittanceInfo.setBeneficiaryName(beneficiaryObject.getString("BeneficiaryName"));
                            remittanceInfo.setAccountNumber(beneficiaryObject.getString("AccountNo"));
                            remittanceInfo.setIfsc(beneficiaryObject.getString("IFSC"));
                        }

                        if (!transactionObject.getString("BankDetail").equals("null")) {

                            JSONObject bankDetailObject = transactionObject.getJSONObject("BankDetail");
                            remittanceInfo.setBankName(bankDetailObject.getString("BankName"));
                            remittanceInfo.setBranchName(bankDetailObject.getString("BranchName"));
                            remittanceInfo.setAddress(bankDetailObject.getString("Address"));
                            remittanceInfo.setState(bankDetailObject.getString("State"));
                            remittanceInfo.setCity(bankDetailObject.getString("City"));
                        }
                    }

                    // Published even when "json" was null, in which case every field is "".
                    AppState.accountDetails = remittanceInfo;

                    // Success is signalled by the fixed opcode "101" with the server's remark, not
                    // by the status text.
                    callback.onOpcodeUpdate("101", remark);

                } else {

                    // Any other status passes through as the opcode, e.g. status "PENDING" arrives
                    // as ("PENDING", remark).
                    callback.onOpcodeUpdate(status, remark);
                }
            } else {
                callback.onOpcodeUpdate("ELSE", response);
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
            // With no response or body the listener gets the generic error; the report below still runs.
            if (response != null && response.data != null) {

                int response_code = 0;

                if (response != null) {
                    response_code = response.statusCode;
                }

                // 404, 500, 503 and 504 get their own messages; other statuses, such as 400, get
                // the generic one.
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

        // Runs after every error branch, so each failed call is reported once.
        FirebaseCrash.report(new Exception(lastRequestInfo + " " + error.toString()));

    }
}
