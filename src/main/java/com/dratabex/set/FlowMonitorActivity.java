/*
 * Shows the flow figures HelperUtil reports for a day and for a month. onCreate calls updateFlow
 * first and then reads both values with getFlow. The Back button and the back key both open
 * MainFragmentActivity and finish this screen.
 */
package com.dratabex.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HelperUtil;

public class FlowMonitorActivity extends Activity implements View.OnClickListener {
	private Button btnBack;
	private RFCADao dao;
	private String curFlowDay;
	private String curFlowMonth;
	private TextView tv_flow_day;
	private TextView tv_flow_month;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_flow_monitor);
		dao = RFCAApplication.instance.getRfcaDao();
		// Called before the getFlow reads, so anything it writes through the dao is there when
		// they run.
		HelperUtil.updateFlow(this, dao);
		btnBack = (Button) findViewById(R.id.btnBack);
		tv_flow_day=(TextView)findViewById(R.id.flow_day);
		tv_flow_month=(TextView)findViewById(R.id.flow_month);
		// The value read with false goes to the day field, and the one read with true goes to the
		// month field.
		curFlowDay = HelperUtil.getFlow(dao, false);
		curFlowMonth = HelperUtil.getFlow(dao, true);
		tv_flow_day.setText(curFlowDay);
		tv_flow_month.setText(curFlowMonth);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			startActivity(new Intent(FlowMonitorActivity.this,
					MainFragmentActivity.class));
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			finish();
			break;

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts, and repeats are ignored; false is returned for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			startActivity(new Intent(FlowMonitorActivity.this,
					MainFragmentActivity.class));
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			finish();
		}
		return false;
	}
}
