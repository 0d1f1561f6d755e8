/*
 * Shows account-statement rows (credit, debit, balance, summary and time) in a sticky-header list,
 * filters them in memory and pages more rows in from the server. getView binds each row, and when
 * it binds the last row it may call requestHistory. That method sends a request through
 * AccountStatementLoader and names this adapter as the listener. The loader answers through
 * onOpcodeUpdate, which reads the new rows from the static AppState.accountStatements and appends
 * them. The static AppConstants.hasMorePages and the loadingPage field decide whether another page
 * may be asked for.
 */
package unnamed;

import com.nhaarman.listviewanimations.ArrayAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AccountHistoryAdapter extends ArrayAdapter<String> implements OpcodeListener, StickyListHeadersAdapter, View.OnClickListener {

    public static final String TAG = AccountHistoryAdapter.class.getSimpleName();
    /**
     * Set to this adapter in the constructor and handed to the loader, so request results come
     * back to onOpcodeUpdate.
     */
    OpcodeListener listener;
    private final Context context;
    /**
     * The caller's list, held by reference; filter and paging clear and add to it in place, so the
     * caller sees the same changes.
     */
    private List<AccountStatement> entries;
    /**
     * Snapshot taken at construction and the source for every filter pass; rows appended by paging
     * are added here too, so a filter keeps them.
     */
    private List<AccountStatement> originalEntries;
    private List<AccountStatement> backupEntries;
    private ProgressDialog progressDialog;
    private LayoutInflater inflater;
    private SessionManager2 session;
    private String accountId;
    private String accountType;
    /**
     * True from the moment a page request is sent until onOpcodeUpdate runs; while true, binding
     * the last row sends no further request.
     */
    private boolean loadingPage = false;

    public AccountHistoryAdapter(Context context, List<AccountStatement> entries, String accountId, String accountType) {
        this.context = context;
        this.entries = entries;
        this.listener = this;
        this.accountId = accountId;
        this.accountType = accountType;
        session = new SessionManager2(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        originalEntries = new ArrayList<AccountStatement>();
        // A separate copy, so that filter can clear entries without losing the rows it rebuilds
        // from.
        originalEntries.addAll(this.entries);
        backupEntries = new ArrayList<AccountStatement>();
        backupEntries.addAll(this.entries);
    }

    private static class ItemHolder {
        public TextView creditView;
        public TextView debitView;
        public TextView balanceView;
        public TextView infoView;
        public TextView timeView;
    }

    private static class HeaderHolder {
    }

    @Override
    public long getHeaderId(int position) {
        // Groups rows in blocks of 100 under one header: positions 0 to 99 give id 0, 100 to 199
        // give id 1, and position 250 gives 2.
        return position / 100;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view;
        HeaderHolder holder;

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
            holder = new HeaderHolder();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HeaderHolder) view.getTag();
        }
        return view;
    }

    // Keeps only the entries whose first three fields contain the given text
    public void filter(String charText) {
        try {
            // The query and every field are lowercased with the same default locale, so matching
            // ignores case.
            charText = charText.toLowerCase(Locale.getDefault());
            entries.clear();
            if (charText.length() == 0) {
                // An empty query restores every loaded row, including pages appended after
                // construction.
                entries.addAll(originalEntries);
            } else {
                // The else-if chain adds an entry at most once even when several fields match, and
                // keeps the source order.
                for (AccountStatement entry : originalEntries) {
                    if (entry.getCredit().toLowerCase(Locale.getDefault()).contains(charText))
                        entries.add(entry);
                    else if (entry.getDebit().toLowerCase(Locale.getDefault()).contains(charText))
                        entries.add(entry);
                    else if (entry.getBalance().toLowerCase(Locale.getDefault()).contains(charText))
                        entries.add(entry);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * The offset is the number of rows already loaded, and requestType is sent under keyRows.
     * Without a network it only shows a dialog and leaves loadingPage false, so the next binding
     * of the last row tries again.
     */
    private void requestHistory(String offset, String requestType, String accountId, String accountType) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage("Please wait loading...");
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_TOKEN, session.getToken());
                params.put(AppConstants.KEY_ACCOUNT_ID, accountId);
                params.put(AppConstants.KEY_ACCOUNT_TYPE, accountType);
                params.put(AppConstants.KEY_OFFSET, offset);
                params.put(AppConstants.keyRows, requestType);
                params.put(AppConstants.KEY_OPCODE, AppConstants.REQUEST_HISTORY);
                AccountStatementLoader.getInstance(context).requestStatement(listener, AppConstants.URL_ACCOUNT_HISTORY, params);
                // Set only after the request has been handed to the loader; an exception before
                // this point leaves paging open for a retry.
                loadingPage = true;
            } else {
                MessageDialog alert = new MessageDialog(context, 3);
                alert.setTitleText(context.getString(R.string.oops));
                String message = context.getString(R.string.network_conn);
                alert.setContentText(message);
                alert.show();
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

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onOpcodeUpdate(String status, String message) {
        try {
            hideProgress();
            loadingPage = false;
            // Every page is appended; a page shorter than minPageRows is the last one and clears
            // hasMorePages.
            if (status.equals("PAYMENT")) {
                // Appends to the shown list and to the filter source.
                entries.addAll(AppState.accountStatements);
                originalEntries.addAll(AppState.accountStatements);
                // For example, with minPageRows at 50, a page of 20 rows sets hasMorePages to
                // false and a page of 50 keeps it true.
                AppConstants.hasMorePages = AppState.accountStatements.size() >= AppConstants.minPageRows;
                notifyDataSetChanged();
            } else if (status.equals("ELSE")) {
                AppConstants.hasMorePages = false;
            } else if (status.equals("ERROR")) {
                MessageDialog alert = new MessageDialog(context, 3);
                alert.setTitleText(context.getString(R.string.oops));
                alert.setContentText(message);
                alert.show();
            } else {
                MessageDialog alert = new MessageDialog(context, 3);
                alert.setTitleText(context.getString(R.string.oops));
                String msg = context.getString(R.string.server);
                alert.setContentText(msg);
                alert.show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Counts the filtered list, not every loaded row.
        return entries.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final View view;
        final ItemHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_account, parent, false);
            holder = new ItemHolder();
            holder.creditView = (TextView) view.findViewById(R.id.cr);
            holder.debitView = (TextView) view.findViewById(R.id.dr);
            holder.balanceView = (TextView) view.findViewById(R.id.bal);
            holder.infoView = (TextView) view.findViewById(R.id.info);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }
        try {
            if (entries.size() > 0 && entries != null) {
                // Each amount string goes through Double.valueOf and back, so "1500" shows as
                // "1500.0". A value that is not a number throws into the outer catch, which leaves
                // the remaining views showing the recycled row's old text and skips the paging
                // check.
                holder.creditView.setText(Double.valueOf(entries.get(position).getCredit()).toString());
                holder.debitView.setText(Double.valueOf(entries.get(position).getDebit()).toString());
                holder.balanceView.setText(Double.valueOf(entries.get(position).getBalance()).toString());
                holder.infoView.setText(entries.get(position).getSummary());
                try {
                    // Parse the entry's timestamp
                    if (!entries.get(position).getTimestamp().equals("null")) {
                        // parse reads from the start and ignores trailing characters, so
                        // fractional seconds or a zone suffix after the seconds are dropped. The
                        // only visible change is that the 'T' separator becomes a space.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date txnDate = sdf.parse(entries.get(position).getTimestamp());
                        // Set into TextView
                        SimpleDateFormat postFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String newDateStr = postFormatter.format(txnDate);
                        holder.timeView.setText(newDateStr);
                    } else {
                        holder.timeView.setText(entries.get(position).getTimestamp());
                    }
                } catch (Exception e) {
                    // A timestamp that cannot be parsed falls back to its raw text.
                    holder.timeView.setText(entries.get(position).getTimestamp());
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }
            // Load the next page when the last row is shown
            if (position == getCount() - 1) {
                // Taken from originalEntries, so the offset counts every loaded row even while a
                // filter shows fewer.
                String count = Integer.toString(originalEntries.size());
                // The check uses the visible count. If 60 rows are loaded but a filter shows only
                // 10, getCount() is 10, which is below 50, so no page is requested.
                if (!loadingPage && AppConstants.hasMorePages && getCount() >= 50)
                    requestHistory(count, AppConstants.OPCODE_HISTORY, this.accountId, this.accountType);
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onClick(View view) {
        try {
            int position = (Integer) view.getTag();
            view.getId();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
