/*
 * Runs the nearby-with-map screen end to end under Robolectric in one ordered scenario. It signs
 * in, places the device at a coordinate and waits for the first news list, then switches to the
 * map and checks two overlays: index 0 holds the "my position" marker and index 1 the news
 * markers. It then checks the juhe list, re-locating and the share dialog. The steps share one
 * activity and one map, so each switch builds on the screen state the step before it left. The
 * markers helper returns null until overlay i exists, which lets the polled conditions run before
 * the map has filled.
 */
package com.mimeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.mimeno.entity.LocalNews;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.ui.MyItemizedOverlay;

/** J14: the nearby tab with the map (maps stand-in), against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class TempNearByActivityTest {
	@Test
	public void mapShowsMyPositionAndMarkersWhosePopupOpensTheItem() throws Exception {
		StubLogin.login(RuntimeEnvironment.getApplication());
		final TempNearByActivity a = NearByActivityTest.locatedAt(TempNearByActivity.class, 39.95, 116.41);
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		ListView list = NearByActivityTest.loaded(a, R.id.localnews1);
		assertEquals("网友：雍和宫附近雪景很美", ((LocalNews) list.getItemAtPosition(0)).title);
		final MapView map = (MapView) a.findViewById(R.id.map_view);
		StubLogin.waitFor(() -> markers(map, 0) != null && markers(map, 0).size() == 1);
		assertEquals("我的位置", markers(map, 0).getItem(0).getTitle());
		// Latitudes are stored in E6 form, so the 39.95 passed to locatedAt reads back as 39.95 ×
		// 1,000,000 = 39950000.
		assertEquals(39950000, markers(map, 0).getItem(0).getPoint().getLatitudeE6());

		// to the map: the markers of the items with coordinates come, and the focus cycles through them
		a.findViewById(R.id.reverse).performClick();
		// The second overlay comes only after the switch to the map, so its count of 2 shows the
		// news markers have arrived.
		StubLogin.waitFor(() -> map.getOverlays().size() == 2);
		MyItemizedOverlay items = markers(map, 1);
		assertEquals(10, items.size());
		final View popup = a.findViewById(R.id.map_bubbleTitle);
		StubLogin.waitFor(() -> popup.isShown());
		final String first = NearByActivityTest.text(a, R.id.map_bubbleTitle);
		// Capturing the first popup title and then waiting for a different one shows the focus
		// moves on without any input.
		StubLogin.waitFor(() -> !first.equals(NearByActivityTest.text(a, R.id.map_bubbleTitle)));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // a touch stops the cycling
		// The title is read after the touch has stopped the cycling, so it still names the marker
		// the popup button opens.
		String shown = NearByActivityTest.text(a, R.id.map_bubbleTitle);
		a.findViewById(R.id.map_bubblebtn).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsBodyActivity.class.getName(), open.getComponent().getClassName());
		// Maps the shown popup title back to a marker index, so its msgid can be compared with the
		// "id" extra of the started intent.
		int shownItem = -1;
		for (int i = 0; i < items.size(); i++)
			if (items.getItem(i).getTitle().equals(shown))
				shownItem = i;
		assertEquals(items.getItem(shownItem).localNews.msgid, open.getStringExtra("id"));

		// the juhe list holds the map's items and opens them too
		a.findViewById(R.id.sale).performClick();
		ListView juhe = (ListView) a.findViewById(R.id.localnews2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.juhe).getVisibility());
		juhe.performItemClick(null, 0, 0);
		assertEquals(((LocalNews) juhe.getItemAtPosition(0)).msgid, shadowOf(a).getNextStartedActivity().getStringExtra("id"));

		// re-locate moves "my position", and the share entry opens the share dialog
		a.findViewById(R.id.regps).performClick();
		shadowOf(lm).simulateLocation(NearByActivityTest.fix(31.23, 121.47));
		// The new coordinate 31.23 becomes 31230000 in E6 form; polling is needed because the
		// marker moves after the location update is delivered.
		StubLogin.waitFor(() -> markers(map, 0).getItem(0).getPoint().getLatitudeE6() == 31230000);
		a.findViewById(R.id.sidedit).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	private static MyItemizedOverlay markers(MapView map, int i) {
		java.util.List<Overlay> o = map.getOverlays();
		return o.size() > i ? (MyItemizedOverlay) o.get(i) : null;
	}
}
