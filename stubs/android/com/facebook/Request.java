/*
 * Stand-in for the Facebook SDK's Request (no Facebook here): the "me" request answers, locally, the
 * account Session.setLocalAccount set.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	/**
	 * Returns void, unlike the SDK's version, which returns a RequestAsyncTask.
	 */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session.isOpened() && Session.getLocalAccount() != null) {
					callback.onCompleted(Session.getLocalAccount(), new Response(null));
				} else {
					callback.onCompleted(null, new Response(new FacebookRequestError("session is not open")));
				}
			}
		});
	}

	public interface GraphUserCallback {
		public void onCompleted(GraphUser user, Response response);
	}
}
