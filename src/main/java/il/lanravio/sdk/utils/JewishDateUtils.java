/*
 * Answers calendar questions for prayer customs, such as whether a date omits Tachanun, lies in
 * given Tishrei, Elul or Nissan windows, or which omer day to count. Each question has a Context
 * overload that wraps the Calendar in a LocaledJewishCalendar and a JewishCalendar overload that
 * does the work, so the in-Israel flag, which changes holiday dates, is set before any check runs.
 * That flag comes from the last known fine location tested against a fixed coordinate box in
 * createForLocale, or from the default locale's country when there is no permission or no
 * location.
 */
package il.lanravio.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;

import java.util.Calendar;
import java.util.Date;

import net.sourceforge.zmanim.hebrewcalendar.JewishCalendar;

@SuppressWarnings("WeakerAccess")
public class JewishDateUtils {

    public static boolean isNoTachanunDay(Context context, Calendar cal) {
        return isNoTachanunDay(new LocaledJewishCalendar(context, cal));
    }

    /**
     * Starts at true and sets false only when every exclusion passes: the holiday flags, the whole
     * of Nissan, the listed yom tov indexes and the fixed day ranges. Traced: a plain weekday in
     * Cheshvan with no yom tov index passes every test and returns false; Sivan 5 fails the Sivan
     * test and stays true.
     */
    public static boolean isNoTachanunDay(JewishCalendar jewishCal) {
        boolean result = true;
        if (!jewishCal.isCholHamoed() &&
                !jewishCal.isRoshChodesh() &&
                !jewishCal.isChanukah() &&
                !jewishCal.isYomTov() &&
                jewishCal.getJewishMonth() != JewishCalendar.NISSAN) {
            // Checked separately because these days are identified by index rather than by the
            // flags above.
            int yti = jewishCal.getYomTovIndex();
            if (yti != JewishCalendar.PURIM &&
                    yti != JewishCalendar.PURIM_KATAN &&
                    yti != JewishCalendar.TU_BESHVAT &&
                    yti != JewishCalendar.TU_BEAV &&
                    yti != JewishCalendar.PESACH_SHENI &&
                    yti != JewishCalendar.PESACH &&
                    yti != JewishCalendar.SUCCOS &&
                    yti != JewishCalendar.TISHA_BEAV &&
                    yti != JewishCalendar.YOM_HAATZMAUT &&
                    yti != JewishCalendar.YOM_YERUSHALAYIM &&
                    yti != JewishCalendar.EREV_ROSH_HASHANA &&
                    yti != JewishCalendar.EREV_YOM_KIPPUR) {
                int jm = jewishCal.getJewishMonth();
                int day = jewishCal.getJewishDayOfMonth();
                // Tishrei from day 10 on, and Kislev 19, are excluded.
                if ((jm != JewishCalendar.TISHREI || day < 10) &&
                        (jm != JewishCalendar.KISLEV || day != 19)) {
                    // Iyar 18, and Sivan 1 to 12, are excluded.
                    if ((jm != JewishCalendar.IYAR || day != 18) && (jm != JewishCalendar.SIVAN || day > 12)) {
                        // Tammuz 12 and 13 are excluded.
                        if (jm != JewishCalendar.TAMMUZ || day != 12 && day != 13) {
                            // The Tammuz test reads as jm != TAMMUZ || (day != 12 && day != 13),
                            // since && binds tighter than ||.
                            result = false;
                        }
                    }
                }
            }
        }
        return result;
    }

    public static boolean isAseretYemeiTeshuva(Context context, Calendar cal) {
        return isAseretYemeiTeshuva(new LocaledJewishCalendar(context, cal));
    }

    public static boolean isAseretYemeiTeshuva(JewishCalendar jewishCal) {
        // Tishrei, days 1 to 10 inclusive.
        return jewishCal.getJewishMonth() == JewishCalendar.TISHREI && jewishCal.getJewishDayOfMonth() <= 10;
    }

