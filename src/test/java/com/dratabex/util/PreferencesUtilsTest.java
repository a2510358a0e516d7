/*
 * Checks what PreferencesUtils returns for absent keys, with and without a caller's default, and
 * that its values live in the "rfca_config" shared preferences file.
 */
package com.dratabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilsTest {

	@Test
	public void missingKeysGiveEmptyMinusOneFalseOrTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		PreferencesUtils.putString(context, "token", "abc");
		// Removing the key makes getString give the empty string rather than the old value.
		PreferencesUtils.removeKey(context, "token");
		assertEquals("", PreferencesUtils.getString(context, "token"));
		assertEquals(-1, PreferencesUtils.getInt(context, "chargerule"));
		assertFalse(PreferencesUtils.getBoolean(context, "card1"));
		assertEquals("浙A", PreferencesUtils.getString(context, "plateStr", "浙A"));
		assertEquals(0, PreferencesUtils.getInt(context, "state", 0));
		// Callers opening "rfca_config" themselves see the same values.
		PreferencesUtils.putInt(context, "chargerule", 2);
		// Reading the file directly sees the value that putInt stored.
		assertEquals(2, context.getSharedPreferences("rfca_config", Context.MODE_PRIVATE).getInt("chargerule", -1));
	}
}
