/*
 * Loads commission rates through the shared Volley queue as a three-level tree: provider types,
 * each holding providers, each of which may hold commission slabs. request clears
 * AppState.commissionTypes and queues a ParamsRequest. onResponse rebuilds the tree from the JSON
 * array, publishes it there and then sends COMM to the listener. Empty replies send ERROR with a
 * fixed message, parse failures send ERROR and report the URL, parameter names and raw body, and
 * network failures send an ERROR message chosen by HTTP status.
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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommissionListRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = CommissionListRequest.class.getSimpleName();

    Context context;
    OpcodeListener callback;
    /**
     * The single shared object from getInstance. Each request replaces its callback field, so an
     * earlier request still in flight answers to the newer listener.
     */
    private static CommissionListRequest instance;
    RequestQueue requestQueue;
    private static SessionManager2 helper;
	private String requestDetails = "blank";
	List<LineItem> slabs;
	List<OrderState> providers;
	List<CategoryInfo> providerTypes;

	private CommissionListRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static CommissionListRequest getInstance(Context appContext) {
        if (instance == null) {
            instance = new CommissionListRequest(appContext);
            helper = new SessionManager2(appContext);
        }
        return instance;
    }

    /**
     * Loads the provider commission list.
     */
    public void request(OpcodeListener listener, String url, Map<String, String> params) {
        // Clears AppState.commissionTypes before each request; the results are published to the
        // same field.
        AppState.commissionTypes = null;
        callback = listener;
        ParamsRequest paramsRequest = new ParamsRequest(url, params, this, this);

        if (AppConstants.DEBUG) {
            Log.e(TAG, url.toString() + params.toString());
        }
		requestDetails = url.toString() + params.keySet().toString();
		// 300000 ms gives a five-minute timeout, and zero retries means one attempt only.
		paramsRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(paramsRequest);
    }

    @Override
    public void onResponse(String responseStr) {
        try {
			// Each type gets its own providers list and each provider its own slabs list.
			providerTypes = new ArrayList<>();
            if (!responseStr.equals("null") && !responseStr.equals("") && !responseStr.equals("[]")) {
                // the response is a bare array, so wrap it in an object
                StringBuffer result = new StringBuffer();
                result.append("{\"listview\":").append(responseStr).append("}");
                // Example: a body [{...}] becomes {"listview":[{...}]}, from which the same array
                // is read back as listview.
                JSONObject jsonObject = new JSONObject(result.toString());
                JSONArray mainArray = jsonObject.getJSONArray("listview");
				for (int index = 0; index < mainArray.length(); index++) {
					JSONObject entry = mainArray.getJSONObject(index);
					CategoryInfo providerType = new CategoryInfo();
					providerType.setName(entry.getString("providertype"));
					providerType.setDescription(entry.getString("icon"));
					providerType.setCount(entry.getInt("providerscount"));
					// setItems on the type runs only inside the provider loop, so a type whose
					// data array is empty never has setItems called.
					providers = new ArrayList<>();
					JSONArray subArray = entry.getJSONArray("data");
					for (int child = 0; child < subArray.length(); child++) {
						JSONObject data = subArray.getJSONObject(child);
						OrderState provider = new OrderState();
						provider.setMessage(data.getString("providername"));
						// providercode is stored as position, ispercent as selected, commission as
						// status, isslab as enabled and slabcount as count.
						provider.setPosition(data.getInt("providercode"));
						provider.setSelected(data.getBoolean("ispercent"));
						provider.setStatus(data.getString("commission"));
						provider.setEnabled(data.getBoolean("isslab"));
						provider.setCount(data.getInt("slabcount"));
						// The slab array is read only when isslab is true, so a provider without
						// slabs may omit it; an empty slab array also leaves the provider's
						// setItems uncalled.
						if (data.getBoolean("isslab")) {
							slabs = new ArrayList<>();
							JSONArray list = data.getJSONArray("slab");
							for (int item = 0; item < list.length(); item++) {
								JSONObject lineItem = list.getJSONObject(item);
								LineItem line = new LineItem();
								// min and max are read with getInt into quantity and amount, so a
								// non-numeric value throws and fails the whole response.
								line.setQuantity(lineItem.getInt("min"));
								line.setAmount(lineItem.getInt("max"));
								line.setSelected(lineItem.getBoolean("ispercent"));
								line.setLabel(lineItem.getString("commission"));
								slabs.add(line);
								provider.setItems(slabs);
							}
						}
						providers.add(provider);
						providerType.setItems(providers);
					}
					providerTypes.add(providerType);
				}
				// Assigned only after every type has parsed. After any exception the field keeps
				// the null set in request, so no partial tree is published.
				AppState.commissionTypes = providerTypes;
				// Success sends the literal text null as the message.
				callback.onOpcodeUpdate("COMM", "null");
            } else {
                callback.onOpcodeUpdate("ERROR", "Server not Responding!");
            }
        } catch (Exception exception) {
            callback.onOpcodeUpdate("ERROR", "Something wrong happening!!");
			// Parse failures send the full response body, together with the URL and parameter
			// names, to crash reporting.
			FirebaseCrash.report(new Exception(requestDetails+ " " + responseStr));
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
		try {
			NetworkResponse response = error.networkResponse;

			// Errors without a response body report the generic error.
			if (response != null && response.data != null) {
				int statusCode = 0;
				if (response != null) {
					statusCode = response.statusCode;
				}

				// 404, 500, 503 and 504 map to their own AppConstants messages; any other status
				// with a body, such as 400, gets ERROR_GENERIC.
				if(statusCode == HttpURLConnection.HTTP_NOT_FOUND)
					callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_NOT_FOUND);
				else if(statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
					callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_SERVER);
				else if(statusCode == HttpURLConnection.HTTP_UNAVAILABLE)
					callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_UNAVAILABLE);
				else if(statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
					callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_TIMEOUT);
				else
					callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_GENERIC);
				if (AppConstants.DEBUG) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
				callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_GENERIC);
			}
        } catch (Exception e) {
            e.printStackTrace();
			callback.onOpcodeUpdate("ERROR", AppConstants.ERROR_GENERIC);
		}
		// Each network failure is reported here, whichever callback was sent above.
		FirebaseCrash.report(new Exception(requestDetails+ " " + error.toString()));
	}
}
