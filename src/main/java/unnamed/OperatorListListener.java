/*
 * Fetches the operator catalogue through the shared Volley queue and turns a JSON array reply into
 * FormField entries plus two flat option lists. request stores the caller's OpcodeListener and
 * queues a ParamsRequest whose success and error callbacks both return to this singleton. A parsed
 * reply is saved and announced as OP. Empty bodies give ELSE, and parse failures and HTTP errors
 * give ERROR; both failure kinds also go to Firebase crash reporting with lastRequest.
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
 * Loads the operator list and the option lists for each operator's two extra fields into AppState
 * and the session store.
 */
public class OperatorListListener implements Response.ErrorListener,
        Response.Listener<String>{
    public static final String TAG = OperatorListListener.class.getSimpleName();
    Context context;
    RequestQueue requestQueue;
    private static OperatorListListener instance;
    /**
     * Replaced on every request call, so a reply goes to the listener of the most recent request
     * even if an earlier one is still in flight.
     */
    OpcodeListener callback;
    private static SessionManager2 sessionStore;
    /**
     * Holds url plus parameter names of the latest request; parameter values are left out of it
     * and only appear in the debug log.
     */
    private String lastRequest="blank";
    private OperatorListListener(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context)
                .getRequestQueue();
    }
    /**
     * Rebuilt on each non-empty reply; AppState then points at these new lists.
     */
    List<FormField> operators;
    List<PersonName> fieldOneOptions;
    List<PersonName> fieldTwoOptions;
    /**
     * The instance and the static session store are built together on the first call only; later
     * calls ignore their context, so the first caller's context is the one kept.
     */
    public static OperatorListListener getInstance(Context context) {
        if (instance == null) {
            instance = new OperatorListListener(context);
            sessionStore = new SessionManager2(context);
        }
        return instance;
    }
    public void request(OpcodeListener mListener, String url, final Map<String, String> params) {
        callback = mListener;
        ParamsRequest req = new ParamsRequest(url,params , this, this);

        if (AppConstants.isDebugMode) Log.e(TAG,url.toString()+params.toString());
        lastRequest=url.toString()+params.keySet().toString();
        // Initial timeout 60000 * 5 = 300000 ms (five minutes), zero retries and backoff
        // multiplier 1, so each request is sent once and never resent.
        req.setRetryPolicy(new DefaultRetryPolicy(60000 * 5, 0, 1.f));
        requestQueue.add(req);
    }

    @Override
    public void onResponse(String response) {
        try {
            // Bodies equal to the text null, the empty string or an empty JSON array count as no
            // data and leave AppState as it was.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                operators = new ArrayList<FormField>();
                fieldOneOptions = new ArrayList<PersonName>();
                fieldTwoOptions = new ArrayList<PersonName>();

                JSONArray jResponse = new JSONArray(response);

                for (int i = 0; i < jResponse.length(); i++) {
                    // Every key read with getString must be present; one missing key throws and
                    // aborts the whole list, not just this operator.
                    JSONObject operator = jResponse.getJSONObject(i);

                    FormField fd = new FormField();
                    fd.setOpcode(operator.getString("providercode"));
                    fd.setName(operator.getString("providername"));
                    // The icon URL is plain concatenation: provider X gives image base + stored
                    // icon path + X + PNG extension, with no separator added.
                    fd.setIcon(AppConstants.urlProviderImage+sessionStore.getIconPath()
                            +operator.getString("providername")+AppConstants.extPng);
                    fd.setSmsCode(operator.getString("providersmscode"));
                    fd.setEnabled(operator.getString("isenabled"));
                    fd.setServiceType(operator.getString("providertype"));
                    fd.setAccountLabel(operator.getString("mnlabel"));
                    fd.setFieldOneEnabled(operator.getString("showfield1"));
                    fd.setFieldOneLabel(operator.getString("field1label"));
                    fd.setFieldOneType(operator.getString("field1type"));

                    // field1content is a JSON array encoded as a string; for example
                    // [{"name":"A","value":"1"}] adds one option named A with value 1 for this
                    // operator, and an empty string adds none.
                    String field1content = operator.getString("field1content");
                    if(!field1content.equalsIgnoreCase("") && field1content != null) {
                        JSONArray jR = new JSONArray(field1content);
                        for (int j = 0; j < jR.length(); j++) {
                            JSONObject opt = jR.getJSONObject(j);
                            PersonName op = new PersonName();
                            // Options from every operator share one list, and providercode is
                            // their only link back to the operator they belong to.
                            op.setOperatorCode(operator.getString("providercode"));
                            op.setOptionName(opt.getString("name"));
                            op.setOptionValue(opt.getString("value"));
                            fieldOneOptions.add(op);
                        }
                    }
                    fd.setFieldTwoEnabled(operator.getString("showfield2"));
                    fd.setFieldTwoLabel(operator.getString("field2label"));
                    fd.setFieldTwoType(operator.getString("field2type"));

                    String field2content = operator.getString("field2content");
                    if(!field2content.equalsIgnoreCase("") && field2content != null) {
                        JSONArray jRO = new JSONArray(field2content);
                        for (int k = 0; k < jRO.length(); k++) {
                            JSONObject opt = jRO.getJSONObject(k);
                            PersonName op = new PersonName();
                            op.setOperatorCode(operator.getString("providercode"));
                            op.setOptionName(opt.getString("name"));
                            op.setOptionValue(opt.getString("value"));
                            fieldTwoOptions.add(op);
                        }
                    }

                    operators.add(fd);
                }
                // AppState and the session store are only updated after every operator parses; one
                // bad entry leaves the previous lists in place.
                AppState.operatorList =operators;
                AppState.fieldOneOptionList =fieldOneOptions;
                AppState.fieldTwoOptionList =fieldTwoOptions;

                // Only the operator list is handed to the session store here; the two option lists
                // are kept in AppState alone.
                sessionStore.saveOperators(operators);
                callback.onOpcodeUpdate("OP", "Operator Load");
            }
                else {
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // Any exception in the try lands here, including one thrown by the listener while
            // handling OP or ELSE, which then also receives ERROR.
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            FirebaseCrash.report(new Exception(lastRequest+" "+response));
            if (AppConstants.isDebugMode) Log.e(TAG, e.toString());
        }
        if (AppConstants.isDebugMode) Log.e(TAG, "Response  :: " + response.toString());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            if(response != null && response.data != null){
                int statusCode = 0;
                if (response != null) {
                    statusCode = response.statusCode;
                }
                // 404, 500, 503 and 504 each get their own AppConstants message; any other status,
                // e.g. 401, gets msgGenericError.
                if(statusCode==404) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.msgNotFound);
                } else if(statusCode==500){
                    callback.onOpcodeUpdate("ERROR", AppConstants.msgInternalError);
                }else if(statusCode==503){
                    callback.onOpcodeUpdate("ERROR", AppConstants.msgMaintenance);
                }else if(statusCode==504){
                    callback.onOpcodeUpdate("ERROR", AppConstants.msgGatewayTimeout);
                } else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
                }
                if (AppConstants.isDebugMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
            }
        } catch(Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.msgGenericError);
        }
        // Runs after every error, whichever message was sent, so each failed request is reported
        // with its url and parameter names.
        FirebaseCrash.report(new Exception(lastRequest+" "+error.toString()));
    }
}
