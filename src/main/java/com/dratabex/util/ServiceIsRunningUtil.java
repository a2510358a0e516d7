package com.dratabex.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Tells whether a service of this device is running, by its class name.
 */
public class ServiceIsRunningUtil {

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
