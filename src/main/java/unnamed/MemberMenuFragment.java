/*
 * Builds the member's menu as a sticky-header list of screens and launches the matching activity
 * when a row is tapped. onCreate prepares the session helper; onCreateView reads its flags to pick
 * optional rows, stores the list in the shared field AppState.menuItems and hands it to the
 * adapter. The click listener later reads that same field by position and dispatches on the row's
 * id. The same titles carry different ids than in the dealer menu, history being 0 here, so ids
 * from one menu do not route correctly in the other.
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
import com.jalrano.activity.ExpandableSocialListViewActivity;
import com.jalrano.activity.FeedbackActivity;
import com.jalrano.activity.HistoryActivity;
import com.jalrano.activity.MainProfileActivity;
import com.jalrano.activity.NotificationsActivity;
import com.jalrano.activity.PaymentRequestActivity;
import com.jalrano.activity.ProfileActivity;
import com.jalrano.activity.TransactionActivity;
import com.jalrano.activity.VendorPanelActivity;
import com.jalrano.activity.ViewBillActivity;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Member variant of the menu. It has the vendor panel (id 16) instead of a dealer panel, no user
 * payment request entry, and its own id numbering from 0 to 16.
 */
public class MemberMenuFragment extends BaseFragment {

    /**
     * Assigned in onCreate and read here for the optional rows, then again at click time for the
     * profile route and the logout write.
     */
    SessionManager2 prefs;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clicks are dispatched by item id, since some entries depend on session flags
        List<MenuItem> lst = new ArrayList<>();
        // Each id must match its branch in onItemClick. An optional entry that is left out removes
        // its row but keeps the other ids unchanged.
        // The panel row (id 16) leads to VendorPanelActivity, as id 0 leads to the dealer panels.
        lst.add(new MenuItem(16,"\uf007",AppConstants.TITLE_VENDOR_PANEL));
        // History takes id 0 though it shows second. With both flags on the list holds 17 rows,
        // and with both off it holds 14.
        lst.add(new MenuItem(0,"\uf1da",AppConstants.MENU_HISTORY));

        // Only the exact string "true" turns the DMR flag on; it gates both this row and the DMR
        // account fills row below.
        if (prefs.getDmrEnabled().equals("true")) {
            lst.add(new MenuItem(1, "\uf1da", AppConstants.MENU_DMR_HISTORY));
        }
        // Example: with DMR on, positions run vendor panel, history, DMR history, transaction, so
        // transaction sits at position 3; with DMR off it moves to position 2, and a tap there
        // still reads id 2 and opens TransactionActivity.
        lst.add(new MenuItem(2,"\uf002",AppConstants.MENU_TRANSACTION));
        lst.add(new MenuItem(3,"\uf0a4",AppConstants.MENU_SOCIAL));
        lst.add(new MenuItem(4,"\uf19c",AppConstants.MENU_BANK_DETAILS));

        // Payment request sits before account fills here, unlike the dealer order; id 5 stays
        // reserved when the flag is off, so ids 6 and up never shift.
        if (prefs.getPaymentRequestEnabled().equals("true")) {
            lst.add(new MenuItem(5, "\uf0b1", AppConstants.MENU_PAYMENT_REQUEST));
        }

        lst.add(new MenuItem(6,"\uf15d",AppConstants.MENU_ACCOUNT_FILLS));

        if (prefs.getDmrEnabled().equals("true")) {
            lst.add(new MenuItem(7, "\uf15d", AppConstants.MENU_DMR_ACCOUNT_FILLS));
        }

        lst.add(new MenuItem(8,"\uf0f6",AppConstants.MENU_VIEW_BILL));
        lst.add(new MenuItem(9,"\uf21b",AppConstants.MENU_PROFILE));
        lst.add(new MenuItem(10,"\uf084",AppConstants.MENU_CHANGE_PASSWORD));

