/*
 * Downloads a new app package on a worker thread and reports through updateHandler, whose messages
 * from MimeNoDataService.downLoadAPK drive one notification with id 2. A start while a download is
 * running is ignored. Success shows a tap-to-install notification and opens the installer at once;
 * failure removes the notification and shows a toast. Either outcome ends the service.
 */
package com.mimeno;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.utils.Config;

import java.io.File;

/**
 * Downloads the new version (pref newverurl) with MimeNoDataService.downLoadAPK, shows the progress
 * as a notification, offers the package to the installer when done, then stops itself.
 */
public class DownLoadAPKService extends Service {
	/**
	 * Percent shown: each progress message adds 5, so twenty messages reach 100, and the cap keeps
	 * any later ones at 100.
	 */
	private int progress;
	/**
	 * Set on start and cleared on either outcome, so a second start during a download does not
	 * launch another thread.
	 */
	private boolean running;

	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Config.HANDLER_NOTIFI: // every further 5%
				progress = Math.min(progress + 5, 100);
				showNotification("正在下载 " + progress + "%", null);
				break;
			case Config.HANDLER_SUCCESS: // done
				Intent install = new Intent(Intent.ACTION_VIEW);
				// Looks for the downloaded package at Config.APK_NAME under the external storage
				// root.
				install.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), Config.APK_NAME)),
						"application/vnd.android.package-archive");
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				showNotification("下载完成，点击安装", install);
				// The installer opens right away; the notification carries the same intent, so
				// tapping it opens the installer again.
				startActivity(install);
				running = false;
				stopSelf();
				break;
			case Config.HANDLER_FAILED: // failed
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2);
				Toast.makeText(DownLoadAPKService.this, "下载失败", Toast.LENGTH_SHORT).show();
				running = false;
				stopSelf();
				break;
			}
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (running) {
			return;
		}
		running = true;
		// Reset so that a download after a finished one counts up from 0 again.
		progress = 0;
		showNotification("开始下载", null);
		new Thread(new Runnable() {
			public void run() {
				new MimeNoDataService().downLoadAPK(DownLoadAPKService.this, updateHandler);
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	private void showNotification(String text, Intent tap) {
		Notification notification = new Notification(R.drawable.smallicon, text, System.currentTimeMillis());
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
		contentView.setImageViewResource(R.id.image, R.drawable.smallicon);
		contentView.setTextViewText(R.id.title, getString(R.string.app_name));
		contentView.setTextViewText(R.id.text, text);
		notification.contentView = contentView;
		// Without a tap intent an empty Intent is used, so the notification still has a content
		// intent. FLAG_UPDATE_CURRENT with request code 0 updates that one pending intent on each
		// post.
		notification.contentIntent = PendingIntent.getActivity(this, 0, tap == null ? new Intent() : tap,
				PendingIntent.FLAG_UPDATE_CURRENT);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(2, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
