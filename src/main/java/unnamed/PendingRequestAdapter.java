/*
 * Shows pending payment requests in a sticky-header list and turns Accept and Reject taps into
 * network calls. The adapter registers itself as the OpcodeListener, so their replies come back to
 * onOpcodeUpdate. Rows come from the displayed list the caller passes in. filter clears and
 * refills that same list from a copy taken at construction, so getCount and getView follow the
 * current search. Each row's buttons carry their position as a tag, which onClick reads to pick
 * the request, and a confirmation dialog runs before anything is sent. One progress dialog is
 * shown while a call is out and is hidden at the start of every reply.
 */
package unnamed;

import com.nhaarman.listviewanimations.ArrayAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * Row adapter for pending payment requests, one PaymentRequest per row. Accept is a
 * two-step exchange: a payment request comes first, then a status update with "1". Reject sends
 * only a status update with "2".
 */
public class PendingRequestAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter,OpcodeListener,View.OnClickListener{


    public static final String TAG = PendingRequestAdapter.class.getSimpleName();
    /**
     * Also hosts the progress and message dialogs, which Android can only show when this context
     * can hold windows, as an Activity does.
     */
    private final Context context;
    /**
     * The caller's own list, not a copy. filter clears and refills it in place, so the caller sees
     * the filtered contents too.
     */
    private List<PaymentRequest> displayed;
    /**
     * Copied once when the adapter is built. Every filter rebuilds displayed from here, so rows
     * the caller adds to its list afterwards are dropped by the next filter.
     */
    private List<PaymentRequest> allItems;
    private LayoutInflater inflater;
    /**
     * One dialog serves every request. The user cannot cancel it, so it stays up until
     * hideProgress runs from onOpcodeUpdate.
     */
    private ProgressDialog progressDialog;
    /**
     * Supplies the API token sent with each request.
     */
    private SessionManager2 session;
    private int selected=0;
    private List<PaymentRequest> snapshotItems;
    /**
     * Set to the picked row's getId() just before an accept is sent. The "CRDR" reply uses it as
     * the request id for the status update that follows. It is never cleared, so a later accept
     * reuses the last one set.
     */
    private String pendingId=null;
    /**
     * Set to this adapter, so every request made here reports back to onOpcodeUpdate.
     */
    OpcodeListener listener;
    /**
     * Caller's callback, told when an ACCEPT or REJECT reply arrives. It may be null, which
     * onOpcodeUpdate checks.
     */
    ResultCallback actionListener;

    public PendingRequestAdapter(Context context,List<PaymentRequest> displayed,ResultCallback listener) {
        this.context=context;
        this.displayed=displayed;
        this.listener=this;
        this.actionListener=listener;
        session=new SessionManager2(this.context);
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allItems = new ArrayList<>();
        allItems.addAll(this.displayed);
        snapshotItems = new ArrayList<>();
        snapshotItems.addAll(this.displayed);
    }

