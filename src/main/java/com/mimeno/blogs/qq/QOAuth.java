package com.mimeno.blogs.qq;

import com.mimeno.blogs.OAuthInterface;
import com.mimeno.blogs.PostParameter;
import com.mimeno.blogs.oauth.MyOAuth;
import com.mimeno.utils.Config;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * QQ microblog access (OAuth 1.0, HMAC-SHA1, parameters signed into the query string) and the
 * state of the share in progress. Requests run through QHttpClient on the caller's thread and the
 * answer goes to caller.paserSuggest (code 200 when a body was read, 500 and "" when none).
 */
public class QOAuth {
	// Placeholders: the key and secret the microblog issued to the app are not in the sources
	private static final String consumerKey = "mimeno_qq_key";
	private static final String consumerSecret = "mimeno_qq_secret";

	public static String access_token;
	public static String access_token_secret;
	public static String userID;
	public static String userName;
	public static String title;
	public static String url;
	public static String id;
	public static String localInfo;
	public static String lat;
	public static String lon;
	public static boolean IsMyNews;

	/** Returns the signed query string; text, when given, is the post's content. */
	public static String getAuthorizationHeader(String method, String url, String token,
			String tokenSecret, String verifier, int unused, String text) {
		List<String> params = new ArrayList<String>();
		params.add("oauth_consumer_key=" + consumerKey);
		params.add("oauth_nonce=" + Math.abs(new Random().nextInt()));
		params.add("oauth_signature_method=HMAC-SHA1");
		params.add("oauth_timestamp=" + MyOAuth.getTimeStamp());
		params.add("oauth_version=1.0");
		if (token == null) {
			// no callback: the authorize page shows the verifier
			params.add("oauth_callback=null");
		} else {
			params.add("oauth_token=" + MyOAuth.encode(token));
		}
		if (verifier != null) {
			params.add("oauth_verifier=" + MyOAuth.encode(verifier));
		}
		if (text != null) {
			params.add("format=json");
			params.add("content=" + MyOAuth.encode(text));
			params.add("clientip=127.0.0.1");
		}
		String base = MyOAuth.baseString(method, url, params);
		String signature = MyOAuth.sign(consumerSecret, base, tokenSecret);
		StringBuffer query = new StringBuffer();
		for (String p : params) {
			query.append(p).append('&');
		}
		return query.append("oauth_signature=").append(MyOAuth.encode(signature)).toString();
	}

	public static void request(OAuthInterface caller, String method, String unused, String url,
			String text, String query) {
		String resp = "";
		int code = 200;
		try {
			QHttpClient client = new QHttpClient();
			resp = "GET".equals(method) ? client.httpGet(url, query) : client.httpPost(url, query);
		} catch (Exception e) {
			Config.Log("QOAuth", "" + e);
			code = 500;
		}
		caller.paserSuggest(code, resp);
	}

	public static void addPic(OAuthInterface caller, String url, String query,
			List<PostParameter> files) {
		String resp = "";
		int code = 200;
		try {
			resp = new QHttpClient().httpPostWithFile(url, query, files);
		} catch (Exception e) {
			Config.Log("QOAuth", "" + e);
			code = 500;
		}
		caller.paserSuggest(code, resp);
	}

	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
