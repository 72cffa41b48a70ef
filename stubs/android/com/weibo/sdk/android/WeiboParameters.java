/*
 * Stand-in for the Sina Weibo SDK's WeiboParameters (no Weibo here): request parameters.
 */
package com.weibo.sdk.android;

import java.util.LinkedHashMap;

public class WeiboParameters {

	private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		mParams.put(key, value);
	}

	public String getValue(String key) {
		return mParams.get(key);
	}
}
