/*
 * A single shared instance fetches the site settings as one JSON object and stores them in three
 * places. The support, display and GST values go to persistent storage through saveAppSettings.
 * The optional "spaisadmr" section becomes a TransferParams in TransferParamsHolder.params, and
 * the optional "rbldmr" section becomes a DmrSettings in SharedData.tertiaryState. As with the
 * other loaders, sendRequest stores the listener and request description that the reply handlers
 * use later. Outcomes reach the listener as "SET", "ELSE" or "ERROR".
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
 * The Class SiteSettingsLoader requests the site settings from the server, stores them
 * in the dataStore and the shared holders and notifies the listener.
 */
public class SiteSettingsLoader implements Response.ErrorListener,
        Response.Listener<String> {

    /**
     * The class instance.
     */
    private static SiteSettingsLoader instance = null;

    /**
     * The Constant TAG.
     */
    public static final String TAG = SiteSettingsLoader.class.getSimpleName();
    /**
     * The callback.
     */
    OpcodeListener callback;
    Context context;
    RequestQueue requestQueue;
    /**
     * Recreated on each response, so values from an earlier reply never carry over into a later
     * one.
     */
    private TransferParams settings;
    private DmrSettings dmrSettings;


    /**
     * Static and set once with the first caller's context, then shared by every call.
     */
    private static SessionManager2 dataStore;

    /**
     * Class Constructor.
     *
     * @param context the context
     */
    private SiteSettingsLoader(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Gets the single instance of SiteSettingsLoader.
     *
     * @param context the context
     * @return single instance of SiteSettingsLoader
     */
    public static SiteSettingsLoader getInstance(Context context) {
        // Only the first caller's context is used; later context arguments have no effect.
        if (instance == null) {
            instance = new SiteSettingsLoader(context);
            dataStore = new SessionManager2(context);
        }
        return instance;
    }

    //variable for track the request petails in case of crashing
    private String requestDetails = "blank";

    /**
     * Sends the request.
     *
     * @param listener the listener
     * @param url      the url
     * @param params   the params
     */
    public void sendRequest(final OpcodeListener listener, String url, final Map<String, String> params) {
        // Replaced on each call; a reply to an older request goes to the newest listener.
        callback = listener;
        ParamsRequest jsObjRequest = new ParamsRequest(
                url,
                params, this, this);
        // Debug logging prints the parameter values, while requestDetails below keeps only the
        // names.
        if (AppConstants.debug)
            Log.e(TAG, url.toString() + params.toString());

        requestDetails = url.toString() + params.keySet().toString();
        // retry policy: 5 minutes timeout, no retries
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                5 * 60000,
                0,
                1.0F));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Handles the server response.
     */
    @Override
    public void onResponse(String response) {
        try {
            // Fresh objects are created so that a missing optional section leaves empty defaults
            // instead of the previous reply's values.
            settings = new TransferParams();
            dmrSettings = new DmrSettings();

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // A reply that is not a JSON object throws and is reported as "ERROR".
                JSONObject res = new JSONObject(response);

                // All twelve top-level keys are required. A missing one throws before anything is
                // saved, so stored settings and both holders keep their previous values.
                String webName = res.getString("websitename");
                String phone = res.getString("supportcontact");
                String email = res.getString("supportemail");
                String address = res.getString("supportaddress");
                String timing = res.getString("supporthrs");
                String background = res.getString("showbackground");
                String backgroundImage = res.getString("backgroundimagepath");
                String usernameMob = res.getString("isusernamemobilenumber");
                String gst = res.getString("checkgst");
                String gstForce = res.getString("forcegst");
                String gstReadOnly = res.getString("gstfieldsreadonly");
                String gstSkip = res.getString("allowgstskip");
                //setting transfer params
                if (res.has("spaisadmr") && !res.getString("spaisadmr").equals("null")) {
                    // This section is read only when the key exists and its value does not read as
                    // "null"; otherwise settings keeps its defaults.
                    JSONObject sets = res.getJSONObject("spaisadmr");
                    settings.setMode(sets.getString("name"));
                    // Mapping kept as is: minamt goes to amount, maxamt to fee, displaymessage to
                    // remark, and validationmessage to reference.
                    settings.setAmount(sets.getString("minamt"));
                    settings.setFee(sets.getString("maxamt"));
                    settings.setRemark(sets.getString("displaymessage"));
                    settings.setReference(sets.getString("validationmessage"));
                }

                if (res.has("rbldmr") && !res.getString("rbldmr").equals("null")) {
                    // Same presence rule as above. Here each key maps to the like-named
                    // DmrSettings field.
                    JSONObject sets1 = res.getJSONObject("rbldmr");
                    dmrSettings.setName(sets1.getString("name"));
                    dmrSettings.setMinAmount(sets1.getString("minamt"));
                    dmrSettings.setMaxAmount(sets1.getString("maxamt"));
                    dmrSettings.setDisplayMessage(sets1.getString("displaymessage"));
                    dmrSettings.setValidationMessage(sets1.getString("validationmessage"));
                }


                // The argument order differs from the read order: usernameMob is passed last,
                // after the four gst values, as saveAppSettings takes them.
                dataStore.saveAppSettings(webName, phone, email, address, timing, background, backgroundImage, gst, gstForce, gstReadOnly, gstSkip,usernameMob);
                // Both holders are replaced even when their sections were absent; they then hold
                // default-filled objects.
                TransferParamsHolder.params = settings;
                SharedData.tertiaryState = dmrSettings;
                callback.onOpcodeUpdate("SET", "Setting");
            } else {
                // Nothing is stored, so earlier settings stay in effect.
                callback.onOpcodeUpdate("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
            // Sends the request description with the raw body so the failing reply can be
            // identified.
            FirebaseCrash.report(new Exception(requestDetails + " " + response));
            if (AppConstants.debug)
                Log.e(TAG, e.toString());
        }
        if (AppConstants.debug)
            Log.e(TAG, "Response  :: " + response);
    }

    /**
     * Handles a request error.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;

            // With no network response, or no data in it, the listener gets the default error.
            if (response != null && response.data != null) {
                int errCode = response != null ? response.statusCode : 0;
                // Only these four status codes get their own message; any other code uses
                // errorDefault.
                if (errCode == 404) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorNotFound);
                } else if (errCode == 500) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorServer);
                } else if (errCode == 503) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorUnavailable);
                } else if (errCode == 504) {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorTimeout);
                } else {
                    callback.onOpcodeUpdate("ERROR", AppConstants.errorDefault);
                }
                if (AppConstants.debug)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onOpcodeUpdate("ERROR", AppConstants.errorDefault);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onOpcodeUpdate("ERROR", AppConstants.errorDefault);
        }
        // Runs after every branch above, including the default-message cases.
        FirebaseCrash.report(new Exception(requestDetails + " " + error.toString()));
    }


}
