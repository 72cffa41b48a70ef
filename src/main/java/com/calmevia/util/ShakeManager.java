/*
 * Keeps the shake Wi-Fi icon and tap handling for whichever screen last initialised it, through
 * one shared instance. initMainShakePhoneView or initShakePhoneView must run first. They bind the
 * icon and the tap layout, store the context and set isAtMain, which the handler uses to choose
 * large main-screen images or small background images for other screens. The icon shows a
 * three-state value from checkSetWifiState, derived from SignalReceiver.wifiName and
 * ConnectWifiActivity.checkSetLayByWifiState. Tapping the layout opens SearchSignalDlgActivity,
 * and checkStopWifi clears the static Wi-Fi fields when not connected.
 */
package com.calmevia.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevia.receiver.SignalReceiver;

import newzealand.calmevia.ui.ConnectWifiActivity;
import newzealand.calmevia.ui.R;
import newzealand.calmevia.ui.SearchSignalDlgActivity;

/**
 * @description　定义控制手机摇晃的相关类
 */
public class ShakeManager implements View.OnClickListener{

	public static final int IS_NOT_MAIN_ACTIVITY = 0; 	//标示非MainActivty主页面摇动
	public static final int IS_MAIN_ACTIVITY = 1; 		//标示MainActivty主页面摇动
	public static boolean oneShakeIsOver=true;			//摇一摇手机时抖动状态
	public static int wifiState=-1;				//wifi状态
	/**
	 * Created when the class loads, so mPhoneShakeHandler is built then too and binds to that
	 * thread's Looper, since no Looper is passed.
	 */
	private static final ShakeManager mShakeInstance=new ShakeManager();
	/**
	 * Stays -1 until an init method runs, then holds IS_MAIN_ACTIVITY or IS_NOT_MAIN_ACTIVITY.
	 */
	public int isAtMain=-1;
	private ImageView mWifiImg;
	private RelativeLayout mShakeWifiLay;
	private Context mContext;
	//根据所在页面刷新wifi图标
	public final Handler mPhoneShakeHandler = new Handler() {
		// Every message, whatever its what value, redraws the icon for the current isAtMain; while
		// isAtMain is still -1 nothing happens.
		@Override
		public void handleMessage(Message msg) {			
			//判断在某个页面进行摇一摇视图处理
			switch (isAtMain) {
			case IS_NOT_MAIN_ACTIVITY:
				setOtherWifiImg();
				break;
			case IS_MAIN_ACTIVITY:
				setMainWifiImg();
				break;
			}
		}
	};

	public static ShakeManager getInstance() {
		return mShakeInstance;
	}
	
	
	
	/**
	 * 初始化mainActivty摇一摇的数据
	 */
	public void initMainShakePhoneView(View mainView,Context mContext){
		//初始化mainActivty摇一摇控件
		this.mShakeWifiLay=(RelativeLayout) mainView.findViewById(R.id.main_shake_phone_lay);
		mShakeWifiLay.setOnClickListener(this);
		this.mWifiImg=(ImageView) mainView.findViewById(R.id.main_phone_shake_stop_img);
		isAtMain=IS_MAIN_ACTIVITY;
		
		//初始化摇动信息
		initCommonView(mainView, mContext);
		//更新wifi状态参数
		setMainWifiImg();		
		// Queues a second redraw through the handler after the direct call above, so the icon is
		// refreshed again once queued work runs.
		mPhoneShakeHandler.sendEmptyMessage(0);
	}
	
	
	/**
	 * 初始化用于摇的控件
	 */
	public void initShakePhoneView(View mView,Context mContext){

		// Here isAtMain is set and initCommonView runs before the views are looked up; mWifiImg
		// ends up bound to the same view as in the main variant.
		isAtMain=IS_NOT_MAIN_ACTIVITY;
		//初始化摇动信息
		initCommonView(mView, mContext);
		//初始化
		this.mShakeWifiLay=(RelativeLayout) mView.findViewById(R.id.main_shake_phone_lay);
		mShakeWifiLay.setOnClickListener(this);
		this.mWifiImg=(ImageView) mView.findViewById(R.id.main_phone_shake_stop_img);

		setOtherWifiImg();
	}
	

