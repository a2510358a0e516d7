// Stand-in for the zxing camera scanner screen. There is no camera: the operator types the code
// the camera would read and confirms. The code is broadcast (to this app only) in "barcodenumber",
// with the action chosen by the "QRtype" extra: 市民卡 BarCodeReceiverSMK, 微信 BarCodeReceiverWX,
// 支付宝 BarCodeReceiverZFB, 钱包码付 BarCodeReceiverQB, none BarCodeReceiver (the QR ticket).
package com.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	private EditText et_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		et_code = new EditText(this);
		et_code.setHint("二维码/条形码");
		et_code.setSingleLine(true);
		Button btn_ok = new Button(this);
		btn_ok.setText("确定");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = et_code.getText().toString().trim();
				if (!TextUtils.isEmpty(code)) {
					Intent intent = new Intent(action(getIntent().getStringExtra("QRtype")));
					intent.setPackage(getPackageName());
					intent.putExtra("barcodenumber", code);
					sendBroadcast(intent);
					finish();
				}
			}
		});
		layout.addView(et_code);
		layout.addView(btn_ok);
		setContentView(layout);
	}

	private static String action(String qrType) {
		if ("市民卡".equals(qrType)) {
			return "BarCodeReceiverSMK";
		} else if ("微信".equals(qrType)) {
			return "BarCodeReceiverWX";
		} else if ("支付宝".equals(qrType)) {
			return "BarCodeReceiverZFB";
		} else if ("钱包码付".equals(qrType)) {
			return "BarCodeReceiverQB";
		}
		return "BarCodeReceiver";
	}
}
