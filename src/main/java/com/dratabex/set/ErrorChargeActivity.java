/*
 * Lists failed card-charge records from the local database and re-uploads one when a broadcast
 * supplies its fields. The receiver copies the intent extras into shared fields, shows a progress
 * dialog and starts a worker thread. The thread posts those fields to the server and reports back
 * through the handler with message code 1 or -1. On success the handler deletes the failed record,
 * reloads the list, and then either deletes the charge rows or updates their space state. The
 * receiver is registered in initView and unregistered in onDestroy.
 */
package com.dratabex.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.set.adapter.ErrorChargeAdapter;
import com.dratabex.set.model.CardErrorCharge;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

/**
 * The fields chargeid through payway are written by the receiver and later read by both the worker
 * thread and the handler, so each upload uses the values from the latest broadcast.
 */
public class ErrorChargeActivity extends Activity{

	private Button btnBack;
	private ListView errorChargeListview;
	private List<CardErrorCharge> errorChargeList;
	private SharedPreferences sharedPreferences;
	private ErrorChargeAdapter errorChargeAdapter;
	private Dialog dialog;
	private TextView tv_nodata;
	private RFCADao dao;
	private String username;
	private CPUSynReceiver cpuSynReceiver;
	private IntentFilter intentFilter;
	//上传用的参数
	private String chargeid;//卡ID
	private String cardnumber;//卡号
	private String endtime;//结束时间
	private String money;//消费金额
	private String balance;//卡余额
	private String payway;//支付方式
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_charge);
		initView();
		initData();
	}
	private void initView() {
		tv_nodata = (TextView) findViewById(R.id.noData);
		btnBack = (Button) findViewById(R.id.btnBack);
		errorChargeListview = (ListView) findViewById(R.id.cpu_syn_listview_id);
		dao = RFCAApplication.instance.getRfcaDao();
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		intentFilter = new IntentFilter();
		cpuSynReceiver = new CPUSynReceiver();
		intentFilter.addAction("CPUSynReceiver");
		// Only senders holding the ReceiverConstant.APP_BROADCAST permission can deliver the
		// CPUSynReceiver action here.
		registerReceiver(cpuSynReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);//注册广播
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ErrorChargeActivity.this, MainFragmentActivity.class));
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				finish();
			}
		});
	}
	
	private void initData() {
		sharedPreferences = getSharedPreferences("rfca_config",
				Context.MODE_PRIVATE);
		// The username sent with every upload comes from the user record returned by
		// queryUserByNewTime.
		username = dao.queryUserByNewTime().getUserName();
		errorChargeList = dao.queryCardErrorList();
		// An empty list hides the ListView and shows the no-data text instead; the handler repeats
		// this same branch after a successful upload.
		if (errorChargeList.size() > 0) {
			tv_nodata.setVisibility(View.GONE);
			errorChargeListview.setVisibility(View.VISIBLE);
			errorChargeAdapter = new ErrorChargeAdapter(errorChargeList, ErrorChargeActivity.this,dao);
			errorChargeListview.setAdapter(errorChargeAdapter);
		} else{
			tv_nodata.setVisibility(View.VISIBLE);
			errorChargeListview.setVisibility(View.GONE);
		}
		
	}
	//捕捉返回事件按钮
	@Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Only the first back-key event (repeat count 0) navigates to the main screen, so holding
       // the key does not start it repeatedly.
       if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
	    	Intent it = new Intent(ErrorChargeActivity.this,MainFragmentActivity.class);
	    	startActivity(it);
	    	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			this.finish();
       }
       // Returning false for every key passes the event on for further handling.
       return false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cpuSynReceiver!=null) {
			unregisterReceiver(cpuSynReceiver);
		}
	}
	
	private class CPUSynReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Values arrive as string extras: id may hold several charge IDs joined by commas, and
			// payway is a two-digit code.
			if (intent.getAction().equals("CPUSynReceiver")) {
				chargeid = intent.getStringExtra("id");
				cardnumber = intent.getStringExtra("cardnumber");
				payway = intent.getStringExtra("payway");
				endtime = intent.getStringExtra("endtime");
				money = intent.getStringExtra("money");
				balance = intent.getStringExtra("balance");
				
				//上传数据
				HelperUtil.customDialogShow(dialog, ErrorChargeActivity.this, "正在上传...");
				// The network request runs off the main thread, and results come back through the
				// handler so that the dialog and list are changed on the UI thread.
				PayThread payThread = new PayThread();
				payThread.start();
			}
			
		}
		
	}
	
	//开启线程上传
	private class PayThread extends Thread{
		@Override
		public void run() {
			try {
				Map<String , String> getStruclastthrouhgParams = new HashMap<>();
				getStruclastthrouhgParams.put("id", chargeid);
				getStruclastthrouhgParams.put("username", username);
				getStruclastthrouhgParams.put("outtime", endtime);
				getStruclastthrouhgParams.put("money", money);
				getStruclastthrouhgParams.put("tno", cardnumber);
				getStruclastthrouhgParams.put("balance", balance);
				
				// Only the first ID, for example "12" from "12,13", is used to look up the space
				// state that is sent as evation.
				String[] ids = chargeid.split(",");
				String spacestate = dao.queryChargeByID(ids[0]).getSpacestate();
				
				getStruclastthrouhgParams.put("evation",spacestate);
				// A stored remainstate of -1 is replaced by 1 before it is sent.
				int remainstate = PreferencesUtils.getInt(ErrorChargeActivity.this, "remainstate");
				if (remainstate==-1) {
					remainstate=1;
				}
				getStruclastthrouhgParams.put("remainstate", String.valueOf(remainstate));
				//设置支付方式
				if (payway.equals("01")) {
					getStruclastthrouhgParams.put("type", String.valueOf(82));
				}
				if (payway.equals("02")) {
					getStruclastthrouhgParams.put("type", String.valueOf(84));
				}
				if (payway.equals("03")) {
					getStruclastthrouhgParams.put("type", String.valueOf(83));
				}
				String Result = HelperUtil.PostRequest(OkHttpURLResponse.getServerAddress()+HttpURLUtil.caroutURL, getStruclastthrouhgParams);
				JSONObject jsonObject = new JSONObject(Result);
				// A positive result field counts as success; optInt reads a missing field as 0,
				// which is treated as failure.
				int result = jsonObject.optInt("result");
				if (result>0) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				// Any exception, such as a non-JSON response or a null extra, leads to the same
				// failure message.
				handler.sendEmptyMessage(-1);
			}
		}
	}
	// 处理返回数据
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code -1 shows a network or server error toast; code 1 runs the success cleanup
				// below.
				switch (msg.what) {
				case -1:
					if (dialog!=null) {
						dialog.dismiss();
					}
					HelperUtil.TotastShow("请检查网络是否可用或服务器故障",ErrorChargeActivity.this);
					break;
				case 1:
					if (dialog!=null) {
						dialog.dismiss();
					}
					HelperUtil.TotastShow("上传成功", ErrorChargeActivity.this);
					//删除已上传的失败记录
					dao.delCardFailedRecord(chargeid);
					//再从新查询错误列表
					errorChargeList = dao.queryCardErrorList();
					
					if (errorChargeList.size() > 0) {
						tv_nodata.setVisibility(View.GONE);
						errorChargeListview.setVisibility(View.VISIBLE);
						errorChargeAdapter = new ErrorChargeAdapter(errorChargeList, ErrorChargeActivity.this,dao);
						errorChargeListview.setAdapter(errorChargeAdapter);
					} else {	
						tv_nodata.setVisibility(View.VISIBLE);
						errorChargeListview.setVisibility(View.GONE);
					}
					// The space state is read again using the first ID. When it equals "-1", each
					// charge row named in chargeid is deleted. Otherwise updateSpaceStateNOByID
					// receives the whole comma-joined ID string.
					String[] ids = chargeid.split(",");
					String spacestate = dao.queryChargeByID(ids[0]).getSpacestate();
					if (spacestate != null && spacestate.equals("-1")) {
						for (int i = 0; i < ids.length; i++) {
							//删除刷卡数据
							dao.delChargeID(ids[i]);
						}
					}else {
						//更新车位状态
						dao.updateSpaceStateNOByID(chargeid);
					}
					break;
				default:
					break;
				}
			}
		};
	
	
}
