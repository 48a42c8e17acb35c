/*
 * Runs a three-step OAuth 1.0 login against the Sina Weibo API inside one activity: fetch a
 * request token, show the authorize page in a WebView, then trade the returned verifier for an
 * access token and fetch the user's screen name. Each request method sets mystatus and passes the
 * activity itself to MyOAuth.request as the OAuthInterface. paserSuggest reads mystatus to decide
 * how to parse a response and which step to start next. Tokens and the user name go into MyOAuth's
 * static fields and the "mimenoPrefs" preferences before UpdataWeibo is opened. The authorize page
 * also offers registration by SMS.
 */
package com.mimeno.blogs.oauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mimeno.R;
import com.mimeno.blogs.OAuthInterface;
import com.mimeno.utils.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class OAuthActivity extends Activity implements OAuthInterface{

	// 微博登陆页面,第一步 获取Request Token至授权获取Access Token
	private WebView webView;
	/**
	 * Loading indicator, shown at start and whenever a page starts loading, hidden when a page
	 * finishes.
	 */
	LinearLayout loadLinearLayout;
	private String req_token; // 新浪微博获取Request Token时，返回的oauth_token
	private String req_token_secret; // 新浪微博获取Request
										// Token时，返回的oauth_token_secret
	private SharedPreferences setting;
	/**
	 * Step marker read by paserSuggest: 0 while fetching the request token, 1 for the access
	 * token, 3 for user info.
	 */
	private int mystatus= 0;
	
	private Dialog registerDialog;
	private Dialog regOKDialog;
	private Dialog regErrDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sinaweb);
		loadLinearLayout = (LinearLayout) findViewById(R.id.more_ref);
		webView = (WebView) findViewById(R.id.webview);
		mystatus = 0;
		setting = getBaseContext().getSharedPreferences("mimenoPrefs", MODE_PRIVATE);
		// requestToken is started on a worker thread rather than the UI thread.
		new Thread(new Runnable() {
			public void run() {
				requestToken();
			}
		}).start();
		loadLinearLayout.setVisibility(View.VISIBLE);
		setProgressBarVisibility(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back first walks the WebView history; only with no history left does the default back
		// handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null
				&& webView.canGoBack()) {
			Config.Log("webback", "webback");
			webView.goBack();
			result = true;
		} else{
			result =  super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 第一步获取Request Token
	 */
	private void requestToken() {
		mystatus = 0;
		int timestamp = MyOAuth.getTimeStamp();
		Random random = new Random();
		// The nonce is a random int plus the timestamp, which can wrap on overflow; e.g.
		// 2147483000 + 1000 becomes a negative number, still a usable decimal string.
		String oauth_nonce = String.valueOf(random.nextInt() + timestamp);
		// The request-token header carries no token, secret or verifier.
		String authorization = MyOAuth.getAuthorizationHeader(
				"GET", "http://api.t.sina.com.cn/oauth/request_token", oauth_nonce,
				String.valueOf(timestamp), null, null, null,mystatus, null);
		MyOAuth.request(this, "GET", authorization, "http://api.t.sina.com.cn/oauth/request_token", null);
	}

	/**
	 * 第二部跳转至登陆页面Authorize
	 */
	private void authorize() {
		// 获取oauth_token，并用WebView跳转至授权页面
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 通过WebView设置页面的回调方法，WebView跳转至callback页面时会自动截取下oauth_verifier，通过验证PIN进入下一步
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("myapp:")){
					Config.Log("web", "location1:"+ url);
					int index = url.indexOf("oauth_verifier");
					if(index >= 0){
						String verifiyer = url.substring(index+15);
						accessToken(verifiyer);
						return true;
					}
				}
				
				// Every other URL is fetched by hand on a worker thread so a redirect's Location
				// header can be checked for the verifier; returning true stops the WebView loading
				// it itself.
				final String urls = url;
				new Thread(new Runnable() {
					public void run() {
						try{
							URLConnection conexion = new URL(urls).openConnection();
								conexion.connect();
								//this will to get the size document
								int size = conexion.getContentLength();
								Config.Log("web", "size:"+size);
								if(conexion.getHeaderField(0) != null){ // an answer's status line; the size is -1 when unknown (chunked)
									String location = conexion.getHeaderField("Location");
									if(location != null){
										Config.Log("web", "location2:"+ location);
										int index = location.indexOf("oauth_verifier");
										if(index >= 0){
											String verifiyer = location.substring(index+15);
											accessToken(verifiyer);
											return;
										}
									}		
									InputStream content = conexion.getInputStream();
									ByteArrayOutputStream swapStream = new ByteArrayOutputStream(); 
									byte[] buff = new byte[100]; 
									int rc = 0; 
									// Copies the body in 100-byte chunks until read reports end of
									// stream.
									while ((rc = content.read(buff, 0, 100)) > 0) { 
										swapStream.write(buff, 0, rc); 
									}
									// The body is decoded as UTF-8 whatever the server declares,
									// and the original URL is reused as base and history URL so
									// relative links still resolve.
									String htmlContent = new String(swapStream.toByteArray(), "utf-8");
									webView.loadDataWithBaseURL(urls,
											htmlContent, "text/html",
											"utf-8", urls);
								}else{
									// Toasts need the UI thread, and this code runs on the worker
									// thread.
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(OAuthActivity.this, "页面加载失败，请重试！", 2).show();
										}
									});
								}
					
								}catch(Exception ecks){
								 Config.Log("webError", ""+ecks);
						}
					}
				}).start();
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				loadLinearLayout.setVisibility(View.GONE);	
				setProgressBarVisibility(false);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadLinearLayout.setVisibility(View.VISIBLE);
				setProgressBarVisibility(true);
			}
		});
		// Opens the authorize page for the request token, with the URL-encoded callback that
		// shouldOverrideUrlLoading watches for.
		webView.loadUrl("http://api.t.sina.com.cn/oauth/authorize?oauth_token="
				+ req_token + "&oauth_callback="+MyOAuth.encode("myapp://OAuthActivity"));
		ImageButton buttonBack = (ImageButton)findViewById(R.id.iconButton);
		buttonBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The on-screen back button reuses the same WebView-history logic as the hardware
				// key.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});
		
		Button buttonReg = (Button)findViewById(R.id.register);
		buttonReg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				registerDialog = new AlertDialog.Builder(OAuthActivity.this)
				.setTitle("新浪微博注册")
				.setMessage("发送短信注册新浪微博，费用0.1元，由运营商收取。\n1、发送注册短信新浪不收取任何费用，您尽需要支付由运营商收取的标准短信费。\n2、手机号仅用于个人登陆，其他用户不可见")
				.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// The SMS number and text come from preferences, with a fallback number
						// and an empty default text.
						String phone= setting.getString("smsnumber", "123987651020");
						String message= setting.getString("smscontent", "");
						Config.Log("SMS", "phone:"+phone+" message:"+message);
						SmsManager smsMgr = SmsManager.getDefault();
						Intent i = new Intent();
						// One empty broadcast intent serves as both the sent and the delivered
						// notice.
						PendingIntent dummyEvent = PendingIntent.getBroadcast(OAuthActivity.this, 0, i, 0);
						try {
							smsMgr.sendTextMessage(phone, null, message, dummyEvent, dummyEvent);
							Config.Log("SmsSending", "Send ok");
							regOKDialog = new AlertDialog.Builder(OAuthActivity.this)
							.setTitle("新浪微博注册")
							.setMessage("用户名和密码将在1分钟内以短信形式发送到您的手机，请注意查收，如一分钟内未收到短信下行，请使用手机号码作为用户名，手机号码后六位作为密码尝试登陆。")
							.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener(){
								public void onClick(DialogInterface arg0, int arg1) {
									regOKDialog.dismiss();
								}
							}).create();
							regOKDialog.show();
						} catch (Exception e) {
							Config.Log("SmsSending", "SendException" + e);
							regErrDialog = new AlertDialog.Builder(OAuthActivity.this)
							.setTitle("新浪微博注册")
							.setMessage("注册短信发送失败，请使用其他方式注册新浪微博。")
							.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener(){
								public void onClick(DialogInterface arg0, int arg1) {
									regErrDialog.dismiss();
								}
							}).create();
							regErrDialog.show();
						}
					}
				}).setNegativeButton("取消",new android.content.DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1) {
						registerDialog.dismiss();
					}
				}).create();
				registerDialog.show();
			}
		});
	}
	
	/**
	 * 第三步获取Access TOken
	 *
	 * @param pin
	 */
	private void accessToken(String pin) {
		// Set before the request so the response is parsed as the access-token reply.
		mystatus = 1;
		int timestamp = MyOAuth.getTimeStamp();
		Random random = new Random();
		String oauth_nonce = String.valueOf(random.nextInt() + timestamp);
		// Signed with the request token, its secret and the verifier from the callback.
		final String authorization = MyOAuth.getAuthorizationHeader(
				"POST", "http://api.t.sina.com.cn/oauth/access_token", oauth_nonce,
				String.valueOf(timestamp), req_token, req_token_secret, pin,mystatus, null);
		MyOAuth.request(this, "POST", authorization, "http://api.t.sina.com.cn/oauth/access_token", null);
	}
	
	private void reqUserInfo(){
		// Marks the response as the verify_credentials XML.
		mystatus = 3;
		int timestamp = MyOAuth.getTimeStamp();
		Random random = new Random();
		String oauth_nonce = String.valueOf(random.nextInt() + timestamp);
		final String authorization = MyOAuth.getAuthorizationHeader(
				"GET", "http://api.t.sina.com.cn/account/verify_credentials.xml", oauth_nonce,
				String.valueOf(timestamp), MyOAuth.access_token, MyOAuth.access_token_secret, null,mystatus, null);
		MyOAuth.request(this, "GET", authorization, "http://api.t.sina.com.cn/account/verify_credentials.xml", null);
	}
	
	public void paserSuggest(int code,String resp){		
		String []res;
		// Codes of 400 and up count as failure except in step 3, where e.g. a 401 still reaches
		// case 3 and opens UpdataWeibo.
		if(code < 400 || mystatus == 3){
			switch (mystatus) {
			case 0:
				if(resp.startsWith("oauth_token")){
						// For "oauth_token=A&oauth_token_secret=B", each value is the text after
						// the first '=', giving A and B.
						res = resp.split("&");
						// 获取oauth_token及oauth_token_secret
						req_token = res[0].substring(res[0].indexOf("=") + 1);
						req_token_secret = res[1].substring(res[1].indexOf("=") + 1);

						authorize();
				}
				break;
			case 1:
				if(resp.startsWith("oauth_token")){
					res = resp.split("&");
					// The reply here has a third field; "...&user_id=42" gives userID "42".
					MyOAuth.access_token = res[0].substring(res[0].indexOf("=") + 1);
					MyOAuth.access_token_secret = res[1].substring(res[1].indexOf("=") + 1);
					MyOAuth.userID = res[2].substring(res[2].indexOf("=") + 1);
					Config.Log("access", "access_token="+MyOAuth.access_token+"access_token_secret="+MyOAuth.access_token_secret);
					SharedPreferences.Editor editor = setting.edit();
					// The raw reply string is stored unchanged; step 3 appends the user name to
					// it.
					editor.putString("token", resp);
					editor.commit();
					reqUserInfo();
				}
				break;
			case 3:
				int  a= resp.indexOf("<screen_name>");
				int  b= resp.indexOf("</screen_name>");
				// "<screen_name>" is 13 characters, so for "<screen_name>bob</screen_name>" the
				// name runs from a+13 to b, giving "bob"; a tag at index 0 is rejected.
				if(a > 0 && b > 0 && a < b){
					MyOAuth.userName = resp.substring(a+13, b);
					SharedPreferences.Editor editor = setting.edit();
					String token= setting.getString("token", "");
					// The stored value becomes the access-token reply followed by "&" and the
					// name.
					editor.putString("token", token+"&"+MyOAuth.userName);
					editor.commit();
					Config.Log("user", "name:"+MyOAuth.userName);
				}
				
				// UpdataWeibo opens whether or not a name was found.
				Intent intent = new Intent(this, UpdataWeibo.class);
				startActivity(intent);
					finish();
				break;
			}
		}else{
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(OAuthActivity.this, "微博授权失败，请重新授权", 2).show();
				}
			});
 			// Only a failed request token closes the activity; a failure at the access-token step
 			// leaves the WebView open.
 			if(mystatus == 0){
 				finish();
 			}
		}
	}
}
