package il.lanravio.readerapplib;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The PagesAdapter Class responsible for loading drawables and presenting them in {@link PhotoView}s.
 */
public class PagesAdapter extends PagerAdapter {

	/**
	 * To keep track of an item state.
	 */
	private enum ImageVisibility {
		/**the actual visible bitmap*/
		FOREGROUND,
		/**a bitmap which is off the screen*/
		OFF_SCREEN
	}

	/**
	 * Holds information about a view in {@link PagesAdapter}
	 */
	private static class ItemInfo {
		/**the position of the item*/
		int position;
		/**the visibility state of the item*/
		ImageVisibility imageVisibility;
	}

	/**
	 * Maximal width and height of a single decoded bitmap tile
	 */
	private static final int MAX_BITMAP_SIZE = 1024;

	/**
	 * {@link BitmapFactory.Options} for pre configuring the loading of the bitmaps.
	 */
	private static final BitmapFactory.Options BITMAP_OPTIONS = new BitmapFactory.Options();
	/**
	 * When the maximal application memory is at most this threshold the background bitmap size will be decreased
	 */
	private static final int BACKGROUND_SCALE_THRESHOLD = 0x1000000;
	/**
	 * Gravity of the tiles, aligned to the top left
	 */
	private static final int GRAVITY_ALIGNED_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
    private static final int ITEM_NONE = -1;
    /**
	 * Indicates current primary item to avoid useless reloading new item
	 */
	private int mPrimaryItem = ITEM_NONE;
	/**
	 * Indicates new primary item to set the primary item change
	 */
	private int mNewPrimaryItem = ITEM_NONE;

	/**
	 * The constant TAG.
	 */
	private static final String TAG = PagesAdapter.class.getSimpleName();

	// initialization of static members
	static {
		// RGB_565 uses 2 bytes per pixel with no alpha, so a 1024x1024 tile takes 2 MiB.
		BITMAP_OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565; // Android's default is ARGB_8888
	}

	private final int[] mPages;

	/**
	 * Instantiates a new Pages adapter.
	 *
	 * @param pages the pages ids
	 */
	public PagesAdapter(final int[] pages) {
		// Stores the caller's array itself; its order is the order of the pages.
		mPages = pages;
	}

	/**
	 * Gets pages.
	 *
	 * @return the pages
	 */
	public int[] getPages() {
		return mPages;
	}

