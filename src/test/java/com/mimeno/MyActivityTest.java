/*
 * Robolectric tests for MyActivity's pages over StubServer. Picking every column on the first view
 * and pressing start fills list1; tapping a row's icon opens one column; the settings list toggles
 * subscriptions; a leftward swipe opens the hot page with keyword history, a keyword grid and
 * search results. Helpers wrap the repeated steps: rows polls a list's count minus its footers,
 * text and more build an adapter row and read a view from it, tap performs an item click, and
 * swipe dispatches a drag. Each test logs in before the activity is built, with
 * TempData.screenWidth set to 320.
 */
package com.mimeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mimeno.dataservice.GetGzhuParser;
import com.mimeno.dataservice.PaserKeywordsXml;
import com.mimeno.entity.TempData;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.Tools;
import com.mimeno.utils.Utils;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
	/**
	 * Set in setUp and used to send broadcasts, read prefs and read started activities.
	 */
	private Application app;
	/**
	 * The activity under test, fully set up before each test.
	 */
	private MyActivity a;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Login runs first, so the activity is built with a session already saved in prefs.
		StubLogin.login(app);
		TempData.screenWidth = 320;
		a = Robolectric.buildActivity(MyActivity.class).setup().get();
	}

	/** Waits until the list shows n rows besides its footer. */
	private static void rows(final ListView list, final int n) throws Exception {
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Footers are subtracted, so n counts only item rows. For example, ten items with
				// the "more" footer give 11 − 1 = 10, and ten items without it also give 10.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == n;
			}
		});
	}

	private static String text(AdapterView<?> list, int position, int id) {
		// A null convertView makes the adapter inflate a fresh row, so the text comes from the
		// adapter's data at that position, not from what is on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The "more" row under a list (both lists have one, so it is looked up through its list). */
	private static View more(ListView list) {
		// The footer sits at the adapter's last position, so getCount() − 1 reaches it.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.hotnews_more);
	}

	private static void tap(AdapterView<?> list, int position) {
		// The row view is freshly built, and the position is passed as the id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A horizontal drag across the screen, as a finger does it. */
	private void swipe(float from, float to) throws Exception {
		// Sends six events 20 ms apart: DOWN at i = 0, MOVE for 1 to 4, UP at 5. x steps in fifths
		// from from to to, so 280 → 20 gives 280, 228, 176, 124, 72, 20, all at y 300. The looper
		// then idles 400 ms so the page change can finish.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, from + (to - from) * i / 5, 300, 0));
		}
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	private void pickAllColumnsAndStart() throws Exception {
		assertEquals(View.VISIBLE, a.findViewById(R.id.firstView).getVisibility());
		GridView grid = (GridView) a.findViewById(R.id.myGird);
		// Three columns are offered, and each is tapped so that all are picked before start.
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			tap(grid, i);
		}
		a.findViewById(R.id.start).performClick();
		// Start must fill list1 with ten item rows.
		rows((ListView) a.findViewById(R.id.list1), 10);
	}

	@Test
	public void columnsPickedSubscribeThenListLoadsMoreRefreshesAndOpens() throws Exception {
		pickAllColumnsAndStart();
		ListView list = (ListView) a.findViewById(R.id.list1);
		assertEquals("科技前沿", text(list, 0, R.id.name1));
		// Reads characters 3 and 4 of the first row's title.
		assertEquals("量子", text(list, 0, R.id.title1).substring(3, 5));
		more(list).performClick();
		// "more" appends a second page: 10 + 10 = 20 rows. The footer then goes, since nothing
		// more is left to load.
		rows(list, 20);
		assertEquals(0, list.getFooterViewsCount());

		// The broadcast with action "10001" must show havenew. Tapping it reloads until it hides
		// again, and the list still holds 20 rows.
		app.sendBroadcast(new Intent("10001"));
		ShadowLooper.idleMainLooper();
		final View haveNew = a.findViewById(R.id.havenew);
		assertEquals(View.VISIBLE, haveNew.getVisibility());
		haveNew.performClick();
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return haveNew.getVisibility() == View.GONE;
			}
		});
		rows(list, 20);

		tap(list, 0);
		// Tapping the first row starts NewsBodyActivity with that item's id "2101".
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsBodyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2101", open.getStringExtra("id"));

		// Selecting and idling lays the rows out as children, so getChildAt(1) exists. Its icon
		// opens that row's column in column_2, titled 财经观察.
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		list.getChildAt(1).findViewById(R.id.icon).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.column_2).getVisibility());
		assertEquals("财经观察", ((TextView) a.findViewById(R.id.title)).getText().toString());
		ListView single = (ListView) a.findViewById(R.id.list2);
		rows(single, 10); // newest first, then "more" appends the older ones
		assertEquals("观察：明年经济走势展望", text(single, 0, R.id.title2));
		more(single).performClick();
		rows(single, 12);
		assertEquals("观察：跨境电商订单增加", text(single, 11, R.id.title2));
		// back2 returns from the single column to column_1.
		a.findViewById(R.id.back2).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.column_1).getVisibility());
	}

	@Test
	public void footerTapsOpenNothingASingleColumnHasItsOwnFooterAndKeysPassOn() throws Exception {
		pickAllColumnsAndStart();
		// onKeyDown returns false for volume up, so keys the activity does not handle go on to the
		// system.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		ListView list = (ListView) a.findViewById(R.id.list1);
		tap(list, 10); // the "more" row, picked with the keypad
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		// Scrolling to position 10 lays the footer out; its parent's parent being the list shows
		// it is attached.
		list.setSelection(10);
		ShadowLooper.idleMainLooper();
		View footer = (View) more(list).getParent();
		assertEquals(list, footer.getParent()); // shown
		// The first visible row's icon opens its column in list2, which also holds ten rows.
		list.getChildAt(0).findViewById(R.id.icon).performClick();
		final ListView single = (ListView) a.findViewById(R.id.list2);
		rows(single, 10);
		single.setSelection(10);
		ShadowLooper.idleMainLooper();
		assertEquals(list, footer.getParent()); // the single column shows a footer of its own
	}

	@Test
	public void settingsFlipUnsubscribingAColumnPurgesItsItems() throws Exception {
		pickAllColumnsAndStart();
		// The more button opens the settings list, list3, with three columns. column_3 shows only
		// after that load, hence the wait.
		a.findViewById(R.id.more).performClick();
		final ListView settings = (ListView) a.findViewById(R.id.list3);
		rows(settings, 3);
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.column_3).getVisibility() == View.VISIBLE;
			}
		});
		// Waits until the icon file c2.png is cached with content, so the row builds below read it
		// from disk.
		StubLogin.waitFor(() -> new File(Tools.getAttentionImgPath(), "c2.png").length() > 0);
		// Counts this process's open file descriptors through /proc/self/fd. Forty builds of row 1
		// must add fewer than 20.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 40; i++) {
			settings.getAdapter().getView(1, null, settings);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 20); // each cached icon's file is closed again
		View row = settings.getAdapter().getView(1, null, settings);
		assertEquals("财经观察", ((TextView) row.findViewById(R.id.title3)).getText().toString());
		TextView button = (TextView) row.findViewById(R.id.btn_atten);
		// A subscribed column's button reads 取消订阅; one click turns it to 订阅.
		assertEquals("取消订阅", button.getText().toString());
		button.performClick();
		assertEquals("订阅", button.getText().toString());

		a.findViewById(R.id.back3).performClick();
		// deleteIds is private, so it is read by reflection after back3, where leaving settings
		// applies the change.
		java.lang.reflect.Field purge = MyActivity.class.getDeclaredField("deleteIds");
		purge.setAccessible(true);
		assertEquals(1, purge.get(a).toString().split(",").length); // once, by one request
		final ListView list = (ListView) a.findViewById(R.id.list1);
		// After the purge, list1 holds seven rows and preView is shown.
		rows(list, 7);
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.preView).getVisibility() == View.VISIBLE;
			}
		});
		// None of the seven rows belongs to the unsubscribed column, and the saved columnlist pref
		// no longer names it.
		for (int i = 0; i < 7; i++) {
			assertFalse("财经观察".equals(text(list, i, R.id.name1)));
		}
		assertFalse(app.getSharedPreferences("mimenoPrefs", 0).getString("columnlist", "").contains("财经观察"));
	}

	private ListView hotPage() throws Exception {
		// Dragging from right to left checks the second radio button and shows the hot page.
		swipe(280, 20);
		assertTrue(((RadioButton) a.findViewById(R.id.second)).isChecked());
		final ListView history = (ListView) a.findViewById(R.id.hot_list);
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The keyword grid is the history list's one footer, so a footer count of 1 means
				// the page is built.
				return history.getFooterViewsCount() == 1;
			}
		});
		return history;
	}

	private GridView keywordGrid(ListView history) {
		// The last adapter position is that footer row, which holds the recommend grid.
		int last = history.getAdapter().getCount() - 1;
		return (GridView) history.getAdapter().getView(last, null, history).findViewById(R.id.recommend);
	}

	private ListView search(String keyword, int hits) throws Exception {
		((TextView) a.findViewById(R.id.search_key)).setText(keyword);
		a.findViewById(R.id.search_but).performClick();
		ListView found = (ListView) a.findViewById(R.id.hot_news);
		rows(found, hits);
		return found;
	}

	@Test
	public void hotPageSearchesByKeywordCellAndTypedWordPagesAndGoesBack() throws Exception {
		ListView history = hotPage();
		GridView keywords = keywordGrid(history);
		// Six keyword cells; each item is a String[] whose index 0 is the word.
		assertEquals(6, keywords.getAdapter().getCount());
		assertEquals("北京", ((String[]) keywords.getAdapter().getItem(0))[0]);
		// Tapping a cell searches for its word: hot_three shows three results titled 北京.
		tap(keywords, 0);
		ListView found = (ListView) a.findViewById(R.id.hot_news);
		rows(found, 3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.hot_three).getVisibility());
		assertEquals("北京", ((TextView) a.findViewById(R.id.hot_keytitle)).getText().toString());
		assertTrue(text(found, 0, R.id.hot_title).contains("北京"));
		// The source line is Spanned, with a span coloured 0xffff0000 covering exactly the
		// keyword.
		Spanned from = (Spanned) ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.hot_from)).getText();
		ForegroundColorSpan[] red = from.getSpans(0, from.length(), ForegroundColorSpan.class);
		assertEquals(0xffff0000, red[0].getForegroundColor());
		assertEquals("北京", from.subSequence(from.getSpanStart(red[0]), from.getSpanEnd(red[0])).toString());
		// Going back shows hot_one, where the history now starts with the searched word.
		a.findViewById(R.id.hot_backbut).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.hot_one).getVisibility());
		assertEquals("北京", text(history, 0, R.id.history_text));
		tap(history, history.getAdapter().getCount() - 1); // the keyword grid's row, picked with the keypad: nothing

		// Searching "新" gives 10 rows; "more" brings the total to 17 and removes the footer. The
		// last row, 16, then opens NewsBodyActivity.
		found = search("新", 10);
		more(found).performClick();
		rows(found, 17);
		assertEquals(0, found.getFooterViewsCount());
		tap(found, 16);
		assertEquals(NewsBodyActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keywordHistoryKeepsTheLastFive() throws Exception {
		ListView history = hotPage();
		String[] words = { "北京", "经济", "足球", "手机", "天气", "电影" };
		// Each word's result count, waited for one search at a time.
		int[] hits = { 3, 5, 4, 7, 3, 3 };
		for (int i = 0; i < words.length; i++) {
			search(words[i], hits[i]);
			a.findViewById(R.id.hot_backbut).performClick();
		}
		// Six searches leave five history rows plus the grid footer. The newest comes first, so
		// row i holds words[5 − i], and 北京 has dropped out.
		assertEquals(5 + 1, history.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(words[5 - i], text(history, i, R.id.history_text));
		}
		// Row 4 is the oldest word kept, 经济, and tapping it searches again, giving 5 rows.
		tap(history, 4);
		assertEquals("经济", ((TextView) a.findViewById(R.id.hot_keytitle)).getText().toString());
		rows((ListView) a.findViewById(R.id.hot_news), 5);
	}

	@Test
	public void hotKeywordsAreNotFetchedAgainWithinADay() throws Exception {
		hotPage();
		// A keyword string is written straight into prefs. After swiping away and back, the grid
		// shows 缓存词 rather than fetched words.
		app.getSharedPreferences("meixuntag", 0).edit().putString("keytag", "缓存词,1,#000000,<item>").commit();
		swipe(20, 280);
		assertTrue(((RadioButton) a.findViewById(R.id.first)).isChecked());
		assertEquals("缓存词", ((String[]) keywordGrid(hotPage()).getAdapter().getItem(0))[0]);

		// An old hotstamp makes the next hot page fetch again. The wait passes once the server's
		// 北京 replaces the cached word.
		app.getSharedPreferences("meixuntag", 0).edit().putString("hotstamp", "2000-01-01 00:00:00").commit();
		swipe(20, 280);
		final ListView history = hotPage();
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "北京".equals(((String[]) keywordGrid(history).getAdapter().getItem(0))[0]);
			}
		});
	}

	@Test
	public void columnsOfEveryCategoryAndAnAnswerWithoutKeywordsAreRead() throws Exception {
		GetGzhuParser columns = new GetGzhuParser();
		new Utils().parseResponseStr(app, "<resp ret=\"0\"><category><item id=\"1\"/><item id=\"2\"/></category>"
				+ "<category><item id=\"3\"/></category></resp>", columns);
		// Items of both category elements count: 2 + 1 = 3.
		assertEquals(3, columns.attenInfo.length);
		new Utils().parseResponseStr(app, "<resp stamp=\"2026-12-17 01:00:00\"/>", new PaserKeywordsXml(app));
		// An answer with a stamp but no keywords stores keytag as "". The null default would fail
		// if nothing were stored.
		assertEquals("", app.getSharedPreferences("meixuntag", 0).getString("keytag", null));
	}
}
