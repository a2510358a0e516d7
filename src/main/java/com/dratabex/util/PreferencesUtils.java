package com.dratabex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the "rfca_config" preferences that the screens also open directly. A missing
 * String reads as "" (the callers compare it without a null check), a missing int as -1 and a
 * missing boolean as false.
 */
public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "rfca_config";

	private static SharedPreferences get(Context context) {
		// The same file the callers open; MODE_PRIVATE because world-readable modes throw from N on.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return get(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defaultValue) {
		return get(context).getString(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		return get(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return getInt(context, key, -1);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return get(context).getInt(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return get(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return get(context).getBoolean(key, defaultValue);
	}

	public static boolean removeKey(Context context, String key) {
		return get(context).edit().remove(key).commit();
	}
}
