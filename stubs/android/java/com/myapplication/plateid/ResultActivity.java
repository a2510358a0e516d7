// Stand-in for the plate-recognition SDK's screen that reads the plate from a picture
// ("recogImagePath"). Refused by its SDK's licence stand-in, as MemoryCameraActivity is, it reads no
// plate. Licensed, the operator would type the plate seen in it; the evidence photo screen would
// follow with the photo already taken ("FilePath"), "spaces" and "intime".
package com.myapplication.plateid;

public class ResultActivity extends MemoryCameraActivity {

	@Override
	protected boolean toPhotoScreen() {
		return true;
	}

	@Override
	protected String photoFile(String plates) {
		return getIntent().getStringExtra("FilePath");
	}
}
