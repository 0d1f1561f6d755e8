/*
 * Runs the prepaid recharge form, which has a number field, an amount field and an operator
 * spinner, with a confirm step before the request is sent. Typing the first four characters, or
 * picking a contact, sends an operator lookup; its answer arrives in onOpcodeUpdate, which moves
 * the matching operator to the top of the spinner. The recharge button validates number, amount
 * and operator, then submitRecharge posts the request, and onRechargeResponse shows the outcome
 * and resets the form. onCreate must run before onCreateView, since it creates the preferences,
 * the lookup helper, the wait dialog and the listener fields that point at this fragment.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PrepaidFragment extends BaseFragment implements RechargeResponseListener, OpcodeListener, View.OnClickListener {
    private static final String TAG = PrepaidFragment.class.getSimpleName();
    private SessionManager2 userPrefs;
    private OperatorLookup operatorHelper;
    private OpcodeListener opcodeListener;
    private RechargeResponseListener rechargeListener;
    /**
     * Spinner contents: the placeholder at index 0 followed by active prepaid operators, or, after
     * a lookup, the detected operator first; indexes match spinner positions.
     */
    private ArrayList<OperatorItem2> operatorList;
    private ProgressDialog progressDialog;
    private View rootView;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout numberLayout, amountLayout;
    private EditText numberField, amountField;
    private Spinner operatorSpinner;
    private TextView marqueeText;
    /**
     * defaultOperator is the placeholder label shown first in the spinner, and validateOperator
     * refuses to submit while it is selected. selectedOperator stays null until a spinner
     * selection or a lookup sets it.
     */
    private String selectedOperator, defaultOperator = "--Select Operator--";
    /**
     * Passed with the operator name to getOperatorCode when a spinner item is chosen.
     */
    private String operatorType = "Prepaid";
    /**
     * Operator code sent as the operator parameter of the recharge; set by a spinner selection or
     * taken from a lookup's matched opcode.
     */
    private String productCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the form opens; focusField switches it to visible only
        // when a validation error needs input.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_prepaid, container, false);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorprepaid);
        numberLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_prepaidnumber);
        amountLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_amount);
        numberField = (EditText) rootView.findViewById(R.id.input_prepaidnumber);
        amountField = (EditText) rootView.findViewById(R.id.input_amount);
        // The spinner must be found before loadOperators below sets its adapter.
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);

        //Load the operator list
        loadOperators();

        // Track the selected operator and resolve its product code
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // Any failure while resolving the code is reported to crash logging and leaves the
                // previous productCode in place.
                try {
                    // The spinner position indexes operatorList directly, so the adapter must be
                    // built from this same list; position 0 gives the placeholder name.
                    selectedOperator = operatorList.get(position).getName();

                    if (operatorList != null) {
                        productCode = operatorHelper.getOperatorCode(getActivity(), selectedOperator, operatorType);
                    } else {
                        productCode = operatorHelper.getOperatorCode(getActivity(), selectedOperator);
                    }
                } catch (Exception e) {
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        try {
            // Puts the contacts icon at the right end of the number field; the touch listener
            // below treats taps on it as a contact pick.
            numberField.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_contacts, 0);

            numberField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index 2 of getCompoundDrawables() is the right-hand drawable, in left, top,
                    // right, bottom order.
                    final int DRAWABLE_RIGHT = 2;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A release counts as a tap on the icon when its x lies within the icon's
                        // width of the field's right edge; other touches return false, so normal
                        // editing still works.
                        if(event.getRawX() >= (numberField.getRight() - numberField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            if(hasContactsPermission()) {
                                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                // Request code 1 is the one onActivityResult handles.
                                startActivityForResult(intent, 1);

                                // Clearing the number also fires the text watcher with length 0,
                                // which reloads the operator list.
                                numberField.setText("");
                                amountField.setText("");
                            }
                            // The icon tap is consumed even without permission, so the field's own
                            // touch handling does not see this release.
                            return true;
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        marqueeText = (TextView) rootView.findViewById(R.id.marqueetext);
        // userPrefs comes from onCreate, which runs before this view is built; the marquee text is
        // rendered from HTML.
        marqueeText.setText(Html.fromHtml(userPrefs.getMarqueeText()));
        // A TextView only scrolls its marquee while it is selected.
        marqueeText.setSelected(true);

        // Both buttons go to onClick, which tells them apart by view id.
        rootView.findViewById(R.id.recharge).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);

        numberField.addTextChangedListener(new PrepaidNumberWatcher(numberField));
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case (1):
                    if (resultCode == Activity.RESULT_OK) {
                        // The text "null" marks that no number was found, so an empty cursor skips
                        // the rest.
                        String number = "null";
                        Uri contactData = data.getData();
                        Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
                        // Only the first row of the picked contact's phone data is read.
                        if (c.moveToFirst()) {
                            number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        c.close();
                        if (!number.equals("null") && number != null) {
                            // Normalizes the picked number before filling the field. Example: "+91
                            // 98765-43210" becomes "+919876543210"; its first character is not "0"
                            // and its first four are not "+910", so the "+91" branch leaves
                            // "9876543210", which is then sent to lookupOperator.
                            number = number.replace(" ", "").replace("-", "");
                            // Numbers of eight characters or fewer are rejected with a toast; the
                            // length check also keeps the substring calls below within bounds.
                            if (number.length() > 8) {
                                String first = number.substring(0, 1);
                                String three = number.substring(0, 3);
                                String four = number.substring(0, 4);
                                if (first.equals("0")) {
                                    numberField.setText(number.substring(1));
                                    // Setting the text fires the watcher too, but the full number
                                    // is longer than four characters, so only this explicit lookup
                                    // runs.
                                    lookupOperator(numberField.getText().toString().trim());
                                } else if (four.equals("+910")) {
                                    numberField.setText(number.substring(4));
                                    lookupOperator(numberField.getText().toString().trim());
                                } else if (three.equals("+91")) {
                                    numberField.setText(number.substring(3));
                                    lookupOperator(numberField.getText().toString().trim());
                                } else {
                                    numberField.setText(number);
                                    lookupOperator(numberField.getText().toString().trim());
                                }
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.err_msg_number_contact) + number, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // Both listener fields point at this fragment, so replies to lookups and recharges come
        // back to onOpcodeUpdate and onRechargeResponse.
        opcodeListener = this;
        rechargeListener = this;

        userPrefs = new SessionManager2(getActivity());
        // operatorHelper resolves a product code from an operator name when the spinner selection
        // changes.
        operatorHelper = new OperatorLookup(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss the wait dialog; onRechargeResponse hides it.
        progressDialog.setCancelable(false);
    }

    private boolean validateNumber() {
        boolean valid = false;

        try {
            // The trimmed number must have at least ten characters: an empty field gets one error,
            // and one to nine characters get another. Example: "987654321" (nine) fails, while
            // "9876543210" passes and clears the error.
            if (numberField.getText().toString().trim().length() < 1) {
                numberLayout.setError(getString(R.string.err_msg_numberp));
                focusField(numberField);
            } else if(numberField.getText().toString().trim().length() <= 9) {
                numberLayout.setError(getString(R.string.err_v_msg_numberp));
                focusField(numberField);
            } else {
                valid = true;
                numberLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
            valid = true;
        }

        return valid;
    }

    private boolean validateAmount() {
        boolean valid = false;

        try {
            // Only emptiness is checked here; otherwise the amount text is sent as typed.
            if (amountField.getText().toString().trim().length() < 1) {
                amountLayout.setError(getString(R.string.err_msg_amountp));
                focusField(amountField);
            } else {
                valid = true;
                amountLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
            valid = true;
        }

        return valid;
    }

    private boolean validateOperator() {
        boolean isSelected = false;

        try {
            // If no selection has set selectedOperator yet, the NullPointerException is caught and
            // the check fails without showing the dialog.
            if (selectedOperator.equals(defaultOperator)) {
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getActivity().getResources().getString(R.string.oops))
                        .setContentText(getActivity().getResources().getString(R.string.select_op))
                        .show();
            } else {
                isSelected = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return isSelected;
    }

    private void focusField(View view) {
        // The keyboard is forced visible only if the field actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void submitRecharge(String mobile, String amount, String productCode, String operatorCode, String circleCode) {
        try {
            // Without a network, only a dialog is shown and no progress spinner appears.
            if(NetworkUtils.isNetworkAvailable(getActivity())) {
                progressDialog.setMessage(AppConstants.msgPleaseWait);
                showProgress();

                // The operatorCode and circleCode arguments go into the two extra fields; onClick
                // passes empty strings for both.
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyApiToken, userPrefs.getToken());
                params.put(AppConstants.keyMn, mobile);
                params.put(AppConstants.keyOperator, productCode);
                params.put(AppConstants.keyAmountShort, amount);
                params.put(AppConstants.keyField1, operatorCode);
                params.put(AppConstants.keyField2, circleCode);
                params.put(AppConstants.keyFormat, AppConstants.keyJson);

                // The reply arrives through rechargeListener, that is onRechargeResponse, which
                // dismisses the progress dialog.
                RechargeLoader.getInstance(getActivity()).sendRequest(rechargeListener, AppConstants.urlRecharge, params);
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
     * Sends the given digits, either a four-character prefix from the watcher or a full picked
     * number, to the operator lookup; the reply comes back in onOpcodeUpdate.
     */
    private void lookupOperator(String code) {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyApiToken, userPrefs.getToken());
                params.put(AppConstants.keyMn, code);
                params.put(AppConstants.keyFormat, AppConstants.keyJson);

                OpidResponseListener.getInstance(getActivity()).request(opcodeListener, AppConstants.urlGetOperator, params);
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
     * Rebuilds the spinner from active prepaid operators, with the placeholder first. When
     * AppState.operatorList is empty, the list is reset but the spinner adapter is left unchanged.
     */
    private void loadOperators() {
        try {
            if (AppState.operatorList != null && AppState.operatorList.size() > 0) {
                operatorList = new ArrayList<>();
                // The placeholder always occupies index 0, so index tracks the next free slot
                // after it.
                operatorList.add(0, new OperatorItem2(defaultOperator, ""));
                int index = 1;

                for (int i = 0; i < AppState.operatorList.size(); i++) {
                    // Only entries whose service type is exactly "Prepaid" and whose enabled flag
                    // is exactly "true" are shown.
                    if (AppState.operatorList.get(i).getServiceType().equals("Prepaid") && AppState.operatorList.get(i).getEnabled().equals("true")) {
                        operatorList.add(index, new OperatorItem2(AppState.operatorList.get(i).getName(), AppState.operatorList.get(i).getIcon()));
                        index++;
                    }
                }

                // A new adapter on each call resets the spinner to this list's order, so a
                // previously detected operator loses its top position.
                OperatorAdapter operatorAdapter = new OperatorAdapter(getActivity(), R.id.txt, operatorList);
                operatorSpinner.setAdapter(operatorAdapter);
            } else {
                operatorList = new ArrayList<>();
                operatorList.add(0, new OperatorItem2(defaultOperator, ""));
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private boolean hasContactsPermission() {
        boolean hasPermission = false;

        try {
            // Before Android 6.0 the permission is granted at install, so only newer versions
            // check it; a missing permission shows a toast but is not requested here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), getString(R.string.contact), Toast.LENGTH_LONG).show();
                } else {
                    hasPermission = true;
                }
            } else {
                hasPermission = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return hasPermission;
    }

    @Override
    public void onRechargeResponse(String response, String error, Invoice result) {
        try {
            // The wait dialog is hidden first, whatever the outcome.
            hideProgress();

            // A "RECHARGE" reply with a result resets the form and the spinner before the outcome
            // dialog. The outcome word is read from getCustomerName: "SUCCESS", "PENDING" and
            // "FAILED" also store getDueDate() as the balance, and any other word shows the
            // failure-style dialog without touching the balance.
            if (response.equals("RECHARGE") && result != null) {
                numberField.setText("");
                amountField.setText("");
                loadOperators();

                // The title comes from RechargeStatusActivity.getStatusMessage for the result's
                // status, and the body is getCustomerPhone().
                if (result.getCustomerName().equals("SUCCESS")) {
                    userPrefs.setBalance(result.getDueDate());
                    new MessageDialog(getActivity(), 2)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(getActivity(), result.getStatus()))
                            .setContentText(result.getCustomerPhone())
                            .show();
                } else if (result.getCustomerName().equals("PENDING")) {
                    // PENDING alone uses a fixed title instead of the status message.
                    userPrefs.setBalance(result.getDueDate());
                    new MessageDialog(getActivity(), 2)
                            .setTitleText(getString(R.string.pending))
                            .setContentText(result.getCustomerPhone())
                            .show();
                } else if (result.getCustomerName().equals("FAILED")) {
                    userPrefs.setBalance(result.getDueDate());
                    new MessageDialog(getActivity(), 1)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(getActivity(), result.getStatus()))
                            .setContentText(result.getCustomerPhone())
                            .show();
                } else {
                    new MessageDialog(getActivity(), 1)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(getActivity(), result.getStatus()))
                            .setContentText(result.getCustomerPhone())
                            .show();
                }
            } else if (response.equals("ERROR")) {
                // For "ERROR" the error text from the request is shown as is; any other response
                // word gets the generic server message.
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(error)
                        .show();
            } else {
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server))
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onOpcodeUpdate(String response, String error) {
        try {
            // On this path the error argument carries the detected opcode; the activity check
            // drops replies that arrive after the fragment is detached.
            if (response.equals("OPCODE") && getActivity() != null) {
                // Nothing happens unless both the cached AppState list and this screen's list are
                // non-empty.
                if (AppState.operatorList != null && AppState.operatorList.size() > 0) {
                    if (operatorList != null && operatorList.size() > 0) {
                        for (int i = 0; i < AppState.operatorList.size(); i++) {
                            // The first AppState operator with this opcode that is also prepaid
                            // and enabled wins; if none matches, the list keeps its placeholder
                            // and is rebuilt unchanged.
                            if (AppState.operatorList.get(i).getOpcode().equals(error) && AppState.operatorList.get(i).getServiceType().equals("Prepaid") && AppState.operatorList.get(i).getEnabled().equals("true")) {
                                // Move the detected operator to the top of the list
                                operatorList.remove(0);
                                // After the placeholder at 0 is removed, the matching name is
                                // removed from the rest so it appears only once, at the top.
                                // Example: [placeholder, A, B] with B detected becomes [A], then
                                // [B, A].
                                for (int j = 0; j < operatorList.size(); j++) {
                                    if (operatorList.get(j).getName().equals(AppState.operatorList.get(i).getName())) {
                                        operatorList.remove(j);
                                    }
                                }
                                operatorList.add(0, new OperatorItem2(AppState.operatorList.get(i).getName(), AppState.operatorList.get(i).getIcon()));
                                // productCode and selectedOperator are set directly here, so the
                                // form can be submitted without touching the spinner.
                                productCode = AppState.operatorList.get(i).getOpcode();
                                selectedOperator = AppState.operatorList.get(i).getName();
                                // Stopping at the first match keeps later entries with the same
                                // opcode from being moved as well.
                                break;
                            }
                        }

                        // A fresh adapter shows the reordered list with the detected operator at
                        // position 0.
                        OperatorAdapter operatorAdapter = new OperatorAdapter(getActivity(), R.id.txt, operatorList);
                        operatorSpinner.setAdapter(operatorAdapter);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showProgress() {
        // Both progress helpers check isShowing, so repeated calls do nothing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // This outer catch covers the Cancel branch; the recharge branch has its own.
        try {
            switch (v.getId()) {
                case R.id.recharge:
                    try {
                        // The checks short-circuit in the order number, amount, operator, so only
                        // the first failing one shows its error.
                        if (validateNumber() && validateAmount() && validateOperator()) {
                            // The confirm dialog shows the operator as its title and "number =
                            // amount" as its body; nothing is sent until Confirm is pressed.
                            new MessageDialog(getActivity(), 0)
                                    .setTitleText(selectedOperator)
                                    .setContentText(numberField.getText().toString().trim() + " = " + amountField.getText().toString().trim())
                                    .setCancelText(getActivity().getString(R.string.cancel))
                                    .setConfirmText(getActivity().getString(R.string.confirm))
                                    .showCancelButton(true)
                                    .setCancelClickListener(new MessageDialog.DialogButtonListener() {
                                        @Override
                                        public void onClick(MessageDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                                        @Override
                                        public void onClick(MessageDialog dialog) {
                                            dialog.dismiss();
                                            // Field values are read again when Confirm is pressed,
                                            // and empty operator and circle codes are passed.
                                            submitRecharge(numberField.getText().toString().trim(), amountField.getText().toString().trim(), productCode, "", "");
                                        }
                                    }).show();

                        }
                    } catch (Exception e) {
                        FirebaseCrash.log(TAG);
                        FirebaseCrash.report(e);
                        e.printStackTrace();
                    }

                    break;
                case R.id.cancel:
                    // Cancel clears both fields and rebuilds the spinner, dropping any detected
                    // operator.
                    numberField.setText("");
                    amountField.setText("");

                    loadOperators();
                    break;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Watches the number field and drives operator detection from the length of its text.
     */
    private class PrepaidNumberWatcher implements TextWatcher {
        private View view;

        private PrepaidNumberWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The switch on the view id reacts only to the prepaid number field.
            switch (view.getId()) {
                case R.id.input_prepaidnumber:
                    try {
                        // The text is read from numberField itself rather than from the characters
                        // passed to the callback.
                        String input = numberField.getText().toString().toLowerCase(Locale.getDefault());
                        // Exactly four characters send the prefix for lookup, fewer reset the
                        // spinner, and more do nothing. Example: typing "9876" sends "9876",
                        // deleting back to "987" reloads the list, and typing a fifth digit sends
                        // nothing.
                        if (input.length() == 4) {
                            lookupOperator(input);
                        } else if (input.length() < 4) {
                            loadOperators();
                        }
                    } catch (Exception e) {
                        FirebaseCrash.log(TAG);
                        FirebaseCrash.report(e);
                        e.printStackTrace();
                    }
                    break;
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }
}
