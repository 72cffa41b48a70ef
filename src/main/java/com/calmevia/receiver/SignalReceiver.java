/*
 * Handles broadcasts that carry a RenreRoAgent, parses its interactive index into a RenreRoIndex,
 * and routes on the code category: "MQ100-IIL" turns Wi-Fi on, starts a phone shake animation with
 * a delayed stop, records a check-in and opens ConnectWifiActivity, while "MQ100-IIN" starts an
 * order-state lookup whose callback opens a purchase or score screen. Static fields hold the last
 * Wi-Fi credentials, last check-in service code and last order, so duplicate signals are
 * suppressed across receiver instances in the same process. Popups are also suppressed while an
 * order-related or Wi-Fi screen is already on top.
 */
package com.calmevia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.calmevia.asynctask.CheckInAsyncTask;
import com.calmevia.asynctask.CheckOrderStateAsynTask;
import com.calmevia.entity.Order;
import com.calmevia.entity.RenreRoIndex;
import com.calmevia.error.CustomExceptionHandler;
import com.calmevia.util.JsonUtil;
import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;
import com.renrero.lib.RenreRoAgent;

import java.util.Timer;
import java.util.TimerTask;

import newzealand.calmevia.ui.ConnectWifiActivity;
import newzealand.calmevia.ui.PurchaseActivity;
import newzealand.calmevia.ui.R;
import newzealand.calmevia.ui.ScoreOrderActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both async-task listener interfaces so the check-in and order-state tasks report back
 * to this receiver.
 */
