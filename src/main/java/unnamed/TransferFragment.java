package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;
import com.jalrano.rbldmr.activity.RBLCreateSenderActivity;
import com.jalrano.rbldmr.activity.RBLTabsActivity;
import com.jalrano.spdmr.sptransfer.SPAddBeneAndBeneDataTabsActivity;
import com.jalrano.spdmr.sptransfer.SPCustomerRegisterActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The money-transfer tab of RechargeTabsFragment, the entry of the SP-DMR flow. The SP customer is
 * the signed-in user (every SP screen sends the session's mobile number), so the tab shows that
 * number and, on Proceed, asks the server whether the customer is registered (validateCustomer):
 * status code "0" opens the beneficiary and transaction tabs, "1" (not registered) the customer
 * registration form; any other reply is shown. When the site settings offer the RBL transfer, a
 * second button looks the user up as an RBL remitter (QueryRegistration, which also hands back the
 * RBL SessionID): "QR0" opens the RBL tabs, "QR1" (not registered) the RBL sender form.
 */
public class TransferFragment extends BaseFragment implements OpcodeListener, View.OnClickListener {

    private static final String TAG = TransferFragment.class.getSimpleName();
    private SessionManager2 sessionManager;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sptransfer, container, false);
        sessionManager = new SessionManager2(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        ((TextView) rootView.findViewById(R.id.customer_mobile)).setText("Customer Mobile : " + sessionManager.getMobile());
        rootView.findViewById(R.id.btn_validate_customer).setOnClickListener(this);
        TextView rblButton = (TextView) rootView.findViewById(R.id.btn_rbl_transfer);
        rblButton.setText(SharedData.tertiaryState.getName());
        rblButton.setVisibility(SharedData.tertiaryState.getName().isEmpty() ? View.GONE : View.VISIBLE);
        rblButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_validate_customer) {
            validateCustomer(sessionManager.getMobile());
        } else if (v.getId() == R.id.btn_rbl_transfer) {
            queryRemitter();
        }
    }

    /** Looks the signed-in user up as an RBL remitter; the reply comes back as QR0 or QR1. */
    private void queryRemitter() {
        progressDialog.setMessage(AppConstants.msgPleaseWait);
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_USER_ID, sessionManager.getUserId());
        params.put("SessionID", sessionManager.getSessionId());
        params.put("Mobile", sessionManager.getMobile());
        params.put(AppConstants.KEY_REQUEST_FORMAT, AppConstants.REQUEST_FORMAT);
        QrQueryHandler.getInstance(getActivity()).sendRequest(this, AppConstants.urlRblQueryRegistration, params);
    }

    private void validateCustomer(String customerNumber) {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                progressDialog.setMessage(AppConstants.msgPleaseWait);
                progressDialog.show();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyUserId, sessionManager.getUserId());
                params.put(AppConstants.keyRequestId, "d" + System.currentTimeMillis());
                params.put(AppConstants.keyNumber, customerNumber);
                params.put(AppConstants.keyFormat, AppConstants.keyJson);

                GenericStatusRequest.getInstance(getActivity()).send(this, AppConstants.urlDmrValidateCustomer, params);
            } else {
                new MessageDialog(getActivity(), 3)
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

    @Override
    public void onOpcodeUpdate(String code, String message) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (code.equals("0")) {
                startActivity(new Intent(getActivity(), SPAddBeneAndBeneDataTabsActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else if (code.equals("1")) {
                startActivity(new Intent(getActivity(), SPCustomerRegisterActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else if (code.equals("QR0")) {
                startActivity(new Intent(getActivity(), RBLTabsActivity.class));
            } else if (code.equals("QR1")) {
                startActivity(new Intent(getActivity(), RBLCreateSenderActivity.class));
            } else {
                new MessageDialog(getActivity(), 3)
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
}
