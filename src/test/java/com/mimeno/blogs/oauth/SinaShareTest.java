/*
 * Checks sharing to the Sina microblog end to end under Robolectric: share dialog, sign-in in a
 * WebView, the post screen, and what the microblog server receives. The static helpers drive each
 * stage and return the intent or activity the app opens next, so a test chains them as
 * start(signIn(pick(...))) or start(signIn(share(...))). signInPage posts the sign-in form over
 * real HTTP and returns the redirect without following it. SinaBlog.posts collects every post
 * across tests, so each test reads only the entries added after it took the list size. The last
 * test checks the OAuth 1.0 base string, signature and percent-encoding directly.
 */
package com.mimeno.blogs.oauth;

import static com.mimeno.StubLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mimeno.NearByActivityTest;
import com.mimeno.R;
import com.mimeno.StubLogin;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.newsbody.NewsBodyActivityTest;
import com.mimeno.utils.Tools;
import com.sun.net.httpserver.HttpServer;

import stubs.SinaBlog;
import stubs.StubServer;

/** J24: sharing to the Sina microblog from the share dialog, against the stand-in SinaBlog. */
@RunWith(RobolectricTestRunner.class)
public class SinaShareTest {
	/**
	 * The preference file where the share code keeps the saved token ("token") and the share log
	 * ("mblogshared").
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		StubServer.start();
		// Location permissions are granted up front, since the share screens ask for the device
		// position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mimenoPrefs", 0);
		// the share state is static and outlives a test
		MyOAuth.access_token = MyOAuth.access_token_secret = MyOAuth.userID = MyOAuth.userName = null;
	}

	@Test
	public void signInThenRepostArticle() throws Exception {
		// the share button of an article
		NewsBodyActivityTest.cache("77", "高铁新线开通", "正文");
		NewsBodyActivity article = NewsBodyActivityTest.open(new Intent().putExtra("id", "77")
				.putExtra("url", "http://s.newsapp.example/n/7.html"));
		NewsBodyActivityTest.tapGrid(article, 0);
		// Blog 0 in the share dialog is Sina; the picked intent goes through sign-in, and the
		// screen opened after it is started.
		final UpdataWeibo post = start(signIn(pick(article, 0)));
		// The saved token joins the token, the secret and the user id, with the user name appended
		// as a last bare field.
		assertTrue(prefs.getString("token", ""), prefs.getString("token", "")
				.matches("oauth_token=\\w+&oauth_token_secret=\\w+&user_id=\\d+&阿明"));
		assertEquals("阿明", text(post, R.id.username));
		((EditText) post.findViewById(R.id.status)).setText("值得一看");
		int before = SinaBlog.posts.size();
		post.findViewById(R.id.publishbut).performClick();
		waitFor(() -> post.isFinishing());
		// Each recorded post is {user, text, picture bytes}; indexing by the size taken before
		// publishing skips posts from earlier tests.
		Object[] got = SinaBlog.posts.get(before);
		assertEquals("阿明", got[0]);
		assertTrue((String) got[1], ((String) got[1]).matches("值得一看 转自#.+#《高铁新线开通》http://s.newsapp.example/n/7.html @.+"));
		assertEquals("成功分享至新浪微博！", ShadowToast.getTextOfLatestToast());
		// The share log records type 1 for Sina; the QQ test checks type 2 for the same entry.
		assertTrue(prefs.getString("mblogshared", "").startsWith(
				"<item type=\"1\" url=\"http://s.newsapp.example/n/7.html\" time=\""));
	}

	@Test
	public void discoveredNewsWithCameraPicture() throws Exception {
		// External storage must read as mounted for the camera picture to be saved, as the folder
		// count below checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final UpdataWeibo post = start(signIn(share(0, null, null, null)));
		assertEquals(View.VISIBLE, post.findViewById(R.id.picView).getVisibility());
		takePicture(post);
		assertEquals(1, new File(Tools.getWeiboImgPath()).list().length); // saved in its folder
		((EditText) post.findViewById(R.id.status2)).setText("路口新开了书店");
		int before = SinaBlog.posts.size();
		post.findViewById(R.id.publishbut).performClick();
		waitFor(() -> post.isFinishing());
		Object[] got = SinaBlog.posts.get(before);
		// With no title or url given, the text ends after the #…# tag, without the 《title》 and
		// link that an article share adds.
		assertTrue((String) got[1], ((String) got[1]).matches("路口新开了书店 转自#.+#"));
		assertPng((byte[]) got[2]);
	}

	@Test
	public void cancelledOrFailedPickKeepsThePreview() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdataWeibo post = start(signIn(share(0, null, null, null)));
		takePicture(post);
		Bitmap shown = preview(post);
		// A null picture sends RESULT_CANCELED; the unreadable file URI covers a pick that fails,
		// and both times the old preview bitmap stays alive.
		pickPicture(post, null);
		assertFalse(shown.isRecycled());
		pickPicture(post, Uri.parse("file:///nowhere.png"));
		assertFalse(shown.isRecycled());
	}

	@Test
	public void locatingAgainGivesTheNewPosition() throws Exception {
		final UpdataWeibo post = start(signIn(share(0, null, null, null)));
		LocationManager lm = (LocationManager) post.getSystemService(Context.LOCATION_SERVICE);
		for (final String lat : new String[] { "39.95", "31.24" }) {
			// Clearing the stored latitude each round makes the wait pass only when the new
			// location arrives; it is kept as text equal to the given string.
			MyOAuth.lat = null;
			post.findViewById(R.id.localView).performClick();
			shadowOf(lm).simulateLocation(NearByActivityTest.fix(Double.parseDouble(lat), 121.49));
			waitFor(() -> lat.equals(MyOAuth.lat));
		}
	}

	@Test
	public void theShareDialogKeepsNoLocationListenerAndWorksWithLocationOff() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		share(0, "标题", "http://s.newsapp.example/n/8.html", "8");
		for (LocationListener l : shadowOf(lm).getLocationUpdateListeners())
			assertFalse(l.getClass().getName().startsWith(Tools.class.getName()));
		shadowOf(lm).setLocationEnabled(false);
		// With location switched off, choosing Sina still opens the sign-in screen instead of
		// failing.
		assertEquals(OAuthActivity.class.getName(), share(0, "标题", "http://s.newsapp.example/n/8.html", "8").getComponent().getClassName());
	}

	@Test
	public void rejectedTokenShowsTheErrorAndKeepsTheScreen() throws Exception {
		// A stored token makes the dialog go straight to the post screen, as the next assertion
		// checks; this one is refused at publish time.
		prefs.edit().putString("token", "oauth_token=revoked&oauth_token_secret=x&user_id=1&阿明").commit();
		Intent next = share(0, "标题", "http://s.newsapp.example/n/8.html", "8");
		assertEquals(UpdataWeibo.class.getName(), next.getComponent().getClassName());
		final UpdataWeibo post = start(next);
		post.findViewById(R.id.publishbut).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// The error toast reads "code:message" from the server's refusal, and the screen stays
		// open so the text is not lost.
		assertEquals("40113:Error: token rejected", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		// change account: signs in again
		post.findViewById(R.id.change).performClick();
		assertNull(MyOAuth.access_token);
		assertEquals(OAuthActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedVerifierShowsFailureAndKeepsTheSignIn() throws Exception {
		OAuthActivity signIn = Robolectric.buildActivity(OAuthActivity.class).setup().get();
		final WebView web = (WebView) signIn.findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// Handing a callback with a refused verifier to the WebView's client is the same path the
		// sign-in page's redirect takes.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "myapp://OAuthActivity?oauth_verifier=000");
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("微博授权失败，请重新授权", ShadowToast.getTextOfLatestToast());
		assertFalse(signIn.isFinishing());
	}

	@Test
	public void linkToAPageOfUnknownLengthShowsIt() throws Exception {
		// Port 0 lets the system choose a free port; the actual port is read back when building
		// the link.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", ex -> { // length 0: chunked
			// A length of 0 makes the JDK server send the body chunked, so the app gets no content
			// length to read by.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("<p>帮助</p>".getBytes("UTF-8"));
			ex.close();
		});
		site.start();
		try {
			OAuthActivity signIn = Robolectric.buildActivity(OAuthActivity.class).setup().get();
			final WebView web = (WebView) signIn.findViewById(R.id.webview);
			waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:" + site.getAddress().getPort() + "/help");
			waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			// The page body reaches the WebView through loadDataWithBaseURL, so the client has
			// fetched the link itself.
			assertEquals("<p>帮助</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			site.stop(0);
		}
	}

	@Test
	public void smsRegistrationSendsTheTextAndNumberOfTheLogin() throws Exception {
		StubLogin.login(RuntimeEnvironment.getApplication());
		OAuthActivity signIn = Robolectric.buildActivity(OAuthActivity.class).setup().get();
		signIn.findViewById(R.id.register).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button posted, which sends the SMS and
		// shows the follow-up dialog.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10690000123", sms.getDestinationAddress());
		assertEquals("注册微博", sms.getText());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("用户名和密码将在1分钟内"));
	}

	@Test
	public void signatureBaseStringAndKey() {
		// the example request of the OAuth 1.0 specification
		List<String> params = new ArrayList<String>(Arrays.asList("size=original", "oauth_version=1.0",
				"oauth_token=nnpp935s01sl7vtp", "file=vacation.jpg", "oauth_nonce=kllo9940pd9333jh",
				"oauth_timestamp=1191242096", "oauth_consumer_key=dpf43f3p2l4k3l03", "oauth_signature_method=HMAC-SHA1"));
		// The parameters go in unsorted; the expected string lists them sorted by name, so
		// baseString sorts them before joining with encoded "&".
		String base = MyOAuth.baseString("GET", "http://photos.example.net/photos", params);
		assertEquals("GET&http%3A%2F%2Fphotos.example.net%2Fphotos&file%3Dvacation.jpg%26oauth_consumer_key%3D"
				+ "dpf43f3p2l4k3l03%26oauth_nonce%3Dkllo9940pd9333jh%26oauth_signature_method%3DHMAC-SHA1%26"
				+ "oauth_timestamp%3D1191242096%26oauth_token%3Dnnpp935s01sl7vtp%26oauth_version%3D1.0%26size%3Doriginal",
				base);
		// The signature is the Base64 of an HMAC-SHA1 over the base string, here with consumer
		// secret "kd24iq12o263ja94" and token secret "pfsferu6ol9j7j98".
		assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", MyOAuth.sign("kd24iq12o263ja94", base, "pfsferu6ol9j7j98"));
		// Text is encoded as UTF-8 bytes: the space becomes %20 and * becomes %2A, while ~ is left
		// as it is.
		assertEquals("%E8%BD%AC%20%E5%8F%91%2A~", MyOAuth.encode("转 发*~"));
	}

	/** Opens the share dialog of an article (or of the nearby map when id is null) and picks a microblog. */
	public static Intent share(int blog, String title, String url, String id) {
		// A bare Activity hosts the dialog, so nothing but the dialog can start the next screen.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Tools.showShare(screen, title, url, id, screen.getSharedPreferences("mimenoPrefs", 0), null);
		return pick(screen, blog);
	}

