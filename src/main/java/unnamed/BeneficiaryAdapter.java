/*
 * Binds a list of beneficiaries to sticky-header list rows and turns each row's three action
 * buttons into server requests or screen changes. Each row shows bank, nickname, account number,
 * IFSC and account type, and tags its buttons with the row index so the one shared onClick can
 * find the beneficiary. Validate and delete first ask for confirmation, then show the progress
 * dialog and send a request with this adapter as the listener. onOpcodeUpdate hides the dialog and
 * reacts to the returned code. An ERROR code starts a re-login through requestStatus, and the
 * reloginPending flag then makes the next opcode update return early.
 */
package unnamed;

import com.nhaarman.listviewanimations.ArrayAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;
import com.jalrano.spdmr.sptransfer.SPOTCActivity;
import com.jalrano.spdmr.sptransfer.SPTransferActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own OpcodeListener and click listener, so request replies and taps from every row
 * reach this one instance. The constructor stores the caller's list by reference rather than
 * copying it, so later changes to that list show up in getCount and getView.
 */
public class BeneficiaryAdapter extends ArrayAdapter<String> implements OpcodeListener,StickyListHeadersAdapter,View.OnClickListener {

    public static final String TAG = BeneficiaryAdapter.class.getSimpleName();
    private int counter = 0;
    /**
     * Set just before a re-login request is queued. While it is true, the next onOpcodeUpdate call
     * clears it and returns without any dialog or callback.
     */
    private boolean reloginPending = false;
    private final Context context;
    private List<Beneficiary2> beneficiaries;
    /**
     * One dialog shared by the validate and delete requests. It is shown before a request is sent
     * and dismissed at the start of onOpcodeUpdate.
     */
    private ProgressDialog progressDialog;
    private List<Beneficiary2> shownItems;
    private List<Beneficiary2> allItems;
    private SessionManager2 session;
    /**
     * When non-null, both callbacks get the same onRechargeResult(session, null, "1", "2") call
     * after SUCCESS, ERROR and any unlisted code. Either one may be null.
     */
    RechargeCallback primaryCallback;
    RechargeCallback secondaryCallback;
    /**
     * Always this adapter, set in the constructor, and passed as the listener to every request
     * this class sends.
     */
    OpcodeListener listener;
    private LayoutInflater inflater;


    public BeneficiaryAdapter(Context context, List<Beneficiary2> beneficiariesList, RechargeCallback primary, RechargeCallback secondary){

        this.context = context;
        this.beneficiaries = beneficiariesList;
        this.listener = this;
        this.session = new SessionManager2(this.context);
        this.primaryCallback = primary;
        this.secondaryCallback = secondary;

        // Created once and reused for every request. Because it is not cancelable, the back button
        // cannot close it; it stays up until hideProgress dismisses it.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        shownItems = new ArrayList<>();
        shownItems.addAll(this.beneficiaries);

        allItems = new ArrayList<>();
        allItems.addAll(this.beneficiaries);

    }

