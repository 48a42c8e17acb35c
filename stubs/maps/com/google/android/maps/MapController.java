/*
 * Plain stand-in for the Google Maps v1 device library (com.google.android.maps), which a phone provides and no
 * registry serves: compiled with the app so that its map screen runs on this host. No map is drawn.
 */
package com.google.android.maps;

/** Moves and zooms its MapView (at once, without animation). */
public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void animateTo(GeoPoint point) {
		map.center = point;
		map.requestLayout();
		map.invalidate();
	}

	public int setZoom(int zoomLevel) {
		map.zoom = Math.max(1, Math.min(21, zoomLevel));
		map.requestLayout();
		map.invalidate();
		return map.zoom;
	}
}
