package il.lanravio.readerapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.lanravio.Elul.MainActivity;
import il.lanravio.Elul.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderViewsTest {

    static class NewVersionDialog extends AbsNewVersionDialog {
        NewVersionDialog(Activity activity) {
            super(activity);
        }
    }

    private static Point display(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    @Test
    public void styledDialogIsStyledOnShow() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        StyledDialog dialog = new StyledDialog(activity);
        dialog.setTitle("A title");
        assertFalse(StyledDialog.styleDialog(dialog));
        dialog.show();
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.dialog_sides_padding);
        assertEquals(display(activity).x - 2 * padding, dialog.getWindow().getAttributes().width);
        assertEquals(Integer.MAX_VALUE, ((TextView) dialog.findViewById(android.R.id.title)).getMaxLines());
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
        assertEquals(smallest, lp.height);
        assertEquals(smallest - 2 * margin, lp.width);

        assertTrue(new NewVersionDialog(activity).isNewVersion());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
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
        assertEquals(5 * star, stars.getLayoutParams().width);
        assertEquals(star, stars.getLayoutParams().height);
        layout.measure(0, 0);
        layout.layout(0, 0, 5 * star, star);
        stars.draw(new Canvas(Bitmap.createBitmap(5 * star, star, Bitmap.Config.ARGB_8888)));
        assertEquals(new Rect(4 * star, 0, 5 * star, star), stars.rating.getBounds());
    }

    @Test
    public void pagesViewPagerOpensOnItsLastPageAndSwallowsTouchFaults() {
        PagesViewPager pager = new PagesViewPager(Robolectric.setupActivity(MainActivity.class));
        pager.setAdapter(new PagesAdapter(new int[]{1, 2, 3}));
        assertEquals(2, pager.getCurrentItem());
        assertFalse(pager.dispatchTouchEvent(null));
        assertFalse(pager.onInterceptTouchEvent(null));
        assertFalse(pager.onTouchEvent(null));
    }
}
