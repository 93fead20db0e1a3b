package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Stand-in (see OnekeyShare): lets the app set the parameters for each platform. */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
