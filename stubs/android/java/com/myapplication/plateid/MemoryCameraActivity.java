// Stand-in for the in-memory plate-recognition camera screen (LPR mode "0"). It behaves as the
// other recogniser's camera stand-in: the operator types the plate; "plates" is returned, or the
// evidence photo screen follows when opened from the pay menu.
package com.myapplication.plateid;

import com.VideoIdentication.CameraActivity;

public class MemoryCameraActivity extends CameraActivity {
}
