/*
 * Robolectric tests for NearByActivity's location paths against StubServer, checked through the
 * place labels and the local news list. The paths are a simulated GPS fix, a Wi-Fi BSSID lookup
 * with both providers off, a known GSM cell, and no position at all. The cell test then also runs
 * the launcher's login for a new user and reads the news tab's place. locatedAt warms the screen
 * up once with Config.ACTIVITYSTATE at 0, then restores 3, the value each test runs with. The last
 * test checks how the operator code is split.
 */
package com.mimeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeno.entity.LocalNews;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.Config;
import com.mimeno.utils.Tools;
import com.mimeno.utils.Utils;

import stubs.Launch;

/** J13: the nearby tab without a map, against the stand-ins (news server, reverse geocoding, network location). */
@RunWith(RobolectricTestRunner.class)
public class NearByActivityTest {
	/**
	 * The application, used for system services and prefs.
	 */
	private Application app;
	/**
	 * The location manager, whose shadow turns providers off or simulates fixes.
	 */
	private LocationManager lm;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StubLogin.login(app);
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Every test here runs with Config.ACTIVITYSTATE at 3, the value locatedAt also restores
		// after its warm-up.
		Config.ACTIVITYSTATE = 3;
	}

	public static Location fix(double lat, double lon) {
		// A GPS fix with 10 m accuracy, stamped with the current time.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * Opens the screen and hands it a GPS fix as soon as it starts locating. It waits 5 s for one, and the first
	 * opening loads many classes, so the screen is opened once before (without loading news).
	 */
	static <T extends Activity> T locatedAt(Class<T> screen, final double lat, final double lon) {
		Config.ACTIVITYSTATE = 0;
		// The warm-up instance goes through the whole lifecycle up to destroy before the measured
		// one is built.
		Robolectric.buildActivity(screen).setup().pause().stop().destroy();
		Config.ACTIVITYSTATE = 3;
		final LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(lat, lon)); // the last known position, should the screen's 5 s run out first
		// The controller stops after postCreate, so the fix can be posted to the main looper
		// before resume. It is delivered when the looper next runs, after resume has started
		// locating.
		ActivityController<T> c = Robolectric.buildActivity(screen).create().start().postCreate(null);
		new Handler(Looper.getMainLooper()).post(() -> shadowOf(lm).simulateLocation(fix(lat, lon)));
		return c.resume().visible().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView loaded(Activity a, int id) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		// Waits until the list has an adapter and at least one row; footers count too.
		StubLogin.waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
		return list;
	}

	/** No GPS or network provider: the position comes from the network lookup or stays unknown. */
	private NearByActivity withoutProviders(String bssid) {
		// With both providers off, the only input left is the BSSID set on the Wi-Fi connection
		// info below.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(bssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		return Robolectric.buildActivity(NearByActivity.class).setup().get();
	}

	@Test
	public void fixShowsItsPlaceAndNearestNewsFirstPagesOnAndOpensAnArticle() throws Exception {
		NearByActivity a = locatedAt(NearByActivity.class, 31.24, 121.49);
		final ListView list = loaded(a, R.id.localnews);
		// The fix at 31.24, 121.49 must give these place labels and put 外滩观景平台开放 first.
		assertEquals("上海市", text(a, R.id.place));
		assertEquals("上海市黄浦区人民大道", text(a, R.id.gpsplace));
		assertEquals("外滩观景平台开放", ((LocalNews) list.getItemAtPosition(0)).title);
		// Six counts five news rows plus the "more" footer.
		assertEquals(6, list.getCount());

		// "more" sends the same position and appends the next page nearest first; then none remain: no footer
		list.getAdapter().getView(5, null, list).findViewById(R.id.hotnews_more).performClick();
		StubLogin.waitFor(() -> list.getFooterViewsCount() == 0);
		// Ten rows with no footer: the five first rows plus five more. Row 5 is the first of the
		// new page.
		assertEquals(10, list.getCount());
		assertEquals("网友：天坛公园晨练人多", ((LocalNews) list.getItemAtPosition(5)).title);

		// An item click at position 0 with no view must still open the article with id "l4".
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsBodyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("l4", open.getStringExtra("id"));
	}

	@Test
	public void wifiLookupLocatesWhenNoProviderIs() throws Exception {
		// The lookup must place this BSSID in 深圳市.
		NearByActivity a = withoutProviders("00:1a:2b:3c:4d:02");
		loaded(a, R.id.localnews);
		assertEquals("深圳市", text(a, R.id.place));
		// onKeyDown returns false for volume up, so unhandled keys go on.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void knownCellWithoutGpsGetsItsCitysNewsAndWeather() throws Exception {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(6188, 40961); // a cell in Shanghai
		shadowOf(phone).setCellLocation(cell);
		// The operator code 46000 is set together with the cell, so the lookup has both.
		shadowOf(phone).setNetworkOperator("46000");
		NearByActivity a = withoutProviders("00:1a:2b:3c:4d:ff");
		loaded(a, R.id.localnews);
		assertEquals("上海", text(a, R.id.place));

		// a new user starting there: the launcher's login brings that city's weather to the news tab
		app.getSharedPreferences("mimenoPrefs", 0).edit().clear().commit();
		StubLogin.closedApp();
		Intent main = Launch.run(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 60000);
		Activity news = Robolectric.buildActivity(MainActivity.class, main).setup().get().getCurrentActivity();
		// The news tab's place label must name the cell's city after the launcher's login.
		assertEquals("上海", text(news, R.id.mainplace));
	}

	@Test
	public void theOperatorsCodesAreReadWithEveryDigit() throws Exception {
		// For "310260", both Utils and Tools must read the mnc as all three of its digits, "260".
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
		assertEquals("260", new Utils().getNetworkOperator(app).get("mnc"));
		assertEquals("260", Tools.getOperator(app).get("mnc"));
	}

	@Test
	public void noFixFallsBackToTheServersPlace() throws Exception {
		// With an unknown BSSID and no providers, the place comes from the server's answer.
		NearByActivity a = withoutProviders("00:1a:2b:3c:4d:ff");
		loaded(a, R.id.localnews);
		assertEquals("北京", text(a, R.id.place));
		assertEquals("北京市东城区东单", text(a, R.id.gpsplace));
	}
}
