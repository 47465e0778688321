package il.lanravio.readerapplib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import il.lanravio.Elul.MainActivity;
import il.lanravio.Elul.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderUtilsTest {
    private static final int[] PAGES = {R.drawable.ic_new_releases};

    @Test
    public void everyShowPagesFormStartsThePagesScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ReaderUtils.showPages(null, PAGES);
        assertNull(shadowOf(main).getNextStartedActivity());

        ReaderUtils.showPages(main, PAGES);
        ReaderUtils.showPages(main, PAGES, 3);
        ReaderUtils.showPages(main, new PagesHolder(PAGES));
        ReaderUtils.showPages(main, new PagesHolder(PAGES), 4);
        for (int start : new int[]{4, -1, 3, -1}) { // the newest first
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(PagesActivity.class.getName(), intent.getComponent().getClassName());
            assertArrayEquals(PAGES, ((PagesHolder) intent.getParcelableExtra(PagesActivity.EXTRA_PAGES)).pagesResIds);
            assertEquals(start, intent.getIntExtra(PagesActivity.EXTRA_START_POSITION, 0));
        }
    }

    private static ViewGroup.MarginLayoutParams adjusted() {
        View root = new View(RuntimeEnvironment.getApplication());
        root.setLayoutParams(new ViewGroup.MarginLayoutParams(10, 10));
        ReaderUtils.adjustBounds(root);
        return (ViewGroup.MarginLayoutParams) root.getLayoutParams();
    }

    @Test
    public void adjustBoundsSetsMarginsOnTabletsOnly() {
        assertEquals(0, adjusted().leftMargin);
        RuntimeEnvironment.setQualifiers("sw600dp");
        int side = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.wsMargin_leftRight);
        int top = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.wsMargin_topBottom);
        ViewGroup.MarginLayoutParams lp = adjusted();
        assertArrayEquals(new int[]{side, top, side, top}, new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin});
    }

    @Test
    public void hideActionBarIconHidesTheHomeIcon() {
        AppCompatActivity compat = Robolectric.setupActivity(MainActivity.class);
        compat.getSupportActionBar().setDisplayShowHomeEnabled(true);
        ReaderUtils.hideActionBarIcon(compat);
        assertEquals(0, compat.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME);
        ReaderUtils.hideActionBarIcon(Robolectric.setupActivity(Activity.class)); // no action bar
    }
}
