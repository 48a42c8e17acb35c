/*
 * Service that keeps the widget's content current. Each onStart cancels the running refresh loop
 * and counts rows with the default tid or unread top rows; with none it shows a fixed placeholder
 * whose click broadcasts com.meixunwidget.click2. Otherwise it draws a row at once and then every
 * five seconds through objHandler and widgetTasks, each tick asking WidgetHelp.getRemoteView for
 * the next row. onDestroy removes the pending tick, which ends the loop.
 */
package com.mimeno.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.mimeno.R;
import com.mimeno.dataservice.DatabaseHelper;
import com.mimeno.utils.Config;

/**
 * 在桌面上的widget
 */
public class WidgetUpdateService extends Service {

	private static final String TAG = "WidgetUpdateService";
	RemoteViews updateViews;
	PendingIntent pendingIntent = null;
	private SharedPreferences settings;
	MimeNoWidget meixunwidget = null;

	/**
	 * 在桌面上主线程
	 */
	private Handler objHandler = new Handler();

	private Runnable widgetTasks = new Runnable() {
		public void run() {
			try {
				// Catching here keeps an exception in one tick from ending the loop, since
				// startWidgetBeat still runs.
				getWidgetBeat();
			} catch (Exception e) {
				e.printStackTrace();
			}
			startWidgetBeat();
		}
	};

	/**
	 * 开始widget服务
	 */
	private void startWidgetBeat() {
		objHandler.postDelayed(widgetTasks, 5000L);
	}

	/**
	 * 获得widget得页面内容
	 */
	private void getWidgetBeat() {
		DatabaseHelper sqliteOpenHelper = new DatabaseHelper(this);
		updateViews = WidgetHelp.getRemoteView(this, sqliteOpenHelper);
		AppWidgetManager manager = AppWidgetManager
				.getInstance(WidgetUpdateService.this);
		// A null result, from an empty row list, leaves what the widget already shows.
		if (updateViews != null) {
			manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(
					WidgetUpdateService.this, MimeNoWidget.class)),
					updateViews);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		settings = this.getBaseContext().getSharedPreferences("mimenoPrefs",
				Context.MODE_PRIVATE);
		Config.Log(TAG, "onCreate()");
		super.onCreate();

	}

	// 在onStart中进行widget页面的条件判断
	@Override
	public void onStart(Intent intent, int startId) {

		Config.Log(TAG, "onStart()");
		super.onStart(intent, startId);
		// Removing first keeps repeated starts from running several loops at once.
		objHandler.removeCallbacks(widgetTasks);
		String defaulttid = settings.getString("defaulttid",
				"");// 获得preferencces中的defaulttid的值;
		DatabaseHelper databasehelper = new DatabaseHelper(this);
		SQLiteDatabase sqliteDatabase = databasehelper.getReadableDatabase();
		// Counts every row of the default tid, read or not, plus unread top rows, which is broader
		// than getTabCon's unread check.
		String sql = "select count(*) from meixunlist where tid=?"
				+ " or ( top=1 and isread is null)";
		Config.Log("devtrace", "WidgetUpdataService onstart sql " + sql);
		Cursor cursor = sqliteDatabase.rawQuery(sql,
				new String[] { defaulttid });
		cursor.moveToNext();
		int count = cursor.getInt(0);
		cursor.close();
		databasehelper.close();
		Config.Log("devtrace", "wis count:" + count);
		if (count == 0) {
			updateViews = new RemoteViews(this.getPackageName(),
					R.layout.widget);
			// Placeholder title; its click opens the app and schedules another start after 30
			// seconds.
			updateViews.setTextViewText(R.id.title, "无滚动新闻");
			Intent actClick = new Intent("com.meixunwidget.click2");
			PendingIntent pending = PendingIntent.getBroadcast(this, 0,
					actClick, 0);
			updateViews.setOnClickPendingIntent(R.id.widget, pending);
			AppWidgetManager manager = AppWidgetManager
					.getInstance(WidgetUpdateService.this);
			manager.updateAppWidget(manager
					.getAppWidgetIds(new ComponentName(this,
							MimeNoWidget.class)), updateViews);
		} else {
			// One update immediately, then a tick every 5000 ms until onDestroy or the next
			// onStart.
			getWidgetBeat();
			startWidgetBeat();
		}
	}

	@Override
	public void onDestroy() {
		Config.Log(TAG, "onDestroy()");
		objHandler.removeCallbacks(widgetTasks);
		super.onDestroy();
	}

}
