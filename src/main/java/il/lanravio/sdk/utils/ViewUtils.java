/*
 * Small static helpers that set TextView text with visibility and parse HTML into Spanned across
 * SDK levels.
 */
package il.lanravio.sdk.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Various reusable operations on views.
 */
@SuppressWarnings("unused")
public class ViewUtils {

    public static void setTextOrGone(TextView tv, CharSequence txt) {
        setTextOrVisibility(tv, txt, View.GONE);
    }

    /**
     * Text is set in both branches, so null or empty input also clears the old text while applying
     * the given visibility.
     */
    private static void setTextOrVisibility(TextView tv, CharSequence txt, int visibility) {
        if (!TextUtils.isEmpty(txt)) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(visibility);
        }
        tv.setText(txt);
    }

    public static Spanned getHtmlSpanned(String htmlStr) {
        Spanned spanned;
        // From Android N the legacy mode flag is passed, which parses like the deprecated
        // single-argument call used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            spanned = Html.fromHtml(htmlStr);
        }
        return spanned;
    }
}
