package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * Stand-in (see cn.sharesdk.framework.ShareSDK) for one-key share. The share page on which a
 * person picks a platform is not here: show() shares to SinaWeibo, the first platform of the
 * page, with the parameters that the app's customize callback sets, and the app's callback
 * gets that platform's answer to this share.
 */
public class OnekeyShare {
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setSilent(boolean silent) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		ShareSDK.initSDK(context);
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		Platform.ShareParams params = new Platform.ShareParams();
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		platform.setPlatformActionListener(callback);
		platform.share(params);
		platform.setPlatformActionListener(null);
	}
}
