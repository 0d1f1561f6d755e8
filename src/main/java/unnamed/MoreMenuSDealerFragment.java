/*
 * Builds the "more" menu for the sub-dealer account and routes each tap to the matching screen. It
 * works like MoreMenuDealerFragment except for id 0, which uses the sub-dealer panel title and
 * opens SDealerPanelActivity. onCreate creates the session helper that onCreateView needs. Some
 * entries are added only when a session flag equals "true". The list is stored in the static
 * AppState.menuItems and shown in a sticky-header list. The tap handler reads that shared list by
 * position to find the id, then opens the matching activity or, for logout, saves a logout session
 * and finishes the host activity.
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
import com.jalrano.activity.DownActivity;
import com.jalrano.activity.ExpandableSocialListViewActivity;
import com.jalrano.activity.FeedbackActivity;
import com.jalrano.activity.HistoryActivity;
import com.jalrano.activity.MainProfileActivity;
import com.jalrano.activity.NotificationsActivity;
import com.jalrano.activity.PaymentRequestActivity;
import com.jalrano.activity.ProfileActivity;
import com.jalrano.activity.SDealerPanelActivity;
import com.jalrano.activity.TransactionActivity;
import com.jalrano.activity.UserPaymentRequestActivity;
import com.jalrano.activity.ViewBillActivity;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MoreMenuSDealerFragment extends BaseFragment {
    /**
     * Null until onCreate. The view builder and the tap handler both depend on it, which holds
     * because the fragment lifecycle calls onCreate before onCreateView.
     */
    SessionManager2 sessionManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Rebuilt on every onCreateView, so session flag changes are picked up only when the view
        // is created again.
        List<MenuItem> menuItems = new ArrayList<>();

        // The first argument is the id the click handler below switches on
        menuItems.add(new MenuItem(0, "\uf007",
                AppConstants.MENU_SDEALER_PANEL_TITLE));


        menuItems.add(new MenuItem(1,  "\uf1da",
                AppConstants.MENU_HISTORY_TITLE));

        // The entry is added only when the flag is exactly "true"; any other string omits it.
        if (sessionManager.getDmrEnabled().equals("true"))
            menuItems.add(new MenuItem(2,  "\uf1da",
                    AppConstants.MENU_DMR_HISTORY_TITLE));
        menuItems.add(new MenuItem(3,  "\uf022",
                AppConstants.MENU_DOWNLOADS_TITLE));
        menuItems.add(new MenuItem(4,  "\uf002",
                AppConstants.MENU_TRANSACTIONS_TITLE));
        menuItems.add(new MenuItem(5, "\uf0a4",
                AppConstants.MENU_SOCIAL_TITLE));


        menuItems.add(new MenuItem(6, "\uf19c",
                AppConstants.MENU_BANK_DETAILS_TITLE));

        menuItems.add(new MenuItem(7, "\uf15d",
                AppConstants.MENU_ACCOUNT_FILLS_TITLE));

        // Same flag as DMR history (id 2), so both DMR entries are shown or hidden together.
        if (sessionManager.getDmrEnabled().equals("true"))
            menuItems.add(new MenuItem(8, "\uf15d",
                    AppConstants.MENU_DMR_ACCOUNT_FILLS_TITLE));

        if (sessionManager.getPaymentRequestEnabled().equals("true"))
            menuItems.add(new MenuItem(9, "\uf0b1",
                    AppConstants.MENU_PAYMENT_REQUESTS_TITLE));

        // When this flag is off, no row with id 10 exists, so the UserPaymentRequestActivity
        // branch cannot be reached from a tap.
        if (sessionManager.getUserPaymentRequestEnabled().equals("true"))
            menuItems.add(new MenuItem(10, "\uf007",
                    AppConstants.MENU_USER_PAYMENT_REQUESTS_TITLE));

        menuItems.add(new MenuItem(11, "\uf0f6",
                AppConstants.MENU_VIEW_BILL_TITLE));

        menuItems.add(new MenuItem(12, "\uf21b",
                AppConstants.MENU_PROFILE_TITLE));
        menuItems.add(new MenuItem(13, "\uf084",
                AppConstants.MENU_CHANGE_PASSWORD_TITLE));

        // Display order differs from id order: id 18 sits between 13 and 14. Lookup goes by
        // position and then by id, so this ordering is allowed.
        menuItems.add(new MenuItem(18, "\uf0f3",
                AppConstants.MENU_NOTIFICATIONS_TITLE));


        menuItems.add(new MenuItem(14, "\uf0c0",
                AppConstants.MENU_CONTACT_US_TITLE));
        menuItems.add(new MenuItem(15, "\uf05a",
                AppConstants.MENU_ABOUT_US_TITLE));
        menuItems.add(new MenuItem(16, "\uf1e0",
                AppConstants.MENU_FEEDBACK_TITLE));
        menuItems.add(new MenuItem(17, "\uf08b",
                AppConstants.MENU_LOGOUT_TITLE));

        // Static storage that the tap handler reads. MoreMenuDealerFragment assigns the same
        // field, so whichever of the two fragments built its view most recently determines the
        // contents.
        AppState.menuItems = menuItems;

        View view;
        // An empty list would show the fragment_account layout with no adapter or listener.
        if (AppState.menuItems.size() > 0) {
            view = inflater.inflate(R.layout.tablist, container, false);
            StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.more_list);
            // The adapter gets the same list instance the handler indexes by row, keeping the
            // displayed row and the looked-up id aligned.
            MoreListAdapter adapter = new MoreListAdapter(getActivity(), AppState.menuItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    // Converts the tapped row into its menu id. For example, with DMR and both
                    // payment request flags off, position 6 holds id 7 (account fills).
                    int menuId = AppState.menuItems.get(which).getId();

                    if (menuId == 0) {
                        // The only branch that differs from the dealer menu: it opens the
                        // sub-dealer panel.
                        startActivity(new Intent(getActivity(), SDealerPanelActivity.class));
                        // Called right after startActivity so the custom slide animation applies
                        // to that launch.
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 1) {
                        startActivity(new Intent(getActivity(), HistoryActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 2) {
                        startActivity(new Intent(getActivity(), DMRHistoryActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }else if (menuId == 3) {
                        startActivity(new Intent(getActivity(), DownActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 4) {
                        startActivity(new Intent(getActivity(), TransactionActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 5) {
                        startActivity(new Intent(getActivity(), ExpandableSocialListViewActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }  else if (menuId == 6) {
                        startActivity(new Intent(getActivity(), BankDetailsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 7) {
                        startActivity(new Intent(getActivity(), AccountFillsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }  else if (menuId == 8) {
                        startActivity(new Intent(getActivity(), DMRAccountFillsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 9) {
                        startActivity(new Intent(getActivity(), PaymentRequestActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }  else if (menuId == 10) {
                        startActivity(new Intent(getActivity(), UserPaymentRequestActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 11) {
                        startActivity(new Intent(getActivity(), ViewBillActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }  else if (menuId == 12) {
                        // Both the profile and KYC flags must be "true" to get ProfileActivity. If
                        // either is anything else, MainProfileActivity opens instead.
                        if (sessionManager.getProfileRequired().equals("true") &&
                                sessionManager.getKycRequired().equals("true")) {
                            startActivity(new Intent(getActivity(), ProfileActivity.class));
                            getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                        } else {
                            startActivity(new Intent(getActivity(), MainProfileActivity.class));
                            getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                        }
                    }  else if (menuId == 13) {
                        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }  else if (menuId == 14) {
                        startActivity(new Intent(getActivity(), ContactUsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 15) {
                        startActivity(new Intent(getActivity(), AboutUsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 16) {
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }  else if (menuId == 17) {
                        // Saves the logout action with zeroDigits for the other two values and
                        // finishes the host activity; no screen is started, so no transition is
                        // set.
                        sessionManager.saveSession(AppConstants.actionLogout, AppConstants.zeroDigits, AppConstants.zeroDigits);;
                        getActivity().finish();
                    } else if (menuId == 18) {
                        startActivity(new Intent(getActivity(), NotificationsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }
                }
            });

        } else {
            view = inflater.inflate(R.layout.fragment_account, container, false);
        }

        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applies to the whole host window and runs before super.onCreate, keeping the keyboard
        // hidden while this menu is shown.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // Needed before onCreateView, which reads every session flag through this helper.
        sessionManager = new SessionManager2(getActivity());

    }
}
