/*
 * A dialog-style screen for one Wi-Fi network described by the RenreRoIndex passed in the intent.
 * It shows the network name and, when a URL exists, a home page button. A state line is kept in
 * step with the system by recomputing it on resume and on every network-state broadcast while the
 * screen is in front. The connect button passes the name, secret and a type to WIfiConnectUtil,
 * then marks the screen as connecting until the network reports connected.
 */
package newzealand.calmevia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmevia.entity.RenreRoIndex;

import newzealand.calmevia.wifiUtil.WIfiConnectUtil;

/**
 * Offers the network of a heard Wi-Fi tag: name, state, connect and home page.
 */
public class ConnectWifiActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static and public, so other code can read the last answer of checkSetLayByWifiState; every
	 * call overwrites it.
	 */
	public static boolean mWifiIsConnected = false;
	private RenreRoIndex mWifiIndex;
	private TextView mWifiNameTxt, mConnectStateTxt;
	private View mConnectBtn, mConnectLoading, mHomePageBtn;
	/**
	 * Never cleared once set, so after a connect tap any state other than connected shows as
	 * connecting.
	 */
	private boolean mIsConnecting = false;

	// Refreshes the state while the network comes up
	private final BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setLayByWifiState();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_wifi_dlg);
		mWifiIndex = (RenreRoIndex) getIntent().getSerializableExtra("MQ100-IIL");
		mWifiNameTxt = (TextView) findViewById(R.id.wifi_name_txt);
		mConnectStateTxt = (TextView) findViewById(R.id.connect_state_txt);
		mConnectBtn = findViewById(R.id.btn_connect_wifi);
		mConnectLoading = findViewById(R.id.connect_wifi_loading);
		mHomePageBtn = findViewById(R.id.wifi_home_page);
		mConnectBtn.setOnClickListener(this);
		mHomePageBtn.setOnClickListener(this);
		findViewById(R.id.colse_img_btn).setOnClickListener(this);

		mWifiNameTxt.setText(mWifiIndex.getWifiName());
		mHomePageBtn.setVisibility(TextUtils.isEmpty(mWifiIndex.getWifiHomePageUrl()) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so updates arrive only
		// while the screen is visible. The state is also refreshed right away, because broadcasts
		// missed while paused are not replayed.
		registerReceiver(mWifiStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		setLayByWifiState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mWifiStateReceiver);
	}

	/**
	 * @return 1 connected to wifiName, 0 known but not connected, -1 not known or Wi-Fi off
	 */
	public static int checkSetLayByWifiState(String wifiName, Context mContext) {
		int state = WIfiConnectUtil.checkIsWifiConnected(wifiName, mContext);
		// Only 1 counts as connected; both 0 and -1 clear the flag.
		mWifiIsConnected = state == 1;
		return state;
	}

	private void setLayByWifiState() {
		// Connected is checked before connecting, so the loading view disappears once the network
		// is up.
		if (checkSetLayByWifiState(mWifiIndex.getWifiName(), mContext) == 1) {
			mConnectStateTxt.setText(R.string.connectted);
			mConnectBtn.setVisibility(View.GONE);
			mConnectLoading.setVisibility(View.GONE);
		} else if (mIsConnecting) {
			mConnectStateTxt.setText(R.string.connectting);
			mConnectBtn.setVisibility(View.GONE);
			mConnectLoading.setVisibility(View.VISIBLE);
		} else {
			// Neither connected nor connecting: the state line is blank and the connect button is
			// offered.
			mConnectStateTxt.setText("");
			mConnectBtn.setVisibility(View.VISIBLE);
			mConnectLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_connect_wifi:
			// Open networks (portal only) need no key; the secret goes to the clipboard either way
			int type = WIfiConnectUtil.PORTAL_CAPTIVE.equals(mWifiIndex.getWifiType()) ? 1 : 3;
			WIfiConnectUtil.connectWifi(mContext, mWifiIndex.getWifiName(), mWifiIndex.getWifiSecret(), type);
			mIsConnecting = true;
			// Refreshed at once so the loading view appears before any broadcast arrives.
			setLayByWifiState();
			break;
		case R.id.wifi_home_page:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mWifiIndex.getWifiHomePageUrl())));
			// The screen closes after handing the URL to a viewer.
			finish();
			break;
		case R.id.colse_img_btn:
			finish();
			break;
		}
	}
}
