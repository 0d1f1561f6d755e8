package unnamed;

import android.support.v4.app.Fragment;

/**
 * Base of the app's tab and pager fragments: a support-library Fragment.
 */
public class BaseFragment extends Fragment {
}
