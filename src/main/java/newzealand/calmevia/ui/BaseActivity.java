/*
 * Common base for the app's screens: on creation it hides the title bar, registers the activity
 * with ActivityTaskManager, installs CustomExceptionHandler as the default uncaught-exception
 * handler and logs the event to UCubeLog.txt. Each resume restarts RenreRoInterface when a
 * platform id is stored and recomputes Constants.SDPATH. On stop, it pauses RenreRoInterface once
 * QGUtils reports the app is not visible, unless IS_CLOSE_APP is set.
 */
package newzealand.calmevia.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;

import cn.pelvivio.common.ActivityTaskManager;
import cn.pelvivio.common.utils.Utils;

import com.calmevia.constants.Constants;
import com.calmevia.database.Preferences;
import com.calmevia.error.CustomExceptionHandler;
import com.calmevia.util.QGUtils;
import com.renrero.lib.RenreRoInterface;

public class BaseActivity extends Activity {
	/**
	 * is it close app
	 */
	public static boolean IS_CLOSE_APP = false;
	
	/**
	 * Set to this in onCreate; subclasses use it for strings, toasts and tasks.
	 */
	public Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so subclasses have to call
		// super.onCreate before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		ActivityTaskManager.getInstance().putActivity(getClass().getName(),
				this);
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(
				mContext));
		saveCurrentActivityLog("onCreate...", mContext);
		checkNetWorkLog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return false;
	}

	public void finishActivity() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		saveCurrentActivityLog("onResume...", mContext);
		/** reinit sound ink **/
		if (!Preferences.getPlatformId().equals("")) {
			RenreRoInterface.start(mContext.getApplicationContext());
		}
		try {
			// When external storage is not mounted, or the check throws, the path falls back to
			// the app cache directory.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Constants.SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/calmevia/";
			}else{
				Constants.SDPATH = getCacheDir().getAbsolutePath() + "/";
			}
		} catch (Exception e) {
			Constants.SDPATH = getCacheDir().getAbsolutePath() + "/";
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pausing happens only when no screen of the app is visible, so moving between its own
		// activities keeps RenreRoInterface running.
		if (!QGUtils.isAppVisible(mContext)) {
			if (!IS_CLOSE_APP){
				/** stop sound ink **/
				RenreRoInterface.pause();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishActivity();
	}

	/**
	 * Appends a line made of the date, the activity name and the message to UCubeLog.txt.
	 */
	public static void saveCurrentActivityLog(String msg, Context mContext) {
		String date = CustomExceptionHandler.getDate();
		String activityName = CustomExceptionHandler.getActivityName(mContext);
		CustomExceptionHandler.saveToSD(date + activityName + ":" + msg + "\n",
				"UCubeLog.txt");
	}

	private void checkNetWorkLog() {
		if (!Utils.isNetWorkExist(mContext)) {
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate()
					+ ":no network " + "\n", "UCubeLog.txt");
		}
	}
	
}
