/*
 * Plain mutable row for one check-in history entry: merchant name, url, address and created_at,
 * stored as strings exactly as given to the setters, with no checks.
 */
package com.calmevia.entity;

/**
 * A merchant the user checked in at (Wi-Fi history row).
 */
public class Merchant {

	private String merchantName, url, address, created_at;

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
