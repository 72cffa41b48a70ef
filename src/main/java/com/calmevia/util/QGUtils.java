/*
 * Static helpers that each take a Context and keep no state between calls. They ask the
 * ActivityManager whether a given activity or this app's process is in front, check for a network
 * and show an error toast when there is none, play a short sound whose player frees itself, read
 * the installed version name, and format times with a SimpleDateFormat pattern. The three date
 * methods all end in translateSystemCurrentToDate: the current time and second-based stamps are
 * converted to milliseconds before they reach it.
 */
package com.calmevia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.MediaPlayer;

import cn.pelvivio.common.utils.Utils;

import newzealand.calmevia.ui.R;

/**
 * Common helpers: running activities, network, sounds, version and dates.
 */
public class QGUtils {

	/**
	 * Whether the named activity is on top of the task
	 */
	public static boolean isTopActivity(Context mContext, String className) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is requested, so only that task's top activity is compared.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			// The comparison is against the fully qualified class name, so className must include
			// the package.
			return className.equals(tasks.get(0).topActivity.getClassName());
		}
		return false;
	}

	/**
	 * Whether the app process is in the foreground
	 */
	public static boolean isAppVisible(Context mContext) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// The first process named exactly like the package decides the answer. A process
				// with any other name is never matched, and when nothing matches the result is
				// false.
				if (process.processName.equals(mContext.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * Checks the network and tells the user when there is none
	 */
	public static boolean checkNetwork(Context mContext) {
		if (Utils.isNetWorkExist(mContext)) {
			return true;
		}
		ToastUtil.showToast(mContext, mContext.getString(R.string.network_error));
		return false;
	}

	/**
	 * Plays a short notice sound
	 */
	public static void playInteractiveVoice(Context mContext, int voiceResId) {
		try {
			// create returns null when the resource can't be prepared; the sound is then silently
			// skipped.
			MediaPlayer player = MediaPlayer.create(mContext, voiceResId);
			if (player == null) {
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player releases itself when the sound ends, so the caller never holds a
					// reference to free.
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Version name of the app
	 */
	public static String getVerName(Context mContext) {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// An empty string is returned when the package manager can't find this package.
			return "";
		}
	}

	public static String createGUID() {
		return UUID.randomUUID().toString();
	}

	public static String getCurrentDateByDatePattern(String pattern) {
		return translateSystemCurrentToDate(System.currentTimeMillis(), pattern);
	}

	/**
	 * Formats a time in milliseconds
	 */
	public static String translateSystemCurrentToDate(long timeMillis, String pattern) {
		// A new formatter is built on every call and uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(timeMillis));
	}

	/**
	 * Formats a Unix time stamp in seconds
	 */
	public static String translateTimeStampToDate(String timeStamp, String pattern) {
		// The stamp is in seconds, so it is multiplied by 1000 first; for example, "90" becomes
		// 90000 ms. A stamp that is not a number throws NumberFormatException.
		return translateSystemCurrentToDate(Long.parseLong(timeStamp) * 1000L, pattern);
	}
}
