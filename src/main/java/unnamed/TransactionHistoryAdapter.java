/*
 * Shows transaction records under sticky section headers. Each row has a status colour, a
 * reformatted timestamp, a refund action and a share action. A refund tap either sends a refund
 * claim straight away or opens RBLRefundActivity with the transaction's details. A share tap
 * builds a text summary and opens the system chooser. The claim reply arrives in onOpcodeUpdate,
 * which shows a success or error dialog, notifies AppConstants.networkHelper on success, and then
 * sends a session refresh. filter narrows the displayed list by searching six fields.
 */
package unnamed;

import com.nhaarman.listviewanimations.ArrayAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;
import com.jalrano.rbldmr.activity.RBLRefundActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * getCount and getView read historyItems rather than the String items of the base adapter.
 */
public class TransactionHistoryAdapter extends ArrayAdapter<String> implements OpcodeListener, StickyListHeadersAdapter, View.OnClickListener {
    public static final String TAG = TransactionHistoryAdapter.class.getSimpleName();
    OpcodeListener responseListener;
    private final Context context;
    /**
     * This is the list object the caller passed in, so filter clears and refills the caller's list
     * too.
     */
    private List<TransactionRecord> historyItems;
    /**
     * Copy taken once in the constructor; it is the source for every filter pass.
     */
    private List<TransactionRecord> originalItems;
    private List<TransactionRecord> backupItems;
    private ProgressDialog progressDialog;
    private LayoutInflater inflater;
    private SessionManager2 session;
    private String pendingRefNo = "";
    private String pendingAckNo = "";
    RechargeCallback successCallback;
    RechargeCallback errorCallback;


    /**
     * context must be an Activity, because onClick casts it to start and finish screens. The
     * parameter named beneficiaries holds the transaction records.
     */
    public TransactionHistoryAdapter(Context context, List<TransactionRecord> beneficiaries, RechargeCallback successCallback, RechargeCallback errorCallback) {
        this.context = context;
        this.historyItems = beneficiaries;
        this.responseListener = this;
        this.session = new SessionManager2(this.context);
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        // Not cancelable, so it stays on screen until onOpcodeUpdate calls hideProgress.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        originalItems = new ArrayList<>();
        originalItems.addAll(beneficiaries);
        backupItems = new ArrayList<>();
        backupItems.addAll(beneficiaries);
    }

    /**
     * Session refresh request; onOpcodeUpdate calls this after every reply. SessionRefreshClient
     * does not call its listener, so the refresh itself brings no reply there.
     */
    private void fetchHistory() {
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
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Sends a refund claim for one transaction, with the session mobile as RemitterCode, through
     * VrtavResultListener.request. Its reply comes back to onOpcodeUpdate.
     */
    private void claimRefund(String originalRefNo) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.keyUserId, session.getUserId());
                params.put("SessionID", session.getSessionId());
                params.put("RemitterCode", session.getMobile());
                params.put("OriginalTransactionRefNo", originalRefNo);
                params.put(AppConstants.CLIENT_KEY, AppConstants.CLIENT_VALUE);
                VrtavResultListener.getInstance(context).request(responseListener, AppConstants.REFUND_CLAIM_URL, params);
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

    //Format timestamp
    private String formatTimestamp(String value) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(value);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            value = sdf2.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
        return value;
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public long getHeaderId(int position) {
        //return the id of the section header this item is contained in
        return position / 100;
    }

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
            historyItems.clear();
            if (charText.length() == 0) {
                historyItems.addAll(originalItems);
            } else {
                for (TransactionRecord wp : originalItems) {
                    if (wp.getStatus().toLowerCase(Locale.getDefault()).contains(charText))
                        historyItems.add(wp);
                    else if (wp.getBankName().toLowerCase(Locale.getDefault()).contains(charText))
                        historyItems.add(wp);
                    else if (wp.getIfsc().toLowerCase(Locale.getDefault()).contains(charText))
                        historyItems.add(wp);
                    else if (wp.getAccountNumber().toLowerCase(Locale.getDefault()).contains(charText))
                        historyItems.add(wp);
                    else if (wp.getTransactionRefNo().toLowerCase(Locale.getDefault()).contains(charText))
                        historyItems.add(wp);
                    else if (wp.getAmount().toLowerCase(Locale.getDefault()).contains(charText))
                        historyItems.add(wp);
                }
            }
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
            if (opcode.equals("VRTAV0")) {
                new MessageDialog(context, 2)
                        .setTitleText(context.getString(R.string.success))
                        .setContentText(message)
                        .show();
                // The null check lets the success dialog show even when no result helper is
                // registered; when one is, it is called with action 1 and two empty strings.
                if (AppConstants.networkHelper != null) {
                    AppConstants.networkHelper.onResult(1, "", "");
                }
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
            // Runs after both the success branch and the error branch.
            fetchHistory();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public TextView bankView;
        public TextView accountNumberView;
        public TextView ifscView;
        public TextView amountView;
        public TextView statusView;
        public TextView tranIdView;
        public TextView transferTypeView;
        public TextView timestampView;
        public TextView refundView;
        public ImageView shareView;

        private ViewHolder() {
        }
    }

