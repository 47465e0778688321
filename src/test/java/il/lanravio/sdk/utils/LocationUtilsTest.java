package il.lanravio.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    private static Location at(double lat, double lng) {
        return LocationUtils.createFromLatLng(new LatLng(lat, lng));
    }

    @Test
    public void locationFromLatLngIsPassive() {
        Location location = at(31.5, 35.25);
        assertEquals(LocationManager.PASSIVE_PROVIDER, location.getProvider());
        assertEquals(31.5, location.getLatitude(), 0);
        assertEquals(35.25, location.getLongitude(), 0);
    }

    @Test
    public void boundsIncludeTheirEdges() {
        assertTrue(LocationUtils.isInCoordinateBounds(at(32, 35), 33, 31, 36, 34));
        assertTrue(LocationUtils.isInCoordinateBounds(at(33, 34), 33, 31, 36, 34));
        assertFalse(LocationUtils.isInCoordinateBounds(at(30.9, 35), 33, 31, 36, 34));
        assertFalse(LocationUtils.isInCoordinateBounds(at(32, 36.1), 33, 31, 36, 34));
    }

    @Test
    public void distancesAreInMetersAndNearerIsStrict() {
        double distance = LocationUtils.distanceBetween(31.7683, 35.2137, 32.0853, 34.7818);
        assertEquals(54000, distance, 2000);
        assertTrue(LocationUtils.inLowerDistance(at(31.7683, 35.2137), at(32.0853, 34.7818), (float) distance + 1));
        assertFalse(LocationUtils.inLowerDistance(31.7683, 35.2137, 32.0853, 34.7818, (float) distance));
    }

    @Test
    public void lastKnownLocationIsTheNewestOfAllProviders() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertNull(LocationUtils.getLastKnownLocation(app));
        Location old = at(1, 1);
        old.setTime(1000);
        Location newer = at(2, 2);
        newer.setTime(2000);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, old);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, newer);
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, old);
        assertEquals(2, LocationUtils.getLastKnownLocation(app).getLatitude(), 0);
    }
}
