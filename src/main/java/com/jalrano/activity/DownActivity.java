/*
 * Shows a list of downline records for the signed-in user, filtered by a from date, a to date and
 * a user picked from a spinner. On start it fills the spinner with a placeholder, sets both date
 * fields to today and sends a user-list request. A search click or a pull-to-refresh checks the
 * two dates and the user, then sends a search request. Both requests answer through
 * onOpcodeUpdate, which reads the shared AppState lists to refill the spinner or rebuild the list.
 * The picker fields, selectedUser and userId carry the filter between the dialogs, the validators
 * and the requests.
 */
package com.jalrano.activity;

import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.ComplaintDetails;
import unnamed.DataLoadedListener;
import unnamed.DownlineAdapter;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.OperatorLookup;
import unnamed.SessionManager2;
import unnamed.TransactionListRequest;
import unnamed.UserListRequest;

/**
 * The activity is its own click handler and request listener. onCreate stores this in
 * responseListener and errorListener, which are then handed to the requests and to
 * DownlineAdapter.
 */
public class DownActivity extends BaseActivity implements DataLoadedListener, OpcodeListener, View.OnClickListener {

    public static final String TAG = DownActivity.class.getSimpleName();
    Context context;
    OpcodeListener responseListener;
    DataLoadedListener errorListener;
    AlphaInAnimationAdapter baseAdapter;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout fromDateLayout;
    private EditText fromDateField;
    private TextInputLayout toDateLayout;
    private EditText toDateField;
    private LinearLayout searchBar;
    private EditText searchField;
    /**
     * Date picker state. Months are zero-based, as Calendar.MONTH and DatePickerDialog use them.
     * onCreate replaces these starting values with today's date before any picker can open.
     */
    private int fromDay = 1;
    private int fromMonth = 1;
    private int fromYear = 2016;
    private int toDay = 1;
    private int toMonth = 1;
    private int toYear = 2016;
    private Calendar calendar;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    private Spinner statusSpinner;
    /**
     * Placeholder shown as spinner item 0. validateUser compares selectedUser against the same
     * literal, so the two texts must stay equal.
     */
    private String defaultUser = "--Select User--";
    /**
     * Sent as the user parameter of a search. It stays "0" until a spinner selection is looked up
     * through OperatorLookup.lookupUsername.
     */
    private String userId = "0";
    private String selectedUser = "--Select User--";
    private OperatorLookup statusHelper;
    private ArrayList<String> userNames;
    private DownlineAdapter listAdapter;
    private SessionManager2 session;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefresh;

