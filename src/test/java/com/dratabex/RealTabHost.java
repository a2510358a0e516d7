package com.dratabex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code, as on a handset: Robolectric's own shadows of them keep
 * the tabs in a list and add no tab views, so MainFragmentActivity's tab set-up stops before its tab buttons
 * get their listeners.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * This class declares no methods, so TabSpec runs its own code too, instead of Robolectric's
	 * shadow.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
