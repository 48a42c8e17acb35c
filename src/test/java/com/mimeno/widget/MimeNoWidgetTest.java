/*
 * Robolectric tests of the MimeNoWidget home-screen widget. Each test logs in, clears TempData and
 * creates one widget instance through the shadow AppWidgetManager. Robolectric only records
 * services that are started, so runStartedServices builds and runs them by hand. The rotation is
 * observed by advancing the main looper in 5-second steps and reading the widget's title and
 * user_icon views through the widget id.
 */
package com.mimeno.widget;

import static com.mimeno.StubLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mimeno.HeartBeatService;
import com.mimeno.LoadingActivity;
import com.mimeno.R;
import com.mimeno.StubLogin;
import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.entity.TempData;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.SdCard;

/** The home-screen widget (J23): added, rotating, tapped and removed through the broadcasts Android sends. */
@RunWith(RobolectricTestRunner.class)
public class MimeNoWidgetTest {
	private Application app;
	private AppWidgetManager widgets;
	private int id;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StubLogin.login(app);
		TempData.cleanAll();
		widgets = AppWidgetManager.getInstance(app);
		// The id of the created widget, which title() and icon() use to fetch the views currently
		// applied to it.
		id = shadowOf(widgets).createWidget(MimeNoWidget.class, R.layout.widget);
	}

	private void deliver(String action) {
		// setClass makes the broadcast explicit to the widget class. Idling the main looper then
		// runs its onReceive and any work it posted.
		app.sendBroadcast(new Intent(action).setClass(app, MimeNoWidget.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the started services the way Android would. */
	private Set<String> runStartedServices() throws Exception {
		Set<String> started = new HashSet<String>();
		// The queue is polled again after each service runs, so a service started by another one
		// is run in the same loop. The method returns the class names of the services it ran.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			started.add(i.getComponent().getClassName());
			org.robolectric.Robolectric.buildService(Class.forName(i.getComponent().getClassName())
					.asSubclass(android.app.Service.class), i).create().startCommand(0, 1);
		}
		return started;
	}

	private String title() {
		return ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.title)).getText().toString();
	}

	private int icon() {
		return shadowOf(widgets).getViewFor(id).findViewById(R.id.user_icon).getVisibility();
	}

	@Test
	public void addedItLogsInRotatesTheNewsOpensTheTappedOneAndRemovedItStops() throws Exception {
		deliver(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		waitFor(() -> TempData.loginsuccess);
		// the login's answer starts the heartbeat, and the widget's service again
		final Set<String> started = new HashSet<String>();
		// addAll is true only on a poll that brings a name not seen before, so the check succeeds
		// on the poll that first adds HeartBeatService.
		waitFor(() -> started.addAll(runStartedServices()) && started.contains(HeartBeatService.class.getName()));
		assertTrue(started.contains(WidgetUpdateService.class.getName()));
		String first = title();
		assertTrue(first.length() > 0);
		assertTrue(((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.date)).getText().length() > 0);
		// Advancing the looper clock by 5 seconds must bring the next news into the title.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		String second = title();
		assertNotEquals(first, second);

		shadowOf(widgets).getViewFor(id).findViewById(R.id.widget).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsBodyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("widget", open.getStringExtra("where"));
		SQLiteDatabase db = DataBaseManager.getInstance().getDB(app);
		// Tapping the widget must mark the news it was showing as read (isread "1") in meixunlist.
		Cursor c = db.rawQuery("select isread from meixunlist where title=?", new String[] { second });
		c.moveToFirst();
		assertEquals("1", c.getString(0));
		c.close();

		// Disabling the last widget must stop WidgetUpdateService first and then HeartBeatService,
		// and must store "0" under the "widget" key.
		deliver(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(HeartBeatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("0", app.getSharedPreferences("mimenoPrefs", 0).getString("widget", ""));
	}

	@Test
	public void rotatesFromTheNewestOnWithEachCachedThumbnail() throws Exception {
		for (String pic : new String[] { "n1.png", "n2.png" }) { // thumbnails the news list saved
			Files.copy(getClass().getResourceAsStream("/stubs/img/" + pic), new File(SdCard.getNewsListImgPath(), pic).toPath());
		}
		runStartedServices(); // the rotation that adding the widget started
		// The titles are expected newest first, one every 5 seconds.
		String[] titles = { "北京发布冬季供暖新举措", "经济数据显示消费稳步回升", "新款手机发布会今晚举行" };
		int[] icons = { View.VISIBLE, View.GONE, View.VISIBLE };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], title());
			assertEquals(icons[i], icon());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
	}

	@Test
	public void withTheDefaultNewsReadAndNoHeadlineItShowsTheNewestAnyway() throws Exception {
		runStartedServices();
		SQLiteDatabase db = DataBaseManager.getInstance().getDB(app);
		// Every row is marked read, "top" is cleared, and an unread row is added under tid 120.
		// The widget is still expected to show the newest default news.
		db.execSQL("update meixunlist set isread=1, top=null");
		db.execSQL("insert into meixunlist (tid, title, brief) values ('120', '其他频道未读', '')");
		StubLogin.closedApp(); // the widget reads its rows anew
		// The service is built and started directly, without going through startService.
		org.robolectric.Robolectric.buildService(WidgetUpdateService.class).create().startCommand(0, 1);
		assertEquals("北京发布冬季供暖新举措", title());
	}

	@Test
	public void withNoNewsItSaysSoAndATapOpensTheApp() throws Exception {
		// With meixunlist empty, the widget must show "无滚动新闻", and a tap must open LoadingActivity
		// rather than an article.
		DataBaseManager.getInstance().getDB(app).execSQL("delete from meixunlist");
		app.startService(new Intent(app, WidgetUpdateService.class));
		runStartedServices();
		assertEquals("无滚动新闻", title());
		shadowOf(widgets).getViewFor(id).findViewById(R.id.widget).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
