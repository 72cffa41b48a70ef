/*
 * Uncaught-exception handler that appends a plain-text crash report to two log files and then
 * passes the exception on to the handler that was the default when this one was built. The
 * constructor records that previous handler and sets the static UCubeLogPath, which the static
 * saveToSD reads, so an instance must exist before saveToSD writes to the intended folder. Each
 * report joins a header, a timestamp, the SDK level and device model, screen metrics when known,
 * the context's class name and the exception message. The other static helpers build those
 * sections and can be used without an instance.
 */
package com.calmevia.error;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.calmevia.util.QGUtils;

import newzealand.calmevia.ui.MainActivity;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CustomExceptionHandler";
	private Thread.UncaughtExceptionHandler mDefaultUEH;
	private static CustomExceptionHandler INSTANCE;
	private Context context;

	public static final String UCUBE_ERROR_LOG_TXT = "UCubeErrorLog.txt";
	public static final String UCUBE_LOG_TXT = "UCubeLog.txt";
	public static final String UCUBE_DATA_LOG_TXT = "UCubeDataLog.txt";
	/**
	 * Shared by all callers of saveToSD; it stays empty until getUCubeLogPath runs.
	 */
	public static String UCubeLogPath = "";

	public CustomExceptionHandler(Context context) {
		this.context = context;
		// Read before any replacement is installed, so the crash still reaches the platform's
		// previous handling after it is logged.
		mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		getUCubeLogPath();
	}

	public String getUCubeLogPath() {
		// Uses the app's own folder on external storage when it is mounted, otherwise the app's
		// cache directory. The static path is overwritten on every call.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			UCubeLogPath = context.getExternalFilesDir(null)
					.getAbsolutePath();
		} else {
			UCubeLogPath = context.getCacheDir().getAbsolutePath();
		}
		return UCubeLogPath;
	}

	public void uncaughtException(Thread t, Throwable e) {
		Log.e(TAG, "------------ uncaughtException ------------ "
				+ e.getMessage());
		// The same report goes to the error log here and to the general log below, each written by
		// its own append.
		saveToSD(getReportHeader() + getDate() + getPhoneMsg() + getScreenMsg()
				+ getActivityName(context) + getErrorMsg(e), UCUBE_ERROR_LOG_TXT);
		saveToSD(getReportHeader() + getDate() + getPhoneMsg() + getScreenMsg()
				+ getActivityName(context) + getErrorMsg(e), UCUBE_LOG_TXT);
		// Runs only after both files are written, so the report is saved before the previous
		// handler acts.
		mDefaultUEH.uncaughtException(t, e);
	}

	private String getReportHeader() {
		return "------------ uncaughtException ------------ :\n";
	}

	public static void saveToSD(String errorMsg, String fileName) {
		// Appends to the file in the log folder; a failed write is only logged.
		try {
			File dir = new File(UCubeLogPath);
			dir.mkdirs();
			// The true flag opens the file in append mode, so earlier reports stay in the file.
			FileWriter writer = new FileWriter(new File(dir, fileName), true);
			writer.write(errorMsg);
			writer.close();
		} catch (IOException e) {
			Log.e(TAG, "saveToSD failed: " + e.getMessage());
		}
	}

	public static String getActivityName(Context mContext) {
		// For example, an activity class com.calmevia.ui.Foo gives "com.calmevia.ui.Foo:" followed
		// by a newline and a separator.
		return mContext.getClass().getName() + ":\n________";
	}

	private String getErrorMsg(Throwable e) {
		// A null message shows as the text "null".
		return e.getMessage() + "\n\n________________\n";
	}

	public static String getScreenMsg() {
		// The screen section is added only when the agent, density and height are all non-null;
		// width is not tested and prints as returned. In every other case the section is an empty
		// string.
		return (MainActivity.mScreenAgent != null
				&& MainActivity.mScreenAgent.getScreenDensity() != null && MainActivity.mScreenAgent
					.getScreenHeight() != null) ? "Android density is\uff1a "
				+ MainActivity.mScreenAgent.getScreenDensity() + "\n"
				+ "Android width is\uff1a "
				+ MainActivity.mScreenAgent.getScreenWidth() + "\n"
				+ "Android height is\uff1a "
				+ MainActivity.mScreenAgent.getScreenHeight() + "\n_______" : "";
	}

	public static String getPhoneMsg() {
		return "Android Version code is\uff1a " + Build.VERSION.SDK_INT + "\n"
				+ "Android Model is\uff1a " + Build.MODEL + "\n________";
	}

	public static String getDate() {
		long timeStamp = System.currentTimeMillis(); // 单位: ms
		// Formats the current time as year-month-day with 24-hour hours, minutes and seconds, then
		// a separator line.
		return QGUtils.translateSystemCurrentToDate(timeStamp, "yyyy-MM-dd HH:mm:ss")
				+ "\n________";
	}

}
