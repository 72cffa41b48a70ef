/*
 * Holds the loading layout on screen for LOADING_TIME milliseconds, then starts MainActivity and
 * finishes itself.
 */
package newzealand.calmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Start screen of a signed-in user: shows the loading picture, then opens MainActivity.
 */
public class LoadingActivity extends BaseActivity {

	private static final long LOADING_TIME = 1500;

	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(mContext, MainActivity.class));
				// Finishing after the start keeps this screen out of the back stack, so Back from
				// MainActivity does not show the loading picture again.
				finish();
			}
		}, LOADING_TIME);
	}
}
