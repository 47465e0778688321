/*
 * Builds the main screen by filling a frame, after layout, with square buttons placed by hand in a
 * grid, each taking its id, title and icon from resources. A click on a numbered button or the erh
 * button opens the matching SelichotPages set in the reader. The minyan button launches another
 * installed package or, failing that, its Google Play page. An options-menu item opens the reader
 * settings screen.
 */
package il.lanravio.Elul;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import il.lanravio.readerapplib.ReaderSettingsActivity;
import il.lanravio.readerapplib.ReaderUtils;
import il.lanravio.sdk.utils.IntentUtils;
import il.lanravio.sdk.utils.LocaleUtils;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        final FrameLayout grid = (FrameLayout) findViewById(R.id.main_grid);
        // The frame's direction is pinned so that right-to-left order comes only from the margin
        // math in initButtons, which places every button with an absolute left margin.
        ViewCompat.setLayoutDirection(grid, ViewCompat.LAYOUT_DIRECTION_LTR);
        // Buttons are sized from the grid's measured width, so wait for layout
        grid.post(new Runnable() {
            @Override
            public void run() {
                initButtons(grid);
            }
        });
    }

    /**
     * Needs the grid's measured width, so it must run after layout; it adds one button per entry
     * of the main_buttons array.
     */
    private void initButtons(FrameLayout grid) {
        int columnCount = getResources().getInteger(R.integer.main_grid_columns);
        // Both start at -1 so that the first pass of the loop moves them to row 0, column 0.
        int row = -1;
        int column = -1;

        int verticalMargin = grid.getPaddingTop();
        int horizontalMargin = grid.getPaddingLeft();
        int w = grid.getMeasuredWidth();

        // Cell width is what remains after padding and the gaps between columns, split evenly;
        // e.g. width 1000, padding 20 per side, gap 20 and 3 columns give (1000-40-40)/3 = 306,
        // with integer division dropping any remainder.
        int bw = (w - (grid.getPaddingLeft() + grid.getPaddingRight()) - ((columnCount - 1) * horizontalMargin)) / columnCount;
        // Buttons are square.
        int bh = bw;

        TypedArray btnTypedArray = getResources().obtainTypedArray(R.array.main_buttons);
        int[] btnIds = new int[btnTypedArray.length()];
        try {
            for (int i = 0; i < btnIds.length; i++) {
                btnIds[i] = btnTypedArray.getResourceId(i, 0);
            }
        } finally {
            // Recycling in finally releases the TypedArray even if reading an id throws.
            btnTypedArray.recycle();
        }

        // Titles pair with ids by index, so this array needs at least as many entries as
        // main_buttons.
        String[] btnTitles = getResources().getStringArray(R.array.main_buttons_titles);

        LayoutInflater inflater = getLayoutInflater();

        for (int i = 0; i < btnIds.length; i++) {
            // Every columnCount buttons start a new row and reset the column.
            if (i % columnCount == 0) {
                row++;
                column = -1;
            }
            column++;
            // Inflated with no parent; its size and position come from the layout params given to
            // addView below.
            ViewGroup btn = (ViewGroup) inflater.inflate(R.layout.main_btn, null);
            btn.setId(btnIds[i]);
            btn.setOnClickListener(this);
            ((TextView) btn.findViewById(R.id.main_btn_txt)).setText(btnTitles[i].toUpperCase());

            int drawableRes;
            switch (btn.getId()) {
                case R.id.main_btn_erh:
                    drawableRes = R.drawable.ic_action_shofar;
                    break;
                case R.id.main_btn_minyan:
                    drawableRes = R.drawable.ic_action_yamaka;
                    break;
                // Other buttons use a drawable named by their 1-based position, e.g. i = 0 looks
                // up ic_action_image_filter_1; getIdentifier yields 0 when no such drawable
                // exists.
                default:
                    String drawableName = "ic_action_image_filter_" + (i + 1);
                    drawableRes = getResources().getIdentifier(drawableName, "drawable", getPackageName());
            }
            ((ImageView) btn.findViewById(R.id.main_btn_img)).setImageResource(drawableRes);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bw, bh, Gravity.LEFT | Gravity.TOP);
            // Each row sits one cell height plus one vertical gap below the last, e.g. row 2 with
            // 306 and 20 gives 652.
            lp.topMargin = (lp.height * row) + (verticalMargin * row);
            if (LocaleUtils.isRtl()) {
                // Mirrors the column from the right edge; with width 1000, padding 20 and cell
                // 306, column 0 gets 1000-306-40 = 654, which plus the left padding puts the
                // button at 674 to 980, flush with the right padding.
                lp.leftMargin = w - ((lp.width * column) + (horizontalMargin * column) + bw) - grid.getPaddingRight() - grid.getPaddingLeft();
            } else {
                // Column 1 in that example gets 306+20 = 326, offset further by the frame's left
                // padding.
                lp.leftMargin = (lp.width * column) + (horizontalMargin * column);
            }
            grid.addView(btn, lp);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.main_btn_1:
                ReaderUtils.showPages(this, SelichotPages.RISHON);
                break;
            case R.id.main_btn_2:
                ReaderUtils.showPages(this, SelichotPages.SHENI);
                break;
            case R.id.main_btn_3:
                ReaderUtils.showPages(this, SelichotPages.SHLISHI);
                break;
            case R.id.main_btn_4:
                ReaderUtils.showPages(this, SelichotPages.REVII);
                break;
            case R.id.main_btn_5:
                ReaderUtils.showPages(this, SelichotPages.CHAMISHI);
                break;
            case R.id.main_btn_6:
                ReaderUtils.showPages(this, SelichotPages.SHISHI);
                break;
            case R.id.main_btn_7:
                ReaderUtils.showPages(this, SelichotPages.SHVII);
                break;
            case R.id.main_btn_erh:
                ReaderUtils.showPages(this, SelichotPages.ERH);
                break;
            case R.id.main_btn_minyan:
                String minyanPkg = "il.lanravio.Minyan";
                // A null launch intent means the package is not installed, so the store page is
                // opened instead.
                Intent launch = getPackageManager().getLaunchIntentForPackage(minyanPkg);
                if (launch != null) {
                    // The new-task flag starts the other app in its own task rather than on top of
                    // this one.
                    IntentUtils.safelyStartActivity(this, launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    Intent googlePlayIntent = IntentUtils.getGooglePlayIntent(minyanPkg);
                    // A toast is shown only when no activity could handle the store intent either.
                    if (!IntentUtils.safelyStartActivity(this, googlePlayIntent)) {
                        Toast.makeText(this, "Please ensure that Google Play is installed properly, then try again", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings item is added in code and shown in the action bar only if there is room.
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.main_menu_settings, 0, R.string.main_menu_settings)
                .setIcon(R.drawable.ic_action_action_settings), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Assumed handled unless the default branch defers to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.main_menu_settings:
                startActivity(new Intent(MainActivity.this, ReaderSettingsActivity.class));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
