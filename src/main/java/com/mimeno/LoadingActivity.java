package com.mimeno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Window;
import android.widget.Toast;

import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.entity.TempData;
import com.mimeno.ui.LoadingView;
import com.mimeno.utils.Config;

/**
 * Launcher screen: shows the splash while it locates and registers (first start) or logs in, then
 * opens MainActivity with the extra "login" telling whether that worked.
 */
public class LoadingActivity extends Activity {
	private LoadingView loadingView;
	private MimeNoDataService mxDataService;
	private boolean answered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingView = new LoadingView(this, this);
		setContentView(loadingView);
		Display dm = getWindowManager().getDefaultDisplay();
		TempData.screenWidth = dm.getWidth();
		TempData.screenHeight = dm.getHeight();
		Config.scale = getResources().getDisplayMetrics().density;

		mxDataService = new MimeNoDataService();
		mxDataService.doLocation(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Wait until a location is known or locating has finished, then reg or login
				while (TempData.latitude == 0.0 && TempData.longitude == 0.0 && !TempData.locFinish) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				mxDataService.doPost(LoadingActivity.this, handler);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the first answer counts: a network error may be followed by a server error
			if (answered) {
				return;
			}
			answered = true;
			switch (msg.what) {
			case Config.HANDLER_SUCCESS:
				loginSuccess();
				startMain(true);
				break;
			case Config.HANDLER_HASNEW:
			case Config.HANDLER_FORCEUPDATE:
				askUpdate(msg.what == Config.HANDLER_FORCEUPDATE);
				break;
			case Config.HANDLER_SERVERERROR:
				Toast.makeText(LoadingActivity.this, R.string.servererror, Toast.LENGTH_SHORT).show();
				startMain(false);
				break;
			case Config.HANDLER_NETERROR:
				Toast.makeText(LoadingActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				startMain(false);
				break;
			}
		}
	};

	private void loginSuccess() {
		TempData.loginsuccess = true;
		startService(new Intent(this, HeartBeatService.class));
	}

	/** A forced update leaves the app whichever button is chosen; otherwise the main screen follows. */
	private void askUpdate(final boolean force) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.hasnew)
				.setMessage(TempData.upgradeprompt == null ? "" : TempData.upgradeprompt)
				.setCancelable(false)
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startService(new Intent(LoadingActivity.this, DownLoadAPKService.class));
						afterUpdate(force);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						afterUpdate(force);
					}
				}).create().show();
	}

	private void afterUpdate(boolean force) {
		if (force) {
			loadingView.setExit(true);
			finish();
		} else {
			// The login answer was stored; only its success message is left out for a new version
			loginSuccess();
			startMain(true);
		}
	}

	/** Without a login the main screen shows what an earlier one stored; before any there is nothing to show. */
	private void startMain(boolean login) {
		loadingView.setExit(true);
		if (login || !"".equals(getSharedPreferences(Config.PREFS_NAME, MODE_PRIVATE).getString(Config.PREFS_TAB, ""))) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("login", login);
			startActivity(intent);
		}
		finish();
	}
}