	/**
	 * 设置主页面的wifi摇一摇图片
	 */
	private void setMainWifiImg(){
		// Does nothing until an init method has stored a context and found the icon view.
		if(mContext!=null&&mWifiImg!=null){	
			int wifistate=checkSetWifiState(SignalReceiver.wifiName,mContext);
			switch (wifistate) {
			case 0:
				this.mWifiImg.setImageResource(R.drawable.main_no_wifi_exist);
				break;
			case 1:
				this.mWifiImg.setImageResource(R.drawable.main_wifi_unconncted_img);
				break;
			case 2:
				this.mWifiImg.setImageResource(R.drawable.main_wifi_connncted_img);
				break;
			}
		}
	}
	
	/**
	 * 设置其他页面的wifi摇一摇图片
	 */
	private void setOtherWifiImg(){
		if(mContext!=null&&this.mWifiImg!=null){			
			int wifistate=checkSetWifiState(SignalReceiver.wifiName,mContext);
			switch (wifistate) {
			case 0:
				// Other screens set the drawable as the view background, whereas setMainWifiImg
				// replaces the image content.
				this.mWifiImg.setBackgroundResource(R.drawable.wifi_no_exist_small_img);				
				break;
			case 1:
				this.mWifiImg.setBackgroundResource(R.drawable.wifi_unconnect_small_img);
				break;
			case 2:
				this.mWifiImg.setBackgroundResource(R.drawable.wifi_connected_small_img);
				break;
			}
		}
	}
	

	
	/**
	 * @description 检测wifi状态 0：无wifi 	1：未连接	2：已连接
	 * @param wifiName
	 * @return
	 */
	public int checkSetWifiState(String wifiName,Context mContext){	
		int checkState=0;
		// Tests the static SignalReceiver.wifiName rather than the wifiName argument; both callers
		// in this class pass that same static field.
		if (SignalReceiver.wifiName != null&& !SignalReceiver.wifiName.equals("")) {
			// Maps -1, 0 and 1 from checkSetLayByWifiState to 0, 1 and 2; any other value leaves
			// 0, the no-Wi-Fi icon.
			int connectState=ConnectWifiActivity.checkSetLayByWifiState(wifiName, mContext);
			switch (connectState) {
			case -1:				
				checkState=0;	
				break;
			case 0:
				//是可点连接的状态
				checkState=1;	
				break;
			case 1:
				//已连接的状态
				checkState=2;	
				break;
			}
		}else {
			checkState=0;
		}
		return checkState;
	}
	
	/**
	 * 
	 * @description 执行初始化摇方法
	 * @param mView
	 */
	private void initCommonView(View mView,Context mContext){
		this.mContext=mContext;
		//初始化
		
		this.mWifiImg=(ImageView) mView.findViewById(R.id.main_phone_shake_stop_img);
	}
	

	
	/**
	 * 执行检测回复
	 */
	private void onShake() {
		showDialog(mContext);
	}
	
	/**
	 * 触发摇一摇弹框
	 */
	private void showDialog(final Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SearchSignalDlgActivity.class);
		context.startActivity(intent);
		
		// Marks a shake as in progress; nothing in this class sets it back to true.
		oneShakeIsOver=false;
	}
	

	/**
	 * @description 判断该界面是否摇一摇主界面
	 * 而不是摇一摇期间点击的界面
	 * @param mContext
	 * @return
	 */
	public boolean isTopMainActivity(Context mContext){
		// Compares against the fully qualified MainActivity class name, so moving or renaming that
		// class changes the result.
		return QGUtils.isTopActivity(mContext, "newzealand.calmevia.ui.MainActivity");
	}
	
	
	//未处于已连接状态时清除wifi信息
	public void checkStopWifi() {
		
		// Uses the stored mContext, so an init method must have run first.
		int connectState=ConnectWifiActivity.checkSetLayByWifiState(SignalReceiver.wifiName, mContext);
		// Any state other than connected (1) clears the received index, name and secret. When this
		// runs on the handler's thread, the queued message is handled after the clearing, so the
		// redraw shows the no-Wi-Fi icon.
		if(connectState != 1){
			mPhoneShakeHandler.sendEmptyMessage(0);
			SignalReceiver.mReceivedRenreRoIndex="";
			SignalReceiver.wifiName="";
			SignalReceiver.wifiSecret="";
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_shake_phone_lay:
			onShake();
			break;		
		}
	}
	
}
