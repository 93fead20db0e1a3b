package cn.sharesdk.framework;

/** Stand-in (see ShareSDK): the signed-in user of a platform. */
public class PlatformDb {
	private final String platformName;
	String userId;
	String userName;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	public String getPlatformNname() {
		return platformName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
