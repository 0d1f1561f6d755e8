/*
 * Runs the form for registering a beneficiary: username (prefilled with the session mobile), name,
 * mobile, account number and IFSC. Each field gets live checks from FieldValidationWatcher, and a
 * bank-picker dialog fills the IFSC from AppState.bankList. "Add" sends the form through
 * TransferClient; a "BR0" reply clears the fields and opens RBLOTPActivity with the reference and
 * beneficiary code from SharedData.secondaryState. "Validate" asks for confirmation, then sends
 * packed name/mobile and IFSC/account strings through RvbResponseHandler, whose reply arrives in
 * onRechargeResponse. onOpcodeUpdate is the single listener for the add, remitter-details, limits
 * and login requests and reloads remitter details after each reply. onCreate must run before
 * onCreateView, which reads sessionStore.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;
import com.jalrano.rbldmr.activity.RBLOTPActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RblCreateBeneficiaryFragment extends BaseFragment implements RechargeResponseListener,OpcodeListener,View.OnClickListener {

    private View rootView;
    private CoordinatorLayout coordinatorLayout;

    private EditText usernameInput;

    private EditText nameInput;
    
    private EditText mobileInput;
    
    private EditText ifscInput;
    
    private EditText accountNumberInput;
    
    private TextView usernameError;

    private TextView nameError;
    
    private TextView mobileError;
    
    private TextView ifscError;
    
    private TextView accountNumberError;
    
    private SessionManager2 sessionStore;
    private OperatorLookup preferenceStore;
    private OpcodeListener resultListener;
    private RechargeResponseListener detailedResultListener;
    private ProgressDialog progressDialog;
    /**
     * Fixed values sent as the service and channel codes in every validation request. Nothing in
     * this class changes them.
     */
    private String serviceCode = "166";
    private String channelCode = "1";
    /**
     * Rebuilt by loadBankList and swapped for a filtered copy while the user searches. Item clicks
     * read bankNames.get(position), so it has to match what the list view is showing.
     */
    private ArrayList<String> bankNames;
    private ArrayAdapter<String> bankAdapter;

    private EditText bankSearchField;

    private ListView bankListView;

    private AlertDialog.Builder bankDialogBuilder;

    private TextView ifscSelectView;

    private static final String TAG = RblCreateBeneficiaryFragment.class.getSimpleName();

    /**
     * Captured in onCreate from AppConstants' static lists and notified on "SUCCESS" or "QR0".
     * qrCallback is the same object as tertiaryCallback.
     */
    RechargeCallback primaryCallback;
    RechargeCallback secondaryCallback;
    RechargeCallback tertiaryCallback;
    RechargeCallback qrCallback;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView =  inflater.inflate(R.layout.fragment_rbl_createbene, container, false);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
        usernameInput = (EditText) rootView.findViewById(R.id.input_username);
        // Depends on onCreate having created sessionStore already; otherwise this line throws.
        usernameInput.setText(sessionStore.getMobile());
        usernameError = (TextView) rootView.findViewById(R.id.errorinputUserName);

        nameInput = (EditText) rootView.findViewById(R.id.input_name);
        nameError = (TextView) rootView.findViewById(R.id.errorinputName);

        mobileInput = (EditText) rootView.findViewById(R.id.input_mobile);
        mobileError = (TextView) rootView.findViewById(R.id.errorinputMobile);

        ifscInput= (EditText) rootView.findViewById(R.id.input_ifsc);
        ifscError = (TextView) rootView.findViewById(R.id.errorinputIfsc);

        accountNumberInput= (EditText) rootView.findViewById(R.id.input_number);
        accountNumberError = (TextView) rootView.findViewById(R.id.errorinputNumber);

        usernameInput.addTextChangedListener(new FieldValidationWatcher(usernameInput));
        nameInput.addTextChangedListener(new FieldValidationWatcher(nameInput));
        mobileInput.addTextChangedListener(new FieldValidationWatcher(mobileInput));
        accountNumberInput.addTextChangedListener(new FieldValidationWatcher(accountNumberInput));
        ifscInput.addTextChangedListener(new FieldValidationWatcher(ifscInput));
        // Requests remitter details as soon as the form is built. No progress dialog is shown for
        // this call.
        loadRemitter();
        rootView.findViewById(R.id.search).setOnClickListener(this);
        rootView.findViewById(R.id.btn_validate).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        resultListener = this;
        detailedResultListener = this;
        primaryCallback = AppConstants.primaryList;
        secondaryCallback = AppConstants.secondaryList;
        tertiaryCallback = AppConstants.tertiaryList;
        qrCallback=AppConstants.tertiaryList;
        // Resets the shared selectedIfsc to a placeholder each time the fragment is created.
        // addBeneficiary overwrites it with the IFSC actually submitted.
        AppConstants.selectedIfsc = "IFSC" ;
        sessionStore = new SessionManager2(getActivity());
        preferenceStore = new OperatorLookup(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so only hideProgress closes it. Both reply handlers call hideProgress
        // first.
        progressDialog.setCancelable(false);
    }



    @Override
    public void onOpcodeUpdate(String resCode,String msg) {
        try {
            // Several requests report here, not just the add request, so the dialog is closed no
            // matter which one answered.
            hideProgress();
            if (resCode.equals("BR0")) {
                nameInput.setText("");
                mobileInput.setText("");
                accountNumberInput.setText("");
                ifscInput.setText("");
                Intent intent = new Intent( getActivity(), RBLOTPActivity.class );
                // The reference and beneficiary code come from the shared
                // SharedData.secondaryState, not from msg. finish() then closes this screen behind
                // the OTP screen.
                intent.putExtra( "TransactionRefNo", SharedData.secondaryState.getTransactionRefNo() );
                intent.putExtra( "BeneficiaryCode", SharedData.secondaryState.getBeneficiaryCode() );
                getActivity().startActivity( intent );
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }else if (resCode.equals("SUCCESS")) {
                // The three callbacks are notified in the order tertiary, primary, secondary, each
                // with the same fixed arguments and only when non-null.
                if (tertiaryCallback != null) {
                    tertiaryCallback.onRechargeResult(sessionStore ,null , "1" ,"2");
                }
                if (primaryCallback != null) {
                    primaryCallback.onRechargeResult(sessionStore , null,"1","2");
                }
                if (secondaryCallback != null) {
                    secondaryCallback.onRechargeResult(sessionStore ,null ,"1","2");
                }

            } else if (resCode.equals("QR0")) {
                // Only one callback is notified here. Because qrCallback is the tertiary list, it
                // receives the same call a "SUCCESS" gives it first.
                if (qrCallback != null) {
                    qrCallback.onRechargeResult(sessionStore ,null ,"1" ,"2");
                }
            } else {
                new MessageDialog( getActivity(), 3 )
                        .setTitleText( getString( R.string.oops ) )
                        .setContentText( msg )
                        .show();
            }
            // Runs after every reply, including error replies. SessionRefreshClient does not call
            // its listener, so this request brings no reply back here.
            loadRemitter();
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    @Override
    public void onRechargeResponse(String resCode,String msg,Invoice invoice) {
        try {
            hideProgress();
            // A "RVB0" reply with a null invoice does not enter this branch and falls through to
            // the final else, which shows msg.
            if (resCode.equals("RVB0") && invoice != null) {
                if (invoice.getCustomerName().equals( "SUCCESS" )) {
                    // On success a login request and a limits request go out, and both report to
                    // onOpcodeUpdate. The name field is then overwritten with the name returned in
                    // getNotes.
                    checkTransactionStatus();
                    loadRemitterLimits();
                    nameInput.setText(invoice.getNotes());

                    new MessageDialog( getActivity(), 2 )
                            .setTitleText( RechargeStatusActivity.getStatusMessage( getActivity() , invoice.getStatus()    ) )
                            .setContentText( invoice.getCustomerPhone() )
                            .show();
                } else if (invoice.getCustomerName().equals("PENDING")) {
                    checkTransactionStatus();

                    new MessageDialog( getActivity(), 2 )
                            .setTitleText( getString( R.string.Accepted ) )
                            .setContentText( invoice.getCustomerPhone() )
                            .show();
                } else if (invoice.getCustomerName().equals("FAILED")) {
                    new MessageDialog( getActivity(), 1 )
                            .setTitleText( RechargeStatusActivity.getStatusMessage( getActivity() , invoice.getStatus()    ) )
                            .setContentText( invoice.getCustomerPhone() )
                            .show();
                } else {
                    new MessageDialog( getActivity(), 1 )
                            .setTitleText( RechargeStatusActivity.getStatusMessage( getActivity() , invoice.getStatus()    ) )
                            .setContentText( invoice.getCustomerPhone() )
                            .show();
                }
            } else if (resCode.equals("ERROR")) {
                new MessageDialog( getActivity(), 3 )
                        .setTitleText( getString( R.string.oops ) )
                        .setContentText( msg )
                        .show();
            } else {
                new MessageDialog( getActivity(), 3 )
                        .setTitleText( getString( R.string.oops ) )
                        .setContentText( msg )
                        .show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    /**
     * Checks the trimmed length: 0 gives the "required" message, 1 to 9 gives the "invalid"
     * message, and 10 or more passes. Any failure also focuses the field and forces the keyboard
     * up.
     */
    private boolean validateUsername() {
        boolean valid = false;
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(R.string.err_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                focusField(usernameInput);
            }
            else if (usernameInput.getText().toString().trim().length() <= 9) {
                usernameError.setText(getString(R.string.err_v_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                focusField(usernameInput);
            }
            else {
                usernameError.setVisibility(View.GONE);
                valid = true;
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
        return valid;
    }

    /**
     * Only checks that the trimmed name is non-empty; any characters are accepted.
     */
    private boolean validateName() {
        boolean valid = false;
        try {
            if (nameInput.getText().toString().trim().length() < 1) {
                nameError.setText(getString(R.string.err_msg_rbl_acount_name));
                nameError.setVisibility(View.VISIBLE);
                focusField(nameInput);
            }
            else {
                nameError.setVisibility(View.GONE);
                valid = true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
        return valid;
    }
    /**
     * Uses the same length rule as validateUsername: 0 is required, 1 to 9 is invalid, and 10 or
     * more passes. Only the length is checked, not whether the characters are digits.
     */
    private boolean validateMobile() {
        boolean valid = false;
        try {
            if (mobileInput.getText().toString().trim().length() < 1) {
                mobileError.setText(getString(R.string.err_msg_rbl_mobile));
                mobileError.setVisibility(View.VISIBLE);
                focusField(mobileInput);
            }
            else if(mobileInput.getText().toString().trim().length() <= 9){
                mobileError.setText(getString(R.string.err_msg_rbl_valid_mobile));
                mobileError.setVisibility(View.VISIBLE);
                focusField(mobileInput);
            }
            else {
                mobileError.setVisibility(View.GONE);
                valid = true;
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
        return valid;
    }

    /**
     * Only checks that the field is non-empty; there is no length or digit check.
     */
    private boolean validateAccountNumber() {
        boolean valid = false;
        try {
            if (accountNumberInput.getText().toString().trim().length() < 1) {
                accountNumberError.setText(getString(R.string.err_msg_rbl_acount_number));
                accountNumberError.setVisibility(View.VISIBLE);
                focusField(accountNumberInput);
            }
            else {
                accountNumberError.setVisibility(View.GONE);
                valid = true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
        return valid;
    }

    /**
     * Only checks that the field is non-empty. The IFSC format is not checked here.
     */
    private boolean validateIfsc() {
        boolean valid = false;
        try {
            if (ifscInput.getText().toString().trim().length() < 1) {
                ifscError.setText(getString(R.string.err_msg_rbl_ifsc_code));
                ifscError.setVisibility(View.VISIBLE);
                focusField(ifscInput);
            }
            else {
                ifscError.setVisibility(View.GONE);
                valid = true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
        return valid;
    }
    /**
     * Stores the IFSC in AppConstants.selectedIfsc and shows the progress dialog before sending.
     * The reply goes to onOpcodeUpdate through resultListener. When offline, no progress dialog
     * appears, only the network message.
     */
    private void addBeneficiary(String uid, String name , String mobile ,String account ,String ifsc) {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                AppConstants.selectedIfsc = ifsc;
                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                showProgress();
                Map<String, String> map = new HashMap<>();
                map.put(AppConstants.KEY_USER_ID, sessionStore.getUserId());
                map.put("SessionID", sessionStore.getSessionId());
                // The remitter code is whatever is in the username field, which onCreateView
                // prefills with the session mobile.
                map.put("RemitterCode", uid);
                map.put("Name", name);
                map.put("Mobile", mobile);
                map.put("BankAccountNumber", account);
                map.put("BankIfscode", ifsc);
                map.put(AppConstants.KEY_REQUEST_FORMAT, AppConstants.REQUEST_FORMAT);
                TransferClient.getInstance(getActivity()).sendRequest(resultListener, AppConstants.URL_ADD_BENEFICIARY, map);
            }
            else {
                new MessageDialog( getActivity(), 3 )
                        .setTitleText( getString( R.string.oops ) )
                        .setContentText( getString( R.string.network_conn ) )
                        .show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    /**
     * namemobile and accountifsc are the "_"-joined strings built in onClick, sent under the
     * customer-type and customer-request keys. The reply comes back through detailedResultListener
     * into onRechargeResponse.
     */
    private void sendValidationRequest(String uid , String code ,String channel,String namemobile,String accountifsc) {
       try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                showProgress();
                Map<String, String> map = new HashMap<>();
                map.put( AppConstants.KEY_USER_ID, sessionStore.getUserId() );
                map.put( AppConstants.KEY_REMITTER_CODE, uid );
                map.put( AppConstants.KEY_SERVICE_CODE, code );
                map.put( AppConstants.KEY_CHANNEL_CODE, channel );
                map.put( AppConstants.KEY_CUSTOMER_TYPE_CODE, namemobile );
                map.put( AppConstants.KEY_CUSTOMER_REQUEST, accountifsc );
                map.put( AppConstants.KEY_REQUEST_FORMAT, AppConstants.REQUEST_FORMAT );
                RvbResponseHandler.getInstance( getActivity() ).sendRequest( detailedResultListener, AppConstants.URL_VALIDATE_BENEFICIARY, map );
            }
            else {
               new MessageDialog( getActivity(), 3 )
                       .setTitleText( getString( R.string.oops ) )
                       .setContentText( getString( R.string.network_conn ) )
                       .show();
            }
        }
       catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    /**
     * Sends the user and session ids to the remitter-details endpoint with this fragment as the
     * listener. It is called from onCreateView and after every onOpcodeUpdate reply.
     */
    private void loadRemitter() {
        try {
            if ( NetworkUtils.isNetworkAvailable( getActivity() )) {
                    Map<String, String> params = new HashMap<>();
                    params.put( AppConstants.KEY_USER_ID, sessionStore.getUserId() );
                    params.put( "SessionID", sessionStore.getSessionId() );
                    params.put( AppConstants.KEY_REQUEST_FORMAT, AppConstants.REQUEST_FORMAT );
                    SessionRefreshClient.getInstance( getActivity() ).sendRequest( resultListener, AppConstants.URL_REMITTER_DETAILS, params );
            }
            else {
                new MessageDialog( getActivity(), 3 )
                        .setTitleText( getString( R.string.oops ) )
                        .setContentText( getString( R.string.network_conn ) )
                        .show();
            }
        }catch (Exception ex){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Sends the session mobile to the remitter-limits endpoint through QrQueryHandler, with
     * onOpcodeUpdate as the listener. It is only called after a successful validation.
     */
    private void loadRemitterLimits() {
        try {
            if ( NetworkUtils.isNetworkAvailable( getActivity() )) {
                Map<String, String> params = new HashMap<>();
                params.put( AppConstants.KEY_USER_ID, sessionStore.getUserId() );
                params.put( "SessionID", sessionStore.getSessionId() );
                params.put("Mobile", sessionStore.getMobile());
                params.put( AppConstants.KEY_REQUEST_FORMAT, AppConstants.REQUEST_FORMAT );
                QrQueryHandler.getInstance( getActivity() ).sendRequest( resultListener, AppConstants.URL_REMITTER_LIMITS, params );
            }
            else {
                new MessageDialog( getActivity(), 3 )
                        .setTitleText( getString( R.string.oops ) )
                        .setContentText( getString( R.string.network_conn ) )
                        .show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    /**
     * Sends a login request rather than a status query: user id, PIN, token and device id go to
     * urlLogin through LoginHandler, with onOpcodeUpdate as the listener.
     */
    private void checkTransactionStatus() {
        try {
            if ( NetworkUtils.isNetworkAvailable( getActivity() )) {
                Map<String, String> values = new HashMap<>();
                values.put( AppConstants.keyUserId, sessionStore.getUserId() );
                values.put( AppConstants.keyPassword, sessionStore.getPin() );
                values.put( AppConstants.keyApiToken, sessionStore.getToken() );
                values.put( AppConstants.KEY_DEVICE_ID, sessionStore.getDeviceId() );
                values.put( AppConstants.KEY_REQUEST_FORMAT, AppConstants.REQUEST_FORMAT );
                LoginHandler.getInstance( getActivity() ).requestLogin( resultListener, sessionStore.getUserId(), sessionStore.getPin(), true, AppConstants.urlLogin, values );
            }
            else {
                new MessageDialog( getActivity(), 3 )
                        .setTitleText( getString( R.string.oops ) )
                        .setContentText( getString( R.string.network_conn ) )
                        .show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    /**
     * Always assigns a new list, left empty when AppState.bankList is null or empty. Since indices
     * run in order from 0, add(index, ...) simply appends each bank name.
     */
    private void loadBankList() {
        bankNames = new ArrayList<>();
        if (AppState.bankList != null && AppState.bankList.size() > 0) {
            for (int index = 0; index < AppState.bankList.size(); index++) {
                bankNames.add( index, AppState.bankList.get( index ).getBankName() );
            }
        }
    }

    /**
     * Both helpers check isShowing first, so calling them twice in a row is harmless.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * One watcher is attached to each input and dispatches on the watched view's id. An emptied
     * field hides its error instead of showing "required", so that message only appears when a
     * button is pressed.
     */
    class FieldValidationWatcher implements TextWatcher {
        private View watchedView;
        private FieldValidationWatcher(View view) {
            watchedView = view;
        }
        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start,
                                      int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s,
                                  int start,
                                  int before,
                                  int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            try {
                switch (watchedView.getId()) {

                    case R.id.input_username:
                        if (!usernameInput.getText().toString().trim().isEmpty()) {
                            validateUsername();
                        } else {
                            usernameError.setVisibility( View.GONE );
                        }
                        break;

                    case R.id.input_name:
                        if (!nameInput.getText().toString().trim().isEmpty()) {
                            validateName();
                        } else {
                            nameError.setVisibility( View.GONE );
                        }
                        break;
                    case R.id.input_mobile:
                        if (!mobileInput.getText().toString().trim().isEmpty()) {
                            validateMobile();
                        } else {
                            mobileError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_number:
                        if (!accountNumberInput.getText().toString().trim().isEmpty()) {
                            validateAccountNumber();
                        } else {
                            accountNumberError.setVisibility( View.GONE );
                        }
                        break;
                    case R.id.input_ifsc:
                        if (!ifscInput.getText().toString().trim().isEmpty()) {
                            validateIfsc();
                        } else {
                            ifscError.setVisibility( View.GONE );
                        }
                        break;
                }
            }catch (Exception ex){
                ex.printStackTrace();
                FirebaseCrash.report(ex);
            }
        }
    }
    // Focuses the field and brings up the soft keyboard
    private void focusField(View view) {
        // The keyboard mode changes only if the view actually took focus. The mode stays on the
        // window until something else sets it again.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Builds a new dialog on every call, reloading bank names from AppState.bankList. Picking a
     * bank writes its IFSC into ifscInput, which triggers the IFSC watcher, and into
     * ifscSelectView. Neither Done nor Cancel does anything beyond closing the dialog.
     */
    public void showBankSelectionDialog(Context context) {
        try
        {
            View parent = View.inflate( context, R.layout.abc_dialog, null );
            loadBankList();
            ifscSelectView = (TextView) parent.findViewById( R.id.ifsc_select );
            bankListView = (ListView) parent.findViewById( R.id.banklist );
            bankAdapter = new ArrayAdapter<String>( context, android.R.layout.simple_list_item_1, bankNames );
            bankSearchField = (EditText) parent.findViewById( R.id.search_field );

            bankSearchField.addTextChangedListener( new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence sequence, int startIndex, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence sequence, int startIndex, int before, int after) {
                    // An empty query reloads the full list and attaches a new adapter over it.
                    if (sequence.length() == 0) {
                        loadBankList();
                        bankListView.setAdapter( new ArrayAdapter<String>( getActivity(), android.R.layout.simple_list_item_1, bankNames ) );
                    }
                    else {
                        loadBankList();
                        // Matches substrings without regard to case. For example, the query "alp"
                        // keeps "Alpha Bank" and drops "Beta Bank", because "alpha bank" contains
                        // "alp".
                        ArrayList<String> filteredBanks = new ArrayList<>( bankNames.size() );
                        for (int index = 0; index < bankNames.size(); index++) {
                            String bank = bankNames.get( index );
                            if (bank.toLowerCase().contains( sequence.toString().toLowerCase() )) {
                                filteredBanks.add( bank );
                            }
                        }
                        // Clears the list just built by loadBankList, then points bankNames at the
                        // filtered copy. Later clicks therefore index into the filtered list.
                        bankNames.clear();
                        bankNames = filteredBanks;
                        bankListView.setAdapter( new ArrayAdapter<String>( getActivity(), android.R.layout.simple_list_item_1, bankNames ) );
                    }
                    bankAdapter.notifyDataSetChanged();
                }
            } );
            bankListView.setAdapter( bankAdapter );
            bankListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Finds the bank by exact name and stops at the first match, so duplicate
                    // names always resolve to the first IFSC. With no match nothing changes.
                    if (AppState.bankList != null && AppState.bankList.size() > 0) {
                        for (int index = 0; index < AppState.bankList.size(); index++) {
                            if (AppState.bankList.get( index ).getBankName().equals( bankNames.get( position ) )) {
                                ifscInput.setText( AppState.bankList.get( index ).getIfscCode() );
                                ifscSelectView.setText( AppState.bankList.get( index ).getIfscCode() );
                                break;
                            }
                        }
                    }
                    else {
                        return;
                    }
                }
            } );
            bankDialogBuilder = new AlertDialog.Builder( context ).setView( parent )
                    .setPositiveButton( "Done", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    } )
                    .setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    } );
            bankDialogBuilder.create().show();
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }

    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.search:
                    try {
                        showBankSelectionDialog(getActivity());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.btn_add:
                    try {
                        // The && chain stops at the first failing check, so only that field shows
                        // an error and takes focus. The later fields stay unchecked until it is
                        // fixed.
                        if (validateUsername() && validateName() && validateMobile() && validateAccountNumber() && validateIfsc()) {
                            addBeneficiary(usernameInput.getText().toString().trim(),nameInput.getText().toString().trim(),mobileInput.getText().toString().trim(),accountNumberInput.getText().toString().trim(),ifscInput.getText().toString().trim());
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.btn_validate:
                    try {
                        if (validateUsername() && validateName() && validateMobile() && validateAccountNumber() && validateIfsc()) {
                            // Nothing is sent until the user confirms; "no" only closes the
                            // dialog.
                            new MessageDialog( getActivity(), 3 )
                                    .setTitleText( getActivity().getResources().getString( R.string.title ) )
                                    .setContentText( AppConstants.VALIDATION_CONFIRM_MESSAGE )
                                    .setCancelText( getActivity().getResources().getString( R.string.no ) )
                                    .setConfirmText( getActivity().getResources().getString( R.string.yes ) )
                                    .showCancelButton( true )
                                    .setCancelClickListener( new MessageDialog.DialogButtonListener() {

                                        @Override
                                        public void onClick(MessageDialog messageDialog) {
                                            messageDialog.dismiss();
                                        }
                                    } )
                                    .setConfirmClickListener( new MessageDialog.DialogButtonListener() {

                                        @Override
                                        public void onClick(MessageDialog messageDialog) {
                                            messageDialog.dismiss();
                                            // Sent as "name_mobile" and "ifsc_account"
                                            String part1 = nameInput.getText().toString().trim() + "_" + mobileInput.getText().toString().trim();

                                            String part2 = ifscInput.getText().toString().trim() + "_" + accountNumberInput.getText().toString().trim();

                                            // For example, name "Test User", mobile "9876543210",
                                            // IFSC "ABCD0123456" and account "1234" become "Test
                                            // User_9876543210" and "ABCD0123456_1234".
                                            sendValidationRequest(usernameInput.getText().toString().trim(), serviceCode, channelCode, part1, part2);
                                        }
                                    } )
                                    .show();
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }
}
