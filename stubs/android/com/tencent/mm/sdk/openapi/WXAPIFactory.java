/*
 * Stand-in for the WeChat SDK's WXAPIFactory (no WeChat here): the API it makes accepts the app's
 * registration and does nothing else.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				// Always true here, and checkSignature is ignored, where the SDK uses it to verify
				// WeChat.
				return true;
			}
		};
	}
}
