/*
 * Drives a Twitter OAuth sign-in with twitter4j, using static state. init creates the Twitter
 * client with the consumer key pair and clears the request token, loadTwitterLoginUrl shows the
 * authorise page in a WebView, and saveAccessToken stores the resulting token in Preferences. init
 * must run before mTwitter is used, and clearCredentials runs it again so a fresh client is ready
 * after sign-out.
 */
package newzealand.catchme.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmevia.database.Preferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in through twitter4j: request token, authorise page, access token.
 */
public class TwitterUtil {

	/** The authorise page sends the verifier back here; LoginActivity receives it in onNewIntent */
	public static final String CALLBACK_URL = "tweet-to-twitter-demo-0-android:///";

	private static final String CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET";

	public static Twitter mTwitter;
	public static RequestToken mReqToken;

	public static void init() {
		// "/" reads twitter4j's configuration afresh, so the twitter4j.* system properties set now apply
		mTwitter = new TwitterFactory("/").getInstance();
		mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		// A request token belongs to one sign-in attempt, so a new client starts without one.
		mReqToken = null;
	}

	public static void saveAccessToken(AccessToken at) {
		Preferences.putAuthProvider("twitter");
		Preferences.putAuthUid(String.valueOf(at.getUserId()));
		Preferences.putAuthAccessToken(at.getToken());
	}

	/**
	 * Forgets the access token; a new Twitter instance is needed for the next request token.
	 */
	public static void clearCredentials(Context context) {
		Preferences.putAuthAccessToken("");
		init();
	}

	/**
	 * Shows the authorise page in the activity; its redirect to the callback is sent to LoginActivity.
	 */
	public static void loadTwitterLoginUrl(final Activity activity, String url) {
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the callback redirect leaves the WebView, as a VIEW intent; returning false
				// lets every other page load inside it.
				if (url.startsWith(CALLBACK_URL)) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}
		});
		activity.setContentView(webView);
		webView.loadUrl(url);
	}
}
