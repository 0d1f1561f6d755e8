/*
 * Shows the account fills between two dates in a searchable list with sticky headers. onCreate
 * puts today in both date fields and requests that range at once; pull-to-refresh and the search
 * icon request again, but only after both dates validate. Each request goes through the
 * AccountStatementLoader singleton with this activity as the OpcodeListener, so the answer arrives
 * in onOpcodeUpdate. On "PAYMENT" that method rebuilds the list from the shared
 * AppState.accountStatements. The six date ints keep each picker's last choice with a zero-based
 * month, so a picker reopens on the date the field already shows.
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

import unnamed.AccountHistoryAdapter;
import unnamed.NetworkUtils;
import unnamed.AccountStatementLoader;
import unnamed.AppConstants;
import unnamed.AppState;
import unnamed.OperatorLookup;
import unnamed.BaseActivity;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.SessionManager2;

/**
 * Handles its own clicks for the search, clear, both date icons and search icon, and receives the
 * loader's result as the OpcodeListener.
 */
public class AccountFillsActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {

    public static final String TAG = AccountFillsActivity.class.getSimpleName();

    /**
     * Both hold this activity and are set in onCreate before the first fetch, which passes
     * callback to the loader and uses context for the no-network dialog.
     */
    Context context;
    OpcodeListener callback;

    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout searchBar;
    private EditText searchField;
    private TextInputLayout fromDateLayout;
    private EditText fromDateField;
    private TextInputLayout toDateLayout;
    private EditText toDateField;
    private ProgressDialog progressDialog;
    private SessionManager2 sessionManager;

    private Calendar calendar;
    AlphaInAnimationAdapter stickyAdapter;
    private AccountHistoryAdapter accountsAdapter;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;

    /**
     * onCreate overwrites all six with today's date before any picker can open. Months are kept
     * zero-based, as Calendar.MONTH and DatePickerDialog use them.
     */
    private int fromDay = 1,
                fromMonth = 1,
                fromYear = 2016,
                toDay = 1,
                toMonth = 1,
                toYear = 2016;

