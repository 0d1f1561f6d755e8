/*
 * Binds paged history records to sticky-header list rows, shows each row's deduction in red or
 * green, and handles the share and refund buttons on each row. getView binds rows, and on the last
 * row it calls requestHistory. Its reply reaches onOpcodeUpdate through the callback field and is
 * appended to both visibleItems and allItems, while filter rebuilds visibleItems from allItems.
 * The refund button opens a confirm dialog that calls requestRefund, and the "COMP" reply to that
 * request shows a success dialog and notifies the DataLoadedListener. loadingPage and the static
 * AppConstants.hasMorePages control paging between a request and its reply.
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

public class TransactionHistoryAdapter3 extends ArrayAdapter<String> implements OpcodeListener, View.OnClickListener, StickyListHeadersAdapter {

    public static final String TAG = TransactionHistoryAdapter3.class.getSimpleName();
    private final Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list, kept by reference. filter and paging replies change it in place, so the
     * caller sees the same rows.
     */
    private List<ComplaintDetails> visibleItems;
    private List<ComplaintDetails> allItems;
    private List<ComplaintDetails> backupItems;
    private ProgressDialog progressDialog;
    private SessionManager2 userSession;
    /**
     * Never read; the paging offset is worked out from allItems in getView instead.
     */
    private int offset = 0;
    /**
     * True between sending a page request and its reply. getView checks it so the last row does
     * not start a second request for the same offset.
     */
    private boolean loadingPage = false;
    /**
     * Query values fixed at construction and sent again with each page request.
     */
    private String startDate = "", endDate = "", keyword = "", status = "";
    /**
     * Informed when a refund request finishes, with an empty ComplaintDetails. It may be null, in
     * which case the call is skipped.
     */
    DataLoadedListener listener;
    OpcodeListener callback;

    public TransactionHistoryAdapter3(Context context, List<ComplaintDetails> items, DataLoadedListener listener,
                                      String startDate, String endDate, String keyword, String status) {
        this.context = context;
        this.visibleItems = items;
        this.listener = listener;
        this.callback = this;
        this.startDate = startDate;
        this.endDate = endDate;
        this.keyword = keyword;
        this.status = status;
        userSession = new SessionManager2(this.context);
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allItems = new ArrayList<ComplaintDetails>();
        // allItems starts with the first page. Rows appended later by paging are added to it too,
        // so filter() can find them and an empty filter keeps them.
        allItems.addAll(visibleItems);
        backupItems = new ArrayList<ComplaintDetails>();
        backupItems.addAll(visibleItems);
    }


    private void showProgress()
    {
        if(!progressDialog.isShowing())
        {
            progressDialog.show();
        }
    }

    /**
     * Sends one page request to the history URL with the token, paging window, dates, keyword and
     * status. The reply arrives later in onOpcodeUpdate. With no network, only an error dialog
     * appears and loadingPage stays false.
     */
    private void requestHistory(String offsetValue, String limitValue, String startValue, String endValue, String keywordValue, String statusValue)
    {
        try
        {
            if(NetworkUtils.isNetworkAvailable(context))
            {
                progressDialog.setMessage("Please wait loading...");
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();

                // "ALL" is sent as an empty status value. Only the parameter changes, so the
                // status field keeps "ALL" for later pages.
                if(statusValue.equals("ALL"))
                {
                    statusValue = "";
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_TOKEN, userSession.getToken());
                params.put(AppConstants.KEY_OFFSET, offsetValue);
                params.put(AppConstants.KEY_LIMIT, limitValue);
                params.put(AppConstants.KEY_START_DATE, startValue);
                params.put(AppConstants.KEY_END_DATE, endValue);
                params.put(AppConstants.KEY_KEYWORD, keywordValue);
                params.put(AppConstants.KEY_STATUS, statusValue);
                params.put(AppConstants.KEY_PLATFORM, AppConstants.PLATFORM_ANDROID);

                HistoryListRequest.getInstance(context).send(callback, AppConstants.URL_HISTORY, params);
                // Set only after send returns. If send throws, the catch leaves paging open so the
                // request can be tried again.
                loadingPage = true;
            }
            else
            {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive match helper for filter. The text must already be lower-cased, and a null
     * field counts as no match instead of throwing.
     */
    private static boolean containsText(String field, String text)
    {
        return field != null && field.toLowerCase(Locale.getDefault()).contains(text);
    }

    private void hideProgress()
    {
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends one request id to the completion-status URL. Unlike page requests, it does not set
     * loadingPage. Its reply comes back through onOpcodeUpdate, where "COMP" shows the success
     * dialog.
     */
    private void requestRefund(String reqId)
    {
        try
        {
            if(NetworkUtils.isNetworkAvailable(context))
            {
                progressDialog.setMessage(AppConstants.MESSAGE_LOADING);
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_TOKEN, userSession.getToken());
                params.put(AppConstants.KEY_REQUEST_ID, reqId);
                params.put(AppConstants.KEY_PLATFORM, AppConstants.PLATFORM_ANDROID);

                CompletionStatusRequest.getInstance(context).request(callback, AppConstants.URL_COMPLETION_STATUS, params);
            }
            else
            {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Converts yyyy-MM-dd'T'HH:mm:ss text to dd-MM-yyyy hh:mm aa, a 12-hour clock with a marker.
     * For example, 14:07 becomes 02:07 followed by the default locale's afternoon marker. Text
     * that fails to parse is returned unchanged.
     */
    private String formatDate(String dateString)
    {
        String formattedDate = dateString;

        try
        {
            Date date = null;
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateString);
            SimpleDateFormat sd = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            formattedDate = sd.format(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Holds no views, because the header is inflated without any data bound to it.
     */
    static class HeaderHolder
    {
        private HeaderHolder() {}
    }

    /**
     * Caches a row's views. The share and refund buttons also carry the row position as their tag,
     * which onClick reads.
     */
    static class HistoryViewHolder
    {
        public TextView summary;
        public TextView transStatus;
        public TextView deduction;
        public TextView amount;
        public TextView time;
        public TextView shareButton;
        public TextView refundButton;

        private HistoryViewHolder() {}
    }

    /**
     * Rows are grouped 100 to a header. Positions 0 to 99 give id 0, and position 250 gives 2.
     */
    @Override
    public long getHeaderId(int position)
    {
        int ret = position/100;
        return ret;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
            holder = new HeaderHolder();
            convertView.setTag(holder);
        }
        else
        {
            holder = (HeaderHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * Rebuilds visibleItems from allItems, keeping rows where any of amount, date, number or
     * remarks contains the text, ignoring case. An empty text restores all of allItems. A null
     * field does not match.
     */
    public void filter(String text)
    {
        try
        {
            text = text.toLowerCase(Locale.getDefault());
            visibleItems.clear();

            if(text.length() == 0)
            {
                visibleItems.addAll(allItems);
            }
            else
            {
                for(ComplaintDetails details : allItems)
                {
                    if(containsText(details.getAmount(), text))
                    {
                        visibleItems.add(details);
                    }
                    else if(containsText(details.getDate(), text))
                    {
                        visibleItems.add(details);
                    }
                    else if(containsText(details.getNumber(), text))
                    {
                        visibleItems.add(details);
                    }
                    else if(containsText(details.getRemarks(), text))
                    {
                        visibleItems.add(details);
                    }
                }
            }

            notifyDataSetChanged();
        }
        catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Handles replies to both requestHistory and requestRefund. For every status, including a
     * refund reply, progress is hidden and loadingPage is cleared. "ELSE" stops paging. "COMP"
     * reports a finished refund. "ERROR" shows the server's message. Anything else shows a generic
     * server message.
     */
    @Override
    public void onOpcodeUpdate(String status, String message)
    {
        try
        {
            hideProgress();
            loadingPage = false;

            if(status.equals("HISTORY"))
            {
                // Every page is appended; a page shorter than MIN_RESULTS is the last one and stops
                // paging.
                visibleItems.addAll(AppState.historyItems);
                allItems.addAll(AppState.historyItems);
                AppConstants.hasMorePages = AppState.historyItems.size() >= AppConstants.MIN_RESULTS;
                // Needed here because the rows were added directly, not through filter.
                notifyDataSetChanged();
            }
            else if(status.equals("ELSE"))
            {
                AppConstants.hasMorePages = false;
            }
            else if(status.equals("COMP"))
            {
                new MessageDialog(context, 2)
                        .setTitleText(context.getString(R.string.success))
                        .setContentText(message)
                        .show();

                if(listener != null)
                {
                    // An empty record is passed, so the listener receives a signal rather than
                    // data.
                    listener.onDataLoaded(new ComplaintDetails());
                }
            }
            else if(status.equals("ERROR"))
            {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
            else
            {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.server))
                        .show();
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Counts the filtered rows, not all loaded rows.
     */
    @Override
    public int getCount()
    {
        return visibleItems.size();
    }

    /**
     * Reuses a recycled row when one is given, looking up its views only when a new row is
     * inflated.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        HistoryViewHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_history, parent, false);
            holder = new HistoryViewHolder();
            holder.deduction = (TextView) convertView.findViewById(R.id.deduction);
            holder.transStatus = (TextView) convertView.findViewById(R.id.trans_status);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.summary = (TextView) convertView.findViewById(R.id.summary);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.shareButton = (TextView) convertView.findViewById(R.id.share);
            holder.refundButton = (TextView) convertView.findViewById(R.id.request_refund);
            // Listeners are attached once per inflated row. The tag set on each bind tells onClick
            // which position the reused button now shows.
            holder.shareButton.setOnClickListener(this);
            holder.refundButton.setOnClickListener(this);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        try
        {
            if( (visibleItems.size() > 0) &&  (visibleItems != null) )
            {
                // The deduction text must be numeric. Text that is not a number throws here and is
                // caught below, which leaves the remaining fields of this row unset for this bind.
                Double deductionAmount = Double.parseDouble(visibleItems.get(i).getNumber());

                // Negative values get the negative suffix and red text; zero or more get the
                // positive suffix and green text. The sign is part of the text itself, so -5 is
                // shown as the prefix followed by -5.
                if(deductionAmount < 0.0)
                {
                    holder.deduction.setText(AppConstants.CURRENCY_PREFIX+visibleItems.get(i).getNumber()+AppConstants.NEGATIVE_SUFFIX);
                    holder.deduction.setTextColor(Color.parseColor("#FFFF0000"));
                }
                else
                {
                    holder.deduction.setText(AppConstants.CURRENCY_PREFIX+visibleItems.get(i).getNumber()+AppConstants.POSITIVE_SUFFIX);
                    holder.deduction.setTextColor(Color.parseColor("#32C24D"));
                }

                holder.amount.setText(AppConstants.CURRENCY_PREFIX+visibleItems.get(i).getAmount());
                // Here getDate holds the status text. The same value decides whether the refund
                // button shows below, and it fills the status line of the share text.
                holder.transStatus.setText(visibleItems.get(i).getDate());
                holder.summary.setText(visibleItems.get(i).getCategory());

                try
                {
                    // Only the literal text "null" is shown raw by this branch. An empty string
                    // reaches parse, throws, and is shown raw by the catch. The newline in the
                    // output pattern puts the date and the time on separate lines.
                    if(!visibleItems.get(i).getId().equals("null"))
                    {
                        Date date = null;
                        date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(visibleItems.get(i).getId());
                        SimpleDateFormat sd = new SimpleDateFormat("dd-MM-yyyy\nhh:mm aa");
                        String formattedDate = sd.format(date);
                        holder.time.setText(formattedDate);
                    }
                    else
                    {
                        holder.time.setText(visibleItems.get(i).getId());
                    }
                }
                catch (Exception e)
                {
                    holder.time.setText(visibleItems.get(i).getId());
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }

                // The button label always comes from getStatusLabel. The button is visible only
                // for SUCCESS or PENDING, and INVISIBLE, unlike GONE, keeps its space in the
                // layout.
                if(visibleItems.get(i).getDate().equals("SUCCESS"))
                {
                    holder.refundButton.setText(visibleItems.get(i).getStatusLabel());
                    holder.refundButton.setVisibility(View.VISIBLE);
                }
                else if(visibleItems.get(i).getDate().equals("PENDING"))
                {
                    holder.refundButton.setText(visibleItems.get(i).getStatusLabel());
                    holder.refundButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.refundButton.setText(visibleItems.get(i).getStatusLabel());
                    holder.refundButton.setVisibility(View.INVISIBLE);
                }

                // The tags must be set on every bind, because a recycled row's buttons still hold
                // the position of the row they showed before.
                holder.shareButton.setTag(i);
                holder.refundButton.setTag(i);
            }

            // Binding the last row starts the next page request, with the count of all loaded rows
            // as the offset. For example, 50 rows give offset "50".
            if(i == getCount()-1)
            {
                // getCount in the 50-row check below is the filtered count, while this offset
                // counts every loaded row.
                int moreOffset = allItems.size();
                String moreOffsetValue = Integer.toString(moreOffset);
                if(!loadingPage && AppConstants.hasMorePages && getCount() >= 50)
                {
                    requestHistory(moreOffsetValue, AppConstants.PAGE_LIMIT, startDate, endDate, keyword, status);
                }
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * Handles taps on a row's share and refund buttons, reading the row position from the tag set
     * in getView. A view without an Integer tag throws while its tag is unboxed, and that
     * exception is caught below.
     */
    @Override
    public void onClick(View view)
    {
        try
        {
            final int position = (int) view.getTag();

            switch(view.getId())
            {
                case R.id.share :

                    try
                    {
                        // Builds plain text from the session's name and user id and from the row's
                        // fields. The transaction ID line comes from getRemarks, and the date
                        // passes through formatDate.
                        String shareBody = "Name : " + userSession.getFirstName() + " " + userSession.getLastName() +
                                "\nUser ID : " + userSession.getUserId() +
                                "\nDate Time : " + formatDate( visibleItems.get(position).getId() ) +
                                "\nSummary : " + visibleItems.get(position).getCategory() +
                                "\nDeduction Amount : " + AppConstants.CURRENCY_PREFIX + visibleItems.get(position).getNumber() +
                                "\nBalance : " + AppConstants.CURRENCY_PREFIX + visibleItems.get(position).getAmount() +
                                "\nTransaction Status : " + visibleItems.get(position).getDate() +
                                "\nTransaction ID : " + visibleItems.get(position).getRemarks() + "\n";

                        // ACTION_SEND with a chooser lets the user pick the app to share with. Any
                        // failure in this case shows a short centered toast and is not reported to
                        // crash logs.
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.something_try), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    break;

                case R.id.request_refund :

                    // getRemarks supplies the request id that is sent with the refund.
                    String reqId = visibleItems.get(position).getRemarks();

                    // A refund is offered only when the row's label is exactly "Complain" and it
                    // has a non-empty request id. Each failed check shows its own error dialog.
                    if(visibleItems.get(position).getStatusLabel().equals("Complain"))
                    {
                        if((reqId != null) && (reqId.length() > 0))
                        {
                            new MessageDialog(context, 3)
                                    .setTitleText(context.getResources().getString(R.string.are))
                                    .setContentText(context.getResources().getString(R.string.refund))
                                    .setCancelText(context.getResources().getString(R.string.no))
                                    .setConfirmText(context.getResources().getString(R.string.yes))
                                    .showCancelButton(true)
                                    .setCancelClickListener(new MessageDialog.DialogButtonListener()
                                    {
                                        @Override
                                        public void onClick(MessageDialog dialog)
                                        {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new MessageDialog.DialogButtonListener()
                                    {
                                        @Override
                                        public void onClick(MessageDialog dialog)
                                        {
                                            dialog.dismiss();
                                            // The listener captures reqId, so the id sent is the
                                            // one read when the button was tapped, even if the
                                            // list changes before the user confirms.
                                            requestRefund(reqId);
                                        }
                                    }).show();
                        }
                        else
                        {
                            new MessageDialog(context, 3)
                                    .setTitleText(context.getResources().getString(R.string.oops))
                                    .setContentText(context.getResources().getString(R.string.req_not))
                                    .show();
                        }
                    }
                    else
                    {
                        new MessageDialog(context, 3)
                                .setTitleText(context.getResources().getString(R.string.oops))
                                .setContentText(context.getResources().getString(R.string.sorry))
                                .show();
                    }

                    break;

                default :
                    break;
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
