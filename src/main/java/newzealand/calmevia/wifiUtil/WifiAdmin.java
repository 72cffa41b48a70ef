/*
 * Wraps the system WifiManager. openWifi switches Wi-Fi on, CreateWifiInfo builds a
 * WifiConfiguration for a named network, addNetwork registers that configuration and connects to
 * it, and isExistsSSID searches the saved networks. SSIDs and keys are wrapped in double quotes,
 * the form WifiManager uses for text values, so the same wrapping is applied when comparing.
 */
package newzealand.calmevia.wifiUtil;

import java.util.List;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Switches Wi-Fi on and adds networks through WifiManager.
 */
public class WifiAdmin {

	private WifiManager mWifiManager;

	public WifiAdmin(Context mContext) {
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * Type 1: open network, 2: WEP, 3: WPA/WPA2 with a pre-shared key.
	 */
	public WifiConfiguration CreateWifiInfo(String SSID, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";
		// A type other than 1, 2 or 3 leaves key management unset and ignores the password.
		switch (type) {
		case 1:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case 2:
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case 3:
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		}
		return config;
	}

	/**
	 * Adds the network and connects to it.
	 */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		// WifiManager.addNetwork answers -1 on failure, and the && then skips enableNetwork;
		// passing true as enableNetwork's second argument disables the other networks so this one
		// is joined.
		return netId != -1 && mWifiManager.enableNetwork(netId, true);
	}

	public boolean isExistsSSID(String SSID) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (("\"" + SSID + "\"").equals(config.SSID)) {
					return true;
				}
			}
		}
		return false;
	}
}
