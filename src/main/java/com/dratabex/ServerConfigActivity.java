/*
 * Lets the user enter a server address and port, prefilled from ConfigUtil when a configuration
 * exists, and saves them before opening LoginActivity. The "tag" intent extra decides how the
 * screen is left: without it, the back button is hidden and cancel or the Back key end the
 * process; with it, they return to LoginActivity with a slide-out animation.
 */
package com.dratabex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.norvedex.gd.R;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;

/**
 * 服务器设置类
 * */
public class ServerConfigActivity extends Activity implements OnClickListener {

	private EditText et_server_ip;
	private EditText et_server_port;
	private Button btn_back;
	private Button btn_sure;
	private Button btn_cancel;
	private String server_ip;
	private String server_port;
	private SharedPreferences sharedPreferences;
	
	/**
	 * Null or empty means the screen was opened without a tag, and leaving it then exits the app.
	 */
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_config);
		ExitApplication.addActivity(this);
		
		tag = getIntent().getStringExtra("tag");
		et_server_ip = (EditText) findViewById(R.id.server_ip);
		et_server_port = (EditText) findViewById(R.id.server_port);
		btn_sure = (Button) findViewById(R.id.btn_config_sure);
		btn_cancel = (Button) findViewById(R.id.btn_config_cancel);
		btn_back = (Button) findViewById(R.id.btn_back);
		
		if(tag==null||tag.equals("")){
			btn_back.setVisibility(View.INVISIBLE);
		}
		
		btn_sure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		// Prefills the fields only when ConfigUtil reports a stored configuration; otherwise both
		// stay empty.
		if (ConfigUtil.getServerConfig()) {
			et_server_ip.setText(ConfigUtil.serverIP);
			et_server_port.setText(String.valueOf(ConfigUtil.serverPort));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			startActivity(new Intent(this,LoginActivity.class));
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
			break;		
		case R.id.btn_config_sure:
			saveConfig();
			break;
		case R.id.btn_config_cancel:
			try {
				if(tag==null||tag.equals("")){
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myUid());
				}else{
					startActivity(new Intent(this,LoginActivity.class));
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
			break;
		}
	}

	/**
	 * Handles only the first Back press, the same way as cancel, and returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
			try {
				if(tag==null||tag.equals("")){
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myUid());
				}else{
					startActivity(new Intent(this,LoginActivity.class));
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
		}
		return false;
	}

	private void saveConfig() {
		try {
			server_ip = et_server_ip.getText().toString().trim();
			server_port = et_server_port.getText().toString().trim();
			// The address is checked before the port, so an empty address is reported first even
			// when both are empty.
			if (server_ip.length() <= 0) {
				HelperUtil.TotastShow("服务器地址不能为空", this);
			} else if (server_port.length() <= 0) {
				HelperUtil.TotastShow("服务器端口不能为空", this);
			} else {
				// A non-numeric or out-of-range port such as "80a" makes Integer.valueOf throw.
				// The catch then shows 配置失败 and keeps the screen open.
				ConfigUtil
						.setServerConfig(server_ip, Integer.valueOf(server_port));
				HelperUtil.TotastShow("配置成功", this);
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
		} catch (Exception e) {
			HelperUtil.TotastShow("配置失败", ServerConfigActivity.this);
		}
	}

}
