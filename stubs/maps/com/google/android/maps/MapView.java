/*
 * Plain stand-in for the Google Maps v1 device library (com.google.android.maps), which a phone provides and no
 * registry serves: compiled with the app so that its map screen runs on this host. No map is drawn.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewGroup that draws no map: it draws its overlays and lays out its child views at their points, projected
 * plainly (256 << zoom pixels for 360 degrees, both ways) around the centre that its MapController sets.
 */
public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/** A child view placed at a point of the map (at the map's centre when the point is null). */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
		}
	}

	public void setBuiltInZoomControls(boolean on) {
		// no map is drawn, and so no controls
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	Point toPixels(GeoPoint p) {
		double scale = (256 << zoom) / 360e6;
		return new Point(getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - center.getLongitudeE6()) * scale),
				getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - center.getLatitudeE6()) * scale));
	}

	private GeoPoint fromPixels(int x, int y) {
		double scale = (256 << zoom) / 360e6;
		return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale),
				center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			Point p = lp instanceof LayoutParams && ((LayoutParams) lp).point != null
					? toPixels(((LayoutParams) lp).point) : new Point(getWidth() / 2, getHeight() / 2);
			// BOTTOM_CENTER (the only alignment used): the view's bottom centre sits on the point
			child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(p, this))
					break;
		}
		return isClickable();
	}
}
