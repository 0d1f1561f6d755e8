/*
 * Reports whether the device has a connected network, judged only from the ConnectivityManager's
 * active network; no request is made to test whether a server can be reached.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The connectivity check the screens run before each request.
 */
public class NetworkUtils {

    /**
     * Returns true only when there is an active network and it reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checking cm for null lets a missing system service read as "no network" instead of
        // throwing a NullPointerException.
        NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
