package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompat activity, so each screen can set its own Toolbar as the
 * action bar and host support fragments.
 */
public class BaseActivity extends AppCompatActivity {
}
