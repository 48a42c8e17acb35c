/*
 * Runs a repeating background check that can fetch one news item and show it as a notification.
 * onStart sets up the data service, the handler loop and a partial wake lock. Every
 * Config.INTERVALTIME_KB the task asks getKB for a NewsInfo, but only between 07:00 and 22:00
 * local time and only while the "kbsetting" preference is "0". The handler builds the notification
 * when it later receives Config.HANDLER_SUCCESS and a NewsInfo is held. onDestroy stops the loop
 * and releases the wake lock.
 */
package com.mimeno;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.mimeno.dataservice.IMimeNoDataService;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.entity.NewsInfo;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.Config;

import java.util.Calendar;

public class NotificationService extends Service {
	/**
	 * Created in onStart, which must run before the task first fires.
	 */
	private IMimeNoDataService mxDataService;
	/**
	 * Holds the value getKB returned on the last allowed run; the handler shows nothing while it
	 * is null.
	 */
	private NewsInfo newsInfo;
	/**
	 * Read only in onStart and defaulting to "0", so fetching is on unless the stored preference
	 * says otherwise, and a change applies from the next start.
	 */
	private String kbsettings;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Config.HANDLER_SUCCESS:
				if (newsInfo != null) {
					sendNotify();
				}
				break;

			}
		}
	};

	Runnable task = new Runnable() {
		@Override
		public void run() {
			if ("0".equals(kbsettings)) {
				Config.Log("devtag", "NotificationService is open");
			} else {
				Config.Log("devtag", "NotificationService is close");
			}
			// Both checks must pass; outside the time window or with another setting, this run
			// only reschedules.
			if (isGetKB() && "0".equals(kbsettings)) {

				newsInfo = mxDataService.getKB(NotificationService.this,
						mhandler);
			}
			// The task always reposts itself, so the loop keeps going until onDestroy removes it.
			mhandler.postDelayed(this, Config.INTERVALTIME_KB);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		setForeground(true);
		mxDataService = new MimeNoDataService();
		Config.Log("devtag", "NotificationService kuaibao start");
		// The first run happens one hour after onStart, not immediately; a later start replaces
		// the pending run.
		mhandler.removeCallbacks(task);
		mhandler.postDelayed(task, Config.INTERVALTIME_KB);
		kbsettings = getSharedPreferences("mimenoPrefs", MODE_PRIVATE)
				.getString("kbsetting", "0");
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// On repeated starts the guard keeps a single lock, which onDestroy releases once.
		if (wakeLock == null) {
			wakeLock = this.powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "HeartBeatService");
			wakeLock.acquire();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mhandler.removeCallbacks(task);
		Config.Log("devtag", "NotificationService kuaibao destory");
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Takes milliseconds since local midnight by zeroing the time fields and subtracting. At 21:30
	 * that is 77,400,000, which lies between 25,200,000 (07:00) and 79,200,000 (22:00), so it
	 * returns true. The second clause covers windows that cross midnight; with these constants
	 * only the first can match.
	 */
	private boolean isGetKB() {
		long start = 7 * 3600 * 1000, end = 22 * 3600 * 1000;
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		cal.clear(Calendar.MILLISECOND);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MINUTE);
		cal.set(Calendar.HOUR_OF_DAY, 0); // 24小时制
		long today = cal.getTimeInMillis();
		long sinceMidnight = now - today;

		return (start < end && sinceMidnight >= start && sinceMidnight <= end)
				|| (start > end && !(sinceMidnight > end && sinceMidnight < start));
	}

	@SuppressWarnings("deprecation")
	private void sendNotify() {
		// Every call uses notification id 1, so a new item replaces the one already shown.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final Notification notification = new Notification(
				R.drawable.smallicon, "每讯快报", System.currentTimeMillis());
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification);
		contentView.setImageViewResource(R.id.image, R.drawable.smallicon);
		contentView.setTextViewText(R.id.title, "每讯快报");
		contentView.setTextViewText(R.id.text, newsInfo.getTitle());
		contentView.setTextViewText(R.id.time, newsInfo.getCreated());
		notification.contentView = contentView;
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("url", newsInfo.getUrl());
		b.putString("id", newsInfo.getMsgid());
		b.putString("where", "widget");
		intent.putExtras(b);
		intent.setClass(this, NewsBodyActivity.class);
		// With request code 0 and FLAG_UPDATE_CURRENT, the existing pending intent takes the
		// newest url and id extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		nm.notify(1, notification);
	}
}
