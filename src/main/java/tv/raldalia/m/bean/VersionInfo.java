/*
 * Holds the fields of a version check (current, minimum, summary and download URL) and a static
 * comparator for dotted version strings.
 */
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

	/** Compares dotted versions part by part as numbers, a missing part counting as 0: 1.0.10 > 1.0.9. */
	public static int compare(String a, String b) {
		// split takes a regex, hence the escaped dot, and it drops trailing empty parts, so "1.2."
		// reads as 1.2.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// Each part must parse as an int, so "01" equals "1" and a part such as "2a" throws
			// NumberFormatException.
			int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (x != y) {
				// The result is always -1, 0 or 1, decided by the first part that differs.
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}
}
