/*
 * Geographic helpers over android.location: an inclusive bounding-box test, great-circle distances
 * from Location.distanceBetween, conversion from LatLng, and a search for the newest last known
 * fix. Every method is static and keeps no state; getLastKnownLocation needs the fine-location
 * permission, while the rest are pure calculations on their arguments.
 */
package il.lanravio.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.RequiresPermission;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class LocationUtils {
    private static final String TAG = LocationUtils.class.getSimpleName();

    /**
     * Inclusive on all four edges; the longitude test is a plain range check, so w_longitude must
     * be the smaller value.
     */
    public static boolean isInCoordinateBounds(Location location, double n_latitude, double s_latitude, double
            e_longitude,
                                               double w_longitude) {
        double l_lat = location.getLatitude(), l_lon = location.getLongitude();
        return (s_latitude <= l_lat && l_lat <= n_latitude) && (w_longitude <= l_lon && l_lon <= e_longitude);
    }

    /**
     * Result is in meters, the unit Location.distanceBetween writes into its array.
     */
    public static double distanceBetween(double latA, double lonA, double latB, double lonB) {
        float[] result = new float[1];
        Location.distanceBetween(latA, lonA, latB, lonB, result);
        return result[0];
    }

    public static boolean inLowerDistance(Location locationA, Location locationB, float distance) {
        return inLowerDistance(locationA.getLatitude(), locationA.getLongitude(), locationB.getLatitude(), locationB
                .getLongitude(), distance);
    }

    /**
     * Strictly less than: a distance exactly equal to the limit returns false.
     */
    public static boolean inLowerDistance(double latA, double lngA, double latB, double lngB, float distance) {
        float[] dist = new float[1];
        Location.distanceBetween(latA, lngA, latB, lngB, dist);
        return dist[0] < distance;
    }

    /**
     * Create a {@link Location} instance from {@link LatLng}.
     * <br>
     * The provider is set to passive.
     */
    public static Location createFromLatLng(LatLng latlng) {
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latlng.latitude);
        location.setLongitude(latlng.longitude);
        return location;
    }

    /**
     * Returns the most recent last known location over all providers, or null if none is known.
     */
    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_FINE_LOCATION})
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(false);
        Location bestResult = null;
        if (providers != null && !providers.isEmpty()) {
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);

                // A null best is always replaced, and a later non-null fix replaces it when newer,
                // so the result is the newest non-null fix, or null if no provider has one.
                if (bestResult == null || (l != null && bestResult.getTime() < l.getTime())) {
                    bestResult = l;
                }
            }
        }
        return bestResult;
    }
}
