/*
 * Shows the app's version on an about screen and goes back to MainFragmentActivity from either the
 * on-screen back button or the hardware Back key. onCreate registers the activity with
 * ExitApplication, fills the version label from HelperUtil.getVersionCode and wires btnBack to
 * onClick; both exit paths start MainFragmentActivity, play a left-to-right slide and finish this
 * activity.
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
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	private Button btnBack;
	private TextView tv_curVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		ExitApplication.addActivity(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		tv_curVersion = (TextView) findViewById(R.id.cur_version);
		String versioncode = HelperUtil.getVersionCode(this);
		tv_curVersion.setText("版本号: "+versioncode);
		
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			Intent it = new Intent(AboutUsActivity.this,
					MainFragmentActivity.class);
			startActivity(it);
			AboutUsActivity.this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			this.finish();
			break;
		default:
			break;
		}
	}

	// 捕捉返回事件按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event acts; a held key repeats with a count above zero and is
		// ignored, so the main screen is not started again for each repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent it = new Intent(AboutUsActivity.this,
					MainFragmentActivity.class);
			startActivity(it);
			AboutUsActivity.this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			this.finish();
		}
		// Returns false on every path, including after finishing, so the key is reported as not
		// consumed.
		return false;
	}

}
