/*
 * Builds the remitter home screen with three tabs. It starts background requests, fills a
 * ViewPager with beneficiary, transaction and add-beneficiary pages, and shows the sender name and
 * monthly limit in a header. onCreate binds the views, creates the session and progress dialog,
 * and registers this instance in AppConstants as tertiaryList and networkHelper. It then calls
 * setupScreen, which sends three requests and builds the pager. The requests pass this activity as
 * OpcodeListener; onOpcodeUpdate rebuilds the pages and picks the open tab from currentPage,
 * SharedData.pendingItems and fallbackPage, while onRechargeResult repaints the header and
 * onResult reruns the whole setup.
 */
package com.jalrano.rbldmr.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.ArticleListFragment;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.BeneficiaryListClient;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.Invoice;
import unnamed.MessageDialog;
import unnamed.NetworkUtils;
import unnamed.OpcodeListener;
import unnamed.RblBeneficiaryListFragment;
import unnamed.RblCreateBeneficiaryFragment;
import unnamed.RechargeCallback;
import unnamed.ResultCallback2;
import unnamed.SessionManager2;
import unnamed.SessionRefreshClient;
import unnamed.SharedData;
import unnamed.TransactionRecordClient;

public class RBLTabsActivity extends BaseActivity implements RechargeCallback, OpcodeListener, ResultCallback2 {
    private static final String TAG = RBLTabsActivity.class.getSimpleName();
    Bundle savedState;
    OpcodeListener callback;
    ResultCallback2 secondaryCallback;
    RechargeCallback listener;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressDialog progressDialog;
    /**
     * Only this exact gender string swaps in the woman drawable; any other value keeps the image
     * from the layout.
     */
    private String genderValue = "FEMALE";
    private SessionManager2 userSession;
    private ImageView genderImage;
    private TextView backButton;
    private TextView senderNameText;
    private TextView limitText;

    /**
     * currentPage is the tab opened after a "BDL0" reply when SharedData.pendingItems has entries;
     * fallbackPage 2 is the third tab, "Add", opened when that list is empty. onCreate overwrites
     * currentPage from AppConstants.defaultDmrIndex.
     */
    private int currentPage = 0, fallbackPage = 2;

    Context context;

    // Enable vector resource support before any view is inflated
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    // Viewpager setup
    private void setupViewPager(ViewPager viewPager) {
        // Each call builds a new adapter with new fragment instances; the order of the addFragment
        // calls fixes the tab positions 0, 1 and 2 that setupTabIcons and fallbackPage rely on.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new RblBeneficiaryListFragment(), "Beneficiaries");
        adapter.addFragment(new ArticleListFragment(), "Transactions");
        adapter.addFragment(new RblCreateBeneficiaryFragment(), "Add");
        viewPager.setAdapter(adapter);
    }


