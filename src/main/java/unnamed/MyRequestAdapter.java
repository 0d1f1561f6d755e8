/*
 * Lists the user's payment requests and lets each one be deleted after the user confirms. Each row
 * shows amount, mode, type, status, a reformatted time and payment info, and its delete button
 * carries the row position as a tag. Clicking delete opens a confirm dialog, and confirming calls
 * deleteRequest. deleteRequest shows a progress dialog and sends the session token and request id,
 * with this adapter as the response listener. onOpcodeUpdate then hides the progress dialog, asks
 * the refresh callback to reload on SUCCESS, and shows a result dialog. Any exception is reported
 * to FirebaseCrash and then swallowed, so failures never propagate to the caller.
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
import java.util.Map;

/**
 * List adapter for the user's requests backed by PaymentRequest objects; it receives delete responses
 * through onOpcodeUpdate.
 */
public class MyRequestAdapter extends ArrayAdapter<String>
        implements OpcodeListener, StickyListHeadersAdapter, View.OnClickListener {

    public static final String TAG = MyRequestAdapter.class.getSimpleName();

    private final Context context;
    private List<PaymentRequest> requests;

    private LayoutInflater inflater;
    /**
     * Set to this adapter in the constructor, so responses to the delete request come back through
     * onOpcodeUpdate.
     */
    OpcodeListener responseListener;

    SessionManager2 session;
    /**
     * On a successful delete it is called with three nulls, to tell the owner to reload the list.
     */
    ResultCallback refreshListener;

    /**
     * Non-cancelable, so it stays up until hideProgress runs in onOpcodeUpdate.
     */
    private ProgressDialog progressDialog;

    private int page = 0;

    /**
     * allRequests and snapshot are new lists filled from the caller's list at construction, so
     * later changes to requests do not reach them.
     */
    private List<PaymentRequest> allRequests;
    private List<PaymentRequest> snapshot;


    public MyRequestAdapter(Context context, List<PaymentRequest> requests,
                            ResultCallback refreshListener) {
        this.context = context;
        this.requests = requests;
        this.responseListener = this;
        this.refreshListener = refreshListener;

        session = new SessionManager2(this.context);

        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        allRequests = new ArrayList<>();
        allRequests.addAll(this.requests);

        snapshot = new ArrayList<>();
        snapshot.addAll(this.requests);
    }

    private void showProgress() {
        // The isShowing check keeps show from being called on a dialog that is already visible.
        if (!this.progressDialog.isShowing())
            this.progressDialog.show();
    }

    /**
     * With no network, only a dialog is shown: no progress appears and no request is sent.
     */
    private void deleteRequest(String requestId) {
        try {
            if (NetworkUtils.isNetworkAvailable(this.context)) {
                this.progressDialog.setMessage(AppConstants.LOADING_MESSAGE);

                this.showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyApiToken, this.session.getToken());
                params.put(AppConstants.REQUEST_ID, requestId);
                params.put(AppConstants.ACTION, AppConstants.ACTION_VALUE);

                // The request is sent with this adapter as the listener, so the progress dialog
                // stays up until onOpcodeUpdate hides it.
                ResultStatusRequest.getInstance(this.context).send(this.responseListener,
                        AppConstants.ACTION_DELETE_REQUEST, params);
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

    @Override
    public long getHeaderId(int position) {
        // Every hundred positions share one header id; for example, position 150 falls under
        // header 1.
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

        return convertView;
    }

    static class HeaderHolder {
        private HeaderHolder() {}
    }

    @Override
    public void onOpcodeUpdate(String opcode, String message) {
        try {
            this.hideProgress();

            if (opcode.equals("SUCCESS")) {
                // The refresh callback runs before the success dialog is built.
                refreshListener.onResult(null, null, null);

                MessageDialog dialog = new MessageDialog(context, 2);
                dialog.setTitleText(context.getString(R.string.success))
                        .setContentText(message).show();
            } else if (opcode.equals("FAILED")) {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops))
                        .setContentText(message).show();
            } else if (opcode.equals("ERROR")) {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops))
                        .setContentText(message).show();
            } else {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops))
                        .setContentText(message).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // The count is read from requests, the caller's list, so the owner's reload of that list
        // shows up after a data change notification.
        return this.requests.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View target, ViewGroup parent) {
        RequestHolder holder;

        // The holder caches the row's views, so findViewById runs once per created row view and
        // not on every bind.
        if (target == null) { // this is a new row, create the row (inflate) to reference
            target = this.inflater.inflate(R.layout.list_myreq, parent, false);
            holder = new RequestHolder();
            holder.amount = (TextView) target.findViewById(R.id.amt);
            holder.mode = (TextView) target.findViewById(R.id.mode);
            holder.type = (TextView) target.findViewById(R.id.type);
            holder.status = (TextView) target.findViewById(R.id.status);
            holder.time = (TextView) target.findViewById(R.id.time);
            holder.info = (TextView) target.findViewById(R.id.info);
            holder.deleteButton = (TextView) target.findViewById(R.id.delete);

            // The click listener is attached once per created view. The position it needs is
            // refreshed through the button's tag on every bind.
            holder.deleteButton.setOnClickListener(this);
            target.setTag(holder);
        } else {
            holder = (RequestHolder) target.getTag(); // row already exists, just reference its views
        }

        try {
            if (requests.size() > 0 && requests != null) {
                holder.amount.setText("Amount : " + requests.get(position).getAmount());
                holder.mode.setText("Payment Mode : " + requests.get(position).getPaymentMode());
                holder.type.setText("Type : " + requests.get(position).getType());
                holder.status.setText("Status : " + requests.get(position).getStatus());

                try {
                    // A timestamp equal to the literal text "null" is shown as it is. Any other
                    // value is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and shown with the
                    // weekday and full month name.
                    if(!requests.get(position).getTimestamp().equals("null")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date date = sdf.parse(requests.get(position).getTimestamp());

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE dd MMMM yyyy HH:mm:ss");
                        String timeString = simpleDateFormat.format(date);

                        holder.time.setText("Time : " + timeString);
                    } else {
                        holder.time.setText("Time : " + requests.get(position).getTimestamp());
                    }
                } catch (Exception e) {
                    // If parsing fails, the raw timestamp is shown and the error is reported.
                    holder.time.setText("Time : " + requests.get(position).getTimestamp());

                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }

                holder.info.setText("Payment Info : " + requests.get(position).getPaymentInfo());

                // onClick reads this tag to find which request the pressed button belongs to.
                holder.deleteButton.setTag(position);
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
            // The tag must be an Integer set in getView. Anything else throws, and the outer catch
            // reports it.
            final int position = (Integer) view.getTag();

            switch (view.getId()) {
                case R.id.delete:
                    MessageDialog dialog = new MessageDialog(this.context, 3);
                    dialog.setTitleText(this.context.getResources().getString(R.string.are))
                            .setContentText(this.context.getResources().getString(R.string.delete_my))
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
                                    // position is captured when the button is pressed, so the id
                                    // is read from requests only when the user confirms.
                                    dialogOk.dismiss();
                                    // The request id ("prid") is sent.
                                    deleteRequest(requests.get(position).getId());
                                }
                            }).show();
                    break;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Caches a row's seven TextViews; deleteButton also carries the row position in its tag.
     */
    static class RequestHolder {
        public TextView amount;
        public TextView mode;
        public TextView type;
        public TextView time;
        public TextView info;
        public TextView status;

        public TextView deleteButton;

        private RequestHolder() {}
    }
}
