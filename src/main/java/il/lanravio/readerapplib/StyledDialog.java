package il.lanravio.readerapplib;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import il.lanravio.scansreader.R;

/**
 * Applies the shared styling to the dialog either by construction using
 * {@code ReaderUtils.getReaderAppController(context).getDialogTheme()} or
 * calling: {@link StyledDialog#styleDialog(Dialog)} in derived class.
 */
public class StyledDialog extends Dialog {
    /**
     * Margin in dp kept free on each side of a squared dialog; converted to pixels at attach time.
     */
    private static final int DIALOG_OUTER_SIDE_MARGIN = 10;
    /**
     * Set only once styling succeeds, so a show that could not style is retried on the next show.
     */
    private boolean mPerformedStyling;

    public StyledDialog(Context context) {
        this(context, ReaderUtils.getReaderAppController(context).getDialogTheme());
    }

    /**
     * Tapping outside the dialog cancels it.
     */
    public StyledDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // Styling must run after super.show(), because styleDialog does nothing unless the dialog
        // is showing.
        super.show();
        if (!mPerformedStyling) {
            mPerformedStyling = styleDialog(this);
        }
    }

    /**
     * Resizes the dialog width to the screen width less the side padding on both sides,
     * wraps its height and lets the title span several lines.
     * Returns <code>true</code> if the dialog was showing and got styled.
     */
    @SuppressLint("NewApi")
    public static boolean styleDialog(final Dialog dialog) {
        // Returns false for a null or hidden dialog, leaving it untouched.
        boolean result;
        if (dialog != null && dialog.isShowing()) {
            final Window w = dialog.getWindow();
            final View decor = w.getDecorView();
            final LayoutParams lp = w.getAttributes();
            int width;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                w.getWindowManager().getDefaultDisplay().getSize(size);
                width = size.x;
            } else {
                width = w.getWindowManager().getDefaultDisplay().getWidth();
            }
            // Width is the display width less the padding on both sides. For example, 1080 px with
            // a 24 px padding gives 1032.
            lp.width = width - decor.getResources().getDimensionPixelSize(R.dimen.dialog_sides_padding) * 2;
            lp.height = LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);
            TextView title = (TextView) decor.findViewById(android.R.id.title);
            // Lets long titles wrap instead of being cut to one line; a dialog without a title
            // view has none to wrap.
            if (title != null) {
                title.setSingleLine(false);
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    @SuppressLint("NewApi")
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shouldKeepSquared()) {
            Display display = ((WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay();
            int height, width;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                //noinspection deprecation
                height = display.getHeight();
                //noinspection deprecation
                width = display.getWidth();
            } else {
                Point size = new Point();
                display.getSize(size);
                height = size.y;
                width = size.x;
            }

            // The shorter display side bounds both dimensions, so the dialog fits in either
            // orientation.
            int smallest = Math.min(height, width);

            Window w = getWindow();
            LayoutParams lp = w.getAttributes();

            Resources res = getContext().getResources();
            // Landscape takes another tenth of the display height off. For 1920x1080, 1080 - 108 =
            // 972.
            lp.height = (int) (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? smallest :
                    smallest - height * 0.1f);

            // With 10 dp at density 2.0 (20 px), 1080 becomes 1080 - 40 = 1040.
            lp.width = smallest - (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DIALOG_OUTER_SIDE_MARGIN
                    , res.getDisplayMetrics()) * 2);

            w.setAttributes(lp);
        }
    }

    /**
     * Returning true makes onAttachedToWindow size the window to a near-square box.
     */
    protected boolean shouldKeepSquared() {
        return false;
    }
}
