// Stand-in for the second plate-recognition SDK's activation service. There is no licence data on
// this device, so login always refuses with 276 (the caller's "no local licence data file");
// activation stays in force.
package com.ice.iceplate;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ActivateService extends Service {

	private static final int NO_LICENCE_FILE = 276;

	private final ActivateBinder binder = new ActivateBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class ActivateBinder extends Binder {
		/** 0 would mean activated. */
		public int login(String sn) {
			return NO_LICENCE_FILE;
		}
	}
}
