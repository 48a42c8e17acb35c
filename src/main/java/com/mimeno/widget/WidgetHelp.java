/*
 * Shared static state and helpers behind the widget: a cached list of news rows, a cursor into it
 * and a query mode. WidgetUpdateService calls getRemoteView on each tick, which advances through
 * conVector and, once the last row has been shown, rereads rows from meixunlist through getTabCon
 * into a fresh list. The click PendingIntent built there comes back through MimeNoWidget.onReceive
 * to dealclick, which opens the current row and marks it read with hasRed. startWidgetServiceDelay
 * and dealclick2 serve the other click path and rescheduling.
 */
package com.mimeno.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.mimeno.LoadingActivity;
import com.mimeno.MainActivity;
import com.mimeno.R;
import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.dataservice.DatabaseHelper;
import com.mimeno.entity.TempData;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.Config;
import com.mimeno.utils.SdCard;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

public class WidgetHelp {
	/**
	 * Query mode for getTabCon: 1 selects unread rows of the default tid, 2 unread rows with
	 * top=1, 4 all rows of the default tid; it starts at 0 and is set before getTabCon first runs.
	 */
	private static int widgetIndex = 0;
	/**
	 * Position in conVector of the row currently on the widget; dealclick opens that same row.
	 */
	private static int vectorIndex = 0;
	private static SQLiteDatabase sqliteDatabase;
	/**
	 * Rows as {title, url, img, idate, _id, msgid}; replaced by a new list on each reload.
	 */
	private static Vector<String[]> conVector;

	/**
	 * 开启widget服务
	 */
	public static void startWidgetServiceDelay(long milis, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"mimenoPrefs", Context.MODE_PRIVATE);
		String MimeNoWidgetSetting = settings.getString("widget", "0");
		// Only a stored "1", written by MimeNoWidget on enable or update, lets the alarm be
		// scheduled; the "0" default covers a missing key.
		if (MimeNoWidgetSetting == null || !MimeNoWidgetSetting.equals("1")) {
			return;
		}
		long now = System.currentTimeMillis();
		Intent intent = new Intent(context, WidgetUpdateService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC fires at wall-clock time without waking the device; since the PendingIntent has the
		// same request code and intent each time, a new call replaces the alarm set before.
		alarmManager.set(AlarmManager.RTC, now + milis, pendingIntent);
	}

	/**
	 * 阅读过以后的处理
	 */
	private static void hasRed(int id, Context context) {
		DatabaseHelper sqliteOpenHelper = new DatabaseHelper(context);
		try {
			SQLiteDatabase sqliteDatabase = DataBaseManager.getInstance()
					.getDB(context);
			StringBuilder strBuilder = new StringBuilder();
			// Setting isread and clearing top removes the row from both the unread-tid and top
			// queries used by getTabCon.
			strBuilder.append("update meixunlist set isread=?,top=? where _id=?");
			sqliteDatabase.execSQL(strBuilder.toString(), new Object[] { 1, null,
					id });
			sqliteOpenHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
			Config.Log("devtrace",
					"WidgetHelp hasRed has Exception " + e.toString());
		}
	}

