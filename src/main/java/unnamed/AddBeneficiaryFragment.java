/*
 * onCreateView draws the spinner at once from the bank list already in AppState, then asks
 * DmrBankListRequest for a fresh one, which arrives as opcode "0" and redraws it. The add button
 * runs the field checks in order. Only when all of them pass does it send the form through
 * GenericStatusRequest. The fragment is the listener for both requests, so onOpcodeUpdate tells
 * them apart by code and drops any answer that arrives after its view is gone.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;
import com.jalrano.spdmr.sptransfer.SPOTCActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The add tab of SPAddBeneAndBeneDataTabsActivity: a beneficiary form for the customer (the
 * session's mobile number). The bank spinner comes from getbanks; picking a bank fills its IFSC.
 * The server answers an accepted form with status code "23" and the OTCReferenceCode of the
 * one-time code it sent, and SPOTCActivity confirms the new beneficiary with that code.
 */
public class AddBeneficiaryFragment extends BaseFragment implements OpcodeListener, View.OnClickListener {

    private static final String TAG = AddBeneficiaryFragment.class.getSimpleName();
    private SessionManager2 sessionManager;
    private ProgressDialog progressDialog;
    private Spinner bankSpinner;
    private TextInputLayout nickLayout, nameLayout, accountLayout, ifscLayout, mobileLayout;
    private EditText nickInput, nameInput, accountInput, ifscInput, mobileInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_spaddbene, container, false);
        // The session supplies the user id sent with each request and the customer's mobile
        // number, which is sent as the sender and passed on to SPOTCActivity.
        sessionManager = new SessionManager2(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        bankSpinner = (Spinner) rootView.findViewById(R.id.select_bank);
        nickLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_bene_nick);
        nameLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_bene_name);
        accountLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_bene_acno);
        ifscLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_bene_ifsc);
        mobileLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_bene_mobile);
        nickInput = (EditText) rootView.findViewById(R.id.input_bene_nick);
        nameInput = (EditText) rootView.findViewById(R.id.input_bene_name);
        accountInput = (EditText) rootView.findViewById(R.id.input_bene_acno);
        ifscInput = (EditText) rootView.findViewById(R.id.input_bene_ifsc);
        mobileInput = (EditText) rootView.findViewById(R.id.input_bene_mobile);
        rootView.findViewById(R.id.btn_add_bene).setOnClickListener(this);
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder; position p is AppState.dmrBanks entry p - 1.
                if (position > 0 && position <= AppState.dmrBanks.size()) {
                    // For position 3 the IFSC input gets AppState.dmrBanks.get(2).getValue(); the
                    // text stays editable, so the user can still change it before the checks run.
                    ifscInput.setText(AppState.dmrBanks.get(position - 1).getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Drawing first gives a usable spinner from any earlier load; loadBanks only replaces it
        // when its answer comes back.
        showBanks();
        loadBanks();
        return rootView;
    }

    private void showBanks() {
        List<String> names = new ArrayList<>();
        // The placeholder at index 0 is what makes spinner position p match AppState.dmrBanks
        // entry p - 1.
        names.add(getString(R.string.select_bank));
        for (NameValue bank : AppState.dmrBanks) {
            names.add(bank.getKey());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(adapter);
    }

    private void loadBanks() {
        try {
            // Offline, the bank list is not refreshed and no message is shown; the spinner keeps
            // whatever showBanks drew.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyUserId, sessionManager.getUserId());
                params.put(AppConstants.keyFormat, AppConstants.keyJson);
                DmrBankListRequest.getInstance(getActivity()).send(this, AppConstants.urlDmrGetBanks, params);
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /** Sets the error on the layout when the trimmed text has fewer than minLength characters. */
    private boolean check(TextInputLayout layout, EditText input, int minLength, int errorId) {
        // Only a minimum length is checked: "  AB " counts as 2 characters, and no format or
        // maximum is enforced.
        if (input.getText().toString().trim().length() < minLength) {
            layout.setError(getString(errorId));
            input.requestFocus();
            return false;
        }
        // Turning the error off clears the message left by an earlier failed attempt.
        layout.setErrorEnabled(false);
        return true;
    }

    @Override
    public void onClick(View v) {
        // The && chain stops at the first failing field, so only that field shows an error and
        // takes focus. The IFSC needs at least 11 characters and the mobile at least 10, so a
        // 9-digit mobile is rejected.
        if (v.getId() == R.id.btn_add_bene
                && check(nickLayout, nickInput, 1, R.string.err_msg_bene_nick)
                && check(nameLayout, nameInput, 1, R.string.err_msg_rbl_acount_name)
                && check(accountLayout, accountInput, 1, R.string.err_msg_rbl_acount_number)
                && check(ifscLayout, ifscInput, 11, R.string.err_msg_rbl_ifsc_code)
                && check(mobileLayout, mobileInput, 10, R.string.err_msg_rbl_valid_mobile)) {
            addBeneficiary();
        }
    }

    private void addBeneficiary() {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                progressDialog.setMessage(AppConstants.msgPleaseWait);
                progressDialog.show();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyUserId, sessionManager.getUserId());
                // The request id is "d" followed by the current time in epoch milliseconds.
                params.put(AppConstants.keyRequestId, "d" + System.currentTimeMillis());
                // The customer number comes from the session, not from the form's mobile field,
                // which is sent separately as the beneficiary's mobile.
                params.put(AppConstants.keyNumber, sessionManager.getMobile());
                params.put(AppConstants.keyBenNickname, nickInput.getText().toString().trim());
                params.put(AppConstants.keyBenName, nameInput.getText().toString().trim());
                params.put(AppConstants.keyBenAccountNumber, accountInput.getText().toString().trim());
                // The IFSC is upper-cased as well as trimmed, so "abcd0123456" is sent as
                // "ABCD0123456".
                params.put(AppConstants.keyBenIfsc, ifscInput.getText().toString().trim().toUpperCase());
                params.put(AppConstants.keyBenMobile, mobileInput.getText().toString().trim());
                params.put(AppConstants.keyFormat, AppConstants.keyJson);
                GenericStatusRequest.getInstance(getActivity()).send(this, AppConstants.urlDmrAddBeneficiary, params);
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

    /**
     * "0" is the bank list (the add request answers "23" or an error); "23" carries the OTC
     * reference of the new beneficiary.
     */
    @Override
    public void onOpcodeUpdate(String code, String message) {
        try {
            // Dismissed first for every code, including the bank list answer, though loadBanks
            // never shows the dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // With the view gone the fragment may be detached, so no dialog is shown and no
            // activity is started.
            if (getView() == null) {
                return;
            }
            if (code.equals("0")) {
                showBanks();
            } else if (code.equals("23")) {
                // message holds the OTC reference of the new beneficiary; the request id extra is
                // only an empty string.
                Intent intent = new Intent(getActivity(), SPOTCActivity.class);
                intent.putExtra(AppConstants.extraReferenceId, message);
                intent.putExtra(AppConstants.extraRequestId, "");
                intent.putExtra(AppConstants.extraMobileNumber, sessionManager.getMobile());
                startActivity(intent);
                // Finishing the host closes the whole tab activity, so going back from
                // SPOTCActivity does not return to the filled form; the transition is set right
                // after startActivity so that it applies.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else {
                // Any other code, from either request, is shown as a failure with its message text
                // as the dialog body.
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