    public static boolean isLedovidHashemPeriod(Context context, Calendar cal) {
        return isLedovidHashemPeriod(new LocaledJewishCalendar(context, cal));
    }

    public static boolean isLedovidHashemPeriod(JewishCalendar jewishCal) {
        // All of Elul, plus Tishrei up to day 21 inclusive.
        return jewishCal.getJewishMonth() == JewishCalendar.ELUL ||
                (jewishCal.getJewishMonth() == JewishCalendar.TISHREI && jewishCal.getJewishDayOfMonth() <= 21);
    }

    public static boolean isNissanNasiPeriod(Context context, Calendar cal) {
        return isNissanNasiPeriod(new LocaledJewishCalendar(context, cal));
    }

    /**
     * Nissan days 1 to 13 inclusive.
     */
    public static boolean isNissanNasiPeriod(JewishCalendar jewishCalendar) {
        return jewishCalendar.getJewishMonth() == JewishCalendar.NISSAN && jewishCalendar.getJewishDayOfMonth() <= 13;
    }

    public static int getOmerCounting(Context context, Calendar cal, boolean arvitBeforeMidnight) {
        return getOmerCounting(new LocaledJewishCalendar(context, cal), arvitBeforeMidnight);
    }


    /**
     * When arvitBeforeMidnight is true, it counts the next day: it steps the calendar forward,
     * reads the count, and steps back so the caller's date is unchanged. Traced: omer day 10
     * returns 11; day 49 is not advanced and returns 49; a day with count 0 that is not Pesach
     * returns 0.
     */
    public static int getOmerCounting(JewishCalendar jewishCalendar, boolean arvitBeforeMidnight) {
        int omerCounting = jewishCalendar.getDayOfOmer();
        // Pesach has no omer count yet but still advances to the next day's count.
        if ((omerCounting > 0 || jewishCalendar.getYomTovIndex() == JewishCalendar.PESACH) && (arvitBeforeMidnight && omerCounting < 49)) {
            jewishCalendar.forward();
            omerCounting = jewishCalendar.getDayOfOmer();
            jewishCalendar.back();
        }
        return omerCounting;
    }

    /**
     * Only the in-Israel flag of the returned calendar is meaningful to initLocale; its date is
     * the current time. The location must lie inside the box, edges included, to set the flag.
     */
    public static JewishCalendar createForLocale(Location location) {
        double n_latitude = 33.332805, s_latitude = 29.490646, w_longitude = 34.267387, e_longitude = 35.896244;
        JewishCalendar jewishCalendar = new JewishCalendar(Calendar.getInstance());
        jewishCalendar.setInIsrael(LocationUtils.isInCoordinateBounds(location, n_latitude, s_latitude, e_longitude,
                w_longitude));
        return jewishCalendar;
    }

    /**
     * JewishCalendar whose in-Israel flag is set at construction, after the superclass has set the
     * date.
     */
    public static class LocaledJewishCalendar extends JewishCalendar {
        public LocaledJewishCalendar(Context context) {
            initLocale(context);
        }

        public LocaledJewishCalendar(Context context, Calendar calendar) {
            super(calendar);
            initLocale(context);
        }

        public LocaledJewishCalendar(Context context, Date date) {
            super(date);
            initLocale(context);
        }

        public LocaledJewishCalendar(Context context, int jewishYear, int jewishMonth, int jewishDayOfMonth) {
            super(jewishYear, jewishMonth, jewishDayOfMonth);
            initLocale(context);
        }

        /**
         * A missing fine-location permission is treated the same as no known location, which keeps
         * getLastKnownLocation from being called without the permission it requires.
         */
        private void initLocale(Context context) {
            Location lastKnownLocation;
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED) {
                lastKnownLocation = null;
            } else {
                lastKnownLocation = LocationUtils.getLastKnownLocation(context);
            }
            if (lastKnownLocation == null) {
                setInIsrael(LocaleUtils.isIsrael());
            } else {
                JewishCalendar ref = JewishDateUtils.createForLocale(lastKnownLocation);
                setInIsrael(ref.getInIsrael());
            }
        }
    }
}