    /**
     * Re-authenticates with the stored mobile, PIN, session token and user id, and is called only
     * from the ERROR branch of onOpcodeUpdate. Without a network it shows the connection dialog
     * instead and leaves reloginPending unchanged. Any exception is logged to crash reporting and
     * swallowed.
     */
    private void requestStatus() {
        try {
            if (NetworkUtils.isNetworkAvailable(this.context)) {

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_MOBILE, this.session.getMobile());
                params.put(AppConstants.KEY_PIN, this.session.getPin());
                params.put(AppConstants.keySession, this.session.getToken());
                params.put(AppConstants.KEY_USER_ID, this.session.getUserId());
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                LoginHandler loginHandler = LoginHandler.getInstance(this.context);
                // Set before requestLogin queues the call, so the flag is already in place before
                // any reply to this request can be handled.
                reloginPending = true;
                loginHandler.requestLogin(this.listener,
                        this.session.getMobile(), this.session.getPin(),
                        true, AppConstants.LOGIN_URL, params);
            } else {
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops)).setContentText(this.context.getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    /**
     * Sends a validate-beneficiary request to urlDmrValidateBeneficiary for one beneficiary. Its
     * first argument goes out as the customer id, and onClick passes the session mobile there. The
     * progress dialog is shown first and is dismissed only in onOpcodeUpdate. Without a network,
     * only the connection dialog appears and nothing is sent.
     */
    private void submitTransfer(String customerid,String beneid,String IFSC_Code) {
        try {
            if (NetworkUtils.isNetworkAvailable(this.context)) {
                progressDialog.setMessage(AppConstants.MSG_PLEASE_WAIT);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyAgent, this.session.getUserId());
                // request id: "d" followed by the current time in milliseconds
                params.put(AppConstants.KEY_REQUEST_ID, "d"+System.currentTimeMillis());
                params.put(AppConstants.KEY_CUSTOMER_ID, customerid);
                params.put(AppConstants.KEY_IFSC,IFSC_Code);
                params.put(AppConstants.KEY_BENE_CODE, beneid);
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                MoneyRemittanceRequest  trfrequester = MoneyRemittanceRequest.getInstance(this.context);
                trfrequester.send(this.listener, AppConstants.urlDmrValidateBeneficiary, params);
            } else {
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops)).setContentText(this.context.getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }


    /**
     * The guard keeps show from being called again on a dialog that is already on screen.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    /**
     * Sends the same parameters as submitTransfer, but through BeneficiaryRequester to DELETE_URL,
     * again with this adapter as the listener.
     */
    private void deleteBeneficiary(String customerid,String beneid,String IFSC_Code){

        try {
            if (NetworkUtils.isNetworkAvailable(this.context)) {
                progressDialog.setMessage(AppConstants.MSG_PLEASE_WAIT);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyAgent, this.session.getUserId());
                // The request id has the same "d"-plus-milliseconds form as in submitTransfer, so
                // two requests made in the same millisecond get equal ids.
                params.put(AppConstants.KEY_REQUEST_ID, "d"+System.currentTimeMillis());
                params.put(AppConstants.KEY_CUSTOMER_ID,customerid);
                params.put(AppConstants.KEY_IFSC, IFSC_Code);
                params.put(AppConstants.KEY_BENE_CODE, beneid);
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);
                BeneficiaryRequester benreq = BeneficiaryRequester.getInstance(this.context);
                benreq.send(this.listener, AppConstants.DELETE_URL, params);
            } else {
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops)).setContentText(this.context.getString(R.string.network_conn)).show();
            }
        }catch (Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    /**
     * Dismisses only when the dialog is showing, so a call with nothing pending, such as after an
     * attempt made without a network, does nothing.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Integer division: rows 0 to 99 give id 0, row 100 gives 1, and row 250 gives 2.
     */
    @Override
    public long getHeaderId(int position) {
        // every 100 rows share one header
        return position / 100;
    }

    /**
     * Inflates list_header only when there is no view to recycle, and returns it without setting
     * any text, so every header section looks the same. The holder carries no views.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        BeneficiaryHeaderHolder headerHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_header, parent, false);
            headerHolder = new BeneficiaryHeaderHolder();
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (BeneficiaryHeaderHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * Receives the code and message for requests sent with this adapter as the listener. The
     * progress dialog is hidden first, even when the reply is then ignored because a re-login is
     * pending. A null code throws inside the try and is only reported to crash logging.
     */
    @Override
    public void onOpcodeUpdate(String code, String message) {
        try {

            hideProgress();
            if (reloginPending) {
                reloginPending = false;
                return;
            }
            // SUCCESS only notifies the callbacks; no dialog is shown.
            if(code.equals("SUCCESS")){

                if (primaryCallback != null) {
                    primaryCallback.onRechargeResult(session, null, "1", "2");
                }

                if (secondaryCallback != null) {
                    secondaryCallback.onRechargeResult(session, null, "1", "2");
                }

            }
            else if(code.equals("DEL")){

                // DEL opens SPOTCActivity with the server message and an empty reference code,
                // then finishes the current screen. The context must be an Activity, or the cast
                // throws and the branch ends in the catch block.
                Intent intent = new Intent(this.context, SPOTCActivity.class);
                intent.putExtra(AppConstants.EXTRA_MESSAGE, message);
                intent.putExtra(AppConstants.EXTRA_REFERENCE_CODE, "");
                intent.putExtra(AppConstants.extraMobileNumber,session.getMobile());
                // If SPOTCActivity is already in the back stack, the activities above it are
                // cleared and that instance is brought forward.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((Activity) this.context).startActivity(intent);
                ((Activity) this.context).finish();
                ((Activity) this.context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

            }
            else if(code.equals("101")){

                // Code 101 shows the server message as the title, and the fields of
                // AppState.accountDetails joined by SEPARATOR as the content. A null
                // accountDetails throws and is only reported.
                MessageDialog dialog = new MessageDialog(this.context, 2);
                dialog.setTitleText(message).setContentText("Account Name : " + AppState.accountDetails.getBeneficiaryName() +
                        AppConstants.SEPARATOR + "Account No : " + AppState.accountDetails.getAccountNumber() +
                        AppConstants.SEPARATOR + "IFSC : " + AppState.accountDetails.getIfsc() +
                        AppConstants.SEPARATOR + "Bank : " + AppState.accountDetails.getBankName() +
                        AppConstants.SEPARATOR + "Branch : " + AppState.accountDetails.getBranchName() +
                        AppConstants.SEPARATOR + "Address : " + AppState.accountDetails.getAddress() +
                        AppConstants.SEPARATOR + "State : " + AppState.accountDetails.getState() +
                        AppConstants.SEPARATOR + "City : " + AppState.accountDetails.getCity() +
                        AppConstants.SEPARATOR + "Message : " + AppState.accountDetails.getMessage())
                        .show();

            }
            else if (code.equals("ERROR")) {
                // Starts the re-login before showing the error, so reloginPending is set by the
                // time the next reply is handled. The error dialog and both callbacks still run
                // during this call.
                requestStatus();
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops)).setContentText(message).show();

                if (primaryCallback != null) {
                    primaryCallback.onRechargeResult(session, null, "1", "2");
                }

                if (secondaryCallback != null) {
                    secondaryCallback.onRechargeResult(session, null, "1", "2");
                }

            }
            else{
                // Any other code shows the message as an error and notifies both callbacks the
                // same way ERROR does, but without a re-login.
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops)).setContentText(message).show();

                if (primaryCallback != null) {
                    primaryCallback.onRechargeResult(session, null, "1", "2");
                }

                if (secondaryCallback != null) {
                    secondaryCallback.onRechargeResult(session, null, "1", "2");
                }

            }

        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Counts the caller's list directly, so the row count matches that list's current size.
        return beneficiaries.size();
    }

    /**
     * Uses the view-holder pattern. Click listeners are attached once, when a row is inflated.
     * Each bind then rewrites the texts and the button tags, so a recycled row reports its new
     * position. An empty list leaves a recycled row's old texts in place, and a position past the
     * end of the list throws and is only reported.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       final BeneficiaryViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_spbenef, parent, false);

            holder = new BeneficiaryViewHolder();

            holder.bank = (TextView)  convertView.findViewById(R.id.bank);
            holder.nickname = (TextView)  convertView.findViewById(R.id.nickname);
            holder.accountNumber = (TextView)  convertView.findViewById(R.id.accountnumber);
            holder.ifsc = (TextView)  convertView.findViewById(R.id.ifsc);
            holder.type = (TextView)  convertView.findViewById(R.id.type);
            holder.validate= (TextView)  convertView.findViewById(R.id.validates);
            holder.transfer= (TextView)  convertView.findViewById(R.id.trans);
            holder.delete= (TextView)  convertView.findViewById(R.id.del);

            holder.validate.setOnClickListener(this);
            holder.transfer.setOnClickListener(this);
            holder.delete.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (BeneficiaryViewHolder) convertView.getTag();
        }

        try {

            if (beneficiaries.size() > 0 && beneficiaries != null) {

                holder.bank.setText("Bank : " + beneficiaries.get(position).getBankName());
                holder.nickname.setText("Nick Name : " + beneficiaries.get(position).getNickname());
                holder.accountNumber.setText("A/C Number : " + beneficiaries.get(position).getAccountNumber());
                holder.ifsc.setText("IFSC Code : " + beneficiaries.get(position).getIfsc());
                holder.type.setText("A/C Type : " + beneficiaries.get(position).getAccountType());

                // Each tag holds the row index as an Integer, which onClick unboxes to look up the
                // beneficiary.
                holder.validate.setTag(position);
                holder.transfer.setTag(position);
                holder.delete.setTag(position);
            }

        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Shared by the three buttons of every row. The row comes from the tag set in getView, and the
     * action comes from the view id. A view without an Integer tag throws, and the tap is only
     * reported to crash logging.
     */
    @Override
    public void onClick(View v) {

        try {
            final int position = (int) v.getTag();

            switch (v.getId()) {


                // Validation runs only after Yes; No just closes the dialog.
                case R.id.validates:
                    MessageDialog dialog = new MessageDialog(this.context, 3);
                    dialog.setTitleText(this.context.getResources().getString(R.string.title)).setContentText(AppConstants.msgValidateBeneficiaryWarning)
                            .setCancelText(this.context.getResources().getString(R.string.no))
                            .setConfirmText(this.context.getResources().getString(R.string.yes))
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
                                    // The beneficiary is looked up by index when Yes is tapped,
                                    // not when the button was tapped, and the session mobile is
                                    // sent as the customer id.
                                    submitTransfer(session.getMobile(), beneficiaries.get(position).getBeneCode(),beneficiaries.get(position).getIfsc());

                                }
                            })
                            .show();

                    break;

                // Reads from AppState.beneficiaries, not from the adapter's list; both must
                // share the same order, or the transfer screen gets another beneficiary's details.
                case R.id.trans:
                    Intent intent = new Intent(this.context, SPTransferActivity.class);
                    intent.putExtra(AppConstants.extraBeneficiaryCode, AppState.beneficiaries.get(position).getBeneCode());
                    intent.putExtra(AppConstants.extraBeneficiaryName, AppState.beneficiaries.get(position).getNickname());
                    intent.putExtra(AppConstants.extraAccountNumber, AppState.beneficiaries.get(position).getAccountNumber());
                    intent.putExtra(AppConstants.extraIfsc,AppState.beneficiaries.get(position).getIfsc());
                    ((Activity) this.context).startActivity(intent);
                    ((Activity) this.context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    break;

                // Delete follows the same confirm-then-send flow as validate, with the same
                // arguments, but calls deleteBeneficiary.
                case R.id.del:
                    MessageDialog dialogd = new MessageDialog(this.context, 3);
                    dialogd.setTitleText(this.context.getResources().getString(R.string.are)).setContentText(this.context.getResources().getString(R.string.del))
                            .setCancelText(this.context.getResources().getString(R.string.no))
                            .setConfirmText(this.context.getResources().getString(R.string.yes))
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
                                    deleteBeneficiary(session.getMobile(), beneficiaries.get(position).getBeneCode(), beneficiaries.get(position).getIfsc());
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Empty holder stored on header views; getHeaderView fills nothing into it.
     */
    static class BeneficiaryHeaderHolder {
        private BeneficiaryHeaderHolder() {}
    }

    /**
     * Caches one row's text views and its three action buttons, so getView skips findViewById on
     * recycled rows.
     */
    static class BeneficiaryViewHolder {
        public TextView bank, nickname, accountNumber, ifsc, type, transfer, validate, delete;

        private BeneficiaryViewHolder() {}
    }

}
