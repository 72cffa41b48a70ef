/*
 * Builds the main screen. onCreate lays out the view, records the display size in the static
 * ScreenAgent and routes the three bottom buttons to this class's onClick, which opens the
 * promotions list, the user page or the settings page. onResume binds the shake view through the
 * ShakeManager singleton again each time the screen comes back to the front. ScreenAgent and
 * SsoHandler are static fields, so other classes read them without holding a reference to this
 * activity.
 */
package newzealand.calmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.calmevia.util.ShakeManager;
import com.weibo.sdk.android.sso.SsoHandler;

import newzealand.calmevia.ui.user.UserActivity;
import newzealand.calmevia.ui.user.UserSetActivity;

/**
 * Main screen: the shake area with the Wi-Fi state and the bottom buttons.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/** Screen size, written into crash reports */
	public static ScreenAgent mScreenAgent;
	public static SsoHandler mSsoHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initScreenAgent();
		findViewById(R.id.main_interactive_list_btn).setOnClickListener(this);
		findViewById(R.id.main_per_space_btn).setOnClickListener(this);
		findViewById(R.id.main_set_btn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Other screens take over the shared shake views, so bind ours again on every return
		ShakeManager.getInstance().initMainShakePhoneView(findViewById(R.id.main_shake), mContext);
	}

	private void initScreenAgent() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Density is stored as text, so 2.0 becomes "2.0", while width and height are boxed pixel
		// counts.
		mScreenAgent = new ScreenAgent(String.valueOf(dm.density), dm.widthPixels, dm.heightPixels);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_interactive_list_btn:
			startActivity(new Intent(mContext, PromotionsListActivity.class));
			break;
		case R.id.main_per_space_btn:
			startActivity(new Intent(mContext, UserActivity.class));
			break;
		case R.id.main_set_btn:
			startActivity(new Intent(mContext, UserSetActivity.class));
			break;
		}
	}

	public static class ScreenAgent {
		private String screenDensity;
		private Integer screenWidth, screenHeight;

		public ScreenAgent(String screenDensity, Integer screenWidth, Integer screenHeight) {
			this.screenDensity = screenDensity;
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
		}

		public String getScreenDensity() {
			return screenDensity;
		}

		public Integer getScreenWidth() {
			return screenWidth;
		}

		public Integer getScreenHeight() {
			return screenHeight;
		}
	}
}
