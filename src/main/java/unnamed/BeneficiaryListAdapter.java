/*
 * Shows a list of beneficiaries under sticky section headers, with validate, transfer and delete
 * actions on each row. A tap reads the row position from the tapped view's tag. Delete and
 * validate first ask for confirmation, then save the beneficiary's reference and code in fields
 * and send a request with this adapter as the listener. The reply arrives in onOpcodeUpdate. It
 * opens RBLOTPActivity for the two success opcodes and shows the server message for any other
 * opcode, then sends a session refresh. filter rebuilds the displayed list from a copy taken at
 * construction.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;
import com.jalrano.rbldmr.activity.RBLOTPActivity;
import com.jalrano.rbldmr.activity.RBLTransferActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The base class holds String items, but getCount and getView both read the beneficiaries list, so
 * the rows and their count come from that list.
 */
public class BeneficiaryListAdapter extends ArrayAdapter<String> implements OpcodeListener, StickyListHeadersAdapter, View.OnClickListener {
    public static final String TAG = BeneficiaryListAdapter.class.getSimpleName();
    /**
     * Set to this in the constructor and handed to every request client, so each reply comes back
     * to onOpcodeUpdate.
     */
    OpcodeListener responseListener;
    private final Context context;
    /**
     * This is the same list object the caller passed in, not a copy, so filter clears and refills
     * the caller's list as well.
     */
    private List<Beneficiary> beneficiaries;
    /**
     * Copy taken once in the constructor and never refreshed afterwards; filter always searches
     * this full set, whatever the last query was.
     */
    private List<Beneficiary> originalItems;
    private List<Beneficiary> backupItems;
    /**
     * Shown by deleteBeneficiary and validateBeneficiary and hidden at the start of
     * onOpcodeUpdate.
     */
    private ProgressDialog progressDialog;
    private LayoutInflater inflater;
    private SessionManager2 session;
    /**
     * transactionRefNo and beneficiaryCode hold only the most recently confirmed row, because
     * onOpcodeUpdate puts them into the OTP intent when the reply arrives. A second confirm before
     * that reply replaces them.
     */
    private String transactionRefNo = "";
    private String beneficiaryCode = "";
    private Intent intent;
    RechargeCallback successCallback;
    RechargeCallback errorCallback;

    /**
     * context is cast to Activity in onOpcodeUpdate and onClick to start screens and finish the
     * current one, so it must be an Activity; any other context makes the cast throw, and the
     * catch blocks only report the error.
     */
    public BeneficiaryListAdapter(Context context, List<Beneficiary> beneficiaries, RechargeCallback successCallback, RechargeCallback errorCallback) {
        this.context = context;
        this.beneficiaries = beneficiaries;
        this.responseListener = this;
        // Supplies the user id, the session id and the mobile number, which every request here
        // sends as RemitterCode.
        this.session = new SessionManager2(this.context);
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        progressDialog = new ProgressDialog(this.context);
        // Not cancelable, so the user cannot dismiss it while a delete or validate request is
        // running; only hideProgress closes it.
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        originalItems = new ArrayList<>();
        // originalItems and backupItems are separate ArrayLists filled with the same elements, so
        // clearing beneficiaries in filter leaves them intact.
        originalItems.addAll(beneficiaries);
        backupItems = new ArrayList<>();
        backupItems.addAll(beneficiaries);
    }

