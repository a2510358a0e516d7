/*
 * Shows one alarm record whose fields arrive as intent extras, and offers two ways out. The back
 * button and the hardware back key both build the same intent to AlarmTypeDetailsActivity,
 * carrying the incoming "status" extra and this alarm's subject as "alarmType", and then finish
 * this screen. The confirm button opens AlarmCancelActivity with the alarm id and leaves this
 * screen in place. onCreate must run first, because both exits read the subject and id it stores.
 */
package com.dratabex.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;

public class AlarmItemActivity extends Activity implements View.OnClickListener {
	/**
	 * Static reference to the most recently created instance, set in onCreate; the shown code
	 * never clears it.
	 */
	public static AlarmItemActivity instance = null;
	private TextView tv_title, tv_subject, tv_time, tv_content;
	/**
	 * Filled from intent extras in onCreate; each is null when the sender did not supply that
	 * extra.
	 */
	private String id, subject, pagenumber, state, parkname, time, content;
	private Button btn_back, btn_sure;
	private Intent intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_preview);
		instance = this;
		tv_title = (TextView) findViewById(R.id.alarm_preview_plates_id);
		tv_subject = (TextView) findViewById(R.id.alarm_preview_title_id);
		tv_time = (TextView) findViewById(R.id.alarm_preview_time_id);
		tv_content = (TextView) findViewById(R.id.alarm_preview_content_id);

		btn_back = (Button) findViewById(R.id.btnBack);
		btn_sure = (Button) findViewById(R.id.alarm_preiview_btnsure);
		btn_back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);

		parkname = getIntent().getStringExtra("parkname");
		time = getIntent().getStringExtra("time");
		content = getIntent().getStringExtra("content");
		subject = getIntent().getStringExtra("subject");
		id = getIntent().getStringExtra("id");
		state = getIntent().getStringExtra("state");
		pagenumber = getIntent().getStringExtra("pagenumber");
		// Expects the "state" extra to be present. INVISIBLE hides the confirm button but keeps
		// its layout space, so the other views do not shift.
		if (state.equals("已处理")) {
			btn_sure.setVisibility(View.INVISIBLE);
		}
		System.out.println("从AlarmActivity中的到的id" + id);
		tv_title.setText(parkname);
		tv_content.setText(content);
		tv_subject.setText(subject);
		tv_time.setText(time);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			intent = new Intent(AlarmItemActivity.this,
					AlarmTypeDetailsActivity.class);
			// "status" is taken straight from the launching intent instead of a field, so it
			// passes through unchanged.
			intent.putExtra("status", getIntent().getStringExtra("status"));
			intent.putExtra("alarmType", subject);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			// Finishing here keeps this screen from staying under the details screen that was just
			// started.
			finish();
			break;
		case R.id.alarm_preiview_btnsure:
			intent = new Intent(AlarmItemActivity.this,
					AlarmCancelActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			// No finish here, so this screen stays behind the cancel screen in the back stack.
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding the key triggers the navigation only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			intent = new Intent(AlarmItemActivity.this,
					AlarmTypeDetailsActivity.class);
			intent.putExtra("status", getIntent().getStringExtra("status"));
			intent.putExtra("alarmType", subject);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
		}
		return false;
	}
}
