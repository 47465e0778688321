package il.lanravio.readerapplib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;

import il.lanravio.Elul.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts the pages screen that an activity asked for, as the system does. */
public class PagesScreen {

    /** The system hands the intent over through a Parcel, so the screen gets its own copy. */
    public static <T extends android.os.Parcelable> T parcelled(T value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Asks for the pages from the app's main screen, then opens them. */
    public static ActivityController<PagesActivity> show(PagesHolder holder, int startPosition) {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        ReaderUtils.showPages(main, holder, startPosition);
        return open(main);
    }

    public static ActivityController<PagesActivity> open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(parcelled(intent, Intent.CREATOR), null);
    }

    public static ActivityController<PagesActivity> start(Intent intent, Bundle savedState) {
        ActivityController<PagesActivity> controller = Robolectric.buildActivity(PagesActivity.class, intent);
        if (savedState == null) {
            controller.setup();
        } else {
            controller.setup(savedState);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The pager that the screen shows, or null while it shows none. */
    public static PagesViewPager pager(Activity pages) {
        ViewGroup content = pages.findViewById(android.R.id.content);
        return content.getChildCount() > 0 && content.getChildAt(0) instanceof PagesViewPager
                ? (PagesViewPager) content.getChildAt(0) : null;
    }
}