    /**
     * Sends a session refresh request; onOpcodeUpdate calls this method again after every opcode.
     * SessionRefreshClient does not call its listener, so the refresh itself brings no reply here.
     */
    private void fetchBeneficiaries() {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.keyUserId, session.getUserId());
                params.put("SessionID", session.getSessionId());
                params.put(AppConstants.CLIENT_KEY, AppConstants.CLIENT_VALUE);
                SessionRefreshClient.getInstance(context).sendRequest(responseListener, AppConstants.SESSION_REFRESH_URL, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            // Failures are logged and reported to Firebase Crash and swallowed, so the caller
            // continues as if the call finished.
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private void showProgress() {
        // The check keeps show from being called again when a second request starts while the
        // dialog is already visible.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Sends the delete request with the beneficiary code and the session mobile as RemitterCode. A
     * DB0 reply in onOpcodeUpdate then opens the OTP screen for this code.
     */
    private void deleteBeneficiary(String beneficiaryCode) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                // The message is set before showProgress so the dialog shows the loading text from
                // the moment it appears.
                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.keyUserId, session.getUserId());
                params.put("SessionID", session.getSessionId());
                params.put("BeneficiaryCode", beneficiaryCode);
                params.put("RemitterCode", session.getMobile());
                params.put(AppConstants.CLIENT_KEY, AppConstants.CLIENT_VALUE);
                BeneficiaryDeleteClient.getInstance(context).sendRequest(responseListener, AppConstants.BENEFICIARY_DELETE_URL, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }

    /**
     * The parameters carry the same values as the transactionRefNo and beneficiaryCode fields,
     * because the confirm handler sets those fields just before calling. An RSBR0 reply opens the
     * OTP screen using the fields.
     */
    private void validateBeneficiary(String transactionRefNo, String beneficiaryCode) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.keyUserId, session.getUserId());
                params.put("SessionID", session.getSessionId());
                params.put("TransactionRefNo", transactionRefNo);
                params.put("BeneficiaryCode", beneficiaryCode);
                params.put("RemitterCode", session.getMobile());
                params.put(AppConstants.CLIENT_KEY, AppConstants.CLIENT_VALUE);
                RsbrResponseHandler.getInstance(context).sendRequest(responseListener, AppConstants.BENEFICIARY_VALIDATE_URL, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Integer division puts every 100 consecutive rows under one header: positions 0–99 get id 0,
     * 100–199 get id 1, and position 250 gets id 2.
     */
    @Override
    public long getHeaderId(int position) {
        //return the id of the section header this item is contained in
        return position / 100;
    }

    /**
     * The header view is inflated once and then reused. HeaderHolder holds no views, so every
     * section shows the same static content from the list_header layout.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_header, parent,
                    false);
            holder = new HeaderHolder();
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        return convertView;
    }

    //Live search
    public void filter(String value) {
        try {
            String charText = value.toLowerCase(Locale.getDefault());
            beneficiaries.clear();
            if (charText.length() == 0) {
                beneficiaries.addAll(originalItems);
            } else {
                for (Beneficiary wp : originalItems) {
                    if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText))
                        beneficiaries.add(wp);
                    else if (wp.getBankName().toLowerCase(Locale.getDefault()).contains(charText))
                        beneficiaries.add(wp);
                    else if (wp.getBankIfsc().toLowerCase(Locale.getDefault()).contains(charText))
                        beneficiaries.add(wp);
                    else if (wp.getAccountNumber().toLowerCase(Locale.getDefault()).contains(charText))
                        beneficiaries.add(wp);
                }
            }
            // Makes the list view call getCount and getView again against the rebuilt list.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG + " FILTER");
            FirebaseCrash.report(e);
        }
    }

    //Response Callbacks
    @Override
    public void onOpcodeUpdate(String opcode, String message) {
        try {
            hideProgress();
            // Opcodes are compared exactly; any value other than RSBR0 or DB0 falls through to the
            // message dialog.
            if (opcode.equals("RSBR0")) {
                // For a validate reply, the OTP screen receives the saved reference and code. The
                // current activity is then finished and a slide transition is applied.
                intent = new Intent(context, RBLOTPActivity.class);
                intent.putExtra("TransactionRefNo", transactionRefNo);
                intent.putExtra("BeneficiaryCode", beneficiaryCode);
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else if (opcode.equals("DB0")) {
                intent = new Intent(context, RBLOTPActivity.class);
                // A delete reply passes the literal "0" as TransactionRefNo instead of the saved
                // reference, together with the saved beneficiary code.
                intent.putExtra("TransactionRefNo", "0");
                intent.putExtra("BeneficiaryCode", beneficiaryCode);
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
            // Runs after every branch, including after the activity has been asked to finish.
            fetchBeneficiaries();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Caches one row's child views, so findViewById runs only when a row is first inflated and
     * never for recycled rows.
     */
    static class ViewHolder {
        public TextView nicknameView;
        public ImageView activeView;
        public TextView bankView;
        public TextView ifscView;
        public TextView accountNumberView;
        public TextView validateView;
        public TextView transView;
        public TextView deleteView;

        private ViewHolder() {
        }
    }

    static class HeaderHolder {
        private HeaderHolder() {
        }
    }

    @Override
    public int getCount() {
        return beneficiaries.size();
    }

    /**
     * A new row is inflated and wired once; a recycled row reuses its holder, so every field,
     * visibility and tag is rewritten on each bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_rblbenef, parent, false);
            holder = new ViewHolder();
            holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
            holder.activeView = (ImageView) convertView.findViewById(R.id.active);
            holder.bankView = (TextView) convertView.findViewById(R.id.bank);
            holder.ifscView = (TextView) convertView.findViewById(R.id.ifsc);
            holder.accountNumberView = (TextView) convertView.findViewById(R.id.accountnumber);
            holder.validateView = (TextView) convertView.findViewById(R.id.validates);
            holder.transView = (TextView) convertView.findViewById(R.id.trans);
            holder.deleteView = (TextView) convertView.findViewById(R.id.del);
            // The adapter is the single click listener for all rows; onClick tells the actions
            // apart by view id and the rows apart by tag.
            holder.validateView.setOnClickListener(this);
            holder.transView.setOnClickListener(this);
            holder.deleteView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (beneficiaries.size() > 0 && beneficiaries != null) {
                holder.nicknameView.setText(beneficiaries.get(position).getName());
                // Active rows show the active icon and the transfer action and hide validate;
                // every other status shows validate only. A null status throws and the catch
                // reports it, so the rest of this row is not bound.
                if (beneficiaries.get(position).getStatus().equals("ACTIVE")) {
                    holder.activeView.setVisibility(View.VISIBLE);
                    holder.transView.setVisibility(View.VISIBLE);
                    holder.validateView.setVisibility(View.GONE);
                } else {
                    holder.activeView.setVisibility(View.GONE);
                    holder.transView.setVisibility(View.GONE);
                    holder.validateView.setVisibility(View.VISIBLE);
                }
                holder.bankView.setText(beneficiaries.get(position).getBankName());
                holder.ifscView.setText(beneficiaries.get(position).getBankIfsc());
                holder.accountNumberView.setText(beneficiaries.get(position).getAccountNumber());
                // Tags must be refreshed on every bind because rows are recycled; onClick unboxes
                // them as the Integer position.
                holder.validateView.setTag(position);
                holder.transView.setTag(position);
                holder.deleteView.setTag(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The position comes from the tag set in getView. A view without a tag fails the unboxing, and
     * the outer catch reports the error.
     */
    @Override
    public void onClick(View view) {
        try {
            int position = (Integer) view.getTag();
            switch (view.getId()) {
                case R.id.del:
                    // Asks for confirmation; only the confirm button starts the delete, and cancel
                    // just closes the dialog.
                    new MessageDialog(context, 3)
                            .setTitleText(context.getResources().getString(R.string.are))
                            .setContentText(context.getResources().getString(R.string.del))
                            .setCancelText(context.getResources().getString(R.string.no))
                            .setConfirmText(context.getResources().getString(R.string.yes))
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
                                    // The position captured at tap time indexes the current
                                    // beneficiaries list when confirm is pressed.
                                    transactionRefNo = beneficiaries.get(position).getOrgTransRefNum();
                                    // The saved code is what onOpcodeUpdate later puts into the
                                    // OTP intent after a DB0 reply.
                                    beneficiaryCode = beneficiaries.get(position).getBeneficiaryCode();
                                    deleteBeneficiary(beneficiaryCode);
                                }
                            })
                            .show();
                    break;
                // Sends no network request; it forwards the beneficiary's code, acknowledgement
                // number, name, account, bank and IFSC to RBLTransferActivity and finishes the
                // current screen.
                case R.id.trans:
                    Intent intent = new Intent(context, RBLTransferActivity.class);
                    intent.putExtra(AppConstants.EXTRA_BENEFICIARY_CODE, beneficiaries.get(position).getBeneficiaryCode());
                    intent.putExtra(AppConstants.EXTRA_ACK_NO, beneficiaries.get(position).getOrgAckNo());
                    intent.putExtra(AppConstants.EXTRA_NAME, beneficiaries.get(position).getName());
                    intent.putExtra(AppConstants.EXTRA_ACCOUNT_NUMBER, beneficiaries.get(position).getAccountNumber());
                    intent.putExtra(AppConstants.EXTRA_BANK_NAME, beneficiaries.get(position).getBankName());
                    intent.putExtra(AppConstants.EXTRA_IFSC, beneficiaries.get(position).getBankIfsc());
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    break;
                // Same confirmation flow as delete, but confirming saves both the reference and
                // the code and sends the validate request.
                case R.id.validates:
                    new MessageDialog(context, 3)
                            .setTitleText(context.getResources().getString(R.string.title))
                            .setContentText("Are you sure to active this beneficiary account?")
                            .setCancelText(context.getResources().getString(R.string.no))
                            .setConfirmText(context.getResources().getString(R.string.yes))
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
                                    // Both fields are set before the request so that
                                    // onOpcodeUpdate can build the OTP intent from them after an
                                    // RSBR0 reply.
                                    transactionRefNo = beneficiaries.get(position).getOrgTransRefNum();
                                    beneficiaryCode = beneficiaries.get(position).getBeneficiaryCode();
                                    validateBeneficiary(transactionRefNo, beneficiaryCode);
                                }
                            })
                            .show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }
}