	/**
	 * 打开应用：未启动时进入加载页，否则进入主页面
	 * 
	 */
	public static void dealclick2(Context context) {
		if (!TempData.appOpen) {
			Intent intentLoadingActivity = new Intent();
			intentLoadingActivity.setClass(context, LoadingActivity.class);
			intentLoadingActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intentLoadingActivity);
		} else {
			Intent intentMainActivity = new Intent();
			intentMainActivity.setClass(context, MainActivity.class);
			intentMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intentMainActivity);
		}
	}

	/**
	 * 点击WIDGET进入的处理
	 * 
	 * @param context
	 */
	public static void dealclick(Context context) {
		try {
			// Needs a current row with a non-empty url, otherwise WidgetUpdateService is started
			// to refresh the list; on an empty vector elementAt throws before size() is checked,
			// and the catch returns without starting the service.
			if (conVector == null || conVector.elementAt(vectorIndex) == null
					|| conVector.size() <= 0
					|| conVector.elementAt(vectorIndex)[1] == null
					|| conVector.elementAt(vectorIndex)[1].equals("")) {
				context.startService(new Intent(context,
						WidgetUpdateService.class));
				return;
			}
		} catch (Exception e) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("isneedsave", true);
		Bundle bundle = new Bundle();
		// Index 1 is the url and index 5 the msgid; the activity receives both plus the widget
		// origin.
		bundle.putString("url", conVector.elementAt(vectorIndex)[1]);
		bundle.putString("id", conVector.elementAt(vectorIndex)[5]);
		bundle.putString("where", "widget");
		intent.putExtras(bundle);
		Config.Log("", "widgetUrl =   vectorIndex = " + vectorIndex + "    "
				+ conVector.elementAt(vectorIndex)[1]);
		intent.putExtra("widgeturi", conVector.elementAt(vectorIndex)[1]);

		// 打开新的页面查看
		intent.setClass(context, NewsBodyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		// 记录为已经阅读一次
		hasRed(Integer.parseInt(conVector.elementAt(vectorIndex)[4]), context);
	}

	/**
	 * 
	 * 获得页面上widget的内容
	 * 
	 * @param context
	 * @param sqliteOpenHelper
	 * @return widget的页面内容
	 */

	public static RemoteViews getRemoteView(Context context,
			DatabaseHelper sqliteOpenHelper) {

		RemoteViews remoteViewsRe = new RemoteViews(context.getPackageName(),
				R.layout.widget);

		// Reload when the cursor sits on the last row; with three rows successive calls show 0, 1
		// and 2 and the fourth call reloads, while a single row reloads on every call.
		if (conVector == null || conVector.size() < 1
				|| vectorIndex >= conVector.size() - 1) {
			conVector = null;
			conVector = new Vector<String[]>();
			vectorIndex = 0;
			// 首先去查询是否存在标签的未读信息
			String sqlstr = "select * from meixunlist where (tid=? or top=1) and isread is null";
			SQLiteDatabase sqliteDatabase = sqliteOpenHelper
					.getReadableDatabase();
			Cursor checkCursor = sqliteDatabase.rawQuery(sqlstr, new String[] {
					context.getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE).getString("defaulttid", ""), });
			// Mode choice: no unread tagged or top rows gives mode 4; otherwise 0 becomes 1, 1
			// becomes 2, and 2 or 4 becomes 1, so modes 1 and 2 alternate across reloads.
			if (checkCursor.getCount() == 0) {
				widgetIndex = 4;
			} else {
				if (widgetIndex < 2) {
					widgetIndex = widgetIndex + 1;
				} else {
					widgetIndex = 1;
				}
			}

			checkCursor.close();
			sqliteDatabase.close();
			getTabCon(context, sqliteOpenHelper);
			sqliteOpenHelper.close();
		} else {
			vectorIndex++;
		}
		// Null tells WidgetUpdateService to leave the widget's current content in place.
		if (conVector.isEmpty()) {
			return null;
		}
		// 获取缓存中的图片

		if (conVector.elementAt(vectorIndex)[2] != null
				&& !"".equals(conVector.elementAt(vectorIndex)[2])) {
			String url = conVector.elementAt(vectorIndex)[2];
			Config.Log("", "url = " + url);
			// The cached image is named by the last path segment of the img url, so a/b/c.jpg
			// gives c.jpg, looked up under SdCard.getNewsListImgPath().
			int urlIndex = url.lastIndexOf("/");
			urlIndex++;
			String fileNameString = url.substring(urlIndex);
			Config.Log("", "fileNameString = " + fileNameString);
			// 获取图片

			File imageFile = null;
			BitmapDrawable tempBitmap = null;
			try {
				imageFile = new File(SdCard.getNewsListImgPath(), fileNameString);
				tempBitmap = new BitmapDrawable(new FileInputStream(imageFile));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A file that can't be opened or decoded hides the icon.
			if (imageFile != null && tempBitmap != null) {
				remoteViewsRe.setImageViewBitmap(R.id.user_icon,
						tempBitmap.getBitmap());
				remoteViewsRe.setViewVisibility(R.id.user_icon, View.VISIBLE);
			} else {
				remoteViewsRe.setViewVisibility(R.id.user_icon, View.GONE);
			}
		} else {
			remoteViewsRe.setViewVisibility(R.id.user_icon, View.GONE);
		}

		remoteViewsRe.setTextViewText(R.id.title,
				conVector.elementAt(vectorIndex)[0]);
		remoteViewsRe.setTextViewText(R.id.date,
				conVector.elementAt(vectorIndex)[3]);
		// The broadcast goes to MimeNoWidget.onReceive, which calls dealclick for the row at
		// vectorIndex.
		Intent actClick = new Intent("com.meixunwidget.click");
		actClick.putExtra("iskong", false);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0,
				actClick, 0);
		remoteViewsRe.setOnClickPendingIntent(R.id.widget, pending);
		return remoteViewsRe;
	}

	/**
	 * 获取标签内容
	 */
	private static void getTabCon(Context context,
			DatabaseHelper sqliteOpenHelper) {
		Cursor cursor = null;

		// 获取记录
		SharedPreferences settings = context.getSharedPreferences(
				"mimenoPrefs", Context.MODE_PRIVATE);
		String defaulttid = settings.getString("defaulttid", "");

		sqliteDatabase = sqliteOpenHelper.getReadableDatabase();
		// Only modes 1, 2 and 4 select a query; rows come newest first by _ID.
		if (widgetIndex == 1) {
			String sqlQuery = "select * from meixunlist where tid=? and isread is null order by _ID DESC";
			cursor = sqliteDatabase.rawQuery(sqlQuery, new String[] {
					defaulttid, });
		} else if (widgetIndex == 2) {
			String sqlQuery = "select * from meixunlist where top=1 and isread is null order by _ID DESC";
			cursor = sqliteDatabase.rawQuery(sqlQuery, null);
		} else if (widgetIndex == 4) {
			String sqlQuery = "select * from meixunlist where tid=? order by _ID DESC";
			cursor = sqliteDatabase.rawQuery(sqlQuery, new String[] {
					defaulttid, });
		}

		int count = cursor.getCount();

		// Each row becomes one String[] in the column order that dealclick and getRemoteView index
		// into.
		if (count != 0) {
			// 返回新闻的具体内容
			int titleIndex = cursor.getColumnIndexOrThrow("title");
			int urlIndex = cursor.getColumnIndexOrThrow("url");
			int imgurlIndex = cursor.getColumnIndexOrThrow("img");
			int dateIndex = cursor.getColumnIndexOrThrow("idate");
			int noIndex = cursor.getColumnIndexOrThrow("_id");
			int msgidIndex = cursor.getColumnIndexOrThrow("msgid");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String[] conStrings = new String[] {
						cursor.getString(titleIndex),
						cursor.getString(urlIndex),
						cursor.getString(imgurlIndex),
						cursor.getString(dateIndex),
						cursor.getString(noIndex),
						cursor.getString(msgidIndex), };
				conVector.addElement(conStrings);
				cursor.moveToNext();
			}
			cursor.close();
			return;
		} else {
			// 如果没有属于这个标签的内容的话重启
			// 首先去查询是否存在标签的未读信息
			String sqlstr = "select * from meixunlist where (tid=? or top=1) and isread is null";
			sqliteDatabase = sqliteOpenHelper.getReadableDatabase();
			Cursor checkCursor = sqliteDatabase.rawQuery(sqlstr, new String[] {
					defaulttid, });
			// Same mode choice as getRemoteView, repeated because the chosen query returned
			// nothing.
			if (checkCursor.getCount() == 0) {
				widgetIndex = 4;
			} else {
				if (widgetIndex < 2) {
					widgetIndex = widgetIndex + 1;
				} else {
					widgetIndex = 1;
				}
			}
			checkCursor.close();
			cursor.close();
			// 再次判断首条的数据
			sqliteDatabase = sqliteOpenHelper.getReadableDatabase();
			Cursor countCursor = sqliteDatabase.rawQuery(sqlstr, new String[] {
					defaulttid, });
			int count1 = countCursor.getCount();
			countCursor.close();
			// Retries only when unread tagged or top rows exist; those are exactly the rows of
			// modes 1 and 2, so the flip between them reaches a non-empty query within two
			// retries. With none, the list stays empty and getRemoteView returns null.
			if (count1 > 0) {
				getTabCon(context, sqliteOpenHelper);
			}
		}

	}
}