    static class HeaderHolder {
        private HeaderHolder() {
        }
    }

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_rblhistory, parent, false);
            holder = new ViewHolder();
            holder.bankView = (TextView) convertView.findViewById(R.id.bank);
            holder.accountNumberView = (TextView) convertView.findViewById(R.id.accountnumber);
            holder.ifscView = (TextView) convertView.findViewById(R.id.ifsc);
            holder.amountView = (TextView) convertView.findViewById(R.id.amt);
            holder.statusView = (TextView) convertView.findViewById(R.id.status);
            holder.tranIdView = (TextView) convertView.findViewById(R.id.tranid);
            holder.transferTypeView = (TextView) convertView.findViewById(R.id.transfertype);
            holder.timestampView = (TextView) convertView.findViewById(R.id.timestamp);
            holder.refundView = (TextView) convertView.findViewById(R.id.refund);
            holder.shareView = (ImageView) convertView.findViewById(R.id.share);
            holder.refundView.setOnClickListener(this);
            holder.shareView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (historyItems.size() > 0 && historyItems != null) {
                holder.bankView.setText(historyItems.get(position).getBankName());
                holder.accountNumberView.setText(historyItems.get(position).getAccountNumber());
                holder.ifscView.setText(historyItems.get(position).getIfsc());
                holder.transferTypeView.setText(historyItems.get(position).getTransferType());
                // The amount string is shown with the AppConstants.CURRENCY text prepended.
                holder.amountView.setText(AppConstants.CURRENCY + historyItems.get(position).getAmount());
                holder.tranIdView.setText(historyItems.get(position).getTransactionRefNo());

                // Tags are set before the inner try so they always match this row.
                holder.refundView.setTag(position);
                holder.shareView.setTag(position);
                //Check Status
                try {
                    // Exact, case-sensitive matches on SUCCESS, PENDING and FAILED each pick their
                    // own colour; any other status, including CLAIMREFUND, is drawn in black. The
                    // status text is set the same way in every branch.
                    if (historyItems.get(position).getStatus().equals("SUCCESS")) {
                        holder.statusView.setTextColor(Color.parseColor("#8BC34A"));
                        holder.statusView.setText(historyItems.get(position).getStatus());
                    } else if (historyItems.get(position).getStatus().equals("PENDING")) {
                        holder.statusView.setTextColor(Color.parseColor("#03A9F4"));
                        holder.statusView.setText(historyItems.get(position).getStatus());
                    } else if (historyItems.get(position).getStatus().equals("FAILED")) {
                        holder.statusView.setTextColor(Color.parseColor("#F44336"));
                        holder.statusView.setText(historyItems.get(position).getStatus());
                    } else {
                        holder.statusView.setTextColor(Color.BLACK);
                        holder.statusView.setText(historyItems.get(position).getStatus());
                    }
                    // format the date
                    if (!historyItems.get(position).getTimestamp().equals("null")) {
                        // Same parse-then-format conversion as formatTimestamp, but a parse
                        // failure here jumps to the inner catch.
                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                .parse(historyItems.get(position).getTimestamp());
                        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                        holder.timestampView.setText(sdf2.format(date));
                    } else {
                        holder.timestampView.setText(historyItems.get(position).getTimestamp());
                    }
                    //Refund Claim
                    if (historyItems.get(position).getStatus().equals("CLAIMREFUND")) {
                        // The refund action is visible only for CLAIMREFUND rows. Other rows use
                        // INVISIBLE rather than GONE, so the refund view still takes up its space.
                        holder.refundView.setVisibility(View.VISIBLE);
                    } else {
                        holder.refundView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    // The fallback shows the raw timestamp. Because the exception skips the refund
                    // visibility step, a recycled row keeps the refund visibility from its
                    // previous bind.
                    holder.timestampView.setText(historyItems.get(position).getTimestamp());
                    e.printStackTrace();
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                }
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

    @Override
    public void onClick(View view) {
        try {
            int position = (Integer) view.getTag();
            switch (view.getId()) {
                case R.id.refund:
                    // A claim is sent directly only when the status is CLAIMREFUND and the
                    // beneficiary code is null, empty or the literal "null". Any other tap opens
                    // RBLRefundActivity with the transaction's details and finishes this screen.
                    // Since the refund view is visible only on CLAIMREFUND rows, the else branch
                    // normally handles CLAIMREFUND rows that carry a beneficiary code.
                    if (historyItems.get(position).getStatus().equals("CLAIMREFUND") &&
                            (historyItems.get(position).getBeneficiaryCode() == null ||
                                    historyItems.get(position).getBeneficiaryCode().equals("") ||
                                    historyItems.get(position).getBeneficiaryCode().equals("null"))) {
                        claimRefund(historyItems.get(position).getTransactionRefNo());
                    } else {
                        Intent intent = new Intent(context, RBLRefundActivity.class);
                        intent.putExtra(AppConstants.EXTRA_TRANSACTION_REF_NO, historyItems.get(position).getTransactionRefNo());
                        intent.putExtra(AppConstants.EXTRA_ACK_NO, historyItems.get(position).getAckNo());
                        intent.putExtra(AppConstants.EXTRA_BENEFICIARY_CODE, historyItems.get(position).getBeneficiaryCode());
                        intent.putExtra(AppConstants.EXTRA_AMOUNT, historyItems.get(position).getAmount());
                        intent.putExtra(AppConstants.EXTRA_TRANSFER_TYPE, historyItems.get(position).getTransferType());
                        intent.putExtra(AppConstants.EXTRA_ACCOUNT_NUMBER, historyItems.get(position).getAccountNumber());
                        intent.putExtra(AppConstants.EXTRA_BANK_NAME, historyItems.get(position).getBankName());
                        intent.putExtra(AppConstants.EXTRA_IFSC, historyItems.get(position).getIfsc());
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).finish();
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    }
                    break;
                case R.id.share:
                    try {
                        // One label-and-value pair per line: bank, account, IFSC, type, status,
                        // the amount with the currency prefix, reference number, and the time
                        // reformatted through formatTimestamp.
                        String message = AppConstants.SHARE_BANK_LABEL
                                + historyItems.get(position).getBankName() + "\n"
                                + AppConstants.SHARE_ACCOUNT_LABEL
                                + historyItems.get(position).getAccountNumber() + "\n"
                                + AppConstants.SHARE_IFSC_LABEL
                                + historyItems.get(position).getIfsc() + "\n"
                                + AppConstants.SHARE_TYPE_LABEL
                                + historyItems.get(position).getTransferType() + "\n"
                                + AppConstants.SHARE_STATUS_LABEL
                                + historyItems.get(position).getStatus() + "\n"
                                + AppConstants.SHARE_AMOUNT_LABEL
                                + AppConstants.CURRENCY + historyItems.get(position).getAmount() + "\n"
                                + AppConstants.SHARE_TRANID_LABEL
                                + historyItems.get(position).getTransactionRefNo() + "\n"
                                + AppConstants.SHARE_TIME_LABEL
                                + formatTimestamp(historyItems.get(position).getTimestamp()) + "\n";
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        // The chooser lets the user pick which app receives the plain-text
                        // summary.
                        context.startActivity(Intent.createChooser(sendIntent, "Share via"));
                    } catch (Exception e) {
                        // Any failure while building or sending the share shows a centred short
                        // toast instead of leaving the tap without a response.
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.something_try), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        e.printStackTrace();
                        FirebaseCrash.log(TAG);
                        FirebaseCrash.report(e);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }
}
