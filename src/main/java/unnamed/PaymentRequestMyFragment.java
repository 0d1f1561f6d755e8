/*
 * Shows the signed-in user's own payment requests in a pull-to-refresh sticky list backed by
 * AppState.paymentRequests. onAttach and onCreate set up the activity, session prefs and this
 * object as both listener and callback, all of which onCreateView and loadRequests then use.
 * loadRequests checks the network and asks the PaymentRequestLoader singleton for "my" requests.
 * The loader reports back through onOpcodeUpdate, which stops the spinner and either rebuilds the
 * list adapter or shows an error dialog. onResult, reached through the callback handed to the
 * adapter and stored in AppConstants.sessionData, triggers a full reload.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PaymentRequestMyFragment extends BaseFragment implements ResultCallback, OpcodeListener {
    public static final String TAG = PaymentRequestMyFragment.class.getSimpleName();
    View rootView;
    OpcodeListener requestListener;
    ResultCallback listCallback;
    StickyListHeadersListView listView;
    private SessionManager2 prefs;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set in onAttach and again in onCreate; used for the window, dialogs, network checks and the
     * loader. It is null before the fragment is attached.
     */
    Activity activity = null;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.fragment_paymentrequest_my, container, false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

        listView = (StickyListHeadersListView) rootView.findViewById(R.id.activity_stickylistheaders_listview);
        // The first adapter shows whatever AppState.paymentRequests holds before the load returns.
        // listCallback lets the adapter call back into onResult.
        final MyRequestAdapter adapter = new MyRequestAdapter(getActivity(), AppState.paymentRequests, listCallback);
        listView.setAdapter(adapter);

        try {
            loadRequests();
            // Pull-to-refresh reruns the same load. The spinner is cleared in onOpcodeUpdate, or
            // in loadRequests when there is no network.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadRequests();
                }
            });

        } catch (Exception e) {
            swipeRefresh.setRefreshing(false);
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        activity = getActivity();
        prefs = new SessionManager2(getActivity());

        // Both fields point to this fragment. The callback is also published through the static
        // AppConstants.sessionData so other code can reach it.
        requestListener = this;
        listCallback = this;
        AppConstants.sessionData = listCallback;
    }

    @Override
    public void onOpcodeUpdate(String opcode, String message) {
        try {
            // swipeRefresh is assigned only in onCreateView, so it is null if a result arrives
            // before the view exists.
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }

            // "REQ" and "ELSE" both re-find the list and attach a fresh adapter over
            // AppState.paymentRequests, so the list shows that collection's current contents.
            if (opcode.equals("REQ")) {
                listView = (StickyListHeadersListView) rootView.findViewById(R.id.activity_stickylistheaders_listview);
                final MyRequestAdapter adapter = new MyRequestAdapter(activity, AppState.paymentRequests, listCallback);
                listView.setAdapter(adapter);

            } else if (opcode.equals("ERROR")) {
                new MessageDialog(activity, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            } else if (opcode.equals("ELSE")){
                listView = (StickyListHeadersListView) rootView.findViewById(R.id.activity_stickylistheaders_listview);
                final MyRequestAdapter adapter = new MyRequestAdapter(activity, AppState.paymentRequests, listCallback);
                listView.setAdapter(adapter);
            }
            else {
                new MessageDialog(activity, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server)).show();
            }

        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String opcode, String id, String action) {
        // Ignores the opcode, id and action it receives and reloads the whole list.
        loadRequests();
    }

    public void loadRequests() {
        try {
            // Offline: no request is sent, the spinner is stopped and a network dialog is shown.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, prefs.getUserId());
                params.put(AppConstants.KEY_REQUEST_TYPE, AppConstants.REQUEST_TYPE_MY);
                // The request carries the user id and the "my" request type. Results come back to
                // this fragment through requestListener's onOpcodeUpdate.
                PaymentRequestLoader.getInstance(activity).requestPaymentRequests(requestListener,
                        AppConstants.PAYMENT_REQUEST_ACTION, params);

            } else {
                swipeRefresh.setRefreshing(false);
                new MessageDialog(activity, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
