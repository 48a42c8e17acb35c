/*
 * Plain stand-in for the Google Maps v1 device library (com.google.android.maps), which a phone provides and no
 * registry serves: compiled with the app so that its map screen runs on this host. No map is drawn.
 */
package com.google.android.maps;

/** One marker of an ItemizedOverlay. */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
