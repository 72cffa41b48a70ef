/*
 * Asks Twitter for an OAuth request token through the shared TwitterUtil client and stores it in
 * TwitterUtil.mReqToken, where other code can read it. It then builds the authorise URL from the
 * client's configured authorization URL plus that token. The URL, or null after a failure, reaches
 * the handler as "twitter_result".
 */
package com.calmevia.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calmevia.error.CustomExceptionHandler;

import newzealand.catchme.twitter.TwitterUtil;

import twitter4j.TwitterException;

/**
 * Gets a Twitter request token and posts its authorise URL to the handler as "twitter_result"
 * (null on failure).
 */
public class TwitterLoginAsynTask extends AsyncTask<Void, Void, String> {

	private Handler handler;

	public TwitterLoginAsynTask(Activity context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			TwitterUtil.mReqToken = TwitterUtil.mTwitter.getOAuthRequestToken(TwitterUtil.CALLBACK_URL);
			// from this instance's configuration: RequestToken.getAuthorizationURL reads twitter4j's first one
			return TwitterUtil.mTwitter.getConfiguration().getOAuthAuthorizationURL() + "?oauth_token="
					+ TwitterUtil.mReqToken.getToken();
		} catch (TwitterException e) {
			// The failure is appended to UCubeLog.txt through CustomExceptionHandler.saveToSD,
			// stamped with getDate, and the handler then receives null.
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + ":twitter request token error "
					+ e.getMessage() + "\n", "UCubeLog.txt");
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// obtainMessage ties the message to this handler, and sendMessage delivers it on the
		// handler's own thread.
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("twitter_result", result);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
