/*
 * Shows a WeChat payment QR code for a parking charge and routes the operator onward once payment
 * is confirmed. onCreate reads the charge details from the launching intent, registers a receiver
 * for the success broadcast and starts GetQRImageThread, which posts the amount, operator name and
 * record ids to the server. The thread stores code_url or errtext in fields and signals the
 * main-thread handler with message 1 or -1, and the handler draws the QR code or shows the error.
 * The confirm button, shown only after a QR code is drawn, leads to the printer dialog or back to
 * MainFragmentActivity, depending on the arrears flags and the printer setting.
 */
package com.dratabex.wxpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.bluetoothprinter.BluetoothPrinterDialog;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.wxpay.utils.QRImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;

/*
 * 微信支付页面
 */
public class WXPay extends Activity{
	private static String wxpay ;
	/**
	 * Filled from intent extras in initView; codeUrl and errtext are written by GetQRImageThread
	 * and read by the handler after its message arrives.
	 */
	private String money, spaces, plates, starttime, endtime, parkname, id, errtext,codeUrl, evationlist;
	private boolean printState, paySomeArrears ; //paySomeArrears:判断是否是补缴费用,除去本次正常收费,其他为补缴照片收取费用
	private RFCADao dao;
	private boolean getArrears; //是否获取的刷卡欠费的数据
	private Button btnBack, btnSure; 
	private TextView tvwxpay;
	private Dialog dialog ;
	private ImageView wx_qrCode ;
	private GetQRImageThread getQRImageThread;
	private WXPay_Reviver wxPay_Reviver ;
	private IntentFilter intentFilter ;
	private SharedPreferences sharedPreferences ;
	private String ctimes;//判断是否在拍照后回到的页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxpay);
		dao = RFCAApplication.instance.getRfcaDao();
		sharedPreferences = getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
		// Static payment endpoint that GetQRImageThread posts to; it is rebuilt on each onCreate.
		wxpay = OkHttpURLResponse.getServerAddress()  +HttpURLUtil.wxpay;
		wxPay_Reviver = new WXPay_Reviver();
		intentFilter = new IntentFilter ();
		intentFilter.addAction("WXPaySeccessReceiver");
		// Only senders holding ReceiverConstant.APP_BROADCAST can trigger the receiver; onDestroy
		// unregisters it.
		registerReceiver(wxPay_Reviver,intentFilter, ReceiverConstant.APP_BROADCAST, null);
		// Must run before the thread starts and before the progress dialog is shown, because it
		// sets id, money and evationlist for the request and creates the dialog.
		initView();//初始化控件
		//获取打印机标识
		printState = ConfigUtil.isPrintEnabled();
		HelperUtil.customDialogShow(dialog,this, "获取支付信息，生成二维码...");
		if(getQRImageThread != null){
			getQRImageThread.interrupt();
		}
		getQRImageThread = new GetQRImageThread();
		getQRImageThread.start();
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		id = getIntent().getStringExtra("id");
		money = getIntent().getStringExtra("totalprices");
		spaces = getIntent().getStringExtra("spaces");
		plates = getIntent().getStringExtra("plates");
		starttime = getIntent().getStringExtra("starttime");
		endtime = getIntent().getStringExtra("endtime");
		parkname = getIntent().getStringExtra("parkname");
		ctimes = getIntent().getStringExtra("ctimes");
		paySomeArrears = getIntent().getBooleanExtra("paySomeArrears",false);
		getArrears = getIntent().getBooleanExtra("getArrears",false);
		// For card arrears the amount comes from "totalfees" instead of "totalprices".
		if(getArrears == true){
			money = getIntent().getStringExtra("totalfees");
		}
		if (paySomeArrears == true) {
			evationlist = getIntent().getStringExtra("evationlist");
		}
		dialog = new Dialog(WXPay.this, R.style.theme_dialog_alert);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnSure = (Button)findViewById(R.id.btnSure);
		tvwxpay = (TextView)findViewById(R.id.tvwxpay);
		// Stays hidden until handler message 1 reports a QR code, so the charge cannot be
		// confirmed before a payment code exists.
		btnSure.setVisibility(View.GONE);
		wx_qrCode = (ImageView)findViewById(R.id.wx_qrCode);
		btnBack.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View v) {
				if(getQRImageThread != null){
					getQRImageThread.interrupt();
				}
				WXPay.this.finish();
			}});
		
		btnSure.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View v) {
				if (paySomeArrears == true) {
					if (Integer.valueOf(getIntent().getStringExtra("ctimes")) == 0) {// 当ctimes==0时表示是重新获取的图片，此时为一次收费.=1时为迎宾收费，不必再次放行车辆。
						SharedPreferences.Editor editor = sharedPreferences.edit();
						try {
							plates = new JSONArray(evationlist).optJSONObject(0).optString("plates");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Stores "false" under the plate of the first arrears record in
						// rfca_config.
						editor.putString(plates, "false");
						editor.commit();
					}
					if (printState) {// 判断是否有打印机
						Intent intent = new Intent(WXPay.this,
								BluetoothPrinterDialog.class);
						intent.putExtra("evationlist", getIntent().getStringExtra("evationlist"));// 欠费单数JSONArray格式
						intent.putExtra("paySomeArrears", true);// 判断是否是补缴
						intent.putExtra("nowparkname", getIntent().getStringExtra("nowparkname"));// 补缴页面传递的当前停车场名
						intent.putExtra("cardType", "WX");
						WXPay.this.startActivity(intent);
						WXPay.this.finish();
					} else {// 无打印机
						MainFragmentActivity.setChargeDetailReturn("0");
						Intent intent = new Intent(WXPay.this,
								MainFragmentActivity.class);
						WXPay.this.startActivity(intent);
						WXPay.this.finish();
					}
				} else { //欠费
					if(getArrears == true){
						// 判断是否有打印机
						if (ConfigUtil.isPrintEnabled()) {
							Intent intent = new Intent(WXPay.this,
									BluetoothPrinterDialog.class);
							intent.putExtra("getArrears", true);
							intent.putExtra("id", getIntent().getStringExtra("id"));
							intent.putExtra("parkinglotno", getIntent().getStringExtra("parkinglotno"));
							intent.putExtra("parkname", getIntent().getStringExtra("parkname"));
							intent.putExtra("starttime", getIntent().getStringExtra("starttime"));
							intent.putExtra("endtime", getIntent().getStringExtra("endtime"));
							intent.putExtra("spaces", getIntent().getStringExtra("spaces"));
							intent.putExtra("plates", getIntent().getStringExtra("plates"));
							intent.putExtra("totalfees", getIntent().getStringExtra("totalfees"));
							intent.putExtra("cardType", "WX");
							intent.putExtra("cputypes", "2");
							WXPay.this.startActivity(intent);
							WXPay.this.finish();
						} else {// 无打印机
							MainFragmentActivity.setChargeDetailReturn("0");
							Intent intent = new Intent(WXPay.this,
									MainFragmentActivity.class);
							WXPay.this.startActivity(intent);
							WXPay.this.finish();
						}
					}else{ //非欠费
						//判断该车位有通知加微信支付，应该更新停车事宜为没通知
						if(!(PreferencesUtils.getString(WXPay.this,spaces).equals("1"))){
							String[] ids = id.split(",");
							dao.delNotify(spaces);
							for(int i=0; i<ids.length; i++) 
								dao.updateSpaceStateNOByID(ids[i]);
						}
						// 判断是否有打印机
						if (printState) {
							Intent intent = new Intent(WXPay.this,
									BluetoothPrinterDialog.class);
							intent.putExtra("wxpay",true);
							intent.putExtra("spaces", spaces);
							intent.putExtra("id", id);
							intent.putExtra("plates", plates);
							intent.putExtra("starttime", starttime);
							intent.putExtra("endtime", endtime);
							intent.putExtra("parkname", parkname);		
							String payway = "微信支付";
							intent.putExtra("totalfees", money);
							intent.putExtra("payway", payway);
							WXPay.this.startActivity(intent);
							// Clears the "card"+space flag only on the printer route, after the
							// printer dialog is launched.
							PreferencesUtils.putBoolean(WXPay.this, "card" + spaces, false);
							WXPay.this.finish();
						} else {// 无打印机
							MainFragmentActivity.setChargeDetailReturn("0");
							Intent intent = new Intent(WXPay.this,
									MainFragmentActivity.class);
							WXPay.this.startActivity(intent);
							WXPay.this.finish();
						}
					}
				}				
			}});
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and can
	 * touch views the worker thread must not.
	 */
	private Handler handler = new Handler (){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获取二维码成功，并显示在控件上
				if(dialog != null){
					dialog.dismiss();
				}
				initQRImage();
				btnSure.setVisibility(View.VISIBLE);
				break;

			case -1:
				if(dialog != null){
					dialog.dismiss();
				}
				// When HelperUtil.flagISNull reports false for errtext, the generic network
				// message replaces it.
				if(!HelperUtil.flagISNull(errtext)){
					errtext = "请求支付不成功,请检查网络";
				}
				tvwxpay.setText(errtext);
				break;
			default:
				break;
			}
		};
		/**
		 * 把网络获取的二维码显示在控件上
		 */
		private void initQRImage(){
			//将获取的code_url生成二维码
			Bitmap bm = QRImageUtil.createQRImage(codeUrl,300,300);
			wx_qrCode.setImageBitmap(bm);
		}
	};
	/**
	 * 获取二维码线程
	 *
	 */
	private class GetQRImageThread extends Thread{
		@Override
		public void run() {
			Map<String, Object> initParmList = new HashMap<String, Object>();
			// Arrears mode bills every record in evationlist together: each record contributes
			// only the first id of its comma list, and the fees are summed. For example, records
			// with id "17,18" fee "3" and id "20" fee "4.5" give item [17, 20] and amt 7.5, sent
			// as 750.0.
			if (WXPay.this.paySomeArrears ==true) {
				List<Integer> listItem = new ArrayList<Integer>();
				Double amt = 0.0;
				try {
					JSONArray arr = new JSONArray (evationlist);
					for (int i=0 ; i<arr.length(); i++) {
						//根据记录ID判空
						String requestId = arr.optJSONObject(i).optString("id").split(",")[0];
						listItem.add(Integer.valueOf(requestId));
						//计算所有单的钱
						amt = amt + Double.valueOf(arr.optJSONObject(i).optString("totalfees"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					errtext = "记录信息异常，请重试";
					handler.sendEmptyMessage(-1);
					return;
				}
				// The amount is multiplied by 100 before sending.
				initParmList.put("amt", amt*100);
				initParmList.put("opname",dao.queryUserByNewTime().getUserName());
				initParmList.put("item",listItem);
			}else{
				List<Integer> listItem = new ArrayList<Integer>();
				try {
					// A missing or non-numeric id ends the request with an error message.
					listItem.add(Integer.valueOf(id));
				}catch(Exception e){
					errtext = "记录信息异常，请重试";
					handler.sendEmptyMessage(-1);
					return;
				}
				// For example, money "12.5" is sent as amt 1250.0.
				initParmList.put("amt", Double.valueOf(money)*100);
				initParmList.put("opname",dao.queryUserByNewTime().getUserName());
				initParmList.put("item",listItem);
			}
			
			try {
				String result = HelperUtil.postHTTP(wxpay, initParmList);
				// The reply must carry errno "200" for success, with code_url nested inside the
				// "data" object; on any other errno its errtext is shown.
				String data =  new JSONObject(result).optString("data");
				if(new JSONObject(result).optString("errno").equals("200")){
					codeUrl = new JSONObject(data).optString("code_url");
					handler.sendEmptyMessage(1);
				}else{
					errtext = new JSONObject(result).optString("errtext");
					handler.sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errtext = "请求支付不成功,请检查网络";
				handler.sendEmptyMessage(-1);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The request thread and the receiver are both released here so neither outlives the
		// activity.
		if(getQRImageThread != null){
			getQRImageThread.interrupt();
		}
		if (wxPay_Reviver != null) {
			unregisterReceiver (wxPay_Reviver);  //注销广播接收者
		}
	}
	
	public class WXPay_Reviver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Marks the page as paid by hiding the QR code and relabelling the confirm button; the
			// routing still happens only when that button is pressed.
			if(intent.getAction().equals("WXPaySeccessReceiver")){
				wx_qrCode.setVisibility(View.GONE);
				tvwxpay.setText("微信支付成功！");
				tvwxpay.setTextSize(20);
				btnSure.setText("成功!");
			}
		}
	}
}
