/*
 * Checks the topics tab under Robolectric. The first test enters the tab and waits for the fetched
 * headline. It then checks that six topics are stored while five show in the grid, that the arrows
 * hint at more, and that the grid, the headline and the weather entry each start the expected
 * screen. The second test taps refresh twice and checks that the stored row count stays at six.
 * Each test shares the signed-in application and a fixed screen width set up in setUp.
 */
package com.mimeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mimeno.dataservice.TstDataService;
import com.mimeno.entity.TempData;
import com.mimeno.entity.Tst;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.Config;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TstActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StubLogin.login(app);
		// A fixed width of 320 makes the arrow visibility checked below independent of the
		// emulated device.
		TempData.screenWidth = 320;
	}

	/**
	 * Blocks until the view shows exactly the given text; StubLogin.waitFor re-runs the check
	 * until it returns true.
	 */
	static void waitForText(final TextView view, final String text) throws Exception {
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	@Test
	public void enteringTheTabFetchesTopicsNewestAsHeadlineOthersInGridAndTapsOpen() throws Exception {
		Config.ACTIVITYSTATE = 1;
		TstActivity a = Robolectric.buildActivity(TstActivity.class).setup().get();
		waitForText((TextView) a.findViewById(R.id.currTitle), "冬季供暖");
		assertEquals("供暖季的民生保障。", ((TextView) a.findViewById(R.id.currContant)).getText().toString());
		List<Tst> stored = new TstDataService(app).getAll();
		// Six stored rows against five grid cells: one topic is the headline above the grid, and
		// the rest fill the grid.
		assertEquals(6, stored.size());
		GridView grid = (GridView) a.findViewById(R.id.myGird);
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("经济盘点", ((Tst) grid.getAdapter().getItem(0)).sortTitle);
		assertEquals("校园足球", ((Tst) grid.getAdapter().getItem(4)).sortTitle);
		// five topics are wider than the screen: only the right arrow hints at more
		assertEquals(View.VISIBLE, a.findViewById(R.id.arrowright).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.arrowleft).getVisibility());

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent topic = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsBodyActivity.class.getName(), topic.getComponent().getClassName());
		// Grid position 0 matches stored row 4, so the grid order is not the order getAll returns.
		assertEquals(stored.get(4).url, topic.getStringExtra("url"));
		assertEquals("t2", topic.getStringExtra("id"));
		a.findViewById(R.id.firstTst).performClick();
		assertEquals("t1", shadowOf(app).getNextStartedActivity().getStringExtra("id"));
		a.findViewById(R.id.openweather).performClick();
		assertEquals(WeatherReportActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refreshFetchesAgainKeepingOneRowPerTopic() throws Exception {
		TstActivity a = Robolectric.buildActivity(TstActivity.class).setup().get();
		TextView title = (TextView) a.findViewById(R.id.currTitle);
		// The title starts empty in this test, so the first text it shows must come from the
		// refresh below.
		assertEquals("", title.getText().toString());
		for (int i = 0; i < 2; i++) {
			// The stamp is cleared before each tap, and the last assertion shows it has been
			// written again after the refresh.
			app.getSharedPreferences("meixuntag", 0).edit().remove("tststamp").commit();
			a.findViewById(R.id.refTst).performClick();
			waitForText(title, "冬季供暖");
			final GridView grid = (GridView) a.findViewById(R.id.myGird);
			StubLogin.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return grid.getAdapter().getCount() == 5;
				}
			});
			// Clearing the title makes the next round's waitForText wait for a new write instead
			// of passing on the old text at once.
			title.setText("");
		}
		// Two full fetches still leave six rows, so a fetched topic replaces its row instead of
		// adding another.
		assertEquals(6, new TstDataService(app).getCount());
		assertTrue(app.getSharedPreferences("meixuntag", 0).getString("tststamp", "").length() > 0);
	}
}
