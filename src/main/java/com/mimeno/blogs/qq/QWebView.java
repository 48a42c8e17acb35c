/*
 * Signs the user in to Tencent Weibo with OAuth 1.0 inside a WebView, then opens the QQPublish
 * screen. onCreate requests a token on a new thread, and every HTTP reply comes back through
 * paserSuggest. paserSuggest reads mystatus to tell the request-token reply (0) from the
 * access-token reply (1). A good first reply leads to authorize, which loads the approval page and
 * passes each finished page to getHTML. Once a six-digit code is found there, accessToken runs,
 * and its reply is saved before this activity finishes.
 */
package com.mimeno.blogs.qq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mimeno.R;
import com.mimeno.blogs.OAuthInterface;
import com.mimeno.utils.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QWebView extends Activity implements OAuthInterface{

	private WebView webView;
	private LinearLayout loadLinearLayout;
	private ProgressDialog dialog;
	private String req_token;
	private String req_token_secret;
	private SharedPreferences setting;
	
	/**
	 * Which reply paserSuggest expects next: 0 for the request token, 1 for the access token. Each
	 * request method sets it before sending.
	 */
	private int mystatus = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qweb);
		loadLinearLayout = (LinearLayout) this.findViewById(R.id.more_ref);
		webView = (WebView) this.findViewById(R.id.webview);
		mystatus =0;
		setting = getBaseContext().getSharedPreferences("mimenoPrefs", MODE_PRIVATE);

		// The result comes back later through paserSuggest, not as a return value.
		new Thread(new Runnable() {
			public void run() {
				requestToken();
			}
		}).start();
		loadLinearLayout.setVisibility(View.VISIBLE);
		this.setProgressBarVisibility(true);
	}
	
	/**
	 * 1、请求令牌
	 */
	private void requestToken() {
		mystatus =0;
		String temp1 = QOAuth.getAuthorizationHeader("GET",
				"https://open.t.qq.com/cgi-bin/request_token", null, null, null, 0, null);
		QOAuth.request(this, "GET",null, "https://open.t.qq.com/cgi-bin/request_token", null, temp1);

	}
	/**
	 * 2、获取访问令牌
	 */
	private void accessToken(String verifiyer) {
		mystatus =1;
		String tempStr = QOAuth.getAuthorizationHeader("GET",
				"https://open.t.qq.com/cgi-bin/access_token", req_token, req_token_secret,
				verifiyer, 0, null);
		QOAuth.request(this, "GET",null, "https://open.t.qq.com/cgi-bin/access_token", null, tempStr);

	}

	/**
	 * Created with the activity, so it runs on that thread. Message 1 shows the failure toast and
	 * dismisses the dialog; message 2 only dismisses the dialog.
	 */
	private Handler qHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 提示授权失败
				Toast.makeText(QWebView.this, "授权失败",
						Toast.LENGTH_LONG).show();
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
				
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		};
	};
	@Override
	public void paserSuggest(int code, String resp) {
		switch (mystatus) {
		case 0:
			Config.Log("http", "...resp...." + resp);
			// The reply is expected as '&'-joined key=value pairs. For
			// "oauth_token=abc&oauth_token_secret=def", the text after each first '=' gives the
			// token "abc" and the secret "def".
			if (resp != null && resp.startsWith("oauth_token")) {
				String[] res = resp.split("&");
				req_token = res[0].substring(res[0].indexOf("=") + 1);
				req_token_secret = res[1]
						.substring(res[1].indexOf("=") + 1);
				authorize();
			} else {
				Message msg = new Message();
				msg.what = 1;
				qHandler.sendMessage(msg);
				// 授权失败
				finish();
			}
			break;
		case 1:
			//3. access_token
			if (resp != null && resp.startsWith("oauth_token")) {
				String[] res = resp.split("&");
				QOAuth.access_token = res[0].substring(res[0].indexOf("=") + 1);
				QOAuth.access_token_secret = res[1]
						.substring(res[1].indexOf("=") + 1);
				// The access reply carries a third pair, which becomes the user name. The whole
				// raw reply is kept under "qtoken".
				QOAuth.userName = res[2].substring(res[2].indexOf("=") + 1);
				SharedPreferences.Editor editor = setting.edit();
				editor.putString("qtoken", resp);
				editor.commit();
				Intent i = new Intent(this,QQPublish.class);
				Message msg = new Message();
				msg.what = 2;
				qHandler.sendMessage(msg);
				startActivity(i);

				// 跳到发布页
				finish();
			} else {
				Message msg = new Message();
				msg.what = 1;
				qHandler.sendMessage(msg);
			}
			break;
	
		default:
			break;
		}
	}
	public void authorize() {
		// 4. 授权
		String url = "https://open.t.qq.com/cgi-bin/authorize?oauth_token=" + req_token;
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webView.requestFocus();
		webView.loadUrl(url);
		Config.Log("", "WebView Starting....");
		webView.addJavascriptInterface(new JavaScriptInterface(), "Methods");
		// onPageFinished fires for every loaded page, so each page body goes to getHTML. Only a
		// page containing the code moves the flow on.
		WebViewClient wvc = new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				Config.Log("", "WebView onPageFinished");
				loadLinearLayout.setVisibility(View.GONE);
				setProgressBarVisibility(false);
				// 截取页面内容交给 JavaScriptInterface.getHTML
				view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('body')[0].innerHTML+'</head>');");
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadLinearLayout.setVisibility(View.VISIBLE);
				setProgressBarVisibility(true);
			}
		};
		webView.setWebViewClient(wvc);
	}

	/**
	 * 获取验证码
	 */
	class JavaScriptInterface {
		public void getHTML(String html) {
			Config.Log("", html);
			String verifier = getVerifier(html);
			if (!"".equals(verifier)) {
				Config.Log("", "verifier:" + verifier);
				accessToken(verifier);
			}
		}

		public String getVerifier(String html) {
			String ret = "";
			String regEx = "授权码：[0-9]{6}";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(html);
			if (m.find()) {
				// Keeps the six digits and drops the four-character label before them. For
				// example, "授权码：123456" gives "123456"; with no match the result is "".
				ret = m.group(0).substring(4);
			}
			return ret;
		}
	}

}
