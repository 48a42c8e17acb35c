/*
 * Feedback screen: the trimmed text is sent on an AsyncTask as a "suggest" request carrying the
 * saved session id. The reply decides between a thank-you toast that closes the screen and an
 * error toast that keeps it open. The submit button stays disabled from the tap until
 * onPostExecute, so one tap sends one request.
 */
package com.mimeno.more;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mimeno.R;
import com.mimeno.dataservice.NetService;
import com.mimeno.utils.Config;
import com.mimeno.utils.Utils;

/**
 * 意见反馈: sends the text to the news server (cmd suggest) and shows the result.
 */
public class SendCommends extends Activity {
	private EditText box;
	private Button submit;
	/** Utils reports a failed request here; the task shows the result itself. */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendcommend);
		box = (EditText) findViewById(R.id.box);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = box.getText().toString().trim();
				// Whitespace-only input trims to empty and is refused without a request.
				if (text.length() == 0) {
					Toast.makeText(SendCommends.this, "请输入意见", Toast.LENGTH_SHORT).show();
					return;
				}
				submit.setEnabled(false);
				new SendTask().execute(text);
			}
		});
	}

	private class SendTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... text) {
			// The text is escaped because it sits inside an XML attribute; a missing session id
			// sends an empty one.
			String req = "<req cmd=\"suggest\" pid=\"" + Config.SERVER_PID + "\" sessionid=\""
					+ getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).getString("sessionid", "")
					+ "\" text=\"" + NetService.escapeXml(text[0]) + "\"/>";
			try {
				return new Utils().getResponseStr(SendCommends.this, req, handler);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String resp) {
			submit.setEnabled(true);
			// Success is only a reply containing ret="0". A null reply, including one caused by an
			// exception in doInBackground, shows the network error and keeps the typed text for
			// another try.
			if (resp != null && resp.contains("ret=\"0\"")) {
				Toast.makeText(SendCommends.this, "发送成功，谢谢您的意见", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(SendCommends.this, R.string.neterror, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
