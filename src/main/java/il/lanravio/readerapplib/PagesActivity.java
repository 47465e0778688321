/*
 * Shows a book's pages, passed in as a parcelable holder of drawable resource ids, in a
 * full-screen ViewPager, optionally preceded by a list dialog of shortcut titles. onCreate reads
 * the extras and, for right-to-left books, reverses the page array and remaps the note and
 * shortcut indices so they still point at the same pages. The pager is built lazily by
 * createViewPager, which does nothing until the window has a token, so onResume,
 * onAttachedToWindow, state restore and list clicks all call it. The shared flag
 * mShouldDisplayShortcutsDialog makes that call show the dialog instead, and a long press sets it
 * again.
 */
package il.lanravio.readerapplib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import il.lanravio.scansreader.R;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The PagesActivity Class responsible for rendering the different images.
 */
public class PagesActivity extends AppCompatActivity {

    /**
     * The Starting pages Extra.
     */
    static final String EXTRA_PAGES = PagesActivity.class.getName() + ".EXTRA_PAGES";

    /**
     * The Starting position Extra.
     */
    static final String EXTRA_START_POSITION = PagesActivity.class.getName() + ".EXTRA_START_POINT";

    /**
     * The Rtl book Extra.
     */
    static final String EXTRA_RTL_BOOK = PagesActivity.class.getName() + ".EXTRA_RTL_BOOK";

    /**
     * The constant EXTRA_DISPLAY_SHORTCUTS_DIALOG.
     */
    private static final String EXTRA_DISPLAY_SHORTCUTS_DIALOG = "should_display_shortcut_dialog";

    /**
     * The constant TAG.
     */
    private static final String TAG = PagesActivity.class.getSimpleName();
    /**
     * The Pages holder.
     */
    private PagesHolder mPagesHolder;
    /**
     * The Start position.
     */
    private int mStartPosition;
    /**
     * The Is rtl reading.
     */
    private boolean mIsRtlReading;
    /**
     * The View pager.
     */
    private ViewPager mViewPager;
    /**
     * The Gesture detector.
     */
    private GestureDetector mGestureDetector;
    /**
     * The Note toast.
     */
    private Toast mNoteToast;
    /**
     * The Should display shortcuts dialog.
     */
    private boolean mShouldDisplayShortcutsDialog;
    /**
     * The Shortcuts dialog.
     */
    private Dialog mShortcutsDialog;

