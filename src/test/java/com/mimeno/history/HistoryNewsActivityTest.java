/*
 * Favourites an article from its body screen, then checks the history list. The favourite is the
 * list's last row, and a tap on it opens it by id. In edit mode a row's cancel control reveals its
 * delete button, and tapping that removes the row from the list and from every table keyed by the
 * article id. Caching, opening and tapping the article's tool grid go through
 * NewsBodyActivityTest's helpers.
 */
package com.mimeno.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeno.R;
import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.newsbody.NewsBodyActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryNewsActivityTest {

	/**
	 * Counts the rows of the given table whose id column equals id; the table name is joined into
	 * the SQL, the id is a bound argument, and the cursor is closed before returning.
	 */
	static int rows(String table, String id) throws Exception {
		SQLiteDatabase db = DataBaseManager.getInstance().getDB(RuntimeEnvironment.getApplication());
		Cursor c = db.rawQuery("select * from " + table + " where id=?", new String[] { id });
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void favouriteIsListedOpensAndIsDeletedFromAllTables() throws Exception {
		NewsBodyActivityTest.cache("h1", "收藏的新闻", "正文");
		// A related-article row keyed by the same id, so the deletion below can be checked to
		// clear this table too.
		DataBaseManager.getInstance().getDB(RuntimeEnvironment.getApplication()).execSQL(
				"insert into relatemark (ltp,lid,lurl,txt,id,size) values(?,?,?,?,?,?)",
				new Object[] { "3", "h2", "", "相关", "h1", 1 });
		NewsBodyActivity article = NewsBodyActivityTest.open(new Intent().putExtra("id", "h1"));
		// Grid item 1 is the favourite action; the toast confirms it was stored.
		NewsBodyActivityTest.tapGrid(article, 1);
		assertEquals("收藏成功了哦", ShadowToast.getTextOfLatestToast());

		HistoryNewsActivity h = Robolectric.setupActivity(HistoryNewsActivity.class);
		ListView list = (ListView) h.findViewById(R.id.historylist);
		int count = list.getAdapter().getCount(), p = count - 1;
		View row = list.getAdapter().getView(p, null, list); // the latest favourite is listed last
		assertEquals("收藏的新闻", ((TextView) row.findViewById(R.id.historynew)).getText().toString());
		list.performItemClick(row, p, p);
		assertEquals("h1", shadowOf(h).getNextStartedActivity().getStringExtra("id"));
		assertFalse(row.findViewById(R.id.delete).isClickable()); // browse mode: the arrow is the row's, no delete

		h.findViewById(R.id.edit).performClick();
		// The row is rebuilt from the adapter after each tap, since the edit state changes what
		// getView returns.
		row = list.getAdapter().getView(p, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.cancel).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.delete).getVisibility());
		row.findViewById(R.id.cancel).performClick();
		row = list.getAdapter().getView(p, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
		row.findViewById(R.id.delete).performClick();
		// Runs the work the delete tap posted to the main looper before the counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(count - 1, list.getAdapter().getCount());
		assertEquals(0, rows("historymark", "h1") + rows("nodemark", "h1") + rows("relatemark", "h1"));
	}
}
