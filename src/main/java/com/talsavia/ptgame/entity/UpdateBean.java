/*
 * Holds one upgrade-check response as plain getters and setters; SelfUpgrade fills every field
 * from the JSON keys of the same names and reads back version, summary and url.
 */
package com.talsavia.ptgame.entity;

public class UpdateBean {
	private String url;
	private String sign;
	/**
	 * Compared against the installed versionCode, and only a strictly larger value leads to an
	 * upgrade offer.
	 */
	private int version;
	private String versionname;
	private long timestamp;
	private String summary;
	
	public String getSign() {
		return sign;
	}
	public String getSummary() {
		return summary;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public String getUrl() {
		return url;
	}
	public int getVersion() {
		return version;
	}
	public String getVersionname() {
		return versionname;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
	
	
}
