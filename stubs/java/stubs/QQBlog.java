package stubs;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the QQ microblog API on open.t.qq.com (a sign-in service, not rebuilt): OAuth 1.0 with the
 * parameters in the query or form body. cgi-bin/request_token, a sign-in page (cgi-bin/authorize) whose form
 * answers a page showing "授权码：" and a generated 6-digit verifier, cgi-bin/access_token (..&name=), api/t/add
 * (form) and api/t/add_pic (multipart content + pic) -> {"ret":0,...,"data":{"id":".."}}. Tokens and ids are
 * generated here; posts are kept in {@link #posts} for a test to read back. Signatures are only checked for
 * being there; tokens for having been issued here. Errors are 4xx {"error":"..."}.
 */
public class QQBlog implements HttpHandler {
	/** Posts received, {account, text, picture bytes or null, id}, JVM-wide as in SinaBlog. */
	public static final List<Object[]> posts = SinaBlog.posts("stubs.qq.posts");
	/** request token -> {secret, verifier, account} */
	private static final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	/** access token -> {secret, account} */
	private static final Map<String, String[]> accessTokens = new ConcurrentHashMap<String, String[]>();

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> p = SinaBlog.form(ex.getRequestURI().getRawQuery());
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			parts = SinaBlog.multipart(type, body);
			for (Map.Entry<String, byte[]> e : parts.entrySet())
				if (!e.getKey().equals("pic"))
					p.put(e.getKey(), new String(e.getValue(), "UTF-8"));
		} else if ("POST".equals(ex.getRequestMethod())) {
			p.putAll(SinaBlog.form(new String(body, "UTF-8")));
		}
		if (path.equals("/cgi-bin/authorize")) {
			signInPage(ex, p);
			return;
		}
		if (p.get("oauth_consumer_key") == null || p.get("oauth_signature") == null) {
			SinaBlog.reply(ex, 401, "{\"error\":\"missing oauth_signature\"}");
			return;
		}
		String token = p.get("oauth_token");
		if (path.equals("/cgi-bin/request_token")) {
			String t = SinaBlog.newToken(), s = SinaBlog.newToken();
			requestTokens.put(t, new String[] { s, null, null });
			SinaBlog.reply(ex, 200, "oauth_token=" + t + "&oauth_token_secret=" + s + "&oauth_callback_confirmed=true");
			return;
		}
		if (path.equals("/cgi-bin/access_token")) {
			String[] r = SinaBlog.redeem(requestTokens, token, p.get("oauth_verifier"));
			if (r == null) {
				SinaBlog.reply(ex, 401, "{\"error\":\"verifier rejected\"}");
				return;
			}
			String t = SinaBlog.newToken(), s = SinaBlog.newToken();
			accessTokens.put(t, new String[] { s, r[2] });
			SinaBlog.reply(ex, 200, "oauth_token=" + t + "&oauth_token_secret=" + s + "&name=" + r[2]);
			return;
		}
		String[] user = token == null ? null : accessTokens.get(token);
		boolean pic = path.equals("/api/t/add_pic");
		if (user == null) {
			SinaBlog.reply(ex, 401, "{\"error\":\"token rejected\"}");
		} else if (!pic && !path.equals("/api/t/add")) {
			SinaBlog.reply(ex, 404, "{\"error\":\"no such api\"}");
		} else if (SinaBlog.empty(p.get("content"))) {
			SinaBlog.reply(ex, 400, "{\"error\":\"content is empty\"}");
		} else if (pic && (parts.get("pic") == null || parts.get("pic").length == 0)) {
			SinaBlog.reply(ex, 400, "{\"error\":\"pic is empty\"}");
		} else {
			long id = SinaBlog.ids.incrementAndGet();
			posts.add(new Object[] { user[1], p.get("content"), parts.get("pic"), id });
			SinaBlog.reply(ex, 200, "{\"ret\":0,\"msg\":\"ok\",\"errcode\":0,\"data\":{\"id\":\"" + id + "\",\"time\":"
					+ System.currentTimeMillis() / 1000 + "}}");
		}
	}

	/** GET shows the sign-in form; its POST (any account with a password) shows the verifier. */
	private void signInPage(HttpExchange ex, Map<String, String> f) throws IOException {
		String token = f.get("oauth_token");
		String[] r = token == null ? null : requestTokens.get(token);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		if (r == null) {
			SinaBlog.reply(ex, 400, "<html><body>oauth_token 无效</body></html>");
		} else if ("GET".equals(ex.getRequestMethod())) {
			SinaBlog.reply(ex, 200, "<html><body><form method=\"post\" action=\"/cgi-bin/authorize\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\"/>"
					+ "QQ号码：<input name=\"u\"/> 密码：<input type=\"password\" name=\"p\"/>"
					+ "<input type=\"submit\" value=\"授权\"/></form></body></html>");
		} else if (SinaBlog.empty(f.get("u")) || SinaBlog.empty(f.get("p"))) {
			SinaBlog.reply(ex, 403, "<html><body>账号或密码错误</body></html>");
		} else {
			r[1] = String.valueOf(100000 + SinaBlog.random.nextInt(900000));
			r[2] = f.get("u");
			SinaBlog.reply(ex, 200, "<html><body><p>授权成功</p><p>授权码：" + r[1] + "</p></body></html>");
		}
	}
}
