/*
 * Inflates the sticky-header list layout and gives it the empty view, which shows when the list
 * has no rows. It then hands AppState.beneficiaries, together with the two AppConstants lists, to
 * BeneficiaryAdapter.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrano.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The beneficiaries tab of SPAddBeneAndBeneDataTabsActivity: lists AppState.beneficiaries, which
 * the activity loads before it rebuilds its tabs; validate, transfer and delete are handled by
 * BeneficiaryAdapter. The list is read each time the view is built, so a rebuilt tab shows the
 * latest load.
 */
public class BeneficiariesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splist, container, false);
        StickyListHeadersListView listView = (StickyListHeadersListView) rootView.findViewById(R.id.activity_stickylistheaders_listview);
        // Without the empty view, an empty beneficiary list would leave a blank area.
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        listView.setAdapter(new BeneficiaryAdapter(getActivity(), AppState.beneficiaries, AppConstants.primaryList, AppConstants.secondaryList));
        return rootView;
    }
}