    /*Show Progress Dialog*/
    private void showProgress() {
        // The guard avoids calling show on a dialog that is already visible, for example when a
        // second request starts before the first reply has hidden it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /*Send Request for Payment Accept*/
    private void sendRequest(String actionType,String val,String message,String refId){
        // First step of an accept. onClick passes the row's username as actionType (sent under
        // USER_NAME), its amount (AMOUNT), the text "Accept" (keyPaymentInfo) and its payment mode
        // id (REF_ID), plus the token and format. The reply reaches onOpcodeUpdate, where CRDR
        // starts the status update.
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                showProgress();
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put(AppConstants.keyApiToken, session.getToken());
                hashMap.put(AppConstants.USER_NAME, actionType);
                hashMap.put(AppConstants.AMOUNT, val);
                hashMap.put(AppConstants.REF_ID, refId);
                hashMap.put(AppConstants.keyPaymentInfo, message);
                hashMap.put(AppConstants.FORMAT, AppConstants.FORMAT_VALUE);
                StatusResponseListener.getInstance(context).request(listener, AppConstants.PAYMENT_REQUEST_URL, hashMap);
            } else {
                MessageDialog messageDialog=new MessageDialog(context,3);
                messageDialog.setTitleText(context.getString(R.string.oops)).setContentText(context.getString(R.string.network_conn)).show();
            }
        }catch(Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /*Hide Progress Dialog*/
    private void hideProgress() {
        // Every reply calls this first, whether or not the dialog is currently up.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /*Process Accept Request*/
    private void submitDecision(String txnId,String operatorId) {
        // Second step of an accept. It sends txnId under REQUEST_ID and operatorId under STATUS to
        // the update URL through PaymentAcceptRequest. onOpcodeUpdate passes "1" as operatorId,
        // and the reply returns to onOpcodeUpdate.
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                showProgress();
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put(AppConstants.keyApiToken, session.getToken());
                hashMap.put(AppConstants.REQUEST_ID, txnId);
                hashMap.put(AppConstants.STATUS, operatorId);
                hashMap.put(AppConstants.FORMAT, AppConstants.FORMAT_VALUE);
                PaymentAcceptRequest.getInstance(context).sendRequest(listener, AppConstants.UPDATE_REQUEST_URL, hashMap);
            } else {
                MessageDialog messageDialog=new MessageDialog(context,3);
                messageDialog.setTitleText(context.getString(R.string.oops)).setContentText(context.getString(R.string.network_conn)).show();
            }
        }catch(Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /*Process Reject Request*/
    private void submitRejection(String txnId,String operatorId) {
        // Same request body as submitDecision, but sent through PaymentRejectRequest. onClick
        // calls it directly with the row id, and no payment request comes before it.
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                showProgress();
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put(AppConstants.keyApiToken, session.getToken());
                hashMap.put(AppConstants.REQUEST_ID, txnId);
                hashMap.put(AppConstants.STATUS, operatorId);
                hashMap.put(AppConstants.FORMAT, AppConstants.FORMAT_VALUE);
                PaymentRejectRequest.getInstance(context).sendRequest(listener, AppConstants.UPDATE_REQUEST_URL, hashMap);
            } else {
                MessageDialog messageDialog=new MessageDialog(context,3);
                messageDialog.setTitleText(context.getString(R.string.oops)).setContentText(context.getString(R.string.network_conn)).show();
            }
        }catch(Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Integer division groups rows in blocks of one hundred. Positions 0 to 99 give header 0
        // and position 250 gives 2, so a new header starts at 100, 200 and so on.
        return position/100;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;

        // Header views are recycled. The holder has no fields, so a header shows only what
        // list_header itself contains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
            holder = new HeaderHolder();
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        return convertView;


    }

    /**
     * Clears displayed and refills it from allItems. A row is added when the lower-cased search
     * text occurs in its amount, account number, type, bank, username or name, checked in that
     * order. Because the checks form an else-if chain, a row is added at most once even when
     * several fields match. Empty text restores every row. For example, "sbi" keeps a row whose
     * bank is "SBI Main".
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            // A null search throws just above, before this clear, and leaves displayed as it was.
            // A null field throws partway through the loop. displayed then holds only the rows
            // matched so far, and notifyDataSetChanged is skipped.
            displayed.clear();
            if (charText.length() == 0) {
                displayed.addAll(allItems);
            } else {
                for (PaymentRequest items : allItems) {
                    if (items.getAmount().toLowerCase(Locale.getDefault()).contains(charText)) {
                        displayed.add(items);
                    } else if (items.getAccountNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
                        displayed.add(items);
                    } else if (items.getType().toLowerCase(Locale.getDefault()).contains(charText)) {
                        displayed.add(items);
                    } else if (items.getBank().toLowerCase(Locale.getDefault()).contains(charText)) {
                        displayed.add(items);
                    } else if (items.getUsername().toLowerCase(Locale.getDefault()).contains(charText)) {
                        displayed.add(items);
                    }else if (items.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        displayed.add(items);
                    }
                }
            }
            // Makes the list call getCount and getView again for the new contents.
            notifyDataSetChanged();

        }catch(Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onOpcodeUpdate(String operation, String message) {
        try {
            hideProgress();
            // CRDR ends the first step of an accept and at once sends the status update with "1".
            // If no pendingId was set it uses request id "0". The success dialog then shows the
            // server message while the update is still in flight.
            if(operation.equals("CRDR")){
                if(pendingId!=null){
                    submitDecision(pendingId,"1");
                }else{
                    submitDecision("0","1");
                }
                MessageDialog messageDialog = new MessageDialog(context, 2);
                messageDialog.setTitleText(context.getString(R.string.success)).setContentText(message).show();
            }else if(operation.equals("ACCEPT")) {
                if (actionListener != null) {
                    actionListener.onResult(null,null,null);
                }
            }else if(operation.equals("REJECT")) {
                if (actionListener != null) {
                    actionListener.onResult(null,null,null);
                }
                MessageDialog messageDialog = new MessageDialog(context, 2);
                messageDialog.setTitleText(context.getString(R.string.success)).setContentText(message).show();
            }else if (operation.equals("FAILED")) {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(context.getString(R.string.oops)).setContentText(message).show();
            }else if (operation.equals("ERROR")) {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(context.getString(R.string.oops)).setContentText(message).show();
            }else {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(context.getString(R.string.oops)).setContentText(message).show();
            }
        }catch(Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Counts displayed, not allItems, so the list length follows the current filter.
        return displayed.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RequestViewHolder viewHolder;

        // Views are inflated and looked up only for new rows. The holder kept in the tag serves
        // recycled rows without findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_request, parent, false);

            viewHolder = new RequestViewHolder();
            viewHolder.usernameView = (TextView) convertView.findViewById(R.id.username);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.amountView = (TextView) convertView.findViewById(R.id.amt);
            viewHolder.modeView = (TextView) convertView.findViewById(R.id.mode);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.type);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
            viewHolder.bankView = (TextView) convertView.findViewById(R.id.bank);
            viewHolder.accountView = (TextView) convertView.findViewById(R.id.accountnumber);
            viewHolder.acceptView=(TextView) convertView.findViewById(R.id.accept);
            viewHolder.rejectView=(TextView) convertView.findViewById(R.id.reject);
            // Both buttons share this adapter as listener, and onClick tells them apart by view
            // id.
            viewHolder.acceptView.setOnClickListener(this);
            viewHolder.rejectView.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RequestViewHolder) convertView.getTag();
        }
        try {
            if((displayed.size()>0)&&displayed!=null) {
                viewHolder.usernameView.setText("User Name : "+displayed.get(position).getUsername());
                viewHolder.nameView.setText("Name : "+displayed.get(position).getName());
                viewHolder.modeView.setText("Payment Mode : " + displayed.get(position).getPaymentMode());
                viewHolder.amountView.setText("Amount : " + displayed.get(position).getAmount());
                viewHolder.typeView.setText("Type : " + displayed.get(position).getType());
                viewHolder.bankView.setText("Bank : "+displayed.get(position).getBank());
                viewHolder.accountView.setText("Account No. : "+displayed.get(position).getAccountNumber());
                try {
                    // The literal text "null" is shown as it is, without parsing. Other text in
                    // yyyy-MM-dd'T'HH:mm:ss form becomes weekday, day, full month name, year and
                    // time. Both formats use the default locale and time zone, so the clock time
                    // is not shifted, and parse ignores any text after the seconds.
                    if (!displayed.get(position).getTimestamp().equals("null")) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date f = simpleDateFormat.parse(displayed.get(position).getTimestamp());
                        SimpleDateFormat timeFormat = new SimpleDateFormat("EE dd MMMM yyyy HH:mm:ss");
                        String curTime = timeFormat.format(f);
                        viewHolder.timeView.setText("Time : " + curTime);
                    } else {
                        viewHolder.timeView.setText("Time : " + displayed.get(position).getTimestamp());
                    }
                }catch(Exception e){
                    viewHolder.timeView.setText("Time : "+displayed.get(position).getTimestamp());
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
                // The position is re-tagged on every bind, so a recycled row's buttons report the
                // row now shown rather than the one they were built for.
                viewHolder.acceptView.setTag(position);
                viewHolder.rejectView.setTag(position);

            }
        }catch(Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list view that item ids stay the same for the same data.
        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag set in getView gives the row's index into displayed.
            final int position = (Integer) v.getTag();
            MessageDialog messageDialog;
            switch (v.getId()){
                case R.id.accept:
                    messageDialog = new MessageDialog(context, 3);
                    messageDialog.setTitleText(context.getResources().getString(R.string.are)).
                            setContentText(context.getResources().getString(R.string.accept_my)).setCancelText(context.getResources().getString(R.string.no)).
                            setConfirmText(context.getResources().getString(R.string.yes)).showCancelButton(true).setCancelClickListener(new MessageDialog.DialogButtonListener() {
                        @Override
                        public void onClick(MessageDialog messageDialog) {
                            messageDialog.dismiss();
                        }
                    }).setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                        @Override
                        public void onClick(MessageDialog messageDialog) {
                            // The index is resolved against displayed when Yes is pressed, so it
                            // refers to whichever row holds that position at that moment.
                            messageDialog.dismiss();
                            // Stored before sending because the CRDR reply, not this handler,
                            // issues the status update for this id.
                            pendingId=displayed.get(position).getId();
                            sendRequest(displayed.get(position).getUsername(),displayed.get(position).getAmount(),"Accept",displayed.get(position).getPaymentModeId());
                        }
                    }).show();
                    break;

                case R.id.reject:
                    messageDialog = new MessageDialog(context, 3);
                    messageDialog.setTitleText(context.getResources().getString(R.string.are)).
                            setContentText(context.getResources().getString(R.string.reject_my)).setCancelText(context.getResources().getString(R.string.no)).
                            setConfirmText(context.getResources().getString(R.string.yes)).showCancelButton(true).setCancelClickListener(new MessageDialog.DialogButtonListener() {
                        @Override
                        public void onClick(MessageDialog messageDialog) {
                            messageDialog.dismiss();
                        }
                    }).setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                        @Override
                        public void onClick(MessageDialog messageDialog) {
                            messageDialog.dismiss();
                            // The reply returns to onOpcodeUpdate, which notifies the caller and
                            // shows a success dialog on REJECT.
                            submitRejection(displayed.get(position).getId(),"2");
                        }
                    }).show();
                    break;
            }
        }catch(Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }





    /**
     * Empty holder, tagged on header views only to mark them as already built.
     */
    static class HeaderHolder {

        private HeaderHolder() {}
    }

    /**
     * Caches a row's text views so a recycled row is rebound without lookups. The accept and
     * reject text views also serve as the row's buttons.
     */
    static class RequestViewHolder {
        public TextView usernameView;
        public TextView nameView;
        public TextView amountView;
        public TextView modeView;
        public TextView typeView;
        public TextView timeView;
        public TextView bankView;
        public TextView accountView;
        public TextView acceptView;
        public TextView rejectView;

        private RequestViewHolder() {}
    }
}
