package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK, a share and sign-in service that is not here (no registry serves it).
 * It hands out one Platform per name; see Platform for how an attempt is answered.
 */
public class ShareSDK {
	private static Context sContext;
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(sContext, name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
