// Stand-in for the in-memory plate-recognition camera screen (LPR mode "0"). It behaves as the
// other recogniser's camera stand-in, but asks its own SDK's licence stand-in (AuthService), which
// refuses on this device: no plate is read. Licensed, the operator would type the plate; "plates"
// would be returned, or the evidence photo screen follow when opened from the pay menu.
package com.myapplication.plateid;

import com.VideoIdentication.CameraActivity;
import com.kernal.plateid.AuthService;
import com.kernal.plateid.PlateAuthParameter;

public class MemoryCameraActivity extends CameraActivity {

	@Override
	protected int licence() {
		return ((AuthService.MyBinder) new AuthService().onBind(null)).getAuth(new PlateAuthParameter());
	}
}
