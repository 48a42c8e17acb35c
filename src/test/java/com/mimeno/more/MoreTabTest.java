/*
 * Exercises MoreActivity and the screens it starts, after a login against the news server: brand
 * media lists with paging, the setting dialogs and what prefetching and app shutdown do with them,
 * feedback, the version check and download, the menu rows, and cache cleaning. setUp logs in
 * before building the activity, so the prefs and the news table already hold the login's data.
 * Started activities and services are read back from Robolectric's shadows, and where a screen
 * needs its intent it is built from it.
 */
package com.mimeno.more;

import static com.mimeno.StubLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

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
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeno.DownLoadAPKService;
import com.mimeno.MainActivity;
import com.mimeno.NotificationService;
import com.mimeno.R;
import com.mimeno.StubLogin;
import com.mimeno.WeatherReportActivity;
import com.mimeno.brandmedia.ContentListElement;
import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.history.HistoryNewsActivity;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.SdCard;

/** The more tab (J16-J19) against the news server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	private Application app;
	/**
	 * The app's shared preferences, which hold the chosen settings and the default channel id.
	 */
	private SharedPreferences prefs;
	private MoreActivity more;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("mimenoPrefs", 0);
		StubLogin.login(app);
		more = Robolectric.setupActivity(MoreActivity.class);
	}

	/**
	 * Text of the R.id.text view in a freshly built row, so rows that are not laid out can be
	 * read.
	 */
	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text)).getText().toString();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void brandMediaListsCategoriesThenABrandsArticlesPageByPage() throws Exception {
		more.findViewById(R.id.brandmedia).performClick();
		final ListView categories = (ListView) more.findViewById(R.id.listview1);
		waitFor(() -> categories.getAdapter() != null);
		ListAdapter list = categories.getAdapter();
		assertEquals("汽车", list.getItem(0));
		// Row 0 is a category name string and is disabled, so it cannot be picked; the brands
		// under it follow.
		assertFalse(list.isEnabled(0));
		assertEquals("风行汽车", ((ContentListElement) list.getItem(1)).getTitle());
		assertEquals("风行汽车", ((TextView) list.getView(1, null, categories).findViewById(R.id.title)).getText().toString());

		// Picking a brand loads its articles into the second list and shows the second level with
		// the brand as title.
		categories.performItemClick(null, 1, 1);
		final ListView articles = (ListView) more.findViewById(R.id.listview2);
		waitFor(() -> articles.getAdapter() != null);
		assertEquals("风行汽车", ((TextView) more.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, more.findViewById(R.id.secondbrandlevel).getVisibility());
		// a page of 10 and the "more" footer; the last page brings the rest and removes the footer
		assertEquals(11, articles.getCount());
		// Position 10 is the footer; a tap beside its more button starts nothing, and the
		// started-activity check below depends on that.
		articles.performItemClick(null, 10, 10); // the footer beside its text opens nothing
		assertEquals("风行汽车发布新款城市车型", title(articles, 0)); // newest first
		articles.getAdapter().getView(10, null, articles).findViewById(R.id.hotnews_more).performClick();
		// The more button fetches the last page: a toast, the footer removed, and the list grown
		// from 10 to 12 articles.
		waitFor(() -> toast() != null);
		assertEquals("无更多新数据", toast());
		assertEquals(0, articles.getFooterViewsCount());
		assertEquals(12, articles.getCount());
		assertEquals("风行汽车经典车型停产", title(articles, 11));

		articles.performItemClick(null, 0, 0);
		Intent open = shadowOf(more).getNextStartedActivity();
		assertEquals(NewsBodyActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3101", open.getStringExtra("id"));
		assertNotNull(open.getStringExtra("url"));

		more.findViewById(R.id.list).performClick();
		assertEquals(View.VISIBLE, more.findViewById(R.id.brandfirstlevel).getVisibility());
		// Going back shows the categories with the same adapter, so they are not reloaded.
		assertEquals(list, categories.getAdapter());
		more.findViewById(R.id.more).performClick();
		assertEquals(View.VISIBLE, more.findViewById(R.id.aboutline).getVisibility());
	}

	@Test
	public void settingsAreChosenInDialogsAndShownBack() throws Exception {
		more.findViewById(R.id.readmodel).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		ListView list = (ListView) setting.findViewById(R.id.setting);
		// Picks choice 1 in each of the first two setting dialogs; each row's title then ends with
		// the chosen label and its pref holds "1".
		for (int row = 0; row < 2; row++) {
			choose(list, row, 1);
			TextView shown = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.set_title);
			assertTrue(shown.getText().toString().endsWith("关闭"));
		}
		assertEquals("1", prefs.getString("read", ""));
		assertEquals("1", prefs.getString("kbsetting", ""));
	}

	@Test
	public void theChosenSettingsAreWhatPreFetchingAndClosingTheAppRead() throws Exception {
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		ListView list = (ListView) setting.findViewById(R.id.setting);
		SQLiteDatabase db = DataBaseManager.getInstance().getDB(app);
		choose(list, 0, 1);
		// With the first setting at choice 1, prefetching stores no articles in historymark; at
		// choice 0 it stores some.
		new MimeNoDataService().doPreGet(app, null);
		assertEquals(0, count(db, "select count(*) from historymark where ?<>''"));
		choose(list, 0, 0);
		new MimeNoDataService().doPreGet(app, null);
		assertTrue(count(db, "select count(*) from historymark where ?<>''") > 0);

		// With the second setting at choice 1, destroying the main screen starts no
		// NotificationService; the loop drains every started service and checks each one.
		choose(list, 1, 1);
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			assertFalse(NotificationService.class.getName().equals(started.getComponent().getClassName()));
		}
	}

	/**
	 * Taps the setting row, which opens a choice dialog, then clicks the given item in the newest
	 * dialog.
	 */
	private static void choose(ListView list, int row, int choice) {
		list.performItemClick(null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	@Test
	public void feedbackIsSentToTheServer() throws Exception {
		more.findViewById(R.id.suggest).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		final SendCommends send = Robolectric.buildActivity(SendCommends.class, intent).setup().get();
		((TextView) send.findViewById(R.id.box)).setText("字体再大一点 & 更好");
		// The text holds an ampersand, and the send is still expected to succeed.
		send.findViewById(R.id.submit).performClick();
		// The screen finishes once the send is done, and its toast then reports success.
		waitFor(() -> send.isFinishing());
		assertTrue(toast().startsWith("发送成功"));
	}

	@Test
	public void checkNewWithTheNewestVersionSaysSo() throws Exception {
		more.findViewById(R.id.checknew).performClick();
		waitFor(() -> toast() != null);
		assertEquals(app.getString(R.string.hasnonew), toast());
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// A lower installed version name makes the server's version the newer one, so an offer
		// dialog appears instead of the no-new toast.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.mimeno").versionName = "4.1";
		more.findViewById(R.id.checknew).performClick();
		// A progress dialog shows while checking; the wait ends once another dialog has replaced
		// it.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.hasnew), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadAPKService.class.getName(), service.getComponent().getClassName());

		// Runs the download service by hand; it ends by starting an install activity whose data is
		// the saved file, which must not be empty.
		Robolectric.buildService(DownLoadAPKService.class, service).create().startCommand(0, 1);
		// One-element array so the lambda can hand the started intent out.
		final Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
	}

	@Test
	public void menuRowsOpenTheirScreensAndCleanCacheKeepsOnlyTheDefaultChannel() throws Exception {
		// Parallel arrays: each menu row and the screen its tap starts.
		int[] rows = { R.id.about, R.id.weatherreport, R.id.save };
		Class<?>[] screens = { About.class, WeatherReportActivity.class, HistoryNewsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
		SQLiteDatabase db = DataBaseManager.getInstance().getDB(app);
		db.execSQL("insert into meixunlist (tid, title, brief, img) values (?, ?, ?, ?)",
				new Object[] { "999", "t", "b", "http://img.newsapp.example/img/t9.png" });
		// The file is named by the last path part of the inserted row's image URL, in the news
		// list image folder.
		File picture = new File(SdCard.getNewsListImgPath(), "t9.png"); // where the news list saves it
		assertTrue(picture.createNewFile());
		more.findViewById(R.id.cleancach).performClick();
		// The screen does not consume volume keys.
		assertFalse(more.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Cleaning leaves only the default channel's rows, removes the pictures of the deleted
		// rows, and keeps the default channel's rows.
		assertEquals(0, count(db, "select count(*) from meixunlist where tid<>?"));
		assertFalse(picture.exists());
		assertTrue(count(db, "select count(*) from meixunlist where tid=?") > 0);
	}

	/**
	 * Runs a one-value count query with the default channel id from the prefs bound to its single
	 * parameter; with "?<>''" as the condition it counts every row whenever that id is set. The
	 * cursor is closed after the read.
	 */
	private int count(SQLiteDatabase db, String sql) {
		android.database.Cursor c = db.rawQuery(sql, new String[] { prefs.getString("defaulttid", "") });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
