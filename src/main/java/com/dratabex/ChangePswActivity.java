/*
 * Lets the user change their password. onCreate wires the back and confirm buttons. onClick checks
 * the three fields on the UI thread, then a worker thread sends the old and new password through
 * OkHttpURLResponse.ChangePsw and reads the JSON reply. The result reaches the UI thread only as a
 * handler message, which closes the shared progress dialog and shows a toast; on success it also
 * closes the activity.
 */
package com.dratabex;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvedex.gd.R;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

/**
 * 修改密码: old, new and confirmed password go to operator/modifyPassword.do.
 */
public class ChangePswActivity extends Activity implements View.OnClickListener {
	private Button btnBack, btnSure;
	private EditText et_old_psw, et_new_psw, et_confirm_psw;
	/**
	 * The dialog is created once in onCreate, shown before each request and dismissed by the
	 * handler, whatever the outcome.
	 */
	private Dialog dialog;
	/**
	 * 1 = errno "200", 0 = any other errno with its errtext in obj, -1 = network or parse failure.
	 */
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that built this activity, so
		// the toasts and finish run on the UI thread even though the request thread sends the
		// messages.
		public void handleMessage(Message msg) {
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
			case 1:
				HelperUtil.TotastShow("密码修改成功", getApplicationContext());
				finish();
				break;
			case 0:
				// obj is the errtext from optString, which gives "" when the key is absent, so
				// toString never meets null here.
				HelperUtil.TotastShow(msg.obj.toString(), getApplicationContext());
				break;
			case -1:
				HelperUtil.TotastShow("请检查网络是否可用或服务端故障", getApplicationContext());
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_psw);
		ExitApplication.addActivity(this);
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSure = (Button) findViewById(R.id.btnSure);
		et_old_psw = (EditText) findViewById(R.id.old_psw);
		et_new_psw = (EditText) findViewById(R.id.new_psw);
		et_confirm_psw = (EditText) findViewById(R.id.confirm_psw);
		btnBack.setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSure:
			// The fields are trimmed first, so a field of only spaces counts as empty, and spaces
			// around a password are never sent.
			final String oldPsw = et_old_psw.getText().toString().trim();
			final String newPsw = et_new_psw.getText().toString().trim();
			// The confirmation is only compared locally; it is never sent to the server.
			String confirmPsw = et_confirm_psw.getText().toString().trim();
			if (TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw)) {
				HelperUtil.TotastShow("原密码和新密码不能为空", getApplicationContext());
				return;
			}
			if (!newPsw.equals(confirmPsw)) {
				HelperUtil.TotastShow("两次输入的新密码不一致", getApplicationContext());
				return;
			}
			HelperUtil.customDialogShow(dialog, this, "正在修改密码...");
			// The request runs on its own thread because Android forbids network calls on the main
			// thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("oldPassword", oldPsw);
						map.put("newPassword", newPsw);
						String res = OkHttpURLResponse.ChangePsw(map, getApplicationContext());
						JSONObject object = new JSONObject(res);
						// optString turns a numeric errno into text, so a reply of 200 matches
						// just like "200".
						if ("200".equals(object.optString("errno"))) {
							handler.sendEmptyMessage(1);
						} else {
							Message msg = handler.obtainMessage(0, object.optString("errtext"));
							msg.sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}
			}).start();
			break;
		}
	}
}
