// Stand-in for the video plate-recognition SDK's camera screen. It first asks its SDK's licence
// stand-in (ActivateService), which refuses on this device: it then reads no plate, says that the
// recogniser has no licence (with the refusal's code) and finishes with RESULT_CANCELED and no
// "plates". Licensed, the operator would type the plate the camera reads and confirm. Opened with
// "capture" "1" (or without "camera"), it returns RESULT_OK with the plate in "plates". Opened with
// "camera" true from the pay menu, it saves the frame the camera would have taken and goes on to
// the evidence photo screen with the plate, as the recogniser does.
package com.VideoIdentication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dratabex.charge.ChargePhotoGraphActivity;
import com.dratabex.util.PublicConstant;
import com.ice.iceplate.ActivateService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {

	protected EditText et_plate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int refused = licence();
		if (refused != 0) {
			Toast.makeText(this, "车牌识别未授权:" + refused, Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		et_plate = new EditText(this);
		et_plate.setHint("车牌号");
		et_plate.setSingleLine(true);
		Button btn_ok = new Button(this);
		btn_ok.setText("确定");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String plates = et_plate.getText().toString().trim().toUpperCase();
				if (!TextUtils.isEmpty(plates)) {
					recognised(plates);
				}
			}
		});
		layout.addView(et_plate);
		layout.addView(btn_ok);
		setContentView(layout);
	}

	private void recognised(String plates) {
		if (toPhotoScreen()) {
			try {
				Intent photo = new Intent(this, ChargePhotoGraphActivity.class);
				photo.putExtra("FilePath", photoFile(plates));
				photo.putExtra("plates", plates);
				photo.putExtra("spaces", getIntent().getStringExtra("spaces"));
				photo.putExtra("intime", getIntent().getStringExtra("intime"));
				photo.putExtra("geo", "1");
				photo.putExtra("noPlates", false);
				startActivity(photo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Intent data = new Intent();
			data.putExtra("plates", plates);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	/** The SDK's licence check: 0 when licensed, else the refusal's code. */
	protected int licence() {
		return ((ActivateService.ActivateBinder) new ActivateService().onBind(null)).login("");
	}

	/** Whether the plate goes on to the evidence photo screen rather than back to the caller. */
	protected boolean toPhotoScreen() {
		return getIntent().getBooleanExtra("camera", false)
				&& !"1".equals(getIntent().getStringExtra("capture"));
	}

	/** The photo of the car: here a frame with the plate on it, saved as JPEG in the snap folder. */
	protected String photoFile(String plates) throws IOException {
		File dir = new File(PublicConstant.SnapImagePath);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.drawColor(Color.DKGRAY);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(64);
		canvas.drawText(plates, 40, 260, paint);
		FileOutputStream out = new FileOutputStream(file);
		try {
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
			frame.recycle();
		}
		return file.getPath();
	}
}
