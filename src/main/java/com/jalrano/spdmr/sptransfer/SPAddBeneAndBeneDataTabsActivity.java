/*
 * Customer transfer screen with three tabs (beneficiaries, transactions, add) under a header
 * showing card balance and transfer limit. onCreate first draws both values from the session. It
 * then sends an account-details request and a beneficiary-list request and builds the pager and
 * tabs at once. Both requests answer through onOpcodeUpdate on this activity. On success that
 * method redraws the header and rebuilds the pager adapter and tab views. A progress dialog is
 * shown only for the beneficiary request and is hidden on any reply.
 */
package com.jalrano.spdmr.sptransfer;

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

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BalanceRequest;
import unnamed.NetworkUtils;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.BeneficiaryListRequest;
import unnamed.BeneficiariesFragment;
import unnamed.AddBeneficiaryFragment;
import unnamed.TransactionsFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.SessionManager2;

public class SPAddBeneAndBeneDataTabsActivity extends BaseActivity implements OpcodeListener
{
    private static final String logTag = SPAddBeneAndBeneDataTabsActivity.class.getSimpleName();
    static { AppCompatDelegate.setCompatVectorFromResourcesEnabled(true); }
    Context context;
    Bundle savedState;
    /**
     * Set to this activity in onCreate; both requests report their result through it.
     */
    OpcodeListener responseListener;
    private ImageView backButton;
    private TextView balanceText;
    private TextView limitText;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SessionManager2 sessionManager;

    /**
     * Keeps fragments and titles in two parallel lists, so position n in one matches position n in
     * the other. addFragment is the only place that adds to them, and it keeps both lists the same
     * length.
     */
    class TabsAdapter extends FragmentPagerAdapter
    {
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        public TabsAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public BaseFragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return fragmentTitles.get(position);
        }

        public void addFragment(BaseFragment fragment, String title)
        {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }
    }

    /**
     * Each call builds a new adapter with three new fragments. The order here fixes tab positions
     * 0 to 2, which setupTabIcons styles by index.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        final TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        adapter.addFragment(new BeneficiariesFragment(), "Beneficiaries");
        adapter.addFragment(new TransactionsFragment(), "Transactions");
        adapter.addFragment(new AddBeneficiaryFragment(), "Add");
        viewPager.setAdapter(adapter);
    }

    /**
     * Needs the tab layout already linked to the pager with at least three tabs. getTabAt returns
     * null for a missing index, so fewer pages would throw here. Each custom view replaces the
     * adapter's page title with a string resource and a drawable above the text.
     */
    private void setupTabIcons()
    {
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText(getApplicationContext().getResources().getString(R.string.icon_BenList));
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bene, 0, 0);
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

    private void showProgress()
    {
        // The isShowing guards make repeated show or hide calls harmless.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress()
    {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Sends the customer number with the session user id, the app source tag, and a transaction id
     * of "d" plus the current milliseconds; for example, 1234567 ms gives "d1234567".
     */
    public void requestBeneficiaryList(String customerNumber)
    {
        try
        {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
            {
                progressDialog.setMessage("Please wait Loading.....");
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, sessionManager.getUserId());
                params.put(AppConstants.KEY_TXN_ID, "d" + System.currentTimeMillis());
                params.put(AppConstants.keyNumber, customerNumber);
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                BeneficiaryListRequest.getInstance(getApplicationContext()).send(responseListener, AppConstants.OPCODE_BENEFICIARY_LIST, params);
            } else
            {
                // Without a network connection nothing is sent and no progress dialog appears, so
                // no reply will come back to onOpcodeUpdate.
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Both requests report through the same listener, so code "0" from either one redraws the
     * balance and rebuilds the tabs. "ERROR" shows the server's text; any other code shows a generic server message.
     */
    @Override
    public void onOpcodeUpdate(String opcode, String message)
    {
        try
        {
            // Runs on every reply from either request, so whichever reply arrives first closes the
            // dialog.
            hideProgress();
            if (opcode.equals("0"))
            {
                // The balance reply has saved the new card balance and limit by now.
                balanceText.setText(AppConstants.labelCardBalance + Double.valueOf(sessionManager.getCardBalance()).toString());
                limitText.setText(AppConstants.labelTransferLimit + Double.valueOf(sessionManager.getCreditLimit()).toString());
                // A new adapter replaces the one built in onCreate, and setupTabIcons runs right
                // after so the tab views are set again for the new pages.
                setupViewPager(viewPager);
                setupTabIcons();
            }
            else if(opcode.equals("ERROR"))
            {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
            else
            {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server))
                        .show();
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Requests account details with only the user id and source tag. It shows no progress dialog,
     * and its reply comes to onOpcodeUpdate like the beneficiary reply.
     */
    public void loadAccountDetails()
    {
        try
        {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_USER_ID, sessionManager.getUserId());
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                BalanceRequest.getInstance(getApplicationContext()).send(responseListener, AppConstants.OPCODE_ACCOUNT_DETAILS, params);
            }
            else
            {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spaddben_benlist_tabs);
        context = this;
        savedState = savedInstanceState;
        responseListener = this;
        // Must exist before the balance, limit and request code below read from it.
        sessionManager = new SessionManager2(getApplicationContext());

        progressDialog = new ProgressDialog(context);
        // Not cancelable, so Back cannot dismiss it while a beneficiary request is pending.
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator);
        toolbar = (Toolbar)findViewById(R.id.toolbar);

        balanceText = (TextView)findViewById(R.id.card);
        // Balance and limit are shown from the stored session values, and drawn again when a
        // reply reports success.
        balanceText.setText(AppConstants.LABEL_CARD_BALANCE + Double.valueOf(sessionManager.getCardBalance()).toString());

        limitText = (TextView)findViewById(R.id.limit);
        limitText.setText(AppConstants.LABEL_CREDIT_LIMIT + Double.valueOf(sessionManager.getCreditLimit()).toString());

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        try
        {
            // Both requests go out before the pager exists. The tabs below are built immediately
            // from fresh fragments and built again when a reply reports success.
            loadAccountDetails();
            // The beneficiary list is requested for the mobile number saved in the session.
            requestBeneficiaryList(sessionManager.getMobile());

            viewPager = (ViewPager)findViewById(R.id.viewpager);
            setupViewPager(viewPager);

            tabLayout = (TabLayout)findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();
        }
        catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
