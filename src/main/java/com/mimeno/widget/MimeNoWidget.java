/*
 * Home-screen widget provider that records whether the widget is placed, logs in on first enable
 * and drives WidgetUpdateService. onEnabled and onUpdate write "widget"="1" to the mimenoPrefs
 * preferences and onDisabled writes "0"; WidgetHelp.startWidgetServiceDelay reads this flag before
 * scheduling anything. On enable without a prior login, a background thread waits for a location,
 * then MimeNoDataService.doPost reports back through handler, and every outcome it handles starts
 * the update service. onReceive routes the two click broadcasts built by WidgetHelp and
 * WidgetUpdateService to WidgetHelp.dealclick and dealclick2.
 */
package com.mimeno.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mimeno.HeartBeatService;
import com.mimeno.R;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.entity.TempData;
import com.mimeno.utils.Config;

public class MimeNoWidget extends AppWidgetProvider {

	private static final String TAG = "MimeNoWidget";
	/**
	 * Last Context passed to onEnabled, onReceive or onDisabled; handler reads this field, so the
	 * login replies rely on onEnabled having set it before doPost runs.
	 */
	private Context context;
	private MimeNoDataService mxDataService;

	public MimeNoWidget() {
		Config.Log("MimeNoWidget", "MimeNoWidget()");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Config.Log("lkfwidget", "onUpdate()");

		SharedPreferences settings = context.getSharedPreferences("mimenoPrefs",
				Context.MODE_PRIVATE);
		settings.edit().putString("widget", "1").commit();
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		this.context = context;
		Config.Log("devtrace", "MimeNoWidget onDisabled()");
		SharedPreferences settings = context.getSharedPreferences("mimenoPrefs",
				Context.MODE_PRIVATE);
		// With "0" stored, later startWidgetServiceDelay calls return without setting an alarm.
		settings.edit().putString("widget", "0").commit();
		context.stopService(new Intent(context, WidgetUpdateService.class));
		Config.Log("devtrace", "MimeNoWidget loginsuccess "
				+ TempData.loginsuccess + " appopen " + TempData.appOpen);
		// HeartBeatService keeps running while TempData.appOpen is true.
		if (!TempData.appOpen) {
			Intent heartBeatService = new Intent(context, HeartBeatService.class);
			context.stopService(heartBeatService);
		}
		// Cleared so the next onEnabled runs the location and login sequence again.
		TempData.loginsuccess = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Config.Log("devtrace", "onReceive()-intent.getAction():"
				+ intent.getAction());
		super.onReceive(context, intent);

		this.context = context;

		if (intent.getAction().equals("com.meixunwidget.click2")) {
			WidgetHelp.dealclick2(context);
			// Restarts widget updates after 30 seconds, but only while the stored widget flag is
			// still "1".
			WidgetHelp.startWidgetServiceDelay(30000L, context);
		}
		if (intent.getAction().equals("com.meixunwidget.click"))
			WidgetHelp.dealclick(context);
	}

	@Override
	public void onEnabled(Context context) {
		Config.Log("devtrace", "MimeNoWidget onEnabled()");
		this.context = context;
		SharedPreferences settings = context.getSharedPreferences("mimenoPrefs",
				Context.MODE_PRIVATE);
		settings.edit().putString("widget", "1").commit();
		// Skipped when a login already succeeded, so only the update service is started.
		if (!TempData.loginsuccess) {
			mxDataService = new MimeNoDataService();
			mxDataService.doLocation(context);
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean finish = false;
					// Busy-wait until a location is known or locating has finished
					while (!finish) {
						if (TempData.latitude == 0.0 && TempData.longitude == 0.0
								&& !TempData.locFinish) {

						} else {
							finish = true;
							// Setting finish ends the loop, so doPost runs once per enable and
							// reports its result through handler.
							mxDataService.doPost(context, handler);
						}
					}
				}

			}).start();
		}
		startWidgetUpdateService(context);
		super.onEnabled(context);
	}

	private void startWidgetUpdateService(Context context) {
		Config.Log("devtrace", "MimeNoWidget startWidgetUpdateService");

		Intent widgetIntent = new Intent(context, WidgetUpdateService.class);
		widgetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startService(widgetIntent);
	}

	/**
	 * Bound to the looper of the thread that constructed this provider; a success sets
	 * loginsuccess and, on a new thread, starts HeartBeatService and the update service, while
	 * either error code shows a toast and starts the update service anyway.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Config.HANDLER_SUCCESS:
				TempData.loginsuccess = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(context,
								HeartBeatService.class);
						Config.Log("devtrace",
								"MimeNoWidget login success startheartbeat");
						context.startService(intent);
						startWidgetUpdateService(context);
					}

				}).start();
				break;

			case Config.HANDLER_SERVERERROR:
				Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT)
						.show();
				startWidgetUpdateService(context);
				break;
			case Config.HANDLER_NETERROR:
				Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT)
						.show();
				startWidgetUpdateService(context);
				break;

			}
		}
	};
}
