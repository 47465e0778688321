/*
 * Draws five copies of one star drawable in a row. When attached, it sizes itself to five
 * intrinsic star widths by one star height, which needs a LinearLayout parent because the layout
 * params are cast. Each size change splits the width into five square cells that onDraw fills.
 */
package il.lanravio.readerapplib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import il.lanravio.scansreader.R;

public class RatingStars extends View {

	private static final int STARS_COUNT = 5;

	Drawable rating;

	int starSize;
	
	public RatingStars(Context context, AttributeSet attrs) {
		super(context, attrs);
		rating = context.getResources().getDrawable(
				R.drawable.btn_star_on_normal_holo_dark);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		lp.width = rating.getIntrinsicWidth() * STARS_COUNT;
		lp.height = rating.getIntrinsicHeight();
		setLayoutParams(lp);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// For example, a width of 250 gives 50-pixel stars; integer division drops any remainder.
		starSize = w / STARS_COUNT;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int x = 0;
		for (int i = 0; i < STARS_COUNT; i++) {
			// Each star is square, so its height follows the cell width, not the view height.
			rating.setBounds(x, 0, starSize + x, starSize);
			rating.draw(canvas);
			x += starSize;
		}
	}

}
