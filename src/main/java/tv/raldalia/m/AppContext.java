/*
 * Sets up the app process at start-up and offers sharing, social login and a network check to the
 * screens that call it. onCreate starts the push service, switches push on or off from the saved
 * "isinit" flag, fills the static device fields and configures the shared image loader, so those
 * fields hold real values only after the application has started. The share and authorize methods
 * report outcomes by loading mall pages in the WebView of the HomeFragment passed in. Social login
 * passes the platform user id and nickname through authorizeLogin and base64 into URL query
 * values.
 */
package tv.raldalia.m;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class AppContext extends Application {
	public static Button btnLogin;
	public static String type = "a";
	public static String imei ="";//手机IMEI
	public static String appversion = "";//客户端版本号
	public static String osversion = "";//操作系统版本号
	public static String ostype = "";//手机操作系统平台
	public static String udid = "";//手机的唯一识别码
	
	/**
	 * Set to true once an authorization completes and read by onError, so an error that comes
	 * after a success does not show the failure page. Every authorizeFromSocialPlatform call
	 * resets it, so only one authorization at a time is tracked.
	 */
	boolean isComplete = false;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();

		JPushInterface.setDebugMode(false); 	//设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush
		
		SharedPreferences sp = this.getSharedPreferences("tz", Context.MODE_PRIVATE);
		// A missing flag counts as true, so push stays on until false is stored under this key in
		// the "tz" preferences.
		boolean isinit = sp.getBoolean("isinit", true);
		if(isinit){
			JPushInterface.resumePush(getApplicationContext());//开启推送
		}else{
			JPushInterface.stopPush(getApplicationContext());
		}
		// This runs in Application.onCreate, before any activity is created, so the static device
		// fields are filled by the time screens read them.
		getDeviceInfo(); // 手机参数获取

		// ImageLoader must be initialised once before it displays images, and doing it here ties
		// that to process start.
		initImageLoader(getApplicationContext());
	}
	
	/**
	 * 图片加载配置
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		
		DisplayImageOptions options;
		// One drawable is shown while loading, for an empty URI and on failure. Loaded images are
		// cached in memory and on disk, and EXIF orientation is taken into account.
		options = new DisplayImageOptions.Builder() 
				.showImageOnLoading(R.drawable.img_fenlei_detail)
				.showImageForEmptyUri(R.drawable.img_fenlei_detail)
				.showImageOnFail(R.drawable.img_fenlei_detail)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		
		// Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3. Only one decoded size of
		// each image is kept in memory, and disk files are named by an MD5 hash. LIFO makes the
		// newest request load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(options).tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() 	// Remove for
									// releaseapp
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 一键分享，分享结果回传给网页
	 */
	public void showShare(final String img,final String link, final String desc, final String shareCode, final HomeFragment homeFragment) {
		ShareSDK.initSDK(this);
		
		final OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// Each branch fills the parameters for one platform by name; a platform that matches no
		// branch keeps the parameters it was given.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if (platform.getName().equals(SinaWeibo.NAME)) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setTitle(platform.getContext().getString(R.string.app_name));
					String content = desc;
					if(content.length() <= 30){
						content += link;
					}else{
						content = content.substring(0, 30) + "..." + link;
					}
					paramsToShare.setText(desc);
					paramsToShare.setImageUrl(img);
					paramsToShare.setUrl(link);
					
				}
				if (platform.getName().equals(Wechat.NAME)) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					paramsToShare.setTitle(platform.getContext().getString(R.string.app_name));
					paramsToShare.setText(desc);
					paramsToShare.setImageUrl(img);
					paramsToShare.setUrl(link);
				}
				if (platform.getName().equals(WechatMoments.NAME)) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
					// Unlike the Weibo and WeChat friend branches, this one uses the description
					// as the title instead of the app name.
					paramsToShare.setTitle(desc);
					paramsToShare.setText(desc);
					paramsToShare.setImageUrl(img);
					paramsToShare.setUrl(link);
				}
				if (platform.getName().equals(ShortMessage.NAME)) { // 短信分享
					// Long text is cut to fit 70 characters before the link: a 100-character
					// description becomes its first 67 characters plus "...", then the link, while
					// a description of exactly 70 characters is sent whole, followed by the link.
					if(desc.length() > 70){
						paramsToShare.setText(desc.substring(0, 67) + "..." + link);
					}else{
						paramsToShare.setText(desc + link);
					}
				}
			}
		});
		
		oks.setSilent(true);  // 不显示快捷分享页
		
		// Each outcome loads shareResult.htm with the platform's name, the result (fail, success
		// or cancel) and the caller's shareCode, so the web page learns the result. These values
		// are joined into the URL without URL encoding.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int arg1, Throwable arg2) {
				homeFragment.mWebView.loadUrl("http://m.mall.example/mall/mp/touch/event/shareResult.htm" + "?platform=" + plat.getDb().getPlatformNname() + "&result=fail" + "&shareCode=" + shareCode);
			}

			@Override
			public void onComplete(Platform plat, int arg1,HashMap<String, Object> res) {
				homeFragment.mWebView.loadUrl("http://m.mall.example/mall/mp/touch/event/shareResult.htm" + "?platform=" + plat.getDb().getPlatformNname() + "&result=success" + "&shareCode=" + shareCode);
			}

			@Override
			public void onCancel(Platform plat, int arg1) {
				homeFragment.mWebView.loadUrl("http://m.mall.example/mall/mp/touch/event/shareResult.htm" + "?platform=" + plat.getDb().getPlatformNname() + "&result=cancel" + "&shareCode=" + shareCode);
			}
		});
		
		oks.show(this);
	}
	/**
	 * 按渠道代码直接分享，其他代码使用一键分享
	 */
	public void showShare(String code,final String img, final String link, final String desc, final String shareCode, final HomeFragment homeFragment) {
		ShareSDK.initSDK(this);
		
		// Codes 00 to 03 share straight to Weibo, WeChat friends, WeChat Moments or SMS with no
		// share page. These paths set no listener, so unlike the fallback they load no result
		// page. Any other code, null included, falls through to the one-key share.
		if ("00".equals(code)) {
			Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			Platform.ShareParams shareParams = new Platform.ShareParams();
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			shareParams.setTitle(getString(R.string.app_name));
			shareParams.setText(desc);
			shareParams.setImageUrl(img);
			shareParams.setUrl(link);
			// If ShareSDK returns no platform for the name, nothing is shared and nothing is
			// reported.
			if (sinaWeibo != null) {
				sinaWeibo.share(shareParams);		
			}
		} else if ("01".equals(code)) { // 微信好友
			Platform weixi = ShareSDK.getPlatform(Wechat.NAME);
			Platform.ShareParams shareParams = new Platform.ShareParams();
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			shareParams.setTitle(getString(R.string.app_name));
			shareParams.setText(desc);
			shareParams.setImageUrl(img);
			shareParams.setUrl(link);
			if (weixi != null) {
				weixi.share(shareParams);
			}
		} else if ("02".equals(code)) { // 朋友圈
			Platform pengyouquan = ShareSDK.getPlatform(WechatMoments.NAME);
			Platform.ShareParams shareParams = new Platform.ShareParams();
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			shareParams.setTitle(getString(R.string.app_name));
			shareParams.setText(desc);
			shareParams.setImageUrl(img);
			shareParams.setUrl(link);
			if (pengyouquan != null) {
				pengyouquan.share(shareParams);
			}
		} else if ("03".equals(code)) { // 手机短信
			Platform pengyouquan = ShareSDK.getPlatform(ShortMessage.NAME);
			Platform.ShareParams shareParams = new Platform.ShareParams();
			// This uses the same 70-character cut as the one-key SMS branch, and the SMS share
			// sets only the text, with no title, image or URL.
			if(desc.length() > 70){
				shareParams.setText(desc.substring(0, 67) + "..." + link);
			}else{
				shareParams.setText(desc + link);
			}
			if (pengyouquan != null ) {
				pengyouquan.share(shareParams);
			}
		} else {
			showShare(img, link, desc, shareCode, homeFragment);
		}

	}
	
	/**
	 * 第三方授权
	 */
	public void authorizeFromSocialPlatform(String code, final HomeFragment homeFragment){
		ShareSDK.initSDK(this);
		// The flag is reset before a new authorization begins.
		isComplete = false;
		Platform plat = null;
		// Codes must match exactly, case included. Any other value returns before a listener is
		// set, so the page gets no callback at all.
		if("QQ".equals(code))
		{
			plat = new QQ(this);
		}
		else if("Wechat".equals(code))
		{
			plat = new Wechat(this);
		}
		else if("SinaWeibo".equals(code))
		{
			plat = new SinaWeibo(this);
		}
		else
			return;
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int arg1, Throwable t) {
				// An error after a completed authorization is ignored; otherwise the stored
				// account is removed and the failure page is loaded.
				if(!isComplete){
					t.printStackTrace();
					plat.removeAccount();
					homeFragment.mWebView.loadUrl("http://m.mall.example/mall/mp/touch/customer/authorizeFailed.htm");
				}
			}

			@Override
			public void onComplete(Platform plat, int arg1, HashMap<String, Object> res) {
				isComplete = true;
				if("Wechat".equals(plat.getName())){
					// 从返回结果中截取微信 openid
					String resStr = res.toString();
					// The id is cut from the result map's string form: the sixth comma-separated
					// piece with its first eight characters dropped. It therefore depends on the
					// map's iteration order, and a string with fewer than six pieces throws inside
					// this callback.
					String uid = resStr.split(",")[5].substring(8);
					authorizeLogin(plat.getName(), uid, plat.getDb().getUserName(), null, homeFragment);
				}else{
					// Other platforms take the user id from the platform's stored account data.
					authorizeLogin(plat.getName(), plat.getDb().getUserId(), plat.getDb().getUserName(), null, homeFragment);
				}
				// The stored account is removed after every outcome, including cancel and error.
				plat.removeAccount();
			}

			@Override
			public void onCancel(Platform plat, int arg1) {
				plat.removeAccount();
			}
		});
		plat.SSOSetting(false);
		// Asking for the current user's own profile (a null account) starts authorization, and the
		// result arrives in onComplete above.
		plat.showUser(null);
	}
	/**
	 * 第三方登陆
	 */
	private void authorizeLogin(String plat, String userId, String nickname, HashMap<String, Object> userInfo, final HomeFragment homeFragment) {
		// The platform name is joined to the id before encoding: userId "123" on "QQ" gives
		// "123_QQ", which encodes to "MTIzX1FR".
		String uid = base64(userId + "_" +plat);
		// A null nickname makes base64 throw a NullPointerException, because it calls getBytes on
		// its argument.
		String name = base64(nickname);
		// base64 has already URL-encoded both values, so they are added to the query string as
		// they are.
		homeFragment.mWebView.loadUrl("http://m.mall.example/mall/mp/mpExtLogin.htm" + "?uid=" + uid + "&nickname=" + name);
	}
	
	/**
	 * base64生成字符串
	 */
	public String base64(String text){
		String res = null;
		try {
			byte[] bytes = text.getBytes("UTF-8");
			// NO_WRAP keeps the Base64 output on a single line.
			byte[] encodedBytes = Base64.encode(bytes, Base64.NO_WRAP);
			// Padding "=" becomes "EqualS" before URL encoding, so "ab" encodes to "YWI=" and is
			// sent as "YWIEqualS". Any "+" or "/" in the Base64 text becomes %2B or %2F.
			res = URLEncoder.encode(new String(encodedBytes).replace("=", "EqualS").replace("\r\n", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null comes back only if the UTF-8 charset is unsupported.
		return res;
	}
	
	/**
	 *  检查网络 
	 * */
    public boolean checkNetConnection() { 
        boolean netStatus = false; 
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
        // Returns true only when there is an active network that reports both available and
        // connected; with no active network, the result is false.
        if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected())
        { 
            netStatus = true; 
        } 
        return netStatus;
    }

    /** 
	 * 保存手机信息
	 */
	private void getDeviceInfo() {

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id may be null or empty, and both cases fall back to the MAC address below.
		imei = tm.getDeviceId();

		WifiManager wifiMgr = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		// A missing Wi-Fi service or connection info leaves udid unchanged.
		WifiInfo info = (wifiMgr == null) ? null : wifiMgr
				.getConnectionInfo();
		if (null != info) {
			if (info.getMacAddress() != null) {
				udid = info.getMacAddress();
			}
		}

		// The IMEI is preferred over the MAC address. IMEI "123456" gives udid "A123456". With no
		// IMEI, MAC "aa:bb:cc:11:22:33" gives "Aaabbcc112233", and with neither, udid is just "A".
		if (imei != null && !("".equals(imei)))
		{
			udid = "A" + imei;
		}
		else
		{
			udid = "A"+udid.replaceAll(":", "");
		}
		// 得到包管理器
		PackageManager packageManager = getPackageManager();
		// 得到包的信息，括号中为包名
		PackageInfo packInfo;
		try {
			// Flag 0 asks for no extra package details, since only versionName is read. If the
			// lookup fails, appversion keeps its previous value, which starts as an empty string.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			appversion = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// RELEASE is the user-visible Android version string.
		osversion = String.valueOf(Build.VERSION.RELEASE);
		ostype = "Android";
	}
}
