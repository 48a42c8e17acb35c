package com.mimeno;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.mimeno.dataservice.IMimeNoDataService;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.utils.Config;

import java.util.Calendar;

/**
 * Started service that sends the heartbeat every "heartbeatspan" seconds (the server's interval,
 * Config.TEST_HEARTBEAT until one is known), only between Config.startH:startM and endH:endM and
 * while pref "canheartbeat" is not false. HeartBeatParser stores the answer and sends the
 * broadcasts. It holds a partial wake lock from onStart until onDestroy.
 */
public class HeartBeatService extends Service {
	private IMimeNoDataService mxDataService;
	private PowerManager.WakeLock wakeLock;
	Handler mhandler = new Handler();

	Runnable task = new Runnable() {
		@Override
		public void run() {
			if (isHeartBeatTime() && getSharedPreferences(Config.PREFS_NAME, MODE_PRIVATE)
					.getBoolean(Config.PREFS_CANHEARTBEAT, true)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mxDataService.doHeartBeat(HeartBeatService.this, mhandler);
					}
				}).start();
			}
			mhandler.postDelayed(this, getSpan());
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (mxDataService != null) {
			return; // already beating
		}
		mxDataService = new MimeNoDataService();
		Config.Log("devtag", "HeartBeatService start");
		// The login just sent what a heartbeat would, so the first beat waits one span
		mhandler.postDelayed(task, getSpan());
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HeartBeatService");
		wakeLock.acquire();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mhandler.removeCallbacks(task);
		Config.Log("devtag", "HeartBeatService destroy");
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/** The server's span in ms: the first value of getIntervalTime, in seconds. */
	private long getSpan() {
		try {
			long span = Long.parseLong(mxDataService.getIntervalTime(this)[0].trim()) * 1000;
			if (span > 0) {
				return span;
			}
		} catch (Exception e) {
		}
		return Config.TEST_HEARTBEAT;
	}

	private boolean isHeartBeatTime() {
		Calendar cal = Calendar.getInstance();
		int now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		return now >= Config.startH * 60 + Config.startM && now <= Config.endH * 60 + Config.endM;
	}
}
