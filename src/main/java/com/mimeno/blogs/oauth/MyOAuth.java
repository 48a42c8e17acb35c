package com.mimeno.blogs.oauth;

import com.mimeno.blogs.OAuthInterface;
import com.mimeno.utils.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Sina microblog access (OAuth 1.0, HMAC-SHA1 signed Authorization header) and the state of the
 * share in progress. Requests run on the caller's thread; the answer (error bodies too) goes to
 * caller.paserSuggest(httpCode, body).
 */
public class MyOAuth {
	// Placeholders: the key and secret the microblog issued to the app are not in the sources
	private static final String consumerKey = "mimeno_sina_key";
	private static final String consumerSecret = "mimeno_sina_secret";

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

	public static int getTimeStamp() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * step is the caller's request state (0 request token, 1 access token, ...); the token,
	 * verifier and status are signed when given.
	 */
	public static String getAuthorizationHeader(String method, String url, String nonce,
			String timestamp, String token, String tokenSecret, String verifier, int step,
			String status) {
		List<String> oauth = new ArrayList<String>();
		oauth.add("oauth_consumer_key=" + encode(consumerKey));
		oauth.add("oauth_nonce=" + encode(nonce));
		oauth.add("oauth_signature_method=HMAC-SHA1");
		oauth.add("oauth_timestamp=" + encode(timestamp));
		if (token != null) {
			oauth.add("oauth_token=" + encode(token));
		}
		if (verifier != null) {
			oauth.add("oauth_verifier=" + encode(verifier));
		}
		oauth.add("oauth_version=1.0");
		List<String> params = new ArrayList<String>(oauth);
		if (status != null) {
			params.add("status=" + encode(status));
		}
		String signature = sign(consumerSecret, baseString(method, url, params), tokenSecret);
		StringBuffer header = new StringBuffer("OAuth ");
		for (String p : oauth) {
			int i = p.indexOf('=');
			header.append(p.substring(0, i)).append("=\"").append(p.substring(i + 1)).append("\", ");
		}
		header.append("oauth_signature=\"").append(encode(signature)).append('"');
		return header.toString();
	}

	/** Signature base string: method, url and the encoded parameters sorted. */
	public static String baseString(String method, String url, List<String> params) {
		Collections.sort(params);
		StringBuffer joined = new StringBuffer();
		for (String p : params) {
			if (joined.length() > 0) {
				joined.append('&');
			}
			joined.append(p);
		}
		return method.toUpperCase() + "&" + encode(url) + "&" + encode(joined.toString());
	}

	/** HMAC-SHA1 of the base string, keyed by the app's and the token's secrets. */
	public static String sign(String consumerSecret, String base, String tokenSecret) {
		try {
			String key = encode(consumerSecret) + "&" + (tokenSecret == null ? "" : encode(tokenSecret));
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			return new String(Base64.encodeBase64(mac.doFinal(base.getBytes("UTF-8"))), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A form request; status, when given, is the body. */
	public static void request(OAuthInterface caller, String method, String authorization,
			String url, String status) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(1000 * 20);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Authorization", authorization);
			if (status != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(("status=" + encode(status)).getBytes("UTF-8"));
				out.close();
			}
		} catch (Exception e) {
			Config.Log("MyOAuth", "" + e);
		}
		answer(caller, conn);
	}

	/** A multipart post of the status and the picture at imagePath. */
	public static void openUrl(OAuthInterface caller, String url, String method,
			String authorization, String imagePath, String status) {
		String boundary = "----mimeno" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(1000 * 20);
			conn.setRequestMethod(method);
			conn.setDoOutput(true);
			conn.setRequestProperty("Authorization", authorization);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"status\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + status + "\r\n"
					+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
					+ new File(imagePath).getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(imagePath);
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Config.Log("MyOAuth", "" + e);
		}
		answer(caller, conn);
	}

	/** Hands the code and body to the caller; a request that got no answer gives 500 and "". */
	private static void answer(OAuthInterface caller, HttpURLConnection conn) {
		int code = 500;
		String body = "";
		try {
			code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				in.close();
				body = new String(bytes.toByteArray(), "UTF-8");
			}
		} catch (Exception e) {
			Config.Log("MyOAuth", "" + e);
			code = 500;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		caller.paserSuggest(code, body);
	}

	/** OAuth percent-encoding (RFC 3986 unreserved characters stay). */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (Exception e) {
			return s;
		}
	}
}
