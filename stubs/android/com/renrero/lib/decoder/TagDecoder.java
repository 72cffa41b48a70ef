/*
 * Stand-in for the signal SDK's microphone and audio tag decoder (a device). While the SDK
 * listens, each tag code a test or the run makes it hear goes to the SDK's listener.
 */
package com.renrero.lib.decoder;

public final class TagDecoder {

	public interface OnTagListener {
		void onTag(String tag);
	}

	private static OnTagListener listener;

	/** Opens the microphone; heard tags go to l. */
	public static synchronized void listen(OnTagListener l) {
		listener = l;
	}

	/** Closes the microphone. */
	public static synchronized void close() {
		listener = null;
	}

	/** The microphone hears tag (called by a test or the run). */
	public static void hear(String tag) {
		OnTagListener l;
		synchronized (TagDecoder.class) {
			l = listener;
		}
		if (l != null) {
			l.onTag(tag);
		}
	}
}
