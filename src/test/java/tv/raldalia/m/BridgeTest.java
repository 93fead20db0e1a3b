/*
 * Tests what the home page's script bridge does for each command. Each test calls the "ttcj"
 * interface registered on the home WebView, as a page would, and then idles the main looper. It
 * then checks what is visible: saved login preferences and the push alias, the share parameters
 * each platform receives, the page loaded after social sign-in or payment, the prompt to install a
 * missing payment plugin, and which bars show in full screen. Each test builds a fresh main screen
 * first.
 */
package tv.raldalia.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.android.app.sdk.AliPay;
import com.renlevo.sanjia.jsinterface.JavaScriptInterface;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BridgeTest extends AppTestBase {
	/**
	 * Share parameters in the bridge's comma-separated key:value form; each share call puts a Code
	 * field in front to pick the channel.
	 */
	private static final String SHARE = "img:http://m.mall.example/i.png,linkUrl:http://m.mall.example/p.htm,desc:好物,shareCode:s1";

	/**
	 * Set by each test to the screen it built; call() finds the home fragment through it.
	 */
	private CustomScaleAnimation main;

	/** What a page's script calls: ttcj.getAppInfo(code, para). */
	private void call(String code, String para) {
		JavaScriptInterface ttcj = (JavaScriptInterface) shadowOf(home(main).mWebView).getJavascriptInterface("ttcj");
		ttcj.getAppInfo(code, para);
		// Idling lets any work the call posted run before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginSavesUserSetsAliasAndRelabelsButton() {
		main = mainScreen();
		// Code 00 is a successful login: the user fields are saved under "login", custno becomes
		// the push alias, and the menu button switches to the logout label.
		call("login", "Code:00,userid:u1,internetid:i1,custno:c1,internetidEN:e1");
		SharedPreferences login = main.getSharedPreferences("login", 0);
		assertEquals("u1", login.getString("userid", ""));
		assertEquals("c1", login.getString("custno", ""));
		assertEquals("c1", JPushInterface.getAlias());
		assertEquals("注销", AppContext.btnLogin.getText().toString());

		// An empty internetid still counts as a login and overwrites the saved userid.
		call("login", "Code:00,userid:u2,internetid:,custno:c2,internetidEN:e2");
		assertEquals("u2", login.getString("userid", ""));

		// Any other code removes the saved login.
		call("login", "Code:01,userid:u1");
		assertFalse(login.contains("userid"));
	}

	@Test
	public void shareChannelsHandPlatformThePage() {
		main = mainScreen();
		// Codes 00, 01 and 02 map in order to Sina Weibo, Wechat and Wechat Moments; each shares a
		// web page with desc as its text.
		String[] channels = { "00", "01", "02" };
		String[] platforms = { SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME };
		for (int i = 0; i < channels.length; i++) {
			call("share", "Code:" + channels[i] + "," + SHARE);
			Platform.ShareParams params = ShareSDK.getPlatform(platforms[i]).getShareParams();
			assertEquals("好物", params.getText());
			assertEquals("http://m.mall.example/i.png", params.getImageUrl());
			assertEquals("http://m.mall.example/p.htm", params.getUrl());
			assertEquals(Platform.SHARE_WEBPAGE, params.getShareType());
		}
		// Code 03 sends by text message, so the link is appended to the description rather than
		// set as a URL.
		call("share", "Code:03," + SHARE);
		assertEquals("好物http://m.mall.example/p.htm", ShareSDK.getPlatform(ShortMessage.NAME).getShareParams().getText());
	}

	@Test
	public void oneKeyShareLoadsShareResult() {
		main = mainScreen();
		// Code 09 is the one-key share, and afterwards the shareResult page loads with the
		// platform, result=fail and the share code from SHARE.
		call("share", "Code:09," + SHARE);
		assertEquals("http://m.mall.example/mall/mp/touch/event/shareResult.htm?platform=SinaWeibo&result=fail&shareCode=s1",
				lastUrl(main));
		assertEquals("好物", ShareSDK.getPlatform(SinaWeibo.NAME).getShareParams().getText());
	}

	@Test
	public void socialSignInLoadsFailureOrExternalLogin() {
		main = mainScreen();
		// With no authorization result arranged, the failure page loads.
		call("authorizeFromSocialPlatform", "plat:QQ");
		assertEquals("http://m.mall.example/mall/mp/touch/customer/authorizeFailed.htm", lastUrl(main));

		// completeNextWith arranges the next authorization's user id, nickname and profile; both
		// values then appear in encoded form in the external login URL.
		Platform.completeNextWith("q1", "韩梅梅", new HashMap<String, Object>());
		call("authorizeFromSocialPlatform", "plat:QQ");
		assertEquals("http://m.mall.example/mall/mp/mpExtLogin.htm?uid=cTFfUVEEqualS&nickname=6Z%2Bp5qKF5qKF", lastUrl(main));

		LinkedHashMap<String, Object> wechat = new LinkedHashMap<String, Object>();
		String[] keys = { "country", "province", "city", "sex", "nickname", "openid", "unionid" };
		for (String key : keys) {
			wechat.put(key, key.equals("openid") ? "o9" : "x");
		}
		// Wechat passes a null id and a profile that holds openid; only the URL up to the uid is
		// checked.
		Platform.completeNextWith(null, "小明", wechat);
		call("authorizeFromSocialPlatform", "plat:Wechat");
		assertTrue(lastUrl(main).startsWith("http://m.mall.example/mall/mp/mpExtLogin.htm?uid=bzlfV2VjaGF0&"));
	}

	@Test
	public void alipayLoadsResultPageForItsStatus() throws Exception {
		main = mainScreen();
		// Statuses pair in order with result names. The first round runs with the status already
		// in place, and finally puts 4000 back for later tests.
		String[] statuses = { "4000", "9000", "6001" };
		String[] results = { "fail", "success", "cancel" };
		try {
			for (int i = 0; i < statuses.length; i++) {
				if (i > 0) {
					AliPay.setResultStatus(statuses[i]);
				}
				call("pay", "Code:03,orderInfo:o1");
				final String page = "http://m.shop.example/mall/mp/touch/order/alipayReturn.htm?from=app&appResult=" + results[i];
				// The return page is polled for until it loads, rather than checked once after
				// idling.
				idleUntil(new Condition() {
					public boolean holds() {
						return page.equals(lastUrl(main));
					}
				});
			}
		} finally {
			AliPay.setResultStatus("4000");
		}
	}

	@Test
	public void unionPayWithoutPluginOffersToInstallIt() {
		main = mainScreen();
		// Code 01 pays with a tn through the UnionPay plugin; when the plugin is not installed, a
		// dialog asks to install it.
		call("pay", "Code:01,tn:t1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("完成购买需要安装银联支付控件，是否安装？", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void fullScreenHidesBarsAndCloseRestoresThem() {
		main = mainScreen();
		// fullscreen hides the top and bottom bars and shows a close button, and clicking the
		// button reverses all three.
		call("set", "fullscreen");
		View top = home(main).getView().findViewById(R.id.rl_top);
		View bottom = home(main).getView().findViewById(R.id.rl_bot);
		View close = home(main).getView().findViewById(R.id.btnCloseFullScreen);
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
		assertEquals(View.GONE, close.getVisibility());
	}
}
