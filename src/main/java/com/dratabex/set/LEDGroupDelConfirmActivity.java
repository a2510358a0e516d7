/*
 * Confirms deleting the item whose id comes in the launching intent and posts the delete from a
 * worker thread. It reuses the exit layout with its own title and prompt. OK shows a progress
 * dialog and starts DelLedRemainThread when HelperUtil.flagISNull accepts the id. The thread
 * reports to the handler: 1 on a positive result, 2 after any parsed reply, and -1 on any
 * exception.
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

import java.util.HashMap;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

public class LEDGroupDelConfirmActivity extends Activity implements View.OnClickListener{

	private Button btnOk, btnCancel;
	private SharedPreferences sharedPreferences;
	private TextView remind_text, title;
	private Dialog mProgressDialog;
	/**
	 * Read once in onCreate and sent as the "id" parameter by the worker thread.
	 */
	private String id = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.addActivity(this);
		setContentView(R.layout.set_exit);
		sharedPreferences = this.getSharedPreferences("rfca_config", Activity.MODE_PRIVATE);
		id = getIntent().getStringExtra("id");
		init();
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}
	
	private void init() {
		remind_text = (TextView) findViewById(R.id.remind_text);
		title = (TextView) findViewById(R.id.title);
		btnOk = (Button) findViewById(R.id.btnExit);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		mProgressDialog = new Dialog(LEDGroupDelConfirmActivity.this,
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
			HelperUtil.customDialogShow(mProgressDialog,
					LEDGroupDelConfirmActivity.this, "正在处理中,请稍候...");
			// With an id it does not accept, no thread starts.
			if(HelperUtil.flagISNull(id)) {
				new DelLedRemainThread().start();
			}
			break;
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * Created while the activity is constructed on the main thread, so worker messages are handled
	 * where the dialog and toasts can be used.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络连接状况或服务端故障",
						LEDGroupDelConfirmActivity.this);
				break;
			case 1:
				HelperUtil.TotastShow("成功",
						LEDGroupDelConfirmActivity.this);
				// Components registered for this exact action string are told of the delete before
				// the screen closes. Message 2 still follows and dismisses the dialog.
				sendBroadcast(new Intent("LEDGOUPReceiver"));
				LEDGroupDelConfirmActivity.this.finish();
				break;
			case 2:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			}
		}
	};

	private class DelLedRemainThread extends Thread {
		public void run(){
			try{
				HashMap<String,String> params = new HashMap<String, String>();
				params.put("id",id);
				String result = HelperUtil.PostRequest(OkHttpURLResponse.getServerAddress()+HttpURLUtil.delLedGroupURL, params);
				// A non-JSON reply or a missing "result" throws and becomes -1. {"result":1} sends
				// 1 then 2, while {"result":0} or {} sends only 2, closing the dialog without a
				// toast.
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.length()>0) {
					if (jsonObject.getInt("result")>0) {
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
}
