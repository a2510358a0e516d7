/*
 * Collects a parking charge by scanning a customer's payment code, and opens the charge success
 * screen once the server accepts it. onCreate copies the launching intent's extras into fields,
 * labels the screen for the channel code in payWaysSet and registers a receiver. The scan button
 * opens CaptureActivity, and scanned codes come back as broadcasts. Each broadcast starts a
 * BarcodePayThread that sends the code and the amount in cents to the server, then posts a numeric
 * message to the main-thread handler based on errno and the payWays flow. The handler dismisses
 * the progress dialog, shows a toast or starts ChargeSuccessDialog with the collected extras, and
 * in most cases finishes the activity.
 */
package com.dratabex.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;
import com.zxing.android.CaptureActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import utiles.AlertDialogOther;
import utiles.OkHttpURLResponse;

/**
 * Acts as its own click listener for the three buttons and as the TextToSpeech init callback; both
 * read payWaysSet, so the channel code decides the scan label, the spoken prompt and the server
 * call.
 */
@SuppressLint("NewApi")
public class PaySMKActivity extends Activity implements View.OnClickListener, TextToSpeech.OnInitListener {
	/**
	 * Delivers scanner results and external payment-success notices while this screen exists;
	 * created and registered in onCreate, unregistered in onDestroy.
	 */
	private PayPalSuccessReceiver payPalSuccessReceiver;
	private IntentFilter intentFilter;
	private Dialog mProgressDialog;
	private Button btnBack, btnSure, btn_scanBarcode;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private RFCADao dao;
	private TextView tv_money;
	/**
	 * Mostly copies of intent extras filled by getExtra. payWays picks the post-payment flow in
	 * BarcodePayThread (getPay, paySomeArrears or getArrears), while payWaysSet is the channel
	 * code sent to the server.
	 */
	private String id, price, spaces, endtime, payWays, starttime, parkname, plates, ctimes, photourl, payway,
			payWaysSet, nowparkname;
	/**
	 * single decides whether message 17 forwards the full total or the per-visit price as
	 * totalfees; chargeway is only passed through as chway.
	 */
	private boolean single, chargeway;
	private TextView tv_paystate;
	private TextToSpeech tts;
	/**
	 * Static, so these two are shared by every instance of the activity and hold whatever the most
	 * recent getExtra call read; they are only forwarded to ChargeSuccessDialog.
	 */
	private static String receivable;
	private static String received;
	private ImageView payIcon;
	/**
	 * Amount in yuan as a decimal string from the totalfees extra; it is converted to whole cents
	 * before being sent.
	 */
	private String totalprices;
	private TextView payText;
	private String username;
	/**
	 * The launching intent, kept so the handler can still read extras such as evationlist, count,
	 * duein and getPay after onCreate.
	 */
	private Intent mIntent;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_smk);
		ExitApplication.addActivity(this);
		// Extras must be read before the views are set up, because the label, the amount text and
		// the spoken prompt all depend on them.
		getExtra();

		sharedPreferences=getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
		try {
			// onInit runs later, once the engine is ready, and speaks a prompt chosen from
			// payWaysSet.
			tts = new TextToSpeech(this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dao = RFCAApplication.instance.getRfcaDao();
		try {
			// Any exception from here on, for example a null payWaysSet or no stored user, is
			// caught below and skips the remaining view setup and receiver registration.
			username = dao.queryUserByNewTime().getUserName();
			btnBack = (Button) findViewById(R.id.btnBack);
			btnSure = (Button) findViewById(R.id.btn_pal_pay_sure);
			btn_scanBarcode = (Button) findViewById(R.id.btn_scanBarcode);
			tv_money = (TextView) findViewById(R.id.money_id);
			tv_paystate = (TextView) findViewById(R.id.paystateid);
			payText = (TextView) findViewById(R.id.payText);
			payIcon = (ImageView) findViewById(R.id.iconPay);

			payWaysSet = getIntent().getStringExtra("payWaysSet");
			Log.e("jdpay", payWaysSet + "-----");
			// Codes 8, 3, 9 and 10 each set a label and icon; any other code keeps the layout
			// defaults.
			if (payWaysSet.equals("8")) {
				payText.setText("微信收款");
				payIcon.setImageDrawable(getResources().getDrawable(R.drawable.wxzficon));
			} else if (payWaysSet.equals("3")) {
				payText.setText("支付宝收款");
				payIcon.setImageDrawable(getResources().getDrawable(R.drawable.payment_alipay));
			} else if (payWaysSet.equals("9")) {
				payText.setText("钱包码付");
				payIcon.setImageDrawable(getResources().getDrawable(R.drawable.walletpay));
			} else if (payWaysSet.equals("10")) {
				payText.setText("市民卡钱包");
				payIcon.setImageDrawable(getResources().getDrawable(R.drawable.payment_cityunion));
			}
			// One progress dialog is reused for every payment attempt: the receiver shows it
			// before a call, and the handler's result branches dismiss it.
			mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);

			// Shows the totalfees extra as given, followed by the yuan unit, without reformatting
			// the number.
			tv_money.setText(totalprices + "元");

			btnBack.setOnClickListener(this);
			btnSure.setOnClickListener(this);
			btn_scanBarcode.setOnClickListener(this);
			payPalSuccessReceiver = new PayPalSuccessReceiver();
			// AlipaySuccessReceiver reports a payment completed elsewhere for a record id; the
			// BarCodeReceiver actions carry a scanned code in the barcodenumber extra.
			intentFilter = new IntentFilter();
			intentFilter.addAction("AlipaySuccessReceiver");
			intentFilter.addAction("BarCodeReceiver");
			intentFilter.addAction("BarCodeReceiverZFB");
			intentFilter.addAction("BarCodeReceiverWX");
			intentFilter.addAction("BarCodeReceiverSMK");
			intentFilter.addAction("BarCodeReceiverQB");
			// From API 33 a runtime-registered receiver must declare whether it is exported, and
			// NOT_EXPORTED limits delivery to this app. Older versions instead require senders to
			// hold the app's broadcast permission.
			if (Build.VERSION.SDK_INT >= 33) {
				this.registerReceiver(payPalSuccessReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.registerReceiver(payPalSuccessReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("jdpay", "" + e);
		}
	}

	/**
	 * A missing string extra leaves its field null; chway defaults to false and single to true, so
	 * a caller that omits single gets the full-total behaviour in message 17.
	 */
	private void getExtra() {
		mIntent = getIntent();
		id = mIntent.getStringExtra("id");
		totalprices = mIntent.getStringExtra("totalfees");
		spaces = mIntent.getStringExtra("spaces");
		endtime = mIntent.getStringExtra("endtime");
		payWays = mIntent.getStringExtra("payWays");
		starttime = mIntent.getStringExtra("starttime");
		parkname = mIntent.getStringExtra("parkname");
		plates = mIntent.getStringExtra("plates");
		receivable = mIntent.getStringExtra("receivable");
		received = mIntent.getStringExtra("received");
		ctimes = mIntent.getStringExtra("ctimes");
		parkname = mIntent.getStringExtra("parkname");
		payway = mIntent.getStringExtra("payWays");
		photourl = mIntent.getStringExtra("photourl");
		nowparkname = mIntent.getStringExtra("nowparkname");
		chargeway = mIntent.getBooleanExtra("chway", false);
		single = mIntent.getBooleanExtra("single", true);
		payWays = mIntent.getStringExtra("payWays");
		price = mIntent.getStringExtra("price");
	}

	/**
	 * Finishes only on the first press of a held back key, ignoring auto-repeat events; returning
	 * false reports the key as not consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				finish();
			}
			break;
		}
		return false;
	}

	/**
	 * The scan button opens CaptureActivity with a QRtype label matching payWaysSet. This activity
	 * takes the scanned code only through the BarCodeReceiver broadcasts, not through
	 * onActivityResult.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btn_scanBarcode:
			// If payWaysSet holds an unknown code, no scanner is launched.
			if (payWaysSet.equals("10")) {
				Intent in = new Intent();
				in.putExtra("QRtype", "市民卡");
				in.setClass(PaySMKActivity.this, CaptureActivity.class);
				startActivity(in);
			} else if (payWaysSet.equals("8")) {
				Intent in = new Intent();
				in.putExtra("QRtype", "微信");
				in.setClass(PaySMKActivity.this, CaptureActivity.class);
				startActivity(in);
			} else if (payWaysSet.equals("3")) {
				Intent in = new Intent();
				in.putExtra("QRtype", "支付宝");
				in.setClass(PaySMKActivity.this, CaptureActivity.class);
				startActivity(in);
			} else if (payWaysSet.equals("9")) {
				Intent in = new Intent();
				in.putExtra("QRtype", "钱包码付");
				in.setClass(PaySMKActivity.this, CaptureActivity.class);
				startActivity(in);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		if (payPalSuccessReceiver != null) {
			this.unregisterReceiver(payPalSuccessReceiver);
		}
		try {
			if (tts != null) {
				tts.stop();
				tts.shutdown();
				tts = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread. An AlipaySuccessReceiver broadcast counts only when its id extra
	 * equals this screen's record id. Each barcode action shows the progress dialog and starts one
	 * BarcodePayThread for the scanned code. The action only changes the log label; the channel
	 * sent to the server still comes from payWaysSet.
	 */
	private class PayPalSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AlipaySuccessReceiver")) {
				String receiveid = intent.getStringExtra("id");
				// 当若是当前界面的id时便判断已支付成功
				if (receiveid.equals(id)) {
					// The message is queued, so the handler runs after this method returns, by
					// which time the status text below has been set.
					handler.sendEmptyMessage(5);
					tv_paystate.setText("收款成功");
					tv_paystate.setTextColor(getResources().getColor(R.color.charge_success));
				}
			}
			if (intent.getAction().equals("BarCodeReceiverSMK")) {
				String barcodenumber = intent.getStringExtra("barcodenumber");
				System.out.println("市民卡" + barcodenumber);
				Log.e("payWays", "市民卡" + barcodenumber + payWays);
				HelperUtil.customDialogShow(mProgressDialog, PaySMKActivity.this, "正在收款,请稍候...");
				new BarcodePayThread(barcodenumber).start();
			} else if (intent.getAction().equals("BarCodeReceiverWX")) {
				String barcodenumber = intent.getStringExtra("barcodenumber");
				System.out.println("微信" + barcodenumber);
				Log.e("payWays", "微信" + barcodenumber + payWays);
				HelperUtil.customDialogShow(mProgressDialog, PaySMKActivity.this, "正在收款,请稍候...");
				new BarcodePayThread(barcodenumber).start();
			} else if (intent.getAction().equals("BarCodeReceiverZFB")) {
				String barcodenumber = intent.getStringExtra("barcodenumber");
				System.out.println("支付宝" + barcodenumber);
				Log.e("payWays", "支付宝" + barcodenumber + payWays);
				HelperUtil.customDialogShow(mProgressDialog, PaySMKActivity.this, "正在收款,请稍候...");
				new BarcodePayThread(barcodenumber).start();
			} else if (intent.getAction().equals("BarCodeReceiverQB")) {
				String barcodenumber = intent.getStringExtra("barcodenumber");
				System.out.println("钱包码付" + barcodenumber);
				Log.e("payWays", "钱包码付" + barcodenumber + payWays);
				HelperUtil.customDialogShow(mProgressDialog, PaySMKActivity.this, "正在收款,请稍候...");
				new BarcodePayThread(barcodenumber).start();
			}
		}
	}

	// 聚合二维码支付
	private class BarcodePayThread extends Thread {

		/**
		 * The scanned payment code, sent to the server as authCode.
		 */
		private String dynamic_id;

		public BarcodePayThread(String str) {
			dynamic_id = str;
		}

		/**
		 * Runs off the main thread, so every UI effect goes through handler messages or
		 * runOnUiThread; the message codes posted here select the handler branch.
		 */
		public void run() {
			try {
				// Converts yuan to whole cents. Rounding matters: 0.29 * 100 is 28.999999999999996
				// in double arithmetic, and Math.round gives 29 where truncation would give 28. A
				// null or non-numeric amount throws and ends in the -1 failure message.
				Double s = (Double.parseDouble(totalprices) * 100);
				String sp = Math.round(s) + "";
				Log.e("lpl", s.intValue() + dynamic_id);

				String rs = null;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("authCode", dynamic_id);
				map.put("money", sp.trim());

				// Codes 10, 8 and 3 share the ThiredPay call with type set to the code; code 9
				// uses PayQB without a type. Any other code leaves rs null, and building a
				// JSONObject from null throws into the catch below.
				if (payWaysSet.equals("10")) {
					map.put("type", "10");
					map.put("parkingrecordids", id);
					rs = OkHttpURLResponse.ThiredPay(map, getApplication());
				} else if (payWaysSet.equals("8")) {
					map.put("type", "8");
					map.put("parkingrecordids", id);
					rs = OkHttpURLResponse.ThiredPay(map, getApplication());
				} else if (payWaysSet.equals("3")) {
					map.put("type", "3");
					map.put("parkingrecordids", id);
					rs = OkHttpURLResponse.ThiredPay(map, getApplication());
				} else if (payWaysSet.equals("9")) {
					map.put("parkingrecordids", id);
					rs = OkHttpURLResponse.PayQB(map, getApplication());
				}

				final org.json.JSONObject object = new org.json.JSONObject(rs);
				Log.e("ddff", (object.getString("errno")) + "==============" + payWaysSet + "---" + object.toString());
				// getString converts a numeric errno to text, so both 200 and "200" count as
				// success here.
				if ((object.getString("errno")).equals("200")) {
					Double d = (Double.parseDouble(totalprices) * 100);
					final int pay = (int) Math.round(d);
					String skey = pay + "";
					// Looks up a preference stored under the parking space number; "1" posts
					// success message 5 straight away, with no exit call.
					String geostate = PreferencesUtils.getString(PaySMKActivity.this, spaces);
					if (geostate.equals("1")) {
						handler.sendEmptyMessage(5);
						Log.e("jdPay", object.getString("errno") + "ssssssssss");
					} else {
						if (!TextUtils.isEmpty(payWays)) {
							Log.e("ddff", object.getString("errno") + "aaaaaaaaaaa" + payWays);
							// getPay flow: reports the vehicle's exit for this record at the
							// current time, broadcasts Message_Receivers, then posts 19 on success
							// or 20 carrying the server's errtext.
							if (payWays.equals("getPay")) {
								Map<String, Object> m = new HashMap<String, Object>();
								m.put("recordid", id);
								m.put("parkingno", spaces);
								m.put("exitTime", HelperUtil.StrToRepalce(HelperUtil.printTime()));

								final String res = OkHttpURLResponse.CarOut(m, getApplicationContext());
								final org.json.JSONObject ob = new org.json.JSONObject(res);
								// Sent whether or not the exit call succeeded.
								getApplicationContext().sendBroadcast(new Intent("Message_Receivers"));
								Log.e("jdPay", object.getString("errno") + "bbbbbbbbbbbbbbb");
								// get returns the raw parsed value, so this matches only when
								// errno came back as the string "200", not as the number 200.
								if (ob.get("errno").equals("200")) {
									handler.sendEmptyMessage(19);
								} else {
									String ss = ob.get("errtext").toString();
									Message message = new Message();
									message.what = 20;
									message.obj = ss;
									handler.sendMessage(message);
								}
							} else if (payWays.equals("paySomeArrears")) { 
								String list = mIntent.getStringExtra("evationlist");
								JSONArray ja = new JSONArray(list);
								String id = "";
								for (int i = 0; i < ja.length(); i++) {
									org.json.JSONObject ob = ja.getJSONObject(i);
									String sid = ob.getString("id");
									id += sid + ",";
								}
								id = id.substring(0, id.length() - 1);
								handler.sendEmptyMessage(17);
							} else if (payWays.equals("getArrears")) {
								int moneyp = (int) Math.round(Double.parseDouble(mIntent.getStringExtra("totalfees")) * 100);
								Log.e("rtp", "getArrears" + moneyp + "");
								Log.e("ddff", moneyp + "ssssssssss");
								Map<String, Object> t = new HashMap<String, Object>();
								t.put("money", moneyp);
								t.put("parkingrecordids", mIntent.getStringExtra("id"));
								handler.sendEmptyMessage(18);
							} else {
								handler.sendEmptyMessage(-1);
							}
						} else {
							handler.sendEmptyMessage(-1);
						}
					}

				} else {
					// errno 715 leaves the outcome open. A dialog on the UI thread lets the
					// operator choose; confirming sends data.out_trade_no to the handler as
					// message 2455, which queries the order. Other error codes post 2184 with the
					// server's errtext.
					if ((object.getString("errno")).equals("715")) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								new AlertDialogOther(PaySMKActivity.this).builder().setCancelable(false).setTitle("订单查询")
										.setMsg("请查询支付是否完成..")
										.setNegativeButton("取消", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
											}
										}).setPositiveButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													Log.e("ddff", object.getJSONObject("data").getString("out_trade_no")
															+ "");
													// getString throws if data or out_trade_no is
													// absent, so only a present but empty value reaches
													// the toast below.
													if (!TextUtils.isEmpty(
															object.getJSONObject("data").getString("out_trade_no"))) {
														Message message = new Message();
														message.obj = object.getJSONObject("data")
																.getString("out_trade_no");
														message.what = 2455;
														handler.sendMessage(message);
													} else {
														HelperUtil.TotastShow("未知错误,请核对是否付款成功", getApplication());
													}

												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}).show();

							}
						});
					} else {
						Message message = new Message();
						message.obj = (object.getString("errtext"));
						message.what = 2184;
						handler.sendMessage(message);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("jdpay", e + "-----");
				handler.sendEmptyMessage(-1);
			}

		}

	}

	private class QueryThread extends Thread {
		String id;

		public QueryThread(String id) {
			this.id = id;
		}

		public void run() {
		}
	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper. Codes 5,
	 * 19 and 18 open ChargeSuccessDialog for the getPay and getArrears flows, and 17 opens it for
	 * paySomeArrears. -1 only toasts and keeps the screen open, while 2184, 20 and 21 toast and
	 * finish.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2455:
				Log.e("ddff", msg.obj + "-----------------");

				// Shows the dialog, then runs Query for the trade number on a new thread. errno
				// 200 toasts success, posts 19 and finishes; any other errno toasts an unknown
				// result and finishes.
				String ssa = msg.obj.toString().trim();
				try {
					HelperUtil.customDialogShow(mProgressDialog, PaySMKActivity.this, "请稍候...");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Log.e("lopk", ssa + "----");
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("out_trade_no", ssa);

					// 查询订单支付状态
					new Thread(new Runnable() {

						@Override
						public void run() {
							String res = OkHttpURLResponse.Query(m, getApplication());
							if (!TextUtils.isEmpty(res)) {
								// Parsed with fastjson here, unlike the org.json parsing in
								// BarcodePayThread.
								if (JSONObject.parseObject(res).getString("errno").equals("200")) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											HelperUtil.TotastShow("支付成功", getApplication());
											handler.sendEmptyMessage(19);
											finish();
										}
									});
								
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}
								} else {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											HelperUtil.TotastShow("支付结果未知,请核对支付结果", getApplication());
											finish();
										}
									});
									
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}
								}

							}

						}
					}).start();

				} catch (Exception e) {
					Log.e("ddff", msg.obj + "-----------------" + e);
				}

				break;
			// Toasts success and finishes without opening the success dialog.
			case 2457:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("付款成功", PaySMKActivity.this);
				finish();
				break;
			case -1:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("付款失败,请联系管理员", PaySMKActivity.this);
				break;
			case 2184:// 根据返回报文
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// The toast text is the server's errtext carried in msg.obj.
				HelperUtil.TotastShow(msg.obj.toString(), PaySMKActivity.this);
				finish();
				break;
			case 21:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("支付失败", getApplicationContext());
				finish();
				break;
			// Success for the getPay flow. It refreshes the charge list through a
			// ChargeListUpdateReceiver broadcast, then opens ChargeSuccessDialog with cardType
			// taken from payWaysSet: 10 gives HZCARD, 8 WX, 3 ZFB and 9 WALLET.
			case 5:
				try {
					HelperUtil.TotastShow("收款成功", getApplicationContext());
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					getApplicationContext().sendBroadcast(new Intent("ChargeListUpdateReceiver"));
					Intent intent = new Intent(PaySMKActivity.this, ChargeSuccessDialog.class);
					intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
					// Defaults to true when the launching intent has no getPay extra.
					intent.putExtra("getPay", mIntent.getBooleanExtra("getPay", true));
					intent.putExtra("payWays", "getPay");
					
					if (payWaysSet.equals("10")) {
						intent.putExtra("cardType", "HZCARD");
					} else if (payWaysSet.equals("8")) {
						intent.putExtra("cardType", "WX");
					}else if (payWaysSet.equals("3")) {
						intent.putExtra("cardType", "ZFB");
					}else if (payWaysSet.equals("9")) {
						intent.putExtra("cardType", "WALLET");
					}
					intent.putExtra("totalfees", mIntent.getStringExtra("totalfees"));
					intent.putExtra("starttime", starttime);
					intent.putExtra("endtime", endtime);
					intent.putExtra("parkname", parkname);
					intent.putExtra("id", id);
					intent.putExtra("plates", plates);
					intent.putExtra("spaces", spaces);
					intent.putExtra("received", received);
					intent.putExtra("receivable", receivable);
					Thread.sleep(500);

					MainFragmentActivity.setChargeDetailReturn("0");// 返回到停车场列表(不要进入到详情页)
					startActivity(intent);
					finish();
				} catch (Exception e) {
					Log.e("rtp", "--" + e);
				}
				break;
			

			case 17:// 补缴管理中的补缴收费成功
				try {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					Intent intent = new Intent(PaySMKActivity.this, ChargeSuccessDialog.class);
					Log.e("", "a----3----ctimes=" + ctimes);
					intent.putExtra("chway", chargeway);
					intent.putExtra("ctimes", ctimes);
					intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
					// 如果是单次的收费标准停车场
					if (single) {
						// 则把补缴应付的全部费用都传递到订单详情界面
						intent.putExtra("totalfees", totalprices);
					}
					// 否则,是多次的收费标准停车场
					else {
						// 则把异次停车的单价传递到订单详情界面
						intent.putExtra("totalfees", price);
					}
					intent.putExtra("single", single);
					intent.putExtra("spaces", spaces);
					intent.putExtra("plates", plates);
					intent.putExtra("starttime", starttime);
					intent.putExtra("endtime", endtime);
					intent.putExtra("parkname", parkname);
					intent.putExtra("payway", payway);
					intent.putExtra("photourl", photourl);
					intent.putExtra("nowparkname", nowparkname);
					// count, evationlist and duein are forwarded unchanged from the launching
					// intent.
					String count = mIntent.getStringExtra("count");
					intent.putExtra("evationlist", mIntent.getStringExtra("evationlist"));
					intent.putExtra("count", count);
					intent.putExtra("paySomeArrears", true);
					intent.putExtra("payWays", "paySomeArrears");
					
					if (payWaysSet.equals("10")) {
						intent.putExtra("cardType", "HZCARD");
					} else if (payWaysSet.equals("8")) {
						intent.putExtra("cardType", "WX");
					}else if (payWaysSet.equals("3")) {
						intent.putExtra("cardType", "ZFB");
					}else if (payWaysSet.equals("9")) {
						intent.putExtra("cardType", "WALLET");
					}
					
					intent.putExtra("duein", mIntent.getStringExtra("duein"));
					intent.putExtra("receivable", receivable);
					// This second put under receivable replaces the first, so the dialog gets the
					// received extra under the receivable key.
					intent.putExtra("receivable", mIntent.getStringExtra("received"));
					// allPrice always carries the full total, while totalfees above holds the
					// per-visit price when single is false.
					intent.putExtra("allPrice", totalprices);
					intent.putExtra("plates", plates);
					Log.e("b------1------", "chargeway=" + chargeway + "  ids[0]=+ids[0]" + "  totalprices="
							+ totalprices + "  spaces=" + spaces + "  plates=" + plates + "  starttime=" + starttime
							+ "  endtime=" + endtime + "  parkname=" + parkname + "  payway=" + payway + "  photourl="
							+ photourl);
					MainFragmentActivity.setChargeDetailReturn("0");// 返回到停车场列表(不要进入到详情页)

					startActivity(intent);
					finish();
				} catch (Exception e) {
					Log.e("rtp", "--" + e);
				}
				break;
			case 18:// 被动补缴收费成功
				try {
					HelperUtil.TotastShow("收款成功", getApplicationContext());
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					// Same extras as message 19, but flagged as the getArrears flow and with no
					// charge-list refresh broadcast.
					Intent intent = new Intent(PaySMKActivity.this, ChargeSuccessDialog.class);
					intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
					intent.putExtra("getArrears", mIntent.getBooleanExtra("getArrears", true));
					intent.putExtra("payWays", "getArrears");
					if (payWaysSet.equals("10")) {
						intent.putExtra("cardType", "HZCARD");
					} else if (payWaysSet.equals("8")) {
						intent.putExtra("cardType", "WX");
					}else if (payWaysSet.equals("3")) {
						intent.putExtra("cardType", "ZFB");
					}else if (payWaysSet.equals("9")) {
						intent.putExtra("cardType", "WALLET");
					}
					intent.putExtra("totalfees", mIntent.getStringExtra("totalfees"));
					intent.putExtra("starttime", starttime);
					intent.putExtra("endtime", endtime);
					intent.putExtra("parkname", parkname);
					intent.putExtra("id", id);
					intent.putExtra("plates", plates);
					intent.putExtra("spaces", spaces);
					intent.putExtra("received", received);
					intent.putExtra("receivable", receivable);

					MainFragmentActivity.setChargeDetailReturn("0");// 返回到停车场列表(不要进入到详情页)
					startActivity(intent);
					finish();
				} catch (Exception e) {
					Log.e("rtp", "--" + e);
				}
				break;
			// Reached after a successful getPay exit call or a confirmed order query; it sends the
			// same extras as message 5.
			case 19:
				try {
					HelperUtil.TotastShow("收款成功", getApplicationContext());
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					getApplicationContext().sendBroadcast(new Intent("ChargeListUpdateReceiver"));
					Intent intent = new Intent(PaySMKActivity.this, ChargeSuccessDialog.class);
					intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
					intent.putExtra("getPay", mIntent.getBooleanExtra("getPay", true));
					intent.putExtra("payWays", "getPay");
					if (payWaysSet.equals("10")) {
						intent.putExtra("cardType", "HZCARD");
					} else if (payWaysSet.equals("8")) {
						intent.putExtra("cardType", "WX");
					}else if (payWaysSet.equals("3")) {
						intent.putExtra("cardType", "ZFB");
					}else if (payWaysSet.equals("9")) {
						intent.putExtra("cardType", "WALLET");
					}
					intent.putExtra("totalfees", mIntent.getStringExtra("totalfees"));
					intent.putExtra("starttime", starttime);
					intent.putExtra("endtime", endtime);
					intent.putExtra("parkname", parkname);
					intent.putExtra("id", id);
					intent.putExtra("plates", plates);
					intent.putExtra("spaces", spaces);
					intent.putExtra("received", received);
					intent.putExtra("receivable", receivable);
					Thread.sleep(500);

					MainFragmentActivity.setChargeDetailReturn("0");// 返回到停车场列表(不要进入到详情页)
					startActivity(intent);
					finish();
				} catch (Exception e) {
					Log.e("rtp", "--" + e);
				}

				break;
			// Shows the exit call's errtext; the payment itself had already returned 200 when this
			// message is sent.
			case 20:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				String s = msg.obj.toString();
				HelperUtil.TotastShow(s, getApplicationContext());
				finish();
				break;
			}
		};
	};

	/**
	 * Speaks a prompt matching payWaysSet once the engine reports success. QUEUE_FLUSH drops any
	 * speech still queued, and an unknown code speaks an empty string.
	 */
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			if (tts != null) {
				tts.setLanguage(Locale.CHINA);
			}
			try {
				String s = "";
				if (payWaysSet.equals("10")) { 
					s="请扫描市民卡二维码";
				} else if (payWaysSet.equals("8")) {
					s="请扫描微信二维码";
				}else if (payWaysSet.equals("3")) {
					s="请扫描支付宝二维码";
				}else if (payWaysSet.equals("9")) {
					s="请扫描钱包码";
				}
				if (tts != null) {
					tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
				}
			} catch (Exception e) {

			}
		}
	}
}
