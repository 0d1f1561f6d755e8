/*
 * Builds the list of account menu entries and hands it to a sticky-header list adapter. Some
 * entries are added only when the session flags for DMR or payment requests read "true". The list
 * is also stored in the shared AppState.menuItems. A tap reads the entry back from
 * AppState.menuItems by position and uses its numeric id either to open the matching activity or
 * to log out. The session is created in onCreate, which must run before onCreateView because the
 * menu flags are read from it.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.jalrano.activity.FeedbackActivity;
import com.jalrano.activity.HistoryActivity;
import com.jalrano.activity.MainProfileActivity;
import com.jalrano.activity.PaymentRequestActivity;
import com.jalrano.activity.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MoreFragment extends BaseFragment {

    /**
     * Set in onCreate. It is read when the menu is built, and again at tap time for the profile
     * and logout entries.
     */
    SessionManager2 session;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Each entry keeps a fixed id, and the ids leave gaps (3 to 5, 10 and 11), so an id says
        // nothing about the entry's position in the list.
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(1, "\uf1da", AppConstants.HISTORY));

        // Flags are compared to the exact string "true", so any other value, including "TRUE",
        // leaves the entry out. Both DMR entries depend on this same flag.
        if (session.getDmrEnabled().equals("true")) {
            menuItems.add(new MenuItem(2, "\uf1da", AppConstants.DMR_HISTORY));
        }


        menuItems.add(new MenuItem(6, "\uf19c", AppConstants.BANK_DETAILS));
        menuItems.add(new MenuItem(7, "\uf15d", AppConstants.ACCOUNT_FILLS));

        if (session.getDmrEnabled().equals("true")) {
            menuItems.add(new MenuItem(8, "\uf15d", AppConstants.DMR_ACCOUNT_FILLS));
        }

        // The payment request entry follows the same exact-"true" rule, using its own flag.
        if (session.getPaymentRequestEnabled().equals("true")) {
            menuItems.add(new MenuItem(9, "\uf0b1", AppConstants.PAYMENT_REQUEST));
        }

        menuItems.add(new MenuItem(12, "\uf21b", AppConstants.PROFILE));
        menuItems.add(new MenuItem(13, "\uf084", AppConstants.CHANGE_PASSWORD));
        menuItems.add(new MenuItem(14, "\uf0c0", AppConstants.CONTACT_US));
        menuItems.add(new MenuItem(15, "\uf05a", AppConstants.ABOUT_US));
        menuItems.add(new MenuItem(16, "\uf1e0", AppConstants.FEEDBACK));
        menuItems.add(new MenuItem(17, "\uf08b", AppConstants.LOGOUT));

        // Published to shared static state. The click handler reads this field, not the local
        // list, so it resolves taps against whatever list was stored there most recently.
        AppState.menuItems = menuItems;

        View rootView;

        if (AppState.menuItems.size() > 0) {
            rootView = inflater
                    .inflate(R.layout.tablist, container, false);

            StickyListHeadersListView appListView =
                    (StickyListHeadersListView) rootView.findViewById(R.id.more_list);
            // At build time the adapter receives the same list instance that taps are resolved
            // against, so adapter positions line up with list indexes.
            MoreListAdapter appListAdapter = new MoreListAdapter(getActivity(), AppState.menuItems);
            appListView.setAdapter(appListAdapter);

            appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Dispatch goes by id, not position, because optional entries shift positions.
                    // With DMR and payment requests off, bank details sits at position 1; with DMR
                    // on, it sits at position 2.
                    int menuId = AppState.menuItems.get(position).getId();

                    if (menuId == 1) {
                        Intent history = new Intent(getActivity(), HistoryActivity.class);
                        startActivity(history);
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 2) {
                        Intent dmrHistory = new Intent(getActivity(), DMRHistoryActivity.class);
                        startActivity(dmrHistory);
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 6) {
                        Intent bankDetails = new Intent(getActivity(), BankDetailsActivity.class);
                        startActivity(bankDetails);
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 7) {
                        Intent accountFills = new Intent(getActivity(), AccountFillsActivity.class);
                        startActivity(accountFills);
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 8) {
                        Intent dmraccountFills = new Intent(getActivity(), DMRAccountFillsActivity.class);
                        startActivity(dmraccountFills);
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 9) {
                        Intent paymentRequest = new Intent(getActivity(), PaymentRequestActivity.class);
                        startActivity(paymentRequest);
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 12) {

                        // ProfileActivity opens only when both the profile and KYC flags read
                        // "true". Any other combination, including a missing or differently cased
                        // value, opens MainProfileActivity.
                        if (session.getProfileRequired().equals("true") && session.getKycRequired().equals("true")) {
                            Intent profile = new Intent(getActivity(), ProfileActivity.class);
                            startActivity(profile);
                            getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                        } else {
                            Intent profile0 = new Intent(getActivity(), MainProfileActivity.class);
                            startActivity(profile0);
                            getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                        }
                    } else if (menuId == 13) {
                        Intent changePassWord = new Intent(getActivity(), ChangePasswordActivity.class);
                        startActivity(changePassWord);
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 14) {
                        Intent contactUs = new Intent(getActivity(), ContactUsActivity.class);
                        startActivity(contactUs);
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 15) {
                        Intent aboutUs = new Intent(getActivity(), AboutUsActivity.class);
                        startActivity(aboutUs);
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 16) {
                        Intent feedback = new Intent(getActivity(), FeedbackActivity.class);
                        startActivity(feedback);
                        getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    } else if (menuId == 17) {
                        // Logout: reset the stored session and close the screen
                        session.saveSession(AppConstants.actionLogout, AppConstants.zeroDigits, AppConstants.zeroDigits);
                        // Finishing the host activity is the only navigation here; this fragment
                        // starts no login screen.
                        getActivity().finish();
                    }
                }
            });

        } else {
            rootView = inflater.inflate(R.layout.fragment_account, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks for the keyboard to stay hidden before super.onCreate runs, then creates the
        // session that onCreateView needs.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);

        session = new SessionManager2(getActivity());
    }
}
