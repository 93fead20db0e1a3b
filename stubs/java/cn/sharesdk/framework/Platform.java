package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in (see ShareSDK) for a share or sign-in platform. It keeps what the app hands it; with
 * no platform app here, each share or sign-in is answered to the listener as an error, unless a
 * test's own call to completeNextWith has given the data of a completed one.
 */
public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private static String nextUserId;
	private static String nextUserName;
	private static HashMap<String, Object> nextResult;

	private final Context context;
	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private ShareParams shareParams;

	protected Platform(Context context, String name) {
		this.context = context;
		this.name = name;
		this.db = new PlatformDb(name);
	}

	/** A test's call: the next share or sign-in completes with this user and result. */
	public static void completeNextWith(String userId, String userName, HashMap<String, Object> result) {
		nextUserId = userId;
		nextUserName = userName;
		nextResult = result;
	}

	public Context getContext() {
		return context;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public ShareParams getShareParams() {
		return shareParams;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void share(ShareParams params) {
		shareParams = params;
		answer(ACTION_SHARE);
	}

	public void showUser(String account) {
		answer(ACTION_USER_INFOR);
	}

	public void removeAccount() {
		db.userId = null;
		db.userName = null;
	}

	private void answer(int action) {
		if (listener == null) {
			return;
		}
		if (nextResult == null) {
			listener.onError(this, action, new Throwable("no " + name + " app on this device"));
			return;
		}
		HashMap<String, Object> result = nextResult;
		db.userId = nextUserId;
		db.userName = nextUserName;
		nextResult = null;
		listener.onComplete(this, action, result);
	}

	public static class ShareParams {
		private int shareType;
		private String title;
		private String text;
		private String imageUrl;
		private String url;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getShareType() {
			return shareType;
		}

		public String getText() {
			return text;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getUrl() {
			return url;
		}
	}
}
