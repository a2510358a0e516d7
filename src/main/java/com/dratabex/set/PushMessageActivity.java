/*
 * Screen that sends a call request to a backend. A radio choice sets the message text. Confirm
 * runs saveConfig, which shows a progress dialog and, on a worker thread, posts the device ID, the
 * park name of the latest user and the message through OkHttpURLResponse. The worker reports back
 * only through the handler with code 1 (errno "200"), 0 (any other errno) or -1 (any exception),
 * and each code closes the dialog and shows a toast. Back and cancel return to
 * MainFragmentActivity.
 */
package com.dratabex.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;
import utiles.Okhttp;

public class PushMessageActivity extends Activity implements View.OnClickListener {
	private EditText et_server_ip,et_server_port,et_tcpport,et_fileserver_ip,et_fileserver_port,fileserver_way;
	private String server_ip,server_port,server_way,tcpport,fileserver_ip,fileserver_port;
	private RadioButton rbtn1,rbtn2;
	private Button btn_sure,btn_cancel,btn_back;
	private Dialog dialog;
	/**
	 * The handler is created with the activity, so its messages run on the main thread, where the
	 * dialog and toasts may be touched.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1://服务器错误
                	if(dialog!=null)
						dialog.dismiss();
                    HelperUtil.TotastShow("服务器错误或网络错误，请联系管理员", getApplicationContext());
                    break;
                case 0://提交失败
                	if(dialog!=null)
						dialog.dismiss();
                	HelperUtil.TotastShow("呼叫失败，请尝试重新登录！", getApplicationContext());
                	break;
                case 1://返回成功
                	if(dialog!=null)
						dialog.dismiss();
                	HelperUtil.TotastShow("呼叫成功", getApplicationContext());
                    break;
            }
        };
    };
	private String PushMessageURL;
	private String message;
    private String tag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.push_message);
		ExitApplication.addActivity(this);
        tag= this.getIntent().getStringExtra("tag");
        // One dialog is built here and reused by saveConfig to show progress and by the handler to
        // close it.
        dialog = new Dialog(this, R.style.theme_dialog_alert);
        
		et_server_ip=(EditText) findViewById(R.id.server_ip);
		btn_sure=(Button) findViewById(R.id.btn_config_sure);
		btn_cancel=(Button) findViewById(R.id.btn_config_cancel);
		btn_back=(Button) findViewById(R.id.btn_back);
		rbtn1=(RadioButton) findViewById(R.id.rbtn1);
		rbtn2=(RadioButton) findViewById(R.id.rbtn2);
		
		btn_sure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		// The default matches rbtn1's text. The listeners act only on check, so switching options
		// updates message through the newly checked button.
		message="呼叫巡查";
		rbtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					message="呼叫巡查";
				}
			}
		});
		rbtn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							message="呼叫片长";
						}
					}
				});
		// saveConfig's worker thread reads dao, so it must be set before confirm can be tapped.
		dao = RFCAApplication.instance.getRfcaDao();
	}
    private RFCADao dao;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回键
			// MainFragmentActivity is started again with a slide-in-from-left animation, and then
			// this screen finishes.
			startActivity(new Intent(PushMessageActivity.this,MainFragmentActivity.class));
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
			break;
		case R.id.btn_config_sure:
			Okhttp.showLog("sure1111111111");
			saveConfig();
			Okhttp.showLog("22222222222222");
			break;
		case R.id.btn_config_cancel:
			try {
				startActivity(new Intent(PushMessageActivity.this, MainFragmentActivity.class));
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			try {
				startActivity(new Intent(PushMessageActivity.this, MainFragmentActivity.class));
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	private void saveConfig(){
		// The dialog is shown before the thread starts, so the handler can close it whichever
		// result code arrives.
		HelperUtil.customDialogShow(dialog, this, "正在发送呼叫信息...");
		new Thread(new Runnable() {
			public void run() {
				try {
					// getDeviceId needs phone-state permission. A SecurityException lands in the
					// catch and reports -1.
					TelephonyManager tm = (TelephonyManager)PushMessageActivity.this.getSystemService(TELEPHONY_SERVICE);  
					String device_id = tm.getDeviceId();
					Map<String,Object> map=new HashMap<String, Object>();
					map.put("device_no", device_id);
					String username = dao.queryUserByNewTime().getUserName();
					String quarter = dao.queryParkname(username);
					map.put("location", quarter);
					// message is read on the worker thread when this line runs, so it holds the
					// radio choice made before confirm.
					map.put("message", message);
					String response=OkHttpURLResponse.callBackstageServer(map,PushMessageActivity.this);
					Okhttp.showLog("!@#$%^&*"+response);
					// A response that is not JSON throws here and is reported as -1.
					JSONObject jo=new JSONObject(response);
					String errno=jo.optString("errno");//获取主要的json字段 
					// Only the string "200" counts as success. A missing errno makes optString
					// return "", which gives code 0.
					if("200".equals(errno)){
						handler.sendEmptyMessage(1);		
					}else{
						handler.sendEmptyMessage(0);		
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);//服务器错误
				}				
			}
		}).start();
	}
}
