/*
 * Lists the user's notifications from the shared AppState.notifications and lets the user reload
 * or clear them. loadNotifications and clearNotifications turn on the refresh spinner and send
 * requests with this activity as listener. onOpcodeUpdate turns the spinner off, then either
 * rebuilds the list through setupList or starts a new load. Every load or clear first checks the
 * session: the mobile must be non-null and differ from a fixed string, and the login state must
 * not be "logout". When that check fails, a toast is shown instead.
 */
package com.jalrano.activity;

import android.support.v7.app.AppCompatDelegate;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.AppState;
import unnamed.NetworkUtils;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.MessageDialog;
import unnamed.NotificationAdapter;
import unnamed.NotificationLoader;
import unnamed.OpcodeListener;
import unnamed.ResultCallback;
import unnamed.SessionManager2;
import unnamed.TransactionStatusRequest;

/**
 * Shows AppState.notifications under sticky headers, with pull-to-refresh and a clear-all
 * button.
 */
public class NotificationsActivity extends BaseActivity implements ResultCallback, OpcodeListener ,View .OnClickListener{
    private static final String TAG = NotificationsActivity.class.getSimpleName();
    static {
        // Runs once when the class is loaded, before any instance exists, so vector drawables
        // referenced from resources can be used by the views this screen inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Replaced on each setupList call; no other method uses it.
     */
    AlphaInAnimationAdapter headerAdapter;
    Context context;
    private OpcodeListener callback;

    private Toolbar toolbar;

    private SessionManager2 userSession;
    private SwipeRefreshLayout swipeRefresh;
    private NotificationAdapter notificationsAdapter;
    /**
     * Set to this activity and handed to NotificationAdapter, so results the adapter reports
     * arrive in onResult.
     */
    ResultCallback clickListener;

    private void loadNotifications()
    {
        try {
            if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // onOpcodeUpdate turns the spinner off when the reply arrives.
                swipeRefresh.setRefreshing(true);
                Map<String,String> params = new HashMap<>();
                params.put(AppConstants.KEY_MOBILE,userSession.getMobile());
                params.put(AppConstants.KEY_SOURCE, AppConstants.VALUE_SOURCE_APP);
                // The reply arrives in onOpcodeUpdate, where the list is rebuilt from
                // AppState.notifications rather than from the response text.
                NotificationLoader.getInstance(getApplicationContext()).requestNotifications(callback, AppConstants.ACTION_LOAD_NOTIFICATIONS,params);
            }else
            {
                // A pull gesture turns the spinner on before onRefresh runs, so it has to be
                // turned off here when no request is sent.
                swipeRefresh.setRefreshing(false);
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    //clear Notification
    private void clearNotifications()
    {
        try {
            if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                swipeRefresh.setRefreshing(true);
                Map<String,String> params = new HashMap<>();
                params.put(AppConstants.KEY_MOBILE,userSession.getMobile());
                params.put(AppConstants.KEY_NOTIFICATION_ID,"");
                params.put(AppConstants.KEY_SOURCE, AppConstants.VALUE_SOURCE_APP);
                // Sent through TransactionStatusRequest rather than NotificationLoader; the reply
                // still arrives in onOpcodeUpdate, where "SUCCESS" leads to a reload.
                TransactionStatusRequest.getInstance(getApplicationContext()).request(callback, AppConstants.ACTION_CLEAR_NOTIFICATIONS,params);
            }else
            {
                swipeRefresh.setRefreshing(false);
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    //OpcodeListener

    @Override
    public void onOpcodeUpdate(String status, String response) {

        // On "ND" the list is rebuilt from AppState.notifications. On "SUCCESS", sent after a
        // clear, a fresh load is requested.
        try {
            // Turned off first, for every status, so no reply leaves the spinner running.
            swipeRefresh.setRefreshing(false);
            if(status.equals("ND")) {
                setupList();
            }
            else if(status.equals("SUCCESS"))
            {
                // A null login state throws here; the catch only reports it, and no reload
                // happens.
                if(userSession.getMobile()!=null && !userSession.getMobile().equals("00") && !userSession.getLoginState().equals("logout")) {
                    loadNotifications();
                }else {
                    Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Covers every status other than "ND" and "SUCCESS" and shows the server's text.
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(response);
                dialog.show();
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    //ResultCallback
    @Override
    public void onResult(String status, String message, String extra) {

        // All three arguments are ignored; any result the adapter reports leads to a fresh load
        // under the same session check.
        try {
            if(userSession.getMobile()!=null && !userSession.getMobile().equals("00") && !userSession.getLoginState().equals("logout")) {
                loadNotifications();
            }else {
                Toast.makeText(context,context.getResources().getString(R.string.something),Toast.LENGTH_LONG).show();
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the adapter chain on every call: NotificationAdapter, wrapped by
     * AlphaInAnimationAdapter, wrapped by StickyListHeadersAdapterDecorator.
     */
    public void setupList() {
        try {
            StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.activity_stickylistheaders_listview);
            // A non-empty list gets a plain gray background; an empty one shows the bell drawable
            // instead.
            if (AppState.notifications.size() > 0) {
                stickyList.setBackgroundResource(R.color.gray);
            } else {
                stickyList.setBackgroundResource(R.drawable.ic_bell);
            }
            // A new adapter is built on each call over AppState.notifications as it stands at that
            // moment.
            notificationsAdapter = new NotificationAdapter(this, AppState.notifications, clickListener);
            // An empty listener, so tapping a row does nothing at this level.
            stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
            headerAdapter = new AlphaInAnimationAdapter(notificationsAdapter);
            StickyListHeadersAdapterDecorator animatedAdapter = new StickyListHeadersAdapterDecorator(headerAdapter);
            animatedAdapter.setListViewWrapper(new StickyListHeadersListViewWrapper(stickyList));

            // An assert runs only when assertions are enabled, which is off by default on Android.
            // Otherwise a null animator throws at the next line, and the catch below reports it.
            assert headerAdapter.getViewAnimator() != null;
            headerAdapter.getViewAnimator().setAnimationDurationMillis(500);
            assert animatedAdapter.getViewAnimator() != null;
            // Both layers animate for 500 ms.
            animatedAdapter.getViewAnimator().setAnimationDurationMillis(500);

            // Setting a new adapter replaces the previous chain, so repeated calls don't stack
            // wrappers on the list.
            stickyList.setAdapter(animatedAdapter);
        }catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_clear:
                    // Clearing follows the same session check as the reload paths.
                    if(userSession.getMobile()!= null && !userSession.getMobile().equals("00") && !userSession.getLoginState().equals("logout")) {
                        clearNotifications();
                    }
                    else{
                        Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        context = this;
        callback = this;
        // All three references point to this activity: callback receives request replies, and
        // clickListener receives adapter results.
        clickListener = this;

        userSession = new SessionManager2(getApplicationContext());
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange,
                R.color.swipe_green,
                R.color.swipe_blue);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_NOTIFICATIONS);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            // The first load starts as soon as the screen is created; the listener below runs the
            // same kind of check on each pull-to-refresh.
            if (userSession.getMobile()!=null && !userSession.getMobile().equals("0") && !userSession.getLoginState().equals("logout")) {
                loadNotifications();
            }else {
                Toast.makeText(context,context.getResources().getString(R.string.something),Toast.LENGTH_LONG).show();
            }

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (userSession.getMobile()!=null && !userSession.getMobile().equals("0")  && !userSession.getLoginState().equals("logout")) {
                        loadNotifications();
                    }else {
                        Toast.makeText(context,context.getResources().getString(R.string.something),Toast.LENGTH_LONG).show();
                    }
                }
            });
        }catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        // Registered outside the try, so the clear button is wired even if the initial load
        // throws.
        findViewById(R.id.btn_clear).setOnClickListener(this);
    }
}
