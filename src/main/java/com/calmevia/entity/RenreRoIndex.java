/*
 * Serializable holder for nine text values: a service code, a code category, an extension, and the
 * settings for a Wi-Fi network (name, secret, type, home page URL, login username and login
 * password). Each value has a plain getter and setter that store and return it unchanged, with no
 * checks, defaults or null handling, so an unset field reads back as null.
 */
package com.calmevia.entity;

import java.io.Serializable;

public class RenreRoIndex implements Serializable {
	/**
	 * Fixed stream identifier: previously serialized instances only deserialize while this number
	 * stays the same, so changing it breaks reading stored copies.
	 */
	private static final long serialVersionUID = -9000371812131405196L;
	private String service_code, code_category, extension, wifiName;
	/**
	 * The home page field alone carries an m prefix; its accessors below drop it.
	 */
	private String wifiSecret, wifiType, mWifiHomePageUrl,wifiLoginUsername,wifiLoginPassword;

	public String getService_code() {
		return service_code;
	}

	public void setService_code(String service_code) {
		this.service_code = service_code;
	}

	public String getCode_category() {
		return code_category;
	}

	public void setCode_category(String code_category) {
		this.code_category = code_category;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public String getWifiSecret() {
		return wifiSecret;
	}

	public void setWifiSecret(String wifiSecret) {
		this.wifiSecret = wifiSecret;
	}

	public String getWifiType() {
		return wifiType;
	}

	public void setWifiType(String wifiType) {
		this.wifiType = wifiType;
	}

	/**
	 * Returns mWifiHomePageUrl, so JavaBeans-style tools see the property as wifiHomePageUrl,
	 * matching the setter name rather than the field name.
	 */
	public String getWifiHomePageUrl() {
		return mWifiHomePageUrl;
	}

	public void setWifiHomePageUrl(String mWifiHomePageUrl) {
		this.mWifiHomePageUrl = mWifiHomePageUrl;
	}
	public String getWifiLoginUsername() {
		return wifiLoginUsername;
	}
	public void setWifiLoginUsername(String wifiLoginUsername) {
		this.wifiLoginUsername = wifiLoginUsername;
	}
	public String getWifiLoginPassword() {
		return wifiLoginPassword;
	}
	public void setWifiLoginPassword(String wifiLoginPassword) {
		this.wifiLoginPassword = wifiLoginPassword;
	}
	

}
