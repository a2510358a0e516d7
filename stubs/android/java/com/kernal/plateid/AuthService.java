// Stand-in for the plate-recognition SDK's licence service. There is no licence on this device,
// so getAuth always refuses (non-zero); the check stays in force.
package com.kernal.plateid;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class AuthService extends Service {

	/** Refusal: no licence data on this device. */
	private static final int NO_LICENCE = 276;

	private final MyBinder binder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class MyBinder extends Binder {
		/** 0 would mean licensed. */
		public int getAuth(PlateAuthParameter parameter) {
			return NO_LICENCE;
		}
	}
}
