/*
 * Requests application settings through the shared Volley queue. When the reply is a JSON object,
 * it saves the support, background, login and GST values through SessionManager2 and puts two
 * optional nested objects in TransferParamsHolder.params and SharedData.tertiaryState. getInstance
 * builds the single shared object, and request queues a ParamsRequest whose outcome comes back to
 * onResponse or onErrorResponse. Results reach the rest of the app only through those stores, and
 * failures are only logged, and only when AppConstants.DEBUG is true.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class AppSettingsRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = AppSettingsRequest.class.getSimpleName();

    Context context;
    OpcodeListener callback;
    private static AppSettingsRequest instance;
    RequestQueue requestQueue;
    private static SessionManager2 helper;
    private TransferParams spaAdmrData;
    private DmrSettings rbldAdmrData;

    private AppSettingsRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * The first call creates this object and its SessionManager2 together; later calls return the
     * same object and ignore the Context they pass.
     */
    public static AppSettingsRequest getInstance(Context mContext) {
        if (instance == null) {
            instance = new AppSettingsRequest(mContext);
            helper = new SessionManager2(mContext);
        }
        return instance;
    }

    /**
     * Loads the application settings.
     */
    public void request(OpcodeListener listener, String url, Map<String, String> params) {
        callback = listener;
        ParamsRequest paramsRequest = new ParamsRequest(url, params, this, this);

        if (AppConstants.DEBUG) {
            Log.e(TAG, url.toString() + params.toString());
        }

        // 300000 ms is a five-minute timeout, and zero retries means one attempt, so a request
        // that gets no answer fails once after five minutes and is not resent.
        paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(paramsRequest);
    }

    @Override
    public void onResponse(String responseStr) {
        try {
            spaAdmrData = new TransferParams();
            rbldAdmrData = new DmrSettings();
            // Parsing happens before the empty-body check, so a body of null, empty text or []
            // throws here and ends in the catch, which only logs.
            JSONObject response = new JSONObject(responseStr);

            if (!responseStr.equals("null") && !responseStr.equals("") && !responseStr.equals("[]")) {
                String name = response.getString("websitename");
                String support = response.getString("supportcontact");
                String email = response.getString("supportemail");
                String address = response.getString("supportaddress");
                String hours = response.getString("supporthrs");
                String background = response.getString("showbackground");
                String backgroundImage = response.getString("backgroundimagepath");
                String showMobileLogin = response.getString("isusernamemobilenumber");
                String checkGst = response.getString("checkgst");
                String forceGst = response.getString("forcegst");
                String readOnlyGst = response.getString("gstfieldsreadonly");
                String skipGst = response.getString("allowgstskip");
                // getString returns the text null for a JSON null, so this skips both a missing
                // key and an explicit null; any other non-object value makes getJSONObject throw.
                if(response.has("spaisadmr") && !response.getString("spaisadmr").equals("null")){
                    JSONObject spaAdmr = response.getJSONObject("spaisadmr");
                    // minamt is stored with setAmount, maxamt with setFee and validationmessage
                    // with setReference.
                    spaAdmrData.setMode(spaAdmr.getString("name"));
                    spaAdmrData.setAmount(spaAdmr.getString("minamt"));
                    spaAdmrData.setFee(spaAdmr.getString("maxamt"));
                    spaAdmrData.setRemark(spaAdmr.getString("displaymessage"));
                    spaAdmrData.setReference(spaAdmr.getString("validationmessage"));
                }

                if(response.has("rbldmr") && !response.getString("rbldmr").equals("null")){
                    JSONObject rbldDmr= response.getJSONObject("rbldmr");
                    rbldAdmrData.setName(rbldDmr.getString("name"));
                    rbldAdmrData.setMinAmount(rbldDmr.getString("minamt"));
                    rbldAdmrData.setMaxAmount(rbldDmr.getString("maxamt"));
                    rbldAdmrData.setDisplayMessage(rbldDmr.getString("displaymessage"));
                    rbldAdmrData.setValidationMessage(rbldDmr.getString("validationmessage"));
                }

                // Every top-level key above is read with getString, so one missing key throws
                // before this line and nothing is saved or published. The two static fields are
                // replaced only after the save call returns.
                helper.saveAppSettings(name, support, email, address, hours, background, backgroundImage, checkGst, forceGst, readOnlyGst, skipGst, showMobileLogin);
                TransferParamsHolder.params = spaAdmrData;
                SharedData.tertiaryState = rbldAdmrData;
            }
        } catch (Exception exception) {
            if (AppConstants.DEBUG) {
                Log.e(TAG, exception.toString());
            }
        }
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + responseStr);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (AppConstants.DEBUG) {
            Log.e(TAG, "onErrorResponse  :: " + error.toString());
        }
    }
}
