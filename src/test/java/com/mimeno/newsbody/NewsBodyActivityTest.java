/*
 * Robolectric tests of the article screen (NewsBodyActivity) and of the picture screen
 * (LoadingImageActivity). Tests that need answers from the server call StubServer.start(). The
 * others put an article straight into the historymark and nodemark tables with cache() and only
 * then open the screen. open() builds the activity and blocks until its title is filled in, and
 * tapGrid() clicks cells of the R.id.mygrid grid. findText() searches the view tree for a shown
 * text. setUp runs StubLogin.closedApp() before every test.
 */
package com.mimeno.newsbody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mimeno.LoadingActivity;
import com.mimeno.R;
import com.mimeno.StubLogin;
import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.entity.TempData;
import com.mimeno.utils.SdCard;

import java.io.File;
import java.util.List;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsBodyActivityTest {

	/**
	 * These are the private "mimenoPrefs" preferences that the screens write. The tests read the
	 * "response", "opened" and "fontsize" keys from them.
	 */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);
	}

	/** An article as the pre-fetch or a favourite leaves it: title and one paragraph. */
	public static void cache(String id, String title, String text) throws Exception {
		TempData.hasPreget = false; // no pre-fetch running, so the article screen reads the tables
		SQLiteDatabase db = DataBaseManager.getInstance().getDB(RuntimeEnvironment.getApplication());
		db.execSQL("insert into historymark (lo,id,ce,time,isread,url) values(?,?,?,?,?,?)",
				new Object[] { "0", id, "0", "2026年01月02日  10:00:00", "2", "http://u/" + id });
		// Node type "1" is the one the tests later find in R.id.title, and type "2" is the
		// paragraph they find inside R.id.scroll. Both nodes are keyed by the article id.
		db.execSQL("insert into nodemark (type,txt,id) values(?,?,?)", new Object[] { "1", title, id });
		db.execSQL("insert into nodemark (type,txt,id) values(?,?,?)", new Object[] { "2", text, id });
	}

	public static NewsBodyActivity open(Intent extras) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsBodyActivity.class).putExtras(extras);
		final NewsBodyActivity a = Robolectric.buildActivity(NewsBodyActivity.class, i).setup().get();
		// setup() returns before the body has necessarily loaded, so open blocks until the title
		// has text. An article that never loads would keep it waiting, which is why
		// collectCellTappedBeforeTheBodyLoadsDoesNothing builds its activity directly.
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.title)).getText().length() > 0;
			}
		});
		return a;
	}

	public static void tapGrid(Activity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.mygrid);
		// performItemClick needs a cell view, so the adapter builds a fresh one, and position is
		// also passed as the item id. In these tests cell 0 shows a dialog, cell 1 collects, and
		// cells 2 and 3 step the font size up and down.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Before
	public void setUp() throws Exception {
		StubLogin.closedApp(); // this test's database, not one that an earlier test left open
	}

	@Test
	public void articleFromServerShowsItsNodesAndOpensPictureAndRelatedArticle() throws Exception {
		StubServer.start();
		// closes the article screens that earlier tests left open: no screen is of this class
		ActivityManager.getInstance().popAllActivityExceptOne(ActivityManager.class);
		NewsBodyActivity a = open(new Intent().putExtra("id", "1001"));
		assertEquals("北京发布冬季供暖新举措", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals("晨报", ((TextView) a.findViewById(R.id.newssource)).getText().toString());
		// Only the yyyy-MM-dd HH:mm shape is checked, because the time depends on the date the
		// server sends.
		assertTrue(((TextView) a.findViewById(R.id.time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("北京", ((TextView) a.findViewById(R.id.locationtext)).getText().toString());
		assertEquals("晨报", ((TextView) a.findViewById(R.id.logoname)).getText().toString());
		for (String t : new String[] { "本市今日公布冬季供暖新举措，供暖面积进一步扩大。", "老旧小区改造同步推进", "延伸阅读" }) {
			assertTrue(t, textShown(a, t));
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.comment).getVisibility());

		((View) a.findViewById(R.id.scroll).findViewById(R.id.newsimage).getParent()).performClick();
		Intent picture = shadowOf(a).getNextStartedActivity();
		assertEquals(LoadingImageActivity.class.getName(), picture.getComponent().getClassName());
		assertTrue(picture.getStringExtra("lImageUrl").endsWith("/p1.png"));

		findText(a.findViewById(R.id.scroll), "北京地铁新线路开通运营").performClick();
		Intent related = shadowOf(a).getNextStartedActivity();
		assertEquals("1005", related.getStringExtra("id"));
		// The related intent already carries id "1005". Tapping the logo of this second screen
		// must finish it alone, leaving the first screen running.
		NewsBodyActivity second = open(related);
		assertEquals("北京地铁新线路开通运营", ((TextView) second.findViewById(R.id.title)).getText().toString());
		second.findViewById(R.id.logo).performClick();
		assertTrue(second.isFinishing());
		assertFalse(a.isFinishing());

		// The first screen still answers grid taps after the second one has closed.
		tapGrid(a, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pictureDownloadSavesToMountedCard() throws Exception {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoadingImageActivity.class)
				.putExtra("lImageUrl", "http://img.newsapp.example/img/p1.png");
		final LoadingImageActivity a = Robolectric.buildActivity(LoadingImageActivity.class, i).setup().get();
		// The test waits until the download button is visible before pressing it.
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.downloadimage).getVisibility() == View.VISIBLE;
			}
		});
		a.findViewById(R.id.downloadimage).performClick();
		assertEquals("图片已保存到本地", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(SdCard.getDownLoadPath(), "p1.png").length() > 0);
	}

	@Test
	public void cachedBodyIsShownWithoutRequestAndRecordedAsOpened() throws Exception {
		cache("c1", "缓存标题", "缓存正文");
		NewsBodyActivity a = open(new Intent().putExtra("id", "c1").putExtra("url", "http://u/c1?a=1&b=2"));
		assertEquals("缓存标题", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertTrue(a.findViewById(R.id.scroll).toString(), textShown(a, "缓存正文"));
		// The server is not started in this test, and "response" stays unset, so the body shown
		// came from the cached tables.
		assertNull(prefs().getString("response", null));
		assertTrue(prefs().getString("opened", ""), prefs().getString("opened", "")
				.contains("url=\"http://u/c1?a=1&b=2\"")); // escaped once, when sent
	}

	@Test
	public void fontSizeStepsAndStopsAtItsBounds() throws Exception {
		cache("c2", "字号", "正文");
		// Starting from 38, two taps on cell 2 must leave 40. Starting from 18, two taps on cell 3
		// must leave 16. This is how the test checks that the size stops at its bounds.
		prefs().edit().putInt("fontsize", 38).commit();
		NewsBodyActivity a = open(new Intent().putExtra("id", "c2"));
		// The expected pixel size is the stored size times scaledDensity, so 40 gives 40 ×
		// scaledDensity.
		float density = a.getResources().getDisplayMetrics().scaledDensity;
		// The paragraph is looked up before the taps, so the assertion checks that the same view
		// was resized in place.
		TextView para = findText(a.findViewById(R.id.scroll), "正文");
		tapGrid(a, 2);
		tapGrid(a, 2);
		assertEquals(40, prefs().getInt("fontsize", 0));
		assertEquals(40 * density, para.getTextSize(), 0.01);
		prefs().edit().putInt("fontsize", 18).commit();
		a = open(new Intent().putExtra("id", "c2"));
		tapGrid(a, 3);
		tapGrid(a, 3);
		assertEquals(16, prefs().getInt("fontsize", 0));
	}

	@Test
	public void backFromWidgetWhileAppClosedStartsTheApp() throws Exception {
		cache("c3", "挂件", "正文");
		// With the app marked as not open, pressing back on a screen opened from the widget must
		// start LoadingActivity and finish this screen.
		TempData.appOpen = false;
		NewsBodyActivity a = open(new Intent().putExtra("id", "c3").putExtra("where", "widget"));
		a.findViewById(R.id.back).performClick();
		assertEquals(LoadingActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void relatedLinkKeepsItsTextWhenAnItemFollowsIt() {
		// A newline separates the link node from the following type-2 node. The test checks that
		// the link's text still reads "地铁" and that the paragraph is stored separately.
		NewsBody b = NewsBodyUtil.parseNewsBody("<resp><cnt id=\"r1\"><g txt=\"延伸阅读\">"
				+ "<c type=\"6\" ltp=\"3\" lid=\"1005\">地铁</c>\n<c type=\"2\">正文</c></g></cnt></resp>");
		assertEquals("地铁", ((List<RelateNode>) b.getRnode().get(0).get("relate")).get(1).getTxt());
		assertEquals("正文", b.getLnode().get(0).getCharacterTxt());
	}

	@Test
	public void collectCellTappedBeforeTheBodyLoadsDoesNothing() throws Exception {
		// The executor drops every task, so the body never loads. That is also why open() cannot
		// be used here.
		ShadowPausedAsyncTask.overrideExecutor(r -> { }); // the body never loads
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsBodyActivity.class).putExtra("id", "c4");
		NewsBodyActivity a = Robolectric.buildActivity(NewsBodyActivity.class, i).setup().get();
		tapGrid(a, 1);
		cache("c4", "收藏", "正文");
		DataBaseManager.getInstance().getDB(a).execSQL("update historymark set isread=3 where id=?", new Object[] { "c4" });
		tapGrid(a, 1); // collected already
		// A count of exactly 1 for "c4" is expected after both taps.
		assertEquals(1, a.countCollected("c4"));
	}

	static boolean textShown(Activity a, String text) {
		return findText(a.findViewById(R.id.scroll), text) != null;
	}

	/**
	 * The search is depth first and returns the first TextView whose whole text equals the given
	 * text; a partial match does not count. It returns null when no view matches.
	 */
	public static TextView findText(android.view.View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
