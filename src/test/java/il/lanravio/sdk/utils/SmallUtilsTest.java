package il.lanravio.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import il.lanravio.sdk.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LocaleUtils, ResourcesUtils and ViewUtils. */
@RunWith(RobolectricTestRunner.class)
public class SmallUtilsTest {
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(DEFAULT_LOCALE);
    }

    @Test
    public void hebrewIsRightToLeftAndIlIsIsrael() {
        for (String language : new String[]{"iw", "he"}) {
            Locale.setDefault(new Locale(language, "il"));
            assertTrue(LocaleUtils.isRtl() && LocaleUtils.isIsrael());
        }
        Locale.setDefault(Locale.US);
        assertFalse(LocaleUtils.isRtl() || LocaleUtils.isIsrael());
        Locale.setDefault(new Locale("iw"));
        assertFalse(LocaleUtils.isIsrael());
    }

    @Test
    public void resourceIdsAreFoundByName() {
        assertEquals(R.string.sendMeEmail, ResourcesUtils.getIdentifierByReflection("sendMeEmail", R.string.class));
        assertEquals(-1, ResourcesUtils.getIdentifierByReflection("no_such_string", R.string.class));
    }

    @Test
    public void textOrGone() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        ViewUtils.setTextOrGone(view, "Shown");
        assertEquals(View.VISIBLE, view.getVisibility());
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
        StyleSpan[] bold = spanned.getSpans(0, 4, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
    }
}
