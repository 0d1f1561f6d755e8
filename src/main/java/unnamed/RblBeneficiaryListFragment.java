/*
 * Shows a searchable list of beneficiaries with sticky headers, built over the shared
 * SharedData.pendingItems list, and falls back to a plain layout when that list is empty as the
 * view is created. A swipe-to-refresh gesture calls loadBeneficiaries, which sends the user id,
 * session id and stored mobile to BeneficiaryListClient with this fragment as the listener.
 * Replies come in through onOpcodeUpdate, which stops the refresh spinner and then either redraws
 * the adapter or shows the server message in a dialog. onCreate must run before any refresh,
 * because it creates sessionStore and sets resultListener.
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

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RblBeneficiaryListFragment extends BaseFragment implements OpcodeListener {

    StickyListHeadersListView beneficiaryListView;
    BeneficiaryListAdapter beneficiaryAdapter;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchText;
    private SessionManager2 sessionStore;
    private static final String TAG = RblBeneficiaryListFragment.class.getSimpleName();

    OpcodeListener resultListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The layout is chosen once per view creation. If pendingItems is empty at this point, the
        // list, search box and refresh listener are never set up and refreshLayout stays null, so
        // no swipe refresh is possible until the view is built again.
        if (SharedData.pendingItems.size() > 0) {
            rootView = inflater.inflate(R.layout.fragment_rblbeneficiarieslist, container, false);
            searchText = (EditText) rootView.findViewById(R.id.searchtext);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
            refreshLayout.setColorSchemeResources(R.color.swipe_orange,
                    R.color.swipe_green,
                    R.color.swipe_blue);
            beneficiaryListView = (StickyListHeadersListView) rootView.findViewById(R.id.activity_stickylistheaders_listview);

            // The adapter gets the shared pendingItems list itself. On "BDL0" the reply handler
            // only calls notifyDataSetChanged and hands it no new data.
            beneficiaryAdapter = new BeneficiaryListAdapter(getActivity(), SharedData.pendingItems , AppConstants.primaryList, AppConstants.tertiaryList);
            beneficiaryListView.setAdapter(beneficiaryAdapter);
            searchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable edt) {
                    // The Editable argument is ignored and the text is read again from searchText.
                    // It is lower-cased with the device locale so the filter sees one case. For
                    // example, typing "RAM" passes "ram".
                    String text = searchText.getText().toString()
                            .toLowerCase(Locale.getDefault());
                    beneficiaryAdapter.filter(text);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
            try {
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadBeneficiaries();
                    }
                });
            } catch (Exception ex) {
                // Only exceptions thrown while the listener is being attached are caught here.
                // Errors raised later inside onRefresh are not caught by this block.
                refreshLayout.setRefreshing(false);
                ex.printStackTrace();
            }
        } else {
            rootView = inflater.inflate(R.layout.tab2_fragment, container, false);
        }
        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        sessionStore = new SessionManager2(getActivity());
        resultListener = this;
    }
    @Override
    public void onOpcodeUpdate(String resCode, String msg) {
        try {
            // refreshLayout is null when the fallback layout was inflated. This guard lets error
            // replies still reach their dialog in that case.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // Only "BDL0" redraws the list. "ERROR" and every other code show msg in the same
            // type-3 dialog.
            if (resCode.equals("BDL0")) {
                beneficiaryAdapter.notifyDataSetChanged();
            } else if (resCode.equals("ERROR")) {
                new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(msg).show();
            } else {
                new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(msg).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    /**
     * Builds the request from sessionStore, so it needs onCreate to have run. When offline it only
     * shows the network dialog.
     */
    public void loadBeneficiaries()
    {
        try
        {
            if ( NetworkUtils.isNetworkAvailable( getActivity() ))
            {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, sessionStore.getUserId() );
                params.put("SessionID", sessionStore.getSessionId());
                // The remitter code sent is the mobile number held in the session, not a value
                // typed on screen.
                params.put("RemitterCode" , sessionStore.getMobile());
                params.put( AppConstants.KEY_REQUEST_FORMAT, AppConstants.REQUEST_FORMAT );
                // resultListener was set to this fragment in onCreate, so any reply through
                // OpcodeListener lands in onOpcodeUpdate.
                BeneficiaryListClient.getInstance(getActivity()).sendRequest(resultListener, AppConstants.URL_BENEFICIARY_LIST, params );
            } else
            {
                new MessageDialog( getActivity(), 3 )
                        .setTitleText( getString( R.string.oops ) )
                        .setContentText( getString( R.string.network_conn ) )
                        .show();
            }

        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }
}
