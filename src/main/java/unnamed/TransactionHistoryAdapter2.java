/*
 * Shows transfer history records as sticky-header list rows and lets the user re-initiate a
 * transfer whose status reads FAILED. getView writes nine labeled fields per record. It shows the
 * re-initiate button only when getPayeeName returns exactly FAILED, and tags the button with the
 * row index. onClick turns that index into an entry of AppState.transferHistory and opens
 * SPReTransferActivity with that entry's reference id and remark.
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
import com.jalrano.spdmr.sptransfer.SPReTransferActivity;

import java.util.List;

public class TransactionHistoryAdapter2 extends ArrayAdapter<String> implements StickyListHeadersAdapter,View.OnClickListener {

    public static final String TAG = TransactionHistoryAdapter2.class.getSimpleName();
    private int counter = 0;
    private final Context context;
    private List<TransferRecord> items;
    private ProgressDialog progressDialog;
    private SessionManager2 session;
    private LayoutInflater inflater;


    public TransactionHistoryAdapter2(Context context, List<TransferRecord> res){

        this.context = context;
        // Stores the caller's list by reference; getCount and getView read it directly.
        this.items = res;
        this.session = new SessionManager2(this.context);
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    /**
     * Integer division: rows 0 to 99 share header 0, and row 150 gets header 1.
     */
    @Override
    public long getHeaderId(int position) {
        // every 100 rows share one header
        return position / 100;
    }

    /**
     * Returns a list_header view, recycled when possible, with nothing filled in; the holder
     * carries no fields.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TransactionHeaderHolder headerHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_header, parent, false);
            headerHolder = new TransactionHeaderHolder();
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (TransactionHeaderHolder) convertView.getTag();
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The re-initiate listener is attached once, at inflation. Each bind refreshes the texts, the
     * button's visibility and its position tag. An empty list leaves a recycled row's old values
     * in place.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

       final TransactionViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_sptranshistory, parent, false);

            holder = new TransactionViewHolder();

            holder.mrTransId= (TextView)  convertView.findViewById(R.id.MrTransId);
            holder.topupTransId= (TextView)  convertView.findViewById(R.id.TopupTransId);
            holder.transDateTime= (TextView)  convertView.findViewById(R.id.TransDateTime);
            holder.amount= (TextView)  convertView.findViewById(R.id.Amount);
            holder.status= (TextView)  convertView.findViewById(R.id.Status);
            holder.reinitiate= (TextView)  convertView.findViewById(R.id.Reinitiate);
            holder.benefAccNo= (TextView)  convertView.findViewById(R.id.BenefAccNo);
            holder.originalTransId= (TextView)  convertView.findViewById(R.id.OriginalTransId);
            holder.remark= (TextView)  convertView.findViewById(R.id.Remark);
            holder.reinitiateAction= (TextView)  convertView.findViewById(R.id.re_initi);

            holder.reinitiateAction.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (TransactionViewHolder) convertView.getTag();
        }

        try {

            if (items.size() > 0 && items != null) {


                // Each label is paired with the getter on its own line; the Status label shows
                // getPayeeName(), the same value the FAILED check below reads.
                holder.mrTransId.setText("MrTransId : " + items.get(position).getAmount());
                holder.topupTransId.setText("TopupTransId : " + items.get(position).getDate());
                holder.transDateTime.setText("TransDateTime : " + items.get(position).getStatus());
                holder.amount.setText("Amount : " + AppConstants.CURRENCY_SYMBOL+items.get(position).getRemark());
                holder.status.setText("Status : "+items.get(position).getPayeeName());
                holder.reinitiate.setText("Reinitiate : "+items.get(position).getAccountNumber());
                holder.benefAccNo.setText("BenefAccNo : "+items.get(position).getBankName());
                holder.originalTransId.setText("OriginalTransId : "+items.get(position).getIfsc());
                holder.remark.setText("Remark : "+items.get(position).getMode());

                // only failed transfers can be re-initiated
                if(items.get(position).getPayeeName().equals("FAILED")){
                    holder.reinitiateAction.setVisibility(View.VISIBLE);
                }else {
                    // Resetting to GONE is needed because a recycled row may still show the button
                    // from a FAILED record. The check is exact and case-sensitive, and a null
                    // value throws and leaves the row partly bound.
                    holder.reinitiateAction.setVisibility(View.GONE);
                }

                holder.reinitiateAction.setTag(position);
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
     * Reads the record from AppState.transferHistory at the tagged index, not from items, so that
     * list must have the same order as the adapter's. An index past its end throws, and the tap is
     * only reported.
     */
    @Override
    public void onClick(View v) {

        try {
            final int position = (int) v.getTag();

            switch (v.getId()) {

                case R.id.re_initi:
                    // The context must be an Activity for the startActivity and transition calls
                    // below; otherwise the cast throws into the catch block.
                    Intent intent = new Intent(context, SPReTransferActivity.class);
                    intent.putExtra(AppConstants.extraTransactionRefNo, AppState.transferHistory.get(position).getReferenceId());
                    intent.putExtra(AppConstants.EXTRA_REMARK, AppState.transferHistory.get(position).getRemark());
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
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
     * Empty holder stored on header views; nothing is read from it.
     */
    static class TransactionHeaderHolder {
        private TransactionHeaderHolder() {}
    }

    /**
     * Caches the ten text views of one row, including the clickable re-initiate button.
     */
    static class TransactionViewHolder {
        public TextView mrTransId, topupTransId, transDateTime, amount, status, reinitiate,benefAccNo,originalTransId,reinitiateAction,remark;

        private TransactionViewHolder() {}
    }

}
