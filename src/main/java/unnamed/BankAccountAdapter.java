/*
 * Shows bank accounts, stored as OperatorItem objects, in a sticky-header list and filters them in
 * memory by text. getView maps the item fields to labelled lines: name is shown as the bank, code
 * as the account name, active as the account number, description as the branch and type as the
 * IFSC code. filter rebuilds the shown list from a snapshot taken in the constructor. The list
 * never grows, so the snapshot holds every row the adapter can show.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BankAccountAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter, View.OnClickListener {

    public static final String TAG = BankAccountAdapter.class.getSimpleName();
    private final Context context;
    /**
     * The caller's list, held by reference; filter clears and refills it in place.
     */
    private List<OperatorItem> bankAccounts;
    /**
     * Copy taken at construction and used as the source for every filter pass; rows added to the
     * caller's list later are not included.
     */
    private List<OperatorItem> originalAccounts;
    private List<OperatorItem> backupAccounts;
    private ProgressDialog progressDialog;
    private LayoutInflater inflater;

    public BankAccountAdapter(Context context, List<OperatorItem> bankAccounts) {
        this.context = context;
        this.bankAccounts = bankAccounts;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        originalAccounts = new ArrayList<OperatorItem>();
        originalAccounts.addAll(this.bankAccounts);
        backupAccounts = new ArrayList<OperatorItem>();
        backupAccounts.addAll(this.bankAccounts);
    }

    private static class ItemHolder {
        public TextView bankNameView;
        public TextView accountNameView;
        public TextView accountNumberView;
        public TextView branchView;
        public TextView ifscView;
    }

    private static class HeaderHolder {
    }

    @Override
    public long getHeaderId(int position) {
        // Same grouping as the statement list: blocks of 100 positions share one header id, so
        // position 150 gives 1.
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

    // Keeps only the accounts with a field containing the given text
    public void filter(String charText) {
        try {
            // Lowercasing with the default locale on both sides makes the match ignore case.
            charText = charText.toLowerCase(Locale.getDefault());
            bankAccounts.clear();
            if (charText.length() == 0) {
                // An empty query puts back every account from the snapshot.
                bankAccounts.addAll(originalAccounts);
            } else {
                // Five fields are tested in order, and the else-if chain adds an account once on
                // its first match.
                for (OperatorItem account : originalAccounts) {
                    if (account.getName().toLowerCase(Locale.getDefault()).contains(charText))
                        bankAccounts.add(account);
                    else if (account.getType().toLowerCase(Locale.getDefault()).contains(charText))
                        bankAccounts.add(account);
                    else if (account.getActive().toLowerCase(Locale.getDefault()).contains(charText))
                        bankAccounts.add(account);
                    else if (account.getCode().toLowerCase(Locale.getDefault()).contains(charText))
                        bankAccounts.add(account);
                    else if (account.getDescription().toLowerCase(Locale.getDefault()).contains(charText))
                        bankAccounts.add(account);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return bankAccounts.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final View view;
        final ItemHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_bank, parent, false);
            holder = new ItemHolder();
            holder.bankNameView = (TextView) view.findViewById(R.id.bank_name);
            holder.accountNameView = (TextView) view.findViewById(R.id.ac_name);
            holder.accountNumberView = (TextView) view.findViewById(R.id.ac_number);
            holder.branchView = (TextView) view.findViewById(R.id.brunch);
            holder.ifscView = (TextView) view.findViewById(R.id.ifsc);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }
        try {
            if (bankAccounts.size() > 0 && bankAccounts != null) {
                // The labels do not follow the getter names; the account name comes from getCode
                // and the account number from getActive.
                holder.bankNameView.setText("Bank : " + bankAccounts.get(position).getName());
                holder.accountNameView.setText("Account Name : " + bankAccounts.get(position).getCode());
                holder.accountNumberView.setText("Account No. : " + bankAccounts.get(position).getActive());
                holder.branchView.setText("Branch : " + bankAccounts.get(position).getDescription());
                holder.ifscView.setText("IFSC Code : " + bankAccounts.get(position).getType());
            }
        } catch (Exception e) {
            // If binding fails partway, the lines not yet set keep the recycled row's previous
            // text.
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
