/*
 * Static helpers shared by the reader screens: hiding the action bar icon, opening the pages
 * activity, applying tablet margins and reaching the app controller. Every showPages overload ends
 * in the four-argument one. It wraps bare ids in a PagesHolder, defaults the start position to -1,
 * and starts whichever activity class the Application's controller names. showPages and the
 * settings screen rely on the Application implementing IReaderAppController, since
 * getReaderAppController casts it.
 */
package il.lanravio.readerapplib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import il.lanravio.scansreader.R;

public class ReaderUtils {

    @SuppressWarnings("unused")
    @SuppressLint("InlinedApi")
    public static void hideActionBarIcon(Activity activity) {
        // Uses the support action bar for AppCompat activities and the framework one otherwise;
        // with neither, it does nothing.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(false);
            }
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    public static void showPages(Activity context, int[] pagesResIds) {
        showPages(context, pagesResIds, -1);
    }

    public static void showPages(Activity context, int[] pagesResIds, int startPosition) {
        showPages(context, new PagesHolder(pagesResIds), startPosition);
    }

    public static void showPages(Activity context, PagesHolder pagesHolder) {
        showPages(context, pagesHolder, -1);
    }

    public static void showPages(Activity context, PagesHolder pagesHolder, int startPosition) {
        // A null activity is ignored and nothing starts.
        if (context != null) {
            Class<?> pagesActivity = getReaderAppController(context).getPagesActivityClass();
            Intent pagesIntent = new Intent(context, pagesActivity);
            // The holder travels in the intent as a Parcelable, and -1 is passed when no start
            // position was given.
            pagesIntent.putExtra(PagesActivity.EXTRA_PAGES, pagesHolder);
            pagesIntent.putExtra(PagesActivity.EXTRA_START_POSITION, startPosition);
            context.startActivity(pagesIntent);
        }
    }

    public static void adjustBounds(View rootView) {
        if (rootView != null) {
            Resources res = rootView.getResources();

            // Only devices whose resources mark them as tablets get the margins; the layout params
            // must be MarginLayoutParams or the cast throws.
            if (res.getBoolean(R.bool.isTablet)) {
                int leftRightMargin = res.getDimensionPixelSize(R.dimen.wsMargin_leftRight);
                int topBottomMargin = res.getDimensionPixelSize(R.dimen.wsMargin_topBottom);

                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
                lp.leftMargin = leftRightMargin;
                lp.rightMargin = leftRightMargin;
                lp.topMargin = topBottomMargin;
                lp.bottomMargin = topBottomMargin;
                rootView.setLayoutParams(lp);
            }
        }
    }

    public static IReaderAppController getReaderAppController(Context context) {
        // Throws ClassCastException if the Application does not implement IReaderAppController.
        return (IReaderAppController) context.getApplicationContext();
    }
}
