/*
 * Starts Tencent Weibo sign-in by launching AuthorizeActivity for a result, passing a fresh
 * OAuthV2 built from the fixed client id, secret and redirect URI. The answer comes back to the
 * calling activity's onActivityResult, so that activity has to match REQUEST_AUTH and read the
 * "oauth" extra itself.
 */
package cn.pelvivio.weibo.tencent;

import android.app.Activity;
import android.content.Intent;

/**
 * Tencent Weibo sign-in: opens the authorise screen, which answers request 40061 with result 40062
 * and the filled-in OAuthV2 as extra "oauth".
 */
public class WeiboTencentLogin {

	/**
	 * The request code that the caller's onActivityResult compares against to recognise this
	 * sign-in's answer.
	 */
	public static final int REQUEST_AUTH = 40061;

	private static final String CLIENT_ID = "TENCENT_CLIENT_ID";
	private static final String CLIENT_SECRET = "TENCENT_CLIENT_SECRET";
	private static final String REDIRECT_URI = "http://www.tagwave.example";

	private TencentAuthFinishedListener mListener;

	public WeiboTencentLogin(TencentAuthFinishedListener listener) {
		mListener = listener;
	}

	public void Oauth(Activity activity) {
		Intent intent = new Intent(activity, AuthorizeActivity.class);
		// putExtra only accepts serializable or parcelable objects, so OAuthV2 has to be one of
		// those for this call to compile.
		intent.putExtra("oauth", new OAuthV2(CLIENT_ID, CLIENT_SECRET, REDIRECT_URI));
		activity.startActivityForResult(intent, REQUEST_AUTH);
	}

	public interface TencentAuthFinishedListener {
		public void onTencentAuthFinished(String openId, String userName);
	}
}
