/*
 * Keeps one process-wide registry of activities keyed by a name the caller chooses.
 * closeAllActivity finishes every registered activity that is not already finishing, then empties
 * the registry.
 */
package cn.pelvivio.common;

import android.app.Activity;

import java.util.HashMap;

/**
 * Open activities by class name, so sign-out can close them all.
 */
public class ActivityTaskManager {

	private static ActivityTaskManager mInstance;

	/**
	 * Putting a second activity under a name already held replaces the first one, so
	 * closeAllActivity will no longer close that first one.
	 */
	private HashMap<String, Activity> mActivityMap = new HashMap<String, Activity>();

	public static synchronized ActivityTaskManager getInstance() {
		if (mInstance == null) {
			mInstance = new ActivityTaskManager();
		}
		return mInstance;
	}

	public void putActivity(String name, Activity activity) {
		mActivityMap.put(name, activity);
	}

	public void closeAllActivity() {
		for (Activity activity : mActivityMap.values()) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The map is cleared after the loop rather than during it, so iterating values() never
		// sees the map change.
		mActivityMap.clear();
	}
}
