/*
 * Sends one commission request when the screen opens and turns the tree that the request leaves in
 * AppState into two parallel lists for a SimpleExpandableListAdapter. A non-cancelable progress
 * dialog covers the screen from the send until onOpcodeUpdate runs. That callback dismisses the
 * dialog before it either draws the list or shows the server's message. Offline, no request is
 * sent and a network error dialog is shown instead.
 */
package com.jalrano.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.CategoryInfo;
import unnamed.CommissionListRequest;
import unnamed.MessageDialog;
import unnamed.NetworkUtils;
import unnamed.OpcodeListener;
import unnamed.OrderState;
import unnamed.SessionManager2;

/**
 * The menus' "Recharge Commission" entry: the user's commission as an expandable list, one group
 * per provider type (with its provider count) and one row per provider with its commission.
 * CommissionListRequest loads the tree into AppState.commissionTypes and answers "COMM".
 */
public class ExpandableSocialListViewActivity extends BaseActivity implements OpcodeListener {

    public static final String TAG = ExpandableSocialListViewActivity.class.getSimpleName();

    Context context;
    private ProgressDialog progressDialog;
    private SessionManager2 session;
    private ExpandableListView commissionList;

    private void loadCommission() {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.msgPleaseWait);
                progressDialog.show();
                Map<String, String> params = new HashMap<String, String>();
                // The request carries only the session's user id and the JSON format key.
                params.put(AppConstants.keyUserId, session.getUserId());
                params.put(AppConstants.keyFormat, AppConstants.keyJson);
                CommissionListRequest.getInstance(getApplicationContext()).request(this, AppConstants.urlCommission, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Groups show "type (count)"; rows show the provider and its commission, with "%" when the
     * commission is a percentage.
     */
    private void showCommission(List<CategoryInfo> types) {
        // groups and children must keep the same length and order: the rows at children index i
        // belong to the group at groups index i, which is how the adapter pairs them.
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (CategoryInfo type : types) {
            Map<String, String> group = new HashMap<>();
            // For a type named "Mobile" with count 5, the group reads "Mobile (5)".
            group.put("name", type.getName() + " (" + type.getCount() + ")");
            groups.add(group);
            List<Map<String, String>> rows = new ArrayList<>();
            for (OrderState provider : type.getItems()) {
                Map<String, String> row = new HashMap<>();
                row.put("name", provider.getMessage());
                // getMessage gives the row's first line and getStatus its commission; with status
                // "2.5" and isSelected true the second line reads "2.5 %", otherwise just "2.5".
                row.put("commission", provider.getStatus() + (provider.isSelected() ? " %" : ""));
                rows.add(row);
            }
            children.add(rows);
        }
        // Group rows use the one-line platform layout with "name" in text1; child rows use the
        // two-line layout with "name" in text1 and "commission" in text2.
        commissionList.setAdapter(new SimpleExpandableListAdapter(this,
                groups, android.R.layout.simple_expandable_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1},
                children, android.R.layout.simple_expandable_list_item_2, new String[]{"name", "commission"},
                new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onOpcodeUpdate(String opCode, String message) {
        try {
            // Dismissed before either branch, so the dialog never stays up after an answer, error
            // or not.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (opCode.equals("COMM")) {
                showCommission(AppState.commissionTypes);
            } else {
                // Every opcode other than "COMM" is treated as a failure, and its message text
                // becomes the dialog body.
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission);
        context = this;
        session = new SessionManager2(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.MENU_SOCIAL_TITLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        commissionList = (ExpandableListView) findViewById(R.id.commission_list);
        // Called last, after the list view and dialog exist, since the callback uses both.
        loadCommission();
    }
}
