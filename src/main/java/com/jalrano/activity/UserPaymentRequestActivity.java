/*
 * Fetches payment requests from the server with the session token and shows them in an animated
 * sticky-header list that a search box filters. onCreate builds the views and starts the first
 * load, and loadRequests posts through the PaymentRequestsLoader singleton, whose reply comes back
 * to onOpcodeUpdate. A success opcode makes setupList build the adapter from the shared
 * AppState.paymentRequests. An action on a row calls onResult and a pull-to-refresh calls
 * loadRequests, so both reload the same way. The shared flag AppConstants.isEnabledDefault decides
 * whether a reload shows the blocking progress dialog, and setupList sets it to true.
 */
package com.jalrano.activity;

import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.AppState;
import unnamed.NetworkUtils;
import unnamed.BaseActivity;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.PaymentRequestsLoader;
import unnamed.PendingRequestAdapter;
import unnamed.ResultCallback;
import unnamed.SessionManager2;
import unnamed.AppConstants;

public class UserPaymentRequestActivity extends BaseActivity implements ResultCallback, OpcodeListener, View.OnClickListener {
    /**
     * The activity itself, stored in onCreate and used as the Context for dialogs, network checks
     * and the loader.
     */
    Context context;
    AlphaInAnimationAdapter animationAdapter;
    /**
     * Also this activity, set in onCreate and handed to the loader so that server replies arrive
     * in onOpcodeUpdate.
     */
    OpcodeListener listener;
    /**
     * This activity again, given to PendingRequestAdapter so that an action on a row ends in
     * onResult.
     */
    ResultCallback callback;
    private static final String TAG = UserPaymentRequestActivity.class.getSimpleName();
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout searchBar;
    private EditText searchField;
    /**
     * Created non-cancelable in onCreate, so the user can't dismiss it while it shows; it must
     * exist before loadRequests first runs.
     */
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PendingRequestAdapter requestAdapter;
    private SessionManager2 sessionHelper;

    /**
     * Shows only when not already visible, so repeated loads never stack a second show call;
     * hideProgress mirrors this for dismiss.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Receives the loader's reply. Every branch first stops both the progress dialog and the swipe
     * spinner, because either may be running depending on how the load started. "REQ" and "ELSE"
     * both rebuild the list from AppState.paymentRequests, "ERROR" shows the text passed in
     * result, and any other opcode shows a generic server message.
     */
    @Override
    public void onOpcodeUpdate(final String opcode, final String result) {
        try {
            hideProgress();
            swipeRefreshLayout.setRefreshing(false);
            if (opcode.equals("REQ")) {
                setupList();
            } else if (opcode.equals("ERROR")) {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(result).show();
            } else if (opcode.equals("ELSE")) {
                setupList();
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Called back by the list adapter after an action on a request. The list is then fetched
     * again, with AppConstants.isEnabledDefault deciding whether the progress dialog shows.
     */
    @Override
    public void onResult(final String serviceType, final String responseCode, String result_msg) {
        loadRequests(AppConstants.isEnabledDefault);
    }


    /**
     * Posts the token and a fixed default parameter to the payment requests URL; the answer
     * arrives later in onOpcodeUpdate, not as a return value. showProgress controls only the
     * dialog: when it is false, the swipe spinner is the only sign of loading.
     */
    public void loadRequests(boolean showProgress) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (showProgress) {
                    progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                    showProgress();
                }
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put(AppConstants.keyApiToken, sessionHelper.getToken());
                postParam.put(AppConstants.KEY_DEFAULT_PARAM, AppConstants.DEFAULT_PARAM_VALUE);
                PaymentRequestsLoader.getInstance(context).sendRequest(listener, AppConstants.URL_PAYMENT_REQUESTS, postParam);
            } else {
                // Offline there will be no reply to stop the pull-to-refresh spinner, so it is
                // stopped here before the message is shown.
                swipeRefreshLayout.setRefreshing(false);
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole adapter chain each time data arrives: PendingRequestAdapter over
     * AppState.paymentRequests, wrapped in an alpha fade-in animator, wrapped again by a
     * sticky-header decorator bound to the list view.
     */
    public void setupList() {
        try {
            StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.activity_stickylistheaders_listview);
            // Raised once the list has been built, so later reloads through onResult show the
            // progress dialog.
            AppConstants.isEnabledDefault = true;
            requestAdapter = new PendingRequestAdapter(this, AppState.paymentRequests, callback);
            stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            searchField = (EditText) findViewById(R.id.search_field);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {
                    // Lowercased with the device locale before filtering, so typing "ABC" filters
                    // with "abc".
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    requestAdapter.filter(text);
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            animationAdapter = new AlphaInAnimationAdapter(requestAdapter);
            StickyListHeadersAdapterDecorator animHdrAdapter = new StickyListHeadersAdapterDecorator(animationAdapter);
            // The decorator drives its animations through this wrapper around the sticky-header
            // list view.
            animHdrAdapter.setListViewWrapper(new StickyListHeadersListViewWrapper(stickyList));
            assert animationAdapter.getViewAnimator() != null;
            // Both animators wait 500 ms before the first item fades in.
            animationAdapter.getViewAnimator().setInitialDelayMillis(500);
            assert animHdrAdapter.getViewAnimator() != null;
            animHdrAdapter.getViewAnimator().setInitialDelayMillis(500);
            stickyList.setAdapter(animHdrAdapter);
        }catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    /**
     * search_btn reveals the search bar; search_x hides it, drops the keyboard and clears the
     * query.
     */
    @Override
    public void onClick(final View src) {
        try {
            switch (src.getId()) {
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    // A failure while hiding the keyboard is ignored so the rest of the close
                    // still runs; the window input mode set below also keeps it hidden.
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Clearing the text fires the watcher added in setupList, so the filter runs
                    // again with an empty string.
                    searchField.setText("");
                    break;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * The soft input mode is set before super.onCreate so the keyboard stays down when the screen
     * opens. The progress dialog and session helper are created before the first loadRequests
     * call, which uses both. That first load follows isEnabledDefault, while a pull-to-refresh
     * follows showProgressOnRefresh.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_requestlist);
        context = this;
        callback = this;
        listener = this;
        sessionHelper = new SessionManager2(getApplicationContext());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.user_payment_req));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        loadRequests(AppConstants.isEnabledDefault);
        try {
            // Pulling down reloads the same list; the spinner is stopped in onOpcodeUpdate, or in
            // loadRequests when offline.
            swipeRefreshLayout
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            loadRequests(AppConstants.showProgressOnRefresh);
                        }
                    });
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