    private void setupScreen() {
        // The three requests go out before the pager exists; only fetchTransactions raises the
        // progress dialog, which onOpcodeUpdate hides on any reply.
        try {

            // Load remitter data on launch
            fetchLimit();
            fetchProfile();
            fetchTransactions();

            // Get the ViewPager and set it's PagerAdapter so that it can display items
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);
            // Give the TabLayout the ViewPager
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // setupWithViewPager creates one tab per adapter page, so setupTabIcons must run after
            // it or getTabAt would find no tabs.
            tabLayout.setupWithViewPager(viewPager);

            setupTabIcons();

            // Check gender and set face image
            if (userSession.getGender().equals(genderValue)) {
                // Reached only on an exact match; a null gender would already have thrown on
                // equals, and the catch below then leaves the header text unset.
                genderImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_woman));
            }
            senderNameText.setText(userSession.getSenderName());
            // Double.valueOf followed by toString always prints a decimal part, so a stored limit
            // of "5000" shows as "Available Monthly Limit ₹ 5000.0". A value Double cannot parse
            // throws and lands in the catch.
            limitText.setText("Available Monthly Limit ₹ " + (Double.valueOf(userSession.getMonthlyLimit())).toString());

        } catch (Exception ex) {
            // Any failure in the setup is printed and sent to Firebase Crash with the tag, never
            // rethrown, so the screen stays open with whatever was set up before the failure.
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }


    /**
     * Pager adapter backed by two parallel lists; a position indexes both, so addFragment must be
     * the only way pages are added, keeping each title aligned with its fragment.
     */
    class TabsPagerAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public BaseFragment getItem(int position) {
            // Positions come from the pager and run from 0 to getCount() minus one.
            return fragments.get(position);
        }

        public void addFragment(BaseFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private void setupTabIcons() {
        // Each tab gets a TextView inflated from custom_tab, with text from string resources and
        // an icon above the text (the second argument of setCompoundDrawablesWithIntrinsicBounds
        // is the top drawable).
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText(getApplicationContext().getResources().getString(R.string.icon_BenList));
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bene, 0, 0);
        // getTabAt returns null if fewer tabs exist, so this method depends on the three pages
        // added by setupViewPager.
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText(getApplicationContext().getResources().getString(R.string.imps_trans));
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_benlist, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText(getApplicationContext().getResources().getString(R.string.add_ben));
        tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_addben, 0, 0);
        tabLayout.getTabAt(2).setCustomView(tabThree);
    }

    private void showProgress() {
        // The isShowing checks make show and hide idempotent, so overlapping requests and replies
        // neither stack dialogs nor dismiss one that is not showing.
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
     * Called back with a page index; the title and operator are ignored. pageIndex is stored
     * before setupScreen so that a later "BDL0" reply opens it when pending items exist.
     */
    @Override
    public void onResult(int pageIndex, String pageTitle, String operator) {
        try {
            currentPage = pageIndex;
            setupScreen();

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }


    @Override
    public void onOpcodeUpdate(String opcode, String message) {
        try {
            // The dialog is hidden before the opcode is examined, so every reply, errors included,
            // ends the wait.
            hideProgress();

            if (opcode.equals("BDL0")) {

                // The pages are rebuilt with fresh fragments as in setupScreen; replacing the
                // adapter makes the TabLayout recreate its tabs, which is why setupTabIcons runs
                // again at the end of this branch.
                setupViewPager(viewPager);
                viewPager.setCurrentItem(currentPage);

                // Example: with currentPage 1 and two pending items, the Transactions tab opens;
                // with an empty pendingItems list the Add tab at fallbackPage 2 opens, whatever
                // currentPage holds.
                if (SharedData.pendingItems.size() > 0) {
                    viewPager.setCurrentItem(currentPage);
                } else {
                    viewPager.setCurrentItem(fallbackPage);
                }
                setupTabIcons();

            } else if (opcode.equals("RGH0")) {
                // A loaded history: the pages are rebuilt, as for BDL0, so the Transactions page
                // shows it even when this reply comes after the beneficiary list. The open page stays.
                int page = viewPager.getCurrentItem();
                setupViewPager(viewPager);
                viewPager.setCurrentItem(page);
                setupTabIcons();

            } else if (opcode.equals("RGH1")) {

                // "RGH1" only shows the message text as a long toast; the pages are left as they
                // are.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

            } else if (opcode.equals("ERROR")) {   // If an error occurred

                // This branch and the final else show the same dialog, so an unknown opcode is
                // also shown to the user with its message text.
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();

            } else {

                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }


    /**
     * Invoked by RBLTransferActivity through AppConstants.tertiaryList; the invoice and both
     * message strings are ignored. The passed session is preferred for the header, falling back to
     * this screen's own session when it is null, with the same decimal formatting as setupScreen.
     */
    @Override
    public void onRechargeResult(SessionManager2 userSession2, Invoice invoice, String message, String message2) {
        try {

            if (userSession2 != null) {
                senderNameText.setText(userSession2.getSenderName());
                limitText.setText("Available Monthly Limit ₹ " + (Double.valueOf(userSession2.getMonthlyLimit())).toString());
            } else{
                senderNameText.setText(userSession.getSenderName());
                limitText.setText("Available Monthly Limit ₹ " + (Double.valueOf(userSession.getMonthlyLimit())).toString());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    /**
     * Sends the user id and source to PROFILE_URL through SessionRefreshClient without a progress
     * dialog; without network it shows a dialog instead and sends nothing.
     */
    public void fetchProfile() {
        try {
            // Check for network connectivity
            if (NetworkUtils.isNetworkAvailable(
                    getApplicationContext())) {

                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConstants.KEY_USER_ID, userSession.getUserId());
                parameters.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                SessionRefreshClient.getInstance(getApplicationContext())
                        .sendRequest(callback, AppConstants.PROFILE_URL, parameters);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    public void fetchTransactions() {
        try {
            // Check for network connectivity
            if (NetworkUtils.isNetworkAvailable(
                    getApplicationContext())) {

                // This is the only one of the three fetches that raises the non-cancelable dialog,
                // so the screen stays blocked until onOpcodeUpdate hides it.
                progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                showProgress();

                // Same parameters as fetchLimit: user id, session id, the mobile number under
                // "RemitterCode", and source; only the client and URL differ.
                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConstants.KEY_USER_ID, userSession.getUserId());
                parameters.put("SessionID", userSession.getSessionId());
                parameters.put("RemitterCode", userSession.getMobile());
                parameters.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                BeneficiaryListClient.getInstance(getApplicationContext())
                        .sendRequest(callback, AppConstants.BENEFICIARY_LIST_URL, parameters);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    public void fetchLimit() {
        try {
            // Check for network connectivity
            if (NetworkUtils.isNetworkAvailable(
                    getApplicationContext())) {

                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConstants.KEY_USER_ID, userSession.getUserId());
                parameters.put("SessionID", userSession.getSessionId());
                parameters.put("RemitterCode", userSession.getMobile());
                parameters.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                // The request goes through TransactionRecordClient to URL_TRANSACTION_RECORDS,
                // with this activity as listener.
                TransactionRecordClient.getInstance(getApplicationContext())
                        .sendRequest(callback, AppConstants.URL_TRANSACTION_RECORDS, parameters);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keyboard is kept hidden on this screen; the mode is set before super.onCreate and
        // setContentView.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rbl_tabs);

        // The static AppConstants fields make this instance reachable from other screens:
        // RBLTransferActivity copies tertiaryList in its onCreate and later calls onRechargeResult
        // on it.
        context = this;
        savedState = savedInstanceState;
        callback = this;
        listener = this;
        secondaryCallback = this;
        AppConstants.tertiaryList = listener;
        AppConstants.networkHelper = secondaryCallback;
        // defaultDmrIndex is static and shared; RBLTransferActivity sets it to 1 after an accepted
        // or pending transfer, so a screen created afterwards opens the Transactions tab once
        // pending items exist.
        currentPage = AppConstants.defaultDmrIndex;

        // The session and progress dialog must exist before setupScreen, which reads the session
        // and shows the dialog.
        userSession = new SessionManager2(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        genderImage = (ImageView) findViewById(R.id.gender);
        backButton = (TextView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });


        senderNameText = (TextView) findViewById(R.id.sendername);
        limitText = (TextView) findViewById(R.id.limit);

        // Runs last because it needs every view bound above; onResult calls it again later.
        setupScreen();
    }

}
