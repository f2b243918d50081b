/*
 * Reads a cached position once, in the constructor, and never asks for a fresh fix, so the getters
 * only report that stored value. Without a location permission or a location service, nothing is
 * read and the helper reports no position.
 */
package location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/** Last known position of the device, from the GPS or the network provider. */
public class LocationHelper {

    private Location location;

    public LocationHelper(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean allowed = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (manager == null || !allowed) {
            return;
        }
        // GPS is asked first. The network provider is asked only when GPS is off or has no last
        // known fix.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (location == null && manager.isProviderEnabled(provider)) {
                location = manager.getLastKnownLocation(provider);
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Returns 0.0 when no position was found; call canGetLocation to tell that apart from a real
     * position at 0,0.
     */
    public Double getLatitude() {
        return location == null ? 0.0 : location.getLatitude();
    }

    public Double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }
}
