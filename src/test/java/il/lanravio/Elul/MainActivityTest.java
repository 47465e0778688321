/*
 * Robolectric tests that start the app's launcher screen and check the button grid, its mirrored
 * placement in Hebrew, where the day and other buttons lead, and the settings menu item. Every
 * test goes through launch(), which resolves the launcher activity from the package manager and
 * drains the main looper so that posted layout work has run before anything is measured. Started
 * intents are read from the activity's shadow one at a time, so each click's intent is consumed
 * before the next click. The default locale is restored after each test because one test changes
 * it for the whole process.
 */
package il.lanravio.Elul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import il.lanravio.InstalledApps;
import il.lanravio.readerapplib.PagesAdapter;
import il.lanravio.readerapplib.PagesScreen;
import il.lanravio.readerapplib.PagesViewPager;
import il.lanravio.readerapplib.ReaderSettingsActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Captured when the class loads, before any test has changed the locale, so restoreLocale has
     * the original to put back.
     */
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Locale.setDefault is process-wide, so without this reset the Hebrew locale would stay in
        // effect for tests that run later in the same process.
        Locale.setDefault(DEFAULT_LOCALE);
    }

    /** Starts the launcher activity that the manifest names, as the host does. */
    static MainActivity launch() throws Exception {
        ElulApplication app = (ElulApplication) RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry. If no launcher entry exists
        // this returns null, and the next line fails with a NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named launcher class is not an Activity.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the create, start and resume steps and makes the activity visible. The cast
        // also asserts that the launcher is MainActivity.
        MainActivity main = (MainActivity) Robolectric.buildActivity(activity, launcher).setup().get();
        // Runs tasks posted to the main looper, so work the grid posts for itself is done before
        // the test reads its margins.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void launcherShowsTheButtonsInColumns() throws Exception {
        ViewGroup grid = launch().findViewById(R.id.main_grid);
        String[] titles = grid.getResources().getStringArray(R.array.main_buttons_titles);
        // The grid's left padding doubles as the gap between neighbouring buttons.
        int gap = grid.getPaddingLeft();
        int inner = grid.getMeasuredWidth() - 2 * gap;
        assertEquals(titles.length, grid.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            View btn = grid.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
            TextView title = btn.findViewById(R.id.main_btn_txt);
            // Only prints each button's position for inspection; it asserts nothing.
            System.out.println(title.getText() + " at " + lp.leftMargin + "," + lp.topMargin + ", " + lp.width + " square");
            assertEquals(titles[i].toUpperCase(), title.getText().toString());
            assertNotNull(((ImageView) btn.findViewById(R.id.main_btn_img)).getDrawable());
            // Three columns with two gaps between them share the inner width. For example, inner
            // 1000 and gap 20 give (1000 - 40) / 3 = 320 by integer division.
            assertEquals((inner - 2 * gap) / 3, lp.height);
            // The column is i % 3 and the row is i / 3. For example, i = 4 sits in column 1 and
            // row 1, so both its left and top margins are one side plus one gap.
            assertEquals((i % 3) * (lp.width + gap), lp.leftMargin);
            assertEquals((i / 3) * (lp.width + gap), lp.topMargin);
        }
    }

    @Test
    public void hebrewLocalePutsColumnZeroAtTheRight() throws Exception {
        Locale.setDefault(new Locale("iw", "IL"));
        ViewGroup grid = launch().findViewById(R.id.main_grid);
        int width = grid.getChildAt(0).getLayoutParams().width;
        // right is the width inside both paddings, measured from the content's left edge. Each
        // button's right edge must step leftward from it by one side plus one gap per column.
        int right = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
        for (int column = 0; column < 3; column++) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) grid.getChildAt(column).getLayoutParams();
            // For example, right 1000, width 320 and gap 20 put column 0's right edge at 1000 and
            // column 1's at 660.
            assertEquals(right - column * (width + grid.getPaddingLeft()), lp.leftMargin + width);
        }
    }

    @Test
    public void dayButtonsOpenTheirPagesOnTheFirstPage() throws Exception {
        MainActivity main = launch();
        // buttons and days are parallel arrays: the i-th button must open the i-th page list.
        int[] buttons = {R.id.main_btn_1, R.id.main_btn_2, R.id.main_btn_3, R.id.main_btn_4, R.id.main_btn_5,
                R.id.main_btn_6, R.id.main_btn_7, R.id.main_btn_erh};
        int[][] days = {SelichotPages.RISHON, SelichotPages.SHENI, SelichotPages.SHLISHI, SelichotPages.REVII,
                SelichotPages.CHAMISHI, SelichotPages.SHISHI, SelichotPages.SHVII, SelichotPages.ERH};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // open() takes the intent the click just started and builds the pages screen from a
            // parcelled copy, as the system would hand it over.
            PagesViewPager pager = PagesScreen.pager(PagesScreen.open(main).get());
            int[] shown = ((PagesAdapter) pager.getAdapter()).getPages();
            assertEquals(days[i].length, shown.length);
            // The adapter may hold the pages in reverse order, so the test compares the page at
            // the current item rather than the page at index 0.
            assertEquals(days[i][0], shown[pager.getCurrentItem()]);
        }
    }

    @Test
    public void minyanOpensTheAppElseTheStoreElseToasts() throws Exception {
        MainActivity main = launch();
        View minyan = main.findViewById(R.id.main_btn_minyan);
        minyan.performClick();
        // With the package not installed, the click opens the package's store page.
        assertEquals("market://details?id=il.lanravio.Minyan", shadowOf(main).getNextStartedActivity().getDataString());

        // From here startActivity throws when nothing resolves the intent. The click must catch
        // this and show a toast, and no activity may be recorded as started. This stays on for the
        // rest of the test.
        shadowOf(main.getApplication()).checkActivities(true);
        minyan.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("Please ensure that Google Play is installed properly, then try again"));

        // Once a launcher for the package exists, the click starts that component directly instead
        // of the store.
        ComponentName app = InstalledApps.install("il.lanravio.Minyan");
        minyan.performClick();
        assertEquals(app, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void settingsItemOpensTheSettingsScreen() throws Exception {
        MainActivity main = launch();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.main_menu_settings));
        assertEquals(ReaderSettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
