/*
 * Shows a balance report for a chosen date range, split into a main account section and, when the
 * session enables it, a DMR section. Two date labels hold the range as text in
 * AppConstants.DATE_FORMAT; the pickers update both the label and the stored day, month and year
 * used to reopen the picker. A request for the main report is sent on start for today's date and
 * again on the view button. Its RPM reply fills the main section and, if enabled, chains a second
 * request for the DMR report, whose RPD reply fills that section. Both loaders report back through
 * onOpcodeUpdate, and the figures are read from AppState rather than from the callback's
 * arguments.
 */
package com.jalrano.activity;

import android.support.v7.app.AppCompatDelegate;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.NetworkUtils;
import unnamed.AppConstants;
import unnamed.AppState;
import unnamed.BalanceReportLoader;
import unnamed.BaseActivity;
import unnamed.MessageDialog;
import unnamed.MonthlyBalanceLoader;
import unnamed.OpcodeListener;
import unnamed.SessionManager2;

public class ReportActivity extends BaseActivity implements OpcodeListener,  View.OnClickListener {
    public static final String TAG = ReportActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private SessionManager2 session;
    /**
     * Points at this activity once onCreate runs; passed to both loaders so their replies arrive
     * in onOpcodeUpdate.
     */
    private OpcodeListener callback;

    private TextView userName;
    private LinearLayout accountMainLayout;
    private TextView mainOpeningBalance;
    private TextView mainClosingBalance;
    private TextView mainAddBalance;
    private TextView mainBalTransfer;
    private TextView mainTotalRecharge;
    private TextView mainAddOldRefund;
    private TextView mainCommission;
    private TextView mainSurcharge;
    private LinearLayout dmrLayout;
    private TextView dmrOpeningBalance;
    private TextView dmrClosingBalance;
    private TextView dmrAddBalance;
    private TextView dmrBalTransfer;
    private TextView dmrTotalRecharge;
    private TextView dmrAddOldRefund;
    private TextView dmrCommission;
    private TextView dmrSurcharge;
    Context context;
    private Toolbar toolbar;


    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    private Calendar calendar;

    private TextView fromDate;
    private TextView toDate;

    /**
     * Last date chosen in each picker, with months zero-based as DatePickerDialog uses them;
     * onCreate replaces these initial values with today's date.
     */
    private int fromDay = 1;
    private int fromMonth = 1;
    private int fromYear = 2017;
    private int toDay = 1;
    private int toMonth = 1;
    private int toYear = 2017;


    /**
     * Sends the session token and the two date strings exactly as shown in the labels, so the
     * server receives them in DATE_FORMAT; nothing here checks that from is not after to. Without
     * a network, no request is made and a connection dialog is shown.
     */
    private void requestMainReport(String from, String to) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                this.progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<>();

                params.put(AppConstants.keyApiToken, this.session.getToken());

                params.put(AppConstants.PARAM_FROM_DATE, from);
                params.put(AppConstants.PARAM_TO_DATE, to);
                params.put(AppConstants.COMMON_PARAM_KEY, AppConstants.COMMON_PARAM_VALUE);

