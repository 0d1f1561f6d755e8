/*
 * Turns a list of NotificationItem into rows for a sticky-header list. getView fills a recycled
 * row with the message and the timestamp, getHeaderId groups rows by position, and getHeaderView
 * supplies the inflated header layout. The adapter reads the list it was given on every call, so
 * the screen changes that list and then notifies the adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrano.R;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows of the notifications screen: each notification's message and time, under one sticky
 * header per 100 rows as in the other list screens.
 */
public class NotificationAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    public static final String TAG = NotificationAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    private final List<NotificationItem> items;

    /**
     * @param listener the screen, which reloads the list when told; the rows have no action that
     *                 tells it, so it is not kept
     */
    public NotificationAdapter(Context context, List<NotificationItem> items, ResultCallback listener) {
        this.inflater = LayoutInflater.from(context);
        // The list is held by reference, not copied, so changes made to it by the screen show
        // after notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when rows are inserted or removed above a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both texts are overwritten below, so no text from an
        // earlier row remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_notification, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.message)).setText(items.get(position).getMessage());
        ((TextView) convertView.findViewById(R.id.time)).setText(items.get(position).getTimestamp());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Integer division puts positions 0 to 99 under header 0 and 100 to 199 under header 1;
        // position 250 gives 250 / 100 = 2. A new header is drawn wherever this id changes between
        // rows.
        return position / 100;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The header layout is only inflated or reused here; no text or data is set on it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_header, parent, false);
        }
        return convertView;
    }
}
