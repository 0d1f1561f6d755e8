/*
 * Binds downline records to sticky-header list rows and loads more of them from the server as the
 * user scrolls. The constructor copies the first page into allItems. filter rebuilds the shown
 * list from allItems. getView binds rows, and on the last row it calls requestDownline, whose
 * reply comes back to onOpcodeUpdate through the callback field. onOpcodeUpdate appends the new
 * page to allItems and re-runs the stored filter text, so new rows follow the current search. The
 * loadingPage flag and the static AppConstants.hasMorePages control paging between a request and
 * its reply.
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

public class DownlineAdapter extends ArrayAdapter<String> implements OpcodeListener, View.OnClickListener, StickyListHeadersAdapter {

    public static final String TAG = DownlineAdapter.class.getSimpleName();
    private final Context context;
    private LayoutInflater inflater;
    /**
     * The list passed to the constructor is kept by reference, not copied, so the clear and add
     * calls in filter change the caller's list as well. getCount and getView read only this list.
     */
    private List<ProfileRecord> visibleItems;
    private List<ProfileRecord> allItems;
    private List<ProfileRecord> backupItems;
    private ProgressDialog progressDialog;
    private SessionManager2 userSession;
    private int offset = 0;
    /**
     * True from the moment a page request is sent until onOpcodeUpdate runs. getView checks it so
     * that reaching the last row again does not send a second request for the same offset. If the
     * network check fails, it stays false.
     */
    private boolean loadingPage = false;
    /**
     * The last text given to filter, already lower-cased. onOpcodeUpdate applies it again after
     * each page arrives, so appended rows are filtered the same way.
     */
    private String filterText = "";
    /**
     * Query values fixed at construction and sent unchanged with every page request.
     */
    private String startDate = "", endDate = "", keyword = "";
    DataLoadedListener listener;
    OpcodeListener callback;

    public DownlineAdapter(Context context, List<ProfileRecord> items, DataLoadedListener listener,
                                      String startDate, String endDate, String keyword) {
        this.context = context;
        this.visibleItems = items;
        this.listener = listener;
        // Replies to requests made by this adapter arrive in its own onOpcodeUpdate.
        this.callback = this;
        this.startDate = startDate;
        this.endDate = endDate;
        this.keyword = keyword;
        userSession = new SessionManager2(this.context);
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allItems = new ArrayList<ProfileRecord>();
        // allItems holds every loaded record; pages appended by paging are added to it as well.
        allItems.addAll(visibleItems);
        backupItems = new ArrayList<ProfileRecord>();
        backupItems.addAll(visibleItems);
    }


    /**
     * Shows the progress dialog only if it is not already up, so overlapping calls do not show it
     * twice.
     */
    private void showProgress()
    {
        if(!progressDialog.isShowing())
        {
            progressDialog.show();
        }
    }

    /**
     * Sends one page request to the downline URL with the session token, paging window, date range
     * and search keyword, all as strings. The reply is not returned here; it arrives later through
     * onOpcodeUpdate. With no network, only an error dialog appears, and no request or progress
     * dialog starts.
     */
    private void requestDownline(String offsetValue, String limitValue, String startValue, String endValue, String keywordValue)
    {
        try
        {
            if(NetworkUtils.isNetworkAvailable(context))
            {
                progressDialog.setMessage("Please wait loading...");
                // Placing the dialog at the bottom of the screen leaves the upper part of the list
                // in view while a page loads.
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_TOKEN, userSession.getToken());
                params.put(AppConstants.KEY_OFFSET, offsetValue);
                params.put(AppConstants.KEY_LIMIT, limitValue);
                params.put(AppConstants.KEY_START_DATE, startValue);
                params.put(AppConstants.KEY_END_DATE, endValue);
                params.put(AppConstants.KEY_SEARCH, keywordValue);
                params.put(AppConstants.KEY_PLATFORM, AppConstants.PLATFORM_ANDROID);

                TransactionListRequest.getInstance(context).send(callback, AppConstants.URL_DOWNLINE, params);
                // Set only after send returns without throwing. If send throws, the catch leaves
                // paging open, so the next bind of the last row can try again.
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
     * Dismisses the progress dialog if it is showing. It is called at the start of every reply,
     * whatever its status.
     */
    private void hideProgress()
    {
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Holds no views, because the header layout is inflated and returned without any data bound to
     * it.
     */
    static class HeaderHolder
    {
        private HeaderHolder() {}
    }

    static class DownViewHolder
    {
        public TextView username;
        public TextView provider;
        public TextView mobileNumber;
        public TextView charged;
        public TextView optionTransaction;
        public TextView transactionId;
        public TextView requestId;
        public TextView time;
        public TextView status;
        public TextView amount;

        private DownViewHolder() {}
    }

    /**
     * Rows are grouped 100 to a header. Positions 0 to 99 give id 0, and position 250 gives
     * 250/100 = 2.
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
     * Rebuilds visibleItems from allItems after lower-casing the text with the default locale. A
     * row is kept if its name, amount, charged amount, transaction id, timestamp, request id or
     * mobile contains the text. The else-if chain adds each row at most once. Empty text restores
     * all loaded rows.
     */
    public void filter(String text)
    {
        try
        {
            text = text.toLowerCase(Locale.getDefault());
            filterText = text;
            visibleItems.clear();

            if(text.length() == 0)
            {
                visibleItems.addAll(allItems);
            }
            else
            {
                for(ProfileRecord details : allItems)
                {
                    if(details.getName().toLowerCase(Locale.getDefault()).contains(text))
                    {
                        visibleItems.add(details);
                    }
                    else if(details.getAmount().toLowerCase(Locale.getDefault()).contains(text))
                    {
                        visibleItems.add(details);
                    }
                    else if(details.getAmountCharged().toLowerCase(Locale.getDefault()).contains(text))
                    {
                        visibleItems.add(details);
                    }
                    else if(details.getTranId().toLowerCase(Locale.getDefault()).contains(text))
                    {
                        visibleItems.add(details);
                    }
                    else if(details.getTimestamp().toLowerCase(Locale.getDefault()).contains(text))
                    {
                        visibleItems.add(details);
                    }
                    else if(details.getReqId().toLowerCase(Locale.getDefault()).contains(text))
                    {
                        visibleItems.add(details);
                    }
                    else if(details.getMobile().toLowerCase(Locale.getDefault()).contains(text))
                    {
                        visibleItems.add(details);
                    }
                }
            }

            // Makes the list read getCount and getView again for the rebuilt rows.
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
     * Handles replies to requestDownline. For every status, the progress dialog is hidden and
     * loadingPage is cleared, so a failed page can be requested again. "ELSE" ends paging without
     * changing the rows. "ERROR" shows the server's message. Any other status shows a generic
     * server message.
     */
    @Override
    public void onOpcodeUpdate(String status, String message)
    {
        try
        {
            hideProgress();
            loadingPage = false;

            if(status.equals("DOWN"))
            {
                // TransactionListRequest has just replaced AppState.downlineItems with this page.
                allItems.addAll(AppState.downlineItems);
                // A page shorter than minPageRows is treated as the last one, which stops getView
                // from asking for more. The flag is static, so it is shared with any other code
                // that sets it.
                AppConstants.hasMorePages = AppState.downlineItems.size() >= AppConstants.minPageRows;
                // Filtering again rebuilds visibleItems from the larger allItems and calls
                // notifyDataSetChanged, so no separate refresh is needed here.
                filter(filterText);
            }
            else if(status.equals("ELSE"))
            {
                AppConstants.hasMorePages = false;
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
     * Reuses a recycled row when one is given. The ten text views are looked up only when a new
     * row is inflated, and they are kept in the row's tag.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        DownViewHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_down, parent, false);
            holder = new DownViewHolder();
            holder.username = (TextView) convertView.findViewById(R.id.list_username);
            holder.provider = (TextView) convertView.findViewById(R.id.list_provider);
            holder.mobileNumber = (TextView) convertView.findViewById(R.id.list_mn);
            holder.charged = (TextView) convertView.findViewById(R.id.list_charged);
            holder.optionTransaction = (TextView) convertView.findViewById(R.id.list_optrans);
            holder.transactionId = (TextView) convertView.findViewById(R.id.list_transid);
            holder.requestId = (TextView) convertView.findViewById(R.id.list_reqid);
            holder.time = (TextView) convertView.findViewById(R.id.list_time);
            holder.status = (TextView) convertView.findViewById(R.id.list_status);
            holder.amount = (TextView) convertView.findViewById(R.id.list_amt);
            convertView.setTag(holder);
        }
        else
        {
            holder = (DownViewHolder) convertView.getTag();
        }

        try
        {
            if( (visibleItems.size() > 0) &&  (visibleItems != null) )
            {
                holder.username.setText(visibleItems.get(i).getName());
                // Shows the provider name followed by its type in brackets.
                holder.provider.setText(visibleItems.get(i).getProviderName() + " ( " + visibleItems.get(i).getProviderType() + " ) ");
                holder.mobileNumber.setText(visibleItems.get(i).getMobile());
                // The charged amount and the amount must hold numbers. Going through Double makes "5" show
                // as "5.0", and text that is not a number throws, leaving the rest of the row
                // unset.
                holder.charged.setText(Double.valueOf(visibleItems.get(i).getAmountCharged()).toString());
                holder.status.setText(visibleItems.get(i).getStatus());
                holder.optionTransaction.setText("Op Txn " + visibleItems.get(i).getOpTranId());
                holder.transactionId.setText("Txn.ID " + visibleItems.get(i).getTranId());
                holder.requestId.setText("Req.ID " + visibleItems.get(i).getReqId());
                holder.amount.setText(Double.valueOf(visibleItems.get(i).getAmount()).toString());

                try
                {
                    // A timestamp that is empty or the literal text "null" is shown as received.
                    // Any other timestamp is parsed from the yyyy-MM-dd'T'HH:mm:ss form and shown
                    // with a space in place of the T.
                    if( !visibleItems.get(i).getTimestamp().equals("null") && !visibleItems.get(i).getTimestamp().equals("") )
                    {
                        Date date = null;
                        date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(visibleItems.get(i).getTimestamp());
                        // HH is a 24-hour clock, so 14:07 shows as "14:07".
                        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String formattedDate = sd.format(date);
                        holder.time.setText(formattedDate);
                    }
                    else
                    {
                        holder.time.setText(visibleItems.get(i).getTimestamp());
                    }
                }
                catch (Exception e)
                {
                    // Text that does not parse, such as one missing its seconds part, is shown raw
                    // and reported, and the other fields of the row keep the values already set.
                    holder.time.setText(visibleItems.get(i).getTimestamp());
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }

            // Binding the last row asks for the next page, with the loaded record count as the
            // offset, but only once at least 50 rows are loaded and while hasMorePages is set.
            if(i == getCount()-1)
            {
                // The offset counts every loaded row, not only the filtered ones, so a search that
                // hides rows does not cause the next page to repeat earlier rows. With 100 rows
                // loaded, the offset sent is "100". The 50-row check below uses getCount, which is
                // the filtered count.
                int moreOffset = allItems.size();
                String moreOffsetValue = Integer.toString(moreOffset);
                if(!loadingPage && AppConstants.hasMorePages && getCount() >= 50)
                {
                    requestDownline(moreOffsetValue, AppConstants.PAGE_LIMIT, startDate, endDate, keyword);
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
     * No view in this adapter registers this listener, so nothing from the rows bound here reaches
     * it.
     */
    @Override
    public void onClick(View view)
    {
    }
}
