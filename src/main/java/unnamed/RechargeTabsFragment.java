/*
 * Hosts the recharge screen as tabs over a ViewPager, one tab for each service whose preference
 * flag reads "true". onCreate prepares the SessionManager2 preferences and the image loader, then
 * onCreateView builds the pager adapter from those flags and links the TabLayout to it, so tab
 * titles come from the adapter. The order matters: setupPager reads userPrefs, which only onCreate
 * creates.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RechargeTabsFragment extends BaseFragment {
    private static final String TAG = RechargeTabsFragment.class.getSimpleName();
    View rootView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SessionManager2 userPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.activity_custom_view_icon_text_tabs_recharge, container, false);

        try {
            viewPager = (ViewPager) rootView.findViewById(R.id.viewpagerrecharge);
            setupPager(viewPager);

            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            // Linking after the adapter is set lets the tab layout create one tab per page, each
            // titled by getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        userPrefs = new SessionManager2(getActivity());

        // The image loader is a process-wide singleton; it is initialized with default settings
        // only the first time, so reopening this screen does not configure it again.
        ImageLoader resourceLoader = ImageLoader.getInstance();
        if (!resourceLoader.isInited()) {
            resourceLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        }
    }

    private void setupPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages are nested inside this fragment.
        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());

        // Tabs are added in a fixed order, each only when its flag equals "true"; with every flag
        // off, the adapter reports zero pages. Positions therefore depend on the flags: with only
        // Prepaid and DTH on, DTH is at position 1.
        if (userPrefs.getPrepaidEnabled().equals("true")) {
            adapter.addFragment(new PrepaidFragment(), "Prepaid");
        }
        if (userPrefs.getPostpaidEnabled().equals("true")) {
            adapter.addFragment(new PostpaidRechargeFragment(), "Postpaid");
        }
        if (userPrefs.getDataCardEnabled().equals("true")) {
            adapter.addFragment(new DataCardFragment(), "DataCard");
        }
        if (userPrefs.getDthEnabled().equals("true")) {
            adapter.addFragment(new DthFragment(), "DTH");
        }
        if (userPrefs.getElectricityEnabled().equals("true")) {
            adapter.addFragment(new ElectricityFragment(), "Electricity");
        }
        if (userPrefs.getGasEnabled().equals("true")) {
            adapter.addFragment(new GasFragment(), "Gas");
        }
        if (userPrefs.getDmrEnabled().equals("true")) {
            // The Transfer tab title is the transfer name from the site settings (TransferParamsHolder).
            adapter.addFragment(new TransferFragment(), TransferParamsHolder.params.getMode());
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment appends to together, so
     * one position indexes both; getItem hands back the prebuilt instance instead of creating a
     * new one.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public BaseFragment getItem(int position) {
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
}
