/*
 * Runs a three-step OAuth login. One button fetches a request token, the browser opens the
 * authorize page for it, and a second button trades that token and the verification code the user
 * typed for an access token. Both replies arrive through paserSuggest, where the mystatus value
 * set by each button tells which step a reply belongs to. On success the access reply is saved to
 * preferences, QOAuth's static token fields are filled and QQPublish opens; the progress dialog is
 * closed through qHandler.
 */
package com.mimeno.blogs.qq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mimeno.R;
import com.mimeno.blogs.OAuthInterface;

public class QMainAc extends Activity implements OAuthInterface {
	Button getVerifyButton;
	EditText editText;
	Button getaccess;

	private SharedPreferences setting;
	String tempStr;
	private String req_token;
	private String req_token_secret;
	ImageButton back;
	
	private ProgressDialog dialog;	//蒙层
	
	/**
	 * Message 1 shows a failure toast and closes the dialog; message 2 only closes it. This
	 * Handler is created with the activity, so it runs these UI calls on that thread even when
	 * paserSuggest runs on the worker thread started by getaccess.
	 */
	private Handler qHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(QMainAc.this, "授权失败", Toast.LENGTH_LONG).show();
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qqblogmain);

		setting = getBaseContext().getSharedPreferences("mimenoPrefs", Context.MODE_PRIVATE);

		getVerifyButton = (Button) findViewById(R.id.getverify);
		editText = (EditText) findViewById(R.id.verify);
		getaccess = (Button) findViewById(R.id.getaccess);
		back = (ImageButton) findViewById(R.id.iconButton);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The on-screen back icon replays a back key press through onKeyDown.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});
		
		getVerifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the request so that its reply is parsed as a request token.
				mystatus = 0;

				String temp1 = QOAuth.getAuthorizationHeader("GET", "https://open.t.qq.com/cgi-bin/request_token",
						null, null, null, 0, null);
				QOAuth.request(QMainAc.this, "GET", null, "https://open.t.qq.com/cgi-bin/request_token", null, temp1);
			}
		});

		getaccess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editText.getText().toString() == null || 
						"".equals(editText.getText().toString().trim())) {
					return;
				}
				mystatus = 1;
				dialog = new ProgressDialog(QMainAc.this);
				dialog.setMessage("授权中...");
				dialog.show();

				new Thread(new Runnable() {

					@Override
					public void run() {
						// Needs req_token and req_token_secret, so the request-token step must
						// have succeeded first.
						tempStr = QOAuth.getAuthorizationHeader("GET", "https://open.t.qq.com/cgi-bin/access_token",
								req_token, req_token_secret, editText.getText().toString(), 0, null);
						QOAuth.request(QMainAc.this, "GET", null, "https://open.t.qq.com/cgi-bin/access_token", null,
								tempStr);
					}
				}).start();

			}
		});

	}

	// 0: waiting for the request token, 1: waiting for the access token
	int mystatus;

	@Override
	public void paserSuggest(int code, String resp) {
		switch (mystatus) {
		case 0:
			// A reply like "oauth_token=abc&oauth_token_secret=xyz" gives req_token "abc" and
			// secret "xyz", each taken as the text after the first "=" of its field. A reply that
			// does not start with "oauth_token" sends message 1.
			if (resp != null && resp.startsWith("oauth_token")) {
				String res[] = resp.split("&");
				req_token = res[0].substring(res[0].indexOf("=") + 1);
				req_token_secret = res[1].substring(res[1].indexOf("=") + 1);
				authorize();
			} else {
				Message msg = new Message();
				msg.what = 1;
				qHandler.sendMessage(msg);
			}
			break;
		case 1:
			if (resp != null && resp.startsWith("oauth_token")) {
				String res[] = resp.split("&");
				QOAuth.access_token = res[0].substring(res[0].indexOf("=") + 1);
				QOAuth.access_token_secret = res[1].substring(res[1].indexOf("=") + 1);
				// The access reply needs a third field holding the user name.
				QOAuth.userName = res[2].substring(res[2].indexOf("=") + 1);

				SharedPreferences.Editor editor = setting.edit();
				// The whole reply string is saved under "qtoken", not the parsed fields.
				editor.putString("qtoken", resp);
				editor.commit();
				Intent i = new Intent(QMainAc.this, QQPublish.class);
				
				Message msg = new Message();
				msg.what = 2;
				qHandler.sendMessage(msg);
				
				startActivity(i);
				QMainAc.this.finish();
			} else {
				Message msg = new Message();
				msg.what = 1;
				qHandler.sendMessage(msg);
			}
			break;
		}

	}

	public void authorize() {
		// The request token travels in the query so the user can approve it in a browser and
		// obtain the verification code.
		String url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + req_token;
		Uri uri = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);

	}
}
