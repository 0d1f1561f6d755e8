/*
 * Shows a flat list of menu items as rows with an icon text and a label, and feeds a sticky-header
 * list view from the same data. The constructor stores the caller's item list and also makes a
 * copy of it. getCount and getView read the caller's list directly, so changes the caller makes to
 * that list appear the next time rows are bound. Headers come from one layout that is never filled
 * with per-row data. Rows are grouped into header blocks of one hundred positions.
 */
package unnamed;

import com.nhaarman.listviewanimations.ArrayAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrano.R;

import java.util.ArrayList;
import java.util.List;

public class MoreListAdapter extends ArrayAdapter<String>
        implements StickyListHeadersAdapter, View.OnClickListener {

    private final Context context;
    /**
     * This is the caller's list, not a copy, and getCount and getView read it.
     */
    private List<MenuItem> items;

    private LayoutInflater inflater;
    /**
     * A separate copy taken at construction, so later changes to items do not reach it.
     */
    private List<MenuItem> originalItems;


    public MoreListAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        originalItems = new ArrayList<>();
        originalItems.addAll(this.items);
    }

    @Override
    public long getHeaderId(int position) {
        // Integer division puts every hundred rows under one header id: positions 0 to 99 give 0,
        // and position 250 gives 2.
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

        // The header view is returned as inflated; nothing in it depends on position.
        return convertView;
    }

    static class HeaderHolder {
        private HeaderHolder() {}
    }

    @Override
    public int getCount() {
        // The count comes from items, so the list view sizes itself from this list.
        return this.items.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View target, ViewGroup parent) {
        ItemHolder holder;

        // New row views get their two TextViews looked up once, and the holder is kept in the
        // view's tag for reuse.
        if (target == null) { // this is a new row, create the row (inflate) to reference
            target = this.inflater.inflate(R.layout.more_list, parent, false);
            holder = new ItemHolder();
            holder.icon = (TextView) target.findViewById(R.id.img);
            holder.label = (TextView) target.findViewById(R.id.text);

            target.setTag(holder);
        } else {
            holder = (ItemHolder) target.getTag(); // row already exists, just reference its views
        }

        // The row is filled on every call, because a reused view may still show the text of an
        // earlier position.
        MenuItem item = this.items.get(position);
        holder.icon.setText(item.getIcon());
        holder.label.setText(item.getLabel());

        return target;
    }

    @Override
    public void onClick(View view) {
    }

    static class ItemHolder {
        public TextView icon;
        public TextView label;

        private ItemHolder() {}
    }
}
