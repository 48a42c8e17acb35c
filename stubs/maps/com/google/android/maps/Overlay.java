/*
 * Plain stand-in for the Google Maps v1 device library (com.google.android.maps), which a phone provides and no
 * registry serves: compiled with the app so that its map screen runs on this host. No map is drawn.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map; the MapView draws its overlays in list order and offers them taps. */
public abstract class Overlay {
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
