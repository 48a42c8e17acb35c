/*
 * Lets a signed-in user post to a microblog in one of two modes chosen by the static flag
 * MyOAuth.IsMyNews: a news report with optional picture and location, or a repost of an article
 * whose title and URL come from MyOAuth. Sending starts a background thread that signs the request
 * with a fresh timestamp and nonce and hands it to MyOAuth. Before signing, the thread sets
 * mystatus, which paserSuggest later reads to decide how to parse the response. Background threads
 * report back through blogHandler, which dismisses the shared progress dialog and updates the UI.
 * Image picking, location lookup and instance-state saving all feed the same static MyOAuth fields
 * used for posting.
 */
package com.mimeno.blogs.oauth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimeno.R;
import com.mimeno.blogs.OAuthInterface;
import com.mimeno.entity.TempData;
import com.mimeno.utils.Config;
import com.mimeno.utils.Tools;
import com.mimeno.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataWeibo extends Activity implements OAuthInterface {
	private TextView head;
	private LinearLayout normalView;
	private LinearLayout picView;
	private TextView limiteText;
	private TextView titleText;
	private TextView local;
	private TextView userName2;
	private ImageView img;
	private ImageView shut;
	/**
	 * Bitmap shown in the preview; onActivityResult replaces it and saveImage writes it to
	 * imgPath.
	 */
	private Bitmap myBitmap;
	/**
	 * File path of the attached picture; null or empty means the next news post goes out as text
	 * only.
	 */
	private String imgPath;
	private FrameLayout imgView;
	/**
	 * Maximum characters the user may type, set once in onCreate; both edit boxes use it as their
	 * length cap and as the base of the remaining-count label.
	 */
	private int nums = 0;
	private EditText editText;
	private EditText editText2;
	private SharedPreferences setting;
	private SharedPreferences urlprefs;
	private Utils utils;
	/**
	 * Tells paserSuggest which request produced the response: 2 for a repost, 5 for a text-only
	 * news post, 4 for a picture upload.
	 */
	private int mystatus = 2;
	private ProgressDialog dialog;
	/**
	 * Filled by Tools.getlocationData; element 0 must be non-empty before element 1 is shown as
	 * the place name.
	 */
	private String[] locatioName = new String[2];
	/**
	 * Holds the raw bytes of a picked image only while it is decoded, then is cleared.
	 */
	private byte[] mContent;
	private LinearLayout localView;
	/**
	 * Runs on the thread that created the activity, so worker threads send it messages instead of
	 * touching views directly. what 1 ends a post or image save, and what 2 ends a location
	 * lookup.
	 */
	private Handler blogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				String info;
				switch (msg.what) {
				case 1:
					if (dialog != null) {
						dialog.dismiss();
					}
					info = msg.getData().getString("info");
					// An empty info string comes from saveImage and means the picture was written,
					// so the preview frame is shown instead of a toast.
					if (info != null && !"".equals(info)) {
						Toast toast = Toast
								.makeText(UpdataWeibo.this, info, 2);
						toast.show();
					} else {
						imgView.setVisibility(View.VISIBLE);
					}

					break;
				case 2:
					if (dialog != null) {
						dialog.dismiss();
					}
					if (locatioName[0] != null && !"".equals(locatioName[0])) {
						local.setText(locatioName[1]);
					}
					break;
					
				// Only logs, then falls into default.
				case 3:
					Config.Log("", "----");
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qqpublish);
		setting = getBaseContext().getSharedPreferences("mimenoPrefs", MODE_PRIVATE);
		utils = new Utils();
		head = (TextView) findViewById(R.id.head);
		normalView = (LinearLayout) findViewById(R.id.normalView);
		picView = (LinearLayout) findViewById(R.id.picView);
		localView = (LinearLayout) findViewById(R.id.localView);
		local = (TextView) findViewById(R.id.local);

		local.setText(MyOAuth.localInfo);
		TextView userName = (TextView) findViewById(R.id.username);
		userName2 = (TextView) findViewById(R.id.username2);
		// The display name falls back to "ID:" plus the user ID when no screen name is stored, and
		// nothing is set when there is no ID.
		if (MyOAuth.userID != null) {
			String name = "ID:" + MyOAuth.userID;
			if (MyOAuth.userName != null) {
				name = MyOAuth.userName;
			}
			userName.setText(name);
			userName2.setText(name);
		}

		titleText = (TextView) findViewById(R.id.info);
		String title = MyOAuth.title;
		if (title != null) {
			titleText.setText(title);
		}
		// News mode shows the picture and location panels and hides the article title, while
		// repost mode does the opposite.
		if (MyOAuth.IsMyNews) {
			head.setText("发现新闻");
			normalView.setVisibility(View.GONE);
			picView.setVisibility(View.VISIBLE);
			localView.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			localView.setOnClickListener(localListener);
		} else {
			head.setText("新浪微博转发");
			normalView.setVisibility(View.VISIBLE);
			picView.setVisibility(View.GONE);
			localView.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
		}

		limiteText = (TextView) findViewById(R.id.limiteNum);

		// The 31 reserved characters are 10 plus 21. With a 20-character title and a URL, nums =
		// 140 - 20 - 10 - 21 = 89; without both, nums = 109.
		if ((MyOAuth.title != null) && (MyOAuth.url != null)) {
			// 140-共享信息-#-10个#-21个
			nums = 140 - MyOAuth.title.length() - 10 - 21;
		} else {
			nums = 140 - 31;
		}

		limiteText.setText("编辑内容（" + nums + "/" + 140 + "）");

		editText = (EditText) findViewById(R.id.status);
		// Each edit box gets its own LengthFilter at nums, so typing stops at the same limit the
		// counter counts down from.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				nums) });
		editText.addTextChangedListener(changeListeneer);
		editText2 = (EditText) findViewById(R.id.status2);
		editText2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				nums) });
		editText2.addTextChangedListener(changeListeneer);
		Button checkuser = (Button) findViewById(R.id.change);
		checkuser.setOnClickListener(checkUserListener);

		Button checkuser2 = (Button) findViewById(R.id.change2);
		checkuser2.setOnClickListener(checkUserListener);

		Button send = (Button) findViewById(R.id.publishbut);
		send.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (MyOAuth.IsMyNews) {
					String text = editText2.getText().toString();
					if ((text != null) && (!text.equals(""))) {
						final String text1 = text + " 转自#每讯手机新闻#";
						// Without an attached image the post goes to the text-only update
						// endpoint. Otherwise upload sends the picture together with the text.
						if ((imgPath == null) || ("".equals(imgPath))) {
							showProgress("正在发布微博");
							new Thread(new Runnable() {
								public void run() {
									// 为每个请求重新产生一次时间戳
									int timestamp = MyOAuth.getTimeStamp();
									// The nonce is the timestamp plus a random int, turned into a
									// decimal string. The sum may overflow and go negative, but it
									// is still a valid string.
									String oauth_nonce = String
											.valueOf(timestamp
													+ new Random().nextInt());
									// This is set before signing so that the response handler
									// parses the reply as a news post.
									mystatus = 5;
									String Authorization = MyOAuth
											.getAuthorizationHeader("POST",
													"http://api.t.sina.com.cn/statuses/update.json",
													oauth_nonce,
													String.valueOf(timestamp),
													MyOAuth.access_token,
													MyOAuth.access_token_secret,
													null, mystatus, text1);

									MyOAuth.request(UpdataWeibo.this, "POST",
											Authorization,
											"http://api.t.sina.com.cn/statuses/update.json", text1);
								}
							}).start();

						} else {
							upload(text1);
						}
					} else {
						Toast.makeText(UpdataWeibo.this, "请输入新闻描述", 2).show();
					}

				} else {
					String text = editText.getText().toString();
					// The repost text is the user's words, the fixed suffix, the title in
					// book-title brackets, the URL and a mention. The suffix makes it non-empty
					// even when nothing was typed.
					final String text1 = text + " 转自#每讯手机新闻#" + "《"
							+ titleText.getText().toString() + "》" + MyOAuth.url
							+ " @每讯手机新闻";
					if ((text1 == null) || (text1.length() <= 0)) {
						return;
					}
					showProgress("正在发布微博");
					new Thread(new Runnable() {
						public void run() {
							// 为每个请求重新产生一次时间戳
							int timestamp = MyOAuth.getTimeStamp();
							String oauth_nonce = String.valueOf(timestamp
									+ new Random().nextInt());
							mystatus = 2;
							String Authorization = MyOAuth
									.getAuthorizationHeader("POST",
											"http://api.t.sina.com.cn/statuses/update.json", oauth_nonce,
											String.valueOf(timestamp),
											MyOAuth.access_token,
											MyOAuth.access_token_secret, null,
											mystatus, text1);

							MyOAuth.request(UpdataWeibo.this, "POST",
									Authorization, "http://api.t.sina.com.cn/statuses/update.json", text1);
						}
					}).start();
				}

			}
		});

		Button addPic = (Button) findViewById(R.id.addPic);
		addPic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Tools.showGetPic(UpdataWeibo.this, setting);
			}
		});

		imgView = (FrameLayout) findViewById(R.id.imgView);
		img = (ImageView) findViewById(R.id.img);
		shut = (ImageView) findViewById(R.id.shut);
		shut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing the path sends the next news post down the text-only branch.
				imgPath = null;
				imgView.setVisibility(View.GONE);
			}
		});

		// 返回上一界面
		ImageButton buttonBack = (ImageButton) findViewById(R.id.iconButton);
		buttonBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Feeds a synthetic back key into onKeyDown so the on-screen button behaves like
				// the hardware back key.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}

		});

	}

	private TextWatcher changeListeneer = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Config.Log("Watcher", s + " start:" + start + " before:" + before
					+ " count:" + count);
			// The label shows the remaining characters. For example, with nums 89 and 5 characters
			// typed, it reads 84.
			int a = nums - s.length();
			limiteText.setText("编辑内容（" + a + "/140）");
		}
	};

	private OnClickListener checkUserListener = new OnClickListener() {
		public void onClick(View v) {
			// Wipes the shared credentials and user so that OAuthActivity starts a fresh login,
			// then closes this screen.
			MyOAuth.access_token = null;
			MyOAuth.access_token_secret = null;
			MyOAuth.userID = null;
			MyOAuth.userName = null;
			Intent intent = new Intent(UpdataWeibo.this, OAuthActivity.class); 
			startActivity(intent);
			finish();
		}
	};

	private OnClickListener localListener = new OnClickListener() {
		public void onClick(View v) {
			showProgress("正在定位..");
			try {
				// The location is requested first, and the worker thread then waits for TempData
				// to be filled.
				utils.doMapLocation(UpdataWeibo.this);
				
				new Thread(new Runnable() {
					private boolean located;
					public void run() {
						Config.Log("", "weibo TempData.longitude  "+TempData.longitude+" TempData.latitude "+TempData.latitude+" TempData.locFinish "+TempData.locFinish);
						located=false;
						while (!located) {
							// Polls every 200 ms until a non-zero coordinate arrives or
							// TempData.locFinish is set. The loop still sleeps once more after
							// success before it exits.
							if (TempData.latitude != 0|| TempData.longitude != 0||TempData.locFinish) {
								Config.Log("", "++++");
								
								MyOAuth.lat=String.valueOf(TempData.latitude);
								MyOAuth.lon=String.valueOf(TempData.longitude);
								
								located = true;
								// The reverse lookup runs on this worker thread, and the handler
								// reads its result only after the what 2 message.
								locatioName = Tools
										.getlocationData(TempData.latitude,
												TempData.longitude);
							}
							
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						Message msg = new Message();
						msg.what = 2;
						blogHandler.sendMessage(msg);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed location request still sends what 2 so the progress dialog is
				// dismissed.
				Message msg = new Message();
				msg.what = 2;
				blogHandler.sendMessage(msg);
			}

		}
	};
	/** ****************接口的方法*********************** */
	public void paserSuggest(int code, String s) {
		// Any status of 400 or higher counts as failure. The default message is replaced by the
		// JSON "error" field when the body parses, and stays if parsing throws.
		if (code >= 400) {
			String str = "分享未能成功";
			if (!(s == null || "".equals(s))) {
				try {
					str = new JSONObject(s).getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("info", str);
			blogHandler.sendMessage(msg);
		} else {
			// 根据mystatus解析返回的数据
			switch (mystatus) {

			// 取得用户名称
			case 2:
				setUrlsString(MyOAuth.url);
				// 如果用户名称在文件中没有存储
				if (MyOAuth.userName == null) {
					// The key plus its opening quote is 15 characters, so the name starts at i +
					// 15 and runs to the next quote-comma. For example, "screen_name":"abc",
					// yields abc.
					int i = s.indexOf("\"screen_name\":\"");
					int k;
					if (i >= 0) {
						k = s.indexOf("\",", i + 15);
						if (i < k && k > 0) {
							MyOAuth.userName = s.substring(i + 15, k);
							// The name is appended to the stored token string after an '&' so a
							// later launch need not parse it again.
							Editor editor = setting.edit();
							String token = setting.getString("token", "");
							editor.putString("token", token + "&"
									+ MyOAuth.userName);
							editor.commit();
							Config.Log("user", "name:" + MyOAuth.userName);
						}
					} else {
						// If the reply has no screen_name key, this returns without the success
						// toast and without finishing the activity.
						return;
					}
				}
				break;
			
			case 4:
			case 5:
				if(s!=null){
					// "id": is 5 characters, so the value runs from i + 5 to the next comma. For
					// example, {"id":123, yields "123" after trim.
					int i = s.indexOf("\"id\":");
					int k;
					if (i >= 0) {
						k = s.indexOf(",", i);
						if (i < k && k > 0) {
							
							final String id =s.substring(i + 5, k).trim();
							
							new Thread(new Runnable() {
								public void run() {
									String cellid = "";
									try {
										// The cell string is lon,lat followed by the operator
										// text. If building it throws, cellid stays empty and the
										// save still runs.
										cellid = MyOAuth.lon + ","+ MyOAuth.lat + ","
												+ utils.getNetOperatorStr(UpdataWeibo.this);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									utils.saveShare(UpdataWeibo.this,id, "1",cellid, blogHandler,setting);
								}
							}).start();
										
						}
					}
				}
			}
			// Every non-error path that reaches here reports success and closes the screen. The
			// background saveShare thread may still be running.
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("info", "成功分享至新浪微博！");
			blogHandler.sendMessage(msg);
			finish();
		}

	}

	private void setUrlsString(String urls) {
		// Appends one <item> element per successful repost to the "mblogshared" preference, with &
		// escaped as &amp;. For example, a?x=1&y=2 is stored as a?x=1&amp;y=2, together with the
		// current time and MyOAuth.id.
		urlprefs = getBaseContext().getSharedPreferences("mimenoPrefs", MODE_PRIVATE);
		urlprefs.getString("mblogshared", "");
		Log.i("weiboShare","urls--"+urls);
		urlprefs.edit().putString("mblogshared",
				urlprefs.getString("mblogshared", "")
						+ "<item type=\"1\" " + "url=\""
						+ urls.replace("&", "&amp;") + "\" time=\""
						+ Tools.getDateTime("yyyy-MM-dd' 'HH:mm:ss", System.currentTimeMillis())
						+ "\" " + "id=\"" + MyOAuth.id + "\"/>").commit();
	}
    
	/**
	 * Sends imgPath and the text through MyOAuth.openUrl rather than MyOAuth.request. The
	 * signature is computed over the text only.
	 */
	private void upload(final String text) {
		showProgress("正在发布微博");
		new Thread(new Runnable() {
			public void run() {
				// 为每个请求重新产生一次时间戳
				int timestamp = MyOAuth.getTimeStamp();
				String oauth_nonce = String.valueOf(timestamp
						+ new Random().nextInt());
				mystatus = 4;
				Config.Log("picPath", imgPath);
				String Authorization = MyOAuth
						.getAuthorizationHeader("POST",
								"http://api.t.sina.com.cn/statuses/upload.json",
								oauth_nonce, String.valueOf(timestamp),
								MyOAuth.access_token,
								MyOAuth.access_token_secret,
								null, mystatus, text);

				MyOAuth.openUrl(UpdataWeibo.this,"http://api.t.sina.com.cn/statuses/upload.json", "POST", Authorization,
						imgPath, text);
			}
		}).start();
	}
	/**
	 * Any previous dialog is dismissed first, so at most one progress dialog from this activity is
	 * showing.
	 */
	private void showProgress(String txt) {
		if (dialog != null) {
			dialog.dismiss();

			dialog = null;
		}
		dialog = new ProgressDialog(UpdataWeibo.this);
		dialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.myprocess));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(txt);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Config.Log("onActivityResult", "1");

		ContentResolver resolver = getContentResolver();
		String name = String.valueOf(System.currentTimeMillis());
		// The previous bitmap is recycled once a new one has replaced it in the preview, so only one
		// preview bitmap stays live.
		Bitmap old = myBitmap;
		// A null Intent means nothing was returned, and the preview and dialog are left untouched.
		if (data != null) {
			Config.Log("onActivityResult", "2");
			Config.Log("onActivityResult", "requestCode:" + requestCode);
			showProgress("加载图片中");
			if (requestCode == 0) {
				try {
					Uri originalUri = data.getData();

					// Request code 0 carries a content Uri, and its whole stream is read into
					// memory before decoding.
					mContent = readStream(resolver.openInputStream(Uri
							.parse(originalUri.toString())));

					BitmapFactory.Options option = new BitmapFactory.Options();
					// A sample size of 2 decodes at half width and half height, which means a
					// quarter of the pixels.
					option.inSampleSize = 2;

					myBitmap = getPicFromBytes(mContent, option);

					// The file name is the current time in milliseconds, so each pick writes a new
					// PNG rather than overwriting the last.
					imgPath = Tools.getWeiboImgPath() + (name + ".png");
					saveImage();

					img.setImageBitmap(myBitmap);
					mContent=null;

				} catch (Exception e) {
					Config.Log("", e + "");
					dialog.dismiss();
				}
			} else if (requestCode == 1) {
				try {
					super.onActivityResult(requestCode, resultCode, data);
					Bundle extras = data.getExtras();
					imgPath = Tools.getWeiboImgPath() + (name + ".png");
					// Request code 1 takes the small bitmap that the capture activity puts in the
					// "data" extra.
					myBitmap = (Bitmap) extras.get("data");
					saveImage();
					img.setImageBitmap(myBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if ((old != null) && (old != myBitmap) && (!old.isRecycled())) {
				old.recycle();
			}
		}
	}

	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		// Null bytes yield null, and null options fall back to a default full-size decode.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];

		int len = -1;

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
		while ((len = inStream.read(buffer)) != -1)
			outStream.write(buffer, 0, len);

		byte[] data = outStream.toByteArray();

		outStream.close();

		inStream.close();

		return data;
	}

	private void saveImage() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.saveMyBitmap(imgPath, myBitmap);
				} catch (IOException e) {

					e.printStackTrace();
				}

				// The empty info is sent even when the write throws. The handler treats it as
				// done, dismisses the dialog and shows the preview.
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("info", "");
				blogHandler.sendMessage(msg);
			}
		}).start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, and the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only news mode is saved, detected by the hidden repost panel. Its shared MyOAuth fields
		// and draft text are saved so that a rebuilt activity can restore them.
		if (normalView.getVisibility() == View.GONE) {
			savedInstanceState.putBoolean("picVisible", true);
			savedInstanceState.putString("access_token",
					MyOAuth.access_token);
			savedInstanceState.putString("access_token_secret",
					MyOAuth.access_token_secret);
			savedInstanceState.putString("userName",
					(MyOAuth.userName == null ? "" : MyOAuth.userName));
			savedInstanceState.putString("userID",
					MyOAuth.userID);
			savedInstanceState.putString("localInfo",
					MyOAuth.localInfo);
			savedInstanceState.putString("lon",MyOAuth.lon);
			savedInstanceState.putString("lat",MyOAuth.lat);
			savedInstanceState.putString("news",
					(editText2.getText().toString() == null ? "" : editText2
							.getText().toString()));
		} else {
			savedInstanceState.putBoolean("picVisible", false);
		}

		super.onSaveInstanceState(savedInstanceState);
		Config.Log("onSaveInstanceState", "onSaveInstanceState");
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		boolean picVisible = savedInstanceState.getBoolean("picVisible");
		// Restoring writes the saved values back into the static MyOAuth fields and rebuilds the
		// news-mode layout that onCreate chose from IsMyNews.
		if (picVisible) {

			Config.Log("onRestoreInstanceState", "" + MyOAuth.userName);
			MyOAuth.IsMyNews = picVisible;
			MyOAuth.access_token = savedInstanceState
					.getString("access_token");
			MyOAuth.access_token_secret = savedInstanceState
					.getString("access_token_secret");
			MyOAuth.userName = savedInstanceState.getString("userName");
			userName2.setText(MyOAuth.userName);
			MyOAuth.userID = savedInstanceState
					.getString("userID");
			MyOAuth.localInfo = savedInstanceState
					.getString("localInfo");
			local.setText(MyOAuth.localInfo);
			MyOAuth.lon = savedInstanceState.getString("lon");
			MyOAuth.lat = savedInstanceState.getString("lat");
			editText2.setText(savedInstanceState.getString("news"));

			head.setText("发现新闻");
			normalView.setVisibility(View.GONE);
			picView.setVisibility(View.VISIBLE);
			localView.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			localView.setOnClickListener(localListener);
		}

		super.onRestoreInstanceState(savedInstanceState);
		Config.Log("onRestoreInstanceState", "onRestoreInstanceState");

	}

}
