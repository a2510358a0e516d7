/*
 * Asks the user to confirm a delete and, on OK, posts the spaces value from the launching intent
 * to the server on a worker thread. It reuses the exit layout with its own title and prompt.
 * UpdateThread reports through the handler on the main thread: 3 for a positive result, 2 after
 * any parsed reply, and -1 on any exception. Messages 2 and -1 close the progress dialog, and 3
 * shows a toast and finishes.
 */
package com.dratabex.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;

import java.util.HashMap;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

public class GCDelConfirmActivity extends Activity implements View.OnClickListener {
	private Button btnOk, btnCancel;
	private SharedPreferences sharedPreferences;
	private TextView remind_text, title;
	private Dialog mProgressDialog;
	private String spaces = null;
	private String no = null;
	private String remainid = null;

	/**
	 * A stored -1 is turned into 0 in onCreate; only 0 lets the worker switch Wi-Fi off before
	 * posting.
	 */
	private int deviceTestOn = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.addActivity(this);
		// Shares the exit screen's layout; init replaces its title and prompt, and the OK button
		// is the view with id btnExit.
		setContentView(R.layout.set_exit);
		sharedPreferences = this.getSharedPreferences(
				"rfca_config", Activity.MODE_PRIVATE);
		deviceTestOn = PreferencesUtils.getInt(GCDelConfirmActivity.this,
				"deviceteston");
		if (deviceTestOn == -1) {
			deviceTestOn = 0;
		}
		spaces = getIntent().getStringExtra("spaces");
		no = getIntent().getStringExtra("no");
		remainid = getIntent().getStringExtra("remainid");
		init();
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	private void init() {
		remind_text = (TextView) findViewById(R.id.remind_text);
		title = (TextView) findViewById(R.id.title);
		btnOk = (Button) findViewById(R.id.btnExit);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		mProgressDialog = new Dialog(GCDelConfirmActivity.this,
				R.style.theme_dialog_alert);
		title.setText("温馨提示");
		remind_text.setText("确定要删除吗?");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnExit:
			// The progress dialog is shown before the thread starts; handler message 2 or -1, or
			// onDestroy, dismisses it.
			HelperUtil.customDialogShow(mProgressDialog,
					GCDelConfirmActivity.this, "正在处理中,请稍候...");
			if (HelperUtil.flagISNull(remainid)) {
			}
			// The thread starts only when HelperUtil.flagISNull accepts spaces.
			if (HelperUtil.flagISNull(spaces)) {
				new UpdateThread().start();
			}
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog when the screen closes while it is still showing.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * Built as a field while the activity is constructed on the main thread. Messages from the
	 * worker are therefore handled there, where dialogs and toasts can be used.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络连接状况或服务端故障",
						GCDelConfirmActivity.this);
				break;
			case 1:
				HelperUtil.TotastShow("成功", GCDelConfirmActivity.this);
				sendBroadcast(new Intent("DEVICEIDReceiver"));
				GCDelConfirmActivity.this.finish();
				break;
			// Sent after every parsed reply, positive or not, so the dialog closes even when no
			// toast is shown.
			case 2:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			// Message 2 arrives right after this one and dismisses the dialog.
			case 3:
				HelperUtil.TotastShow("删除成功,如果需要刷新请手动刷新！", GCDelConfirmActivity.this);
				GCDelConfirmActivity.this.finish();
				break;
			}
		}
	};

	private class DelLedRemainThread extends Thread {
		public void run() {
			try {
				if (deviceTestOn == 0
						&& !HelperUtil
								.getCurrentGPRSNetState(GCDelConfirmActivity.this)) {
					HelperUtil.onOroffWifi(GCDelConfirmActivity.this, false);
					Thread.sleep(10 * 1000);
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("remainid", remainid);
				params.put("no", no);
				String result = HelperUtil.PostRequest(
						OkHttpURLResponse.getServerAddress()
								+ HttpURLUtil.delLedRemianURL, params);
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.length() > 0) {
					if (jsonObject.getInt("result") > 0) {
						handler.sendEmptyMessage(1);
					}
				}
				handler.sendEmptyMessage(2);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}

	private class UpdateThread extends Thread {
		public void run() {
			try {
				// without a mobile data connection, switch wifi off and wait for the network
				if (deviceTestOn == 0
						&& !HelperUtil
								.getCurrentGPRSNetState(GCDelConfirmActivity.this)) {
					HelperUtil.onOroffWifi(GCDelConfirmActivity.this, false);
					// Sleeps 10 000 ms on this worker, not the UI thread, before sending the
					// request.
					Thread.sleep(10 * 1000);
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("spaces", spaces);
				String result = HelperUtil.PostRequest(
						OkHttpURLResponse.getServerAddress()
								+ HttpURLUtil.DelGCURL, params);
				// A reply that is not JSON or lacks "result" throws and becomes message -1. An
				// empty object or a result of zero or less sends only 2. For example, {"result":1}
				// sends 3 then 2, while {"result":0} sends just 2.
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.length() > 0) {
					if (jsonObject.getInt("result") > 0) {
						handler.sendEmptyMessage(3);
					}
				}
				handler.sendEmptyMessage(2);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}
}
