/*
 * Runs the main tabbed screen. It shows the user's name, mobile number and, when DMR is enabled,
 * both balances from the stored session, and then either builds the tabs or first requests the
 * balance. When AppConstants.isOnlineCheckEnabled is true, onCreate calls fetchBalance instead of
 * building pages. An "OP" reply to onOpcodeUpdate clears that flag and restarts the activity, so
 * the new instance requests the config and builds the pager and tabs. Any other reply shows a
 * network error and reveals the floating button, whose click calls fetchBalance again. The
 * activity also registers itself in AppConstants, so other code can push fresh user data through
 * onRechargeResult.
 */
package com.jalrano.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.HomeFragment;
import unnamed.NetworkUtils;
import unnamed.MoreFragment;
import unnamed.DealerMenuFragment;
import unnamed.MemberMenuFragment;
import unnamed.MoreMenuDealerFragment;
import unnamed.MoreMenuSDealerFragment;
import unnamed.RechargeTabsFragment;
import unnamed.RechargeCallback;
import unnamed.OpcodeListener;
import unnamed.Invoice;
import unnamed.OperatorListListener;
import unnamed.AppSettingsRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import unnamed.MessageDialog;
import unnamed.BaseFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.BaseActivity;
import unnamed.SessionManager2;
import unnamed.AppConstants;

/**
 * The activity is both listener types. The same instance is handed to the request singletons as
 * OpcodeListener and published in AppConstants as RechargeCallback.
 */
public class CustomActivity extends BaseActivity implements RechargeCallback, OpcodeListener {

    private static final String TAG = CustomActivity.class.getSimpleName();
    Context context;
    OpcodeListener responseListener;
    RechargeCallback userDataListener;
    Bundle savedInstanceState;
    private ProgressDialog progressDialog;
    /**
     * Static, so every instance of this activity shares it and it survives the restart done in
     * onOpcodeUpdate.
     */
    private static long lastBackPressTime;
    private SessionManager2 userSession;
    private CoordinatorLayout coordinatorLayout;
    private FloatingActionButton fab;
    private TextView nameView;
    private TextView numberView;
    private LinearLayout balanceDmrLayout;
    private TextView balanceView;
    private TextView dmrBalanceView;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TabLayout tabLayout;

    @Override
    public void onBackPressed() {
        // Exit only on a second back press within two seconds
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Snackbar.make(coordinatorLayout, getString(R.string.exit), Snackbar.LENGTH_LONG).show();
        }
        // Recorded after the check, so the two-second window restarts with each press. A press at
        // 10000 ms shows the Snackbar. A press at 11500 ms then exits, since 12000 > 11500. A
        // press at 12500 ms instead would show the Snackbar again.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The soft-input mode is set before super.onCreate and setContentView, so the keyboard
        // starts hidden on this screen.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_view_icon_text_tabs);

        context = CustomActivity.this;
        // Publishes this activity's context in a static field that other classes share. Each new
        // instance overwrites it, including the one created by the restart in onOpcodeUpdate.
        AppConstants.appContext = context;
        this.savedInstanceState = savedInstanceState;
        responseListener = this;
        userDataListener = this;
        // Lets other code deliver user data to this activity's onRechargeResult without holding a
        // reference to the activity itself.
        AppConstants.primaryList = userDataListener;

