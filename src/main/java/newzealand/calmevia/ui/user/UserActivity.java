/*
 * Shows the signed-in user's profile: a title, the stored display name, a round avatar and an icon
 * for the login platform, all read from Preferences. Views are looked up once in onCreate, but
 * data is reloaded in every onResume so values saved by the login flow appear whenever the screen
 * returns.
 */
package newzealand.calmevia.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.asynctask.AsyncImageLoader;
import com.calmevia.database.Preferences;
import com.calmevia.util.ImageUtil;
import com.calmevia.util.ShakeManager;

import newzealand.calmevia.ui.BaseActivity;
import newzealand.calmevia.ui.R;

/**
 * 
 * 用户界面主界面
 */
public class UserActivity extends BaseActivity {

	private TextView mTitleTxt;
	private ImageView mUserHead;
	private TextView mUserNameTxt;
	private ImageView mUserPlatformImg;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shake listener is attached to the root view again on every resume.
		ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.user), mContext);
		try {
			// Any exception while filling the views is swallowed, so the views keep whatever they
			// showed before.
			initData();
		} catch (Exception e) {

		}
	}

	/**
	 * 
	 * 初始化界面控件
	 */
	private void initViews() {
		mTitleTxt = (TextView) findViewById(R.id.title_center_label);

		mUserNameTxt = (TextView) findViewById(R.id.username);
		mUserPlatformImg = (ImageView) findViewById(R.id.user_platform_img);
		mUserHead = (ImageView) findViewById(R.id.user_head_img);

	}

	/**
	 * 
	 * 初始化界面数据
	 * 
	 * void
	 */
	private void initData() {
		mTitleTxt.setText(getString(R.string.me));
		mUserNameTxt.setText(Preferences.getUserName());
		String face = Preferences.getUserHead();
		// The bundled default head is shown rounded first, and the async loader is then given the
		// stored avatar URL for the same view.
		mUserHead.setImageBitmap(new AsyncImageLoader(mContext).toRoundBitmap(ImageUtil.getBitmapById(this, R.drawable.user_head)));
		new AsyncImageLoader(mContext).loadRoundImage(mUserHead, face);
		checkSetPlatformImg();
	}

	/**
	 * 
	 * 根据不同的平台，赋予不同的图标
	 * 
	 * void
	 */
	private void checkSetPlatformImg() {
		// The platform strings match the tags LoginActivity sends to LoginAsynTask; any other
		// value leaves the icon unchanged.
		if (Preferences.getPlatform().equals("facebook")) {
			mUserPlatformImg.setImageResource(R.drawable.login_facebook_icon);
		}

		if (Preferences.getPlatform().equals("weibo")) {
			mUserPlatformImg.setImageResource(R.drawable.login_sina_icon);
		}
		if (Preferences.getPlatform().equals("twitter")) {
			mUserPlatformImg.setImageResource(R.drawable.login_twitter_icon);
		}
		if (Preferences.getPlatform().equals("t.qq")) {
			mUserPlatformImg.setImageResource(R.drawable.login_tencent_icon);
		}
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * View-taking overload, usable as a click handler, that closes the screen.
	 */
	public void finish(View view) {
		finish();
	}
}
