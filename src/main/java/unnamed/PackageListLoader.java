/*
 * Loads a list of packages from a URL through the shared Volley queue, turns the JSON array reply
 * into PackageItem objects with an id and a name, and publishes them on AppState.packageList.
 * requestPackages stores the listener and a request log on the singleton before queuing, and
 * Volley calls onResponse or onErrorResponse on that same instance. Both empty and filled replies
 * report PK with Load, and every failure reports ERROR and sends a crash report.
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

public class PackageListLoader implements Response.ErrorListener, Response.Listener<String> {
    public static final String LOG_TAG = PackageListLoader.class.getSimpleName();

    RequestQueue requestQueue;
    Context context;
    /**
     * Single instance created on first use; later getInstance calls ignore their Context argument.
     */
    private static PackageListLoader instance;
    private static SessionManager2 userStore;
    OpcodeListener listener;
    List<PackageItem> packages;
    /**
     * URL plus parameter names of the latest request for crash reports; "blank" before the first
     * one.
     */
    private String lastRequestLog = "blank";

    private PackageListLoader(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static PackageListLoader getInstance(Context context) {

        if (instance == null) {
            instance = new PackageListLoader(context);
            userStore = new SessionManager2(context);
        }
        return instance;
    }

    /**
     * The listener field is overwritten on each call, so overlapping requests all report to the
     * latest listener.
     */
    public void requestPackages(OpcodeListener listener, String url, Map<String, String> data) {
        this.listener = listener;
        ParamsRequest request = new ParamsRequest(url, data, this, this);
        if (AppConstants.DEBUG)
            Log.e(LOG_TAG, url.toString() + data.toString());
        // Keys only, so the crash report never includes parameter values.
        lastRequestLog = url.toString() + data.keySet().toString();

        // One attempt of up to 300000 ms; Volley does not retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60000, 0, 1)); //5 mins no retry
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            // A new list per reply; AppState.packageList is replaced only after parsing fully
            // succeeds, otherwise it keeps the previous list.
            packages = new ArrayList<>();

            // An empty body, "null" or "[]" gives an empty list and the same PK update as a normal
            // reply.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                AppState.packageList = packages;
                listener.onOpcodeUpdate("PK", "Load");
            } else {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PackageItem item = new PackageItem();

                    // Both id and name are required on every entry; one missing key fails the
                    // whole reply.
                    item.setId(jsonObject.getString("id"));
                    item.setName(jsonObject.getString("name"));

                    packages.add(item);
                }
                AppState.packageList = packages;
                listener.onOpcodeUpdate("PK", "Load");
            }
        } catch (Exception e) {
            listener.onOpcodeUpdate("ERROR", "Something wrong happening!!");

            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, e.toString());
            }

            // Sent in every build, carrying the raw reply body that failed to parse.
            FirebaseCrash.report(new Exception(lastRequestLog + " " + response));

        }
        if (AppConstants.DEBUG) {
            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, "Response  :: " + response);
            }
        }
    }

    /**
     * Volley calls this for connection failures, timeouts and non-2xx codes, and each case ends in
     * one ERROR update.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            // With no response or body there is no status code, so the default message is used.
            if (response != null && response.data != null) {
                int status = 0;
                if (response != null)
                    status = response.statusCode;


                if (status == 404) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_NOT_FOUND);
                } else if (status == 500) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_SERVER);
                } else if (status == 503) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_UNAVAILABLE);
                } else if (status == 504) {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_TIMEOUT);
                } else {
                    listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
                }

                if (AppConstants.DEBUG) {
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onOpcodeUpdate("ERROR", AppConstants.ERROR_DEFAULT);
        }
        // Outside the try, so every failed request produces one crash report with the Volley error
        // text.
        FirebaseCrash.report(new Exception(lastRequestLog + " " + error.toString()));
    }
}
