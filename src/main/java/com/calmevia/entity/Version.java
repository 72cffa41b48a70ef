/*
 * Mutable holder for the server's latest version: the download URL, the message text and a version
 * number kept as a double, so VersionAsyncTask can compare it with the installed version name.
 */
package com.calmevia.entity;

/**
 * The latest app version the server offers.
 */
public class Version {

	private String url, msg;
	private double version;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public double getVersion() {
		return version;
	}

	public void setVersion(double version) {
		this.version = version;
	}
}
