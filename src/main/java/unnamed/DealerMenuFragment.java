/*
 * Builds the dealer's menu as a sticky-header list and opens the matching screen when a row is
 * tapped. onCreate must run first, since it creates the session helper whose flags decide which
 * optional rows onCreateView adds. The built list is published in the shared field
 * AppState.menuItems, which both the adapter and the click listener read, so a tap at position i
 * resolves through whatever list that field holds at click time. Each row carries a fixed id, and
 * the listener maps that id, not the position, to an activity launch, a profile route chosen from
 * two flags, or a logout that finishes the host activity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.jalrano.R;
import com.jalrano.activity.AboutUsActivity;
import com.jalrano.activity.AccountFillsActivity;
import com.jalrano.activity.BankDetailsActivity;
import com.jalrano.activity.ChangePasswordActivity;
import com.jalrano.activity.ContactUsActivity;
import com.jalrano.activity.DMRAccountFillsActivity;
import com.jalrano.activity.DMRHistoryActivity;
import com.jalrano.activity.DealerPanelActivity;
import com.jalrano.activity.DownActivity;
import com.jalrano.activity.ExpandableSocialListViewActivity;
import com.jalrano.activity.FeedbackActivity;
import com.jalrano.activity.HistoryActivity;
import com.jalrano.activity.MainProfileActivity;
import com.jalrano.activity.NotificationsActivity;
import com.jalrano.activity.PaymentRequestActivity;
import com.jalrano.activity.ProfileActivity;
import com.jalrano.activity.TransactionActivity;
import com.jalrano.activity.UserPaymentRequestActivity;
import com.jalrano.activity.ViewBillActivity;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Dealer variant of the menu, with ids from 0 to 18; id 0 opens DealerPanelActivity and id 3 opens
 * DownActivity, neither of which the member menu offers.
 */
public class DealerMenuFragment extends BaseFragment {

    /**
     * Assigned in onCreate and read both while building rows and again at click time for the
     * profile route and logout, so it must be set before onCreateView runs.
     */
    SessionManager2 prefs;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clicks are dispatched by item id, since some entries depend on session flags
        List<MenuItem> lst = new ArrayList<>();
        // Each MenuItem takes a dispatch id, a one-character glyph string and a title constant;
        // list order is display order, while the id picks the branch in onItemClick. With all
        // three flags on the list holds 19 rows, and with all three off it holds 15.
        lst.add(new MenuItem(0,"\uf007",AppConstants.MENU_DEALER_PANEL));
        lst.add(new MenuItem(1,"\uf1da",AppConstants.MENU_HISTORY));
        // A flag counts as on only when its stored string equals "true"; any other value leaves
        // the row out. This one DMR flag gates both this row and the DMR account fills row below.
        if (prefs.getDmrEnabled().equals("true")) {
            lst.add(new MenuItem(2, "\uf1da", AppConstants.MENU_DMR_HISTORY));
        }
        // Example: with DMR off, this row sits at position 2 instead of 3, so a tap at position 2
        // reads id 3 and still opens DownActivity, which a switch on position would have missed.
        lst.add(new MenuItem(3,"\uf022",AppConstants.MENU_DOWN));
        lst.add(new MenuItem(4,"\uf002",AppConstants.MENU_TRANSACTION));
        lst.add(new MenuItem(5,"\uf0a4",AppConstants.MENU_SOCIAL));
        lst.add(new MenuItem(6,"\uf19c",AppConstants.MENU_BANK_DETAILS));

        lst.add(new MenuItem(7,"\uf15d",AppConstants.MENU_ACCOUNT_FILLS));

        if (prefs.getDmrEnabled().equals("true")) {
            lst.add(new MenuItem(8, "\uf15d", AppConstants.MENU_DMR_ACCOUNT_FILLS));
        }

        // Id 9 stays reserved when this flag is off, so no later id has to shift.
        if (prefs.getPaymentRequestEnabled().equals("true")) {
            lst.add(new MenuItem(9, "\uf0b1",AppConstants.MENU_PAYMENT_REQUEST));
        }

        if (prefs.getUserPaymentRequestEnabled().equals("true")) {
            lst.add(new MenuItem(10, "\uf007",AppConstants.MENU_USER_PAYMENT_REQUEST));
        }

        lst.add(new MenuItem(11,"\uf0f6",AppConstants.MENU_VIEW_BILL));
        lst.add(new MenuItem(12,"\uf21b",AppConstants.MENU_PROFILE));
        lst.add(new MenuItem(13,"\uf084",AppConstants.MENU_CHANGE_PASSWORD));