                // The reply arrives later through onOpcodeUpdate with status RPM; until then the
                // non-cancelable progress dialog stays up.
                MonthlyBalanceLoader.getInstance(this.context).sendRequest(this.callback, AppConstants.MAIN_REPORT_URL, params);
                // Returning skips the offline dialog below.
                return;
            }
            new MessageDialog(this.context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Same parameters as the main request, but sent to the DMR URL through BalanceReportLoader. It
     * is called from onOpcodeUpdate after the main report arrives, and its reply comes back as
     * RPD.
     */
    private void requestDmrReport(String from, String to) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                this.progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyApiToken, this.session.getToken());
                params.put(AppConstants.PARAM_FROM_DATE, from);
                params.put(AppConstants.PARAM_TO_DATE, to);
                params.put(AppConstants.COMMON_PARAM_KEY, AppConstants.COMMON_PARAM_VALUE);
                BalanceReportLoader.getInstance(this.context).sendRequest(this.callback, AppConstants.DMR_REPORT_URL, params);

                return;
            }
            new MessageDialog(this.context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * A new dialog is built on each call and opened at the stored from-date, so the picker reopens
     * on the user's last choice.
     */
    private void showFromDatePicker() {
        try {
            this.fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, so one is added to build an M/d/yyyy string for
                    // the Date constructor. Example: year 2017, monthOfYear 0 and dayOfMonth 5
                    // give "1/5/2017", which is parsed and then reformatted with DATE_FORMAT for
                    // the label.
                    Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    ReportActivity.this.fromDate.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(date));
                    ReportActivity.this.fromYear = year;
                    // The raw zero-based month is stored, matching what the DatePickerDialog
                    // constructor expects on the next open.
                    ReportActivity.this.fromMonth = monthOfYear;
                    ReportActivity.this.fromDay = dayOfMonth;
                }
            }, this.fromYear, this.fromMonth, this.fromDay);
            this.fromDatePicker.show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Mirror of showFromDatePicker for the end of the range, with its own dialog and stored date.
     */
    private void showToDatePicker() {
        try {
            this.toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Date date = new Date((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    ReportActivity.this.toDate.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(date));
                    ReportActivity.this.toYear = year;
                    ReportActivity.this.toMonth = monthOfYear;
                    ReportActivity.this.toDay = dayOfMonth;
                }
            }, this.toYear, this.toMonth, this.toDay);
            this.toDatePicker.show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }


    /**
     * The isShowing checks let these be called repeatedly; onOpcodeUpdate hides the dialog and may
     * show it again at once when it chains the DMR request.
     */
    private void showProgress() {
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    private void hideProgress() {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Reveals the main section and copies each figure from AppState.mainReport. If that object is
     * null or a getter throws, the exception is caught and reported, and the remaining fields keep
     * their old text.
     */
    private void showMainReport() {
        try {
            this.accountMainLayout.setVisibility(View.VISIBLE);
            this.userName.setText(AppState.mainReport.getUser());
            this.mainOpeningBalance.setText(AppState.mainReport.getOpeningBalance());
            this.mainClosingBalance.setText(AppState.mainReport.getClosingBalance());
            this.mainAddBalance.setText(AppState.mainReport.getAddBalance());
            this.mainBalTransfer.setText(AppState.mainReport.getBalanceTransfer());
            this.mainTotalRecharge.setText(AppState.mainReport.getTotalRecharge());
            this.mainAddOldRefund.setText(AppState.mainReport.getAddOldRefund());
            this.mainCommission.setText(AppState.mainReport.getCommission());
            this.mainSurcharge.setText(AppState.mainReport.getSurcharge());
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as showMainReport, reading AppState.dmrReport into the DMR section.
     */
    private void showDmrReport() {
        try {
            this.dmrLayout.setVisibility(View.VISIBLE);
            this.dmrOpeningBalance.setText(AppState.dmrReport.getOpeningBalance());
            this.dmrClosingBalance.setText(AppState.dmrReport.getClosingBalance());
            this.dmrAddBalance.setText(AppState.dmrReport.getAddBalance());
            this.dmrBalTransfer.setText(AppState.dmrReport.getBalanceTransfer());
            this.dmrTotalRecharge.setText(AppState.dmrReport.getTotalRecharge());
            this.dmrAddOldRefund.setText(AppState.dmrReport.getAddOldRefund());
            this.dmrCommission.setText(AppState.dmrReport.getCommission());
            this.dmrSurcharge.setText(AppState.dmrReport.getSurcharge());
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Closes the progress dialog first, then branches on exact status strings. RPM fills the main
     * section and, only when the session's DMR flag is the string "true", requests the DMR report
     * with the same dates, which reopens the progress dialog; any other flag value hides the DMR
     * section. RPD fills the DMR section. ERROR shows the server's message, while any other status
     * shows a fixed server error string and ignores the message.
     */
    @Override
    public void onOpcodeUpdate(String status, String message) {
        try {
             hideProgress();
            if (status.equals("RPM")) {
                showMainReport();
                if (this.session.getDmrEnabled().equals("true")) {
                    requestDmrReport(fromDate.getText().toString().trim(), toDate.getText().toString().trim());
                    this.dmrLayout.setVisibility(View.VISIBLE);
                } else {
                    this.dmrLayout.setVisibility(8);
                }
            } else if (status.equals("RPD")) {
                showDmrReport();
            } else if (status.equals("ERROR")) {
                new MessageDialog(this.context, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else {
                new MessageDialog(this.context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    static {
        // Runs once when the class is loaded, before any instance exists, and enables AppCompat's
        // loading of vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The view button requests only the main report, because the DMR report follows from that
     * reply; the two date fields open their pickers.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_view:
                    requestMainReport(fromDate.getText().toString().trim(), toDate.getText().toString().trim());

                    break;
                case R.id.date1: {
                    showFromDatePicker();
                    return;
                }
                case R.id.date2: {
                    showToDatePicker();
                    return;
                }
                default:
                    break;

            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Sets the stored picker dates to today, writes today into both labels and immediately
     * requests the main report, so the screen loads a same-day report without a click. callback
     * and progressDialog are assigned before that request, which depends on both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_report);
        this.context = this;
        this.callback = this;
        this.session = new SessionManager2(getApplicationContext());
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle(AppConstants.REPORT_TITLE);
        setSupportActionBar(this.toolbar);
        // The navigation icon routes to onBackPressed, so it behaves like the system back key.
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportActivity.this.onBackPressed();
            }
        });

        // Calendar.MONTH is zero-based, matching the month value the pickers store.
        calendar = Calendar.getInstance();
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);

        fromDate = (TextView) findViewById(R.id.dt1);
        toDate = (TextView) findViewById(R.id.dt2);
        this.userName = (TextView) findViewById(R.id.user);
        this.accountMainLayout = (LinearLayout) findViewById(R.id.account_main);
        this.mainOpeningBalance = (TextView) findViewById(R.id.main_openingbal);
        this.mainClosingBalance = (TextView) findViewById(R.id.main_closingbalance);
        this.mainAddBalance = (TextView) findViewById(R.id.main_addbalance);
        this.mainBalTransfer = (TextView) findViewById(R.id.main_baltransfer);
        this.mainTotalRecharge = (TextView) findViewById(R.id.main_totalrecharge);
        this.mainAddOldRefund = (TextView) findViewById(R.id.main_addoldrefund);
        this.mainCommission = (TextView) findViewById(R.id.main_commission);
        this.mainSurcharge = (TextView) findViewById(R.id.main_surcharge);
        this.dmrLayout = (LinearLayout) findViewById(R.id.account_dmr);
        this.dmrOpeningBalance = (TextView) findViewById(R.id.dmr_openingbal);
        this.dmrClosingBalance = (TextView) findViewById(R.id.dmr_closingbalance);
        this.dmrAddBalance = (TextView) findViewById(R.id.dmr_addbalance);
        this.dmrBalTransfer = (TextView) findViewById(R.id.dmr_baltransfer);
        this.dmrTotalRecharge = (TextView) findViewById(R.id.dmr_totalrecharge);
        this.dmrAddOldRefund = (TextView) findViewById(R.id.dmr_addoldrefund);
        this.dmrCommission = (TextView) findViewById(R.id.dmr_commission);
        this.dmrSurcharge = (TextView) findViewById(R.id.dmr_surcharge);


        // Both labels start as today in DATE_FORMAT, the same format the pickers write, so every
        // request sends dates in that one format.
        fromDate.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(new Date(System.currentTimeMillis())));
        toDate.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT).format(new Date(System.currentTimeMillis())));


        findViewById(R.id.date1).setOnClickListener(this);
        findViewById(R.id.date2).setOnClickListener(this);
        findViewById(R.id.btn_view).setOnClickListener(this);

        // Must come after the findViewById calls and label setup, since it reads the labels and
        // its reply fills the views found above.
        requestMainReport(fromDate.getText().toString().trim(), toDate.getText().toString().trim());
    }
}
