/*
 * Lists transaction records in a sticky-header list, with call, share and refund buttons on each
 * row. Rows come from the caller's list, which filter empties and refills from a copy made at
 * construction. Each button carries its row position as a tag for onClick. Row labels are filled
 * from RideBooking getters whose names differ from the labels, and onClick reads the same getters.
 * A refund goes to the server with this adapter as listener, so the reply arrives at
 * onOpcodeUpdate, which hides the progress dialog and shows the result.
 */
package unnamed;

import com.nhaarman.listviewanimations.ArrayAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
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

public class TransactionListAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter,OpcodeListener,View.OnClickListener{

    private static final String TAG = TransactionListAdapter.class.getSimpleName();
    private final Context context;
    /**
     * The caller's list itself. filter clears and refills it in place.
     */
    private List<RideBooking> items;
    /**
     * Copy taken in the constructor. Every filter rebuilds items from it, so rows added to the
     * caller's list afterwards are dropped by the next filter.
     */
    private List<RideBooking> allItems;
    private LayoutInflater inflater;
    /**
     * Points at this adapter so the refund reply reaches onOpcodeUpdate.
     */
    private OpcodeListener listener;
    /**
     * The user cannot cancel it, so it stays up until a reply reaches hideProgress.
     */
    private ProgressDialog progressDialog;
    /**
     * Gives the API token sent with a refund.
     */
    private SessionManager2 session;

    public TransactionListAdapter(Context context,List<RideBooking> items) {
        this.context=context;
        this.items=items;
        session=new SessionManager2(this.context);
        this.listener=this;
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allItems = new ArrayList<>();
        allItems.addAll(this.items);
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
    }

