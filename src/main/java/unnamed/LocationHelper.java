/*
 * Looks up a position once, in the constructor, and keeps the result in fields. The getters only
 * return that snapshot, so a fresh position needs a new instance.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Reads the device's last known position from the GPS or the network provider, for the address
 * LoginActivity sends with the login. The caller must hold the location permissions.
 */
public class LocationHelper {
    private static final String TAG = LocationHelper.class.getSimpleName();

    /**
     * Becomes true as soon as either provider is enabled, even when neither returns a last fix.
     */
    private boolean canGetLocation = false;
    /**
     * Latitude and longitude stay 0.0 when no last fix is found or an exception cuts the lookup
     * short, so canGetLocation being true does not guarantee a real position.
     */
    private double latitude;
    private double longitude;

    public LocationHelper(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled || networkEnabled) {
                canGetLocation = true;
                Location location = null;
                // GPS is tried first. The network provider is asked only when GPS is off or has no
                // last fix.
                if (gpsEnabled) {
                    location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (location == null && networkEnabled) {
                    location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        } catch (SecurityException e) {
            // A missing permission ends up here and is only logged. Fields set before the
            // exception keep their values, so canGetLocation may already be true.
            Log.e(TAG, e.toString());
        }
    }

    /**
     * True when a location provider (GPS or network) is switched on.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
