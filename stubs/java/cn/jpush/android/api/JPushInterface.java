package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK: its service is a push server that is not here and no registry
 * serves the SDK. It keeps what the app's calls set (push stopped or resumed, the alias) and
 * names the actions and extras of the broadcasts that the push service sends to the app's
 * receiver; it receives nothing by itself.
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static boolean stopped = false;
	private static String alias;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			callback.gotResult(0, newAlias, null);
		}
	}

	public static String getAlias() {
		return alias;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
