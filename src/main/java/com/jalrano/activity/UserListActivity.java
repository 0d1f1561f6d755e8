/*
 * Screen listing users of one type, chosen by an intent extra, with pull-to-refresh, a name search
 * and a local text filter. onCreate resolves userType and the toolbar title, then loadUsers
 * requests that type's list through UserListRequest2. A swipe repeats that request, and the search
 * click sends a name lookup through UserBasicListRequest. Both requests report to this activity as
 * OpcodeListener. onOpcodeUpdate closes the loader and refresh spinner, then rebuilds the list
 * from the shared AppState.userList on status USER or shows an error dialog. Setting up the list
 * also sets the shared AppConstants.isEnabledDefault to true.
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

import unnamed.OpcodeListener;
import unnamed.NetworkUtils;
import unnamed.UserListRequest2;
import unnamed.UserBasicListRequest;
import unnamed.AppState;
import unnamed.MessageDialog;
import unnamed.BaseActivity;
import unnamed.UserListAdapter;
import unnamed.SessionManager2;
import unnamed.AppConstants;

public class UserListActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {

    public static final String TAG = UserListActivity.class.getSimpleName();
    Context context;
    AlphaInAnimationAdapter stickyAdapter;
    OpcodeListener callback;
    private Toolbar toolbar;
    private UserListAdapter userAdapter;
    private SessionManager2 session;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinator;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout searchBar;
    private EditText searchField;
    private EditText userNameField;
    /**
     * Default type when no extra is passed. This field is the value sent with every list request
     * and picks the toolbar title.
     */
    private String userType = "Vendor";

    /**
     * The request carries the userType field, the session token and the app code. firstTime only
     * decides whether the progress dialog appears; for example, a swipe with showLoaderOnRefresh
     * false relies on the swipe spinner alone. Offline, the spinner is stopped so a swipe does not
     * leave it running, and a dialog explains why.
     */
    private void loadUsers(String usertype, String userId, boolean firstTime) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                if (firstTime) {
                    progressDialog.setMessage(AppConstants.loadingMessage);
                    showProgress();
                }
                Map<String, String> dataParams = new HashMap<String, String>();
                dataParams.put(AppConstants.keySessionToken,
                        session.getToken());
                dataParams.put(AppConstants.keyUserType, userType);
                dataParams.put(AppConstants.keyAppCode, AppConstants.appCode);
                UserListRequest2.getInstance(getApplicationContext()).sendRequest(callback,
                        AppConstants.userListUrl, dataParams);
            } else {
                refreshLayout.setRefreshing(false);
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
     * Name lookup. The search click always passes firstTime as true, so the progress dialog shows.
     * Unlike loadUsers, the offline branch leaves the refresh spinner alone.
     */
    private void searchUsers(String userName, String userId, boolean firstTime) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                if (firstTime) {
                    progressDialog.setMessage(AppConstants.loadingMessage);
                    showProgress();
                }
                Map<String, String> dataParams = new HashMap<String, String>();
                dataParams.put(AppConstants.keySessionToken,
                        session.getToken());
                dataParams.put(AppConstants.keyUserName, userName);
                dataParams.put(AppConstants.keyAppCode, AppConstants.appCode);
                UserBasicListRequest.getInstance(getApplicationContext()).sendRequest(callback,
                        AppConstants.userSearchUrl, dataParams);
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
     * True only when the name field holds a non-blank value. For example, "  " fails, shows the
     * username_name dialog and sends nothing.
     */
    private boolean validateSearchInput() {
        boolean isValid = false;
        try {
            if (userNameField.getText().toString().trim().length() < 1) {
                new MessageDialog(context, 3)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(context.getResources().getString(R.string.username_name)).show();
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
     * The isShowing checks keep a second show from opening the dialog twice and keep a hide from
     * dismissing a closed dialog.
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
        // Keeps the keyboard closed on entry even though the layout has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_user);
        context = this;
        callback = this;
        session = new SessionManager2(getApplicationContext());
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        // Has to be looked up before the first loadUsers below, whose offline branch stops this
        // spinner.
        refreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        refreshLayout.setColorSchemeResources(R.color.swipe_orange,
                R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        session = new SessionManager2(getApplicationContext());
        try {
            // getString with a default keeps "Vendor" when the extra is missing. A failure reading
            // the extras is only printed, and the default stays in place.
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                userType = extras.getString(AppConstants.EXTRA_USER_TYPE, userType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Maps the user type to the list title. Any value other than the three known ones gets the
        // user_list_S title.
        if (userType.equals("Vendor")) {
            toolbar.setTitle(getResources().getString(R.string.user_list_V));
        } else if (userType.equals("Dealer")) {
            toolbar.setTitle(getResources().getString(R.string.user_list_D));
        } else if (userType.equals("MDealer")) {
            toolbar.setTitle(getResources().getString(R.string.user_list_MD));
        } else {
            toolbar.setTitle(getResources().getString(R.string.user_list_S));
        }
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
        // Created before the first loadUsers, because that call may show it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // The first load shows the loader according to AppConstants.isEnabledDefault. Pull-to-refresh
        // uses showLoaderOnRefresh instead.
        loadUsers(AppConstants.defaultUserType,
                AppConstants.defaultUserId, AppConstants.isEnabledDefault);
        try {
            // A swipe repeats the list request for the current userType. The spinner stops either
            // in onOpcodeUpdate or in the offline branch of loadUsers.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadUsers(AppConstants.defaultUserType,
                            AppConstants.defaultUserId, AppConstants.showLoaderOnRefresh);
                }
            });
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
        // Only the search click reads this field, so assigning it after the first request does not
        // affect loading.
        userNameField = (EditText) findViewById(R.id.user_name);
        findViewById(R.id.search).setOnClickListener(this);
    }

    @Override
    public void onOpcodeUpdate(String status, String message) {
        try {
            // The loader and the swipe spinner both stop before the status is checked, so neither
            // is left running after any response.
            hideProgress();
            refreshLayout.setRefreshing(false);
            // ELSE and ERROR show the message passed in. Any other status shows the generic server
            // string.
            if (status.equals("USER")) {
                setupUserList();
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
     * Rebuilds the adapter from AppState.userList on each USER response, so the newest list or
     * search result replaces the old one. A text watcher is added on every call, with no check for
     * list size, and watchers build up. Each one reads userAdapter when the text changes, so all
     * of them filter the newest adapter.
     */
    public void setupUserList() {
        try {
            StickyListHeadersListView stickyList =
                    (StickyListHeadersListView) findViewById(R.id.activity_stickylistheaders_listview);
            stickyList.setBackgroundResource(R.drawable.background_media);
            // isEnabledDefault lives on AppConstants, not on this instance. Once any list has
            // loaded, later openings of this screen pass true to the first loadUsers and show the
            // loader.
            AppConstants.isEnabledDefault = true;
            userAdapter =
                    new UserListAdapter(UserListActivity.this, AppState.userList, null);
            stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                }
            });
            // Same view that onCreate already found; looked up again before attaching the watcher.
            searchField = (EditText) findViewById(R.id.search_field);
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
                    userAdapter.filter(searchField.getText().toString()
                            .toLowerCase(Locale.getDefault()));
                }
            });
            // The plain adapter gets fade-in animation first, then the decorator adds
            // sticky-header support, and the wrapper gives the decorator the list to animate. Both
            // animators wait 500 ms before the first item animates.
            stickyAdapter = new AlphaInAnimationAdapter(userAdapter);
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
                    // The keyboard hide is isolated, so a failure there is only printed and the
                    // filter is still cleared below.
                    try {
                        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Empty text fires every attached watcher with an empty filter string,
                    // resetting the list filter.
                    searchField.setText("");
                    break;
                case R.id.search:
                    try {
                        // Only a non-blank name sends a request and clears the field; the keyboard
                        // is hidden in both cases, using the search bar's window token.
                        if (validateSearchInput()) {
                            searchUsers(userNameField.getText().toString().trim(),
                                    null, true);
                            userNameField.setText("");
                        }
                        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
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