    /*Show Progress Dialog*/
    private void showProgress() {
        // The guard skips show when the dialog is already visible, for example when a second
        // refund is confirmed before the first reply.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /*hide Progress Dialog*/
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /*Send Refund Request for a Transaction*/
    private void submitRefund(String reqId) {
        // Sends reqId under REFUND_ID, with the token and format, through CompletionStatusRequest.
        // The dialog shown here is hidden when onOpcodeUpdate runs.
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                showProgress();
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put(AppConstants.keyApiToken, session.getToken());
                hashMap.put(AppConstants.REFUND_ID, reqId);
                hashMap.put(AppConstants.FORMAT, AppConstants.FORMAT_VALUE);
                CompletionStatusRequest.getInstance(context).request(listener, AppConstants.REFUND_URL, hashMap);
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

    /*Checks if call permission is granted or not*/
    private boolean hasCallPermission(){
        // Starts false, so an exception during the check also means no call is placed.
        boolean permission=false;
        try {
            // From API 23 CALL_PHONE is a runtime permission. When it is not granted, a toast is
            // shown, false is returned and no permission request is made here. On older versions
            // it is granted at install time, so the result is true.
            if (Build.VERSION.SDK_INT >= 23) {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, context.getString(R.string.call), Toast.LENGTH_LONG).show();

                } else {
                    permission = true;
                }
            } else {
                permission = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return permission;
    }

    @Override
    public long getHeaderId(int position) {
        // One header per block of 100 rows: positions 0 to 99 give 0 and 100 to 199 give 1.
        return position/100;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;

        // Recycled headers keep their view, and the empty holder only marks a header as built.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
            holder = new HeaderHolder();
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        return convertView;

    }

    /*Case-insensitive substring match; a null field does not match*/
    private static boolean fieldMatches(String field, String charText) {
        return field != null && field.toLowerCase(Locale.getDefault()).contains(charText);
    }

    /**
     * Rebuilds items from allItems with a case-insensitive substring match over six fields. A row
     * is added at most once. An empty search restores every row. A null field does not match. A
     * null search throws, and the error is logged.
     */
    public void filter(String charText) {
        try {
            // A null search fails here, before the clear, so items is left as it was.
            charText = charText.toLowerCase(Locale.getDefault());
            items.clear();
            if (charText.length() == 0) {
                items.addAll(allItems);
            } else {
                // The loop variable is also named items and hides the field inside the loop. That
                // is why the field is reached as this.items below.
                for (RideBooking items : allItems) {
                    // These six getters back the labels Recharge Amount, Mobile Number, Provider
                    // Name, Transaction Status, Req. ID and Trans. ID. Typing part of a mobile
                    // number therefore keeps that row, while OP Trans. ID and the time are not
                    // searched.
                    if (fieldMatches(items.getDropLocation(), charText)) {
                        this.items.add(items);
                    } else if (fieldMatches(items.getPickupLocation(), charText)) {
                        this.items.add(items);
                    } else if (fieldMatches(items.getBookingDate(), charText)) {
                        this.items.add(items);
                    } else if (fieldMatches(items.getDriverName(), charText)) {
                        this.items.add(items);
                    } else if (fieldMatches(items.getAmount(), charText)) {
                        this.items.add(items);
                    } else if (fieldMatches(items.getNotes(), charText)) {
                        this.items.add(items);
                    }
                }
            }
            // Lets the list redraw with the new count and rows.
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
            // COMP shows the server message as a success, and ERROR shows it as an error. Any
            // other operation shows the generic server string instead of the message. A null
            // operation throws at equals and is only logged.
            if (operation.equals("COMP")) {
                MessageDialog messageDialog = new MessageDialog(context, 2);
                messageDialog.setTitleText(context.getString(R.string.success)).setContentText(message).show();
            } else if (operation.equals("ERROR")) {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(context.getString(R.string.oops)).setContentText(message).show();
            } else {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(context.getString(R.string.oops)).setContentText(context.getString(R.string.server)).show();
            }
        }catch(Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Counts the filtered list, not allItems.
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionViewHolder viewHolder;

        // Views are looked up only when a row is first inflated. The three buttons get this
        // adapter as click listener once, and recycled rows reuse the holder kept in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_transaction, parent, false);
            viewHolder = new TransactionViewHolder();
            viewHolder.providerNameView = (TextView) convertView.findViewById(R.id.provider_name);
            viewHolder.mobileView = (TextView) convertView.findViewById(R.id.mobile_no);
            viewHolder.amountView = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.opTransIdView = (TextView) convertView.findViewById(R.id.op_transid);
            viewHolder.transStatusView = (TextView) convertView.findViewById(R.id.trans_status);
            viewHolder.requestIdView = (TextView) convertView.findViewById(R.id.reqid);
            viewHolder.transIdView = (TextView) convertView.findViewById(R.id.tranid);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
            viewHolder.callButton = (TextView) convertView.findViewById(R.id.call_to_user);
            viewHolder.shareButton = (TextView) convertView.findViewById(R.id.share);
            viewHolder.refundButton = (TextView) convertView.findViewById(R.id.request_refund);
            viewHolder.callButton.setOnClickListener(this);
            viewHolder.shareButton.setOnClickListener(this);
            viewHolder.refundButton.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TransactionViewHolder) convertView.getTag();
        }

        try {
            if ((items.size() > 0) && items != null) {
                // Labels do not follow getter names: Provider Name shows getBookingDate, Mobile
                // Number getPickupLocation, Recharge Amount getDropLocation, OP Trans. ID
                // getVehicle, status getDriverName, Req. ID getAmount and Trans. ID getNotes.
                // onClick and filter rely on the same mapping.
                viewHolder.providerNameView.setText("Provider Name : " + items.get(position).getBookingDate());
                viewHolder.mobileView.setText("Mobile Number : " + items.get(position).getPickupLocation());
                viewHolder.amountView.setText("Recharge Amount : " + items.get(position).getDropLocation());
                viewHolder.opTransIdView.setText("OP Trans. ID : " + items.get(position).getVehicle());
                viewHolder.transStatusView.setText("Transaction Status : " + items.get(position).getDriverName());
                viewHolder.requestIdView.setText("Req. ID : " + items.get(position).getAmount());
                viewHolder.transIdView.setText("Trans. ID : " + items.get(position).getNotes());
                try {
                    // The row's time is parsed unless it is the text "null"; a parse failure shows
                    // the raw text.
                    if (!items.get(position).getCustomerName().equals("null")) {
                        // Both formats use the default locale and time zone, so the clock time is
                        // not shifted. parse ignores any text after the seconds.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date f = simpleDateFormat.parse(items.get(position).getCustomerName());
                        SimpleDateFormat timeFormat = new SimpleDateFormat("EE dd MMMM yyyy HH:mm:ss");
                        String curTime = timeFormat.format(f);
                        viewHolder.timeView.setText("Time : " + curTime);
                    } else {
                        viewHolder.timeView.setText("Time : " + items.get(position).getCustomerName());
                    }
                } catch (Exception e) {
                    // A null time also ends up here after equals throws, and it prints as "null".
                    viewHolder.timeView.setText("Time : " + items.get(position).getCustomerName());
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
                // The button text is the row's status label. onClick compares it with "Request
                // Refund" to decide whether a refund may be asked for.
                viewHolder.refundButton.setText(items.get(position).getStatusLabel());
                // Re-tagged on every bind so a recycled row's buttons report the position now
                // shown.
                viewHolder.callButton.setTag(position);
                viewHolder.shareButton.setTag(position);
                viewHolder.refundButton.setTag(position);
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
        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            // Index into items, read from the tag set in getView.
            final int position = (Integer) v.getTag();
            MessageDialog messageDialog;
            switch (v.getId()) {
                case R.id.call_to_user:
                    // Without the permission no call is placed. hasCallPermission has already
                    // shown its toast.
                    if (hasCallPermission()) {
                        // Any number text of 10 or more characters passes and is dialled with +91
                        // prepended, so ten digits d become tel:+91d. A null number throws at
                        // length and is only logged.
                        if (items.get(position).getPickupLocation().length() < 10) {
                            messageDialog = new MessageDialog(context, 3);
                            messageDialog.setTitleText(context.getResources().getString(R.string.oops)).setContentText("Mobile Number Not Valid!").show();
                        } else {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:+91" + items.get(position).getPickupLocation()));
                            // NEW_TASK lets startActivity work when the context is not an
                            // Activity.
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(callIntent);
                        }
                    }
                    break;

                case R.id.share:
                    // Uses the same labels and getters as the row, but the time is the raw text
                    // rather than the reformatted one.
                    String data = "Provider Name : " + items.get(position).getBookingDate()
                            + "\nMobile Number : " + items.get(position).getPickupLocation()
                            + "\nRecharge Amount : " + items.get(position).getDropLocation()
                            + "\nOP Transaction ID : " + items.get(position).getVehicle()
                            + "\nTransaction Status : " + items.get(position).getDriverName()
                            + "\nRequest ID : " + items.get(position).getAmount()
                            + "\nTransaction ID : " + items.get(position).getNotes()
                            + "\nTime : " + items.get(position).getCustomerName()
                            + "\n";
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, data);
                    // The chooser lets the user pick the sharing app on each share.
                    context.startActivity(Intent.createChooser(intent, "Share via"));
                    break;
                case R.id.request_refund:
                    // The value shown as Req. ID is the refund key. It is read at tap time and
                    // captured for the confirm listener.
                    String requestId = items.get(position).getAmount();
                    String label = items.get(position).getStatusLabel();
                    // Only the exact label "Request Refund" allows a refund, and any other label
                    // gets the sorry message. A null label throws and is logged.
                    if (label.equals("Request Refund")) {
                        // A null or empty id shows the req_not message instead of the
                        // confirmation.
                        if ((requestId != null) && (requestId.length() > 0)) {
                            messageDialog = new MessageDialog(context, 3);
                            messageDialog.setTitleText(context.getResources().getString(R.string.are)).
                                    setContentText(context.getResources().getString(R.string.refund)).
                                    setCancelText(context.getResources().getString(R.string.no)).setConfirmText(context.getResources().getString(R.string.yes)).showCancelButton(true).setCancelClickListener(new MessageDialog.DialogButtonListener() {
                                @Override
                                public void onClick(MessageDialog messageDialog) {
                                    messageDialog.dismiss();
                                }
                            }).setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                                @Override
                                public void onClick(MessageDialog messageDialog) {
                                    messageDialog.dismiss();
                                    // The reply arrives at onOpcodeUpdate.
                                    submitRefund(requestId);
                                }
                            }).show();

                        } else {
                            messageDialog = new MessageDialog(context, 3);
                            messageDialog.setTitleText(context.getResources().getString(R.string.oops)).setContentText(context.getResources().getString(R.string.req_not)).show();

                        }
                    } else {
                        messageDialog = new MessageDialog(context, 3);
                        messageDialog.setTitleText(context.getResources().getString(R.string.oops)).setContentText(context.getResources().getString(R.string.sorry)).show();
                    }
                    break;
            }
        }catch(Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }


    /**
     * Empty holder that only marks a header view as built.
     */
    static class HeaderHolder {

        private HeaderHolder() {}
    }

    /**
     * Caches a row's views. The call, share and refund entries are text views that act as buttons.
     */
    static class TransactionViewHolder {
        public TextView providerNameView;
        public TextView mobileView;
        public TextView amountView;
        public TextView opTransIdView;
        public TextView transStatusView;
        public TextView requestIdView;
        public TextView transIdView;
        public TextView timeView;
        public TextView callButton;
        public TextView shareButton;
        public TextView refundButton;

        private TransactionViewHolder() {}
    }
}