        // Id 18 is placed before ids 14 to 17, so notifications shows above contact, about,
        // feedback and logout; a new entry needs a fresh id and a matching branch, not the next
        // free position.
        lst.add(new MenuItem(18, "\uf0f3", AppConstants.MENU_NOTIFICATIONS));

        lst.add(new MenuItem(14,"\uf0c0",AppConstants.MENU_CONTACT_US));
        lst.add(new MenuItem(15,"\uf05a",AppConstants.MENU_ABOUT_US));
        lst.add(new MenuItem(16,"\uf1e0",AppConstants.MENU_FEEDBACK));
        lst.add(new MenuItem(17,"\uf08b",AppConstants.MENU_LOGOUT));
        // The member menu writes this same field, so whichever fragment built its view last
        // defines the list the listener below reads.
        AppState.menuItems = lst;

        View v;
        if(AppState.menuItems.size()>0) {
            v = inflater.inflate(R.layout.tablist, container, false);

            StickyListHeadersListView moreList = (StickyListHeadersListView) v.findViewById(R.id.more_list);
            // The adapter receives the same list object the listener indexes, so row positions and
            // lookups stay aligned as long as no other code replaces AppState.menuItems.
            moreList.setAdapter(new MoreListAdapter(getActivity(),AppState.menuItems));
            moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes the shared list, and the id read from that row, not i,
                    // picks the screen.
                    MenuItem item = AppState.menuItems.get(i);

                    int m = item.getId();
                    if(m==0){
                        startActivity(new Intent(getActivity(), DealerPanelActivity.class));
                        // overridePendingTransition must follow startActivity directly so the
                        // slide animation applies to this launch; every branch except logout
                        // repeats the same animation pair.
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else
                    if (m == 1) {
                        startActivity(new Intent(getActivity(), HistoryActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else if (m == 2) {
                        // Reachable only when the DMR flag put id 2 in the list.
                        startActivity(new Intent(getActivity(), DMRHistoryActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }else if (m == 3) {
                        startActivity(new Intent(getActivity(), DownActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }

                    else if(m==4){
                        startActivity(new Intent(getActivity(), TransactionActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else if (m == 5) {
                        startActivity(new Intent(getActivity(), ExpandableSocialListViewActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    } else if (m == 6) {
                        startActivity(new Intent(getActivity(), BankDetailsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else if (m == 7) {
                        startActivity(new Intent(getActivity(), AccountFillsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else if (m == 8) {
                        startActivity(new Intent(getActivity(), DMRAccountFillsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    } else if (m == 9) {
                        startActivity(new Intent(getActivity(), PaymentRequestActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else if (m == 10) {
                        // Reachable only when the user payment request flag added id 10.
                        startActivity(new Intent(getActivity(), UserPaymentRequestActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);


                    }

                    else if (m == 11) {
                        startActivity(new Intent(getActivity(), ViewBillActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }

                    else if(m==12){
                        // ProfileActivity opens only when both the profile-required and
                        // KYC-required flags read "true"; if either differs, for example profile
                        // "true" and KYC "false", MainProfileActivity opens instead.
                        if (prefs.getProfileRequired().equals("true") && prefs.getKycRequired().equals("true")) {
                            startActivity(new Intent(getActivity(), ProfileActivity.class));
                            getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                        }else {
                            startActivity(new Intent(getActivity(), MainProfileActivity.class));
                            getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                        }
                    }else if(m==13) {
                        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }
                    else if(m==14){
                        startActivity(new Intent(getActivity(),ContactUsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }else if (m == 15) {
                        startActivity(new Intent(getActivity(), AboutUsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else if (m == 16) {
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }else if(m==17){
                        // Logout writes the reset constants through saveSession and finishes the
                        // host activity without starting a new one, so no transition override is
                        // applied.
                        prefs.saveSession(AppConstants.SESSION_RESET_FLAG,AppConstants.SESSION_RESET_VALUE,AppConstants.SESSION_RESET_VALUE);
                        getActivity().finish();
                    } else if (m == 18) {
                        // Id 18 is tested last although its row appears earlier; branch order does
                        // not matter because each id matches one branch, and an id with no branch
                        // does nothing.
                        startActivity(new Intent(getActivity(), NotificationsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }
                }
            });
        }
        else
        {
            v = inflater.inflate(R.layout.fragment_account, container, false);
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden on the host window, set before super.onCreate and before
        // any view exists.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        // Created before onCreateView, which reads the session flags.
        prefs=new SessionManager2(getActivity());
    }


}
