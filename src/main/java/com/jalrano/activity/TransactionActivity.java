/*
 * Screen that looks up transactions by ID and shows the result in an animated sticky-header list
 * with a local text filter. A click on search_btn1 validates the ID field, then searchTransactions
 * sends the session token, ID and app code through TransactionHistoryFetcher, with this activity
 * as the OpcodeListener. The answer arrives in onOpcodeUpdate, which closes the progress dialog.
 * On status TRANS it rebuilds the list from the shared AppState.transactions; other statuses show
 * an error dialog. A separate search bar, opened and closed by its own buttons, filters the
 * current adapter as the user types.
 */
package com.jalrano.activity;

import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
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

import unnamed.OpcodeListener;
import unnamed.NetworkUtils;
import unnamed.TransactionHistoryFetcher;
import unnamed.AppState;
import unnamed.MessageDialog;
import unnamed.BaseActivity;
import unnamed.TransactionListAdapter;
import unnamed.SessionManager2;
import unnamed.AppConstants;

public class TransactionActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {

    public static final String TAG = TransactionActivity.class.getSimpleName();
    Context context;
    /**
     * Set to this activity in onCreate and handed to the fetcher, so responses come back to
     * onOpcodeUpdate.
     */
    OpcodeListener callback;
    AlphaInAnimationAdapter stickyAdapter;
    private Toolbar toolbar;
    private TransactionListAdapter transactionAdapter;
    private SessionManager2 session;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinator;
    private LinearLayout searchBar;
    private EditText searchField;
    private EditText searchTransField;

    /**
     * Offline, no request is sent and no loader appears, only a dialog. Online, the progress
     * dialog stays up until onOpcodeUpdate hides it. Because the dialog is not cancelable, the
     * screen is blocked until a response arrives.
     */
    private void searchTransactions(String transactionID) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.loadingMessage);
                showProgress();
                Map<String, String> dataParams = new HashMap<String, String>();
                dataParams.put(AppConstants.keySessionToken,
                        session.getToken());
                dataParams.put(AppConstants.keyTransactionId, transactionID);
                dataParams.put(AppConstants.keyAppCode, AppConstants.appCode);
                TransactionHistoryFetcher.getInstance(context).sendRequest(callback,
                        AppConstants.transactionUrl, dataParams);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for an ID with at least one non-whitespace character. For example, "   "
     * trims to length 0, shows the enter_trans_search dialog and returns false.
     */
    private boolean validateSearchInput() {
        boolean isValid = false;
        try {
            if (searchTransField.getText().toString().trim().length() < 1) {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.enter_trans_search)).show();
            } else {
                isValid = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * The isShowing checks mean a second show does not open the dialog twice and a hide never
     * dismisses a closed dialog.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens, even though the layout holds text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_transaction);
        context = this;
        callback = this;
        session = new SessionManager2(context);
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.transactionTitle);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                onBackPressed();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);
        searchTransField = (EditText) findViewById(R.id.search_trans);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so back cannot close the loader while a request is in flight.
        progressDialog.setCancelable(false);
        findViewById(R.id.search_btn1).setOnClickListener(this);
    }

    @Override
    public void onOpcodeUpdate(String status, String message) {
        try {
            // Hidden first, so every outcome leaves no loader behind.
            hideProgress();
            // ELSE and ERROR both show the message passed in. Any other status, including an
            // unknown one, shows the generic server string.
            if (status.equals("TRANS")) {
                setupTransactionList();
            } else if (status.equals("ELSE")) {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            } else if (status.equals("ERROR")) {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter on each TRANS response, so the list shows only what
     * AppState.transactions holds now. The filter watcher is added only when that list is
     * non-empty, and watchers build up across calls. Each one reads the transactionAdapter field
     * when the text changes, so all of them filter the newest adapter.
     */
    public void setupTransactionList() {
        try {
            StickyListHeadersListView stickyList =
                    (StickyListHeadersListView) findViewById(R.id.activity_stickylistheaders_listview);
            transactionAdapter =
                    new TransactionListAdapter(context, AppState.transactions);
            stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                }
            });
            if (AppState.transactions.size() > 0) {
                searchField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                              int arg3) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                                  int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        transactionAdapter.filter(searchField.getText().toString()
                                .toLowerCase(Locale.getDefault()));
                    }
                });
            }
            // The plain adapter gets fade-in animation first, then the decorator adds
            // sticky-header support. The list view wrapper gives the decorator the list to
            // animate. Both animators wait 500 ms before the first item animates.
            stickyAdapter = new AlphaInAnimationAdapter(transactionAdapter);
            StickyListHeadersAdapterDecorator animationAdapter = new StickyListHeadersAdapterDecorator(stickyAdapter);
            animationAdapter.setListViewWrapper(new StickyListHeadersListViewWrapper(stickyList));
            assert stickyAdapter.getViewAnimator() != null;
            stickyAdapter.getViewAnimator().setInitialDelayMillis(500);
            assert animationAdapter.getViewAnimator() != null;
            animationAdapter.getViewAnimator().setInitialDelayMillis(500);
            stickyList.setAdapter(animationAdapter);
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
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
                    // The keyboard hide has its own try so that a failure there still lets the
                    // filter reset below run.
                    try {
                        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {

                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Clearing the filter text fires afterTextChanged with an empty string on any
                    // attached watcher, so the list filter resets along with the bar.
                    searchField.setText("");
                    break;
                case R.id.search_btn1:
                    try {
                        // Only a valid ID sends a request and clears the field; the soft-input
                        // mode is reset in both cases.
                        if (validateSearchInput()) {
                            searchTransactions(searchTransField.getText().toString().trim());
                            searchTransField.setText("");
                            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        // Any exception in this branch also clears the ID field. This includes the
                        // one raised when getCurrentFocus returns null because no view has focus.
                        searchTransField.setText("");
                        FirebaseCrash.log(TAG);
                        com.google.firebase.crash.FirebaseCrash.report(e);
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
