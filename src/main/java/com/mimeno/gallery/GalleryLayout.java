/*
 * Shows a paging gallery of up to three adapter views (previous, current, next) side by side,
 * shifted by the finger. All three are rebuilt from the adapter whenever the current position
 * changes. Stepping wraps round while the gallery is circular, and the first wrap during a move
 * tells the listener. A static reference to the last gallery created lets enlarge and ensmall
 * reach it. They swap the pages for one EnlargedView that takes drags as pans, until level 0
 * refills the pages.
 */
package com.mimeno.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.mimeno.utils.Config;

/**
 * 图片画廊: shows the page at mCurrentPosition with its neighbours beside it, taken from the adapter as
 * the gallery moves. The activity hands its touches to onGalleryTouchEvent: a drag past a quarter of the
 * width turns the page. enlarge/ensmall swap the current page for an EnlargedView (levels 1..3) that a
 * drag pans, level 0 brings the page back.
 */
public class GalleryLayout extends ViewGroup {
	/**
	 * Static, so every gallery shares it and it outlives the view; setAdapter resets it to 0.
	 */
	public static int mCurrentPosition = 0;
	/**
	 * The last gallery constructed; the static zoom entry points act only on it.
	 */
	private static GalleryLayout current;
	public String[] imgeURL;
	private Adapter adapter;
	private int paddingWidth = 0;
	private boolean isGalleryCircular = true;
	private GalleryStatusListener listener;
	private View[] pages = new View[3]; // previous, current, next
	private EnlargedView enlargedView;
	/**
	 * lastX and lastY hold the previous event for panning deltas; downX anchors the whole drag for
	 * paging.
	 */
	private float lastX, lastY, downX;
	/**
	 * Horizontal shift of the pages in pixels during a drag; 0 at rest.
	 */
	private int offsetX = 0;

	public interface GalleryStatusListener {
		void stopCircular();
	}

	public GalleryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		current = this;
	}

	public void setPaddingWidth(int width) {
		paddingWidth = width;
	}

	public void setIsGalleryCircular(boolean circular) {
		isGalleryCircular = circular;
	}

	public void setGalleryStatusListener(GalleryStatusListener listener) {
		this.listener = listener;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		mCurrentPosition = 0;
		fill();
	}

	/** position after a step, -1 when the gallery ends there */
	private int step(int position, int delta, boolean wrap) {
		int count = adapter.getCount();
		int p = position + delta;
		if (p < 0 || p >= count) {
			// Galleries that are not circular, and ones with fewer than two views, end here
			// instead of wrapping.
			if (!isGalleryCircular || count < 2) {
				return -1;
			}
			// Only real moves pass wrap=true; the neighbour lookups in fill pass false, so
			// building pages never counts as going round.
			if (wrap && listener != null) {
				listener.stopCircular(); // gone round once, from now on it ends at both sides
			}
			// With 5 views, 4 + 1 = 5 becomes (5+5)%5 = 0, and 0 - 1 = -1 becomes (-1+5)%5 = 4;
			// adding count first keeps the -1 case non-negative.
			p = (p + count) % count;
		}
		return p;
	}

	private void fill() {
		// Clears the pages and any enlarged view, which is why zoom level 0 comes back through
		// here.
		removeAllViews();
		enlargedView = null;
		pages[1] = adapter.getView(mCurrentPosition, null, this);
		// A missing neighbour leaves a null slot, which onLayout skips.
		int prev = step(mCurrentPosition, -1, false), next = step(mCurrentPosition, 1, false);
		pages[0] = prev < 0 ? null : adapter.getView(prev, null, this);
		pages[2] = next < 0 ? null : adapter.getView(next, null, this);
		for (View page : pages) {
			if (page != null) {
				addView(page);
			}
		}
		offsetX = 0;
		requestLayout();
	}

	private void move(int delta) {
		int p = step(mCurrentPosition, delta, true);
		// At an end of a non-circular gallery the page only springs back.
		if (p < 0) {
			offsetX = 0;
			requestLayout();
			return;
		}
		mCurrentPosition = p;
		// Stores the step's sign (-1 or 1) before fill and setText run.
		GalleryUtils.direction = delta;
		fill();
		GalleryUtils.setText();
		Config.Log("gallerydev", "GalleryLayout mCurrentPosition " + mCurrentPosition);
	}

	public void movePrevious() {
		move(-1);
	}

	public void moveNext() {
		move(1);
	}

	public static void enlarge(int level) {
		current.zoom(level);
	}

	public static void ensmall(int level) {
		current.zoom(level);
	}

	private void zoom(int level) {
		if (level <= 0) {
			fill();
			return;
		}
		Bitmap bitmap = GalleryUtils.getBitmapMap(getContext(), mCurrentPosition, imgeURL).get(GalleryUtils.imageposition);
		// Zoom needs the image in one of the two maps; otherwise nothing changes and the pages
		// stay.
		if (bitmap == null && GalleryUtils.getCachMap().get(GalleryUtils.imageposition) == null) {
			return; // not loaded yet
		}
		removeAllViews();
		// The EnlargedView gets level + 1, so level 1 passes 2.
		enlargedView = new EnlargedView(getContext(), imgeURL, mCurrentPosition, level + 1);
		addView(enlargedView);
		requestLayout();
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (enlargedView != null) {
				// Pans by the change since the last event, not since the down, moving
				// EnlargedView's static rect.
				EnlargedView.rect.offset((int) (event.getX() - lastX), (int) (event.getY() - lastY));
				enlargedView.invalidate();
			} else {
				// Paging uses the distance from the down point, so the pages track the finger
				// directly.
				offsetX = (int) (event.getX() - downX);
				requestLayout();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// While enlarged, a release only ends the pan; the page never changes.
			if (enlargedView == null) {
				int dx = (int) (event.getX() - downX);
				// On a 480 px gallery the threshold is 120 px: a release 150 px left of the down
				// point goes to the next page, while 100 px snaps back.
				if (dx < -getWidth() / 4) {
					moveNext();
				} else if (dx > getWidth() / 4) {
					movePrevious();
				} else {
					offsetX = 0;
					requestLayout();
				}
			}
			break;
		}
		// Every event is consumed once an adapter is set.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured to exactly the gallery's own size.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		if (enlargedView != null) {
			enlargedView.layout(0, 0, width, b - t);
			return;
		}
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] != null) {
				// Slot 0 sits one width plus padding to the left of the current page and slot 2
				// the same distance to its right. With width 480, padding 20 and offset -100,
				// pages land at -600, -100 and 400.
				int left = (i - 1) * (width + paddingWidth) + offsetX;
				pages[i].layout(left, 0, left + width, b - t);
			}
		}
	}
}
