package com.dratabex.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps every screen that registers itself, so that exit() can close them all at once.
 */
public class ExitApplication {

	private static final List<Activity> activityList = new LinkedList<Activity>();

	public static void addActivity(Activity activity) {
		// Finished screens are dropped first so that the static list does not keep them alive.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		// There is no duplicate check: adding the same activity twice keeps two entries.
		activityList.add(activity);
	}

	/** Finishes every registered activity and forgets them. */
	public static void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared after finishing, so the next addActivity starts from an empty list.
		activityList.clear();
	}
}
