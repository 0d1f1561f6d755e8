/*
 * Shows the logged-in user's transaction history for a date range, with optional number and status
 * filters and a text search over the loaded rows. onCreate fills both date fields with today's
 * date, fetches once, and wires the date pickers, the search icon, swipe-to-refresh and the status
 * spinner. The search icon and swipe-to-refresh end in fetchHistory with the current field values.
 * fetchHistory posts the query through HistoryListRequest, and the reply arrives in
 * onOpcodeUpdate. On "HISTORY", showHistoryList builds an adapter over AppState.historyItems and
 * binds it to the sticky-header list with fade-in animation. The adapter also receives this
 * activity as a DataLoadedListener, so its onDataLoaded call re-fetches with the current dates.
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

import unnamed.AppState;
import unnamed.NetworkUtils;
import unnamed.OperatorLookup;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.ComplaintDetails;
import unnamed.DataLoadedListener;
import unnamed.HistoryListRequest;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.SessionManager2;
import unnamed.TransactionHistoryAdapter4;

public class HistoryActivity extends BaseActivity implements DataLoadedListener, OpcodeListener, View.OnClickListener {
    public static final String TAG = HistoryActivity.class.getSimpleName();

    //activity fields
    private LinearLayout searchBar;
    private EditText searchField;
    private ProgressDialog progressDialog;
    private Calendar calendar;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    private Spinner statusSpinner;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TransactionHistoryAdapter4 historyAdapter;
    /**
     * Holds the spinner's current item text. The value "ALL" is sent as an empty status by
     * fetchHistory.
     */
    private String selectedStatus = "ALL";
    private SessionManager2 session;
    Context context;
    AlphaInAnimationAdapter animatedAdapter;

    //variables for date selection
    private int fromDay = 1;
    /**
     * Together with fromDay, these remember the last chosen start date so the picker reopens on
     * it. Months are zero-based as in Calendar.MONTH, and onCreate overwrites the starting values
     * with today's date.
     */
    private int fromMonth = 1;
    private int fromYear = 2017;
    /**
     * The same for the end-date picker.
     */
    private int toDay = 1;
    private int toMonth = 1;
    private int toYear = 2017;

    /**
     * Both point at this activity after onCreate. refreshListener is handed to the adapter so it
     * can call onDataLoaded back.
     */
    OpcodeListener responseListener;
    DataLoadedListener refreshListener;

    //activity fields
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout fromDateLayout;
    private EditText fromDateField;
    private TextInputLayout toDateLayout;
    private EditText toDateField;
    private TextInputLayout numberLayout;
    private EditText numberField;


    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Builds one history query for the session's user, mapping each argument to its AppConstants
     * key. Callers in this file pass AppConstants.defaultOffset and defaultPageSize as type and
     * code. With no network it stops the swipe spinner and shows an error dialog instead, so a
     * pull-to-refresh does not hang.
     */
    private void fetchHistory(String type, String code, String fromDate, String toDate, String number, String status, boolean showProgress) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // Every caller passes AppConstants.isEnabledDefault here, which showHistoryList
                // sets to true after a load.
                if (showProgress) {
                    progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                    showProgress();
                }
                // The spinner's "ALL" choice becomes an empty status, the same value the initial
                // load and onDataLoaded pass directly.
                if(status.equals("ALL")){
                    status = "";
                }
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.USER_ID_KEY, session.getUserId());
                params.put(AppConstants.TYPE_KEY, type);
                params.put(AppConstants.CODE_KEY, code);
                params.put(AppConstants.FROM_DATE_KEY, fromDate);
                params.put(AppConstants.TO_DATE_KEY, toDate);
                params.put(AppConstants.NUMBER_KEY, number);
                params.put(AppConstants.STATUS_KEY, status);
                params.put(AppConstants.APP_TYPE_KEY, AppConstants.APP_TYPE_VALUE);
                // The result comes back to onOpcodeUpdate via responseListener, which also clears
                // the progress dialog and the swipe spinner.
                HistoryListRequest.getInstance(HistoryActivity.this).send(responseListener, AppConstants.HISTORY_URL, params);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                new MessageDialog(HistoryActivity.this, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception ex) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Opens a picker on the remembered from-date. On selection it writes the date into
     * fromDateField in AppConstants.DATE_FORMAT and stores it for the next opening.
     */
    private void showFromDatePicker() {
        try {
            fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, so 1 is added to build an M/d/yyyy string for the
                    // Date parser. Month index 2 and day 5 give "3/5/" followed by the year.
                    Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    // Setting the text fires DateFieldWatcher, so the new date is validated at
                    // once.
                    fromDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(date));
                    fromYear = year;
                    // The zero-based month is stored as is, because DatePickerDialog takes that
                    // form when it reopens.
                    fromMonth = monthOfYear;
                    fromDay = dayOfMonth;
                }
            }, fromYear, fromMonth, fromDay);
            fromDatePicker.show();
        } catch (Exception ex) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors showFromDatePicker for the end date, writing into toDateField and the to* fields,
     * which its watcher validates.
     */
    private void showToDatePicker() {
        try {
            toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    toDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(date));
                    toYear = year;
                    toMonth = monthOfYear;
                    toDay = dayOfMonth;
                }
            }, toYear, toMonth, toDay);
            toDatePicker.show();
        } catch (Exception ex) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }


    /**
     * The field must be non-empty and must pass OperatorLookup.isValidDate. On failure it
     * shows an error and moves focus to the field.
     */
    private boolean validateFromDate() {
        boolean valid = false;
        if (fromDateField.getText().toString().trim().length() < 1) {
            fromDateLayout.setError(getString(R.string.err_msg_date));
            focusView(fromDateField);
        } else {
            // The trimmed text is checked, so surrounding spaces alone do not cause a failure.
            if (!new OperatorLookup(this).isValidDate(fromDateField.getText().toString().trim())) {
                fromDateLayout.setError(getString(R.string.err_msg_date));
                focusView(fromDateField);
            } else {
                fromDateLayout.setErrorEnabled(false);
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Applies the same rule as validateFromDate to toDateField: it must be non-empty and accepted
     * by OperatorLookup.isValidDate, or else an error is shown and the field is focused.
     */
    private boolean validateToDate() {
        boolean valid = false;
        if (toDateField.getText().toString().trim().length() < 1) {
            toDateLayout.setError(getString(R.string.err_msg_date));
            focusView(toDateField);
        } else {
            if (!new OperatorLookup(this).isValidDate(toDateField.getText().toString().trim())) {
                toDateLayout.setError(getString(R.string.err_msg_date));
                focusView(toDateField);
            } else {
                toDateLayout.setErrorEnabled(false);
                valid = true;
            }
        }
        return valid;
    }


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
     * Called back by the adapter through refreshListener. It re-fetches with the current dates but
     * passes an empty number and status, so those filters are not applied on this reload.
     */
    @Override
    public void onDataLoaded(ComplaintDetails complain) {
        fetchHistory(AppConstants.defaultOffset, AppConstants.defaultPageSize, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), "", "", AppConstants.isEnabledDefault);
    }

    /**
     * Clears the progress dialog and the swipe spinner before acting on the opcode. "HISTORY"
     * rebuilds the list, "ERROR" shows the server's message, and any other opcode shows a generic
     * server-error text.
     */
    @Override
    public void onOpcodeUpdate(String opcode, String opcodeMsg) {
        try {
            hideProgress();
            swipeRefreshLayout.setRefreshing(false);
            if (opcode.equals("HISTORY")) {
                showHistoryList();
            } else if (opcode.equals("ERROR")) {
                new MessageDialog(HistoryActivity.this, 3).setTitleText(getString(R.string.oops)).setContentText(opcodeMsg).show();
            } else {
                new MessageDialog(HistoryActivity.this, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
            }

        } catch (Exception ex) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over the shared AppState.historyItems and the current filter values,
     * then wraps it for a 500 ms fade-in under sticky headers. Each call replaces the list's
     * adapter.
     */
    public void showHistoryList() {
        try {
            StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.activity_stickylistheaders_listview);

            // This global flag is set back to true, so later fetches that read
            // AppConstants.isEnabledDefault will show the dialog.
            AppConstants.isEnabledDefault = true;
            historyAdapter = new TransactionHistoryAdapter4(HistoryActivity.this, AppState.historyItems, refreshListener, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), numberField.getText().toString().trim(), selectedStatus);
            stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            // afterTextChanged reads the historyAdapter field when it runs, not a captured copy,
            // so typing filters the adapter built most recently. The query is lowercased with the
            // default locale.
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    historyAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });

            // The fade-in adapter is wrapped by the sticky-header decorator, which gets a wrapper
            // around stickyList before the adapter is attached. Both animators are set to 500 ms.
            animatedAdapter = new AlphaInAnimationAdapter(historyAdapter);
            StickyListHeadersAdapterDecorator animAdapter = new StickyListHeadersAdapterDecorator(animatedAdapter);
            animAdapter.setListViewWrapper(new StickyListHeadersListViewWrapper(stickyList));
            assert animatedAdapter.getViewAnimator() != null;
            animatedAdapter.getViewAnimator().setAnimationDurationMillis(500);
            assert animAdapter.getViewAnimator() != null;
            animAdapter.getViewAnimator().setAnimationDurationMillis(500);
            stickyList.setAdapter(animAdapter);

        } catch (Exception ex) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Sends the date icons to their pickers and the search icon to a validated fetch with every
     * filter. The search button shows the search bar and the close icon hides it.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.date_icon1:
                    showFromDatePicker();
                    break;
                case R.id.date_icon2:
                    showToDatePicker();
                    break;
                case R.id.icon_search:
                    try {
                        // With short-circuit evaluation, a bad from-date leaves the to-date
                        // unchecked, so only one date error shows at a time. The keyboard is
                        // hidden whether or not the fetch ran.
                        if (validateFromDate() && validateToDate()) {
                            fetchHistory(AppConstants.defaultOffset, AppConstants.defaultPageSize, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), numberField.getText().toString().trim(), selectedStatus, AppConstants.isEnabledDefault);
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception ex) {

                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    break;
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                // Closing the bar also hides the keyboard and clears the query. Clearing the text
                // fires the search watcher, which calls filter with an empty string.
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception ex) {

                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    searchField.setText("");
                    break;
            }
        } catch (Exception ex) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard stays hidden on entry; focusView shows it only after a validation error.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_history);

        context = this;
        responseListener = this;
        // These must be set before the first fetch below, which hands responseListener to the
        // request and later refreshListener to the adapter.
        refreshListener = this;
        session = new SessionManager2(getApplicationContext());

        //getting views
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        //swipe view
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        //setting toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_HISTORY);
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
        //initializing the progress dialog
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
                    // The selected item's toString is stored as the status filter, so an item
                    // reading "ALL" is sent as an empty status.
                    selectedStatus = statusSpinner.getSelectedItem().toString();
                } catch (Exception ex) {
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(ex);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //initializing the calendar
        calendar = Calendar.getInstance();
        //initial day, month and year
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);

        // The text is set before the watchers are added, so filling in today's date does not
        // trigger validation.
        fromDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(new Date(System.currentTimeMillis())));
        toDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(new Date(System.currentTimeMillis())));
        fromDateField.addTextChangedListener(new DateFieldWatcher(fromDateField));
        toDateField.addTextChangedListener(new DateFieldWatcher(toDateField));
        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);

        // The first load uses today's dates with no number or status filter.
        fetchHistory(AppConstants.defaultOffset, AppConstants.defaultPageSize, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), "", "", AppConstants.isEnabledDefault);

        try {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // When the dates fail validation, the spinner is stopped here, because no
                    // request is sent and onOpcodeUpdate will not run to clear it.
                    if (validateFromDate() && validateToDate()) {
                        fetchHistory(AppConstants.defaultOffset, AppConstants.defaultPageSize, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim(), numberField.getText().toString().trim(), selectedStatus, AppConstants.isEnabledDefault);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception ex) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Re-validates a date field after each edit, choosing the validator by the watched view's id.
     * Views with other ids are ignored, and any exception is reported without stopping the edit.
     */
    class DateFieldWatcher implements TextWatcher {
        private View watchedView;

        private DateFieldWatcher(View v) {
            watchedView = v;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            try {
                switch (watchedView.getId()) {
                    case R.id.inputDate1:
                        validateFromDate();
                        break;
                    case R.id.inputDate2:
                        validateToDate();
                        break;
                }
            } catch (Exception ex) {
                FirebaseCrash.log(TAG);
                FirebaseCrash.report(ex);
                ex.printStackTrace();
            }
        }
    }
}
