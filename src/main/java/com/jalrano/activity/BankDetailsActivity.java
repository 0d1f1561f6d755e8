/*
 * Fetches the bank account list from URL_BANK_DETAILS through the BankListRequest singleton,
 * sending only the session token and domain. The activity registers itself as the OpcodeListener,
 * so the status arrives in onOpcodeUpdate, and on "BANK" setupListView builds the adapter chain
 * from AppState.banks. A fetch runs from onCreate and again on every pull-to-refresh, with no
 * validation step. While a request is out, a non-cancelable progress dialog covers the screen. The
 * result clears both that dialog and the refresh spinner.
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

import unnamed.NetworkUtils;
import unnamed.AppConstants;
import unnamed.AppState;
import unnamed.BankAccountAdapter;
import unnamed.BankListRequest;
import unnamed.BaseActivity;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.SessionManager2;

/**
 * Screen that lists the bank accounts held in AppState.banks after a server fetch. It is
 * searchable through the same sticky and animated adapter chain.
 */
public class BankDetailsActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {

    public static final String TAG = BankDetailsActivity.class.getSimpleName();

    /**
     * Both hold this activity. callback must be set before fetchBankDetails runs in onCreate,
     * since it is passed to the request.
     */
    Context context;
    OpcodeListener callback;

    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout searchBar;
    private EditText searchField;
    private ProgressDialog progressDialog;
    private SessionManager2 sessionManager;

    AlphaInAnimationAdapter stickyAdapter;
    private BankAccountAdapter bankAdapter;


    /**
     * Returns after handing the request to BankListRequest; the outcome reaches onOpcodeUpdate
     * later.
     */
    private void fetchBankDetails() {

        try {

            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                // The modal dialog is shown even on a swipe refresh, while the spinner also runs.
                // onOpcodeUpdate hides both.
                showProgress();

                Map<String, String> mapParams = new HashMap<>();
                mapParams.put(AppConstants.keyApiToken, sessionManager.getToken());
                mapParams.put(AppConstants.KEY_DOMAIN, AppConstants.DOMAIN);

                BankListRequest.getInstance(getApplicationContext()).request(callback, AppConstants.URL_BANK_DETAILS, mapParams);

            } else {

                // The dialog is never shown on this branch, so only a spinner started by a swipe
                // needs stopping.
                swipeRefreshLayout.setRefreshing(false);
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }

        } catch (Exception e) {

            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * The isShowing guards let showProgress and hideProgress be called repeatedly without showing
     * or dismissing the dialog twice.
     */
    private void showProgress() {

        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void hideProgress() {

        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Both indicators are cleared before branching, so every outcome ends the loading state.
     * "BANK" means AppState.banks was filled. "ELSE" and "ERROR" show the server's
     * message. Anything else shows the generic server string.
     */
    @Override
    public void onOpcodeUpdate(String status, String message) {

        try {

            hideProgress();
            swipeRefreshLayout.setRefreshing(false);

            if (status.equals("BANK")) {

                setupListView();

            } else if (status.equals("ELSE")) {

                new MessageDialog(this, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();

            } else if (status.equals("ERROR")) {

                new MessageDialog(this, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();

            } else {

                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server))
                        .show();
            }

        } catch (Exception e) {

            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Runs each time a "BANK" result arrives and gives the list a new adapter built from the
     * current AppState.banks.
     */
    public void setupListView() {

        try {

            StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.activity_stickylistheaders_listview);

            bankAdapter = new BankAccountAdapter(this, AppState.banks);

            stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });

            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Filters with the search text lowercased in the default locale.
                    bankAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });

            // The bank adapter is wrapped for fade-in, then decorated for sticky headers. Both
            // animators wait 500 ms, and the list receives the outer decorator.
            stickyAdapter = new AlphaInAnimationAdapter(bankAdapter);
            StickyListHeadersAdapterDecorator animAdapter = new StickyListHeadersAdapterDecorator(stickyAdapter);

            animAdapter.setListViewWrapper(new StickyListHeadersListViewWrapper(stickyList));
            assert stickyAdapter.getViewAnimator() != null;
            stickyAdapter.getViewAnimator().setInitialDelayMillis(500);

            assert animAdapter.getViewAnimator() != null;
            animAdapter.getViewAnimator().setInitialDelayMillis(500);

            stickyList.setAdapter(animAdapter);

        } catch (Exception e) {

            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Finishes this activity directly; the toolbar's back arrow also ends up here.
        BankDetailsActivity.this.finish();
    }


    @Override
    public void onClick(View v) {

        try {

            switch (v.getId()) {

                case R.id.search_btn:

                    searchBar.setVisibility(View.VISIBLE);

                    break;

                case R.id.search_x:

                    searchBar.setVisibility(View.GONE);

                    try {

                        // Best effort: any exception is dropped, and the window mode set next
                        // keeps the keyboard hidden anyway.
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);

                    } catch (Exception e) { }

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Once setupListView has added its watcher, clearing the text resets the
                    // filter to empty.
                    searchField.setText("");

                    break;
            }

        } catch (Exception e) {

            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the keyboard down when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_bank);

        context = this;
        callback = this;
        sessionManager = new SessionManager2(getApplicationContext());

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_BANK_DETAILS);
        setSupportActionBar(toolbar);
        // The toolbar gets a back arrow whose click goes through onBackPressed, which only
        // finishes the activity.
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

        // Created before fetchBankDetails, which sets its message and shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // The first load runs here, before the refresh listener is attached.
        fetchBankDetails();

        try {

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {

                    // Fetches again unconditionally. The swipe turned the spinner on, and
                    // onOpcodeUpdate or the no-network branch turns it off.
                    fetchBankDetails();
                }
            });

        } catch (Exception e) {

            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

    }
}
