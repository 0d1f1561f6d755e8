/*
 * Binds the list to the shared AppState.transferHistory as soon as the view exists, so the last
 * loaded rows or the empty view show at once, then requests a fresh history. The reply reaches
 * onOpcodeUpdate, which rebinds the list on code "0" and shows the server message otherwise.
 * Exceptions in either step go to Firebase Crash instead of crashing the screen.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The transactions tab of SPAddBeneAndBeneDataTabsActivity: loads the customer's SP-DMR
 * transactions (getTransactionHistory) into AppState.transferHistory and lists them with
 * TransactionHistoryAdapter2, which offers the re-transfer of a failed one.
 */
public class TransactionsFragment extends BaseFragment implements OpcodeListener {

    private static final String TAG = TransactionsFragment.class.getSimpleName();
    private StickyListHeadersListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splist, container, false);
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.activity_stickylistheaders_listview);
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        listView.setAdapter(new TransactionHistoryAdapter2(getActivity(), AppState.transferHistory));
        loadTransactions();
        return rootView;
    }

    private void loadTransactions() {
        try {
            // Without a network nothing is sent and no message appears; the list keeps whatever it
            // showed.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                SessionManager2 sessionManager = new SessionManager2(getActivity());
                Map<String, String> params = new HashMap<>();
                // The signed-in user's id and mobile number identify whose history to fetch.
                params.put(AppConstants.keyUserId, sessionManager.getUserId());
                params.put(AppConstants.keyNumber, sessionManager.getMobile());
                params.put(AppConstants.keyFormat, AppConstants.keyJson);
                // This fragment is the listener, so the reply arrives in onOpcodeUpdate.
                DmrHistoryRequest.getInstance(getActivity()).send(this, AppConstants.urlDmrTransactionHistory, params);
            }
        } catch (Exception e) {
            // The tag names this screen in the crash log before the exception itself is reported.
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * The request replaces AppState.transferHistory, so a new adapter is set on it; replies that
     * arrive after the view is gone are dropped.
     */
    @Override
    public void onOpcodeUpdate(String code, String message) {
        try {
            if (getView() == null) {
                return;
            }
            // Codes compare as strings; a null code throws here and lands in the catch below.
            if (code.equals("0")) {
                listView.setAdapter(new TransactionHistoryAdapter2(getActivity(), AppState.transferHistory));
            } else {
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
