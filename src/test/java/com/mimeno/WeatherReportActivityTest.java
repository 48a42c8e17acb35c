/*
 * Checks the weather screen under Robolectric after sign-in. It checks the weather already stored
 * for the default city, waits out a refresh and checks the city is unchanged. It then picks a
 * province and a city in two list dialogs and waits for that city's forecast to replace the shown
 * one.
 */
package com.mimeno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J15: the weather screen, against the news server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherReportActivityTest {
	@Test
	public void showsTheStoredWeatherRefreshesAndShowsAChosenCity() throws Exception {
		StubLogin.login(RuntimeEnvironment.getApplication());
		final WeatherReportActivity a = Robolectric.buildActivity(WeatherReportActivity.class).setup().get();
		assertEquals("北京", NearByActivityTest.text(a, R.id.selectcity));
		assertEquals("晴", NearByActivityTest.text(a, R.id.todaydesc));
		assertEquals("小雪", NearByActivityTest.text(a, R.id.next2des));

		a.findViewById(R.id.refweather).performClick();
		// The refresh opens a dialog; waiting until the latest one is no longer showing marks the
		// end of the refresh.
		StubLogin.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("北京", NearByActivityTest.text(a, R.id.selectcity));

		// province, then city, from assets/results.xml
		a.findViewById(R.id.selectcity).performClick();
		// The first dialog lists provinces and the second that province's cities; these positions
		// lead to 深圳 in the bundled data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		StubLogin.waitFor(() -> "深圳".equals(NearByActivityTest.text(a, R.id.selectcity)));
		assertEquals("东北风2级", NearByActivityTest.text(a, R.id.todaywind));
		assertEquals("小雨", NearByActivityTest.text(a, R.id.next3des));
	}
}
