/*
 * Shows a prompt layout offering to bind a card: attach opens AttachCardActivity and closes this
 * prompt, while close only closes it. Its own mContext hides the one in BaseActivity and is set to
 * this in onCreate.
 */
package newzealand.calmevia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 
 * 绑定银行卡界面
 * 
 */
public class AttachCardToastActivity extends BaseActivity {

	/**
	 * context
	 */
	public Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attach_card_toast_dlg);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void close(View v) {
		this.finish();
	}

	public void attach(View v) {
		Intent mIntent = new Intent(this, AttachCardActivity.class);
		mContext.startActivity(mIntent);
		this.finish();
	}

}
