package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the Sina microblog API on api.t.sina.com.cn (a sign-in service, not rebuilt): OAuth 1.0 request
 * token, a sign-in page (/oauth/authorize) whose form redirects to the app's callback with oauth_token and
 * oauth_verifier, access token (..&user_id=), account/verify_credentials.xml (screen_name), statuses/update.json
 * (form) and statuses/upload.json (multipart status + pic). Tokens, verifiers and post ids are generated here;
 * posts are kept in {@link #posts} for a test to read back. Signatures are only checked for being there;
 * tokens for having been issued here. Errors are 4xx {"error":"..."}. Its form and multipart readers serve QQBlog too.
 */
public class SinaBlog implements HttpHandler {
	/** Posts received, {account, text, picture bytes or null, id}: kept JVM-wide, as each Robolectric sandbox loads this class anew. */
	public static final List<Object[]> posts = posts("stubs.sina.posts");
	/** request token -> {secret, verifier, account} */
	private static final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	/** access token -> {secret, user id, account} */
	private static final Map<String, String[]> accessTokens = new ConcurrentHashMap<String, String[]>();
	private static final Map<String, String> userIds = new ConcurrentHashMap<String, String>();
	static final AtomicLong ids = new AtomicLong(3500000000L);
	static final Random random = new Random();

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> auth = authorization(ex.getRequestHeaders().getFirst("Authorization"));
		if (path.equals("/oauth/authorize")) {
			signInPage(ex, "GET".equals(ex.getRequestMethod()) ? form(ex.getRequestURI().getRawQuery()) : form(new String(body, "UTF-8")));
			return;
		}
		// Only the presence of oauth_consumer_key and oauth_signature is tested, so any signature
		// value passes, and the secrets issued below are never used; an OAuth 1.0 provider instead
		// recomputes the signature from the request and the consumer and token secrets and rejects
		// a mismatch.
		if (auth.get("oauth_consumer_key") == null || auth.get("oauth_signature") == null) {
			reply(ex, 401, "{\"error\":\"40101:Error: not signed\"}");
			return;
		}
		String token = auth.get("oauth_token");
		if (path.equals("/oauth/request_token")) {
			String t = newToken(), s = newToken();
			requestTokens.put(t, new String[] { s, null, null });
			reply(ex, 200, "oauth_token=" + t + "&oauth_token_secret=" + s);
			return;
		}
		if (path.equals("/oauth/access_token")) {
			String[] r = redeem(requestTokens, token, auth.get("oauth_verifier"));
			if (r == null) {
				reply(ex, 401, "{\"error\":\"40111:Error: verifier rejected\"}");
				return;
			}
			String t = newToken(), s = newToken();
			String uid = userIds.computeIfAbsent(r[2], n -> String.valueOf(1700000000L + userIds.size()));
			accessTokens.put(t, new String[] { s, uid, r[2] });
			reply(ex, 200, "oauth_token=" + t + "&oauth_token_secret=" + s + "&user_id=" + uid);
			return;
		}
		String[] user = token == null ? null : accessTokens.get(token);
		if (user == null) {
			reply(ex, 401, "{\"error\":\"40113:Error: token rejected\"}");
		} else if (path.equals("/account/verify_credentials.xml")) {
			// The user element carries only id, screen_name and name, whereas the public
			// verify_credentials reply describes the account with many more fields.
			reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><user><id>" + user[1] + "</id><screen_name>"
					+ user[2] + "</screen_name><name>" + user[2] + "</name></user>");
		} else if (path.equals("/statuses/update.json") || path.equals("/statuses/upload.json")) {
			String status;
			byte[] pic = null;
			if (path.endsWith("update.json")) {
				status = form(new String(body, "UTF-8")).get("status");
			} else {
				Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
				status = parts.containsKey("status") ? new String(parts.get("status"), "UTF-8") : null;
				pic = parts.get("pic");
				if (pic == null || pic.length == 0) {
					reply(ex, 400, "{\"error\":\"40045:Error: picture is null!\"}");
					return;
				}
			}
			if (status == null || status.trim().length() == 0) {
				reply(ex, 400, "{\"error\":\"40012:Error: content is null!\"}");
				return;
			}
			long id = ids.incrementAndGet();
			posts.add(new Object[] { user[2], status, pic, id });
			String created = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
			reply(ex, 200, "{\"created_at\":\"" + created + "\",\"id\":" + id + ",\"text\":\"" + json(status)
					+ "\",\"user\":{\"id\":" + user[1] + ",\"screen_name\":\"" + json(user[2]) + "\",\"name\":\""
					+ json(user[2]) + "\"}}");
		} else {
			reply(ex, 404, "{\"error\":\"40400:Error: not found\"}");
		}
	}

	/** GET shows the sign-in form; its POST (any account with a password) redirects to the callback. */
	private void signInPage(HttpExchange ex, Map<String, String> f) throws IOException {
		String token = f.get("oauth_token"), callback = f.get("oauth_callback");
		String[] r = token == null ? null : requestTokens.get(token);
		if (r == null || callback == null) {
			reply(ex, 400, "{\"error\":\"40109:Error: token or callback missing\"}");
		} else if ("GET".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			reply(ex, 200, "<html><body><form method=\"post\" action=\"/oauth/authorize\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\"/>"
					+ "<input type=\"hidden\" name=\"oauth_callback\" value=\"" + callback.replace("\"", "&quot;") + "\"/>"
					+ "账号：<input name=\"userId\"/> 密码：<input type=\"password\" name=\"passwd\"/>"
					+ "<input type=\"submit\" value=\"授权\"/></form></body></html>");
		} else if (empty(f.get("userId")) || empty(f.get("passwd"))) {
			reply(ex, 403, "{\"error\":\"40302:Error: auth faild\"}");
		} else {
			r[1] = String.valueOf(100000 + random.nextInt(900000));
			r[2] = f.get("userId");
			ex.getResponseHeaders().set("Location", callback + (callback.indexOf('?') < 0 ? "?" : "&")
					+ "oauth_token=" + token + "&oauth_verifier=" + r[1]);
			ex.sendResponseHeaders(302, -1);
			ex.close();
		}
	}

	@SuppressWarnings("unchecked")
	static List<Object[]> posts(String key) {
		synchronized (System.getProperties()) {
			Object list = System.getProperties().get(key);
			if (list == null)
				System.getProperties().put(key, list = Collections.synchronizedList(new ArrayList<Object[]>()));
			return (List<Object[]>) list;
		}
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Takes a request token signed in with this verifier out of tokens: {secret, verifier, account}, or null. */
	static String[] redeem(Map<String, String[]> tokens, String token, String verifier) {
		String[] r = token == null ? null : tokens.get(token);
		if (r == null || r[1] == null || !r[1].equals(verifier))
			return null;
		tokens.remove(token);
		return r;
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		if (!ex.getResponseHeaders().containsKey("Content-Type"))
			ex.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json" : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** "a=1&b=2" (percent-encoded) -> map */
	static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null)
			for (String p : s.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	/** OAuth k="v", ... header -> map */
	private static Map<String, String> authorization(String header) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (header != null && header.startsWith("OAuth ")) {
			Matcher p = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (p.find())
				m.put(p.group(1), URLDecoder.decode(p.group(2), "UTF-8"));
		}
		return m;
	}

	/** multipart/form-data body -> part name -> bytes */
	static Map<String, byte[]> multipart(String contentType, byte[] body) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!b.find())
			return parts;
		String all = new String(body, "ISO-8859-1");
		for (String part : all.split("--" + Pattern.quote(b.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find() || name.start() > head)
				continue;
			String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(name.group(1), content.getBytes("ISO-8859-1"));
		}
		return parts;
	}

	static String json(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.toString();
	}
}
