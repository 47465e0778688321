/*
 * Tests the SDK's static helpers under Robolectric, each against the application context, a plain
 * view or a shadowed system service. Several tests change the JVM default locale, and a method run
 * after each test restores it so later tests start from the same locale. Jewish dates are built
 * through one helper that fixes the year, so month and day alone choose each case. Location and
 * permission tests seed Robolectric shadows first and then read the result back through the
 * utility.
 */
package il.lanravio.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import il.lanravio.sdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import net.sourceforge.zmanim.hebrewcalendar.JewishCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The utilities: IntentUtils, JewishDateUtils, LocationUtils, PermissionUtils, LocaleUtils,
 * ResourcesUtils, ViewUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Captured once, when the class loads, before any test has changed the default, so every
     * restore returns to the runner's own locale.
     */
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(DEFAULT_LOCALE);
    }

    @Test
    public void storeAndSiteIntentsOpenTheirAddresses() {
        Application app = RuntimeEnvironment.getApplication();
        // The boolean on the search intent decides the publisher filter: true puts a pub: prefix
        // before the quoted name, false searches the quoted name alone.
        assertEquals("market://details?id=a.b", IntentUtils.getGooglePlayIntent("a.b").getDataString());
        assertEquals("market://search?q=pub:\"Me\"", IntentUtils.getGooglePlaySearchIntent("Me", true).getDataString());
        assertEquals("market://search?q=\"Me\"", IntentUtils.getGooglePlaySearchIntent("Me", false).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=a.b",
                IntentUtils.getGooglePlaySiteIntent("a.b").getDataString());
        assertEquals("https://play.google.com/store/search?c=apps&q=x",
                IntentUtils.getGooglePlaySiteSearchIntent("x").getDataString());
        // The privacy intent's address ends in a fragment carrying the application's package name,
        // and it opens as a browsable VIEW in a new task, so it can be started from a non-activity
        // context.
        Intent privacy = IntentUtils.getPrivacyPolicyUrl(app);
        assertEquals("https://apps.example/privacy.html#app:il.lanravio.Elul", privacy.getDataString());
        assertTrue(privacy.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue((privacy.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void contactMeChoosesAnEmailAboutThisAppAndVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // The result is a chooser whose title comes from the sendMeEmail string and whose wrapped
        // SEND intent carries the recipient and a subject built as the app name followed by the
        // version in parentheses.
        Intent chooser = IntentUtils.getContactMeIntent(app);
        assertEquals(app.getString(R.string.sendMeEmail), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"contact@apps.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Elul (v1.0)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The wrapper reports a package the package manager doesn't know, so the name-and-version
        // lookup yields an empty string rather than throwing.
        assertEquals("", IntentUtils.getAppNameAndVersion(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        }));
    }

    @Test
    public void startsSafelyOrSaysItCouldNot() {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = IntentUtils.getBrowsableIntent("https://apps.example/");
        // Flags are cleared first so the next check can only pass if safelyStartActivity itself
        // adds FLAG_ACTIVITY_NEW_TASK.
        view.setFlags(0);
        assertTrue(IntentUtils.safelyStartActivity(app, view));
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // MenuPromoteTest launches or opens the store through launchOrPlayStore
        shadowOf(app).checkActivities(true);
        // After the checkActivities call, the shadow refuses intents that no activity resolves, so
        // the same intent now returns false instead of throwing. launchOrPlayStore likewise
        // reports false when neither the app nor the store can open.
        assertFalse(IntentUtils.safelyStartActivity(app, view));
        assertFalse(IntentUtils.launchOrPlayStore(app, "c.d"));
    }

    /**
     * Months use the calendar library's numbering, in which Nissan is 1, Tishrei 7 and Adar 12.
     */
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
            // The month/day pair is the failure message, so a broken case names its own date.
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
        // Each period is checked just inside and just outside both ends, so the bounds are
        // inclusive: Tishrei 1 to 10, Elul 1 to Tishrei 21, and Nissan 1 to 13.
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
        // With the arvit flag the count is the following day's, so Nissan 16 gives 2. The next
        // assert shows the passed calendar is left on day 16, not moved forward.
        assertEquals(2, JewishDateUtils.getOmerCounting(firstDay, true));
        assertEquals(16, firstDay.getJewishDayOfMonth());
        // The calendar gives -1 outside the Omer; Pesach's arvit starts it
        assertEquals(-1, JewishDateUtils.getOmerCounting(day(1, 15), false));
        assertEquals(1, JewishDateUtils.getOmerCounting(day(1, 15), true));
        assertEquals(-1, JewishDateUtils.getOmerCounting(day(1, 14), true));
        // Sivan 5 is day 49, and the arvit flag still returns 49 there, so the count doesn't run
        // past the end of the Omer.
        assertEquals(49, JewishDateUtils.getOmerCounting(day(3, 5), true));
    }

    @Test
    public void gregorianDatesAreReadInTheirJewishDate() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar roshHashana = new GregorianCalendar(2024, Calendar.OCTOBER, 3);
        // Each overload taking a Gregorian Calendar first reads it as its Jewish date. Here every
        // period check agrees with Tishrei 1, and the Omer count is -1 even with the arvit flag.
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
        // With no location permission, Israel is decided by the default locale alone.
        assertTrue(new JewishDateUtils.LocaledJewishCalendar(app).getInIsrael());
        Locale.setDefault(Locale.US);
        assertFalse(new JewishDateUtils.LocaledJewishCalendar(app).getInIsrael());

        // Once fine location is granted and a GPS fix exists, the constructors taking a date, or a
        // year, month and day, decide from that fix instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                LocationUtils.createFromLatLng(new LatLng(31.77, 35.21)));
        assertTrue(new JewishDateUtils.LocaledJewishCalendar(app, 5785, 7, 1).getInIsrael());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                LocationUtils.createFromLatLng(new LatLng(40.7, -74)));
        // The locale is set back to Hebrew in Israel, yet the result is false: a known location
        // outside Israel overrides the locale.
        Locale.setDefault(new Locale("iw", "IL"));
        assertFalse(new JewishDateUtils.LocaledJewishCalendar(app, new java.util.Date()).getInIsrael());
    }

    private static Location at(double lat, double lng) {
        return LocationUtils.createFromLatLng(new LatLng(lat, lng));
    }

    @Test
    public void locationsFromLatLngAndBoundsThatIncludeTheirEdges() {
        Location location = at(31.5, 35.25);
        // Locations made from a LatLng carry the passive provider name.
        assertEquals(LocationManager.PASSIVE_PROVIDER, location.getProvider());
        assertEquals(35.25, location.getLongitude(), 0);
        // The bound arguments here are a latitude pair, 33 and 31, and a longitude pair, 36 and
        // 34. The second case sits exactly on two edges and still counts as inside, while the last
        // two fall 0.1 beyond the southern and eastern limits.
        assertTrue(LocationUtils.isInCoordinateBounds(at(32, 35), 33, 31, 36, 34));
        assertTrue(LocationUtils.isInCoordinateBounds(at(33, 34), 33, 31, 36, 34));
        assertFalse(LocationUtils.isInCoordinateBounds(at(30.9, 35), 33, 31, 36, 34));
        assertFalse(LocationUtils.isInCoordinateBounds(at(32, 36.1), 33, 31, 36, 34));
    }

    @Test
    public void distancesAreInMetersAndNearerIsStrict() {
        double distance = LocationUtils.distanceBetween(31.7683, 35.2137, 32.0853, 34.7818);
        // The distance comes back in meters, about 54 km within a 2 km tolerance.
        assertEquals(54000, distance, 2000);
        assertTrue(LocationUtils.inLowerDistance(at(31.7683, 35.2137), at(32.0853, 34.7818), (float) distance + 1));
        // Both overloads compare strictly: a limit one meter above the distance passes, but a
        // limit equal to the distance fails.
        assertFalse(LocationUtils.inLowerDistance(31.7683, 35.2137, 32.0853, 34.7818, (float) distance));
    }

    @Test
    public void lastKnownLocationIsTheNewestOfAllProviders() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no provider holding a location, the result is null.
        assertNull(LocationUtils.getLastKnownLocation(app));
        Location old = at(1, 1);
        old.setTime(1000);
        Location newer = at(2, 2);
        newer.setTime(2000);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, old);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, newer);
        // The older fix is stored under two providers and the newer under GPS. The utility picks
        // by fix time, not by provider, so the latitude of 2 shows the newest fix won.
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, old);
        assertEquals(2, LocationUtils.getLastKnownLocation(app).getLatitude(), 0);
    }

    @Test
    public void refusedPermissionDialogOffersRetryAndCancel() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> clicked = new ArrayList<>();
        DialogInterface.OnClickListener retry = (dialog, which) -> clicked.add("retry");
        DialogInterface.OnClickListener cancel = (dialog, which) -> clicked.add("cancel");
        // The second overload takes a dialog theme. Both dialogs must show the same two button
        // labels.
        AlertDialog[] dialogs = {
                (AlertDialog) PermissionUtils.createPermissionRefusedMessage(activity, "Needed", retry, cancel),
                (AlertDialog) PermissionUtils.createPermissionRefusedMessage(activity, "Needed", retry, cancel,
                        android.R.style.Theme_DeviceDefault_Dialog_Alert)};
        for (AlertDialog dialog : dialogs) {
            dialog.show();
            assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        }
        dialogs[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogs[1].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Click listeners are posted to the main looper, so the list stays empty until the looper
        // is idled. After that, the clicks arrive in the order they were performed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("retry", "cancel"), clicked);
    }

    @Test
    public void checksAllOrAnyPermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        String[] refused = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The boolean chooses all versus any. Only CAMERA is granted, so the pair fails when all
        // are required and passes when any one will do.
        assertFalse(PermissionUtils.checkPermissions(app, both, true));
        assertTrue(PermissionUtils.checkPermissions(app, both, false));
        assertFalse(PermissionUtils.checkPermissions(app, refused, false));
        assertTrue(PermissionUtils.checkPermissions(app, new String[]{Manifest.permission.CAMERA}, true));
        // An empty array fails even when all are required, and a null array returns false rather
        // than throwing.
        assertFalse(PermissionUtils.checkPermissions(app, new String[0], true));
        assertFalse(PermissionUtils.checkPermissions(app, null, false));
    }

    @Test
    public void hebrewIsRightToLeftAndIlIsIsrael() {
        for (String language : new String[]{"iw", "he"}) {
            // The country is given in lower case; Locale stores it in upper case, so it still
            // matches Israel.
            Locale.setDefault(new Locale(language, "il"));
            assertTrue(LocaleUtils.isRtl() && LocaleUtils.isIsrael());
        }
        Locale.setDefault(Locale.US);
        assertFalse(LocaleUtils.isRtl() || LocaleUtils.isIsrael());
        Locale.setDefault(new Locale("iw"));
        // A Hebrew language with no country is not Israel, so isIsrael depends on the country, not
        // on the language.
        assertFalse(LocaleUtils.isIsrael());
    }

    @Test
    public void resourceIdsAreFoundByName() {
        assertEquals(R.string.sendMeEmail, ResourcesUtils.getIdentifierByReflection("sendMeEmail", R.string.class));
        // A name with no matching field in the class yields -1 instead of an exception.
        assertEquals(-1, ResourcesUtils.getIdentifierByReflection("no_such_string", R.string.class));
    }

    @Test
    public void textOrGone() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        ViewUtils.setTextOrGone(view, "Shown");
        assertEquals(View.VISIBLE, view.getVisibility());
        // An empty string hides the view and also empties its text, so no stale text remains.
        // Setting text again makes the view visible.
        ViewUtils.setTextOrGone(view, "");
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("", view.getText().toString());
        ViewUtils.setTextOrGone(view, "Again");
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void htmlBecomesStyledText() {
        Spanned spanned = ViewUtils.getHtmlSpanned("<b>bold</b> text");
        assertEquals("bold text", spanned.toString());
        // The HTML tags are dropped from the plain text, and the bold span covers the first four
        // characters, the word that sat inside the b tag.
        StyleSpan[] bold = spanned.getSpans(0, 4, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
    }
}
