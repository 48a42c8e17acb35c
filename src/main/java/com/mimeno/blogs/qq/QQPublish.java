/*
 * Lets the user compose and send a Tencent Weibo post through the open.t.qq.com API, in one of two
 * layouts chosen by the static flag QOAuth.IsMyNews. In news mode the user writes a description
 * and can attach a picture and a location. In forward mode the typed text is combined with the
 * article title and URL. The send button builds the text on the UI thread, then addText or addPic
 * signs and sends it on a worker thread. The reply comes back through paserSuggest. Login data,
 * coordinates and the article come from static fields on QOAuth and TempData, and blogHandler
 * carries results back to the UI thread.
 */
package com.mimeno.blogs.qq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.mimeno.blogs.PostParameter;
import com.mimeno.entity.TempData;
import com.mimeno.utils.Config;
import com.mimeno.utils.Tools;
import com.mimeno.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class QQPublish extends Activity implements OAuthInterface{
	
	
	Button send;
	EditText editText;
	private EditText editText2;

	private TextView local;
	private TextView head;
	private TextView username;
	private TextView userName2;
	private TextView titleText;
	Button change;
	private TextView limiteText;
	private FrameLayout imgView;
	private ImageView img;
	private ImageView shut;
	
	private LinearLayout normalView;
	private LinearLayout picView;
	private View localView;
	
	/**
	 * Maximum number of characters the user may type, set once in onCreate and shared by both edit
	 * fields and the counter in changeListeneer.
	 */
	private int nums = 0;
	
	/**
	 * Built on the UI thread by the send listener and read later by the worker thread in addText,
	 * so it must be set before addText is called.
	 */
	String text;
	
	private ProgressDialog dialog;
	private Utils utils;
	
	private SharedPreferences setting;
	private SharedPreferences urlprefs;
	
	/**
	 * Filled by the location thread. Index 0 must be non-empty for index 1 to be shown as the
	 * place name when message 2 arrives.
	 */
	private String[] locatioName = new String[2];
	
	/**
	 * A non-empty value means a picture is attached and makes the send button use addPic. It is
	 * cleared by the close icon and set in onActivityResult.
	 */
	private String imgPath;
	private byte[] mContent;// 内存储存图片
	private Bitmap myBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Config.Log("QQPublish", "onCreate"+QOAuth.IsMyNews);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qqpublish);
		
		setting = this.getBaseContext().getSharedPreferences("mimenoPrefs", MODE_PRIVATE);		

		utils = new Utils();

		
		head = (TextView) findViewById(R.id.head);
		normalView = (LinearLayout) findViewById(R.id.normalView);
		picView = (LinearLayout) findViewById(R.id.picView);
		localView = (LinearLayout) findViewById(R.id.localView);
		local = (TextView) findViewById(R.id.local);
		local.setText(QOAuth.localInfo);
		username = (TextView)findViewById(R.id.username);
		userName2 = (TextView)findViewById(R.id.username2);
		username.setText(QOAuth.userName);
		userName2.setText(QOAuth.userName);
		
		titleText = (TextView)findViewById(R.id.info);
		String title = QOAuth.title;
		if (title != null) {
			titleText.setText(title);
		}

		// The news layout also wires the location row. Forward mode shows the article title
		// instead.
		if (QOAuth.IsMyNews) {
			head.setText("发现新闻");
			normalView.setVisibility(View.GONE);
			picView.setVisibility(View.VISIBLE);
			localView.setVisibility(View.VISIBLE);
			
			titleText.setVisibility(View.GONE);
			localView.setOnClickListener(localListener);
		} else {
			head.setText("腾讯微博转发");
			normalView.setVisibility(View.VISIBLE);
			picView.setVisibility(View.GONE);
			localView.setVisibility(View.GONE);
			
			titleText.setVisibility(View.VISIBLE);
		}

		limiteText = (TextView) findViewById(R.id.limiteNum);
		if (QOAuth.title != null && QOAuth.url != null) {
			// Room is reserved for the title and for the fixed extras added at send time. For
			// example, a 20-character title gives 140 - 20 - 11 - 21 = 88; with no title or URL
			// the limit is 108.
			nums = 140 - QOAuth.title.length() - 11 - 21;
		} else {
			nums = 108;
		}
		limiteText.setText("编辑内容（" + nums + "/140）");
		
		editText = (EditText) findViewById(R.id.status);
		// The length filter limits only what is typed; the suffixes added in the send listener
		// come on top of it.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(nums) });
		editText.addTextChangedListener(changeListeneer);
		
		editText2 = (EditText) findViewById(R.id.status2);
		editText2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(nums) });
		editText2.addTextChangedListener(changeListeneer);
		
		send = (Button) findViewById(R.id.publishbut);
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (QOAuth.IsMyNews) {
					String news = editText2.getText().toString();
					if (news != null && !news.equals("")) {
						text = news + " 转自#每讯手机新闻#";
						// An attached picture goes to the add_pic endpoint; otherwise the
						// text-only endpoint is used.
						if (imgPath != null && !"".equals(imgPath)) {
							addPic(text);
						}else {
							addText();
						}
					}else {
						Toast.makeText(QQPublish.this, "请输入新闻描述", 2).show();
					}
				}else {
					// The forward text is the typed words, the news tag, the title in book-title
					// brackets, the article URL and a mention.
					text = editText.getText().toString() + " 转自#每讯手机新闻#《" + titleText.getText().toString() + "》" + QOAuth.url + " @每讯手机新闻";
					if (text != null && text.length() > 0) {
						addText();
					}
				}				
			}
		});
		
		Button addPic = (Button) findViewById(R.id.addPic);
		addPic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.showGetPic(QQPublish.this, setting);
			}
		});
		
		imgView = (FrameLayout) findViewById(R.id.imgView);
		img = (ImageView) findViewById(R.id.img);
		shut = (ImageView) findViewById(R.id.shut);
		shut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imgPath = null;
				imgView.setVisibility(View.GONE);
			}
		});
		
		ImageButton buttonBack = (ImageButton) findViewById(R.id.iconButton);
		buttonBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends a synthetic back key so the on-screen button takes the same path as the
				// hardware back key.
				QQPublish.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});
		
		change = (Button) findViewById(R.id.change);
		change.setOnClickListener(checkUserListener);
		
		Button checkuser2 = (Button) findViewById(R.id.change2);
		checkuser2.setOnClickListener(checkUserListener);
	}


	/**
	 * Runs on the UI thread. Message 1 ends a publish or an image save, and its "info" text picks
	 * between a toast and showing the preview. Message 2 ends a location attempt.
	 */
	private Handler blogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// 处理分享
				case 1:
					if (dialog != null) {
						dialog.dismiss();
					}
					String info = msg.getData().getString("info");
					if (info != null && !"".equals(info)) {
						Toast.makeText(QQPublish.this, info, 2).show();
					}else {
						// An empty info string comes only from saveImage, meaning the picture file
						// is ready to be previewed.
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
				case 3:
					Config.Log("", "----");
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Starts a location request, then a thread polls TempData every 200 ms. When it finishes it
	 * stores the coordinates as strings on QOAuth, resolves a place name and posts message 2. If
	 * starting fails, message 2 is posted at once so the progress dialog is still dismissed.
	 */
	private OnClickListener localListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showProgress("正在定位..");
			try {
				utils.doMapLocation(QQPublish.this);
				new Thread(new Runnable() {
					private boolean located;
					
					@Override
					public void run() {
						Config.Log("", "weibo TempData.longitude  "
								+ TempData.longitude + " TempData.latitude "
								+ TempData.latitude + " TempData.locFinish "
								+ TempData.locFinish);
						
						located = false;
						while (!located) {
							// Either a non-zero coordinate or the finish flag ends the wait, so a
							// finished attempt with no fix exits with 0.0/0.0.
							if (TempData.latitude != 0.0 || TempData.longitude != 0.0 || TempData.locFinish) {
								Config.Log("", "++++");
								QOAuth.lat = String.valueOf(TempData.latitude);
								QOAuth.lon = String.valueOf(TempData.longitude);
								located = true;
								locatioName = Tools.getlocationData(TempData.latitude, TempData.longitude);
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
				Message msg = new Message();
				msg.what = 2;
				blogHandler.sendMessage(msg);
			}
			
		}
	};

	private TextWatcher changeListeneer = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence str, int start, int before, int count) {
			Config.Log("Watcher", str + " start:" + start + " before:" + before + " count:" + count);
			// Shows the characters left. For example, with nums 88 and 30 typed the label reads
			// 58.
			int num = nums - str.length();
			limiteText.setText("编辑内容（" + num + "/140）");
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable ss) {
		}
	};
	
	/**
	 * Clears the stored Tencent credentials and opens QWebView, then closes this screen so the
	 * user signs in again as someone else.
	 */
	private OnClickListener checkUserListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			QOAuth.access_token = null;
			QOAuth.access_token_secret = null;
			QOAuth.userID = null;
			QOAuth.userName = null;
			
			Intent intent = new Intent(QQPublish.this, QWebView.class);		
			startActivity(intent);
			finish();
		}
	}; 


	@Override
	public void paserSuggest(int flag, String resp) {
		Config.Log("paserSuggest", resp);
		// 返回结果中 "ret" 以 0 开头表示发布成功
		String success = null;
		// The 6 skipped characters are the length of "ret": itself. For example, ..."ret":0,...
		// leaves "0,..." and counts as success. A match at position 0 is not used.
		int index = resp.indexOf("\"ret\":");
		if (index > 0) {
			success = resp.substring(index + 6);
		}
		if (success != null && success.startsWith("0")) {
			if (resp != null && QOAuth.IsMyNews) {
				// Without an id field the share is not reported to the news server; the success
				// is still shown.
				int ida = resp.indexOf("\"id\":\"");
				// The search starts from ida, so b falls after the id key. The id value starts 6
				// characters past ida, the length of "id":".
				int b = resp.indexOf("\",", ida);
				if (ida >= 0 && ida < b) {
					final String id = resp.substring(ida + 6, b).trim();
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							String cellid = "";
							try {
								// Gives "lon,lat,operator"; if building it throws, an empty string
								// is sent instead.
								cellid = String.valueOf(QOAuth.lon)+","+String.valueOf(QOAuth.lat)+","+utils.getNetOperatorStr(QQPublish.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							utils.saveShare(QQPublish.this, id, "2", cellid, blogHandler, setting);
						}
					}).start();
				}
			}
			
			// Records the shared URL before the success message is queued and the screen closes.
			setUrlsString(QOAuth.url);
			Message message = new Message();
			message.what = 1;
			message.getData().putString("info", "成功分享至腾讯微博！");
			blogHandler.sendMessage(message);
			
			finish();
			
		} else {
			Message message = new Message();
			message.what = 1;
			message.getData().putString("info", "分享未能成功");
			blogHandler.sendMessage(message);
		}
	}


	/**
	 * 格式化保存已分享的微博链接（含分享时间）
	 *
	 */
	private void setUrlsString(String urls) {
		// Appends one item element per share to the "mblogshared" string in prefs. The & in the
		// URL is escaped, so "a?x=1&y=2" is stored as "a?x=1&amp;y=2", with the share time and
		// QOAuth.id.
		urlprefs = this.getBaseContext().getSharedPreferences("mimenoPrefs", MODE_PRIVATE);
		urlprefs.getString("mblogshared", "");	
		urlprefs.edit().putString("mblogshared", urlprefs.getString("mblogshared", "") 
				+ "<item type=\"2\" url=\"" + urls.replace("&", "&amp;") 
				+ "\" time=\"" + Tools.getDateTime("yyyy-MM-dd' 'HH:mm:ss", System.currentTimeMillis())
				+ "\" id=\"" + QOAuth.id + "\"/>").commit();
	}
	
	/**
	 * Shows a new spinner dialog and then, off the UI thread, signs a POST with the current text
	 * and sends it to the t/add endpoint.
	 */
	private void addText() {
		dialog = new ProgressDialog(this);
		dialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.myprocess));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在发布微博");
		dialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String temp = QOAuth.getAuthorizationHeader("POST", "http://open.t.qq.com/api/t/add", QOAuth.access_token, QOAuth.access_token_secret, null, 0, text);
				QOAuth.request(QQPublish.this, "POST", null, "http://open.t.qq.com/api/t/add", text, temp);
			}
		}).start();
		
	}
	
	/**
	 * Sends the picture as a single "pic" parameter holding its file path. If imgPath is empty by
	 * the time the thread runs, the list stays null.
	 */
	private void addPic(final String text) {
		showProgress("正在发布微博");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Config.Log("picPath", imgPath);
				String temp = QOAuth.getAuthorizationHeader("POST", "http://open.t.qq.com/api/t/add_pic", QOAuth.access_token, QOAuth.access_token_secret, null, 0, text);
				List<PostParameter> files = null;
                if (imgPath != null && !"".equals(imgPath)) {
                	files = new ArrayList<PostParameter>();
                    files.add(new PostParameter("pic", imgPath));
				}
                QOAuth.addPic(QQPublish.this,"http://open.t.qq.com/api/t/add_pic", temp, files);
			}
		}).start();
	}
	
	/**
	 * Progress窗口
	 */
	private void showProgress(String txt) {
		// The dialog is created once and reused, so later calls only change its message.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.myprocess));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.setMessage(txt);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Config.Log("onActivityResult", "1");
		ContentResolver resolver = getContentResolver();
		// A millisecond timestamp gives each saved picture its own file name.
		String	name = String.valueOf(System.currentTimeMillis());

		// The previous bitmap is recycled once a new one, decoded or taken from the camera, has
		// replaced it in the preview.
		Bitmap old = myBitmap;
		if (data != null) {
			Config.Log("onActivityResult", "requestCode:" + requestCode);
			showProgress("加载图片中");
			// data != null,说明成功
			if (requestCode == 0) {// file			
				try {
					// 获取图片路径,显示图片
					Uri originalUri = data.getData();
					// 图片内容转换
					mContent = readStream(resolver.openInputStream(Uri
							.parse(originalUri.toString())));
					
					BitmapFactory.Options option = new BitmapFactory.Options();
					// Decodes at half width and half height, for example 2000x1500 becomes
					// 1000x750, a quarter of the pixels.
					option.inSampleSize = 2;
					myBitmap = getPicFromBytes(mContent, option);
					imgPath = Tools.getWeiboImgPath() + name + ".png";
					
					// The save runs on a thread whose message 1 dismisses the spinner and shows
					// the preview frame.
					saveImage();
					
					img.setImageBitmap(myBitmap);
					// The raw bytes are dropped once decoded; only the bitmap is kept.
					mContent = null;
				} catch (Exception e) {
					Config.Log("", ""+e);
					// No save message will follow on this path, so the spinner is dismissed here.
					dialog.dismiss();
				}
			}else if (requestCode == 1) {//照片
				try {
					super.onActivityResult(requestCode, resultCode, data);
					Bundle extras = data.getExtras();
					imgPath = Tools.getWeiboImgPath() + name + ".png";
					myBitmap = (Bitmap) extras.get("data");
					
					saveImage();
		
					img.setImageBitmap(myBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A failed load leaves myBitmap equal to old, so a bitmap still on screen is never
			// recycled.
			if (old != null && old != myBitmap && !old.isRecycled()) {// 回收图片
				old.recycle();
			}
		}
	}
	
	/**
	 * 将字节数组解码为图片
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		// Returns null for null bytes; null options fall back to default decoding.
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		return null;
	}
	
	/**
	 * 读取输入流的全部字节
	 * 
	 * */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}	
	
	/**
	 * The worker reads imgPath and myBitmap when it runs, so both must be set before this call.
	 */
	private void saveImage() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Tools.saveMyBitmap(imgPath, myBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Message message = new Message();
				message.what = 1;
				message.getData().putString("info", "");
				blogHandler.sendMessage(message);
			}
		}).start();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A gone normal view marks news mode. Only then are the static QOAuth values and the draft
		// saved, since statics do not survive a new process. A null user name is stored as "".
		if (normalView.getVisibility()==View.GONE) {
			outState.putBoolean("picVisible", true);
			outState.putString("access_token", QOAuth.access_token);
			outState.putString("access_token_secret", QOAuth.access_token_secret);
			outState.putString("userName", QOAuth.userName==null?"":QOAuth.userName);
			outState.putString("userID", QOAuth.userID);
			outState.putString("localInfo", QOAuth.localInfo);
			outState.putString("lon", QOAuth.lon);
			outState.putString("lat", QOAuth.lat);
			outState.putString("news", editText2.getText().toString()==null?"":editText2.getText().toString());
		}else {
			outState.putBoolean("picVisible", false);
		}
		
		super.onSaveInstanceState(outState);
		Config.Log("onSaveInstanceState", "onSaveInstanceState");
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onCreate. If onCreate ran with IsMyNews unset, this step
		// restores the flag, the credentials and the draft, and switches the layout to news mode
		// again.
		boolean picVisible = savedInstanceState.getBoolean("picVisible");
		if (picVisible) {
			Config.Log("onRestoreInstanceState", QOAuth.IsMyNews+QOAuth.localInfo);
			QOAuth.IsMyNews = picVisible;
			QOAuth.access_token = savedInstanceState.getString("access_token");
			QOAuth.access_token_secret = savedInstanceState.getString("access_token_secret");
			QOAuth.userName = savedInstanceState.getString("userName");
			userName2.setText(QOAuth.userName);
			QOAuth.userID = savedInstanceState.getString("userID");
			QOAuth.localInfo = savedInstanceState.getString("localInfo");
			local.setText(QOAuth.localInfo);
			QOAuth.lon = savedInstanceState.getString("lon");
			QOAuth.lat = savedInstanceState.getString("lat");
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
