/*
 * Places an adapter's views side by side, each as wide as the gallery and separated by
 * mPaddingWidth, and pages between them by scrolling its own content. During a drag the offset
 * follows the finger directly. On release a target page is chosen from position and speed; moveTo
 * starts the Scroller, and computeScroll applies each animation step. The Config flags are shared
 * with the host and are cleared on every release. mCurrentPosition changes when the snap starts,
 * not when it ends.
 */
package com.mimeno.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.mimeno.utils.Config;

/**
 * Side-by-side pages, one screen wide each, taken once from an adapter. The host activity decides
 * when a gesture is horizontal and then hands its events to onGalleryTouchEvent; the drag starts at
 * Config.event1X. On release the gallery snaps to the nearest (or flung-to) page.
 */
public class FlingGallery extends ViewGroup {
	public int mCurrentPosition = 0;
	private int mPaddingWidth = 0;
	private boolean mIsGalleryCircular = true;
	private float mLastX;
	private boolean mDragging = false;
	private VelocityTracker mVelocityTracker;
	private Scroller mScroller;
	private GetCurrent mGetCurrent;

	public interface GetCurrent {
		void onCurrentChanged();
	}

	public FlingGallery(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public void setPaddingWidth(int width) {
		mPaddingWidth = width;
	}

	public void setIsGalleryCircular(boolean circular) {
		mIsGalleryCircular = circular;
	}

	public void setGetCurrent(GetCurrent getCurrent) {
		mGetCurrent = getCurrent;
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		mCurrentPosition = 0;
		scrollTo(0, 0);
	}

	/**
	 * The page stride; it is 0 before the first layout, which the target calculation guards
	 * against.
	 */
	private int pageWidth() {
		return getWidth() + mPaddingWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i starts at i times (width + padding): a width of 480 and padding of 20 put
			// child 2 at 1000.
			int left = i * (width + mPaddingWidth);
			getChildAt(i).layout(left, 0, left + width, b - t);
		}
		// Realigns to the current page only when the size has changed and no drag or animation is
		// running, so a layout pass does not cut into a gesture.
		if (changed && !mDragging && mScroller.isFinished()) {
			scrollTo(mCurrentPosition * (width + mPaddingWidth), 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				mDragging = true;
				mScroller.forceFinished(true);
				// The first event of a drag measures from Config.event1X rather than from this
				// event, so any movement made before the host handed over is not lost.
				mLastX = Config.event1X;
			}
			int x = getScrollX() + (int) (mLastX - event.getX());
			int max = (getChildCount() - 1) * pageWidth();
			// Overscroll is capped at a third of the width past either end: a width of 480, three
			// pages and no padding give a range of -160 to 1120.
			scrollTo(Math.max(-getWidth() / 3, Math.min(x, max + getWidth() / 3)), 0);
			mLastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			Config.isHorizontal = false;
			Config.isVertical = false;
			// Rounds to the nearest page: a width of 480 and a scroll of 700 give (700+240)/480 =
			// 1. A fling faster than 500 px/s moves one page unless the rounding already did: a
			// rightward fling goes to the previous page, a leftward one to the next.
			int target = pageWidth() > 0 ? (getScrollX() + pageWidth() / 2) / pageWidth() : mCurrentPosition;
			if (velocity > 500 && target >= mCurrentPosition) {
				target = mCurrentPosition - 1;
			} else if (velocity < -500 && target <= mCurrentPosition) {
				target = mCurrentPosition + 1;
			}
			moveTo(target);
			break;
		default:
			break;
		}
		return true;
	}

	private void moveTo(int target) {
		int count = getChildCount();
		if (target < 0 || target >= count) {
			// Out-of-range targets wrap when the gallery is circular (-1 with four pages gives 3)
			// and are clamped otherwise; an empty gallery ends at 0.
			target = mIsGalleryCircular && count > 0 ? (target + count) % count : Math.max(0, Math.min(target, count - 1));
		}
		mScroller.startScroll(getScrollX(), 0, target * pageWidth() - getScrollX(), 0, 300);
		invalidate();
		// The listener fires only on a real page change, as the 300 ms animation begins.
		boolean changed = target != mCurrentPosition;
		mCurrentPosition = target;
		if (changed && mGetCurrent != null) {
			mGetCurrent.onCurrentChanged();
		}
	}
}
