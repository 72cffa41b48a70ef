/*
 * Helpers for joining Wi-Fi: connectWifi puts the password on the clipboard, then through
 * WifiAdmin turns Wi-Fi on and adds the network, while checkIsWifiConnected reports whether the
 * phone is on a given SSID.
 */
package newzealand.calmevia.wifiUtil;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.ClipboardManager;

public class WIfiConnectUtil {
 
	public final static String PASSWORD = "PASSWORD";//wifi有密码
	public final static String PORTAL_CAPTIVE = "PORTAL_CAPTIVE";//wifi不需要密码，但不是opensystem，只有网关页面
	
	/**
	 * 复制密码，打开wifi并添加网络
	 */
	public static void connectWifi(Context mContext,String wifiName,String wifiSecret,int wifiType){
		
		// Copied before the null-name check, so the password reaches the clipboard even when no
		// network is added.
		copy(wifiSecret,mContext);
		
		if(wifiName == null)
			return;
		
		WifiAdmin wifiAdmin = new WifiAdmin(mContext);
		wifiAdmin.openWifi();
		wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifiName,wifiSecret,wifiType));
		
	}
	    
	/**
	 * 复制
	 */
	public static void copy(String content, Context context){
		ClipboardManager m = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		m.setText(content.trim());
	}

		/**
		 * 本地粘贴
		 */
	public static String paste(Context context){
		ClipboardManager m = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence str = m.getText();
		// An empty clipboard yields an empty string rather than null.
		return str == null ? "" : str.toString().trim();
	}
		
		
	
	
	public static int checkIsWifiConnected(String wifiName,Context mContext){

		WifiManager mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		
		// Returns 1 when connected to wifiName, 0 when isExistsSSID accepts it but another network
		// is current, and -1 when Wi-Fi is off, the info lacks a MAC or SSID, or isExistsSSID
		// rejects the name.
		if(mWifi.isWifiEnabled()){
			
			WifiInfo wifiInfo = mWifi.getConnectionInfo();

			if(wifiInfo.getMacAddress()!=null && 
					wifiInfo.getSSID()!=null )
			{
				
				WifiAdmin wifiAdmin = new  WifiAdmin(mContext);
				if(wifiAdmin.isExistsSSID(wifiName))
				{
					// getSSID may wrap the name in double quotes, so both forms are compared; for
					// wifiName Home, a reported "Home" in quotes matches once they are stripped.
					if(wifiInfo.getSSID().equals(wifiName)
							|| wifiInfo.getSSID().replaceAll("\"", "").equals(wifiName)){ 
						return 1;
					}
					else
					{
						return 0;
					}
				}
				else
				{
					return -1;
				}
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}
	

}
