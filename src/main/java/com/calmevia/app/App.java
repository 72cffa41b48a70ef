/*
 * Sets up the process: onCreate readies Preferences, stores a device id and registers with the
 * WeChat API, while the class keeps the current User in memory for other code to read or clear.
 */
package com.calmevia.app;

import android.app.Application;

import com.calmevia.database.Preferences;
import com.calmevia.entity.User;
import com.calmevia.util.DeviceUuidFactory;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class App extends Application {

	private static final App mApp = new App();

	private User mUser;

	public static App getInstance() {
		return mApp;
	}
	
	public User getmUser() {
		return mUser;
	}

	public void setmUser(User mUser) {
		this.mUser = mUser;
	}

	/**
	 * True only when both the stored user name and the stored password are non-empty.
	 */
	public boolean isLogin() {
		return !"".equals(Preferences.getUserName()) && !"".equals(Preferences.getUserPassword());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before the next line, which writes through Preferences.
		Preferences.init(this);
		Preferences.putUUID(new DeviceUuidFactory(this).getJpushUUid().toString());
		// Register to wechat
		IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
