/*
 * Static entry points the app uses to run tag detection. start launches RenreRoService. pause only
 * closes the decoder and leaves the service alive, while stop closes the decoder and then stops
 * the service. The two getters read from the shared PropertyLoader settings.
 */
package com.renrero.lib;

import android.content.Context;
import android.content.Intent;

import com.renrero.lib.decoder.TagDecoder;
import com.renrero.lib.support.PropertyLoader;

/**
 * Entry point of the SDK: starts, pauses and stops tag detection; app key and the offline switch
 * come from renrero.properties.
 */
public final class RenreRoInterface {

	public static void start(Context context) {
		context.startService(new Intent(context, RenreRoService.class));
	}

	public static void pause() {
		TagDecoder.close();
	}

	public static void stop(Context context) {
		TagDecoder.close();
		context.stopService(new Intent(context, RenreRoService.class));
	}

	public static String getAppKey() {
		// Returns null when app_key is missing from the properties.
		return PropertyLoader.getProperties().getProperty("app_key");
	}

	/**
	 * When true, tags heard without a network are kept and resolved once it returns.
	 */
	public static boolean getReceiveSignalAtNoNetWork() {
		// A missing value, or any value other than "true" in any case, parses as false.
		return Boolean.parseBoolean(PropertyLoader.getProperties().getProperty("receive_signal_at_no_network"));
	}
}
