/*
 * Runs HeartBeatService and NotificationService under Robolectric as the system would, moving the
 * main looper's virtual clock to fire their timed work. It then checks broadcasts, notifications,
 * database rows and preferences. setUp logs in before each test, and localTime shifts the default
 * time zone so that the services see a chosen hour; tearDown restores the zone. The other tests
 * drive single pieces directly: the heartbeat request XML, decompression of a truncated zlib
 * answer, and the heartbeat and news-flash parsers.
 */
package com.mimeno;

import static com.mimeno.StubLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.dataservice.HeartBeatParser;
import com.mimeno.dataservice.KuaiBaoParser;
import com.mimeno.entity.HeartBeatInfo;
import com.mimeno.more.MoreActivity;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.Utils;

/** Heartbeat (J21) and news-flash notifications (J22), run as Android runs services, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
	private Application app;
	private SharedPreferences prefs;
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("mimenoPrefs", 0);
		StubLogin.login(app);
		zone = TimeZone.getDefault();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** The services read the time of day from Calendar: a time zone in which it is now hour:30. */
	private static void localTime(int hour) {
		// Computes the offset from now's UTC time of day to hour:30, modulo one day. At 10:00 UTC
		// with hour 12 it is 45,000,000 - 36,000,000 = 9,000,000 ms, that is +2:30.
		long offset = (hour * 3600000L + 1800000L - System.currentTimeMillis() % 86400000L) % 86400000L;
		// An offset above 12 hours becomes the same time of day with a negative offset, so +14:00
		// turns into -10:00; negative results stay as they are.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "test"));
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	private long span() {
		// The span preference holds seconds; parseLong throws if it was never set.
		return Long.parseLong(prefs.getString("heartbeatspan", "")) * 1000;
	}

	/**
	 * With the service started at 12:30, it must stay quiet for one span minus a second and
	 * broadcast 10002 in the last second, after 10001, leaving rows in meixunlist. Confirming
	 * MoreActivity's exit dialog must then stop the service and finish the activity.
	 */
	@Test
	public void heartbeatRunsAtTheServersSpanStoresNewsAndIsStoppedByTheExitDialog() throws Exception {
		// the session follows a column whose news the app has not seen, and the channel list is empty
		new Utils().getResponseStr(app, "<req cmd=\"describegzhcategory\" pid=\"4.2\" sessionid=\""
				+ prefs.getString("sessionid", "") + "\" ids=\"201\" type=\"2\"/>", null);
		// Resetting the stamps and emptying meixunlist means any rows counted later come from the
		// heartbeat.
		prefs.edit().putString("mymsgstamp", "1").putString("msgstamp", "").commit();
		SQLiteDatabase db = DataBaseManager.getInstance().getDB(app);
		db.execSQL("delete from meixunlist");
		localTime(12);
		Robolectric.buildService(HeartBeatService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(span() - 1000));
		assertFalse(broadcasts().contains("10002"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(() -> broadcasts().contains("10002"));
		assertTrue(broadcasts().indexOf("10001") < broadcasts().indexOf("10002"));
		// indexOf gives -1 for a missing 10001, which would still pass the check above, so its
		// presence is asserted separately.
		assertTrue(broadcasts().contains("10001"));
		Cursor c = db.rawQuery("select count(*) from meixunlist", null);
		c.moveToFirst();
		assertTrue(c.getInt(0) > 0);
		c.close();

		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HeartBeatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(more.isFinishing());
	}

	/**
	 * The stored URL already holds &amp; and a quote. The heartbeat request must still parse, and
	 * the item's url attribute must come out with a plain & and the quote; if &amp; were escaped
	 * again, the parsed value would keep &amp;.
	 */
	@Test
	public void aBookmarkedUrlWithAQuoteGoesIntoAWellFormedHeartbeat() throws Exception {
		// as NewsBodyActivity stores a bookmark: its url's ampersands already escaped
		DataBaseManager.getInstance().getDB(app).execSQL("insert into historymark (id,time,isread,url) values (?,?,?,?)",
				new Object[] { "1001", "2026年12月16日  10:00:00", "3", "http://s.newsapp.example/a?x=1&amp;q=\"b\"" });
		Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
				new StringReader(new HeartBeatInfo(app).getRequestStr()))).getElementsByTagName("item").item(0);
		assertEquals("http://s.newsapp.example/a?x=1&q=\"b\"", item.getAttribute("url"));
	}

	/**
	 * At 3:30 local time, three spans plus a real one-second pause and a final idle must bring no
	 * 10002 broadcast.
	 */
	@Test
	public void noHeartbeatOutsideTheHours() throws Exception {
		localTime(3);
		Robolectric.buildService(HeartBeatService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(span() * 3));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(broadcasts().contains("10002"));
	}

	/**
	 * From 12:30 the service posts nothing for 59 minutes and exactly one notification once the
	 * hour is up. It has id 1 and shows the flash title, and its tap intent opens NewsBodyActivity
	 * with where "widget" and id "1008".
	 */
	@Test
	public void theHourlyNewsFlashIsPostedAndOpensItsArticle() throws Exception {
		localTime(12);
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
		assertEquals(0, shadowOf(nm).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getNotification(1);
		// apply inflates the RemoteViews into a real view so the shown text can be read.
		View shown = n.contentView.apply(app, null);
		assertEquals("上海推出智慧交通新应用", ((TextView) shown.findViewById(R.id.text)).getText().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NewsBodyActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("widget", tap.getStringExtra("where"));
		assertEquals("1008", tap.getStringExtra("id"));
	}

	/**
	 * Two starts followed by destroy must leave neither the first wake lock nor the latest one
	 * held.
	 */
	@Test
	public void aSecondStartHoldsNoSecondWakeLock() throws Exception {
		ServiceController<NotificationService> s = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		s.startCommand(0, 2).destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld() || first.isHeld());
	}

	@Test
	public void aCutShortAnswerEndsTheRequest() throws Exception {
		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(zlib);
		out.write("<resp ret=\"0\"/>".getBytes("UTF-8"));
		out.close();
		// A zlib stream ends with a 4-byte Adler-32 checksum. Dropping it keeps all the compressed
		// data but leaves the stream unfinished, and decompress must still return the whole text.
		final byte[] cut = Arrays.copyOf(zlib.toByteArray(), zlib.size() - 4); // without its checksum
		// The call runs on a daemon thread with a 10-second limit, so a decompress that blocks
		// fails with a timeout instead of hanging the run.
		FutureTask<byte[]> read = new FutureTask<byte[]>(() -> new Utils().decompress(cut));
		Thread t = new Thread(read);
		t.setDaemon(true);
		t.start();
		assertEquals("<resp ret=\"0\"/>", new String(read.get(10, TimeUnit.SECONDS), "UTF-8"));
	}

	@Test
	public void noNewsFlashWhenTurnedOffInTheSettings() throws Exception {
		// "1" is what SettingActivity stores for the second choice of the news-flash setting; with
		// it set, two hours bring no notification.
		prefs.edit().putString("kbsetting", "1").commit();
		localTime(12);
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
	}

	/**
	 * Inserts six top rows, two in tid 5 and four in tid 1. Parsing an empty response trims tid 1
	 * to three and leaves both tid 5 rows.
	 */
	@Test
	public void heartbeatTrimsTheTopRowsOfTheDefaultChannelOnly() throws Exception {
		SQLiteDatabase db = DataBaseManager.getInstance().getDB(app);
		for (String tid : new String[] { "5", "5", "1", "1", "1", "1" })
			db.execSQL("insert into meixunlist(title,brief,tid,top) values('t','b',?,'1')", new Object[] { tid });
		new Utils().parseResponseStr(app, "<resp/>", new HeartBeatParser(app));
		String tops = "select count(*) from meixunlist where top='1' and tid=?";
		assertEquals(3, DatabaseUtils.longForQuery(db, tops, new String[] { "1" }));
		assertEquals(2, DatabaseUtils.longForQuery(db, tops, new String[] { "5" }));
	}

	/**
	 * k1 carries a related group and k2 an escaped ampersand. The group label and link text land
	 * in relatemark under k1, and k2's title arrives as T&2 in both nodemark and meixunlist, so
	 * each flash keeps its own rows.
	 */
	@Test
	public void newsFlashesKeepTheirOwnNodesAndRelatedNews() throws Exception {
		new Utils().parseResponseStr(app, "<resp ret=\"0\"><cnt id=\"k1\" tid=\"1\"><c type=\"1\">T1</c>"
				+ "<g txt=\"相关\"><c type=\"6\" ltp=\"1\" lid=\"r1\">R1</c></g></cnt>"
				+ "<cnt id=\"k2\" tid=\"1\"><c type=\"1\">T&amp;2</c></cnt></resp>",
				new KuaiBaoParser(app, new Handler(Looper.getMainLooper())));
		SQLiteDatabase db = DataBaseManager.getInstance().getDB(app);
		String relates = "select group_concat(txt) from relatemark where id=?";
		assertEquals("相关,R1", DatabaseUtils.stringForQuery(db, relates, new String[] { "k1" }));
		assertEquals("T&2", DatabaseUtils.stringForQuery(db, "select group_concat(txt) from nodemark where id=?", new String[] { "k2" }));
		assertEquals("T&2", DatabaseUtils.stringForQuery(db, "select title from meixunlist where msgid=?", new String[] { "k2" }));
	}
}
