package tv.raldalia.m;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlevo.sanjia.util.DataBaseContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.ShopServer;

/** Starts the stand-in shop server and drives the app as a device would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServer() throws Exception {
		ShopServer.start();
	}

	/** Ends what a process ending would: the app's singletons outlive a test's application here. */
	@After
	public void reset() {
		ShopServer.reset();
		DataBaseContext.getInstance(RuntimeEnvironment.getApplication()).close();
		ImageLoader.getInstance().destroy();
		MainFragmentActivity.backToSetting = false;
		MainFragmentActivity.isSMRecordView = false;
		CustomScaleAnimation.jpush_url = "";
	}

	/** Runs the main looper until the condition holds, for up to ten seconds of real time. */
	static void idleUntil(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** The next activity the app started, waited for. */
	static Intent nextStarted() throws Exception {
		final Intent[] started = new Intent[1];
		idleUntil(new Condition() {
			public boolean holds() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The main screen, as the welcome screen or a push opens it. */
	static CustomScaleAnimation mainScreen(Intent intent) {
		return launch(CustomScaleAnimation.class, intent);
	}

	static CustomScaleAnimation mainScreen() {
		return mainScreen(new Intent(RuntimeEnvironment.getApplication(), CustomScaleAnimation.class));
	}

	static HomeFragment home(MainFragmentActivity activity) {
		return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static MenuFragment menu(MainFragmentActivity activity) {
		return (MenuFragment) activity.getSupportFragmentManager().findFragmentByTag("menu");
	}

	static String lastUrl(MainFragmentActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		WebView webView = home(activity).mWebView;
		return shadowOf(webView).getLastLoadedUrl();
	}
}
