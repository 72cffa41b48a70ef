/*
 * Decides, each time this dialog activity resumes, whether a network signal was found, using the
 * static wifi fields that SignalReceiver holds. If the name is non-empty, it copies those fields
 * into a RenreRoIndex, starts ConnectWifiActivity with it and finishes at once. Otherwise it
 * switches to the no-signal layout and schedules a one-shot task on a shared Timer that finishes
 * the activity after Constants.SHAKE_DELAY_DISAPPEAR.
 */
package newzealand.calmevia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calmevia.constants.Constants;
import com.calmevia.entity.RenreRoIndex;
import com.calmevia.receiver.SignalReceiver;
import com.calmevia.util.ShakeManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * activity for show shake image.
 */
public class SearchSignalDlgActivity extends Activity {

    public Context mContext;
    /**
     * Static, so every instance of this activity schedules on one Timer, and its tasks run on that
     * Timer's own background thread rather than the UI thread.
     */
    private static final Timer mTimer = new Timer(); 
    /**
     * The latest scheduled finish task, kept so the next onResume can cancel it before checking
     * again.
     */
    private TimerTask mTimerTask; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_signal_dlg);
        mContext = this;
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Cancels an earlier no-signal timeout so it cannot finish the activity in the middle of
    	// the new check.
    	if(mTimerTask!=null){
    		mTimerTask.cancel();
    	}
    	setJumpAct(mContext);
    }

    @Override
    protected void onPause() { 
    	super.onPause();
    }
    
    public void setJumpAct(Context mContext){
    	// Set before branching, so the shake counts as over whether or not a signal was found.
    	ShakeManager.oneShakeIsOver = true;
        if(checkIsValidSignal()){
        	setShakeIntent(mContext);
        }else{
        	try {
        		showNoSignalActivity(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
	/** 
	 * check if is valid signal
	 * @return if valid signal
	 */
	public boolean checkIsValidSignal(){
		boolean isValidSignal = false;
		// Null and empty names both mean no signal, so a wifiName of "" returns false.
		if(!(SignalReceiver.wifiName==null) && !("".equals(SignalReceiver.wifiName))){
			isValidSignal = true;
		}
		return isValidSignal;
	}
	
	private void setShakeIntent(Context mContext){
		jumpToInteractiveAct(mContext);
		// Finishing after the start keeps this dialog off the back stack behind
		// ConnectWifiActivity.
		finish();
	}
    
	/** 
	 * jump to interactive Activity
	 */
	public void jumpToInteractiveAct(Context mContext){
		Intent mIntent = new Intent(mContext, ConnectWifiActivity.class);
		RenreRoIndex renreRoIndex = new RenreRoIndex();
		renreRoIndex.setWifiName(SignalReceiver.wifiName);
		renreRoIndex.setWifiSecret(SignalReceiver.wifiSecret);
		renreRoIndex.setWifiHomePageUrl(SignalReceiver.wifiHomePageUrl);
		renreRoIndex.setWifiType(SignalReceiver.wifiType);
		renreRoIndex.setWifiLoginUsername(SignalReceiver.wifiLoginUsername);
		renreRoIndex.setWifiLoginPassword(SignalReceiver.wifiLoginPassword);
		// Anything reading this extra must use the same key string.
		mIntent.putExtra("MQ100-IIL", renreRoIndex);
		mContext.startActivity(mIntent);
	}
    
	/** 
	 * show failed search activity
	 * @param mContext context
	 */
	private void showNoSignalActivity(Context mContext){
		// Replaces this activity's own layout rather than opening another screen.
		setContentView(R.layout.search_no_signal_dlg);
		setDisAppearImgTask();
	}
    
	private void setDisAppearImgTask(){
    	mTimerTask = new TimerTask() {
    		@Override   
    		public void run() {
    			finish();
    		}   
		};
		mTimer.schedule(mTimerTask, Constants.SHAKE_DELAY_DISAPPEAR);
    }
}
