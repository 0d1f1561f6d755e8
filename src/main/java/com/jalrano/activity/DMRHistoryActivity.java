/*
 * Lets the user filter DMR transaction history by date range, mobile number and status, sends each
 * query to AppConstants.DMR_HISTORY_URL, and shows the result as a sticky-header list with a text
 * search. onCreate wires the views, fills both date fields with today's date and sends a request
 * with no number or status filter. The search icon, swipe-to-refresh and onDataLoaded send later
 * requests through fetchHistory. Replies reach onOpcodeUpdate, which on "HISTORY" calls
 * showHistoryList to build a new adapter over AppState.transactionHistory with the current filter
 * values. The static AppConstants.isEnabledDefault is shared state: showHistoryList sets it to
 * true, so every fetch after the first shown list opens the progress dialog.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.AppState;
import unnamed.OperatorLookup;
import unnamed.BaseActivity;
import unnamed.ComplaintDetails;
import unnamed.DataLoadedListener;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.SessionManager2;
import unnamed.TransactionHistoryAdapter3;
import unnamed.TransactionHistoryRequest;

public class DMRHistoryActivity extends BaseActivity implements DataLoadedListener, OpcodeListener, View.OnClickListener {

    /**
     * Used as the log message for each FirebaseCrash report in this class.
     */
    public static final String TAG = DMRHistoryActivity.class.getSimpleName();
    Context context;
    private SessionManager2 sessionManager;
    /**
     * onCreate sets both listener fields to this activity: responseListener is passed with each
     * history request, and itemListener is handed to the list adapter.
     */
    OpcodeListener responseListener;
    DataLoadedListener itemListener;
    private TransactionHistoryAdapter3 historyAdapter;
    AlphaInAnimationAdapter animatorAdapter;
    private LinearLayout searchBar;
    private EditText searchField;
    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefresh;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private TextInputLayout fromDateLayout;
    private EditText fromDateField;
    private TextInputLayout toDateLayout;
    private EditText toDateField;
    private TextInputLayout numberLayout;
    private EditText numberField;
    private Spinner statusSpinner;
    /**
     * Text of the selected spinner item, read by search and refresh. fetchHistory sends "ALL" as
     * an empty status. It stays "ALL" until the spinner reports a selection.
     */
    private String statusFilter = "ALL";
    private Calendar calendar;
    private DatePickerDialog fromDateDialog;
    private DatePickerDialog toDateDialog;
    /**
     * The last date chosen in each picker, used to reopen the picker at that date. Months are
     * zero-based, as in Calendar and DatePickerDialog. onCreate replaces these starting values
     * with today.
     */
    private int fromDay = 1, fromMonth = 1, fromYear = 2016;
    private int toDay = 1, toMonth = 1, toYear = 2016;

    /**
     * Sends one history request only when the network is available. When offline, it stops the
     * refresh animation and shows a connection error instead. When a request is sent, the progress
     * dialog and refresh animation stay on until onOpcodeUpdate handles the reply. Any exception
     * is reported to FirebaseCrash and then swallowed.
     */
    private void fetchHistory(final String service, final String action,
                              final String fromDate, final String toDate, final String number,
                              final String status, boolean showProgress) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                if (showProgress) {
                    progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                    showProgress();
                }

                String opcodeStatus;

                // "ALL" means no status filter, so it becomes an empty string. Any other value,
                // including the empty status passed by the initial and onDataLoaded requests, is
                // sent unchanged.
                if (status.equals("ALL")) {
                    opcodeStatus = "";
                } else {
                    opcodeStatus = status;
                }

                // Post parameters
                Map<String, String> postParams = new HashMap<>();
                // The session's user id selects whose history is returned. The number may be
                // empty, because the initial and onDataLoaded requests pass "".
                postParams.put(AppConstants.keyUserId, sessionManager.getUserId());
                postParams.put(AppConstants.PARAM_SERVICE, service);
                postParams.put(AppConstants.PARAM_ACTION, action);
                postParams.put(AppConstants.PARAM_FROM_DATE, fromDate);
                postParams.put(AppConstants.PARAM_TO_DATE, toDate);
                postParams.put(AppConstants.keyMn, number);
                postParams.put(AppConstants.PARAM_STATUS, opcodeStatus);
                postParams.put(AppConstants.PARAM_REQUEST_TYPE, AppConstants.DMR_HISTORY_TYPE);

                // responseListener is this activity, so replies reported to it arrive in
                // onOpcodeUpdate.
                TransactionHistoryRequest.getInstance(DMRHistoryActivity.this)
                        .request(responseListener, AppConstants.DMR_HISTORY_URL, postParams);

            } else {
                // Stop animating the refresh icon
                swipeRefresh.setRefreshing(false);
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
     * Moves focus to a field that failed validation. Only if the field actually took focus does it
     * ask the window to keep the soft keyboard visible.
     */
    private void focusField(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Opens a picker at the last from-date chosen, which is today at first. On confirm, it writes
     * the date into fromDateField in AppConstants.DATE_FORMAT and keeps the picked values for the
     * next opening.
     */
    private void showFromDatePicker() {
        try {
            fromDateDialog = new DatePickerDialog(DMRHistoryActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            // set day of month , month and year value in the edit text
                            Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                            // Setting this text fires DateFieldWatcher, which revalidates the
                            // field and clears any earlier error once the date is valid.
                            fromDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(date));
                            fromYear = year;
                            // Stored zero-based, which is the form the DatePickerDialog
                            // constructor expects when the picker is reopened.
                            fromMonth = monthOfYear;
                            fromDay = dayOfMonth;
                        }
                    }, fromYear, fromMonth, fromDay);

            fromDateDialog.show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Works like showFromDatePicker, but writes to toDateField and keeps its own stored year,
     * month and day.
     */
    private void showToDatePicker() {
        try {
            toDateDialog = new DatePickerDialog(DMRHistoryActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            // set day of month , month and year value in the edit text
                            Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                            // This text change fires the to-date watcher, which revalidates the
                            // field.
                            toDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(date));
                            toYear = year;
                            toMonth = monthOfYear;
                            toDay = dayOfMonth;
                        }
                    }, toYear, toMonth, toDay);

            toDateDialog.show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the field is non-blank and passes OperatorLookup.isValidDate; otherwise it
     * shows an error on the layout and moves focus to the field.
     */
    private boolean validateFromDate() {
        boolean isValid = false;
        if (fromDateField.getText().toString().trim().length() < 1) {
            fromDateLayout.setError(getString(R.string.err_msg_date));
            focusField(fromDateField);
        } else if (!new OperatorLookup(this).isValidDate(fromDateField.getText().toString().trim())) {
            fromDateLayout.setError(getString(R.string.err_msg_date));
            focusField(fromDateField);
        } else {
            fromDateLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * Mirrors validateFromDate for the to-date field and layout. It returns true only for
     * non-blank text accepted by OperatorLookup.isValidDate; otherwise it sets an error and moves
     * focus to the field.
     */
    private boolean validateToDate() {
        boolean isValid = false;
        if (toDateField.getText().toString().trim().length() < 1) {
            toDateLayout.setError(getString(R.string.err_msg_date));
            focusField(toDateField);
        } else if (!new OperatorLookup(this).isValidDate(toDateField.getText().toString().trim())) {
            toDateLayout.setError(getString(R.string.err_msg_date));
            focusField(toDateField);
        } else {
            toDateLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * Both helpers check isShowing first, so repeated calls never show the dialog twice or dismiss
     * one that is already hidden.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Reruns the query with the current dates but a blank number and status, so the number and
     * status filters are dropped for this request.
     */
    @Override
    public void onDataLoaded(ComplaintDetails complain) {
        fetchHistory(AppConstants.HISTORY_SERVICE, AppConstants.HISTORY_ACTION, fromDateField.getText().toString().trim(),
                toDateField.getText().toString().trim(), "", "", AppConstants.isEnabledDefault);
    }

    /**
     * Ends both loading indicators whatever the reply, then branches on the opcode. "HISTORY"
     * rebuilds the list, "ERROR" shows the message that came with it, and any other opcode shows
     * the generic server error string.
     */
    @Override
    public void onOpcodeUpdate(String currentOpcode, String message) {
        try {
            hideProgress();
            swipeRefresh.setRefreshing(false);
            if (currentOpcode.equals("HISTORY")) {
                showHistoryList();
            } else if (currentOpcode.equals("ERROR")) {
                new MessageDialog(context, 3)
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

    public void showHistoryList() {

        try {
            StickyListHeadersListView stickyList = (StickyListHeadersListView) this.findViewById(R.id.activity_stickylistheaders_listview);

            // Set before the list is built, so every later search, refresh or reload shows the
            // progress dialog.
            AppConstants.isEnabledDefault = true;

            // The current filter values are passed to the adapter along with AppState.transactionHistory,
            // which is expected to have been filled before the "HISTORY" opcode arrives.
            historyAdapter = new TransactionHistoryAdapter3(DMRHistoryActivity.this,
                    AppState.transactionHistory, itemListener,
                    fromDateField.getText().toString().trim(),
                    toDateField.getText().toString().trim(),
                    numberField.getText().toString().trim(), statusFilter);

            // Item clicks are received but have no effect.
            stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Lowercases the search text with the device's default locale. The watcher
                    // reads the historyAdapter field at call time, so it filters the adapter built
                    // most recently.
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    historyAdapter.filter(text);
                }
            });

            // The adapter is wrapped first in a fade-in animator and then in a sticky-header
            // decorator. The decorator gets a wrapper around stickyList before it is set as the
            // list's adapter. Both animators wait 500 ms before the first animation starts.
            animatorAdapter = new AlphaInAnimationAdapter(historyAdapter);
            StickyListHeadersAdapterDecorator animationAdapter = new StickyListHeadersAdapterDecorator(animatorAdapter);
            animationAdapter.setListViewWrapper(new StickyListHeadersListViewWrapper(stickyList));
            assert animatorAdapter.getViewAnimator() != null;
            animatorAdapter.getViewAnimator().setInitialDelayMillis(500);
            assert animationAdapter.getViewAnimator() != null;
            animationAdapter.getViewAnimator().setInitialDelayMillis(500);
            stickyList.setAdapter(animationAdapter);

        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }


    /**
     * Dispatches clicks by view id. Ids not listed here fall through with no effect.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                // Closing the search bar hides the keyboard and clears the search text. Once a
                // list has been shown, clearing the text fires the search watcher with an empty
                // query.
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception ignored) {
                    }
                    // Forces the keyboard to stay hidden, undoing the always-visible mode that
                    // focusField may have set.
                    this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    searchField.setText("");
                    break;
                case R.id.icon_search:
                    try {
                        // The && stops at the first invalid date, so only that field shows an
                        // error and no request is sent. The keyboard is hidden in either case.
                        if (validateFromDate() && validateToDate()) {
                            fetchHistory(AppConstants.HISTORY_SERVICE, AppConstants.HISTORY_ACTION, fromDateField.getText().toString().trim(),
                                    toDateField.getText().toString().trim(), numberField.getText().toString().trim(), statusFilter, AppConstants.isEnabledDefault);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception ignored) {
                    }
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    break;
                case R.id.date_icon1:
                    showFromDatePicker();
                    break;
                case R.id.date_icon2:
                    showToDatePicker();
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
        // The keyboard starts hidden; focusField switches it to always visible only when a date
        // fails validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_history);
        context = DMRHistoryActivity.this;
        responseListener = this;
        itemListener = this;
        sessionManager = new SessionManager2(getApplicationContext());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.dmr_history));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Handle the click on the back arrow click
                onBackPressed();
            }
        });

        // Search Field
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);

        // Not cancelable, so the user cannot dismiss it while loading; only hideProgress closes
        // it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        fromDateLayout = (TextInputLayout) findViewById(R.id.input_layout_date1);
        fromDateField = (EditText) findViewById(R.id.inputDate1);
        toDateLayout = (TextInputLayout) findViewById(R.id.input_layout_date2);
        toDateField = (EditText) findViewById(R.id.inputDate2);
        numberLayout = (TextInputLayout) findViewById(R.id.input_layout_number);
        numberField = (EditText) findViewById(R.id.inputnumber);
        statusSpinner = (Spinner) findViewById(R.id.status);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Only updates statusFilter. The new status takes effect on the next search or
                    // refresh, not immediately.
                    statusFilter = statusSpinner.getSelectedItem().toString();
                } catch (Exception e) {
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A single Calendar snapshot seeds both pickers at today's date.
        calendar = Calendar.getInstance();
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);

        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);

        // Both fields are filled before the DateFieldWatchers are attached, so this initial text
        // does not trigger validation or errors.
        fromDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(new Date(System.currentTimeMillis())));
        toDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(new Date(System.currentTimeMillis())));

        fromDateField.addTextChangedListener(new DateFieldWatcher(fromDateField));
        toDateField.addTextChangedListener(new DateFieldWatcher(toDateField));

        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);

        // The first load uses today for both dates, with no number or status filter.
        fetchHistory(AppConstants.HISTORY_SERVICE, AppConstants.HISTORY_ACTION, fromDateField.getText().toString().trim(),
                toDateField.getText().toString().trim(), "", "", AppConstants.isEnabledDefault);

		/* SwipeRefreshLayout */
        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // When validation fails, no request is made, so nothing else would stop the
                    // refresh animation; it is stopped here instead of in onOpcodeUpdate.
                    if (validateFromDate() && validateToDate()) {
                        fetchHistory(AppConstants.HISTORY_SERVICE, AppConstants.HISTORY_ACTION, fromDateField.getText().toString().trim(),
                                toDateField.getText().toString().trim(), numberField.getText().toString().trim(), statusFilter, AppConstants.isEnabledDefault);
                    } else {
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
     * Revalidates a date field after every edit, choosing the check by the watched view's id.
     * Views with any other id are ignored, and errors are reported to FirebaseCrash.
     */
    class DateFieldWatcher implements TextWatcher {

        private View view;

        private DateFieldWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable s) {
            try {
                switch (view.getId()) {
                    case R.id.inputDate1:
                        validateFromDate();
                        break;
                    case R.id.inputDate2:
                        validateToDate();
                        break;
                }

            } catch (Exception e) {
                FirebaseCrash.log(TAG);
                FirebaseCrash.report(e);
                e.printStackTrace();
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
