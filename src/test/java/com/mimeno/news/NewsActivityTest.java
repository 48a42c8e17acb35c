/*
 * Runs the news tab as the app starts it: a login, then MainActivity with the login extra, whose
 * current child is the NewsActivity. The tests cover the default channel with its header of
 * headlines, weather and help, refresh and the heartbeat broadcast, and channel picks with paging
 * and network errors. They also cover the picture gallery, headline taps by type, prefetched
 * articles and the back key. Rows are read through the adapter with the header at position 0. Most
 * checks wait on a condition because data arrives on background threads and is handed to the main
 * thread.
 */
package com.mimeno.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeno.HeartBeatService;
import com.mimeno.MainActivity;
import com.mimeno.R;
import com.mimeno.StubLogin;
import com.mimeno.WeatherReportActivity;
import com.mimeno.blogs.oauth.MyOAuth;
import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.entity.ImsgManager;
import com.mimeno.entity.PicNewsInfo;
import com.mimeno.entity.TempData;
import com.mimeno.gallery.EnlargedView;
import com.mimeno.gallery.MXGallery;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.Config;
import com.mimeno.utils.SdCard;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The news tab (jobs J2-J6, J20) as the app starts it: a login against the stand-in, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
	private Application app;
	private MainActivity main;
	private NewsActivity news;
	private ListView list;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StubLogin.login(app);
		// Screen width and scale are set as the loading screen would set them, since that screen
		// is not run here.
		TempData.screenWidth = 480; // as LoadingActivity sets it, with Config.scale
		Config.scale = app.getResources().getDisplayMetrics().density;
		// The login extra makes the main screen start as it does after a finished login.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", true)).setup().get();
		news = (NewsActivity) main.getCurrentActivity();
		list = (ListView) news.findViewById(R.id.newslist);
	}

	private String row(int position) {
		View v = list.getAdapter().getView(position, null, list);
		// Titles may be broken over lines, so line breaks are removed before comparing.
		return ((TextView) v.findViewById(R.id.news_title)).getText().toString().replace("\n", "");
	}

	/**
	 * Opens the category grid by tapping the channel title, then clicks the grid item at the
	 * channel's index.
	 */
	private void pick(int channel) {
		news.findViewById(R.id.type).performClick();
		GridView grid = (GridView) ((ViewGroup) news.findViewById(R.id.category)).getChildAt(0);
		grid.performItemClick(null, channel, channel);
	}

	private int rows() {
		// Counts news rows only, leaving out header and footer views.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		StubLogin.waitFor(done);
	}

	@Test
	public void defaultChannelWeatherHelpAndRefresh() throws Exception {
		assertEquals(10, rows());
		// Position 0 is the headline header, so row 1 is the first article, the pinned one.
		assertEquals("北京发布冬季供暖新举措", row(1)); // pinned (top) first
		assertEquals("要闻", ((TextView) news.findViewById(R.id.type)).getText().toString());
		assertEquals("北京", ((TextView) news.findViewById(R.id.mainplace)).getText().toString());
		View help = news.findViewById(R.id.help);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		// Dismissing the help hides it and stores false under newshelp.
		assertEquals(View.GONE, help.getVisibility());
		assertFalse(app.getSharedPreferences("mimenoPrefs", 0).getBoolean("newshelp", true));

		news.findViewById(R.id.openweather).performClick();
		assertEquals(WeatherReportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// refresh: a heartbeat from an empty table brings the list back; headlines of both channels are kept
		SQLiteDatabase db = DataBaseManager.getInstance().getDB(app);
		// Emptying the table and clearing the stamps makes the refresh fetch everything again.
		db.execSQL("delete from meixunlist");
		app.getSharedPreferences("mimenoPrefs", 0).edit().putString("msgstamp", "").putString("imsgstamp", "")
				.putString("imsgs", "").commit();
		news.findViewById(R.id.refbut).performClick();
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows() == 10);
		Map<String, ImsgManager.ImsgInfo[]> imsgs = new ImsgManager().getImsgInfo(app);
		assertEquals(4, imsgs.get("1").length);
		assertEquals(2, imsgs.get("4").length);

		// the heartbeat's broadcast reloads the default channel from the table
		db.execSQL("delete from meixunlist where msgid=?", new Object[] { "1002" });
		// With one article deleted, the heartbeat's broadcast reloads the default channel from the
		// table, one row fewer.
		app.sendBroadcast(new Intent("10002"));
		waitFor(() -> rows() == 9);
	}

	@Test
	public void channelPickFetchesAndMorePagesUntilNone() throws Exception {
		pick(1);
		assertEquals(View.GONE, news.findViewById(R.id.category).getVisibility());
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("热点", ((TextView) news.findViewById(R.id.type)).getText().toString());
		assertEquals("热议：手机该不该进课堂", row(1));
		assertEquals(10, rows());
		// One footer, the more button row, while more pages remain.
		assertEquals(1, list.getFooterViewsCount());
		// A click on the footer position beside its button must start nothing; the later check
		// that the tapped row opens depends on it.
		list.performItemClick(null, list.getCount() - 1, 0); // the footer beside the more button opens nothing
		LinearLayout footer = (LinearLayout) list.getAdapter().getView(list.getCount() - 1, null, list);
		// Lets queued main-thread work finish before the footer's button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		footer.getChildAt(0).performClick();
		// a tap on a row as the last page comes in, before the main thread takes it
		for (int i = 0; i < 1000 && !news.mhandler.hasMessages(10); i++) {
			// Polls up to 1000 times, 20 ms apart, for message 10 to be queued on the tab's
			// handler; the row is then tapped before the main thread handles it.
			Thread.sleep(20);
		}
		long t = SystemClock.uptimeMillis();
		// Five pixels below the top of child 1, the first article row, so the touch lands inside
		// it.
		int y = list.getChildAt(1).getTop() + 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, list.getWidth() / 2, y, 0));
		waitFor(() -> list.getFooterViewsCount() == 0); // the last page removes the footer
		// The first page of 10 plus a last page of 2.
		assertEquals(12, rows());
		waitFor(() -> shadowOf(app).getNextStartedActivity() != null); // the tapped row opens
		assertEquals("热门综艺收视创新高", row(12));

		// a header tap opens nothing and throws nothing
		list.performItemClick(null, 0, 0);
		// The row tap's activity was taken by the wait above, so anything found here would come
		// from the header click.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void channelServerDownShowsNetError() throws Exception {
		// With the server stopped the channel request fails; the finally block starts it again.
		StubServer.stop();
		try {
			pick(2);
			waitFor(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(app.getString(R.string.neterror), ShadowToast.getTextOfLatestToast());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void pictureChannelOpensGallery() throws Exception {
		pick(7);
		GridView grid = (GridView) news.findViewById(R.id.picnews);
		waitFor(() -> grid.getVisibility() == View.VISIBLE);
		assertEquals(4, grid.getCount());
		// Waits for the newest group's thumbnail to be written to the image folder.
		waitFor(() -> new File(SdCard.getInowImgPath(), "p1.png").length() > 0); // the newest group's thumbnail
		// Counts the process's open file descriptors, then builds the first cell forty times;
		// growth under twenty shows the cached file is not left open on each build.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 40; i++) {
			grid.getAdapter().getView(0, null, grid);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 20); // each cached file is closed again
		String ver = app.getSharedPreferences("mimenoPrefs", 0).getString("picver", "");
		// The next picture channel request carries the stored picture version.
		assertTrue(new PicNewsInfo(app, "8").getRequestStr().contains("ver=\"" + ver + "\""));
		grid.performItemClick(null, 0, 0); // the newest group
		Intent intent = shadowOf(app).getNextStartedActivity();
		MXGallery gallery = Robolectric.buildActivity(MXGallery.class, intent).setup().get();
		TextView count = (TextView) gallery.findViewById(R.id.count), text = (TextView) gallery.findViewById(R.id.text);
		assertEquals("1/3", count.getText().toString());
		assertEquals("角楼", text.getText().toString());

		AdapterView<?> menu = (AdapterView<?>) gallery.findViewById(R.id.picenu);
		// Menu item 2 moves to the next picture.
		menu.performItemClick(null, 2, 2); // next
		assertEquals("2/3", count.getText().toString());
		assertEquals("太和殿", text.getText().toString());
		// A drag from x 40 to 300 moves right, back to the previous picture.
		gallery.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 200, 0));
		gallery.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 200, 0));
		gallery.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 200, 0)); // swipe back
		assertEquals("1/3", count.getText().toString());

		View zoomin = gallery.findViewById(R.id.zoomin), zoomout = gallery.findViewById(R.id.zoomout);
		// The zoom controls appear once the picture is loaded.
		waitFor(() -> zoomin.getVisibility() == View.VISIBLE);
		ViewGroup pages = (ViewGroup) gallery.findViewById(R.id.mynewsgallery);
		zoomin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(pages.getChildAt(0) instanceof EnlargedView);
		zoomout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(pages.getChildAt(0) instanceof EnlargedView);

		menu.performItemClick(null, 0, 0); // save to the SD card
		assertTrue(new File(SdCard.getDownLoadPath(), "p1.png").length() > 0);
		// With external storage removed, saving shows a toast instead of writing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		menu.performItemClick(null, 0, 0);
		assertEquals("存储卡不存在或者写保护了", ShadowToast.getTextOfLatestToast());

		int dialogs = ShadowDialog.getShownDialogs().size();
		gallery.findViewById(R.id.imgShare).performClick();
		// Share opens exactly one more dialog.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "hdpi")
	public void headlineTapOpensByType() throws Exception {
		AdapterView<?> headlines = (AdapterView<?>) list.getAdapter().getView(0, null, list).findViewById(R.id.newsImsgGallery);
		assertEquals(4, headlines.getCount()); // shown newest last: link, article, picture, article
		// Item 3 is an article headline; it opens NewsBodyActivity with its id.
		headlines.performItemClick(null, 3, 3);
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsBodyActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1001", article.getStringExtra("id"));

		// Item 2 is a picture headline: the gallery opens at index 2 with parallel arrays of image
		// URLs, texts and ids for all headlines.
		headlines.performItemClick(null, 2, 2);
		Intent pictures = shadowOf(app).getNextStartedActivity();
		assertEquals(2, pictures.getIntExtra("index", -1));
		assertTrue(pictures.getStringArrayExtra("imageurl")[2].endsWith("/p2.png"));
		assertEquals("新款手机发布会", pictures.getStringArrayExtra("mytext")[2]);
		assertEquals("1003", pictures.getStringArrayExtra("id")[2]);
		MXGallery gallery = Robolectric.buildActivity(MXGallery.class, pictures).setup().get();
		TextView text = (TextView) gallery.findViewById(R.id.text);
		assertEquals(27f, text.getTextSize(), 0.5f); // 18sp at 1.5 pixels a dip
		((AdapterView<?>) gallery.findViewById(R.id.picenu)).performItemClick(null, 2, 2); // next
		// The text size stays the same after moving to the next picture.
		assertEquals(27f, text.getTextSize(), 0.5f);
		gallery.findViewById(R.id.imgShare).performClick();
		((AdapterView<?>) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.select_blog)).performItemClick(null, 0, 0);
		// Picking the first blog in the share dialog set MyOAuth.id to the picture now shown, the
		// one after index 2.
		assertEquals("1001", MyOAuth.id); // the shown image's id, with its title and address
		// Drains the sign-in activity so the null check below sees only what the next headline tap
		// starts.
		shadowOf(app).getNextStartedActivity(); // the Sina sign-in

		// Item 0 is a link headline: it asks first, nothing starts until the positive button is
		// tapped, and then the link opens in a view intent.
		headlines.performItemClick(null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(shadowOf(app).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://img.newsapp.example/img/p4.png", browser.getDataString());

		pick(3); // 财经 has a video headline
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows() == 3);
		headlines.performItemClick(null, 0, 0);
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
	}

	@Test
	public void preFetchedArticleOpensWithoutRequest() throws Exception {
		assertEquals("0", app.getSharedPreferences("mimenoPrefs", 0).getString("read", "0"));
		// A read pref of "0" leaves prefetching on; the test waits for it to finish and then stops
		// the server, so the article can only come from the stored copy.
		waitFor(() -> !TempData.hasPreget);
		StubServer.stop();
		try {
			// Position 1 is the pinned article; its body must show title, location, logo name and
			// the group logo row with the server down.
			list.performItemClick(null, 1, 0); // 北京发布冬季供暖新举措, with its location and logos
			Intent intent = shadowOf(app).getNextStartedActivity();
			NewsBodyActivity body = Robolectric.buildActivity(NewsBodyActivity.class, intent).setup().get();
			waitFor(() -> ((TextView) body.findViewById(R.id.title)).getText().length() > 0);
			assertEquals("北京发布冬季供暖新举措", ((TextView) body.findViewById(R.id.title)).getText().toString());
			assertEquals("北京", ((TextView) body.findViewById(R.id.locationtext)).getText().toString());
			assertEquals("晨报", ((TextView) body.findViewById(R.id.logoname)).getText().toString());
			assertEquals(View.VISIBLE, body.findViewById(R.id.locationnews).getVisibility()); // the group logo row
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void backKeyAsksThenStopsHeartbeatAndCloses() throws Exception {
		// Drains services stopped earlier so the check below sees only the heartbeat stop.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		pick(1);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// The main screen does not consume volume keys.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		news.findViewById(R.id.type).performClick(); // the category again: back only hides it
		// The first back only hides the open category grid; the second asks to confirm leaving.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, news.findViewById(R.id.category).getVisibility());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.comfirm), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming stops HeartBeatService, clears TempData.tid and finishes the tab.
		assertEquals(HeartBeatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(TempData.tid);
		assertTrue(news.isFinishing()); // on a device its parent, the main screen, finishes with it
	}
}