	/** Picks a microblog in the share dialog shown on the screen. */
	public static Intent pick(Activity screen, int blog) {
		// Reads the list from the most recent dialog; index 0 leads to Sina sign-in and index 1 to
		// QQ sign-in.
		ListView blogs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_blog);
		shadowOf(blogs).performItemClick(blog);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Signs in as 阿明 on the authorize page the WebView loads; returns the screen it then opens. */
	private static Intent signIn(Intent intent) throws Exception {
		assertEquals(OAuthActivity.class.getName(), intent.getComponent().getClassName());
		OAuthActivity signIn = Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
		final WebView web = (WebView) signIn.findViewById(R.id.webview);
		// The sign-in screen loads its authorize page asynchronously, so the test polls until a
		// URL has been loaded.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// the page's form redirects to the app's callback, which the WebView hands to its client
		String callback = signInPage(shadowOf(web).getLastLoadedUrl(), "userId=%E9%98%BF%E6%98%8E&passwd=pw")[0];
		assertTrue(callback, callback.startsWith("myapp://OAuthActivity?"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		// Once the callback is handled the sign-in screen has finished, and the screen it starts
		// is read from the application.
		assertTrue(signIn.isFinishing());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Loads a stand-in's sign-in page and posts its form with the account: {redirect location, page}. */
	public static String[] signInPage(String url, String account) throws Exception {
		String page = read(new URL(url).openConnection().getInputStream());
		// The page must contain a form action; its first match is the address the fields are
		// posted to.
		Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
		assertTrue(page, form.find());
		StringBuilder fields = new StringBuilder(account);
		Matcher hidden = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		// Each hidden input name="…" value="…" is sent back, with its value percent-encoded, after
		// the account fields.
		while (hidden.find())
			fields.append('&').append(hidden.group(1)).append('=').append(MyOAuth.encode(hidden.group(2)));
		// The action is resolved against the page URL, so relative actions work.
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), form.group(1)).openConnection();
		// Redirects are not followed, so the Location header carries the callback URL the WebView
		// would otherwise have been sent to.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		OutputStream out = post.getOutputStream();
		out.write(fields.toString().getBytes("UTF-8"));
		out.close();
		// Returns {Location header, response body}; the Sina sign-in uses the first element and
		// the QQ one the body.
		return new String[] { post.getHeaderField("Location"), read(post.getInputStream()) };
	}

	/** Takes a picture with the camera from the post screen's add-picture dialog. */
	public static void takePicture(Activity post) throws Exception {
		post.findViewById(R.id.addPic).performClick();
		// The add-picture dialog reuses the select_blog list; item 0 opens the camera and item 1
		// the gallery.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_blog)).performItemClick(0);
		Intent camera = shadowOf(post).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A small 16×12 bitmap is returned in the "data" extra, which is where a camera puts its
		// thumbnail.
		Bitmap photo = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		final View preview = post.findViewById(R.id.imgView);
		// The preview becomes visible after the result is handled, so the test waits for it.
		waitFor(() -> preview.getVisibility() == View.VISIBLE);
	}

	/** Picks from the gallery in the post screen's add-picture dialog; a null picture cancels the pick. */
	public static void pickPicture(Activity post, Uri picture) {
		post.findViewById(R.id.addPic).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_blog)).performItemClick(1);
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), picture == null ? Activity.RESULT_CANCELED
				: Activity.RESULT_OK, picture == null ? null : new Intent().setData(picture));
	}

	public static Bitmap preview(Activity post) {
		return ((BitmapDrawable) ((ImageView) post.findViewById(R.id.img)).getDrawable()).getBitmap();
	}

	public static void assertPng(byte[] pic) {
		// Checks the PNG signature bytes 1–3 ("PNG") and a length beyond the 8-byte signature.
		assertTrue(pic != null && pic.length > 8 && pic[1] == 'P' && pic[2] == 'N' && pic[3] == 'G');
	}

	public static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		// The activity class comes from the intent's component name; the cast is unchecked, so T
		// must match the screen the intent opens.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		// Bytes are collected until read returns -1 and decoded once at the end, so a UTF-8
		// character split across 1024-byte reads stays whole.
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		return buf.toString("UTF-8");
	}
}
