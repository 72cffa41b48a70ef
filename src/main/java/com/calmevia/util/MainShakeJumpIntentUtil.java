/*
 * Shows the search-signal dialog for a shake and opens ConnectWifiActivity with the Wi-Fi name and
 * secret held in SignalReceiver's static fields. One shared instance is used through getInstance.
 * The dialog and Timer are static, so a new dialog replaces any dialog from this class that is
 * still showing, and a pending delayed check is cancelled when createDialog runs. The delayed
 * check fires on the Timer's thread and posts its work to ShakeManager's handler.
 */
package com.calmevia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calmevia.constants.Constants;
import com.calmevia.entity.RenreRoIndex;
import com.calmevia.receiver.SignalReceiver;

import java.util.Timer;
import java.util.TimerTask;

import newzealand.calmevia.ui.ConnectWifiActivity;
import newzealand.calmevia.ui.R;

/**
 * 描述：处理摇一摇弹框情况和跳转的过程
 */
public class MainShakeJumpIntentUtil {
	//对象采用单例模式
	private static final MainShakeJumpIntentUtil mInstance=new MainShakeJumpIntentUtil();	
	private static final Timer  mTimer = new Timer();
	private static Dialog mSearchSignalDlg=null;
	private TimerTask mTimerTask;
	private View v;

	public static MainShakeJumpIntentUtil getInstance() {
		return mInstance;
	}
	
	//创建对话框并初始化
	public void createDialog(Context mContext,View v){
		// This cancels only the task from an earlier showNoSignalDlg; the shared Timer stays alive
		// for later schedules.
		if(mTimerTask!=null){
			mTimerTask.cancel();
		}
		this.v=v;
		showMainSearchSignalDlg(mContext);
		initData(mContext);

	}
	
	//显示搜索信号对话框
	private void showMainSearchSignalDlg(Context mContext) {
		if(mSearchSignalDlg!=null){
			mSearchSignalDlg.dismiss();
		}
		mSearchSignalDlg=new Dialog(mContext,R.style.Transparent);
		mSearchSignalDlg.setContentView(R.layout.search_signal_dlg);
		if(mSearchSignalDlg!=null){
			mSearchSignalDlg.show();
		}
		

	}
	public void initData(Context mContext) {
	}	

	
	//检查是否收到有效的wifi信号
	public boolean checkIsValidSignal() {
		// A signal counts as valid when SignalReceiver.wifiName is non-null and non-empty; the
		// secret is not checked.
		boolean isValidSignalExist=true;
		if(SignalReceiver.wifiName!=null&&!"".equals(SignalReceiver.wifiName)){		
		}else{
			isValidSignalExist=false;
		}
		return isValidSignalExist;
	}
	
	//若存在规则wifi则设置页面跳转
	private void setShakeIntent(Context mContext) {
		jumpToInteractiveAct(mContext);
		if(mSearchSignalDlg!=null){
			mSearchSignalDlg.dismiss();
		}
	}

	//没有信号时关闭对话框
	private void showNoSignalDlg(Context mContext) {
		if(mSearchSignalDlg!=null){
			mSearchSignalDlg.dismiss();
			ShakeManager.getInstance().isTopMainActivity(mContext);
			setDisAppearMainImgTask(mContext);
		}
	}

	/**
	 * 延时 Constants.SHAKE_DELAY_DISAPPEAR 后执行页面检查
	 * @param mContext
	 */
	private void setDisAppearMainImgTask(final Context mContext){
		mTimerTask = new TimerTask() {
			public void run() {
				setDisAppearShakeNothingImg(mContext);
			}
		};
		// The task runs once, after Constants.SHAKE_DELAY_DISAPPEAR milliseconds, on the Timer's
		// background thread, which is why setDisAppearShakeNothingImg posts to a handler.
		mTimer.schedule(mTimerTask, Constants.SHAKE_DELAY_DISAPPEAR);
	}
	
	/**
	 * 在主线程检查app是否处于摇一摇主页面
	 */
	public void setDisAppearShakeNothingImg(final Context mContext){
		ShakeManager.getInstance().mPhoneShakeHandler.post(new Runnable() {
			public void run() {
				if(ShakeManager.getInstance().isTopMainActivity(mContext)){
				}
			}
		});
	}



	//跳转进行声波指令解析

	public void jumpToInteractiveAct(Context mContext){
		Intent mIntent=new Intent(mContext,ConnectWifiActivity.class);	
		RenreRoIndex mRenreRoIndex=new RenreRoIndex();	
		mRenreRoIndex.setWifiName(SignalReceiver.wifiName);
		mRenreRoIndex.setWifiSecret(SignalReceiver.wifiSecret);
		// The receiving activity reads the object under the extra key "MQ100-IIL", and
		// RenreRoIndex has to be Serializable or Parcelable for putExtra to accept it.
		mIntent.putExtra("MQ100-IIL", mRenreRoIndex);
		mContext.startActivity(mIntent);
		
	}
}
