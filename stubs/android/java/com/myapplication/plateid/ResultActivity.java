// Stand-in for the plate-recognition SDK's screen that reads the plate from a picture
// ("recogImagePath"). The operator types the plate seen in it; the evidence photo screen follows
// with the photo already taken ("FilePath"), "spaces" and "intime".
package com.myapplication.plateid;

import com.VideoIdentication.CameraActivity;

public class ResultActivity extends CameraActivity {

	@Override
	protected boolean toPhotoScreen() {
		return true;
	}

	@Override
	protected String photoFile(String plates) {
		return getIntent().getStringExtra("FilePath");
	}
}
