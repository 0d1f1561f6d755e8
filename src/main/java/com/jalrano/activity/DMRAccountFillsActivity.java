/*
 * Shows the DMR account statement for a date range in a sticky-header list that can be filtered by
 * text. onCreate fills both date fields with today's date and fetches at once. Later fetches come
 * from the search icon or a swipe, each only after validateFromDate and validateToDate pass.
 * fetchStatement sends the request with this activity as listener, and a "PAYMENT" reply to
 * onOpcodeUpdate makes loadStatementList build the list from AppState.accountStatements. The date
 * pickers write into the fields, and DateFieldWatcher revalidates a field on every text change, so
 * errors appear while the user edits.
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

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.OperatorLookup;
import unnamed.NetworkUtils;
import unnamed.OpcodeListener;
import unnamed.AccountStatementLoader;
import unnamed.AppState;
import unnamed.MessageDialog;
import unnamed.BaseActivity;
import unnamed.AccountHistoryAdapter;
import unnamed.SessionManager2;
import unnamed.AppConstants;

public class DMRAccountFillsActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {

    public static final String TAG = DMRAccountFillsActivity.class.getSimpleName();
    Context context;
    OpcodeListener responseListener;
    AlphaInAnimationAdapter headerAdapter;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefresh;

    private AccountHistoryAdapter statementList;
    private SessionManager2 userSession;

    private CoordinatorLayout coordinatorLayout;

    private TextInputLayout fromDateLayout;
    private EditText fromDateField;
    private TextInputLayout toDateLayout;
    private EditText toDateField;
    private LinearLayout searchBar;
    private EditText searchField;

    private Toolbar toolbar;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    private Calendar calendar;
    /**
     * Day, month and year last chosen in each picker. Months are zero-based, as in Calendar.MONTH
     * and DatePickerDialog. The initial values are replaced with the current date in onCreate
     * before any picker can open.
     */
    private int fromDay = 1;
    private int fromMonth = 1;
    private int fromYear = 2016;
    private int toDay = 1;
    private int toMonth = 1;
    private int toYear = 2016;

    /**
     * The keyboard is forced visible only when the view actually takes focus. The search handler
     * in onClick forces it hidden again afterwards.
     */
    private void focusAndAdjustInput(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * type goes out under AppConstants.keyOffset and code under KEY_CODE, alongside the user id,
     * both dates and the opcode. The refresh spinner is turned on here. It is turned off in
     * onOpcodeUpdate for every reply, or immediately when offline.
     */
    private void fetchStatement(String type, String code, String fromDate, String toDate) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                swipeRefresh.setRefreshing(true);

                Map<String, String> loginParams = new HashMap<String, String>();
                loginParams.put(AppConstants.KEY_USER_ID, userSession.getUserId());
                loginParams.put(AppConstants.KEY_FROM_DATE, fromDate);
                loginParams.put(AppConstants.KEY_TO_DATE, toDate);
                loginParams.put(AppConstants.keyOffset, type);
                loginParams.put(AppConstants.KEY_CODE, code);
                loginParams.put(AppConstants.KEY_OPCODE, AppConstants.OPCODE_VALUE);

                AccountStatementLoader.getInstance(getApplicationContext()).requestStatement(responseListener, AppConstants.URL_STATEMENT, loginParams);
            } else {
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

    private void showFromDatePicker() {
        try {
            fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // DatePickerDialog gives a zero-based month, so month + 1 builds a
                    // month/day/year string for the Date(String) parser. For example, month 2 and
                    // day 5 yield "3/5/" followed by the year, which is the fifth of March.
                    Date selectedDate = new Date(month + 1 + "/" + day + "/" + year);

                    // set selected date into text view
                    fromDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(selectedDate));
                    // Keeping the choice makes the picker reopen on it next time. Setting the text
                    // above also fires DateFieldWatcher, which runs validateFromDate.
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

    /**
     * Works like showFromDatePicker but for the to field and its own saved day, month and year.
     * The two pickers share no state.
     */
    private void showToDatePicker() {
        try {
            toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    Date selectedDate = new Date(month + 1 + "/" + day + "/" + year);

                    // set selected date into text view
                    toDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(selectedDate));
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
     * The error is shown when the field is empty or when OperatorLookup.isValidDate does not accept
     * the date. Only a valid date clears the error.
     */
    private boolean validateFromDate() {
        if (fromDateField.getText().toString().trim().length() < 1) {

            fromDateLayout.setError(getString(R.string.err_msg_date));
            focusAndAdjustInput(fromDateField);
            return false;
        } else {
            if (!new OperatorLookup(this).isValidDate(fromDateField.getText().toString().trim())) {

                fromDateLayout.setError(getString(R.string.err_msg_date));
                focusAndAdjustInput(fromDateField);
                return false;
            } else {
                fromDateLayout.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * Mirrors validateFromDate for the to field. When both are combined with &&, this runs only if
     * the from date passed, so a search or refresh raises at most one new error and moves focus
     * once.
     */
    private boolean validateToDate() {
        if (toDateField.getText().toString().trim().length() < 1) {

            toDateLayout.setError(getString(R.string.err_msg_date));
            focusAndAdjustInput(toDateField);
            return false;
        } else {
            if (!new OperatorLookup(this).isValidDate(toDateField.getText().toString().trim())) {

                toDateLayout.setError(getString(R.string.err_msg_date));
                focusAndAdjustInput(toDateField);
                return false;
            } else {
                toDateLayout.setErrorEnabled(false);
            }
        }
        return true;
    }

    @Override
    public void onOpcodeUpdate(String opcode, String message) {
        try {
            // The spinner is stopped before branching, so it ends for every reply whatever the
            // opcode.
            swipeRefresh.setRefreshing(false);

            // Only "PAYMENT" rebuilds the list. "ELSE" and "ERROR" show the message that came with
            // the reply, and any other opcode shows the generic server string. In all three cases
            // the previous list stays on screen.
            if (opcode.equals("PAYMENT")) {
                loadStatementList();

            } else if (opcode.equals("ELSE")) {
                new MessageDialog(this, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            } else if (opcode.equals("ERROR")) {
                new MessageDialog(this, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            } else {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
            }
        } catch (
                Exception e
                )

        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the adapter on every call from AppState.accountStatements and the current text of
     * the date fields. The dates given to AccountHistoryAdapter are therefore those in the fields
     * when the reply arrives.
     */
    public void loadStatementList() {
        try {
            // Init the list view
            StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.activity_stickylistheaders_listview);

            statementList = new AccountHistoryAdapter(this, AppState.accountStatements, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());

            stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });

            // A new watcher is added on each call. It reads the statementList field when text
            // changes, so filtering always goes to the adapter built last. The query is lowercased
            // with the default locale before filter is called.
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    statementList.filter(text);
                }
            });

            // Wrap the list adapter for row animations and sticky headers
            headerAdapter = new AlphaInAnimationAdapter(statementList);
            // The fade-in adapter is wrapped again by the sticky-header decorator. The decorator
            // is given the list through the wrapper before its view animator is configured.
            StickyListHeadersAdapterDecorator animAdapter = new StickyListHeadersAdapterDecorator(headerAdapter);

            animAdapter.setListViewWrapper(new StickyListHeadersListViewWrapper(stickyList));

            assert headerAdapter.getViewAnimator() != null;
            // Both wrapper layers get a 500 ms initial delay before rows start animating.
            headerAdapter.getViewAnimator().setInitialDelayMillis(500);
            assert animAdapter.getViewAnimator() != null;
            animAdapter.getViewAnimator().setInitialDelayMillis(500);
            stickyList.setAdapter(animAdapter);
        } catch (Exception e) {
            // setAdapter is the last step, so a failure anywhere above is reported and leaves the
            // previous adapter on the list view.
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Every click listener registered in onCreate leads here, and the click is dispatched by view
     * id. Ids without a case are ignored.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.date_icon1:
                    showFromDatePicker();
                    break;

                case R.id.date_icon2:
                    showToDatePicker();
                    break;

                case R.id.icon_search:
                    try {
                        // Validation gates only the fetch. The keyboard is hidden and the window
                        // set to keep it hidden whether or not validation passed. Exceptions
                        // inside this inner block are dropped without a report.
                        if (validateFromDate() && validateToDate()) {
                            fetchStatement(AppConstants.STATEMENT_TYPE, AppConstants.STATEMENT_CODE, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());
                        }

                        InputMethodManager in = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    break;

                case R.id.search_btn:
                    // Opening the bar only makes it visible. Filtering starts when the search
                    // field text changes.
                    searchBar.setVisibility(View.VISIBLE);
                    break;

                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager in = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // Clearing the text fires the search watcher with an empty query, if
                    // loadStatementList has attached one.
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
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_dmraccountfills);

        context = DMRAccountFillsActivity.this;
        responseListener = this;

        userSession = new SessionManager2(getApplicationContext());

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.STATEMENT_TITLE);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);

        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);

        progressDialog = new ProgressDialog(DMRAccountFillsActivity.this);
        progressDialog.setCancelable(false);

        fromDateLayout = (TextInputLayout) findViewById(R.id.input_layout_date1);
        fromDateField = (EditText) findViewById(R.id.inputDate1);
        toDateLayout = (TextInputLayout) findViewById(R.id.input_layout_date2);
        toDateField = (EditText) findViewById(R.id.inputDate2);

        // The picker state is set to the current date, so both pickers first open on today.
        calendar = Calendar.getInstance();
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);

        // Both fields start at today's date. The text is written before the watchers are attached,
        // so it does not trigger validation.
        fromDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(new Date(System.currentTimeMillis())));
        toDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(new Date(System.currentTimeMillis())));

        fromDateField.addTextChangedListener(new DMRAccountFillsActivity.DateFieldWatcher(fromDateField));
        toDateField.addTextChangedListener(new DMRAccountFillsActivity.DateFieldWatcher(toDateField));

        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);

        // The first fetch uses those default dates directly, without running validateFromDate or
        // validateToDate.
        fetchStatement(AppConstants.STATEMENT_TYPE, AppConstants.STATEMENT_CODE, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());

        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (validateFromDate() && validateToDate()) {
                        fetchStatement(AppConstants.STATEMENT_TYPE, AppConstants.STATEMENT_CODE, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());
                    } else {
                        // The swipe itself started the spinner. On invalid dates fetchStatement is
                        // not called, so the spinner must be stopped here.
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
     * Shared by both date fields. The constructor stores which field the watcher watches, and
     * afterTextChanged picks the validator by that field's id, doing nothing for any other id.
     */
    class DateFieldWatcher implements TextWatcher {
        private View watchedView;

        private DateFieldWatcher(View view) {
            watchedView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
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
            } catch (Exception e) {
                FirebaseCrash.log(TAG);
                FirebaseCrash.report(e);
                e.printStackTrace();

            }
        }
    }
}
