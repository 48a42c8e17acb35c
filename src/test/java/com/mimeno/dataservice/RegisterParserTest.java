package com.mimeno.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mimeno.StubLogin;
import com.mimeno.entity.ImsgManager;
import com.mimeno.entity.NewsInfo;

/** reg and login answers of the news server's stand-in, read by RegisterParser into the prefs and meixunlist. */
@RunWith(RobolectricTestRunner.class)
public class RegisterParserTest {
	private Application app;
	private final MimeNoDataService service = new MimeNoDataService();
	private final List<Integer> said = new ArrayList<Integer>();

	@Before
	public void register() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StubLogin.login(app); // not registered yet: reg
	}

	@Test
	public void loginAnswerFillsThePrefsAndTheNewsList() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("mimenoPrefs", 0);
		assertTrue(prefs.getBoolean("hasreg", false));
		// channels, the default one first; the picture channel has type 3
		Map<Integer, String[]> tab = service.getParsedMap(app, "tab");
		assertEquals(8, tab.size());
		assertEquals("1", tab.get(0)[0]);
		assertEquals("要闻", tab.get(0)[2]);
		assertEquals("3", tab.get(7)[1]);
		// five days of weather of the city of the (unknown) position: the first one
		Map<Integer, String[]> weather = service.getParsedMap(app, "weather");
		assertEquals(5, weather.size());
		assertEquals("101010100", weather.get(0)[11]);
		// headlines of two channels, and the columns to follow
		Map<String, ImsgManager.ImsgInfo[]> imsgs = new ImsgManager().getImsgInfo(app);
		assertEquals(4, imsgs.get("1").length);
		assertEquals(2, imsgs.get("4").length);
		assertEquals(3, prefs.getString("at", "").split("<item>").length);
		// the default channel's first page, its pinned row first
		assertEquals("1", prefs.getString("defaulttid", ""));
		List<NewsInfo> news = service.getNewsList(app, "1");
		assertEquals(10, news.size());
		assertEquals("北京发布冬季供暖新举措", news.get(0).getTitle());
		assertEquals("1", news.get(0).getTop());

		// the next start logs in: same session, nothing new, so no row twice
		String session = prefs.getString("sessionid", "");
		service.doPost(app, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				said.add(msg.what);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1]", said.toString());
		assertEquals(session, prefs.getString("sessionid", ""));
		assertEquals(10, service.getNewsList(app, "1").size());
	}

	@Test
	public void loginTrimsTheTopRowsOfTheDefaultChannelOnly() throws Exception {
		SQLiteDatabase db = DataBaseManager.getInstance().getDB(app);
		for (String tid : new String[] { "5", "5", "1", "1", "1", "1" })
			db.execSQL("insert into meixunlist(title,brief,tid,top) values('t','b',?,'1')", new Object[] { tid });
		service.doLogin(app, new Handler(Looper.getMainLooper()));
		String tops = "select count(*) from meixunlist where top='1' and tid=?";
		assertEquals(3, DatabaseUtils.longForQuery(db, tops, new String[] { "1" }));
		assertEquals(2, DatabaseUtils.longForQuery(db, tops, new String[] { "5" }));
	}
}
