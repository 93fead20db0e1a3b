/*
 * Drives the main screen as a user would and checks what each control loads or changes: the
 * sliding menu and its rows, the bottom tabs, the category browser, the search bar, shake
 * detection, the login button, and results returned from settings and payment. Most checks read
 * the URL last loaded into the home WebView through lastUrl, which idles the main looper first.
 * SHOP is the prefix shared by the shop's pages.
 */
package tv.raldalia.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Choreographer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import shop.ShopServer;

public class MainScreenTest extends AppTestBase {
	private static final String SHOP = "http://m.mall.example/mall/mp/touch/";

	/**
	 * Rows are clicked through the menu fragment's view, whether or not the menu is slid open.
	 */
	private static void click(MainFragmentActivity main, int menuRow) {
		menu(main).getView().findViewById(menuRow).performClick();
	}

	/**
	 * Finds a view inside the home fragment, which is the current content.
	 */
	private static View view(MainFragmentActivity main, int id) {
		return home(main).getView().findViewById(id);
	}

	@Test
	public void menuSlidesInWithScaleTransformerAndRowTogglesIt() {
		CustomScaleAnimation main = mainScreen();
		final SlidingMenu slidingMenu = main.getSlidingMenu();
		assertFalse(slidingMenu.isMenuShowing());
		// draws the menu on each frame of its slide, recording the transformer's x scale
		final List<Float> scales = new ArrayList<Float>();
		final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
			@Override
			public void scale(float sx, float sy) {
				scales.add(sx);
				super.scale(sx, sy);
			}
		};
		// The callback reposts itself until it has drawn 30 frames in all, covering frames while
		// the slide started by toggle below is under way.
		Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
			int frames = 0;