	@Override
	public int getCount() {
		return mPages.length;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returns the item's fixed page index, so a data-set change keeps each view at its page.
		return ((ItemInfo) ((View) object).getTag()).position;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key object.
		return object == view;
	}

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Only recorded here; finishUpdate applies it once per update rather than on every call.
        mNewPrimaryItem = position;
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        super.finishUpdate(container);
        // update change in primary item
        if (mNewPrimaryItem != ITEM_NONE) {
            // we're going to change primary view
            if (mNewPrimaryItem != mPrimaryItem) {
                // find primary view
                final int childCount = container.getChildCount();
                PhotoView primaryView = null;
                // Off-screen views are rebuilt first, recycling their old bitmaps, and the primary
                // view is decoded last.
                for (int i = 0; i < childCount; ++i) {
                    PhotoView v = (PhotoView) container.getChildAt(i);
                    int position = ((ItemInfo) v.getTag()).position;
                    final ImageVisibility iv = position == mNewPrimaryItem ? ImageVisibility.FOREGROUND : ImageVisibility.OFF_SCREEN;
                    if (iv == ImageVisibility.FOREGROUND) {
                        primaryView = v;
                    } else {
                        ensureImage(container, v, iv);
                    }
                }

                if (primaryView != null) {
                    ensureImage(container, primaryView, ImageVisibility.FOREGROUND);
                }

                mPrimaryItem = mNewPrimaryItem;
            }
            // reset variables:
            mNewPrimaryItem = ITEM_NONE;
        }
    }

    private void ensureImage(ViewGroup container, final PhotoView view, ImageVisibility iv) {
        // only re-build bitmap drawable when visibility changes & only once (although there shouldn't be another change in
        // visibility)
        final ItemInfo ii = (ItemInfo) view.getTag();
        // Rebuilds only when the visibility state changes. A null tag means the item was
        // destroyed, and null visibility means nothing was shown yet.
        if (ii != null && ii.imageVisibility != iv) {
            cleanImageView(view);
            final Resources resources = container.getResources();
            final float height = container.getMeasuredHeight() - container.getPaddingTop() - container.getPaddingBottom();
            final float width = container.getMeasuredWidth() - container.getPaddingLeft() - container.getPaddingRight();
            final Drawable d = createLargeDrawable((int) width, (int) height, resources, mPages[ii.position], iv);
            view.setImageDrawable(d);

            final float intrinsicHeight = d.getIntrinsicHeight();
            final boolean isImageBiggerThanScreen = (intrinsicHeight > height);

            final float intrinsicWidth = d.getIntrinsicWidth();
            final float screenRatio = height / width;
            final boolean isImageRatioWouldLeaveBlankSpace = ((intrinsicWidth * height > width * intrinsicHeight) && (height / intrinsicHeight < 1));

            final boolean isLandscape = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            final boolean isImageBiggerThanLandscapeScreen = (isLandscape && (intrinsicHeight > height));

            // it's also a good idea to check if it even makes sense to switch the scale type based on what would leave blank
            // space on the screen
            final float intrinsicRatio = intrinsicHeight / intrinsicWidth;
            // True when the page is relatively taller than the screen. For example, a 2000x4000
            // page (ratio 2) on a 1080x1920 screen (ratio 1.78) gets CENTER_CROP.
            final boolean isImageRatioWouldUseAllScreen = (intrinsicRatio > screenRatio);

            final boolean shouldCenterCrop = isImageBiggerThanLandscapeScreen || isImageBiggerThanScreen && !isImageRatioWouldLeaveBlankSpace || isImageRatioWouldUseAllScreen;

            view.setScaleType(shouldCenterCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            if (shouldCenterCrop) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // by default both drawable drawing and scale are centered, so the top left corner is blank bitmap
                            // instead of drawing. In this case we want to drag to top right where the image drawing starts
                            RectF displayRect = view.getDisplayRect();
                            ((PhotoViewAttacher) view.getIPhotoViewImplementation()).onDrag(displayRect.left, displayRect.bottom);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                if (ii.imageVisibility == null) { // was nothing shown at all, so it must wait for current scale to be updated...
                    view.post(runnable);
                } else {
                    runnable.run();
                }
            }
            ii.imageVisibility = iv;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView view = new PhotoView(container.getContext());
        view.setDrawingCacheEnabled(false); // drawing cache consumes too much memory, we probably never use it
        container.addView(view);

        ItemInfo ii = new ItemInfo();
        ii.position = position;
        // Visibility starts null so the first finishUpdate always decodes this page; nothing is
        // decoded here.
        view.setTag(ii);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof PhotoView) {
            PhotoView imageView = (PhotoView) object;
            // The tag is cleared so a later finishUpdate pass skips this view.
            imageView.setTag(null);
            cleanImageView(imageView);
            container.removeView(imageView);
        }
    }

    /**
	 * Creates the drawable of the given resource, built of tiles when the bitmap is larger than
	 * {@link #MAX_BITMAP_SIZE}
	 * 
	 * @param containerWidth
	 *            the container width
	 * @param containerHeight
	 *            the container height
	 * @param res
	 *            the resources
	 * @param resId
	 *            the resource id
	 * @param iv the image visibility
	 * @return the large drawable ready to be consumed by the associated view
	 */
	private static Drawable createLargeDrawable(final int containerWidth, final int containerHeight, final Resources res, final int resId,
			final ImageVisibility iv) {
		final InputStream is = res.openRawResource(resId);
		BitmapRegionDecoder decoder;
		try {
			// The stream is reset afterwards when possible so the untiled path can decode it
			// again.
			decoder = BitmapRegionDecoder.newInstance(is, true);
			if (is.markSupported()) {
				is.reset();
			}
		} catch (IOException e) {
			e.printStackTrace();
			closeStream(is);
			return null;
		}

		final boolean foreground = iv == ImageVisibility.FOREGROUND;

		final long maxMemory = Runtime.getRuntime().maxMemory();
		// inSampleSize 2 halves both dimensions, a quarter of the memory. It is used only for
		// off-screen pages when maxMemory is at most 16 MiB; 0 is treated like 1, full size. The
		// options object is static and shared, so every call resets it.
		final boolean belowThreshold = maxMemory <= BACKGROUND_SCALE_THRESHOLD;

		// make a-priori large memory use optimization level for background images by loading them with larger scale factor
		// so when the bitmap is finally used it is much smaller, and will use less memory
		BITMAP_OPTIONS.inSampleSize = !foreground && belowThreshold ? 2 : 0;
		try {
			final int w = decoder.getWidth();
			final int h = decoder.getHeight();

			// Images up to 1024 in both dimensions are decoded whole. Larger ones are split into
			// tiles; for example, a 2500x3000 foreground page gives 3x3 tiles, and the last row
			// and column run to the image edge.
			if (w > MAX_BITMAP_SIZE || h > MAX_BITMAP_SIZE) {
				// background images are loaded as a single row of tiles
				final int rowCount = foreground ? (int) Math.ceil(h / (float) MAX_BITMAP_SIZE) : 1;
				final int colCount = (int) Math.ceil(w / (float) MAX_BITMAP_SIZE);

				 final BitmapDrawable[] drawables = new BitmapDrawable[colCount
                 * rowCount];
				for (int y = 0; y < rowCount; ++y) {
					final int top = y * MAX_BITMAP_SIZE;
					int bottom;
					if (foreground) {
						bottom = y == rowCount - 1 ? h : top + MAX_BITMAP_SIZE;
					} else {
						bottom = h;
						// Off-screen pages keep one row of full-height tiles, cut to the height
						// that fills the container at full width. For example, w=2500 in a
						// 1080x1920 container gives min(h, 4444).
						bottom = Math.min(bottom, (int) (containerHeight * ((float) w / containerWidth)));
					}
					for (int x = 0; x < colCount; ++x) {
						final int left = x * MAX_BITMAP_SIZE;
						final int right = x == colCount - 1 ? w : left + MAX_BITMAP_SIZE;

						final Rect rect = new Rect(left, top, right, bottom);

						final Bitmap b = decoder.decodeRegion(rect, BITMAP_OPTIONS);
						final BitmapDrawable d = new BitmapDrawable(res, b);
						// don't care about left/right since it's always LTR
						d.setGravity(GRAVITY_ALIGNED_TOP_LEFT);
						drawables[colCount * y + x] = d;
					}
				}

				// Each tile is inset by its source offset, divided by the sample size as the tiles
				// are, so the layers reassemble the page. Top-left gravity keeps every bitmap at its
				// inset corner instead of stretching it.
				final LayerDrawable drawable = new LayerDrawable(drawables);
				final int scale = Math.max(1, BITMAP_OPTIONS.inSampleSize);
				// set the correct location
				for (int i = 0; i < rowCount; ++i) {
					for (int j = 0; j < colCount; ++j) {
						drawable.setLayerInset(i * colCount + j, j * MAX_BITMAP_SIZE / scale, i * MAX_BITMAP_SIZE / scale, 0, 0);
					}
				}

				return drawable;
			}

			final Bitmap bitmap = BitmapFactory.decodeStream(is, null, BITMAP_OPTIONS);
			return new BitmapDrawable(res, bitmap);

		} finally {
			// Runs on every path, including the untiled one.
			decoder.recycle();
			closeStream(is);
		}
	}

	private static void closeStream(final InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clean image view, recycling the bitmaps of its drawable.
	 * 
	 * @param view
	 *            the image view
	 */
	private static void cleanImageView(final ImageView view) {
		try {
			final Drawable d = view.getDrawable();
			// Detached before recycling so the view never draws a recycled bitmap.
			view.setImageDrawable(null);
			// TODO maybe should ZERO pixels to avoid future re-use of a bitmap with old content
			if (d instanceof BitmapDrawable) {
				final Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
			} else if (d instanceof LayerDrawable) {
				final LayerDrawable layer = (LayerDrawable) d;
				final int numberOfLayers = layer.getNumberOfLayers();
				for (int i = 0; i < numberOfLayers; ++i) {
					// Every layer is cast to BitmapDrawable, as createLargeDrawable builds them.
					final Bitmap bitmap = ((BitmapDrawable) layer.getDrawable(i)).getBitmap();
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
		} catch (Exception e) {
			// This is a best effort theoretically this shouldn't happen
			e.printStackTrace();
		}
	}
}
