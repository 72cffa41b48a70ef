/*
 * Stand-in for the Facebook SDK's Session (no Facebook here). Opening a session signs in, locally,
 * the one account a test or the run set with setLocalAccount; without one the sign-in is refused.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Date;

public class Session {

	private static Session activeSession;
	private static GraphUser localAccount;

	private boolean opened;
	private boolean closed;
	private Date expirationDate;

	public Session(Context context) {
	}

	/** The account the stand-in signs in (null: none). */
	public static void setLocalAccount(String id, String name) {
		localAccount = id == null ? null : new GraphUser(id, name);
	}

	static GraphUser getLocalAccount() {
		return localAccount;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Signs in on the main thread, as the login screen's answer would arrive. */
	public void openForRead(Activity activity, final StatusCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				if (localAccount != null) {
					opened = true;
					// Fixed 60 days ahead here (5,184,000,000 ms); the SDK takes the expiry from
					// the granted token.
					expirationDate = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
				} else {
					error = new Exception("no account signed in");
				}
				callback.call(Session.this, error);
			}
		});
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isClosed() {
		return closed;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void closeAndClearTokenInformation() {
		opened = false;
		closed = true;
		expirationDate = null;
	}

	/**
	 * Always false here; the SDK's version handles the login screen's result and returns true when
	 * it did.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface StatusCallback {
		public void call(Session session, Exception exception);
	}
}
