/*
 * Shows paged transaction history rows, supports text search over the rows already loaded, and
 * offers share and refund actions on each row. When the last row is bound, getView asks
 * fetchHistory for the next page, using the count of rows loaded so far as the page value.
 * loadingPage and the static AppConstants.hasMorePages flag stop it from asking again while a
 * request is pending or after the last page. Page, refund and error responses all come back
 * through onOpcodeUpdate, which reads new rows from the static AppState.historyItems. filter
 * rebuilds the caller's list in place from allTransactions. Exceptions are reported to
 * FirebaseCrash and swallowed.
 */
package unnamed;

import com.nhaarman.listviewanimations.ArrayAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * List adapter for history rows backed by ComplaintDetails objects; it also receives server responses
 * through onOpcodeUpdate, since it registers itself as the response listener.
 */
public class TransactionHistoryAdapter4 extends ArrayAdapter<String>
        implements OpcodeListener, StickyListHeadersAdapter, View.OnClickListener {

    public static final String TAG = TransactionHistoryAdapter4.class.getSimpleName();

    private final Context context;
    private List<ComplaintDetails> transactions;
    /**
     * Told of a successful refund reply through onDataLoaded.
     */
    DataLoadedListener listener;

    private LayoutInflater inflater;
    OpcodeListener responseListener;
    private SessionManager2 session;
    private ProgressDialog progressDialog;

    private int page = 0;
    /**
     * Set to true after a page request is sent and back to false on any response in
     * onOpcodeUpdate, including refund replies. While true, getView sends no new page request.
     */
    private boolean loadingPage = false;
    /**
     * The four filter values are stored once and sent with every page request that getView
     * triggers.
     */
    private String filterFrom = "";
    private String filterTo = "";
    private String filterStatus = "";
    private String filterType = "";
    /**
     * Both lists start as copies of the rows passed to the constructor, so filter does not change
     * them; pages are also appended to allTransactions, and filter always rebuilds from it.
     */
    private List<ComplaintDetails> allTransactions;
    private List<ComplaintDetails> snapshot;


    public TransactionHistoryAdapter4(Context context, List<ComplaintDetails> transactions, DataLoadedListener listener,
                                      String filterFrom, String filterTo, String filterStatus, String filterType) {
        this.context = context;
        this.transactions = transactions;
        this.listener = listener;
        this.responseListener = this;

        this.filterFrom = filterFrom;
        this.filterTo = filterTo;
        this.filterStatus = filterStatus;
        this.filterType = filterType;

        this.session = new SessionManager2(this.context);

        // Non-cancelable, so it covers the screen until onOpcodeUpdate dismisses it.
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        allTransactions = new ArrayList<>();
        allTransactions.addAll(this.transactions);

        snapshot = new ArrayList<>();
        snapshot.addAll(this.transactions);
    }

    private void showProgress() {
        if (!this.progressDialog.isShowing())
            this.progressDialog.show();
    }

    /**
     * page is the row offset as text. A type of "ALL" is sent as an empty string, and status is
     * sent under the key AppConstants.keyMn. loadingPage is set only after send returns normally.
     * With no network only a dialog appears, so binding the last row again makes another attempt.
     */
    private void fetchHistory(String page, String transactionKind, String fromDate,
                              String toDate, String status, String type) {
        try {
            if (NetworkUtils.isNetworkAvailable(this.context)) {
                this.progressDialog.setMessage("Please wait loading...");
                // Page loads show the progress dialog at the bottom of the screen, while refunds
                // use the default position.
                this.progressDialog.getWindow().setGravity(Gravity.BOTTOM);

                this.showProgress();

                if(type.equals("ALL")) type = "";

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyApiToken, this.session.getToken());
                params.put(AppConstants.PAGE, page);
                params.put(AppConstants.TRANSACTION_KIND, transactionKind);
                params.put(AppConstants.FROM_DATE, fromDate);
                params.put(AppConstants.TO_DATE, toDate);
                params.put(AppConstants.keyMn, status);
                params.put(AppConstants.TYPE, type);
                params.put(AppConstants.ACTION, AppConstants.ACTION_VALUE);

                HistoryListRequest.getInstance(this.context).send(this.responseListener,
                        AppConstants.ACTION_HISTORY_LIST, params);
                loadingPage = true;
            } else {
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops))
                        .setContentText(this.context.getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        if (this.progressDialog.isShowing())
            this.progressDialog.dismiss();
    }

    /**
     * The id passed in comes from the row's getRemarks value in onClick. The reply reaches
     * onOpcodeUpdate, and there the COMP branch shows success and notifies the listener.
     */
    private void requestRefund(String transaction){
        try {
            if(NetworkUtils.isNetworkAvailable(this.context)){
                this.progressDialog.setMessage(AppConstants.LOADING_MESSAGE);

                this.showProgress();

                Map<String, String> params = new HashMap<>();

                params.put(AppConstants.keyApiToken, this.session.getToken());
                params.put(AppConstants.TRANSACTION_ID, transaction);
                params.put(AppConstants.ACTION, AppConstants.ACTION_VALUE);

                CompletionStatusRequest.getInstance(this.context)
                        .request(this.responseListener, AppConstants.ACTION_REFUND, params);
            } else {
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops))
                        .setContentText(this.context.getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * The input is parsed as yyyy-MM-dd'T'HH:mm:ss and rewritten as day-month-year with a 12-hour
     * time and an AM/PM marker. If parsing fails, the input string is returned unchanged after the
     * error is reported.
     */
    private String formatDate(String aDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = format.parse(aDate);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            aDate = sdf.format(date);
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return aDate;
    }

    @Override
    public long getHeaderId(int position) {
        // Integer division by 100 puts each block of a hundred rows under one header; for example,
        // positions 200 to 299 give id 2.
        return position / 100;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder;
        if (convertView == null) {
            headerHolder = new HeaderHolder();
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_header, parent, false);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        // The header layout is returned without per-position data.
        return convertView;
    }

    static class HeaderHolder {
        private HeaderHolder() {}
    }

    /**
     * Only the field is lowercased here, so callers must pass text that is already lowercase, as
     * filter does.
     */
    private static boolean fieldContains(String field, String text) {
        return field != null && field.toLowerCase(Locale.getDefault()).contains(text);
    }

    /**
     * An empty query restores every row; otherwise a row is kept once if any of four fields
     * contains the lowercase text. A null field never matches.
     */
    public void filter(String charText) {
        try {
            // A null query throws here, before clear, so the list is left as it was.
            charText = charText.toLowerCase(Locale.getDefault());
            // transactions is the list the caller passed in, so clearing it and refilling it
            // changes the caller's list too.
            this.transactions.clear();

            if (charText.length() == 0) {
                this.transactions.addAll(this.allTransactions);
            } else {
                // Rows are tested in allTransactions order, so the result keeps the loaded order.
                // For example, the query "12" keeps a row whose amount is "120" and skips its
                // other three checks.
                for (ComplaintDetails trans : this.allTransactions) {
                    if (fieldContains(trans.getAmount(), charText)) {
                        this.transactions.add(trans);
                    } else if (fieldContains(trans.getDate(), charText)) {
                        this.transactions.add(trans);
                    } else if (fieldContains(trans.getNumber(), charText)) {
                        this.transactions.add(trans);
                    } else if (fieldContains(trans.getRemarks(), charText)) {
                        this.transactions.add(trans);
                    }
                }
            }

            // Without this call, the list view would keep drawing from stale counts after the list
            // was rebuilt.
            this.notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onOpcodeUpdate(String opcode, String message) {
        try {
            this.hideProgress();
            // This is cleared for every opcode, so any reply, including an error, allows the next
            // page request.
            loadingPage = false;

            // Every HISTORY page is appended; a page smaller than MIN_HISTORY_SIZE is the last
            // one and clears HAS_MORE.
            if (opcode.equals("HISTORY")) {
                // New rows go to both lists, so a later filter call can find them too.
                transactions.addAll(AppState.historyItems);
                allTransactions.addAll(AppState.historyItems);
                // The flag is static on AppConstants, and getView reads it before it asks for
                // another page.
                AppConstants.hasMorePages = AppState.historyItems.size() >= AppConstants.MIN_HISTORY_SIZE;
                this.notifyDataSetChanged();
            } else if (opcode.equals("ELSE")){
                // This opcode ends paging without adding rows or showing any dialog.
                AppConstants.hasMorePages = false;
            } else if (opcode.equals("COMP")){
                MessageDialog dialog = new MessageDialog(context, 2);
                dialog.setTitleText(context.getString(R.string.success))
                        .setContentText(message).show();

                // An empty ComplaintDetails is passed to the listener as a signal that the refund request
                // succeeded, not as data.
                if(this.listener != null) {
                    ComplaintDetails complain = new ComplaintDetails();
                    this.listener.onDataLoaded(complain);
                }
            } else if (opcode.equals("ERROR")) {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops))
                        .setContentText(message).show();
            } else {
                // Unknown opcodes show a generic server string, not the server's message.
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.server)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return this.transactions.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View target, ViewGroup parent) {
        RowHolder holder;

        if (target == null) { // this is a new row, create the row (inflate) to reference
            target = this.inflater.inflate(R.layout.list_history, parent, false);
            holder = new RowHolder();
            holder.deduction = (TextView) target.findViewById(R.id.deduction);
            holder.transStatus = (TextView) target.findViewById(R.id.trans_status);
            holder.amount = (TextView) target.findViewById(R.id.amount);
            holder.summary = (TextView) target.findViewById(R.id.summary);
            holder.time = (TextView) target.findViewById(R.id.time);
            holder.share = (TextView) target.findViewById(R.id.share);
           holder.requestRefund = (TextView) target.findViewById(R.id.request_refund);

            holder.share.setOnClickListener(this);
            holder.requestRefund.setOnClickListener(this);

            target.setTag(holder);
        } else {
            holder = (RowHolder) target.getTag(); // row already exists, just reference its views
        }

        try {
            if (transactions.size() > 0 && transactions != null) {
                // getNumber is parsed as a number. A negative value such as "-10" gets
                // DEDUCTION_SUFFIX and the first color, and zero or more gets AMOUNT_SUFFIX and
                // the second color.
                if(Double.parseDouble(transactions.get(position).getNumber()) < 0){
                    holder.deduction.setText(AppConstants.CURRENCY + transactions.get(position).getNumber()
                            + AppConstants.DEDUCTION_SUFFIX);
                    holder.deduction.setTextColor(Color.parseColor("#FFFF0000"));
                } else {
                    holder.deduction.setText(AppConstants.CURRENCY + transactions.get(position).getNumber()
                            + AppConstants.AMOUNT_SUFFIX);
                    holder.deduction.setTextColor(Color.parseColor("#32C24D"));
                }

                holder.amount.setText(AppConstants.CURRENCY + transactions.get(position).getAmount());
                // getDate supplies the status text here, and the same value decides whether the
                // refund label is visible.
                holder.transStatus.setText(transactions.get(position).getDate());

                holder.summary.setText(transactions.get(position).getCategory());

                try {
                    // getId holds the row's timestamp; it is reformatted to the date on one line
                    // and a 12-hour time on the next. The text "null" is shown as it is.
                    if(!transactions.get(position).getId().equals("null")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date date = sdf.parse(transactions.get(position).getId());

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy\nhh:mm aa");
                        String timeString = simpleDateFormat.format(date);

                        holder.time.setText(timeString);
                    } else {
                        holder.time.setText(transactions.get(position).getId());
                    }
                } catch (Exception e) {
                    holder.time.setText(transactions.get(position).getId());

                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }

              // The label text is always set. It is visible only for "SUCCESS" and "PENDING", and
              // INVISIBLE otherwise, which keeps its layout space.
              if (transactions.get(position).getDate().equals("SUCCESS")) {
                    holder.requestRefund.setText(transactions.get(position).getStatusLabel());
                    holder.requestRefund.setVisibility(View.VISIBLE);
                } else if (transactions.get(position).getDate().equals("PENDING")) {
                    holder.requestRefund.setText(transactions.get(position).getStatusLabel());
                    holder.requestRefund.setVisibility(View.VISIBLE);
                } else {
                    holder.requestRefund.setText(transactions.get(position).getStatusLabel());
                    holder.requestRefund.setVisibility(View.INVISIBLE);
                }

                // Both buttons carry the row position, because onClick looks the row up by this
                // tag.
                holder.share.setTag(position);
                holder.requestRefund.setTag(position);
            }

            // Load the next page once the last row is shown
            if (position == getCount() - 1) {
                // The offset counts every loaded row, not the filtered count; for example, after
                // 100 loaded rows the next request asks for page "100".
                String currentSize = Integer.toString(allTransactions.size());

                // All three must hold. For example, a list showing 30 rows never asks for more,
                // even when more pages exist.
                if(!loadingPage && AppConstants.hasMorePages && getCount() >= 50) {
                    fetchHistory(currentSize, AppConstants.TRANSACTION_KIND_VALUE,
                            this.filterFrom, this.filterTo, this.filterStatus, this.filterType);
                }
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return target;
    }

    @Override
    public void onClick(View view) {
        try {
            // This is the position getView stored in the tag; the rows are looked up in
            // transactions, the list that is currently shown.
            int position = (Integer) view.getTag();

            switch (view.getId()) {
                case R.id.request_refund:
                    // getRemarks supplies the id that is sent with a refund request.
                    final String transactionId = this.transactions.get(position).getRemarks();

                    // Only rows whose status label is exactly "Complain" can ask for a refund.
                    // Such a row with an empty or null id gets the req_not dialog, and rows with
                    // any other label get the sorry dialog.
                    if(this.transactions.get(position).getStatusLabel().equals("Complain")) {
                        if (transactionId != null && transactionId.length() > 0) {
                            MessageDialog dialog = new MessageDialog(this.context, 3);
                            dialog.setTitleText(this.context.getResources().getString(R.string.are))
                                    .setContentText(this.context.getResources().getString(R.string.refund))
                                    .setCancelText(this.context.getResources().getString(R.string.no))
                                    .setConfirmText(this.context.getResources().getString(R.string.yes))
                                    .showCancelButton(true)
                                    .setCancelClickListener(new MessageDialog.DialogButtonListener() {
                                        @Override
                                        public void onClick(MessageDialog dialogCancel) {
                                            dialogCancel.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                                        @Override
                                        public void onClick(MessageDialog dialogOk) {
                                            dialogOk.dismiss();
                                            requestRefund(transactionId);
                                        }
                                    }).show();

                            // This break leaves the switch after the confirm dialog opens, so the
                            // req_not dialog below is not shown as well.
                            break;
                        }

                        MessageDialog dialog = new MessageDialog(this.context, 3);
                        dialog.setTitleText(this.context.getResources().getString(R.string.oops))
                                .setContentText(this.context.getResources().getString(R.string.req_not)).show();
                    } else {
                        MessageDialog dialog = new MessageDialog(this.context, 3);
                        dialog.setTitleText(this.context.getResources().getString(R.string.oops))
                                .setContentText(this.context.getResources().getString(R.string.sorry)).show();
                    }
                    break;
                case R.id.share:
                    try {
                        // The share text mixes the user's name and id from the session with the
                        // row's fields; the time comes from getId through formatDate.
                        String contentText = "Name : " + session.getFirstName() +
                                " " + session.getLastName() + "\n" +
                                "User ID : " + session.getUserId() + "\n" +
                                "Date Time : " + formatDate(this.transactions.get(position).getId()) + "\n" +
                                "Summary : " + this.transactions.get(position).getCategory() + "\n" +
                                "Deduction Amount : " + AppConstants.CURRENCY + this.transactions.get(position).getNumber() + "\n" +
                                "Balance : " + AppConstants.CURRENCY + this.transactions.get(position).getAmount() + "\n" +
                                "Transaction Status : " + this.transactions.get(position).getDate() + "\n" +
                                "Transaction ID : " + this.transactions.get(position).getRemarks() + "\n";

                        // A plain-text ACTION_SEND intent is wrapped in a chooser so the user
                        // picks the app to share with.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, contentText);
                        this.context.startActivity(Intent.createChooser(share, "Share via"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(this.context, this.context.getResources().getString(R.string.something_try), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    break;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Caches a row's views. share and requestRefund also carry the row position in their tags for
     * onClick.
     */
    static class RowHolder {
        public TextView summary;
        public TextView amount;
        public TextView deduction;
        public TextView transStatus;
        public TextView time;
        public TextView share;
        public TextView requestRefund;

        private RowHolder() {}
    }
}
