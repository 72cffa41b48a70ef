/*
 * Returns a per-install random UUID: it is created and committed under device_id on the first
 * request, and the stored value is returned after that.
 */
package com.renrero.lib.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id the SDK sends as uuid: made once and kept in the SDK's preferences.
 */
public final class DeviceInfo {
	private SharedPreferences prefs;

	public DeviceInfo(Context context) {
		prefs = context.getSharedPreferences("renrero", Context.MODE_PRIVATE);
	}

	public String getDeviceId() {
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes the new id to storage before it is returned and used.
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