			public void doFrame(long frameTimeNanos) {
				slidingMenu.draw(canvas);
				if (++frames < 30) {
					Choreographer.getInstance().postFrameCallback(this);
				}
			}
		});
		slidingMenu.toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(slidingMenu.isMenuShowing());
		// At least one factor strictly between 0 and 1 shows the menu was drawn part-way through
		// its scaling.
		boolean scaledPartly = false;
		for (float scale : scales) {
			scaledPartly |= scale > 0 && scale < 1;
		}
		assertTrue(scaledPartly);

		// A row both closes the menu and loads its page.
		click(main, R.id.rl_miaosha);
		assertFalse(slidingMenu.isMenuShowing());
		assertTrue(lastUrl(main).startsWith(SHOP + "disp/instantKilling.htm?type=a"));
	}

	@Test
	public void menuRowsLoadTheirPages() {
		CustomScaleAnimation main = mainScreen();
		int[] rows = { R.id.rl_zhuye, R.id.rl_tuijian, R.id.rl_cuxiao, R.id.rl_paihang };
		// Pages are matched by prefix, since parameters follow the '?'.
		String[] pages = { "http://m.mall.example?", SHOP + "disp/newItems.htm?", SHOP + "wish/wishHome.htm?",
				SHOP + "disp/billboard.htm?" };
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			assertTrue(lastUrl(main).startsWith(pages[i]));
		}
	}

	@Test
	public void mainScreenOpenedWithPushUrlLoadsIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomScaleAnimation.class)
				.putExtra("jpush_url", "http://m.mall.example/push.htm");
		assertEquals("http://m.mall.example/push.htm", lastUrl(mainScreen(intent)));
	}

	@Test
	public void bottomTabsLoadTheirPages() {
		CustomScaleAnimation main = mainScreen();
		int[] tabs = { R.id.checkBox3, R.id.checkBox5, R.id.checkBox6, R.id.checkBox1 };
		// There are four tabs but only three paths: the last tab, checkBox1, loads the home page.
		String[] pages = { "disp/tvShortVideo.htm?", "order/cart.htm?", "myzone/myMain.htm?" };
		for (int i = 0; i < tabs.length; i++) {
			view(main, tabs[i]).performClick();
			assertTrue(((android.widget.CheckBox) view(main, tabs[i])).isChecked());
			assertTrue(lastUrl(main).startsWith(i < pages.length ? SHOP + pages[i] : "http://m.mall.example?"));
		}
		// When the WebView has history, checkBox2 acts as back and calls goBack once.
		shadowOf(home(main).mWebView).setCanGoBack(true);
		view(main, R.id.checkBox2).performClick();
		assertEquals(1, shadowOf(home(main).mWebView).getGoBackInvocations());

		int reloads = shadowOf(home(main).mWebView).getReloadInvocations();
		// The network-error image reloads the current page.
		view(main, R.id.img_NetError).performClick();
		assertEquals(reloads + 1, shadowOf(home(main).mWebView).getReloadInvocations());

		WebView webView = home(main).mWebView;
		// The client takes over an https link and loads it in the same WebView.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.mall.example/pay.htm"));
		assertEquals("https://m.mall.example/pay.htm", lastUrl(main));
	}

	@Test
	public void backTabAfterSettingsPageReturnsToSettings() {
		CustomScaleAnimation main = mainScreen();
		// With both flags set, back opens settings for a result, passes the record-view flag
		// along, and does not go back in the WebView.
		MainFragmentActivity.backToSetting = true;
		MainFragmentActivity.isSMRecordView = true;
		view(main, R.id.checkBox2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isSMRecordView", false));
		assertEquals(0, shadowOf(home(main).mWebView).getGoBackInvocations());
	}

	@Test
	public void categoriesTabListsCategoriesAndSubCategoryLoadsItsPage() throws Exception {
		final CustomScaleAnimation main = mainScreen();
		// The categories tab hides the WebView; the category panel appears only after the page
		// finishes, which the test triggers by calling onPageFinished itself.
		view(main, R.id.checkBox4).performClick();
		assertEquals(View.GONE, home(main).mWebView.getVisibility());
		WebView webView = home(main).mWebView;
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, view(main, R.id.fenlei).getVisibility());
		final ListView list = (ListView) view(main, R.id.listView1);
		// The categories are fetched, so the test waits until the list holds the two from the
		// default response.
		idleUntil(new Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		GridView grid = (GridView) view(main, R.id.gridView1);
		// The grid starts on the first category's two sub-categories.
		assertEquals(2, grid.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing the second category swaps in its three sub-categories and colours only that row
		// red.
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, grid.getAdapter().getCount());
		int red = main.getResources().getColor(R.color.red);
		assertEquals(red, ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.black),
				((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getCurrentTextColor());
		assertEquals("电视", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
		// Clicking a sub-category loads its category page and closes the panel.
		grid.performItemClick(null, 0, 0);
		assertEquals("http://m.mall.example/mall/mp/touch/disp/category.htm?id=21", lastUrl(main));
		assertEquals(View.GONE, view(main, R.id.fenlei).getVisibility());

		// Forty categories with empty sub-lists, so the list must reuse rows when it scrolls.
		StringBuilder many = new StringBuilder("{\"catelist\":[");
		for (int i = 0; i < 40; i++) {
			many.append(i > 0 ? "," : "").append("{\"title\":\"c").append(i).append("\",\"mSubList\":[]}");
		}
		// The next category fetch receives these forty entries.
		ShopServer.put("/xml/appcategoryjson.htm", many.append("]}").toString());
		view(main, R.id.checkBox4).performClick();
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		idleUntil(new Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 40;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(2), 2, 2);
		// Scrolling to the end and back reuses rows; afterwards only the chosen third row may be
		// red among the first four.
		list.setSelection(39);
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 2 ? red : main.getResources().getColor(R.color.black),
					((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getCurrentTextColor());
		}
	}

	@Test
	public void searchBarSlidesInLoadsEncodedKeywordAndCloses() {
		CustomScaleAnimation main = mainScreen();
		view(main, R.id.img_initSeach).performClick();
		View bar = view(main, R.id.rl_initSeach);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		EditText search = (EditText) view(main, R.id.et_seach);
		search.requestFocus();
		shadowOf(main).setCurrentFocus(search);
		search.setText(" 手机 ");
		// Enter in the focused field submits, and the URL must end with the keyword parameter in
		// percent-encoded form.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		String url = lastUrl(main);
		assertTrue(url.startsWith(SHOP + "disp/search.htm?type=a"));
		assertTrue(url.endsWith("&searchKeyword=%E6%89%8B%E6%9C%BA"));

		// Closing the bar clears the text and hides the bar.
		view(main, R.id.img_closeseach).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void shakeVibratesPlaysSoundAndReloadsShakePage() {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// Gives every media source a 100 ms length and no preparation delay, so the shake sound
		// can play.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		CustomScaleAnimation main = mainScreen();
		click(main, R.id.rl_yao);
		assertTrue(lastUrl(main).startsWith(SHOP + "disp/shake.htm?type=a"));

		// Timestamps are 1000 ms and then 1100 ms. The first reading scores 98, below 3000, so
		// nothing vibrates; the second moves x by 35 in 100 ms and scores 3500, which counts as a
		// shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, 0, 9.8f }).setTimestamp(1000000000L).build());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 35, 0, 9.8f }).setTimestamp(1100000000L).build());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// Once a shake fires, the screen stops listening to the sensor.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// Two seconds later the shake page reloads with mode=abcs and one listener is registered
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(lastUrl(main).endsWith("&mode=abcs"));
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void loginButtonFollowsSavedLogin() {
		CustomScaleAnimation main = mainScreen();
		TextView button = (TextView) menu(main).getView().findViewById(R.id.btnLogin);
		// With no saved login, the button shows the login label and opens the account page.
		assertEquals("登录", button.getText().toString());
		button.performClick();
		assertTrue(lastUrl(main).startsWith(SHOP + "myzone/myMain.htm?"));

		// A saved Code 00 with a userid makes a newly built screen show the logout label. Clicking
		// it clears the userid, relabels the button and loads the logout page.
		main.getSharedPreferences("login", 0).edit().putString("Code", "00").putString("userid", "u1").commit();
		main = mainScreen();
		button = (TextView) menu(main).getView().findViewById(R.id.btnLogin);
		assertEquals("注销", button.getText().toString());
		button.performClick();
		assertEquals("登录", button.getText().toString());
		assertFalse(main.getSharedPreferences("login", 0).contains("userid"));
		assertEquals(SHOP + "customer/logout.htm?srcAddr=/mall/mp/touch/index.htm", lastUrl(main));
	}

	@Test
	public void settingsResultLoadsReturnedPageAndKeepsRecordView() {
		CustomScaleAnimation main = mainScreen();
		click(main, R.id.rl_shezhi);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
		// Settings returns a url to load and whether to show scan records first, and that flag is
		// stored in the static isSMRecordView.
		Intent result = new Intent().putExtra("url", "http://m.store.example/a.htm").putExtra("isSMRecordView", true);
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals("http://m.store.example/a.htm", lastUrl(main));
		assertTrue(MainFragmentActivity.isSMRecordView);

		click(main, R.id.rl_shezhi);
		started = shadowOf(main).getNextStartedActivityForResult();
		// An empty url loads nothing, and without the record-view extra the flag falls back to
		// false.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("url", ""));
		assertFalse(MainFragmentActivity.isSMRecordView);
		assertEquals("http://m.store.example/a.htm", lastUrl(main));
	}

	@Test
	public void payResultLoadsResultPage() {
		CustomScaleAnimation main = mainScreen();
		String[] results = { "success", "fail", "cancel" };
		String[] pages = { "r=0", "r=1", "r=-1" };
		for (int i = 0; i < results.length; i++) {
			// Request code 10 has nothing in its upper 16 bits, so MainFragmentActivity passes it
			// to the home page. success, fail and cancel then load the result page with r=0, 1 and
			// -1.
			main.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", results[i]));
			assertEquals(SHOP + "order/upmpResultFront.htm?" + pages[i], lastUrl(main));
		}
	}

	@Test
	public void exitRowClosesTheApp() {
		CustomScaleAnimation main = mainScreen();
		// The exit row finishes the activity.
		click(main, R.id.rl_exit);
		assertTrue(main.isFinishing());
	}
}
