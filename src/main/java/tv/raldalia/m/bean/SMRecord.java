/*
 * Holder for one scan record's id, url and time, all stored as strings; the record list shows the
 * url and time.
 */
package tv.raldalia.m.bean;

/**
 * 扫描记录
 */
public class SMRecord {
	private String id;
	private String url;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
