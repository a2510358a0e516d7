/*
 * Confirms a cash parking payment and reports it to the server. The activity reads the fee,
 * parking and record details from the launching intent, shows the amount and speaks a prompt
 * through TextToSpeech. Tapping OK starts a PayThread, which picks a server call from the
 * "payWays" extra and posts a numeric result code to the handler. The handler runs on the UI
 * thread, dismisses the progress dialog, and then either shows a failure toast or opens
 * ChargeSuccessDialog with the collected extras and finishes. Fields filled in getExtra are read
 * later by both PayThread and the handler, so getExtra must run before anything else.
 */
package com.dratabex.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;

@SuppressLint("NewApi")
public class CashConfirmActivity extends Activity implements View.OnClickListener,
		TextToSpeech.OnInitListener {
	/**
	 * id holds the parking record id or ids sent as "parkingrecordids"; payWays chooses which
	 * PayThread branch runs ("getPay", "paySomeArrears" or "getArrears").
	 */
	private String id, payWays;
	private Button btnBack, btnOk;
	private boolean ifQury;
	private String errno;
	private String totalprices, starttime, endtime, username, payway,
			photourl, parkname, spaces, plates, nowparkname;
	/**
	 * These fields are static, so they are shared by every instance of this activity; each
	 * getExtra call overwrites receivable, received and parkinglotno.
	 */
	private static String state, receivable, received, carLeave, parkID, parkinglotno;
	private static String PayList = null;
	
	private RFCADao dao;
	private SharedPreferences sharedPreferences;
	private boolean printState = false;
	private Dialog dialog;
	/**
	 * Keeps the most recently started payment thread, so that a later OK tap can interrupt it
	 * before starting a new one.
	 */
	private PayThread payThread;
	private TextView tv_money;
	private Intent mIntent;
	private TextToSpeech tts;
	private String price;
	private boolean chargeway;
	private String ctimes;
	/**
	 * When single is true, the success screen receives totalprices as "totalfees"; when it is
	 * false, it receives price.
	 */
	private boolean single;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getExtra runs before init because init reads totalprices, chargeway and parkname.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_cash);
		ExitApplication.addActivity(this);
		getExtra();
		init();
	}

	private void getExtra() {
		mIntent = getIntent();
		id=mIntent.getStringExtra("id");
		totalprices = mIntent.getStringExtra("totalfees");
		payWays = mIntent.getStringExtra("payWays");
		// single defaults to true when the extra is absent.
		single = mIntent.getBooleanExtra("single", true);
		// 图片路徑
		photourl = mIntent.getStringExtra("filePath");
		// 车位號
		spaces = mIntent.getStringExtra("spaces");
		// 停车结束时间
		endtime = mIntent.getStringExtra("endtime");
		// chargeway comes from the "chway" extra and defaults to false; init uses it to choose
		// where parkID comes from.
		chargeway=mIntent.getBooleanExtra("chway", false);
		//车牌
		plates=mIntent.getStringExtra("plates");
		ctimes=mIntent.getStringExtra("ctimes");
		// 停车开始时间
		starttime = mIntent.getStringExtra("starttime");
		// 停车场名称
		parkname = mIntent.getStringExtra("parkname");
		payway = mIntent.getStringExtra("payWays");
		// photourl is read again from the "photourl" extra, so this value replaces the "filePath"
		// value assigned above.
		photourl = mIntent.getStringExtra("photourl");
		nowparkname = mIntent.getStringExtra("nowparkname");
		price=mIntent.getStringExtra("price");
		receivable=mIntent.getStringExtra("receivable");
		received=mIntent.getStringExtra("received");
		parkinglotno=mIntent.getStringExtra("parkinglotno");
	}

	private void init() {
		// The file is opened private to this app.
		sharedPreferences = getSharedPreferences("rfca_config",
				Context.MODE_PRIVATE);
		printState = ConfigUtil.isPrintEnabled();
		// The engine starts asynchronously; onInit is called later with its status.
		tts = new TextToSpeech(this, this);
		dao = RFCAApplication.instance.getRfcaDao();
		// The operator name comes from the user record that the DAO returns as the newest one.
		username = dao.queryUserByNewTime().getUserName();
		btnBack = (Button)findViewById(R.id.btnBack);
		btnOk = (Button) findViewById(R.id.cash_btn_ok);
		tv_money = (TextView) findViewById(R.id.money_id);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		// For example, a totalfees extra of "12.5" is shown as "12.5元".
		tv_money.setText(totalprices + "元");
		if(chargeway || ifQury) {
			parkID=parkinglotno;
		}else {
			parkID = dao.queryParklotIDByUsername(dao.queryUserByNewTime().getUserName());
		}
		parkID=dao.queryParklotID(parkname);
		// A single dialog is created here and reused as the progress indicator for every payment
		// attempt.
		dialog = new Dialog(this, R.style.theme_dialog_alert);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of the back key finishes the activity, so held-key repeats are
		// ignored; the method returns false in every case.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.cash_btn_ok:
			// The progress dialog stays visible until the handler dismisses it in response to a
			// result code.
			HelperUtil.customDialogShow(dialog, this, "正在结算...");
			if (payThread != null) {
				payThread.interrupt();
			}
			payThread = new PayThread();
			payThread.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Performs the network calls off the UI thread. It reports through handler codes: 19 or 20 for
	 * "getPay", 17 or 21 for "paySomeArrears", 18 or 21 for "getArrears", and -1 for an unknown
	 * mode or any exception.
	 */
	private class PayThread extends Thread {
		@Override
		public void run() {
			// When payWays is null or empty, no request is sent and no message is posted.
			if (!TextUtils.isEmpty(payWays)) {
				try {
					// 将金额单位元换算成分
					Double ms = Double.parseDouble(totalprices) * 100;
					// Example: "12.345" becomes 1234.5, Math.round gives 1235, and "1235" is sent.
					// A null or non-numeric totalprices throws, and the catch below reports -1.
					int pay = (int) Math.round(ms);
					String monetP = pay + "";
					if (payWays.equals("getPay")) {// 补交离场前金额
						Map<String, Object> params = new HashMap<>();
						params.put("money", monetP.trim());
						params.put("parkingrecordids", id);
						// 车位相关信息
						JSONObject ob = new JSONObject(
								OkHttpURLResponse
										.CashPay(params, getApplicationContext()));
						// A per-space flag stored under the space number decides the flow. For "1"
						// only the payment is made; for any other value, a successful payment is
						// followed by a CarOut departure call.
						String geostate = PreferencesUtils.getString(CashConfirmActivity.this,spaces);
						Log.e("ssqwe",ob.optString("errno")+geostate+spaces);
						if(geostate.equals("1")) {
							//支付款成功
							if (ob.optString("errno").equals("200")) {
								// Code 19 opens the success screen. Code 20 carries the server's
								// errtext as msg.obj, which the handler shows as a toast.
								handler.sendEmptyMessage(19);
							} else {
								String s = ob.optString("errtext").toString();
								Message message = new Message();
								message.what = 20;
								message.obj = s;
								handler.sendMessage(message);
							}
						}else {
							if (ob.optString("errno").equals("200")) {
								//离场
								Map<String, Object> params1 = new HashMap<>();
								params1.put("recordid", id);
								params1.put("parkingno", spaces);
								// The exit time is the current time, formatted by the HelperUtil
								// helpers.
								params1.put("exitTime", HelperUtil.StrToRepalce(HelperUtil.printTime()));
								// 车位相关信息
								JSONObject ob1 = new JSONObject(
										OkHttpURLResponse
												.CarOut(params1, getApplicationContext()));
								// The departure counts as complete only when CarOut also returns
								// errno "200"; otherwise its errtext is reported through code 20.
								if (ob1.optString("errno").equals("200")) {
									handler.sendEmptyMessage(19);
								} else {
									String s = ob1.optString("errtext").toString();
									Message message = new Message();
									message.what = 20;
									message.obj = s;
									handler.sendMessage(message);
								}
							} else {
								String s = ob.optString("errtext").toString();
								Message message = new Message();
								message.what = 20;
								message.obj = s;
								handler.sendMessage(message);
							}
						}

					} else if (payWays.equals("paySomeArrears")) {// 扣费支付
						// 车位记录
						String list=mIntent.getStringExtra("evationlist");
						JSONArray ja=new JSONArray(list);
						String id="";
						for(int i=0;i<ja.length();i++){
							JSONObject ob=ja.getJSONObject(i);
							String sid=ob.getString("id");
							id = id+sid+",";
						}
						//去掉最后面的","分隔符
						String lastID = id.substring(0, id.length()-1);
						String fristID=mIntent.getStringExtra("parkingid");
						Map<String, Object> params = new HashMap<>();
						params.put("money", monetP.trim());
						params.put("parkingrecordids", lastID);
						// 车位相关扣费
						JSONObject ob = new JSONObject(
								OkHttpURLResponse
										.CashPay(params, getApplicationContext()));
						// Success posts code 17, which opens the success screen in partial-arrears
						// mode; any other errno posts the generic failure code 21.
						if (ob.optString("errno").equals("200")) {
						    handler.sendEmptyMessage(17);
						} else {
							handler.sendEmptyMessage(21);
						}
					} else if (payWays.equals("getArrears")) {// 缴纳欠费
						// This reconverts totalfees from the intent instead of reusing monetP, and
						// it is sent as an Integer rather than a String. It rounds the same
						// way.
						int moneyp=(int) Math.round(Double.parseDouble(getIntent().getStringExtra("totalfees")) * 100);
						Log.e("rtp","getArrears"+moneyp);
						Map<String, Object> params = new HashMap<>();
						params.put("money", moneyp);
						// The record id is read straight from the intent, and the amount is sent
						// as the numeric moneyp.
						params.put("parkingrecordids", mIntent.getStringExtra("id"));
						// 车位相关扣费
						JSONObject ob = new JSONObject(
								OkHttpURLResponse
										.CashPay(params, getApplicationContext()));
						if (ob.optString("errno").equals("200")) {
							handler.sendEmptyMessage(18);
						} else {
							handler.sendEmptyMessage(21);
						}
					} else {
						// Any payWays value not matched above is treated as a failed collection.
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
			try {
				tts.speak("请确认收款", TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 *  handler故名思意，在哪个线程初始化，就处理哪个线程的消息
	 *  这里初始化于UI线程，所以处理UI线程消息
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Every branch that leaves this screen first dismisses the progress dialog, so it does
			// not outlive the activity.
			switch (msg.what) {
				case -1:// 收款失败
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    HelperUtil.TotastShow("收款失败", getApplicationContext());
                    // A failed collection still sends the "Message_Receivers" broadcast, as
                    // success code 19 also does.
                    sendBroadcast(new Intent("Message_Receivers"));
                    break;
                case 0:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    HelperUtil.TotastShow("请联系管理员", getApplicationContext());
                    break;
                case 1:
                    try {
						if (dialog != null) {
							dialog.dismiss();
						}
						Intent intent = new Intent(CashConfirmActivity.this, ChargeSuccessDialog.class);
						Log.e("", "a----3----ctimes=" + ctimes);
						intent.putExtra("chway", chargeway);
						intent.putExtra("ctimes", ctimes);
						intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
						// The success screen shows the single-record total or the per-record
						// price, depending on the "single" extra.
						if (single) {
							intent.putExtra("totalfees", totalprices);
						} else {
							intent.putExtra("totalfees", price);
						}
						intent.putExtra("single", single);
						intent.putExtra("spaces", spaces);
						// "evation" is taken from the static state field, which nothing in this
						// class assigns.
						intent.putExtra("evation", state);
						intent.putExtra("plates", plates);
						intent.putExtra("starttime", starttime);
						intent.putExtra("endtime", endtime);
						intent.putExtra("parkname", parkname);
						intent.putExtra("payway", payway);
						intent.putExtra("photourl", photourl);
						intent.putExtra("nowparkname", nowparkname);
						intent.putExtra("receivable", receivable);
						intent.putExtra("received", getIntent().getStringExtra("received"));
						Log.e("b------1------", "chargeway=" + chargeway + "  ids[0]=+ids[0]  totalprices=" + totalprices + "  spaces=" + spaces + "  plates=" + plates + "  starttime=" + starttime
								 + "  endtime=" + endtime + "  parkname=" + parkname + "  payway=" + payway + "  photourl=" + photourl);
						// The sleep blocks the UI thread for one second before the success screen
						// opens.
						Thread.sleep(1000);
						MainFragmentActivity.setChargeDetailReturn("0");
						startActivity(intent);
						// Finishing here means going back from the success screen does not return
						// to this confirmation.
						finish();
                    }catch(Exception e){
					    e.printStackTrace();
                   	Log.e("rtp", ""+e);
                    }
                    break;
                // Builds the same base extras as the single-payment case, then adds the arrears
                // list, count, "duein", "cardType" "XJ" and "allPrice", so the success screen can
                // show the partial-arrears payment.
                case 17:// 扣费
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(CashConfirmActivity.this, ChargeSuccessDialog.class);
                        Log.e("", "a----3----ctimes=" + ctimes);
                        intent.putExtra("chway", chargeway);
                        intent.putExtra("ctimes", ctimes);
                        intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
                        if (single) {
                            intent.putExtra("totalfees", totalprices);
                        } else {
                            intent.putExtra("totalfees", price);
                        }
                        intent.putExtra("single", single);
                        intent.putExtra("spaces", spaces);
                        intent.putExtra("evation", state);
                        intent.putExtra("plates", plates);
                        intent.putExtra("starttime", starttime);
                        intent.putExtra("endtime", endtime);
                        intent.putExtra("parkname", parkname);
                        intent.putExtra("payway", payway);
                        intent.putExtra("photourl", photourl);
                        intent.putExtra("nowparkname", nowparkname);
                        String count = mIntent.getStringExtra("count");
                        intent.putExtra("evationlist", mIntent.getStringExtra("evationlist"));
						intent.putExtra("count",count);
                        intent.putExtra("paySomeArrears", true);
						intent.putExtra("payWays","paySomeArrears");
						intent.putExtra("cardType", "XJ");
                        // "duein" and "count" are passed on unchanged from the launching intent.
                        intent.putExtra("duein", mIntent.getStringExtra("duein"));
                        intent.putExtra("receivable", receivable);
                        intent.putExtra("received", getIntent().getStringExtra("received"));
                        intent.putExtra("allPrice", totalprices);
                        intent.putExtra("plates", plates);
                        Log.e("b------1------", "chargeway=" + chargeway + "  ids[0]=+ids[0]  totalprices=" + totalprices + "  spaces=" + spaces + "  plates=" + plates + "  starttime=" + starttime
								+ "  endtime=" + endtime + "  parkname=" + parkname + "  payway=" + payway + "  photourl=" + photourl);
                        Thread.sleep(1000);
                        MainFragmentActivity.setChargeDetailReturn("0");
                        startActivity(intent);
                        finish();
                    }catch(Exception e){
						Log.e("rtp", "--"+e);
                    }
                    break;
				// The arrears success screen receives the raw "totalfees" string from the intent,
				// not the converted fen value that was sent to the server.
				case 18:// 欠费
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
						Intent intent = new Intent(CashConfirmActivity.this, ChargeSuccessDialog.class);
						intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
						// "getArrears" defaults to true when the launching intent lacks it.
						intent.putExtra("getArrears", mIntent.getBooleanExtra("getArrears",true));
						intent.putExtra("payWays","getArrears");
						intent.putExtra("cardType", "XJ");
						intent.putExtra("totalfees",mIntent.getStringExtra("totalfees"));
						intent.putExtra("starttime", starttime);
						intent.putExtra("endtime", endtime);
						intent.putExtra("parkname", parkname);
						//添加收费记录ID
						intent.putExtra("id", id);
						intent.putExtra("plates", plates);
						intent.putExtra("spaces",spaces);
						intent.putExtra("received", received);
						intent.putExtra("receivable", receivable);
						// The pause here is half a second, shorter than the one-second pause in
						// the other success branches.
						Thread.sleep(500);
						MainFragmentActivity.setChargeDetailReturn("0");
						startActivity(intent);
						finish();
					}catch(Exception e){
						Log.e("rtp", "--"+e);
					}
					break;
				// Here the toast and broadcast come before the success screen opens; the "getPay"
				// extra defaults to true.
				case 19:// 收费成功,离场
					try {
						HelperUtil.TotastShow("收款成功", getApplicationContext());
						if (dialog != null) {
							dialog.dismiss();
						}
						// The broadcast is sent through the application context, unlike the -1
						// branch, which uses the activity's sendBroadcast.
						getApplicationContext().sendBroadcast(
								new Intent("Message_Receivers"));
						Intent intent = new Intent(CashConfirmActivity.this, ChargeSuccessDialog.class);
						intent.putExtra("tag", PublicConstant.ChargeCashSuccessDialogTag);
						intent.putExtra("getPay", mIntent.getBooleanExtra("getPay",true));
						intent.putExtra("payWays","getPay");
						intent.putExtra("cardType", "XJ");
						intent.putExtra("totalfees",mIntent.getStringExtra("totalfees"));
						intent.putExtra("starttime", starttime);
						intent.putExtra("endtime", endtime);
						intent.putExtra("parkname", parkname);
						intent.putExtra("id", id);
						intent.putExtra("plates", plates);
						intent.putExtra("spaces",spaces);
						intent.putExtra("received", received);
						intent.putExtra("receivable", receivable);
						Thread.sleep(500);
						MainFragmentActivity.setChargeDetailReturn("0");
						startActivity(intent);
						finish();
					}catch(Exception e){
						Log.e("rtp", "--"+e);
					}
					break;
				case 20:
					// 收费失败
					if (dialog != null) {
						dialog.dismiss();
					}
					// msg.obj is the server's errtext. optString returns "" when the field is
					// missing, so the toast can be blank.
					String s = msg.obj.toString();
					HelperUtil.TotastShow(s, getApplicationContext());
					break;
				// Code 21 is the generic failure for the "paySomeArrears" and "getArrears"
				// branches, which do not show server text.
				case 21:
					if (dialog != null) {
						dialog.dismiss();
					}
					HelperUtil.TotastShow("支付失败", getApplicationContext());
					break;
				default:
					break;
			}
		}
	};
}
