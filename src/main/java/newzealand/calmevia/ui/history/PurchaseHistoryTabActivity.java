/*
 * Builds a TabActivity whose three tabs each host a whole activity: card payments, credit orders
 * and Wi-Fi check-in history. They are added in that order, so the first tab shows on open. The
 * system title bar is turned off before the layout is set, and the layout's own centre label shows
 * the title instead.
 */
package newzealand.calmevia.ui.history;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import newzealand.calmevia.ui.R;

/**
 * Purchase history in three tabs: card payments, credit orders and Wi-Fi check-ins.
 */
public class PurchaseHistoryTabActivity extends TabActivity {

	private TabHost mTabHost;
	private TextView mTitleTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.purchase_history_tab);
		mTitleTxt = (TextView) findViewById(R.id.title_center_label);
		mTitleTxt.setText(getString(R.string.purchase_history_title));
		mTabHost = getTabHost();
		addTab("cash", R.string.purchase_history_tab_credit_card, PurchaseCashHistoryActivity.class);
		addTab("credit", R.string.purchase_history_tab_credits, PurchaseCreditHistoryActivity.class);
		addTab("wifi", R.string.purchase_history_tab_wifi, MerchantHistoryActivity.class);
	}

	/**
	 * The tag only identifies the tab inside the TabHost, the label comes from a string resource,
	 * and the content is a fresh Intent for the given activity class.
	 */
	private void addTab(String tag, int labelId, Class<?> cls) {
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(getString(labelId))
				.setContent(new Intent(this, cls)));
	}

	public void finish(View v) {
		finish();
	}
}
