/*
 * Shows a wallet balance, a scrolling notice and details of the last recharge, all read from
 * SessionManager2, and refreshes them by re-sending the stored login through LoginHandler. A
 * refresh starts from the refresh button or from a recharge result that carries an invoice. Each
 * refresh shows a loading indicator and makes the window untouchable until onOpcodeUpdate receives
 * the login outcome. On success the views are redrawn from the session and the listener taken from
 * AppConstants.primaryList is told. Other outcomes open the OTP or login screen or show an error
 * dialog. onCreate must run before onCreateView, because the views are filled from the session it
 * creates.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jalrano.R;
import com.jalrano.activity.HistoryActivity;
import com.jalrano.activity.LoginActivity;
import com.jalrano.activity.OTPActivity;
import com.jalrano.activity.ReportActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

/**
 * Acts as its own refresh listener and its own recharge listener: once onCreate has run,
 * refreshCallback and homeCallback both point to this instance.
 */
public class HomeFragment extends BaseFragment implements RechargeCallback, OpcodeListener, View.OnClickListener {

    /**
     * Passed to the crash log before each exception report.
     */
    private final static String TAG = HomeFragment.class.getSimpleName();
    
    /**
     * Created in onCreate; every view here is filled from it.
     */
    private SessionManager2 session;

    private CoordinatorLayout coordinatorLayout;

    TextView marqueeText, balanceText, rechargeProvider, rechargeNumber, rechargeAmount, rechargeTime,
            rechargeStatus;

    /**
     * Inflated in onCreateView; each refresh path finds the loading indicator through it.
     */
    View rootView;
    OpcodeListener refreshCallback;
    /**
     * Copied from AppConstants.primaryList once, in onCreate, so a listener stored there later is
     * not seen here; it is notified after each successful refresh.
     */
    RechargeCallback resultCallback;
    RechargeCallback homeCallback;
    private OperatorLookup preferences;