        userSession = new SessionManager2(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the dialog shown by fetchBalance stays up until hideProgress runs
        // from onOpcodeUpdate.
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        nameView = (TextView) findViewById(R.id.name);
        nameView.setText((userSession.getFirstName() + " " + userSession.getLastName()));
        numberView = (TextView) findViewById(R.id.no);
        numberView.setText(userSession.getMobile());
        balanceDmrLayout = (LinearLayout) findViewById(R.id.bal_dmr_layout);
        balanceView = (TextView) findViewById(R.id.bal);
        dmrBalanceView = (TextView) findViewById(R.id.dmr_bal);

        // The flag is a string compared exactly with "true", so any other value, including "True",
        // hides both balance views. Balances pass through Double.valueOf(...).toString(), so a
        // balance of 150 displays as 150.0 after the label and currency symbol.
        if (userSession.isDmrEnabled().equals("true")) {
            balanceView.setVisibility(View.VISIBLE);
            dmrBalanceView.setVisibility(View.VISIBLE);
            balanceView.setText((AppConstants.LABEL_BALANCE + AppConstants.CURRENCY_SYMBOL + Double.valueOf(userSession.getBalance()).toString()));
            dmrBalanceView.setText((AppConstants.LABEL_DMR_BALANCE + AppConstants.CURRENCY_SYMBOL + Double.valueOf(userSession.getDmrBalance()).toString()));
        } else {
            balanceView.setVisibility(View.GONE);
            dmrBalanceView.setVisibility(View.GONE);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        // Exceptions from the request or from building the pager are reported to Firebase Crash
        // and logged. The screen is left without tabs rather than closing.
        try {
            if (AppConstants.isOnlineCheckEnabled) {
                // No pages are built on this path. The tabs appear only after the restart that
                // onOpcodeUpdate performs on an "OP" reply.
                fetchBalance();
            } else {
                requestConfig();

                viewPager = (ViewPager) findViewById(R.id.viewpager);
                // setupTabIcons must run after the TabLayout is bound, because it decorates the
                // tabs that setupWithViewPager creates from the adapter's pages.
                setupViewPager(viewPager);
                tabLayout = (TabLayout) findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager);
                setupTabIcons();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        // Retry path. The button is hidden after an "OP" reply and shown after any other reply, so
        // a user on the error screen can request the balance again.
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchBalance();
            }
        });
    }

    /**
     * Page order matters. Every user type gets Home at index 0. "API Member" gets only More at
     * index 1. Every other type gets Recharge at 1 and a menu page chosen by user type at 2. Any
     * type not listed falls to the last branch with MemberMenuFragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        adapter.addPage(new HomeFragment(), "Home");

        if (userSession.getUserType().equals("Dealer")) {
            adapter.addPage(new RechargeTabsFragment(), "Recharge");
            adapter.addPage(new DealerMenuFragment(), "More");
        } else if (userSession.getUserType().equals("MDealer")) {
            adapter.addPage(new RechargeTabsFragment(), "Recharge");
            adapter.addPage(new MoreMenuDealerFragment(), "More");
        } else if (userSession.getUserType().equals("SDealer")) {
            adapter.addPage(new RechargeTabsFragment(), "Recharge");
            adapter.addPage(new MoreMenuSDealerFragment(), "More");
        } else if (userSession.getUserType().equals("API Member")) {
            adapter.addPage(new MoreFragment(), "More");
        } else {
            adapter.addPage(new RechargeTabsFragment(), "Recharge");
            adapter.addPage(new MemberMenuFragment(), "More");
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Tab indices here must match the pages added in setupViewPager: two tabs for "API Member",
     * three for every other type. Changing the pages without changing this method makes getTabAt
     * return null or puts an icon on the wrong tab.
     */
    private void setupTabIcons() {
        if (userSession.getUserType().equals("API Member")) {
            // Inflated with a null parent, this gives a standalone TextView for the tab. Its icon
            // sits above the text as the top compound drawable.
            TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tabOne.setText(getApplicationContext().getResources().getString(R.string.icon_home));
            tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_white, 0, 0);
            tabLayout.getTabAt(0).setCustomView(tabOne);

            TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tabThree.setText(getApplicationContext().getResources().getString(R.string.icon_more));
            tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_more_horiz_white, 0, 0);
            tabLayout.getTabAt(1).setCustomView(tabThree);
        } else {
            TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tabOne.setText(getApplicationContext().getResources().getString(R.string.icon_home));
            tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_white, 0, 0);
            tabLayout.getTabAt(0).setCustomView(tabOne);

            TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tabTwo.setText(getApplicationContext().getResources().getString(R.string.icon_recharge));
            tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_flash_on_white, 0, 0);
            tabLayout.getTabAt(1).setCustomView(tabTwo);

            TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tabThree.setText(getApplicationContext().getResources().getString(R.string.icon_more));
            tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_more_horiz_white, 0, 0);
            tabLayout.getTabAt(2).setCustomView(tabThree);
        }
    }

    /**
     * Sends only the opcode to the config URL. responseListener is this activity, so any reply the
     * request delivers arrives in onOpcodeUpdate. When offline it shows the network dialog and
     * sends nothing.
     */
    private void requestConfig() {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Map<String, String> loginParams = new HashMap<String, String>();
                loginParams.put(AppConstants.KEY_OPCODE, AppConstants.OPCODE_VALUE);

                AppSettingsRequest.getInstance(context).request(responseListener, AppConstants.URL_CONFIG, loginParams);
            } else {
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

    private void showProgress() {
        // The isShowing checks let showProgress and hideProgress be called repeatedly, or in any
        // order, without showing or dismissing the dialog twice.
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
    public void onOpcodeUpdate(String opcode, String message) {
        try {
            // The progress dialog is dismissed first, so it never stays up behind the error dialog
            // or across the restart that follows.
            hideProgress();

            if (opcode.equals("OP")) {
                // Clearing the flag before restarting makes the new instance's onCreate take the
                // branch that requests config and builds tabs. startActivity(getIntent()) followed
                // by finish replaces this instance with a fresh one.
                AppConstants.isOnlineCheckEnabled = false;
                fab.setVisibility(View.GONE);
                startActivity(getIntent());
                finish();

            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();

                // Every opcode other than "OP" lands here, so the screen always switches to the
                // no-internet background and shows the retry button.
                coordinatorLayout.setBackgroundResource(R.drawable.no_internet);

                fab.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onRechargeResult(SessionManager2 userData, Invoice rechargeResult, String opcode, String message) {
        if (userData != null) {
            if (userData.isDmrEnabled().equals("true")) {
                balanceView.setVisibility(View.VISIBLE);
                dmrBalanceView.setVisibility(View.VISIBLE);
                balanceView.setText((AppConstants.LABEL_BALANCE + AppConstants.CURRENCY_SYMBOL + Double.valueOf(userData.getBalance()).toString()));
                dmrBalanceView.setText((AppConstants.LABEL_DMR_BALANCE + AppConstants.CURRENCY_SYMBOL + Double.valueOf(userData.getDmrBalance()).toString()));
            } else {
                balanceView.setVisibility(View.GONE);
                dmrBalanceView.setVisibility(View.GONE);
            }

            nameView.setText((userData.getFirstName() + " " + userData.getLastName()));
            numberView.setText(userData.getMobile());

        } else {
            if (userSession.isDmrEnabled().equals("true")) {
                balanceView.setVisibility(View.VISIBLE);
                dmrBalanceView.setVisibility(View.VISIBLE);
                balanceView.setText((AppConstants.LABEL_BALANCE + AppConstants.CURRENCY_SYMBOL + Double.valueOf(userSession.getBalance()).toString()));
                dmrBalanceView.setText((AppConstants.LABEL_DMR_BALANCE + AppConstants.CURRENCY_SYMBOL + Double.valueOf(userSession.getDmrBalance()).toString()));
            } else {
                balanceView.setVisibility(View.GONE);
                dmrBalanceView.setVisibility(View.GONE);
            }

            nameView.setText((userSession.getFirstName() + " " + userSession.getLastName()));
            numberView.setText(userSession.getMobile());
        }

        // The shared ImageLoader is initialised with the default configuration once. Later calls
        // skip init because of the isInited check.
        ImageLoader setting = ImageLoader.getInstance();

        if (!(setting.isInited())) {
            setting.init(ImageLoaderConfiguration.createDefault(CustomActivity.this));
        }
    }

    /**
     * Public, so it can be triggered from other code as well as from onCreate and the retry
     * button. It sends the user id and opcode to the balance URL and shows the progress dialog
     * until onOpcodeUpdate hides it. When offline it only shows the network dialog.
     */
    public void fetchBalance() {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage("Please wait Loading.....");
                showProgress();

                Map<String, String> loginParams = new HashMap<String, String>();
                loginParams.put(AppConstants.KEY_USER_ID, userSession.getUserId());
                loginParams.put(AppConstants.KEY_OPCODE, AppConstants.OPCODE_VALUE);

                OperatorListListener.getInstance(getApplicationContext()).request(responseListener, AppConstants.URL_BALANCE, loginParams);
            } else {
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
     * Holds fragment instances and titles in two lists that addPage keeps the same length, so
     * position i maps to the i-th fragment and the i-th title. Pages must be added before
     * setAdapter, because getCount is read from the list size.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        public void addPage(BaseFragment fragment, String title) {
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
}
