/*
 * Shows two payment-request fragments in a swipeable ViewPager, with a TabLayout whose tabs get
 * custom icon-and-text views. onCreate sets up the toolbar, then the pager, then links the tabs to
 * it, and only then replaces the tab views. That order matters because the tabs exist only after
 * the pager has its adapter and setupWithViewPager has run.
 */
package com.jalrano.activity;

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
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.BaseFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.PaymentRequestFragment;
import unnamed.PaymentRequestMyFragment;
import unnamed.SessionManager2;

public class PaymentRequestActivity extends BaseActivity{
    private static final String TAG = PaymentRequestActivity.class.getSimpleName();
    Context context;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressDialog progressDialog;
    private SessionManager2 userSession;
    Bundle savedState;

    //viewPager
    private void setupViewPager(ViewPager viewPager)
    {
        // Fragments are added in tab order; setupTabIcons assumes exactly these two, at positions
        // 0 and 1.
        PaymentPagerAdapter pagerAdapter = new PaymentPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new PaymentRequestFragment(),"Payment Request");
        pagerAdapter.addFragment(new PaymentRequestMyFragment(),"All Payment Request");
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupTabIcons()
    {
        // Inflated with no parent; setCustomView attaches it to the tab.
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText(getApplicationContext().getResources().getString(R.string.icon_payment));
        // The drawable goes above the text; the other three sides are left empty.
        tabOne.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_request, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText(getApplicationContext().getResources().getString(R.string.icon_allrequest));
        tabTwo.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_benlist, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);


    }

    /**
     * Keeps fragments and titles in two parallel lists that only addFragment fills, so index i in
     * one list always matches index i in the other.
     */
    static class PaymentPagerAdapter extends FragmentPagerAdapter{
        private final List<BaseFragment > fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public PaymentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager does not already hold a
         * fragment for that position, so after recreation the restored fragments may be shown
         * instead of the new ones.
         */
        @Override
        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(BaseFragment fragment, String title){
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Read by TabLayout when it builds the tabs; setupTabIcons then replaces the visible
            // content with the custom views.
            return titles.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_and_list_tabs);
        context = this;
        savedState = savedInstanceState;
        userSession = new SessionManager2(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.payment_request));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();

            }
        });
        // A failure in pager or tab setup is reported, and the toolbar set up above still works.
        try {
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();
        }catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
