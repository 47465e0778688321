/*
 * Robolectric checks of the library's static helpers and widgets. Most tests set up a MainActivity
 * as the context. Started intents are read back from shadows, newest first. Drawables are
 * identified by the resource they were created from, and sizes are computed from the same display
 * and dimension resources the code uses.
 */
package il.lanravio.readerapplib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.lanravio.Elul.MainActivity;
import il.lanravio.Elul.R;
import il.lanravio.InstalledApps;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reader library's calls: ReaderUtils, MenuPromote, StyledDialog and AbsNewVersionDialog,
 * RatingStars, PagesViewPager.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderLibraryTest {
    /**
     * A single small drawable; showPages only passes it along and never decodes it.
     */
    private static final int[] PAGES = {R.drawable.ic_new_releases};

    @Test
    public void everyShowPagesFormStartsThePagesScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A null activity starts nothing.
        ReaderUtils.showPages(null, PAGES);
        assertNull(shadowOf(main).getNextStartedActivity());

        ReaderUtils.showPages(main, PAGES);
        ReaderUtils.showPages(main, PAGES, 3);
        ReaderUtils.showPages(main, new PagesHolder(PAGES));
        ReaderUtils.showPages(main, new PagesHolder(PAGES), 4);
        // The shadow returns started intents newest first, so the expected starts run backwards.
        // Forms without a start position send -1.
        for (int start : new int[]{4, -1, 3, -1}) { // the newest first
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(PagesActivity.class.getName(), intent.getComponent().getClassName());
            assertArrayEquals(PAGES, ((PagesHolder) intent.getParcelableExtra(PagesActivity.EXTRA_PAGES)).pagesResIds);
            // The default of 0 would expose a missing extra, since no expected value is 0.
            assertEquals(start, intent.getIntExtra(PagesActivity.EXTRA_START_POSITION, 0));
        }
    }

    private static ViewGroup.MarginLayoutParams adjusted() {
        View root = new View(RuntimeEnvironment.getApplication());
        // MarginLayoutParams of 10 by 10 give adjustBounds margins it can set.
        root.setLayoutParams(new ViewGroup.MarginLayoutParams(10, 10));
        ReaderUtils.adjustBounds(root);
        return (ViewGroup.MarginLayoutParams) root.getLayoutParams();
    }

    @Test
    public void adjustBoundsSetsMarginsOnTabletsOnly() {
        // On the default screen, no margins are added.
        assertEquals(0, adjusted().leftMargin);
        // The sw600dp qualifier makes the resources report a smallest width of at least 600dp,
        // where the tablet margins apply.
        RuntimeEnvironment.setQualifiers("sw600dp");
        int side = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.wsMargin_leftRight);
        int top = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.wsMargin_topBottom);
        ViewGroup.MarginLayoutParams lp = adjusted();
        // The side margin goes on left and right, and the top margin on top and bottom.
        assertArrayEquals(new int[]{side, top, side, top}, new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin});
    }

    @Test
    public void hideActionBarIconHidesTheHomeIcon() {
        AppCompatActivity compat = Robolectric.setupActivity(MainActivity.class);
        compat.getSupportActionBar().setDisplayShowHomeEnabled(true);
        ReaderUtils.hideActionBarIcon(compat);
        assertEquals(0, compat.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME);
        // A plain Activity has no support action bar, and the call must not throw.
        ReaderUtils.hideActionBarIcon(Robolectric.setupActivity(Activity.class)); // no action bar
    }

    private static int resourceOf(Drawable icon) {
        // The shadow records which resource a drawable was loaded from, so icons are compared by
        // id.
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void promoteItemsComeFromTheJson() {
        MenuPromote.MenuPromoteItem[] items = MenuPromote.getPromoteItems(RuntimeEnvironment.getApplication());
        // The app's JSON resource holds exactly one promoted item.
        assertEquals(1, items.length);
        assertEquals("Minyan", items[0].title);
        assertEquals("il.lanravio.Minyan", items[0].pkg);
        assertEquals(MenuPromote.PROMOTE_TYPE_APP, items[0].type);
        assertEquals(R.drawable.ic_action_yamaka, resourceOf(items[0].icon));
    }

    @Test
    public void iconFallsBackAndAMalformedEntryFails() throws JSONException {
        Application app = RuntimeEnvironment.getApplication();
        // An entry with no icon and an entry with an unknown icon name both fall back to
        // ic_new_releases.
        for (String json : new String[]{"{title:'T',pkg:'p'}", "{title:'T',pkg:'p',icon:'no_such_icon'}"}) {
            assertEquals(R.drawable.ic_new_releases,
                    resourceOf(MenuPromote.MenuPromoteItem.createFromJson(app, new JSONObject(json)).icon));
        }
        // An entry without pkg throws JSONException.
        assertThrows(JSONException.class, () -> MenuPromote.MenuPromoteItem.createFromJson(app, new JSONObject("{title:'T'}")));
    }

    @Test
    public void actionLaunchesTheAppElseItsStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        MenuPromote.MenuPromoteItem item = MenuPromote.getPromoteItems(app)[0];
        // A null item and the hand-built item below are both refused with false.
        assertFalse(MenuPromote.performPromoteAction(app, null));
        assertFalse(MenuPromote.performPromoteAction(app, new MenuPromote.MenuPromoteItem("T", null, "", 2, 1)));

        assertTrue(MenuPromote.performPromoteAction(app, item));
        // Before the app is installed, the action opens its store page.
        assertEquals("market://details?id=il.lanravio.Minyan", shadowOf(app).getNextStartedActivity().getDataString());

        ComponentName minyan = InstalledApps.install("il.lanravio.Minyan");
        // Once a launcher for the package is installed, the action starts it directly.
        assertTrue(MenuPromote.performPromoteAction(app, item));
        assertEquals(minyan, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /**
     * A bare subclass, so that AbsNewVersionDialog's own sizing and new-version state can be
     * tested.
     */
    static class NewVersionDialog extends AbsNewVersionDialog {
        NewVersionDialog(Activity activity) {
            super(activity);
        }
    }

    private static Point display(Activity activity) {
        Point size = new Point();
        // getSize reports the display size in pixels.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    @Test
    public void styledDialogIsStyledOnShow() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        StyledDialog dialog = new StyledDialog(activity);
        dialog.setTitle("A title");
        // Before show(), styleDialog returns false.
        assertFalse(StyledDialog.styleDialog(dialog));
        dialog.show();
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.dialog_sides_padding);
        // Once shown, the dialog is as wide as the display minus the side padding on each side.
        assertEquals(display(activity).x - 2 * padding, dialog.getWindow().getAttributes().width);
        // Integer.MAX_VALUE lines means a long title wraps instead of being cut.
        assertEquals(Integer.MAX_VALUE, ((TextView) dialog.findViewById(android.R.id.title)).getMaxLines());
        // A dialog with no title must show without error.
        new StyledDialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar).show(); // untitled
    }

    @Test
    public void newVersionDialogIsSquaredAndNewUntilCancelled() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        NewVersionDialog dialog = new NewVersionDialog(activity);
        assertTrue(dialog.isNewVersion());
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle(); // attaches the window
        Point size = display(activity);
        int smallest = Math.min(size.x, size.y);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The window is as high as the display's shorter side, and 10dp narrower on each side. For
        // example, 320 by 470 pixels at density 1 gives height 320 and width 300.
        assertEquals(smallest, lp.height);
        assertEquals(smallest - 2 * margin, lp.width);

        // A second instance also reports a new version, so the state is not held per dialog.
        assertTrue(new NewVersionDialog(activity).isNewVersion());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // After the cancel and an idle, a new dialog reports no new version: cancelling records
        // the version as seen.
        assertFalse(new NewVersionDialog(activity).isNewVersion());
    }

    @Test
    public void ratingStarsDrawFiveStarsSizedFromTheDrawable() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        LinearLayout layout = new LinearLayout(activity);
        RatingStars stars = new RatingStars(activity, null);
        layout.addView(stars);
        activity.setContentView(layout);
        int star = stars.rating.getIntrinsicWidth();
        // The widget sizes itself to five star widths by one star height.
        assertEquals(5 * star, stars.getLayoutParams().width);
        assertEquals(star, stars.getLayoutParams().height);
        layout.measure(0, 0);
        layout.layout(0, 0, 5 * star, star);
        stars.draw(new Canvas(Bitmap.createBitmap(5 * star, star, Bitmap.Config.ARGB_8888)));
        // One drawable is moved to each star's slot in turn. After drawing, it rests on the fifth
        // slot; for example, a 24-pixel star ends at (96, 0, 120, 24).
        assertEquals(new Rect(4 * star, 0, 5 * star, star), stars.rating.getBounds());
    }

    @Test
    public void pagesViewPagerOpensOnItsLastPageAndSwallowsTouchFaults() {
        PagesViewPager pager = new PagesViewPager(Robolectric.setupActivity(MainActivity.class));
        pager.setAdapter(new PagesAdapter(new int[]{1, 2, 3}));
        // Setting an adapter of three pages moves the pager to its last item, index 2.
        assertEquals(2, pager.getCurrentItem());
        // Null events return false rather than throwing out of the touch methods.
        assertFalse(pager.dispatchTouchEvent(null));
        assertFalse(pager.onInterceptTouchEvent(null));
        assertFalse(pager.onTouchEvent(null));
    }
}