    /**
     * Sends the stored user id, pin, device id, device model and default login type as a login
     * request in order to get fresh account data. Callers show the indicator and block touches
     * first. When offline no reply will come, so this method undoes both itself and shows a
     * network dialog.
     */
    private void refreshBalance() {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                Map<String, String> loginMap = new HashMap<String, String>();
                loginMap.put(AppConstants.keyUserId, session.getUserId());
                loginMap.put(AppConstants.keyPassword, session.getPin());
                loginMap.put(AppConstants.DEVICE_ID, session.getDeviceId());
                loginMap.put(AppConstants.keyDeviceModel, session.getDeviceModel());
                loginMap.put(AppConstants.LOGIN_TYPE, AppConstants.LOGIN_TYPE_DEFAULT);
                // refreshCallback is this fragment, so the outcome is delivered to onOpcodeUpdate.
                LoginHandler.getInstance(getActivity()).requestLogin(refreshCallback, session.getUserId(), session.getPin(),
                        true, AppConstants.LOGIN_URL, loginMap);
            } else {
                rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(FLAG_NOT_TOUCHABLE);

                new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            // The failure is logged and reported to Firebase Crash, and nothing is shown to the
            // user.
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorhome);
        // The indicator starts hidden; only a refresh shows it.
        rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);

        marqueeText = (TextView) rootView.findViewById(R.id.marqueetext);
        // The notice is parsed as HTML. Single-line mode and the selected state together let a
        // marquee TextView scroll.
        marqueeText.setText(Html.fromHtml(session.getMarqueeText()));
        marqueeText.setSingleLine(true);
        marqueeText.setSelected(true);

        balanceText = (TextView) rootView.findViewById(R.id.balance_text);
        // Double.toString always keeps a decimal part, so a stored balance of 100 shows as the
        // CURRENCY prefix followed by "100.0".
        balanceText.setText(AppConstants.CURRENCY
                + Double.valueOf(session.getBalance()).toString());

        rechargeProvider = (TextView) rootView.findViewById(R.id.recharge_provider);
        rechargeProvider.setText(session.getLastRechargeProvider());
        rechargeNumber = (TextView) rootView.findViewById(R.id.recharge_mn);
        rechargeNumber.setText(session.getLastRechargeNumber());
        rechargeAmount = (TextView) rootView.findViewById(R.id.recharge_amount);
        rechargeAmount.setText(session.getLastRechargeAmount());

        rechargeTime = (TextView) rootView.findViewById(R.id.recharge_time);

        try {
            // The literal string "null" means no recharge time is stored, and the field is then
            // left blank. Otherwise the time must read year-month-day, a literal T, then 24-hour
            // hours:minutes:seconds. It is redrawn as a short weekday name, day, full month name,
            // year and time, using the default locale and time zone.
            if (!session.getLastRechargeTime().equals("null")) {
                Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .parse(session.getLastRechargeTime());
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "EE dd MMMM yyyy HH:mm:ss");
                rechargeTime.setText(sdf.format(date));
            } else {
                rechargeTime.setText("");
            }
        } catch (Exception e) {
            // If parsing fails, the raw stored text is shown unchanged and the error is reported.
            rechargeTime.setText(session.getLastRechargeTime());
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        rechargeStatus = (TextView) rootView.findViewById(R.id.recharge_status);

        // Only the exact, case-sensitive text "FAILED" is drawn in red; every other status,
        // including an empty one, gets the fixed hex color.
        if (session.getLastRechargeStatus().equals("FAILED")) {
            rechargeStatus.setTextColor(Color.RED);
            rechargeStatus.setText(session.getLastRechargeStatus());
        } else {
            rechargeStatus.setTextColor(Color.parseColor("#259b24"));
            rechargeStatus.setText(session.getLastRechargeStatus());
        }

        // All three click targets are routed to onClick.
        rootView.findViewById(R.id.refersh).setOnClickListener(this);
        rootView.findViewById(R.id.report).setOnClickListener(this);
        rootView.findViewById(R.id.history_details).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // Both helpers are built here, before onCreateView runs, so onCreateView can read the
        // session directly.
        session = new SessionManager2(getActivity());
        preferences = new OperatorLookup(getActivity());

        refreshCallback = this;
        homeCallback = this;
        // Register this fragment so other screens can notify it of recharge results
        AppConstants.secondaryList = homeCallback;
        resultCallback = AppConstants.primaryList;

        ImageLoader sessionManager = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so init runs only when isInited reports false
        // and leaves any existing configuration in place.
        if (!sessionManager.isInited()) {
            sessionManager.init(ImageLoaderConfiguration.createDefault(getActivity()));
        }
    }

    /**
     * Receives the outcome of the login sent by refreshBalance. A refresh always sets both the
     * indicator and the touch block, so every branch clears them first. The opcode then picks the
     * action and is compared case-sensitively.
     */
    @Override
    public void onOpcodeUpdate(String opcode, String msg) {
        try {
            rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(FLAG_NOT_TOUCHABLE);

            if (opcode.equals("SUCCESS")) {
                balanceText.setText(AppConstants.CURRENCY
                        + Double.valueOf(session.getBalance()).toString());

                marqueeText.setText(Html.fromHtml(session.getMarqueeText()));
                marqueeText.setSingleLine(true);
                marqueeText.setSelected(true);

                rechargeProvider.setText(session.getLastRechargeProvider());
                rechargeNumber.setText(session.getLastRechargeNumber());
                rechargeAmount.setText(session.getLastRechargeAmount());

                try {
                    if (!session.getLastRechargeTime().equals("null")) {

                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                .parse(session.getLastRechargeTime());
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "EE dd MMMM yyyy HH:mm:ss");
                        rechargeTime.setText(sdf.format(date));

                    } else {
                        rechargeTime.setText("");
                    }
                } catch (Exception e) {
                    rechargeTime.setText(session.getLastRechargeTime());
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }

                if (session.getLastRechargeStatus().equals("FAILED")) {
                    rechargeStatus.setTextColor(Color.RED);
                    rechargeStatus.setText(session.getLastRechargeStatus());
                } else {
                    rechargeStatus.setTextColor(Color.parseColor("#259b24"));
                    rechargeStatus.setText(session.getLastRechargeStatus());
                }

                // Sends a null invoice with status "1" and message "2". In this class's own
                // onRechargeResult, a null invoice takes the branch that only redraws the balance,
                // so no second refresh starts here.
                if (resultCallback != null) {
                    resultCallback.onRechargeResult(session, null, "1", "2");
                }

            } else if (opcode.equals("LOGINOTP")) {
                rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(FLAG_NOT_TOUCHABLE);

                // LOGINOTP: the OTP screen is started and the host activity is finished.
                Intent intent = new Intent(getActivity(), OTPActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_right,
                        R.anim.abc_anim);
            } else if (opcode.equals("FAILED")) {
                rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
                // FAILED: the login screen is started and the host activity is finished.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_right,
                        R.anim.abc_anim);
            } else if (opcode.equals("ERROR")) {
                rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
                // ERROR shows the server's own message. Any other opcode shows a generic
                // server-error text instead.
                new MessageDialog(getActivity(), 3).setTitleText(
                        getString(R.string.oops)).setContentText(msg).show();
            } else {
                rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
                new MessageDialog(getActivity(), 3).setTitleText(
                        getString(R.string.oops))
                        .setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.GONE);
            // Only this catch path checks getActivity, which returns null while the fragment is
            // not attached.
            if (getActivity() != null) {
                getActivity().getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
            }
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Called by other screens through AppConstants.secondaryList. With both a session and an
     * invoice it starts a full refresh. Otherwise it only redraws the balance, using the session
     * passed in rather than this fragment's own field.
     */
    @Override
    public void onRechargeResult(SessionManager2 session, Invoice invoice,
                                 String status, String msg) {

        if (session != null && invoice != null) {
            
            rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.VISIBLE);
            // Block touches while the balance is being refreshed
            getActivity().getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);

            refreshBalance();

            // Drawn at once from the passed session; onOpcodeUpdate redraws it when a SUCCESS
            // reply arrives.
            balanceText.setText(AppConstants.CURRENCY
                    + Double.valueOf(session.getBalance()).toString());

        } else {
            
            balanceText.setText(AppConstants.CURRENCY
                    + Double.valueOf(session.getBalance()).toString());
        }

        // The same one-time ImageLoader guard as in onCreate.
        ImageLoader sessionManager = ImageLoader.getInstance();
        if (!sessionManager.isInited()) {
            sessionManager.init(ImageLoaderConfiguration.createDefault(getActivity()));
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Routes by view id. Only three ids are registered in onCreateView, so the default
            // branch does nothing.
            switch (view.getId()) {

                case R.id.report:
                    // Report and history open on top of the host activity without finishing it, so
                    // Back returns here.
                    Intent intentReport = new Intent(getActivity(), ReportActivity.class);
                    startActivity(intentReport);
                    getActivity().overridePendingTransition(R.anim.abc_anim_android_rl,
                            R.anim.abc_anim);
                    break;

                case R.id.refersh:
                    // Shows the indicator and blocks touches, then sends the request.
                    // onOpcodeUpdate, or the offline branch of refreshBalance, undoes both.
                    rootView.findViewById(R.id.aviLoadingIndicatorView).setVisibility(View.VISIBLE);
                    getActivity().getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);
                    refreshBalance();
                    break;

                case R.id.history_details:
                    Intent rechargeIntent = new Intent(getActivity(), HistoryActivity.class);
                    startActivity(rechargeIntent);
                    getActivity().overridePendingTransition(R.anim.abc_anim_android_rl,
                            R.anim.abc_anim);
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            // Exceptions are reported and not rethrown.
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            
            e.printStackTrace();
        }
    }

}