    private void requestFocusWithKeyboard(View view) {
        // The soft input mode changes only when the view actually takes focus, so the keyboard is
        // not forced open for a view that refused focus.
        if (view.requestFocus())
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Sends one search request with the given filter. The reply comes back through onOpcodeUpdate,
     * where a "DOWN" opcode rebuilds the list. With no network, the swipe indicator is stopped and
     * a dialog is shown, because no reply will arrive to stop it.
     */
    private void searchDownloads(String action, String type, String fromDate, String toDate, String user, boolean showFlag) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // The progress dialog shows only when showFlag is true. Callers pass
                // AppConstants.isEnabledDefault, which showList sets to true once a list has been drawn.
                if (showFlag) {
                    progressDialog.setMessage(AppConstants.loadingMessage);
                    showProgress();
                }
                // The user id comes from the session and identifies the caller. The user argument
                // is the downline member being filtered on.
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.userIdKey, session.getUserId());
                params.put(AppConstants.actionKey, action);
                params.put(AppConstants.typeKey, type);
                params.put(AppConstants.fromDateKey, fromDate);
                params.put(AppConstants.toDateKey, toDate);
                params.put(AppConstants.userKey, user);
                params.put(AppConstants.sourceKey, AppConstants.sourceValue);
                TransactionListRequest.getInstance(this).send(responseListener, AppConstants.searchEndpoint, params);
            } else {
                // Without this, a pull-to-refresh started by the user would keep spinning, because
                // only onOpcodeUpdate clears it otherwise.
                swipeRefresh.setRefreshing(false);
                new MessageDialog(this, 3)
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

    private boolean validateUser() {
        try {
            // Compares against the placeholder literal. Any real name passes, even when its lookup
            // gave no id.
            if (selectedUser.equals("--Select User--")) {
                new MessageDialog(context, 3)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(context.getResources().getString(R.string.select_user))
                        .show();
            } else {
                return true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return false;
    }

    private void showFromDatePicker() {
        try {
            // Each call builds a new dialog that opens on the last date picked, or on today before
            // any pick.
            fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                    // DatePickerDialog gives a zero-based month, so month index 2 with day 5
                    // becomes the string "3/5/" followed by the year. The field then shows it in
                    // AppConstants.dateFormat.
                    Date date = new Date(month + 1 + "/" + day + "/" + year);
                    fromDateField.setText(new SimpleDateFormat(
                            AppConstants.dateFormat).format(date));
                    // The zero-based month is stored unchanged, so the next dialog opens on the
                    // same date.
                    fromYear = year;
                    fromMonth = month;
                    fromDay = day;
                }
            }, fromYear, fromMonth, fromDay);
            fromDatePicker.show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private void showToDatePicker() {
        try {
            // Mirrors showFromDatePicker for the to-date field and its own picker state.
            toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                    Date date = new Date(month + 1 + "/" + day + "/" + year);
                    toDateField.setText(new SimpleDateFormat(AppConstants.dateFormat).format(date));
                    toYear = year;
                    toMonth = month;
                    toDay = day;
                }
            }, toYear, toMonth, toDay);
            toDatePicker.show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * An empty field and a field that fails OperatorLookup.isValidDate get the same error
     * message, and both move focus and the keyboard to the field. Only a passing value clears the
     * error.
     */
    private boolean validateFromDate() {
        if (fromDateField.getText().toString().trim().length() < 1) {
            fromDateLayout.setError(getString(R.string.err_msg_date));
            requestFocusWithKeyboard(fromDateField);
        } else if (!statusHelper.isValidDate(fromDateField.getText().toString().trim())) {
            fromDateLayout.setError(getString(R.string.err_msg_date));
            requestFocusWithKeyboard(fromDateField);
        } else {
            fromDateLayout.setErrorEnabled(false);
            return true;
        }
        return false;
    }

    /**
     * Follows the same rules as validateFromDate, but for the to-date field and its layout.
     */
    private boolean validateToDate() {
        if (toDateField.getText().toString().trim().length() < 1) {
            toDateLayout.setError(getString(R.string.err_msg_date));
            requestFocusWithKeyboard(toDateField);
        } else if (!statusHelper.isValidDate(toDateField.getText().toString().trim())) {
            toDateLayout.setError(getString(R.string.err_msg_date));
            requestFocusWithKeyboard(toDateField);
        } else {
            toDateLayout.setErrorEnabled(false);
            return true;
        }
        return false;
    }

    /**
     * Asks for the list of users that fills the spinner. A "DOWNUSER" reply in onOpcodeUpdate
     * triggers populateUserSpinner. Progress shows through the swipe indicator, not the progress
     * dialog.
     */
    private void fetchDownloads() {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                swipeRefresh.setRefreshing(true);
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.userIdKey, session.getUserId());
                params.put(AppConstants.sourceKey, AppConstants.sourceValue);
                UserListRequest.getInstance(this).send(responseListener, AppConstants.downloadsEndpoint, params);
            } else {
                swipeRefresh.setRefreshing(false);
                new MessageDialog(this, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            // Clears the swipe indicator here too, since a thrown request never calls
            // onOpcodeUpdate.
            swipeRefresh.setRefreshing(false);
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private void showProgress() {
        // Both helpers check isShowing first, so repeated calls from overlapping requests neither
        // show twice nor dismiss a hidden dialog.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Item 0 is always the placeholder, and names from AppState.users follow in order from
     * index 1. With no complaints, the spinner holds only the placeholder, so validateUser keeps
     * failing until data arrives.
     */
    private void populateUserSpinner() {
        try {
            if (AppState.users != null && AppState.users.size() > 0) {
                userNames = new ArrayList<String>();
                userNames.add(0, defaultUser);
                // i walks AppState.users and j is always i + 1, shifted past the placeholder. With
                // three users, the list ends with four entries, and the user at i = 2 lands at j =
                // 3.
                for (int i = 0, j = 1; i < AppState.users.size(); i++, j++) {
                    userNames.add(j, AppState.users.get(i).getName());
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, userNames);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                statusSpinner.setAdapter(dataAdapter);
            } else {
                userNames = new ArrayList<String>();
                userNames.add(0, defaultUser);
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, userNames);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                statusSpinner.setAdapter(dataAdapter);
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDataLoaded(ComplaintDetails complain) {

    }

    @Override
    public void onOpcodeUpdate(String opcode, String desc) {
        try {
            // Both indicators are cleared before branching, so every reply, error included, ends
            // the loading state.
            hideProgress();
            swipeRefresh.setRefreshing(false);

            // populateUserSpinner and showList read AppState rather than desc, so the shared
            // AppState lists must already hold the new data when these opcodes arrive.
            if (opcode.equals("DOWNUSER")) {
                populateUserSpinner();
            } else if (opcode.equals("DOWN")) {
                showList();
            } else if (opcode.equals("ELSE")) {
                new MessageDialog(this, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(desc)
                        .show();
            } else if (opcode.equals("ERROR")) {
                new MessageDialog(this, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(desc)
                        .show();
            } else {
                // An unknown opcode ignores desc and shows the generic server message instead.
                new MessageDialog(this, 3)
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
     * Rebuilds the list from AppState.downlineItems, using the current date fields and userId. Each
     * call adds another TextWatcher to searchField, and every watcher filters the adapter that was
     * current when it was made.
     */
    public void showList() {
        try {
            StickyListHeadersListView stickyList  = (StickyListHeadersListView) findViewById(R.id.activity_stickylistheaders_listview);
            stickyList.setBackgroundResource(R.drawable.login_travel_register);
            // Once a list has been drawn, later searches pass true as showFlag, and the progress
            // dialog appears.
            AppConstants.isEnabledDefault = true;
            // The adapter gets a snapshot of the current date texts and userId. Changing the
            // fields afterwards does not affect it until showList runs again.
            listAdapter = new DownlineAdapter(this, AppState.downlineItems, errorListener, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), userId);
            stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                }
            });
            // Capture Text in EditText
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {

                    // The query is lowercased with the default locale before it reaches
                    // DownlineAdapter.filter.
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    listAdapter.filter(text);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            // Wrapping order: DownlineAdapter inside the alpha fade-in adapter, inside the
            // sticky-header decorator. The decorator is linked to the list through the wrapper,
            // and both animators wait 500 ms before the first item animates.
            baseAdapter = new AlphaInAnimationAdapter(listAdapter);
            StickyListHeadersAdapterDecorator animAdapter = new StickyListHeadersAdapterDecorator(baseAdapter);
            StickyListHeadersListViewWrapper listItemAnimator = new StickyListHeadersListViewWrapper(stickyList);
            animAdapter.setListViewWrapper(listItemAnimator);
            assert baseAdapter.getViewAnimator() != null;
            baseAdapter.getViewAnimator().setInitialDelayMillis(500);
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
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.search_btn:
                    // Only reveals the search bar. Filtering starts when text is typed into
                    // searchField.
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                case R.id.search_x:
                    // The keyboard is hidden with a best-effort call. The soft input mode is then
                    // forced hidden even if that call failed.
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Clearing the text fires the watchers that showList added, so the list is
                    // filtered with an empty query.
                    searchField.setText("");
                    break;
                case R.id.date_icon1:
                    showFromDatePicker();
                    break;
                case R.id.date_icon2:
                    showToDatePicker();
                    break;
                case R.id.icon_search:
                    try {
                        // The checks short-circuit in order from date, to date, then user, so only
                        // the first failing check shows its error or dialog.
                        if (validateFromDate() && validateToDate() && validateUser()) {
                            searchDownloads(AppConstants.searchAction,
                                    AppConstants.searchType,
                                    fromDateField.getText().toString().trim(),
                                    toDateField.getText().toString().trim(),
                                    userId,
                                    AppConstants.isEnabledDefault);
                        }
                        // The keyboard is hidden whether or not the search was sent.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    break;
                default:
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
        // The keyboard stays hidden on entry, even though date fields can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_down);
        context = this;
        responseListener = this;
        errorListener = this;

        session = new SessionManager2(getApplicationContext());
        statusHelper = new OperatorLookup(getApplicationContext());

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange,
                R.color.swipe_green, R.color.swipe_blue);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.toolbarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);

        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        fromDateLayout = (TextInputLayout) findViewById(R.id.input_layout_date1);
        fromDateField = (EditText) findViewById(R.id.inputDate1);
        toDateLayout = (TextInputLayout) findViewById(R.id.input_layout_date2);
        toDateField = (EditText) findViewById(R.id.inputDate2);
        statusSpinner = (Spinner) findViewById(R.id.status);

        // The listener is set before populateUserSpinner, so the selection of the new adapter is
        // captured in selectedUser.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    selectedUser = statusSpinner.getSelectedItem().toString();
                    // userNames is null until populateUserSpinner builds it. The lookup is skipped
                    // until then, and userId keeps its "0" default.
                    if (userNames != null) {
                        userId = statusHelper.lookupUsername(context, selectedUser);
                    }
                } catch (Exception e) {
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Gives the spinner at least the placeholder before any reply, using whatever
        // AppState.users already holds.
        populateUserSpinner();

        calendar = Calendar.getInstance();

        // Both picker states start on today, with a zero-based month, to match the texts set just
        // below.
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);

        // The texts are set before the watchers are attached, so this first fill does not run
        // validation.
        fromDateField.setText(new SimpleDateFormat(AppConstants.dateFormat).format(new Date(System.currentTimeMillis())));
        toDateField.setText(new SimpleDateFormat(AppConstants.dateFormat).format(new Date(System.currentTimeMillis())));
        // From here on, every edit to a date field rechecks that field alone.
        fromDateField.addTextChangedListener(new DateTextWatcher(fromDateField));
        toDateField.addTextChangedListener(new DateTextWatcher(toDateField));

        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);

        // Requested after all views and listeners exist, since the reply touches the spinner and
        // swipeRefresh.
        fetchDownloads();

        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh repeats the current search with the same checks as the search
                    // icon.
                    if (validateFromDate() && validateToDate() && validateUser()) {
                        searchDownloads(AppConstants.searchAction,
                                AppConstants.searchType,
                                fromDateField.getText().toString().trim(),
                                toDateField.getText().toString().trim(),
                                userId,
                                AppConstants.isEnabledDefault);
                    } else {
                        // A failed check sends no request, so the indicator the gesture started
                        // must be stopped here.
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

    }

    /**
     * Watches one date field. The view id chosen at construction decides which validator runs
     * after each edit.
     */
    class DateTextWatcher implements TextWatcher {
        private View view;

        private DateTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            try {
                // A view with any other id is ignored.
                switch (view.getId()) {
                    case R.id.inputDate1:
                        validateFromDate();
                        break;
                    case R.id.inputDate2:
                        validateToDate();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                FirebaseCrash.log(TAG);
                FirebaseCrash.report(e);
                e.printStackTrace();
            }
        }

    }
}
