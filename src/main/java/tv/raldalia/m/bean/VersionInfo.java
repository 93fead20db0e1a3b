package tv.raldalia.m.bean;

/**
 * 版本检测返回的版本信息
 */
public class VersionInfo {
	private String verCurrent;
	private String verMin;
	private String summary;
	private String appDownUrl;

	public String getVerCurrent() {
		return verCurrent;
	}

	public void setVerCurrent(String verCurrent) {
		this.verCurrent = verCurrent;
	}

	public String getVerMin() {
		return verMin;
	}

	public void setVerMin(String verMin) {
		this.verMin = verMin;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getAppDownUrl() {
		return appDownUrl;
	}

	public void setAppDownUrl(String appDownUrl) {
		this.appDownUrl = appDownUrl;
	}
}
