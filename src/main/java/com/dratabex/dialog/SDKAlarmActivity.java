package com.dratabex.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvedex.gd.R;
import com.dratabex.util.ExitApplication;

/**
 * Warning shown by WelcomeActivity on an old system version; confirming tells WelcomeActivity,
 * through the "BtnSureStartReceiver" broadcast, to start its welcome flow anyway.
 */
public class SDKAlarmActivity extends Activity implements View.OnClickListener {
	private Button btnSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdk_alarm);
		ExitApplication.addActivity(this);
		btnSure = (Button) findViewById(R.id.btnSure);
		btnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			// The action string must equal the one WelcomeActivity listens for. The broadcast
			// carries no extras.
			sendBroadcast(new Intent("BtnSureStartReceiver"));
			// The warning closes right after the broadcast, whether or not it was received.
			finish();
			break;
		}
	}
}
