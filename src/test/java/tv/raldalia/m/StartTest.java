/*
 * Covers app start and the welcome screen. The application's onCreate is expected to fill static
 * device fields, start the image loader and apply the push switch saved as "isinit" in "tz".
 * WelComeActivity shows two guide pages on first launch and marks is_guid. Later launches show one
 * page: the splash saved in the "loading" preferences when its dates hold and its image is cached,
 * and otherwise the bundled loading drawable. A left swipe on the last page opens the main screen
 * at once.
 */
package tv.raldalia.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shop.ShopServer;

public class StartTest extends AppTestBase {
	/**
	 * Splash URL the served start data is expected to list; tests wait until it is saved and
	 * cached before relaunching.
	 */
	private static final String SPLASH = "http://m.sample.example/img/splash320.png";

	private static ActivityController<WelComeActivity> welcome() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelComeActivity.class);
		return Robolectric.buildActivity(WelComeActivity.class, launcher).setup();
	}

	private static Drawable firstPage(WelComeActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// Once the guide has been seen, only one page is expected, and firstPage fails otherwise.
		assertEquals(1, pager.getAdapter().getCount());
		// With a single page, child 0 is that page's ImageView.
		return ((ImageView) pager.getChildAt(0)).getDrawable();
	}

	@Test
	public void appStartAppliesSavedPushSettingAndFillsDeviceFields() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		assertFalse(JPushInterface.isPushStopped(app));
		assertTrue(AppContext.udid.startsWith("A"));
		assertEquals("1.0.0", AppContext.appversion);
		assertEquals(android.os.Build.VERSION.RELEASE, AppContext.osversion);
		assertEquals("Android", AppContext.ostype);
		assertTrue(ImageLoader.getInstance().isInited());

		// The first checks ran with no saved value, where push stays on; saving false and running
		// onCreate again shows the switch is read on each start.
		app.getSharedPreferences("tz", 0).edit().putBoolean("isinit", false).commit();
		app.onCreate();
		assertTrue(JPushInterface.isPushStopped(app));
	}

	@Test
	public void firstLaunchShowsGuidePagesThenMainScreenWithHomePage() throws Exception {
		WelComeActivity activity = welcome().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.wel_point)).getChildCount());
		assertEquals(1, activity.getSharedPreferences("appstart", 0).getInt("is_guid", 0));

		// When the next activity starts, the pager must already be on its last page (index 1) and
		// the welcome screen must be finishing.
		Intent next = nextStarted();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(CustomScaleAnimation.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The home URL is expected to carry type=a and the UDID, which starts with "A".
		assertTrue(lastUrl(mainScreen(next)).startsWith("http://m.mall.example?type=a&UDID=A"));
	}

	@Test
	public void laterLaunchShowsSavedSplashInsideItsDatesElseDefaultImage() throws Exception {
		// The first launch only fetches the splash data; the test waits until the URL is saved and
		// the image is in the ImageLoader disk cache, because only a cached image is shown.
		welcome().pause();
		final SharedPreferences loading = RuntimeEnvironment.getApplication().getSharedPreferences("loading", 0);
		idleUntil(new Condition() {
			public boolean holds() {
				return loading.getString("urls", "").equals(SPLASH)
						&& ImageLoader.getInstance().getDiskCache().get(SPLASH).exists();
			}
		});
		assertEquals("2099-12-31", loading.getString("end", ""));
		assertEquals(1, loading.getInt("num", 0));

		ActivityController<WelComeActivity> later = welcome();
		Drawable splash = firstPage(later.get());
		assertNotNull(splash);
		// getCreatedFromResId gives the resource a drawable came from, so a different id means the
		// splash came from the cached file rather than R.drawable.loading.
		assertNotEquals(R.drawable.loading, shadowOf(splash).getCreatedFromResId());
		later.pause();

		// Each row is start, end and URL: a range already over, a start that is not a date, and an
		// image never cached; every row must fall back to the default drawable.
		String[][] saved = { { "2020-01-01", "2021-01-01", SPLASH }, { "unknown", "2099-12-31", SPLASH },
				{ "2020-01-01", "2099-12-31", "http://m.sample.example/img/never.png" } };
		for (String[] kept : saved) {
			loading.edit().putString("start", kept[0]).putString("end", kept[1]).putString("urls", kept[2]).commit();
			later = welcome();
			assertEquals(R.drawable.loading, shadowOf(firstPage(later.get())).getCreatedFromResId());
			later.pause();
		}
	}

	@Test
	public void emptySplashListIsSavedAsNoImages() throws Exception {
		// With num 0 and an empty imglist, the wait uses contains so that a saved empty value
		// still ends it.
		ShopServer.put("/xml/appstartjson.htm", "{\"start\":\"2020-01-01\",\"end\":\"2099-12-31\",\"num\":0,\"imglist\":[]}");
		welcome().pause();
		final SharedPreferences loading = RuntimeEnvironment.getApplication().getSharedPreferences("loading", 0);
		idleUntil(new Condition() {
			public boolean holds() {
				return loading.contains("urls");
			}
		});
		assertEquals("", loading.getString("urls", null));
	}

	@Test
	public void leftSwipeOnLastPageOpensMainScreenAtOnce() {
		// is_guid set to 1 marks the guide as seen, so only one page shows and it is also the
		// last.
		RuntimeEnvironment.getApplication().getSharedPreferences("appstart", 0).edit().putInt("is_guid", 1).commit();
		ActivityController<WelComeActivity> controller = welcome();
		WelComeActivity activity = controller.get();
		long now = SystemClock.uptimeMillis();
		// Down at x=250 and up at x=50 at the same height 100 ms later gives a 200-pixel move to
		// the left.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 200, 0));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CustomScaleAnimation.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		controller.pause();
	}
}
