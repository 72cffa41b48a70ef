/*
 * Stand-in for the Tencent Weibo SDK's authorise screen (no Tencent Weibo here): it answers at once
 * with result 40062 and the OAuthV2 of extra "oauth", authorised (status 0) for the local account
 * OAuthV2.setLocalAccount set, or refused (status 1) when none is set.
 */
package cn.pelvivio.weibo.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthorizeActivity extends Activity {

	public static final int RESULT_AUTH = 40062;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		if (OAuthV2.getLocalOpenId() != null) {
			oAuth.authorise();
		}
		Intent data = new Intent();
		data.putExtra("oauth", oAuth);
		setResult(RESULT_AUTH, data);
		finish();
	}
}