    /**
     * The Listener.
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        /**
         * This method will be invoked when a new page becomes selected. Animation is not
         * necessarily complete.
         *
         * @param position Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            // Cancelling the previous note keeps a stale title from lingering when the user pages
            // quickly.
            if (mNoteToast != null) {
                mNoteToast.cancel();
            }
            // notesIndices and notesTitles are parallel arrays, and the indices were already
            // converted to pager positions in onCreate; for example, indices {3, 7} and position 7
            // give index 1 and show notesTitles[1].
            int index = ArrayUtils.indexOf(mPagesHolder.notesIndices, position);
            if (index != ArrayUtils.INDEX_NOT_FOUND) {
                mNoteToast = Toast.makeText(PagesActivity.this, mPagesHolder.notesTitles[index], Toast.LENGTH_SHORT);
                mNoteToast.show();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The Shortcuts on item click listener.
     */
    private final AdapterView.OnItemClickListener mShortcutsOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The flag is cleared before dismissing so that the createViewPager call below builds
            // the pager instead of reopening the list; dismiss does not run the cancel listener.
            mShouldDisplayShortcutsDialog = false;
            mShortcutsDialog.dismiss();
            // Shortcut titles come first and reference titles are appended after them, so with 3
            // shortcuts, position 4 picks reference holder 1.
            if (position >= ArrayUtils.getLength(mPagesHolder.shortcutTitles)) {
                //clicked on reference item
                PagesHolder pickedReference = mPagesHolder.referenceReadingPagesHolders[position - ArrayUtils.getLength(mPagesHolder.shortcutTitles)];
                // The reference opens as its own pages screen, while this reader stays where it
                // is.
                ReaderUtils.showPages(PagesActivity.this, pickedReference);

            } else {
                //clicked on shortcut item
                mStartPosition = mPagesHolder.shortcutIndicies[position];
                // shortcutIndicies were remapped in onCreate, so the value is a pager position. On
                // first launch the pager is created at that page; otherwise it jumps there without
                // animation.
                if (mViewPager == null) {
                    createViewPager();
                } else {
                    mViewPager.setCurrentItem(mStartPosition, false);
                }
            }
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without extras there is no page data to show, so the activity closes at once.
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Log.w(TAG, "Bundle mustn't be null! intent=" + getIntent());
            finish();
            return;
        }

        mPagesHolder = extras.getParcelable(PagesActivity.EXTRA_PAGES);
        // A missing or empty page array ends the activity with an error toast instead of an empty
        // pager.
        if (ArrayUtils.isEmpty(mPagesHolder.pagesResIds)) {
            Toast.makeText(this, "Error! No pages data.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // If the intent does not say, the reading direction defaults to a boolean resource.
        mIsRtlReading = extras.getBoolean(EXTRA_RTL_BOOK, getResources().getBoolean(R.bool.default_rtl_pages_direction));

        if (mIsRtlReading) {
            // The array is reversed in place, so the first page sits at the last index and swiping
            // left moves forward.
            ArrayUtils.reverse(mPagesHolder.pagesResIds);

            // Each note index is mirrored; with 10 pages, a note on page 2 moves to 10 - 1 - 2 =
            // 7, and an out-of-range index becomes -1.
            for (int i = 0; i < ArrayUtils.getLength(mPagesHolder.notesIndices); i++) {
                mPagesHolder.notesIndices[i] = getPagesRtlAwareIndex(mPagesHolder.notesIndices[i]);
            }

            for (int i = 0; i < ArrayUtils.getLength(mPagesHolder.shortcutIndicies); i++) {
                mPagesHolder.shortcutIndicies[i] = getPagesRtlAwareIndex(mPagesHolder.shortcutIndicies[i]);
            }
        }

        // A missing or negative start becomes 0, the first page, which the mapping below turns
        // into the last index for RTL books.
        int startPos = extras.getInt(EXTRA_START_POSITION, -1);
        if (startPos <= 0) {
            startPos = 0;
        }
        mStartPosition = getPagesRtlAwareIndex(startPos);

        // The list is shown by default only when shortcuts exist; the extra can override this
        // either way.
        mShouldDisplayShortcutsDialog = extras.getBoolean(EXTRA_DISPLAY_SHORTCUTS_DIALOG, hasShortcuts());

        // A long press sets the flag and calls createViewPager, which reopens the list, now with
        // the reference titles appended, because the pager exists.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                mShouldDisplayShortcutsDialog = true;
                createViewPager();
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // gesture recognition
        return mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved holder replaces the one read in onCreate, and the start position falls back to
        // 0 when no pager existed at save time.
        super.onRestoreInstanceState(savedInstanceState);
        // fetch parameters
        mStartPosition = savedInstanceState.getInt(EXTRA_START_POSITION);
        mPagesHolder = savedInstanceState.getParcelable(EXTRA_PAGES);
        mShouldDisplayShortcutsDialog = savedInstanceState.getBoolean(EXTRA_DISPLAY_SHORTCUTS_DIALOG, hasShortcuts());

        // create view
        if (mViewPager == null) {
            // createViewPager may do nothing here if the window is not attached yet; onResume and
            // onAttachedToWindow try again.
            createViewPager();
        } else {
            mViewPager.setCurrentItem(mStartPosition, false);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopForcedStates in onPause.
        ReaderUtils.getReaderAppController(this).startForcedStates();
        // create view
        if (mViewPager == null) {
            // createViewPager is a no-op before the window gets a token, so both this hook and
            // onAttachedToWindow call it; the null check stops a second build.
            createViewPager();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // create view
        if (mViewPager == null) {
            createViewPager();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // persist parameters of view
        outState.putParcelable(EXTRA_PAGES, mPagesHolder);
        // Saving the flag lets an open shortcuts list come back after recreation.
        outState.putBoolean(EXTRA_DISPLAY_SHORTCUTS_DIALOG, mShouldDisplayShortcutsDialog);
        if (mViewPager != null) {
            // The current page is stored both in the field and in the bundle, so a later rebuild
            // in onResume reopens the same page.
            outState.putInt(EXTRA_START_POSITION, mStartPosition = mViewPager.getCurrentItem());
        }
        // The pager, toast and dialog are torn down here; since mViewPager becomes null, onResume
        // builds a fresh pager if the activity returns.
        removeViewPager();
        super.onSaveInstanceState(outState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        ReaderUtils.getReaderAppController(this).stopForcedStates();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the pager, note toast and dialog if onSaveInstanceState has not already done
        // so.
        removeViewPager();
    }

    /**
     * Gets pages rtl aware index.
     *
     * @param pagesIndex the pages index
     * @return the pages rtl aware index
     */
    private int getPagesRtlAwareIndex(int pagesIndex) {
        // Any index outside the page array maps to -1. With 5 pages in an RTL book, index 1
        // becomes 3 and index 5 becomes -1.
        if (pagesIndex < 0 || pagesIndex >= ArrayUtils.getLength(mPagesHolder.pagesResIds)) {
            pagesIndex = ArrayUtils.INDEX_NOT_FOUND;
        } else if (mIsRtlReading) {
            pagesIndex = mPagesHolder.pagesResIds.length - 1 - pagesIndex;
        }
        return pagesIndex;
    }

    /**
     * Has shortcuts boolean.
     *
     * @return the boolean
     */
    private boolean hasShortcuts() {
        // Null-safe, because onRestoreInstanceState may call it with a holder read from the
        // bundle.
        return (mPagesHolder != null && !ArrayUtils.isEmpty(mPagesHolder.shortcutIndicies));
    }

    /**
     * Create view pager.
     */
    private void createViewPager() {
        // A null token on the decor view means the window is not attached, so neither a dialog nor
        // content can be shown yet.
        final boolean attached = (getWindow() != null) && (getWindow().getDecorView().getWindowToken() != null);

        if (attached) {
            if (mShouldDisplayShortcutsDialog) {// display shortcuts dialog
                if (mViewPager == null) {
                    // Before any pager exists, the window background is made transparent so only
                    // the dialog appears; the themed background is restored when the pager is
                    // built.
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                // Dismissing the old dialog keeps repeated long presses from stacking lists.
                if (mShortcutsDialog != null) {
                    mShortcutsDialog.dismiss();
                }

                // References are offered only once the pager exists, that is, when the list is
                // reopened by a long press; addAll tolerates null arrays.
                final boolean addReferences = mViewPager != null;
                String[] listOfTitles = addReferences ? ArrayUtils.addAll(mPagesHolder.shortcutTitles, mPagesHolder.referenceReadingTitles) : mPagesHolder.shortcutTitles;

                // With no titles at all, the flag is simply cleared; the pager is then built by
                // the next lifecycle call.
                if (ArrayUtils.isEmpty(listOfTitles)) {
                    mShouldDisplayShortcutsDialog = false;
                } else {
                    mShortcutsDialog = new StyledDialog(this);
                    mShortcutsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mShortcutsDialog.setTitle(R.string.shortcutsDialog_title);

                    final ListView lv = new ListView(this);
                    // A zero cache hint lets the list draw over the dialog background without a
                    // solid scrolling fill.
                    lv.setCacheColorHint(0);
                    lv.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, android.R.id.text1, listOfTitles));
                    lv.setOnItemClickListener(mShortcutsOnItemClickListener);

                    // Cancelling before any pager exists means no page was chosen, so the activity
                    // closes; once reading has begun, it just returns to the pages.
                    mShortcutsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mShouldDisplayShortcutsDialog = false;
                            if (mViewPager == null) {
                                finish();
                            }
                        }
                    });
                    mShortcutsDialog.setContentView(lv);
                    mShortcutsDialog.show();
                }

            } else if (mViewPager == null) {
                // initialize view
                final Window window = getWindow();

                // This reads the theme's windowBackground to undo the transparent background set
                // for the dialog.
                final TypedArray ta = obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
                window.setBackgroundDrawable(ta.getDrawable(0));
                ta.recycle();

                // The app controller decides whether the reader forces full screen and keeps the
                // screen on.
                final IReaderAppController preferencesController = ReaderUtils.getReaderAppController(this);
                if (preferencesController.forceFullScreen()) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                if (preferencesController.forceScreenOn()) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                mViewPager = (ViewPager) getLayoutInflater().inflate(R.layout.pages_adapter, null);
                // One page is kept alive on each side of the current one.
                mViewPager.setOffscreenPageLimit(1);
                mViewPager.setAdapter(new PagesAdapter(mPagesHolder.pagesResIds));
                // following call must be after setting the adapter, because it uses functionality of ViewPager which is usable only
                // after setting the adapter.
                mViewPager.setCurrentItem(mStartPosition, false);
                // Because the listener is attached after the initial jump, it is not fired for the
                // start page, so onPageSelected is called by hand below to show that page's note.
                mViewPager.setOnPageChangeListener(mOnPageChangeListener);
                setContentView(mViewPager);
                mOnPageChangeListener.onPageSelected(mViewPager.getCurrentItem());
            }
        }
    }

    /**
     * Remove view pager.
     */
    private void removeViewPager() {
        // Detaching the adapter lets the pager destroy its items, which recycles their bitmaps;
        // the finally block always clears the field so the next createViewPager builds a fresh
        // pager.
        if (mViewPager != null) {
            try {
                // clean up view
                mViewPager.setAdapter(null); // really important, because the ViewPager holds references. This also release the memory.
                final ViewGroup vpParent = (ViewGroup) mViewPager.getParent();
                if (vpParent != null) {
                    vpParent.removeView(mViewPager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mViewPager = null;
            }
        }

        // A note toast or open dialog would otherwise outlive the pager it belongs to.
        if (mNoteToast != null) {
            mNoteToast.cancel();
        }

        if (mShortcutsDialog != null) {
            mShortcutsDialog.dismiss();
        }
    }
}
