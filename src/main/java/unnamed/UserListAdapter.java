/*
 * Feeds a sticky-header list with one row per ContactForm, inflating a row once per recycled view
 * and binding it through a UserHolder. The adapter works on two lists: the rows shown, which is
 * the caller's own list, and a copy of it taken at construction. filter() rebuilds the shown list
 * from that copy and redraws. Headers group rows in blocks of a hundred positions, and all of them
 * use the same empty layout.
 */
package unnamed;

import com.nhaarman.listviewanimations.ArrayAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the user list screen (UserListActivity): name, username and balances of each member,
 * with a local filter over name and username.
 */
public class UserListAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter {

    public static final String TAG = UserListAdapter.class.getSimpleName();
    private final Activity activity;
    private final LayoutInflater inflater;
    /** Rows shown; filter() clears and refills it from allUsers. */
    private List<ContactForm> users;
    /**
     * Copied once in the constructor, so rows added to the caller's list later never come back
     * through filter().
     */
    private List<ContactForm> allUsers;
    /** The list screen passes no row listener (null); rows are not clickable. */
    public UserListAdapter(Activity activity, List<ContactForm> users, ResultCallback listener) {
        this.activity = activity;
        // Kept as the caller's list itself, not a copy, so filter() clears and refills that list
        // too.
        this.users = users;
        this.inflater = LayoutInflater.from(activity);
        allUsers = new ArrayList<>();
        allUsers.addAll(users);
    }

    /**
     * Keeps the rows whose name or username contains the (lower-cased) text; an empty text
     * shows every row again.
     */
    public void filter(String text) {
        try {
            users.clear();
            for (ContactForm user : allUsers) {
                // The text is compared as given, while name and username are lower-cased with the
                // default locale, so the caller must pass it lower-cased. String.valueOf turns a
                // null name into "null" instead of throwing. For example, "as" keeps a row whose
                // lower-cased username contains "as".
                if (text.length() == 0
                        || String.valueOf(user.getName()).toLowerCase(Locale.getDefault()).contains(text)
                        || String.valueOf(user.getUsername()).toLowerCase(Locale.getDefault()).contains(text)) {
                    users.add(user);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            // A null text throws inside the loop once a row is checked; the shown list then stays
            // cleared and the error is only reported.
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserHolder holder;
        // A recycled row already holds its UserHolder in its tag, so the findViewById lookups run
        // once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_user, parent, false);
            holder = new UserHolder();
            holder.name = (TextView) convertView.findViewById(R.id.list_user_name);
            holder.username = (TextView) convertView.findViewById(R.id.list_user_username);
            holder.balance = (TextView) convertView.findViewById(R.id.list_user_balance);
            holder.dmrBalance = (TextView) convertView.findViewById(R.id.list_user_dmrbalance);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }
        ContactForm user = users.get(position);
        holder.name.setText(user.getName());
        holder.username.setText(user.getUsername());
        holder.balance.setText(AppConstants.labelMain + " : " + user.getBalance());
        // The DMR line is hidden only when that balance is null; its text is set either way.
        holder.dmrBalance.setVisibility(user.getDmrBalance() == null ? View.GONE : View.VISIBLE);
        holder.dmrBalance.setText(AppConstants.labelDmr + " : " + user.getDmrBalance());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Integer division makes blocks of 100 rows: positions 0–99 share header 0 and 100–199
        // share header 1.
        return position / 100;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_header, parent, false);
        }
        return convertView;
    }

    static class UserHolder {
        TextView name;
        TextView username;
        TextView balance;
        TextView dmrBalance;
    }
}
