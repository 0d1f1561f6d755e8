/*
 * Builds the "more" menu for the dealer account and routes each tap to the screen for that entry.
 * onCreate creates the session helper, which onCreateView needs, so it must run first.
 * onCreateView always adds a fixed set of entries and adds others only when a session flag equals
 * "true". It then stores the list in the static AppState.menuItems and shows it in a sticky-header
 * list. On a tap, the handler reads that shared list by position to get the entry's id, then
 * either opens the matching activity with a slide transition or, for logout, saves a logout
 * session and closes the host activity.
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
import com.jalrano.activity.MDealerPanelActivity;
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

public class MoreMenuDealerFragment extends BaseFragment {
    /**
     * Assigned only in onCreate; onCreateView and the click handler both read it, so they rely on
     * the fragment lifecycle running onCreate before onCreateView.
     */
    SessionManager2 sessionManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A new list is built each time the view is created, so a change to the session flags only
        // shows after the view is recreated.
        List<MenuItem> menuItems = new ArrayList<>();

        // The first argument is the id the click handler below switches on
        menuItems.add(new MenuItem(0, "\uf007",
                AppConstants.MENU_DEALER_PANEL_TITLE));


        menuItems.add(new MenuItem(1,  "\uf1da",
                AppConstants.MENU_HISTORY_TITLE));

        // Only the exact string "true" adds the entry; any other value, such as "TRUE" or "1",
        // leaves it out.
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

        // Uses the same flag as the DMR history entry, so the two DMR entries always appear
        // together or not at all.
        if (sessionManager.getDmrEnabled().equals("true"))
            menuItems.add(new MenuItem(8, "\uf15d",
                    AppConstants.MENU_DMR_ACCOUNT_FILLS_TITLE));

        // Each optional entry is simply omitted when its flag is off, which shifts every later
        // entry up one position in the displayed list.
        if (sessionManager.getPaymentRequestEnabled().equals("true"))
            menuItems.add(new MenuItem(9, "\uf0b1",
                    AppConstants.MENU_PAYMENT_REQUESTS_TITLE));

        if (sessionManager.getUserPaymentRequestEnabled().equals("true"))
            menuItems.add(new MenuItem(10, "\uf007",
                    AppConstants.MENU_USER_PAYMENT_REQUESTS_TITLE));

        menuItems.add(new MenuItem(11, "\uf0f6",
                AppConstants.MENU_VIEW_BILL_TITLE));

        menuItems.add(new MenuItem(12, "\uf21b",
                AppConstants.MENU_PROFILE_TITLE));
        menuItems.add(new MenuItem(13, "\uf084",
                AppConstants.MENU_CHANGE_PASSWORD_TITLE));

        // List order is display order, not id order: id 18 is shown before 14 to 17. The click
        // handler looks entries up by position and then switches on the id, so ids and positions
        // need not match.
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

        // The click handler reads this static field rather than the local list.
        // MoreMenuSDealerFragment writes the same field, so its contents come from whichever of
        // the two fragments last built its view.
        AppState.menuItems = menuItems;

        View view;
        // A non-empty list gets the sticky list layout; an empty list would get the
        // fragment_account layout with no list or click handling.
        if (AppState.menuItems.size() > 0) {
            view = inflater.inflate(R.layout.tablist, container, false);
            StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.more_list);
            // The adapter receives the same list object the click handler indexes, so a displayed
            // row and its looked-up entry stay in step.
            MoreListAdapter adapter = new MoreListAdapter(getActivity(), AppState.menuItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    // "which" is the row position. For example, with DMR off, position 2 holds id
                    // 3, so Downloads opens rather than DMR history.
                    int menuId = AppState.menuItems.get(which).getId();

                    // In each branch, overridePendingTransition follows startActivity so the slide
                    // animation applies to the launch that was just requested.
                    if (menuId == 0) {
                        startActivity(new Intent(getActivity(), MDealerPanelActivity.class));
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
                        // ProfileActivity opens only when both the profile flag and the KYC flag
                        // are "true". For example, profile "true" with KYC "false" falls to
                        // MainProfileActivity.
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
                        // Logout starts no new screen. It saves the session with the logout action
                        // and zeroDigits for the other two arguments, then finishes the host
                        // activity, so no transition is set.
                        sessionManager.saveSession(AppConstants.actionLogout, AppConstants.zeroDigits, AppConstants.zeroDigits);;
                        getActivity().finish();
                    } else if (menuId == 18) {
                        startActivity(new Intent(getActivity(), NotificationsActivity.class));
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }
                }
            });

        } else {
            // Fallback view for an empty menu; no adapter or listener is attached here.
            view = inflater.inflate(R.layout.fragment_account, container, false);
        }

        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Changes the soft input mode of the host activity's window, not just this fragment, so
        // the keyboard stays hidden on that whole screen.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // Must be set here, before onCreateView, because that method and the click handler both
        // read session flags through it.
        sessionManager = new SessionManager2(getActivity());

    }
}
