package stubs;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimeno.StubLogin;

/**
 * The start command (host side only): starts the stand-in servers, launches the manifest's launcher activity
 * on a phone on Wi-Fi with its SD card mounted, lets each screen run until it starts the next one (at most
 * -Dlaunch.seconds, 60 by default), follows every activity the app starts, prints each screen's visible texts
 * and saves a PNG of it under target/screens/. Run: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	private static int toasts, dialogs;

	@Test
	public void launch() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		StubLogin.phoneOnWifi(app);
		long seconds = Long.getLong("launch.seconds", 60);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int n = 1; intent != null; n++) {
			ActivityController<? extends Activity> screen = Robolectric
					.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup();
			intent = run(screen.get(), seconds * 1000);
			show(screen.get(), n);
			if (screen.get().isFinishing()) {
				screen.pause().stop().destroy();
			}
		}
	}

	/** Runs the main looper and the app's threads until the screen starts another activity, or the time is up. */
	public static Intent run(Activity activity, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (toasts != ShadowToast.shownToastCount() && (toasts = ShadowToast.shownToastCount()) > 0) {
				System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			}
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (dialogs = Math.min(dialogs, shown.size()); dialogs < shown.size(); dialogs++) {
				System.out.println("[dialog] " + texts(shown.get(dialogs).getWindow().getDecorView(), new StringBuilder()));
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null || activity.isFinishing()) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Prints the screen's visible texts and saves its picture. */
	public static void show(Activity activity, int n) throws Exception {
		View decor = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		System.out.println("== screen " + n + ": " + name + " ==\n" + texts(decor, new StringBuilder()));
		File dir = new File(System.getProperty("basedir", "."), "target/screens");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(dir, n + "-" + name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("(picture: " + png + ")");
	}

	public static StringBuilder texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
