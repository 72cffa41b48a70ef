/*
 * Stand-in for the Sina Weibo SDK's SsoHandler (no Weibo app or web dialog here): authorize answers
 * on the main thread with an authorization code for the local account Weibo.setLocalAccount set,
 * or cancels when none is set.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (Weibo.getLocalUid() == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("code", Weibo.getLocalCode());
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Empty here, since authorize answers by itself; in the SDK this delivers the sign-in result
	 * passed on from onActivityResult.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
