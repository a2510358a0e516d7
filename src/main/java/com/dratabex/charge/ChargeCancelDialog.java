/*
 * Confirms and submits a charge ("收费") for one or more records whose comma-separated ids, amount,
 * spaces and end time arrive as Intent extras. Pressing the confirm button shows a progress dialog
 * and starts a PayThread. That thread posts the order to the car-out endpoint and reports back
 * through the handler with what codes -1, 0 or 1. Only code 1 touches the local database and opens
 * ChargeSuccessDialog; the other codes just dismiss the dialog and show a toast. The static
 * instance field points at the most recently created activity.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

/**
 * 用于收费
 */
public class ChargeCancelDialog extends Activity implements View.OnClickListener{
	private String id,totalprices,tag,spaces,username;
	private Dialog dialog;
	private RFCADao dao;// 数据库操作类
	public static ChargeCancelDialog instance;
	private TextView title,remind_text;
	@SuppressWarnings("unused")
	private PayThread payThread;
	private SharedPreferences sharedPreferences;
	private Button btnCancel,btnSure;
	private String endtime;
	/**
	 * Runs on the main thread. Code -1 means the request or JSON parse threw, 0 means the server's
	 * result was zero or less, and 1 means it was positive.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络是否用或服务器故障", ChargeCancelDialog.this.getApplicationContext());
				break;
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请联系管理员", ChargeCancelDialog.this.getApplicationContext());
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				// id may hold several ids joined by commas: "12,15" gives {"12","15"}, and only
				// "12" is looked up and passed on.
				String str = id;
				String[] ids=str.split(",");
				Charge charge = dao.queryChargeByID(ids[0]);
				String evation = charge.getSpacestate();
				// A spacestate of "-1" marks an arrears-only order, so every listed id is deleted
				// locally. Otherwise only the first record is rewritten.
				if((evation !=null)&&(evation .equals("-1"))){
					//纯欠费订单清理
					for(int i = 0;i<ids.length;i++){
						dao.delChargeID(ids[i]);
					}
				}else{
					// 更新订单数据库
					dao.chargeRefreash("",ids[0] , "", spaces, totalprices, "", HelperUtil.printTime(), "0", "2", "", endtime, "",String.valueOf(6));// 更新到未结算
				}
				Intent intent = new Intent(ChargeCancelDialog.this,ChargeSuccessDialog.class);
				intent.putExtra("id", ids[0]);
				intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
				intent.putExtra("totalprices", totalprices);
				intent.putExtra("spaces", spaces);
				// The success dialog gets the first record's spacestate as "evation", so it can
				// tell an arrears-only order from a normal one.
				intent.putExtra("evation", evation);
				startActivity(intent);
				break;
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_exit);
		sharedPreferences = this.getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
		init();
		// dao must be set before the username lookup. Both must be ready before confirm, since
		// PayThread and the handler use them.
		dao = RFCAApplication.instance.getRfcaDao();
		username = dao.queryUserByNewTime().getUserName();
		id = getIntent().getStringExtra("id");
		totalprices = getIntent().getStringExtra("totalprices");
		tag = getIntent().getStringExtra("tag");
		spaces = getIntent().getStringExtra("spaces");
		endtime = getIntent().getStringExtra("endtime");
		instance = this;
		btnCancel.setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}

	private void init(){
		title = (TextView) findViewById(R.id.title);
		remind_text = (TextView) findViewById(R.id.remind_text);
		btnSure = (Button) findViewById(R.id.btnExit);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		dialog = new Dialog(ChargeCancelDialog.this, R.style.theme_dialog_alert);
		title.setText("收费");
		remind_text.setText("确定收费吗?");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnExit:
			HelperUtil.customDialogShow(dialog, ChargeCancelDialog.this, "正在结算...");
			// Each tap interrupts the previous thread reference and replaces it with a new thread.
			if(payThread != null){
				payThread.interrupt();
			}
			payThread = new PayThread();
			payThread.start();
			break;
		case R.id.btnCancel:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds form fields from the Intent values, the current username and the first record's
	 * spacestate. Any failure, including a missing local record, ends in code -1.
	 */
	private class PayThread extends Thread{
		@Override
		public void run() {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("username", username);
				map.put("outtime",endtime);
				map.put("money", totalprices);
				map.put("type",String.valueOf(6));
				String str = id;
				String[] ids=str.split(",");
				Charge charge = dao.queryChargeByID(ids[0]);
				String evation = charge.getSpacestate();
				map.put("evation", evation);//是否为欠费订单
	
				int remainstate = PreferencesUtils.getInt(ChargeCancelDialog.this,
						"remainstate");
				// A stored remainstate of -1 is sent as 1; any other value is sent unchanged.
				if (remainstate == -1) {
					remainstate = 1;
				}
				map.put("remainstate", String.valueOf(remainstate));
				String result = HelperUtil.PostRequest(OkHttpURLResponse.getServerAddress() + HttpURLUtil.caroutURL, map);
				// A reply that is not JSON throws and gives code -1. A missing "result" reads as 0
				// through optInt and gives code 0.
				JSONObject json = new JSONObject(result);
				int jsonResult = json.optInt("result");
				if (jsonResult > 0) {
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}
}