    /**
     * Changes the window's soft-input mode only when the view actually took focus. The keyboard is
     * raised through that window mode, not through InputMethodManager.
     */
    private void focusAndShowKeyboard(View v) {
        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * docDate is sent as the from date and pstgDate as the to date. The method returns after
     * handing the map to the loader, and the result comes back later through
     * callback.onOpcodeUpdate.
     */
    private void fetchAccountFills(String searchBy, String type, String docDate, String pstgDate) {

        try {

            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                // Turned on here because onCreate and the search icon start fetches without any
                // swipe; onOpcodeUpdate turns it off when the result arrives.
                swipeRefreshLayout.setRefreshing(true);

                Map<String, String> mapParams = new HashMap<>();
                mapParams.put(AppConstants.keyApiToken, sessionManager.getToken());
                mapParams.put(AppConstants.KEY_FROM_DATE, docDate);
                mapParams.put(AppConstants.KEY_TO_DATE, pstgDate);
                mapParams.put(AppConstants.KEY_SEARCH_BY, searchBy);
                mapParams.put(AppConstants.KEY_TYPE, type);
                mapParams.put(AppConstants.KEY_DOMAIN, AppConstants.DOMAIN);

                AccountStatementLoader.getInstance(getApplicationContext()).requestStatement(callback, AppConstants.URL_ACCOUNT_FILLS, mapParams);

            } else {

                // No request goes out on this branch, so nothing else would stop a spinner that a
                // swipe gesture already started.
                swipeRefreshLayout.setRefreshing(false);
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();

            }

        } catch (Exception e) {

            // A failure while building or sending the request is logged and reported, and the
            // screen stays as it is.
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private void showFromDatePicker() {

        try {

            // The picker opens on the stored from date. Choosing a date writes the formatted text
            // and stores the picker's values, so the next opening starts on that date.
            fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // DatePicker months are zero-based, so one is added to build a month/day/year
                    // string for the Date parser. For example, year 2016, monthOfYear 2 and
                    // dayOfMonth 5 give "3/5/2016", which is read as 5 March 2016.
                    Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    // Setting the text fires this field's DateFieldWatcher, so the new value is
                    // validated right away.
                    fromDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(date));

                    fromYear = year;
                    // Stored without the +1 used above, because the value goes straight back into
                    // DatePickerDialog the next time it opens.
                    fromMonth = monthOfYear;
                    fromDay = dayOfMonth;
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

            // Same flow as the from picker, using the to field and its own three stored values.
            toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    // Like the from field, this setText triggers validateToDate through the
                    // watcher.
                    toDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(date));

                    toYear = year;
                    toMonth = monthOfYear;
                    toDay = dayOfMonth;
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
     * Returns true only when the from-date field is non-empty after trimming and passes
     * OperatorLookup.isValidDate. On failure it shows the error and moves focus to the field
     * with the keyboard up. This is called from the text watcher, so it runs on every edit.
     */
    private boolean validateFromDate() {

        boolean bool = false;

        if (fromDateField.getText().toString().trim().length() < 1) {

            fromDateLayout.setError(getString(R.string.err_msg_date));
            focusAndShowKeyboard(fromDateField);

        } else if (!new OperatorLookup(this).isValidDate(fromDateField.getText().toString().trim())) {

            fromDateLayout.setError(getString(R.string.err_msg_date));
            focusAndShowKeyboard(fromDateField);

        } else {

            fromDateLayout.setErrorEnabled(false);
            bool = true;
        }

        return bool;
    }

    /**
     * Mirrors validateFromDate for the to field. An empty value, or one rejected by a fresh
     * OperatorLookup's isValidDate, sets the error and pulls focus and keyboard here. Otherwise it
     * clears the error and returns true.
     */
    private boolean validateToDate() {

        boolean bool = false;

        if (toDateField.getText().toString().trim().length() < 1) {

            toDateLayout.setError(getString(R.string.err_msg_date));
            focusAndShowKeyboard(toDateField);

        } else if (!new OperatorLookup(this).isValidDate(toDateField.getText().toString().trim())) {

            toDateLayout.setError(getString(R.string.err_msg_date));
            focusAndShowKeyboard(toDateField);

        } else {

            // setErrorEnabled(false) removes both the message and the space the layout keeps for
            // it.
            toDateLayout.setErrorEnabled(false);
            bool = true;
        }

        return bool;
    }

    /**
     * Receives the loader result. The refresh spinner is stopped first, so it never stays on
     * whichever branch runs. "PAYMENT" means AppState.accountStatements has been filled and the
     * list is rebuilt. "ELSE" and "ERROR" show the server's message. Any other status shows the
     * generic server string.
     */
    @Override
    public void onOpcodeUpdate(String status, String message) {

        try {

            swipeRefreshLayout.setRefreshing(false);

            if (status.equals("PAYMENT")) {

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

                // A status outside the three known codes ignores message and shows the generic
                // server string.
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
     * Rebuilds the adapter chain from AppState.accountStatements on every successful load. The
     * current date texts are passed to the adapter along with the list.
     */
    public void setupListView() {

        try {

            StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.activity_stickylistheaders_listview);

            // The trimmed date texts are read when the result arrives and are handed to the
            // adapter with the statements list.
            accountsAdapter = new AccountHistoryAdapter(this, AppState.accountStatements, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());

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

                    // The filter gets the search text lowercased in the default locale. An empty
                    // field gives an empty filter string.
                    accountsAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });

            // The data adapter is wrapped for fade-in animation, and that wrapper is then
            // decorated for sticky headers. The list is given the outer decorator.
            stickyAdapter = new AlphaInAnimationAdapter(accountsAdapter);
            StickyListHeadersAdapterDecorator animAdapter = new StickyListHeadersAdapterDecorator(stickyAdapter);

            // The wrapper lets the animation code reach the list's views, so it is set before the
            // animators are configured.
            animAdapter.setListViewWrapper(new StickyListHeadersListViewWrapper(stickyList));
            assert stickyAdapter.getViewAnimator() != null;
            // Both animators wait 500 ms before the first item animates in.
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

        // Finishes this activity directly instead of using the default back handling.
        AccountFillsActivity.this.finish();
    }


    @Override
    public void onClick(View v) {

        try {

            switch (v.getId()) {

                case R.id.search_btn:

                    // Only shows the bar; focus and keyboard are left as they are.
                    searchBar.setVisibility(View.VISIBLE);

                    break;

                case R.id.search_x:

                    searchBar.setVisibility(View.GONE);

                    // Hiding the keyboard here is best effort. Any exception is dropped, and the
                    // window mode set next also keeps the keyboard hidden.
                    try {

                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);

                    } catch (Exception e) { }

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Clearing the text fires the search watcher once setupListView has added it,
                    // so the list goes back to unfiltered.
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

                        // The check short-circuits. When the from date fails, the to date is not
                        // checked, so only one field shows an error and takes focus.
                        if (validateFromDate() && validateToDate()) {

                            fetchAccountFills(AppConstants.DEFAULT_SEARCH_BY, AppConstants.DEFAULT_TYPE, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());
                        }

                        // The keyboard is hidden whether or not the dates passed. An exception
                        // here is dropped without reporting.
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);

                    } catch (Exception e) { }

                    // This runs after validation, so it overrides the ALWAYS_VISIBLE mode that a
                    // failed validation just set.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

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
        // Keeps the keyboard down when the screen opens, even though it holds editable date
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_accountfills);

        // These must be set before the fetch at the end of onCreate.
        context      = this;
        callback     = this;
        sessionManager = new SessionManager2(getApplicationContext());

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_ACCOUNT_FILLS);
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

        // All six picker values start at today, with Calendar.MONTH already zero-based as
        // DatePickerDialog expects.
        calendar = Calendar.getInstance();
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);

        // The texts are set before the watchers are attached, so these starting values are not run
        // through validation.
        fromDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(new Date(System.currentTimeMillis())));
        toDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(new Date(System.currentTimeMillis())));

        fromDateField.addTextChangedListener(new DateFieldWatcher(fromDateField));
        toDateField.addTextChangedListener(new DateFieldWatcher(toDateField));

        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);

        // The first load covers today to today, using the default search-by and type values.
        fetchAccountFills(AppConstants.DEFAULT_SEARCH_BY, AppConstants.DEFAULT_TYPE, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());

        try {

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {

                    // The swipe has already turned the spinner on, so a failed validation has to
                    // turn it off itself.
                    if (validateFromDate() && validateToDate()) {

                        fetchAccountFills(AppConstants.DEFAULT_SEARCH_BY, AppConstants.DEFAULT_TYPE, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());

                    } else {

                        swipeRefreshLayout.setRefreshing(false);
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
     * Sends a text change to the validator for the field it was built with. A view with any other
     * id is ignored.
     */
    class DateFieldWatcher implements TextWatcher {

        private View view;

        private DateFieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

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

                // An exception thrown during validation is logged and reported instead of escaping
                // the text-change callback.
                FirebaseCrash.log(TAG);
                FirebaseCrash.report(e);
                e.printStackTrace();
            }
        }
    }
}
