package com.mimeno;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;


import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.entity.TempData;
import com.mimeno.widget.WidgetHelp;

import stubs.StubServer;

/** Test helper: a phone on Wi-Fi, a session with the stand-in, a closed app, and waiting for background work. */
public class StubLogin {
	/** Starts the stand-in and registers the app as LoadingActivity does (reg, or login when registered). */
	public static void login(Application app) throws Exception {
		StubServer.start();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		phoneOnWifi(app);
		closedApp();
		new MimeNoDataService().doPost(app, new Handler(Looper.getMainLooper()));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("no session", "".equals(app.getSharedPreferences("mimenoPrefs", 0).getString("sessionid", "")));
	}

	/** A phone on Wi-Fi with its SD card in. */
	public static void phoneOnWifi(Application app) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** App state is static and outlives a test: start each from a closed app with this test's database. */
	public static void closedApp() throws Exception {
		// an earlier test's start or heartbeat may still be at work: it would write this test's state
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack).anyMatch(
				frame -> frame.getClassName().matches("com\\.mimeno\\.(utils\\.Utils|LoadingActivity|HeartBeatService|widget\\.MimeNoWidget)\\$.*"))));
		TempData.cleanAll();
		TempData.cellid = null; // the cell an earlier test's phone was on
		Field db = DataBaseManager.class.getDeclaredField("db");
		db.setAccessible(true);
		db.set(null, null);
		Field rows = WidgetHelp.class.getDeclaredField("conVector"); // the widget's rows, read from the last database
		rows.setAccessible(true);
		rows.set(null, null);
		Field query = WidgetHelp.class.getDeclaredField("widgetIndex");
		query.setAccessible(true);
		query.setInt(null, 0);
	}

	/** Runs the main looper and its clock until done says so (background threads are real threads), at most 20 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the app's clock runs too
		}
	}
}
