/*
 * Checks sharing to the QQ microblog end to end under Robolectric, reusing the share, pick,
 * picture and start helpers of the Sina test. Sign-in differs from Sina: the QQ sign-in screen
 * waits for its page to register a JavaScript interface named "Methods". The test then posts the
 * sign-in form itself and hands the returned page to that interface, as the page's script would.
 * Posts land in QQBlog.posts as {user, text, picture bytes}, and each test reads only the entries
 * added after it took the list size. setUp clears the static token fields, because they would
 * otherwise carry one test's sign-in into the next.
 */
package com.mimeno.blogs.qq;

import static com.mimeno.blogs.oauth.SinaShareTest.assertPng;
import static com.mimeno.blogs.oauth.SinaShareTest.pick;
import static com.mimeno.blogs.oauth.SinaShareTest.share;
import static com.mimeno.blogs.oauth.SinaShareTest.start;
import static com.mimeno.blogs.oauth.SinaShareTest.text;
import static com.mimeno.StubLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;

import com.mimeno.R;
import com.mimeno.blogs.oauth.SinaShareTest;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.newsbody.NewsBodyActivityTest;

import stubs.QQBlog;
import stubs.StubServer;

/** J25: sharing to the QQ microblog from the share dialog, against the stand-in QQBlog. */
@RunWith(RobolectricTestRunner.class)
public class QQShareTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		StubServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mimenoPrefs", 0);
		// the share state is static and outlives a test
		QOAuth.access_token = QOAuth.access_token_secret = QOAuth.userID = QOAuth.userName = null;
	}

	@Test
	public void signInThenRepostArticle() throws Exception {
		NewsBodyActivityTest.cache("99", "暴雨预警升级", "正文");
		NewsBodyActivity article = NewsBodyActivityTest.open(new Intent().putExtra("id", "99")
				.putExtra("url", "http://s.newsapp.example/n/9.html"));
		NewsBodyActivityTest.tapGrid(article, 0);
		// Blog 1 in the share dialog is QQ; pick returns the intent for its sign-in screen.
		final QQPublish post = start(signIn(pick(article, 1)));
		// The QQ token stores the account name as name=10001 instead of a user id followed by a
		// name.
		assertTrue(prefs.getString("qtoken", ""), prefs.getString("qtoken", "")
				.matches("oauth_token=\\w+&oauth_token_secret=\\w+&name=10001"));
		assertEquals("10001", text(post, R.id.username));
		((EditText) post.findViewById(R.id.status)).setText("出门带伞");
		int before = QQBlog.posts.size();
		post.findViewById(R.id.publishbut).performClick();
		waitFor(() -> post.isFinishing());
		Object[] got = QQBlog.posts.get(before);
		assertEquals("10001", got[0]);
		assertTrue((String) got[1], ((String) got[1]).matches("出门带伞 转自#.+#《暴雨预警升级》http://s.newsapp.example/n/9.html @.+"));
		assertEquals("成功分享至腾讯微博！", ShadowToast.getTextOfLatestToast());
		// The share log marks a QQ share as type 2.
		assertTrue(prefs.getString("mblogshared", "").startsWith(
				"<item type=\"2\" url=\"http://s.newsapp.example/n/9.html\" time=\""));
	}

	@Test
	public void discoveredNewsWithCameraPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A share with no title, url or id covers a post written from scratch, as opposed to an
		// article share.
		final QQPublish post = start(signIn(share(1, null, null, null)));
		SinaShareTest.takePicture(post);
		((EditText) post.findViewById(R.id.status2)).setText("江边灯会开始了");
		int before = QQBlog.posts.size();
		post.findViewById(R.id.publishbut).performClick();
		waitFor(() -> post.isFinishing());
		Object[] got = QQBlog.posts.get(before);
		assertTrue((String) got[1], ((String) got[1]).matches("江边灯会开始了 转自#.+#"));
		assertPng((byte[]) got[2]);
	}

	@Test
	public void failedPickKeepsThePreview() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		QQPublish post = start(signIn(share(1, null, null, null)));
		SinaShareTest.takePicture(post);
		Bitmap shown = SinaShareTest.preview(post);
		// Only a failing gallery pick is tried here: the file URI cannot be read, and the camera
		// preview must survive it.
		SinaShareTest.pickPicture(post, Uri.parse("file:///nowhere.png"));
		assertFalse(shown.isRecycled());
	}

	/** Signs in as 10001 on the authorize page; its script hands the page's verifier to the app. */
	private static Intent signIn(Intent intent) throws Exception {
		assertEquals(QWebView.class.getName(), intent.getComponent().getClassName());
		final QWebView signIn = Robolectric.buildActivity(QWebView.class, intent).setup().get();
		final WebView web = (WebView) signIn.findViewById(R.id.webview);
		// The interface is registered when the sign-in page is set up, so its presence marks the
		// page as ready.
		waitFor(() -> shadowOf(web).getJavascriptInterface("Methods") != null);
		// Element 1 is the page returned after the form post; for QQ the verifier is read from
		// that page, not from a redirect.
		String page = SinaShareTest.signInPage(shadowOf(web).getLastLoadedUrl(), "u=10001&p=pw")[1];
		((QWebView.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Methods")).getHTML(page);
		// Handing over the page ends sign-in asynchronously, so the test waits for the screen to
		// finish before reading what it started.
		waitFor(() -> signIn.isFinishing());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
