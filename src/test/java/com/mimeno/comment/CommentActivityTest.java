/*
 * Drives CommentActivity against StubServer. The list's first adapter row is a header with the
 * article title and comment count, a compose line posts a new comment, and a footer pages in older
 * comments. Each test starts the server, launches the activity with an article id in the intent,
 * and waits for the adapter to be set. It then reads rows through the adapter's getView rather
 * than through laid-out children.
 */
package com.mimeno.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeno.PublicUtil;
import com.mimeno.R;
import com.mimeno.StubLogin;
import com.mimeno.newsbody.NewsBodyActivityTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	/**
	 * Builds a fresh view for the position from the adapter, so rows that are not laid out can be
	 * read too, and returns the text of the view with the given id.
	 */
	static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsCommentsWithTitleAndCountAndShowsAPostedOne() throws Exception {
		StubServer.start();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("id", "1002").putExtra("title", "经济数据显示消费稳步回升");
		final CommentActivity a = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.commentlist);
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// Row 0 is the header, so the comments on the page number the adapter count minus one.
		final int shown = list.getAdapter().getCount() - 1;
		assertTrue(shown >= 1);
		View header = list.getAdapter().getView(0, null, list);
		assertTrue(NewsBodyActivityTest.findText(header, "经济数据显示消费稳步回升") != null);
		assertTrue(NewsBodyActivityTest.findText(header, shown + "条评论") != null);
		assertEquals("消费回暖是好事。", text(list, 1, R.id.comment));

		final String mine = "好消息" + System.nanoTime();
		// The search button reveals the second line holding the comment box; the test checks it is
		// shown before typing into it and posting.
		a.findViewById(R.id.searchbutton).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.line2).getVisibility());
		((EditText) a.findViewById(R.id.commit)).setText(mine);
		a.findViewById(R.id.commitButton).performClick();
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The post is done once exactly one more row exists, and the new comment is then
				// the last row.
				return list.getAdapter().getCount() == shown + 2;
			}
		});
		assertEquals(mine, text(list, shown + 1, R.id.comment));
	}

	@Test
	public void moreFooterPagesOnUntilNoneRemain() throws Exception {
		StubServer.start();
		// Eleven comments are posted straight to the server first, one more than the ten rows the
		// first page shows.
		for (int n = 0; n < 11; n++) {
			PublicUtil.getResponseStr(CommentUtil.commitCommentString("4.2", "", "第" + n + "条", "1003"));
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("id", "1003");
		final CommentActivity a = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.commentlist);
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// Header, a page of ten comments, and the more footer.
		assertEquals(1 + 10 + 1, list.getAdapter().getCount());
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks are collected into the list instead of run, so the footer's page request and
		// the post below are both queued before either runs; they then run in that order on this
		// thread.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		a.findViewById(R.id.hotnews_more).performClick();
		((EditText) a.findViewById(R.id.commit)).setText("第11条");
		a.findViewById(R.id.commitButton).performClick(); // posted while the page loads
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header, twelve comments (the eleven posted first plus the one just posted), and
				// the footer still there.
				return list.getAdapter().getCount() == 1 + 12 + 1;
			}
		});
		assertEquals("第10条", text(list, 11, R.id.comment));
		StubServer.stop(); // the next page fails: the footer link comes back for another try
		a.findViewById(R.id.hotnews_more).performClick();
		StubLogin.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		// A failed page request leaves the footer's more link visible so it can be tapped again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.hotnews_more).getVisibility());
		StubServer.start();
		a.findViewById(R.id.hotnews_more).performClick();
		StubLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With the server back, the last page arrives and the footer is removed.
				return list.getFooterViewsCount() == 0;
			}
		});
	}
}
