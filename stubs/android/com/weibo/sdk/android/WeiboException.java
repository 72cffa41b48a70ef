/*
 * Stand-in for the Sina Weibo SDK's WeiboException (no Weibo here).
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
