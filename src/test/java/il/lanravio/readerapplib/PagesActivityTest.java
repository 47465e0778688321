/*
 * Robolectric tests for the pages reader screen: tiled decoding of tall pages, right-to-left
 * order, empty books, note toasts, the shortcuts dialog, recreation, and the window and ringer
 * settings. Each test opens the screen through PagesScreen, which starts it from a parcelled copy
 * of the intent the main screen sent, so every PagesHolder used here must survive parcelling.
 * pageView maps adapter positions to the pager's attached child views, because only pages near the
 * current one are attached.
 */
package il.lanravio.readerapplib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import il.lanravio.Elul.R;
import il.lanravio.Elul.SelichotPages;

import java.time.Duration;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PagesActivityTest {

    /**
     * Asks the adapter for each attached child's position and returns the child at item. Returns
     * null when that page is not attached at the moment.
     */
    private static PhotoView pageView(PagesViewPager pager, int item) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getAdapter().getItemPosition(pager.getChildAt(i)) == item) {
                return (PhotoView) pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void pagesAreDecodedInTilesAndReadRightToLeft() {
        // The screen receives its own copy, so nothing done to its array can change the expected
        // list or the shared static one.
        int[] day = SelichotPages.RISHON.clone();
        // Start position -1 leaves the choice to the screen. Here that is the last index, which
        // holds the first page because the order is reversed.
        PagesActivity pages = PagesScreen.show(new PagesHolder(day.clone()), -1).get();
        PagesViewPager pager = PagesScreen.pager(pages);
        int last = day.length - 1;
        int[] reversed = day.clone();
        ArrayUtils.reverse(reversed);
        // The adapter stores pages reversed so that swiping reads right to left.
        assertArrayEquals(reversed, ((PagesAdapter) pager.getAdapter()).getPages());
        assertEquals(last, pager.getCurrentItem());

        PhotoView first = pageView(pager, last);
        LayerDrawable tiles = (LayerDrawable) first.getDrawable();
        // The current page is a LayerDrawable of tiles. Two layers whose first tile is 1024 pixels
        // high show that a tall page is split into tile bitmaps.
        assertEquals(2, tiles.getNumberOfLayers());
        assertEquals(1024, ((BitmapDrawable) tiles.getDrawable(0)).getBitmap().getHeight());
        assertEquals(ImageView.ScaleType.CENTER_CROP, first.getScaleType());
        // The neighbouring page has a single layer while it is not current; the swipe below swaps
        // the two counts.
        assertEquals(1, ((LayerDrawable) pageView(pager, last - 1).getDrawable()).getNumberOfLayers());

        pager.beginFakeDrag();
        // Dragging rightward by 60% of the width moves to the lower index, which is the next page
        // in reading order.
        pager.fakeDragBy(pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // Lets the settle animation's posted frames run for one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // as two drawn frames do: the last step of the scroll, then its end
        pager.computeScroll();
        // Runs the work posted once the scroll ends, including the re-decoding of the newly
        // current page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last - 1, pager.getCurrentItem());
        assertEquals(2, ((LayerDrawable) pageView(pager, last - 1).getDrawable()).getNumberOfLayers());
        assertEquals(1, ((LayerDrawable) pageView(pager, last).getDrawable()).getNumberOfLayers());
    }

    @Test
    public void smallPagesAreDecodedWholeFromTheStartPosition() {
        // A large page followed by a small icon, in reading order.
        int[] book = {SelichotPages.RISHON[0], R.drawable.ic_new_releases};
        // Start position 1 counts in reading order. With two pages reversed, it maps to pager item
        // 2 - 1 - 1 = 0.
        PagesViewPager pager = PagesScreen.pager(PagesScreen.show(new PagesHolder(book), 1).get());
        assertEquals(0, pager.getCurrentItem());
        PhotoView small = pageView(pager, 0);
        // A small page is decoded whole as one bitmap and fitted to the view rather than cropped.
        assertEquals(48, ((BitmapDrawable) small.getDrawable()).getBitmap().getWidth());
        assertEquals(ImageView.ScaleType.FIT_CENTER, small.getScaleType());
    }

    @Test
    public void anEmptyBookShowsAnErrorAndCloses() {
        PagesActivity pages = PagesScreen.show(new PagesHolder(new int[0]), -1).get();
        assertEquals("Error! No pages data.", ShadowToast.getTextOfLatestToast());
        // With no pages the screen shows an error toast and finishes itself.
        assertTrue(pages.isFinishing());
    }

    @Test
    public void selectingAPageWithANoteShowsItsTitle() {
        int[] book = ArrayUtils.subarray(SelichotPages.RISHON, 0, 3);
        // Notes sit on reading pages 0 and 2. With three pages reversed, pager item i shows
        // reading page 2 - i.
        PagesHolder holder = new PagesHolder(book, (int[]) null, null, new int[]{0, 2}, new String[]{"First", "Third"});
        PagesViewPager pager = PagesScreen.pager(PagesScreen.show(holder, -1).get());
        // The start is the last pager item, which is reading page 0, so its note "First" is shown
        // at once.
        assertEquals("First", ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(1);
        // Pager item 1 is reading page 1, which has no note, so the toast count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());
        pager.setCurrentItem(0);
        assertEquals("Third", ShadowToast.getTextOfLatestToast());
    }

    private static ListView shortcutsList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's list is the first child of its content frame.
        return (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    static PagesHolder withShortcuts() {
        // Four pages with one shortcut to reading page 2 titled "Third", and no notes.
        PagesHolder holder = new PagesHolder(ArrayUtils.subarray(SelichotPages.RISHON, 0, 4), new int[]{2},
                new String[]{"Third"}, (int[]) null, null);
        // A single reference reading of one page, offered in the dialog after the shortcuts.
        holder.referenceReadingPagesHolders = new PagesHolder[]{new PagesHolder(new int[]{SelichotPages.ERH[0]})};
        holder.referenceReadingTitles = new String[]{"Reference"};
        return holder;
    }

    @Test
    public void shortcutsComeFirstAndJumpOrOpenReferences() {
        PagesActivity pages = PagesScreen.show(withShortcuts(), -1).get();
        // While shortcuts exist, the screen first shows the dialog and no pager.
        assertNull(PagesScreen.pager(pages));
        ListView list = shortcutsList();
        // The first dialog lists only the shortcut.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The shortcut to reading page 2 of four lands on pager item 4 - 1 - 2 = 1.
        assertEquals(1, PagesScreen.pager(pages).getCurrentItem());

        long now = SystemClock.uptimeMillis();
        // A press with no release, held for two seconds below, reopens the dialog. It now also
        // lists the reference after the shortcut.
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list = shortcutsList();
        assertEquals("Reference", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        // Choosing the reference starts another pages screen that holds only the reference's
        // pages.
        PagesViewPager reference = PagesScreen.pager(PagesScreen.open(pages).get());
        assertArrayEquals(new int[]{SelichotPages.ERH[0]}, ((PagesAdapter) reference.getAdapter()).getPages());

        PagesActivity cancelled = PagesScreen.show(withShortcuts(), -1).get();
        // Cancelling the dialog before any choice finishes the screen.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void recreationKeepsThePageAndTheDialog() {
        ActivityController<PagesActivity> reading = PagesScreen.show(new PagesHolder(SelichotPages.SHENI.clone()), -1);
        PagesScreen.pager(reading.get()).setCurrentItem(5);
        // After recreation the reader returns to pager item 5.
        assertEquals(5, PagesScreen.pager(recreate(reading).get()).getCurrentItem());

        ActivityController<PagesActivity> choosing = PagesScreen.show(withShortcuts(), -1);
        PagesActivity again = recreate(choosing).get();
        // A screen recreated while the dialog was open shows the dialog again and no pager.
        assertNull(PagesScreen.pager(again));
        assertEquals("Third", shortcutsList().getAdapter().getItem(0));
    }

    /** Saves the state, then starts a new screen from it as the system does on rotation. */
    private static ActivityController<PagesActivity> recreate(ActivityController<PagesActivity> controller) {
        Bundle state = new Bundle();
        // The state is saved during the stop step and then the activity is destroyed, in the order
        // the system uses on rotation.
        controller.pause().stop().saveInstanceState(state).destroy();
        // The saved state goes through a Parcel, so restoring cannot rely on the objects that were
        // saved.
        Bundle restored = PagesScreen.parcelled(state, Bundle.CREATOR);
        // An unparcelled Bundle needs a class loader that knows PagesHolder before it can read
        // that value back.
        restored.setClassLoader(PagesHolder.class.getClassLoader());
        // The new screen receives a parcelled copy of the old intent along with the restored
        // state.
        return PagesScreen.start(PagesScreen.parcelled(controller.get().getIntent(), Intent.CREATOR), restored);
    }

    @Test
    public void whileReadingTheScreenAndRingerFollowTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        int both = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        PagesHolder book = new PagesHolder(new int[]{SelichotPages.RISHON[0]});
        // With default settings, the screen sets both the full-screen and keep-screen-on flags.
        assertEquals(both, PagesScreen.show(book, -1).get().getWindow().getAttributes().flags & both);

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(ReaderSettingsActivity.PREFERENCES_ENABLE_FULLSCREEN, false)
                .putBoolean(ReaderSettingsActivity.PREFERENCES_ENABLE_SCREEN_ON, false)
                .putBoolean(ReaderSettingsActivity.PREFERENCES_SILENT_MODE, true).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ActivityController<PagesActivity> refused = PagesScreen.show(book, -1);
        // With both settings turned off, neither flag is set.
        assertEquals(0, refused.get().getWindow().getAttributes().flags & both);
        // Silent mode is requested, but without notification policy access the ringer stays
        // normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // The refused screen is paused before the next screen starts.
        refused.pause();

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        ActivityController<PagesActivity> reading = PagesScreen.show(book, -1);
        // With access granted, the resumed screen silences the ringer.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        reading.pause();
        // Pausing the screen brings the ringer back to normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