public class SignalReceiver extends BroadcastReceiver implements CheckOrderStateAsynTask.CheckOrderFinishListener,
		CheckInAsyncTask.CheckInFinishListener {
	public static final int NO_RECEIVE_SIGNAL = 0;
	public static final int RECEIVE_SIGNAL = 1;
	public static final int RECEIVE_WIFI_CONNECTED_SIGNAL = 2;
	public static final String TAG = "SignalReceiver";

	public static int status = 0;
	/**
	 * Shared by every receiver instance, so delayed stop tasks survive after onReceive returns.
	 */
	private static final Timer mTimer = new Timer();
	/**
	 * Updated only when the agent supplies a non-empty index, even if parsing that index fails.
	 */
	public static String mReceivedRenreRoIndex = "";
	private Context mContext;
	/**
	 * Last order that opened a purchase or score screen, compared by checkIsSameOrder to avoid
	 * reopening the same order.
	 */
	public static Order order;
	private RenreRoIndex renreroIndex;
	/**
	 * Keeps the access point name from the previous long signal; getIsSameWifi compares against it
	 * before it is overwritten.
	 */
	public static String wifiName="";
	public static String wifiType;
	public static String wifiSecret;
	public static String wifiHomePageUrl;
	public static String service_code;
	public static int testId=153;
	private boolean isSameWifi;
	/**
	 * Static, so a repeated service code skips the server check-in until a different code arrives.
	 */
	private static String mLastCheckInServiceCode="";
	public static String wifiLoginUsername="";

	public static String wifiLoginPassword="";
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// The agent is read from the "sounkink_agent" extra; a missing or empty interactive index
		// leaves the broadcast ignored.
		RenreRoAgent mRenreRoAgent = (RenreRoAgent) intent.getExtras()
				.get("sounkink_agent");
		String mRenreRoIndex = null;
		if (mRenreRoAgent != null
				&& mRenreRoAgent.getInteractiveIndex() != null
				&& !(("").equals(mRenreRoAgent.getInteractiveIndex()))) {
			mRenreRoIndex = mRenreRoAgent.getInteractiveIndex();
			
			// Any parse or routing exception is caught here so a malformed index cannot crash the
			// receiver.
			try {
				renreroIndex = JsonUtil.getRenreRoIndex(mRenreRoAgent
						.getInteractiveIndex());
				checkJump(renreroIndex);
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			mReceivedRenreRoIndex = mRenreRoIndex;
		}

	}
	/**
	 * Turns Wi-Fi on only if it is off, so the later connect screen has a radio to use.
	 */
	private void checkOpenWifi(Context context){
		WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(!mWifi.isWifiEnabled())
		{
			mWifi.setWifiEnabled(true);
		}
	}
	/**
	 * Both categories are tested with independent ifs; a null or empty category does nothing.
	 */
	public void checkJump(RenreRoIndex renreroIndex){

		if (renreroIndex != null && renreroIndex.getCode_category() != null&&!("").equals(renreroIndex.getCode_category())) {
				// Order matters: Wi-Fi is enabled and the shake animation started before the
				// connect screen decision.
				if (renreroIndex.getCode_category().equals("MQ100-IIL")) {
			 		checkOpenWifi(mContext);
					disposeReceiveIntent(mContext);
					jumpToWifiConnectActivity(renreroIndex);
				}
			if (renreroIndex.getCode_category().equals("MQ100-IIN")) {
								 	checkJumpToPurchaseActivity(renreroIndex);
			}
		}

	}

	/**
	 * Example: two signals with service code "X" in a row post one check-in; the second only
	 * writes a log line.
	 */
	private void checkInWifi(RenreRoIndex renreroIndex){
		if(mLastCheckInServiceCode.equals(renreroIndex.getService_code())){
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()+"check result:same long signal Service_code:"+renreroIndex.getService_code()+"no need to check in and popup connectWifi"+"\n", "UCubeLog.txt");
		}else {
			new CheckInAsyncTask(mContext, "", renreroIndex.getService_code(),
					this).execute();
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()+":update to server checkin,Service_code:"+renreroIndex.getService_code()+"\n", "UCubeLog.txt");
			mLastCheckInServiceCode = renreroIndex.getService_code();
		}
	}

	/**
	 * The popup needs a non-empty access point name, a different network from the previous signal,
	 * and ConnectWifiActivity not already on top.
	 */
	private void jumpToWifiConnectActivity(RenreRoIndex renreroIndex){

		RenreRoIndex mWifiIndex = getWifiNameSecret(renreroIndex);
		if ((mWifiIndex.getWifiName() != null) && (!"".equals(mWifiIndex.getWifiName())) && !isSameWifi && !isTopConnectWifiActivity(mContext)) {
				// An open purchase, password, card or score screen means an order is in progress,
				// so the Wi-Fi popup is only logged.
				if (isTopPurchaseActivity(mContext)||isTopPurchasePasswordInputActivity(mContext)||isTopAttachCardActivity(mContext)||isTopAttachPassWordActivity(mContext)||isTopScoreOrderActivity(mContext)){
					CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()+":receive a long signal: no popup because of order is exist...."+"\n", "UCubeLog.txt");
				}else {
					try {
						playVoice(mContext, R.raw.wifi);
					} catch(Exception e) {
						e.printStackTrace();
					}
					// Resets the static flag before the activity starts so the new screen begins
					// as not connected.
					ConnectWifiActivity.mWifiIsConnected = false;
					checkInWifi(renreroIndex);
					Intent mIntent = new Intent(mContext, ConnectWifiActivity.class);
					mIntent.putExtra(
							"MQ100-IIL", mWifiIndex);//戳一戳 连接wifi
					// NEW_TASK is needed because the context here is a receiver context, not an
					// activity.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(mIntent);
				}

		}
	}
	/**
	 * Reads the extension JSON into both the static Wi-Fi fields and the index; missing keys
	 * become empty strings, and a JSON failure returns the index unchanged.
	 */
	private RenreRoIndex getWifiNameSecret(RenreRoIndex renreroIndex){
		try {
			JSONObject json = new JSONObject(renreroIndex.getExtension());
			// Must run before wifiName is reassigned below, since it compares the new "wifi_ap"
			// with the stored previous name.
			getIsSameWifi(json);
			wifiName = json.optString("wifi_ap", "");
			renreroIndex.setWifiName(wifiName);

			wifiSecret = json.optString("wifi_pwd", "");
			wifiType = json.optString("wifi_type", "");
			wifiHomePageUrl=json.optString("wifi_homepage","");
			wifiLoginUsername= json.optString("wifi_username", "");
			wifiLoginPassword=json.optString("wifi_password","");
			renreroIndex.setWifiSecret(wifiSecret);
			renreroIndex.setWifiType(wifiType);
			renreroIndex.setWifiHomePageUrl(wifiHomePageUrl);
			renreroIndex.setWifiLoginUsername(wifiLoginUsername);
			renreroIndex.setWifiLoginPassword(wifiLoginPassword);
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()+":receive a long signal:wifiName:"+wifiName+"\n", "UCubeLog.txt");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return renreroIndex;
	}

	/**
	 * Example: stored "A" and new "A" gives true; stored "" or new "B" gives false and stores the
	 * new name.
	 */
	private boolean getIsSameWifi(JSONObject json){
		if((wifiName != null)&&(!"".equals(wifiName))&&(!("").equals(json.optString("wifi_ap", "")))&&(json.optString("wifi_ap", "").equals(wifiName))){
			isSameWifi=true;
			return isSameWifi;
		}else{
			wifiName = json.optString("wifi_ap", "");
			isSameWifi=false;
			return isSameWifi;
		}
	}
	/**
	 * The result arrives asynchronously in onCheckOrderFinished.
	 */
	private void checkJumpToPurchaseActivity(RenreRoIndex renreroIndex){
			String service_code = renreroIndex.getService_code();
			new CheckOrderStateAsynTask(mContext,
					"",service_code,
					"",
					this).execute();
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()+":receive a near signal:"+ "service_code:"+service_code+"\n", "UCubeLog.txt");
	}
	/**
	 * Starts the shake animation now and schedules its stop for later.
	 */
	private void disposeReceiveIntent(Context context) {
		setStartPhoneAnimTask();
		setStopPhoneAnimTask();

	}

	private void setStartPhoneAnimTask() {
		ShakeManager.getInstance().mPhoneShakeHandler.sendEmptyMessage(1);
	}

	private TimerTask mTimerTask;

	/**
	 * Cancelling the previous task means repeated signals restart the delay instead of stacking
	 * several stops.
	 */
	private void setStopPhoneAnimTask() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread, not the main thread.
				ShakeManager.getInstance().checkStopWifi();
			}
		};
		// five minutes
		mTimer.schedule(mTimerTask, 300000L);
	}


	private void playVoice(Context context, int voiceResId) {

		QGUtils.playInteractiveVoice(
		context, voiceResId);
	}

	/**
	 * Only "CASH_TYPE" goes to PurchaseActivity; every other order type opens ScoreOrderActivity
	 * with the same extra key.
	 */
	private void jumpToPurchaseActivity(Order order) {
		if(order.getOrderType().equals("CASH_TYPE")){
			Intent mIntent = new Intent(mContext, PurchaseActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("MQ100-IIN", order);
			mContext.startActivity(mIntent);
		CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()+":check a new order:"+order.getId()+"jump to PurchaseActivity"+"\n", "UCubeLog.txt");}
		else{
			Intent mIntent = new Intent(mContext, ScoreOrderActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("MQ100-IIN", order);
			mContext.startActivity(mIntent);

		}
	}

	/**
	 * Callback from CheckOrderStateAsynTask, may receive null when no order exists.
	 */
	@Override
	public void onCheckOrderFinished(Order order) {
		disposeCheckOrderFinish(order);
	}
	/**
	 * Builds a fixed PENDING order with id testId and total "150" and follows the same popup path
	 * as a real order.
	 */
	private void disposeCheckOrderFinishTest(Order order){
		Order order1=new Order();
		order1.setId(""+testId);
		order1.setMerchant("soundinktest");
		order1.setStatus("PENDING");
		order1.setTotal("150");
		jumpToPurchaseActivity(order1);
		this.order=order1;
		disposeReceiveIntent(mContext);

	}
	/**
	 * Only PENDING orders that are not already being shown play the purchase sound and open a
	 * screen, then become the stored order.
	 */
	private void disposeCheckOrderFinish(Order order){

		if (order != null && order.getStatus()!=null) {

			if(order.getStatus().equals("PENDING")&&!checkIsSameOrder(order)){
				playVoice(mContext, R.raw.purchase);
				jumpToPurchaseActivity(order);
				this.order=order;
			}
		} else {
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()+"check Result order==null,no order now,no need to popup purchaseActivity"+"\n", "UCubeLog.txt");

		}
	}
	/**
	 * Example: stored order id "7" PENDING with PurchaseActivity on top and candidate id "7"
	 * PENDING returns true; if no order screen is on top it returns false so the order is shown
	 * again.
	 */
	private boolean checkIsSameOrder(Order candidate){
		if(this.order!=null&&this.order.getStatus()!=null&&this.order.getId()!=null&&(isTopPurchaseActivity(mContext)||isTopPurchasePasswordInputActivity(mContext)||isTopAttachCardActivity(mContext)||isTopAttachPassWordActivity(mContext)||isTopScoreOrderActivity(mContext))&&this.order.getStatus().equals(candidate.getStatus())&&this.order.getId().equals(candidate.getId())){
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()+"check Result same order:"+this.order.getId()+"\n", "UCubeLog.txt");

			return true;
		}
		return false;
	}
	/**
	 * Check-in result is not used; the check-in is only recorded.
	 */
	@Override
	public void onCheckInFinish(String resultJson) {


	}
	/**
	 * Each isTop helper asks QGUtils whether the named activity class is in front.
	 */
	public  boolean isTopScoreOrderActivity(Context context) {
		return QGUtils.isTopActivity(context, "newzealand.calmevia.ui.ScoreOrderActivity");
	}

	public boolean isTopPurchaseActivity(Context context) {
		return QGUtils.isTopActivity(context, "newzealand.calmevia.ui.PurchaseActivity");
	}
	public boolean isTopPurchasePasswordInputActivity(Context context) {
		return QGUtils.isTopActivity(context, "newzealand.calmevia.ui.PurchasePasswordInputActivity");
	}
	public boolean isTopAttachCardActivity(Context context) {
		return QGUtils.isTopActivity(context, "newzealand.calmevia.ui.AttachCardActivity");
	}
	public boolean isTopConnectWifiActivity(Context context) {
		return QGUtils.isTopActivity(context, "newzealand.calmevia.ui.ConnectWifiActivity");
	}

	public boolean isTopAttachPassWordActivity(Context context) {
		return QGUtils.isTopActivity(context, "newzealand.calmevia.ui.AttachPassWordActivity");
	}


}
