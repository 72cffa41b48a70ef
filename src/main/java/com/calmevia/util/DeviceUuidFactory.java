/*
 * Reads the install's UUID from the private "device_id" preferences or, on first use, makes a
 * random one and stores it, so every later instance returns the same value. getDeviceUuid and
 * getJpushUUid both return that same UUID.
 */
package com.calmevia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One UUID for this install, made on first use and kept across starts.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		// Locking on the class stops two first-time constructors in this process from each making
		// and storing a different UUID.
		synchronized (DeviceUuidFactory.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				uuid = UUID.fromString(id);
			} else {
				uuid = UUID.randomUUID();
				prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
			}
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}

	/** The id the app registers under; the same install UUID. */
	public UUID getJpushUUid() {
		return uuid;
	}
}