        // Id 15 is placed before ids 11 to 14, putting notifications above contact, about,
        // feedback and logout.
        lst.add(new MenuItem(15, "\uf0f3", AppConstants.MENU_NOTIFICATIONS));

        lst.add(new MenuItem(11,"\uf0c0",AppConstants.MENU_CONTACT_US));
        lst.add(new MenuItem(12,"\uf05a",AppConstants.MENU_ABOUT_US));
        lst.add(new MenuItem(13,"\uf1e0",AppConstants.MENU_FEEDBACK));
        lst.add(new MenuItem(14,"\uf08b",AppConstants.MENU_LOGOUT));
        // The dealer menu writes this same field, so whichever fragment built its view last
        // decides what the listener below reads.
        AppState.menuItems = lst;

        View v;
        if(AppState.menuItems.size()>0) {
            v = inflater.inflate(R.layout.tablist, container, false);

            StickyListHeadersListView moreList = (StickyListHeadersListView) v.findViewById(R.id.more_list);
            // The adapter gets the same list object the listener indexes, which keeps rows and
            // lookups aligned until AppState.menuItems is replaced.
            moreList.setAdapter(new MoreListAdapter(getActivity(),AppState.menuItems));
            moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes the shared list; the id read from that row chooses the
                    // branch.
                    MenuItem item = AppState.menuItems.get(i);

                    int m = item.getId();
                    if(m==0){
                        startActivity(new Intent(getActivity(), HistoryActivity.class));
                        // overridePendingTransition must follow startActivity directly so the
                        // slide animation applies to this launch.
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else if(m==1) {
                        // Reachable only when the DMR flag added id 1 to the list.
                        startActivity(new Intent(getActivity(), DMRHistoryActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }

                    else if(m==2){
                        startActivity(new Intent(getActivity(), TransactionActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else if (m == 3) {
                        startActivity(new Intent(getActivity(), ExpandableSocialListViewActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    } else if (m == 4) {
                        startActivity(new Intent(getActivity(), BankDetailsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }

                    else if (m == 5) {
                        startActivity(new Intent(getActivity(), PaymentRequestActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else if (m == 6) {
                        startActivity(new Intent(getActivity(), AccountFillsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else if (m == 7) {
                        startActivity(new Intent(getActivity(), DMRAccountFillsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    } else if (m == 8) {
                        startActivity(new Intent(getActivity(), ViewBillActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }

                    else if(m==9){
                        // ProfileActivity opens only when both the profile-required and
                        // KYC-required flags read "true"; any other pair, such as "true" and
                        // "false", opens MainProfileActivity.
                        if (prefs.getProfileRequired().equals("true") && prefs.getKycRequired().equals("true")) {
                            startActivity(new Intent(getActivity(), ProfileActivity.class));
                            getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                        }else {
                            startActivity(new Intent(getActivity(), MainProfileActivity.class));
                            getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                        }
                    }else if(m==10) {
                        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else if(m==11){
                        startActivity(new Intent(getActivity(),ContactUsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }else if (m == 12) {
                        startActivity(new Intent(getActivity(), AboutUsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }
                    else if (m == 13) {
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                    }else if(m==14){
                        // Logout writes the reset constants through saveSession and finishes the
                        // host activity, starting nothing, so no transition override follows.
                        prefs.saveSession(AppConstants.SESSION_RESET_FLAG,AppConstants.SESSION_RESET_VALUE,AppConstants.SESSION_RESET_VALUE);
                        getActivity().finish();
                    } else if (m == 15) {
                        startActivity(new Intent(getActivity(), NotificationsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (m == 16) {
                        // Id 16 is tested last although its row shows first; each id matches one
                        // branch, so branch order does not matter.
                        startActivity(new Intent(getActivity(), VendorPanelActivity.class));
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
        // any view is built.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        // Created before onCreateView, which reads the session flags.
        prefs=new SessionManager2(getActivity());
    }


}
