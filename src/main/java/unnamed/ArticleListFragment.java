/*
 * Shows the pending transaction list with a search box and pull-to-refresh, or a placeholder
 * layout when SharedData.pendingEntries is empty at view creation. With entries present, it first
 * sends a session refresh and wires the swipe gesture to loadTransactions. loadTransactions asks
 * TransactionRecordClient for the records, with this fragment as listener. onOpcodeUpdate reacts
 * to the opcodes that client sends: "RGH0" rebuilds the adapter from the newly stored list, "RGH1"
 * shows a toast and anything else opens an error dialog. Both requests take the user id and
 * session id from SessionManager2.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ArticleListFragment extends BaseFragment implements OpcodeListener{
    private static final String TAG = ArticleListFragment.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, so the search field does not raise
        // it by itself.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        session = new SessionManager2(getActivity());
        // Set here, before onCreateView runs, because loadTransactions and refreshSession pass
        // this field to the clients.
        listener = this;

    }
    StickyListHeadersListView listView;
    TransactionHistoryAdapter adapter;
    OpcodeListener listener;
    private EditText searchField;
    private SessionManager2 session;
    private SwipeRefreshLayout refreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        View view;

        // The layout is chosen once per view creation. If the list is empty now, the placeholder
        // shows, and neither search nor the refresh gesture exists until the view is created
        // again.
        if (SharedData.pendingEntries.size() > 0){
            view = inflater.inflate(R.layout.fragment_rblbeneficiarieslist, container, false);
            searchField = (EditText) view.findViewById(R.id.searchtext);
            refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swirefersh);
            refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
            listView = (StickyListHeadersListView) view.findViewById(R.id.activity_stickylistheaders_listview);
            // The adapter gets the list object that SharedData holds at this moment.
            adapter = new TransactionHistoryAdapter(getActivity(), SharedData.pendingEntries, AppConstants.pendingList, AppConstants.pendingListAlt );
            listView.setAdapter(adapter);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int i2, int i3) {


                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The query is lower-cased with the default locale before filtering; for
                    // example, typing "ABC" filters with "abc".
                    String text = searchField.getText().toString()
                            .toLowerCase(Locale.getDefault());
                    adapter.filter(text);

                }
            });
            try {
                // Sent once per view creation. The handlers shown in SessionRefreshClient never
                // call the listener, so this produces no opcode here, at most a newly stored
                // session id.
                refreshSession();
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Every swipe sends a new record request; the spinner is stopped in
                        // onOpcodeUpdate.
                        loadTransactions();
                    }
                });
            } catch (Exception e) {
                refreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        }else {
            // Placeholder view: searchField, refreshLayout and listView stay unset.
            view = inflater.inflate(R.layout.tab3_fragment, container, false);
        }

        return view;
    }

    @Override
    public void onOpcodeUpdate(String opcode, String ackCode) {
        try {
            // refreshLayout is null when the placeholder layout was inflated.
            if (refreshLayout != null){
                refreshLayout.setRefreshing(false);
            }
            // TransactionRecordClient assigns a new list to SharedData.pendingEntries rather than
            // filling the old one, so the adapter is rebuilt on the new reference.
            if (opcode.equals("RGH0")){
                adapter = new TransactionHistoryAdapter(getActivity(), SharedData.pendingEntries, AppConstants.pendingList, AppConstants.pendingListAlt );
                listView.setAdapter(adapter);
            }else if (opcode.equals("RGH1")){
                Toast.makeText(getActivity(),ackCode,Toast.LENGTH_LONG).show();
            }
            else if (opcode.equals("ERROR")){
                MessageDialog commonDialog = new MessageDialog(getActivity(), 3);
                commonDialog.setTitleText(getString(R.string.oops)).setContentText(ackCode).show();
            }else {
                MessageDialog commonDialog = new MessageDialog(getActivity(), 3);
                commonDialog.setTitleText(getString(R.string.oops)).setContentText(ackCode).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }

    }

    /**
     * Public so the swipe listener can call it; with no network it shows a dialog and sends
     * nothing.
     */
    public void loadTransactions(){
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())){
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.USER_ID_KEY, session.getUserId());
                params.put("SessionID", session.getSessionId());
                // RemitterCode takes the mobile number stored in the session.
                params.put("RemitterCode", session.getMobile());
                params.put(AppConstants.CHANNEL_KEY,AppConstants.CHANNEL_VALUE);
                TransactionRecordClient client = TransactionRecordClient.getInstance(getActivity());
                client.sendRequest(listener,AppConstants.URL_TRANSACTION_RECORDS, params);
            } else {
                MessageDialog commonDialog = new MessageDialog(getActivity(), 3);
                commonDialog.setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }


    /**
     * Sends the same parameters as loadTransactions, except RemitterCode.
     */
    private void refreshSession() {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())){
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.USER_ID_KEY, session.getUserId());
                params.put("SessionID", session.getSessionId());
                params.put(AppConstants.CHANNEL_KEY, AppConstants.CHANNEL_VALUE);
                SessionRefreshClient client = SessionRefreshClient.getInstance(getActivity());
                client.sendRequest(listener, AppConstants.URL_SESSION_REFRESH, params);
            } else {
                MessageDialog commonDialog = new MessageDialog(getActivity(), 3);
                commonDialog.setTitleText(getActivity().getString(R.string.oops)).setContentText(getActivity().getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
