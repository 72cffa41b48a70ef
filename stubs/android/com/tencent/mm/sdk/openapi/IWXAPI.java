/*
 * Stand-in for the WeChat SDK's IWXAPI (no WeChat here).
 */
package com.tencent.mm.sdk.openapi;

/**
 * Only registerApp here; the SDK's interface also has sendReq and more.
 */
public interface IWXAPI {

	public boolean registerApp(String appId);
}
