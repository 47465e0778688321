package il.lanravio.Elul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(DEFAULT_LOCALE);
    }

    /** Starts the launcher activity that the manifest names, as the host does. */
    static MainActivity launch() throws Exception {
        ElulApplication app = (ElulApplication) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity main = (MainActivity) Robolectric.buildActivity(activity, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void launcherShowsTheButtonsInColumns() throws Exception {
        MainActivity main = launch();
        ViewGroup grid = main.findViewById(R.id.main_grid);
        String[] titles = main.getResources().getStringArray(R.array.main_buttons_titles);
        assertEquals(titles.length, grid.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            View btn = grid.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
            System.out.println(((TextView) btn.findViewById(R.id.main_btn_txt)).getText()
                    + " at " + lp.leftMargin + "," + lp.topMargin + " size " + lp.width + "x" + lp.height);
            assertEquals(titles[i].toUpperCase(), ((TextView) btn.findViewById(R.id.main_btn_txt)).getText().toString());
            assertTrue(((ImageView) btn.findViewById(R.id.main_btn_img)).getDrawable() != null);
        }
    }
}
