/*
 * A ViewPager that opens on its last page whenever an adapter with items is set, and keeps touch
 * handling from crashing: any exception thrown by the base touch methods is printed and the event
 * is reported as not handled.
 */
package il.lanravio.readerapplib;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PagesViewPager extends ViewPager {

    public PagesViewPager(Context context) {
        this(context, null);
    }

    public PagesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        int itemCount = (adapter != null) ? adapter.getCount() : 0;

        if (itemCount > 0)
            setCurrentItem(adapter.getCount() - 1, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception; reports the event as not consumed.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
