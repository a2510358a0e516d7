/*
 * Builds the about text, which is the application's label, a space and the installed version name,
 * read through the package manager. isSendByMe recognises intents carrying this page's action
 * string.
 */
package com.selnoto.charge.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The about text: application name and version.
 */
public final class AboutPage {

	private static final String ACTION = "com.selnoto.charge.ui.AboutPage";

	private AboutPage() {
	}

	/**
	 * True only when the action equals ACTION exactly; an intent with no action gives false.
	 */
	public static boolean isSendByMe(Intent intent) {
		return ACTION.equals(intent.getAction());
	}

	public static CharSequence getContent(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		try {
			return activity.getApplicationInfo().loadLabel(pm) + " "
					+ pm.getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the running package is always installed
			throw new IllegalStateException(e);
		}
	}
}
