package il.lanravio.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import net.sourceforge.zmanim.hebrewcalendar.JewishCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JewishDateUtilsTest {
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(DEFAULT_LOCALE);
    }

    private static JewishCalendar day(int month, int day) {
        return new JewishCalendar(5785, month, day);
    }

    @Test
    public void noTachanunDays() {
        // {month, day}: Rosh Chodesh, Purim, Yud Tes Kislev, Lag BaOmer, Sivan 5, Tammuz 12, Sukkot,
        // Nissan, Tu BeAv, Tu BiShvat, Chanukah, Erev Yom Kippur
        int[][] without = {{8, 1}, {12, 14}, {9, 19}, {2, 18}, {3, 5}, {4, 12}, {7, 15}, {1, 20}, {5, 15}, {11, 15},
                {9, 25}, {7, 9}};
        for (int[] d : without) {
            assertTrue(d[0] + "/" + d[1], JewishDateUtils.isNoTachanunDay(day(d[0], d[1])));
        }
        // An ordinary weekday, an Elul day, Sivan 13, Tishrei 4 (the Fast of Gedalia that year)
        int[][] with = {{8, 5}, {6, 10}, {3, 13}, {7, 4}};
        for (int[] d : with) {
            assertFalse(d[0] + "/" + d[1], JewishDateUtils.isNoTachanunDay(day(d[0], d[1])));
        }
    }

    @Test
    public void periodsOfTheYear() {
        assertTrue(JewishDateUtils.isAseretYemeiTeshuva(day(7, 1)) && JewishDateUtils.isAseretYemeiTeshuva(day(7, 10)));
        assertFalse(JewishDateUtils.isAseretYemeiTeshuva(day(7, 11)) || JewishDateUtils.isAseretYemeiTeshuva(day(6, 29)));
        assertTrue(JewishDateUtils.isLedovidHashemPeriod(day(6, 1)) && JewishDateUtils.isLedovidHashemPeriod(day(7, 21)));
        assertFalse(JewishDateUtils.isLedovidHashemPeriod(day(7, 22)) || JewishDateUtils.isLedovidHashemPeriod(day(5, 29)));
        assertTrue(JewishDateUtils.isNissanNasiPeriod(day(1, 1)) && JewishDateUtils.isNissanNasiPeriod(day(1, 13)));
        assertFalse(JewishDateUtils.isNissanNasiPeriod(day(1, 14)) || JewishDateUtils.isNissanNasiPeriod(day(2, 1)));
    }

    @Test
    public void omerCountWithArvitBeforeMidnightIsTomorrows() {
        JewishCalendar firstDay = day(1, 16);
        assertEquals(1, JewishDateUtils.getOmerCounting(firstDay, false));
        assertEquals(2, JewishDateUtils.getOmerCounting(firstDay, true));
        assertEquals(16, firstDay.getJewishDayOfMonth());
        // The calendar gives -1 outside the Omer; Pesach's arvit starts it
        assertEquals(-1, JewishDateUtils.getOmerCounting(day(1, 15), false));
        assertEquals(1, JewishDateUtils.getOmerCounting(day(1, 15), true));
        assertEquals(-1, JewishDateUtils.getOmerCounting(day(1, 14), true));
        assertEquals(49, JewishDateUtils.getOmerCounting(day(3, 5), true));
    }

    @Test
    public void gregorianDatesAreReadInTheirJewishDate() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar roshHashana = new GregorianCalendar(2024, Calendar.OCTOBER, 3);
        assertTrue(JewishDateUtils.isNoTachanunDay(app, roshHashana));
        assertTrue(JewishDateUtils.isAseretYemeiTeshuva(app, roshHashana));
        assertTrue(JewishDateUtils.isLedovidHashemPeriod(app, roshHashana));
        assertFalse(JewishDateUtils.isNissanNasiPeriod(app, roshHashana));
        assertEquals(-1, JewishDateUtils.getOmerCounting(app, roshHashana, true));
    }

    @Test
    public void inIsraelFromTheLocationElseTheLocale() {
        Application app = RuntimeEnvironment.getApplication();
        Locale.setDefault(new Locale("iw", "IL"));
        assertTrue(new JewishDateUtils.LocaledJewishCalendar(app).getInIsrael());
        Locale.setDefault(Locale.US);
        assertFalse(new JewishDateUtils.LocaledJewishCalendar(app).getInIsrael());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                LocationUtils.createFromLatLng(new LatLng(31.77, 35.21)));
        assertTrue(new JewishDateUtils.LocaledJewishCalendar(app, 5785, 7, 1).getInIsrael());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                LocationUtils.createFromLatLng(new LatLng(40.7, -74)));
        Locale.setDefault(new Locale("iw", "IL"));
        assertFalse(new JewishDateUtils.LocaledJewishCalendar(app, new java.util.Date()).getInIsrael());
    }
}
