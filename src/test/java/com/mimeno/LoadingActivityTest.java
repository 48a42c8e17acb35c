/*
 * Robolectric tests that drive LoadingActivity against StubServer and check where it leads. With
 * the server up, it hands MainActivity an intent whose login extra is true and starts
 * HeartBeatService. With the server down, it shows the network-error toast and then either opens
 * MainActivity without the flag or finishes. Each test starts from the @Before state: a closed app
 * on Wi-Fi. Launch.run advances a screen and returns the intent it starts next, or null when it
 * starts none.
 */
package com.mimeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.more.MoreActivity;
import com.mimeno.news.NewsActivity;

import stubs.Launch;
import stubs.StubServer;

/** J1: the launcher logs in with the stand-in and opens the five-tab main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
	/**
	 * The Robolectric application, used for prefs, the database path and the queue of started
	 * services and activities.
	 */
	private Application app;

	@Before
	public void phoneOnWifi() throws Exception {
		StubLogin.closedApp();
		app = RuntimeEnvironment.getApplication();
		StubLogin.phoneOnWifi(app);
	}

	@Test
	public void launchLogsInAndOpensFiveTabsWithTheLoginNews() throws Exception {
		StubServer.start();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The intent LoadingActivity starts next; a null here would fail at getComponent below.
		Intent next = Launch.run(loading, 60000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("login", false));
		assertTrue(loading.isFinishing());
		List<String> started = new ArrayList<String>(); // an earlier test's widget may start its service too
		// Drains the whole queue of started services, since more than one may be queued, and keeps
		// their class names. The assertion then prints the full list if HeartBeatService is
		// missing.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			started.add(service.getComponent().getClassName());
		}
		assertTrue(started.toString(), started.contains(HeartBeatService.class.getName()));

		// The launcher's own intent is passed on, so MainActivity sees the login extra.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Launch.run(main, 1000);
		assertEquals(5, Constant.tabHost.getTabWidget().getTabCount());
		assertTrue(main.getCurrentActivity() instanceof NewsActivity);
		final ListView list = (ListView) Constant.tabHost.getCurrentView().findViewById(R.id.newslist);
		// The expected title is the newest meixunlist row for the defaulttid saved in prefs; a
		// missing pref makes the tid "".
		Cursor c = DataBaseManager.getInstance().getDB(app).rawQuery(
				"select title from meixunlist where tid=? order by _id desc", // the newest, on screen
				new String[] { app.getSharedPreferences("mimenoPrefs", 0).getString("defaulttid", "") });
		assertTrue(c.moveToFirst());
		final String title = c.getString(0);
		c.close();
		// Idles the main looper until the list's texts contain that title, failing after 20 s.
		StubLogin.waitFor(() -> Launch.texts(list, new StringBuilder()).toString().contains(title));

		((RadioButton) Constant.group.findViewById(R.id.radio_button4)).performClick();
		assertTrue(main.getCurrentActivity() instanceof MoreActivity);
	}

	@Test
	public void anUpdateFromAnOlderDatabaseVersionOpensItWithEmptyTables() throws Exception {
		// The singleton's database is closed and closedApp clears its static handle, so the file
		// can be opened directly and the next getDB opens it again.
		DataBaseManager.getInstance().getDB(app).close();
		StubLogin.closedApp();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("mimeno.db").getPath(), null, 0);
		old.execSQL("insert into meixunlist (title) values ('old')");
		// Marking the file as version 2 makes the next getDB treat it as an older database. The
		// 'old' row inserted above must then be gone: count 0.
		old.setVersion(2);
		old.close();
		Cursor c = DataBaseManager.getInstance().getDB(app).rawQuery("select count(*) from meixunlist", null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		c.close();
	}

	@Test
	public void failedLoginSaysNetworkErrorAndOpensMainNotLoggedIn() throws Exception {
		// Logging in first leaves the app registered, so the launcher takes its login path;
		// stopping the server then makes that login fail.
		StubLogin.login(app);
		StubLogin.closedApp();
		StubServer.stop();
		Intent next = Launch.run(Robolectric.buildActivity(LoadingActivity.class).setup().get(), 60000);
		assertEquals(app.getString(R.string.neterror), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The default of true means the extra must be present and set to false.
		assertFalse(next.getBooleanExtra("login", true));
	}

	@Test
	public void failedFirstStartSaysNetworkErrorAndCloses() throws Exception {
		// With no earlier login the app is not registered, so a failed start leaves no next screen
		// and Launch.run returns null.
		StubServer.stop();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertNull(Launch.run(loading, 20000));
		assertEquals(app.getString(R.string.neterror), ShadowToast.getTextOfLatestToast());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void newVersionAsksAndAForcedOneLeavesTheApp() throws Exception {
		StubServer.stop();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Sending what 3 straight to the launcher's handler brings up the dialog titled hasnew.
		// The server is stopped, so only that dialog path runs.
		loading.handler.sendEmptyMessage(3);
		Launch.run(loading, 500);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.hasnew), shadowOf(ask).getTitle().toString());
		// The negative button of that dialog leaves the app: no next activity is started, and the
		// launcher is finishing.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(Launch.run(loading, 500));
		assertTrue(loading.isFinishing());
	}
}
