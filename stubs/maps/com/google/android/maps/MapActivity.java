/*
 * Plain stand-in for the Google Maps v1 device library (com.google.android.maps), which a phone provides and no
 * registry serves: compiled with the app so that its map screen runs on this host. No map is drawn.
 */
package com.google.android.maps;

import android.app.Activity;

/** An Activity that shows a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
