/*
 * Shows an upgrade prompt for the version stored in the local database and, when the user
 * confirms, gives that version's download address to UpdateManager.
 */
package com.dratabex.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.model.Version;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.UpdateManager;

public class VersionUpdateActivity extends Activity implements View.OnClickListener {
	private Button btnUpgrade;
	private Button btnCancel;
	private TextView tvContent;
	private RFCADao dao;
	private UpdateManager mUpdateManager;
	private String urlStr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.addActivity(this);
		setContentView(R.layout.set_version);
		init();
		//获取版本信息
		dao = RFCAApplication.instance.getRfcaDao();
		// The result is used without a null check, so a stored version record is a precondition
		// for opening this screen; its url fills urlStr and its code goes into the message.
		Version v = dao.queryVersion();
		urlStr = v.getUrl();
		tvContent.setText("当前有新版本可以更新,版本号" + v.getCode() + "。为了节省流量，可以在WIFI环境下更新。");
		btnUpgrade.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private void init() {
		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvContent = (TextView) findViewById(R.id.set_version_content);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnUpgrade:
			 // A new UpdateManager is built on each press; urlStr was fixed in onCreate, so a
			 // version stored later is only used once the screen is opened again.
			 mUpdateManager = new UpdateManager(VersionUpdateActivity.this);
			 mUpdateManager.setApkUrl(urlStr);
		     mUpdateManager.startUpdateInfo();
			break;
		}

	}
}
