package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in (see ShareSDK): how a share or sign-in ended. */
public interface PlatformActionListener {
	public void onComplete(Platform platform, int action, HashMap<String, Object> result);

	public void onError(Platform platform, int action, Throwable t);

	public void onCancel(Platform platform, int action);
}
