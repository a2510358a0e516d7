/*
 * Shows the charge details for one parking space record and lets the operator settle it. onCreate
 * fills the screen from Intent extras and preferences. A background GetAccountThread then asks the
 * billing service for the amounts and posts message 1 to the handler, which calls setAccountFees
 * to speak the parking time and fee and to set the amount fields and buttons. From there the pay
 * button hands over to PrePaymentActivity1, the no-pay button opens PaymentNoPayDialog, a
 * "NOPayReceiver" broadcast starts PayThread to send a pay or leave request, and the car-out
 * button runs carOut. Worker threads mostly report back through handler message codes, and the
 * static amount and state fields are shared by every instance and reset in init.
 */
package com.dratabex.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.bluetoothprinter.BluetoothPrinterActivity;
import com.dratabex.bluetoothprinter.BluetoothPrinterDialog;
import com.dratabex.charge.model.TimeDF;
import com.dratabex.db.RFCADao;
import com.dratabex.snap.SnapLItemShowPhotoActivity;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;

public class ChargeDetailsActivity extends Activity implements View.OnClickListener,
		TextToSpeech.OnInitListener {
	/**
	 * Full endpoint URLs, rebuilt in onCreate from the current server address; pay is the target
	 * of PayThread's pay request.
	 */
	private static String carLeave;
	private static String pay;
	private TextToSpeech tts;// 语音朗读
	/**
	 * Fee rule read from preferences in init; a stored -1 falls back to rule 1.
	 */
	private static int chargerule = 1;
	/**
	 * receivable, received, duein and state are static, so they outlive one screen and are shared
	 * by every instance. init resets them, so a new screen starts from this network-failure text
	 * until billing succeeds. goCharge compares receivable against this exact text to tell whether
	 * billing ever came back.
	 */
	private static String receivable = "网络故障,请联系通讯运营商";
	private static String received = "网络故障,请联系通讯运营商";
	private static String duein = "网络故障,请联系通讯运营商";
	private static String duein1 = "网络故障,请联系通讯运营商";
	/**
	 * "1" until getAccountFees2 gets errno 200 with id 0x8881, then "0"; setAccountFees shows the
	 * billed amounts only for "0" and reports billing failure otherwise.
	 */
	private static String state = "1";
	private static String OperateURL = null;
	private RFCADao dao;
	private TextView tv_parkname, tv_spaces, tv_starttime, tv_endtime,
			tv_totalhour, tv_spacestate, tv_plates, tv_price, tv_payway,
			tv_time, tv_payway_title, tv_payinfo, tv_duein, tv_should_charge,
			tv_beyond_time, tv_beyond_time_title, tv_received, tv_totalfees,
			tv_platestitle, tv_should_charge_title, charge_received,
			charge_duein;
	private Button btnPhoto, btnSure, btnNopay, btn_car_out, btnPrinter,
			btnBack;
	private Dialog dialog;
	private String parkinglotno;
	private String parkname;
	private String spaces;
	private String starttime;
	private String endtime;
	private String time;
	private String totalprices;
	private String spacestate;
	private String chargestate;
	private String payway;
	private String photourl;
	private String plates;
	private String id;
	/**
	 * Runs getAccountFees2 off the main thread; onCreate interrupts any earlier one before
	 * starting a new one.
	 */
	private GetAccountThread getAccountThread;
	/**
	 * Amount in 元 used for the spoken message and totalprices; taken from duein after successful
	 * billing, or from the totalfees extra when chargeway is set.
	 */
	private double total = 0;
	private String username;
	private String totalfees;
	private String ver;
	/**
	 * Raw duein string from the billing response, before the divide by 100, forwarded to
	 * PrePaymentActivity1 as payMoney.
	 */
	private String pay_money;
	private boolean printState = false; // 打印是否开启
	private RelativeLayout cashLayout;
	private NoPayReceiver noPayReceiver;
	private IntentFilter intentFilter;
	/**
	 * From the "chway" extra; when true, totals come from the totalfees extra and PayThread takes
	 * the lot number from the parkinglotno extra instead of the logged-in user's lot.
	 */
	private boolean chargeway;
	private SharedPreferences sharedPreferences;
	/**
	 * From the "ifQury" extra; when true the no-pay button is hidden whatever the space's mode.
	 */
	private boolean ifQury = false;
	/**
	 * JSON array from the "evationlist" extra; when present, init sums its fees into totalprices
	 * and joins its ids into id.
	 */
	private String evationlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_details);
		ExitApplication.addActivity(this);
		// TextToSpeech starts asynchronously and reports back through onInit, which sets the
		// Chinese locale; speech in setAccountFees relies on that having finished.
		tts = new TextToSpeech(ChargeDetailsActivity.this, this);
		dao = RFCAApplication.instance.getRfcaDao();
		sharedPreferences = getSharedPreferences("rfca_config",
				Context.MODE_PRIVATE);
		// Endpoints are built on every create, so a changed server address takes effect the next
		// time this screen opens.
		carLeave = OkHttpURLResponse.getServerAddress()
				+ HttpURLUtil.CarLeave;
		pay = OkHttpURLResponse.getServerAddress() + HttpURLUtil.pay;
		ver = HelperUtil.getVersionCode(this);
		// init must run before the dialog and thread below, because it assigns dialog, spaces,
		// starttime and endtime, which both of them read.
		init();
		// The loading dialog covers the billing request. Pressing back dismisses it and, if no fee
		// or state text has been set yet, marks all three amounts as failed and leaves only the
		// car-out button visible.
		HelperUtil.customDialogShows(dialog, this, "获取收费金额中....",
				new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (null != dialog) {
								Log.e("saaas", "Could not initialize TextToSpeech.");

								dialog.dismiss();
								if (TextUtils.isEmpty(tv_should_charge.getText()
										.toString())
										|| TextUtils.isEmpty(tv_spacestate
												.getText())) {
									tv_should_charge.setText("计费不成功");
									charge_received.setText("计费不成功");
									charge_duein.setText("计费不成功");
									btnNopay.setVisibility(View.INVISIBLE);
									btnSure.setVisibility(View.INVISIBLE);
									btn_car_out.setVisibility(View.VISIBLE);
								}
							}
						}
						return false;
					}
				});

		if (getAccountThread != null)
			getAccountThread.interrupt();
		getAccountThread = new GetAccountThread();
		getAccountThread.start();
		// Per-space mode flag stored under the space number; init labels "1" as geomagnetic mode
		// (地磁模式) and anything else as manual mode.
		String geostate = PreferencesUtils.getString(ChargeDetailsActivity.this, spaces);
		// When the space's "yueka" preference is "1", both pay buttons are hidden and car-out
		// shows only outside mode "1". This runs after init, so it overrides the buttons init
		// chose.
		if (!TextUtils.isEmpty(PreferencesUtils.getString(
				getApplicationContext(), spaces + "yueka")) && PreferencesUtils.getString(
				getApplicationContext(), spaces + "yueka").equals("1")) {
			if (geostate.equals("1")) {
				btnSure.setVisibility(View.GONE);
				btnNopay.setVisibility(View.GONE);
				btn_car_out.setVisibility(View.GONE);
			} else {
				btnSure.setVisibility(View.GONE);
				btnNopay.setVisibility(View.GONE);
				btn_car_out.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Finds the views, registers the NOPayReceiver, copies Intent extras into fields and sets
	 * texts and visibility by mode, bind flag and chargestate. Everything sits in one try, so an
	 * exception part-way leaves the later views untouched and is only logged.
	 */
	private void init() {
		try {
			// Resetting the static amounts keeps a previous record's values from showing if this
			// record's billing fails.
			duein = "网络故障,请联系通讯运营商";
			receivable = "网络故障,请联系通讯运营商";
			received = "网络故障,请联系通讯运营商";
			state = "1";
			cashLayout = (RelativeLayout) findViewById(R.id.toll_payment_cash);
			btnSure = (Button) findViewById(R.id.btn_payment_sure);
			btnNopay = (Button) findViewById(R.id.btn_payment_no);
			btn_car_out = (Button) findViewById(R.id.btn_car_out);
			tv_received = (TextView) findViewById(R.id.tv_received);
			charge_received = (TextView) findViewById(R.id.charge_received);
			tv_duein = (TextView) findViewById(R.id.tv_duein);
			charge_duein = (TextView) findViewById(R.id.charge_duein);

			cashLayout.setOnClickListener(this);
			btnSure.setOnClickListener(this);
			btnNopay.setOnClickListener(this);
			btn_car_out.setOnClickListener(this);
			printState = ConfigUtil.isPrintEnabled();
			noPayReceiver = new NoPayReceiver();
			intentFilter = new IntentFilter();
			intentFilter.addAction("NOPayReceiver");
			// From Android 13 (TIRAMISU) the receiver is registered as not exported; on older
			// versions a sender must hold the ReceiverConstant.APP_BROADCAST permission. onDestroy
			// unregisters it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(noPayReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(noPayReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
			}
			id = getIntent().getStringExtra("id");
			evationlist = getIntent().getStringExtra("evationlist");
			// flagISNull is used as a presence test here: the parse runs only when it returns
			// true. Example: entries with totalfees "2" and "3.5" and ids "a" and "b" give id
			// "a,b," and totalprices "5.5"; handler case 4 and PayThread later split that list on
			// commas. A non-numeric totalfees throws and ends init through the outer catch.
			if (HelperUtil.flagISNull(evationlist)) {
				id = "";
				JSONArray jsonArray = new JSONArray(evationlist);
				double prices = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					String total = jsonArray.optJSONObject(i).optString("totalfees");
					prices += Double.parseDouble(total);
					id = id + jsonArray.optJSONObject(i).optString("id") + ",";
				}
				totalprices = String.valueOf(prices);
			}
			btnBack = (Button) findViewById(R.id.btn_charge_details_Back);
			tv_parkname = (TextView) findViewById(R.id.charge_details_parkName);
			tv_spaces = (TextView) findViewById(R.id.charge_details_spaces);
			tv_plates = (TextView) findViewById(R.id.charge_details_Plates);
			tv_totalfees = (TextView) findViewById(R.id.charge_details_totalfees);
			tv_time = (TextView) findViewById(R.id.charge_details_time);
			tv_spacestate = (TextView) findViewById(R.id.charge_details_spacestate);
			tv_payway = (TextView) findViewById(R.id.charge_details_payWay);
			tv_payway_title = (TextView) findViewById(R.id.tv_payment_id);
			tv_price = (TextView) findViewById(R.id.tv_price_id);
			tv_starttime = (TextView) findViewById(R.id.charge_details_starttime);
			tv_endtime = (TextView) findViewById(R.id.charge_details_endtime);
			tv_totalhour = (TextView) findViewById(R.id.charge_details_totalTime);
			tv_beyond_time = (TextView) findViewById(R.id.tv_beyond_time);
			tv_payinfo = (TextView) findViewById(R.id.tv_paymsg_id);
			tv_beyond_time_title = (TextView) findViewById(R.id.beyond_time_id);
			tv_should_charge = (TextView) findViewById(R.id.tv_should_charge);
			tv_should_charge_title = (TextView) findViewById(R.id.should_charge_id);
			btnPhoto = (Button) findViewById(R.id.btn_charge_details_photo);
			btnPrinter = (Button) findViewById(R.id.btn_charge_printer);
			tv_platestitle = (TextView) findViewById(R.id.tv_plates_id);
			sharedPreferences = getSharedPreferences("rfca_config",
					Context.MODE_PRIVATE);
			dao = RFCAApplication.instance.getRfcaDao();
			// User of the newest login row; its name is also written into every log entry below.
			username = dao.queryUserByNewTime().getUserName();
			parkname = getIntent().getStringExtra("parkname");
			starttime = HelperUtil.StrToDate(getIntent().getStringExtra("starttime"));
			endtime = HelperUtil.StrToDate(getIntent().getStringExtra("endtime"));
			// A missing end time is replaced by the current time from printTime, so the record is
			// billed up to now.
			if (!HelperUtil.flagISNull(endtime))
				endtime = HelperUtil.printTime();
			spaces = getIntent().getStringExtra("spaces");
			plates = getIntent().getStringExtra("plates");
			chargeway = getIntent().getBooleanExtra("chway", false);
			ifQury = getIntent().getBooleanExtra("ifQury", false);
			String geostate = PreferencesUtils.getString(
					ChargeDetailsActivity.this, spaces);
			PreferencesUtils.getBoolean(ChargeDetailsActivity.this, "card"
					+ spaces);
			// The space's stored mode and its "card" bind flag choose which of the pay and no-pay
			// buttons show; each branch logs its choice under the "结算" tag for later tracing.
			if (ifQury) {
				btnNopay.setVisibility(View.INVISIBLE);
			} else {
				if (PreferencesUtils
						.getString(ChargeDetailsActivity.this, spaces).equals(
								"1")) {
					if (PreferencesUtils.getBoolean(ChargeDetailsActivity.this, "card" + spaces)) { // 地磁模式有绑卡功能,两个按钮都隐藏
						btnNopay.setVisibility(View.INVISIBLE);
						btnSure.setVisibility(View.INVISIBLE);
						HelperUtil.writeLog("车位:" + spaces + "车牌:" + plates
								+ "有地磁有绑卡，两个按钮同时隐藏", "结算", dao
								.queryUserByNewTime().getUserName());
					} else { // 地磁模式无绑卡功能,显示一键付款按钮,隐藏未付款按钮
						btnNopay.setVisibility(View.INVISIBLE);
						btnSure.setVisibility(View.VISIBLE);
						HelperUtil.writeLog("车位:" + spaces + "车牌:" + plates
								+ "有地磁无绑卡，隐藏未付款按钮", "结算", dao
								.queryUserByNewTime().getUserName());
					}
				} else {
					if (PreferencesUtils
							.getBoolean(ChargeDetailsActivity.this, "card"
									+ spaces)) { // 车检器有绑卡功能,显示离场按钮,隐藏一键付款按钮
						btnNopay.setVisibility(View.VISIBLE);
						btnSure.setVisibility(View.INVISIBLE);
						// With a bound card in manual mode, the no-pay button is relabeled 离场, and
						// its click still opens PaymentNoPayDialog.
						btnNopay.setText("离场");
						HelperUtil.writeLog("车位:" + spaces + "车牌:" + plates
								+ "无地磁有绑卡，隐藏付款按钮，未付款按钮改为离场按钮", "结算", dao
								.queryUserByNewTime().getUserName());
						String platesType = PreferencesUtils.getString(
								ChargeDetailsActivity.this, "platesType"
										+ spaces);
						// Plate types 111 and 112 keep the pay button hidden, and the stored type
						// is removed once read.
						if (platesType.equals("111")
								|| platesType.equals("112")) {
							btnSure.setVisibility(View.INVISIBLE);
							PreferencesUtils.removeKey(
									ChargeDetailsActivity.this, "platesType"
											+ spaces);
						}
					} else { // 车检器无绑卡功能,两个按钮都显示
						btnNopay.setVisibility(View.VISIBLE);
						btnSure.setVisibility(View.VISIBLE);
						HelperUtil.writeLog("车位:" + spaces + "车牌:" + plates
								+ "无地磁无绑卡，两个按钮同时显示", "结算", dao
								.queryUserByNewTime().getUserName());
					}
				}
			}

			totalfees = getIntent().getStringExtra("totalfees");
			time = getIntent().getStringExtra("time");
			spacestate = getIntent().getStringExtra("spacestate");
			chargestate = getIntent().getStringExtra("chargestate");
			payway = getIntent().getStringExtra("payway");
			photourl = getIntent().getStringExtra("photourl");
			parkinglotno = getIntent().getStringExtra("parkinglotno"); // 停车场编号
			// This dialog is shown by onCreate and by the receiver and dismissed by the handler,
			// so it must exist before onCreate calls customDialogShows.
			this.dialog = new Dialog(this, R.style.theme_dialog_alert);
			btnBack.setOnClickListener(this);
			btnPhoto.setOnClickListener(this);
			btnPrinter.setOnClickListener(this);
			Log.e("sqw", "a------1---chargeway=" + chargeway);

			// Payment method and overtime fields are hidden when chargestate is null, empty, the
			// text "null", or 1, 4 or 5.
			if (chargestate == null || chargestate.equals("")
					|| chargestate.equals("null") || chargestate.equals("1")
					|| chargestate.equals("5") || chargestate.equals("4")) {
				tv_payinfo.setVisibility(View.INVISIBLE);
				tv_payway.setVisibility(View.INVISIBLE);
				tv_payway_title.setVisibility(View.INVISIBLE);
				tv_beyond_time_title.setVisibility(View.INVISIBLE);
			}
			// The print button is set only for chargestate 0, 2 or 3, and shows only when
			// ConfigUtil reports printing enabled.
			if (HelperUtil.flagISNull(chargestate) && (chargestate.equals("0")
					|| chargestate.equals("2") || chargestate.equals("3"))) {
				printState = ConfigUtil.isPrintEnabled();
				if (printState) {
					btnPrinter.setVisibility(View.VISIBLE); // 打开打印按钮
				} else {
					btnPrinter.setVisibility(View.INVISIBLE); // 隐藏打印按钮
				}
			}

			if (chargestate != null && chargestate.equals("-1")) {
				tv_payway_title.setVisibility(View.GONE);
			}
			// The photo button stays visible only when photourl has a file name after its last
			// slash that is neither empty nor the text "null"; for example ".../snap/" hides it.
			if (HelperUtil.flagISNull(photourl)) {
				String photoname = photourl.substring(photourl.lastIndexOf("/") + 1);
				if (photoname.equals("null") || photoname.equals("")
						|| photoname == null)
					btnPhoto.setVisibility(View.INVISIBLE);
			} else
				btnPhoto.setVisibility(View.INVISIBLE);

			// Without a park name extra, the name is looked up in the database by space number.
			if (HelperUtil.flagISNull(parkname)) {
				tv_parkname.setText(parkname);
			} else {
				tv_parkname.setText(dao.queryParknameBySpaces(spaces));
			}
			if (!HelperUtil.flagISNull(starttime)) {
				tv_starttime.setText("没有查到开始时间,请联系管理员");
			} else if (starttime.length() < 17)
				tv_starttime.setText(starttime);
			else
				tv_starttime.setText(starttime);

			tv_spaces.setText(spaces);
			if (HelperUtil.flagISNull(totalfees))
				tv_totalfees.setText(totalfees + "元");
			// chargestate codes map to the status text: 0 免费, 2 已缴费, 1 超时, 3 and 4 未付款, 5 逃费, -1
			// 误操作. For 0 and 2 the payment method is shown; for 5 the end time is shown only if
			// present.
			if (HelperUtil.flagISNull(chargestate)) {
				if (chargestate.equals("0")) {
					tv_spacestate.setText("免费");
					if (endtime.length() < 17)
						tv_endtime.setText(endtime);
					else
						tv_endtime.setText(endtime);
					tv_payway.setVisibility(View.VISIBLE);
					tv_payway_title.setVisibility(View.VISIBLE);
				}
				if (chargestate.equals("2")) {
					tv_spacestate.setText("已缴费");
					if (endtime.length() < 17)
						tv_endtime.setText(endtime);
					else
						tv_endtime.setText(endtime);
					tv_payway.setVisibility(View.VISIBLE);
					tv_payway_title.setVisibility(View.VISIBLE);
				}
				if (chargestate.equals("1")) {
					tv_spacestate.setText("超时");
					if (endtime.length() < 17)
						tv_endtime.setText(endtime);
					else
						tv_endtime.setText(endtime);
				}
				if (chargestate.equals("3")) {
					tv_spacestate.setText("未付款");
					if (endtime.length() < 17)
						tv_endtime.setText(endtime);
					else
						tv_endtime.setText(endtime);
				}
				if (chargestate.equals("4")) {
					tv_spacestate.setText("未付款");
					if (endtime.length() < 17)
						tv_endtime.setText(endtime);
					else
						tv_endtime.setText(endtime);
				}
				if (chargestate.equals("5")) {
					tv_spacestate.setText("逃费");
					if (HelperUtil.flagISNull(endtime))
						if (endtime.length() < 17)
							tv_endtime.setText(endtime);
						else
							tv_endtime.setText(endtime);
				}
				if (chargestate.equals("-1")) {
					tv_spacestate.setText("误操作");
					tv_endtime.setText(endtime);
					tv_payway.setVisibility(View.INVISIBLE);
					tv_payway_title.setVisibility(View.INVISIBLE);
				}
			} else
				tv_endtime.setText(endtime);

			if (HelperUtil.flagISNull(payway)) {
				// payway must parse as an integer; otherwise Integer.valueOf throws and the rest
				// of init is skipped by the outer catch.
				tv_payway.setText(PublicConstant.getPaywayName(Integer
						.valueOf(payway)));
			}

			// Total parking time is worked out from the start time and the end time as displayed
			// and written into tv_totalhour; a failure here is logged and init goes on.
			try {
				HelperUtil.timeDifference(starttime, tv_endtime.getText().toString()
						.trim(), tv_totalhour);
			} catch (Exception e) {
				Log.e("oo", "--" + e + "--");
			}
			// A saved tag name for the plate is appended in red through HTML: plate "A1" with tag
			// "VIP" shows A1(VIP) with the bracketed part red.
			if (HelperUtil.flagISNull(plates)) {
				String tagName = PreferencesUtils.getString(
						getApplicationContext(), plates + "tagName");
				if (HelperUtil.flagISNull(tagName)) {
					String platesAndTagName = plates + "<font color='#FF0000'>"
							+ "(" + tagName + ")" + "</font>";
					tv_plates.setText(Html.fromHtml(platesAndTagName));
				} else {
					tv_plates.setText(plates);
				}
			} else {
				tv_platestitle.setVisibility(View.GONE);
			}
			chargerule = PreferencesUtils.getInt(ChargeDetailsActivity.this,
					"chargerule");
			if (chargerule == -1)
				chargerule = 1;
			// Without a stored mode the operator is told to refresh before settling and both pay
			// buttons are hidden; otherwise the space number gets its mode suffix.
			if(!HelperUtil.flagISNull(geostate)) {
				Dialog dialog = new Dialog(this, R.style.theme_dialog_alert);
				HelperUtil.customDialogShow2(dialog, this, "未获取到地磁状态，刷新后再结算");
				btnNopay.setVisibility(View.INVISIBLE);
				btnSure.setVisibility(View.INVISIBLE);
				HelperUtil.writeLog("车位:" + spaces + "车牌:" + plates
						+ "未获取到地磁状态", "结算", dao
						.queryUserByNewTime().getUserName());
			} else if (geostate.equals("1")) {
				tv_spaces.setText(spaces+ " (地磁模式)");
			}
			else {
				tv_spaces.setText(spaces+ " (手动模式)");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("oo", e + "11");
		}

	}

	@SuppressLint("NewApi")
	private void getAccountFees2() {
		try {
			String parklotID = dao.queryParklotIDByUsername(dao
					.queryUserByNewTime().getUserName());
			// If the database has no lot for the user, the lot number saved in preferences is
			// used.
			if (parklotID == null)
				parklotID = PreferencesUtils.getString(ChargeDetailsActivity.this,
						"Parkinglotno");

			Map<String, Object> m = new HashMap<String, Object>();
			m.put("parkingno", spaces);
			m.put("starttime",
					HelperUtil.DateConvertString2(HelperUtil.StringConvertDate(starttime)));
			m.put("endtime", HelperUtil.DateConvertString2(HelperUtil.StringConvertDate(endtime)));
			// ctype "1" is sent only when the space's carType preference is 1; any other stored
			// value sends "0".
			if (PreferencesUtils.getInt(ChargeDetailsActivity.this, "carType"
					+ spaces) == 1) {
				m.put("ctype", "1");
			} else {
				m.put("ctype", "0");
			}
			List<Map<String, Object>> list = new ArrayList<>();
			list.add(m);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("parkinglotno", parklotID);
			map.put("arraybill", list);
			Log.e("xup", list.toString() + "starttime--"
					+ HelperUtil.DateConvertString2(HelperUtil.StringConvertDate(starttime)));

			String result = OkHttpURLResponse.Billing(map,
					getApplicationContext());
			Log.e("ssdd", "1111111111111s---5--receviable=" + result);

			// An empty reply marks billing as failed on screen and hides both pay buttons.
			if (TextUtils.isEmpty(result)) {
				dialog.dismiss();
				tv_should_charge.setText("计费不成功");
				tv_spacestate.setText("计费不成功");
				btnNopay.setVisibility(View.INVISIBLE);
				btnSure.setVisibility(View.INVISIBLE);
			} else {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("errno").equals("200") && jsonObject.getString("id").equals("0x8881")) {
					state = "0";
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					JSONObject json = jsonArray.getJSONObject(0);
					// Amounts arrive in the smallest unit and are divided by 100: duein "350"
					// becomes "3.5", while pay_money keeps "350". A missing or non-numeric field
					// makes Double.valueOf throw, which lands in the catch below with the same
					// failure display.
					receivable = String.valueOf((Double.valueOf(json.optString("receivable")) / 100));
					received = String.valueOf((Double.valueOf(json.optString("received")) / 100));
					duein = String.valueOf((Double.valueOf(json.optString("duein")) / 100));
					pay_money = json.optString("duein");
				} else {
					HelperUtil.TotastShow("获取数据失败", getApplicationContext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ssdd", "1111111111111s---5--receviable=" + e);
			dialog.dismiss();
			tv_should_charge.setText("计费不成功");
			tv_spacestate.setText("计费不成功");
			btnNopay.setVisibility(View.INVISIBLE);
			btnSure.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called by the handler on the main thread once billing returns. Checks the parking span,
	 * picks the total, builds and speaks a message, then sets the amount fields and buttons from
	 * state, received, receivable and duein.
	 */
	private void setAccountFees(String stime, String etime) {
		try {
			// The span is taken from stime and the endtime field.
			TimeDF model = HelperUtil.getTimeDf(stime, endtime);
			if (model.getDay() > 0) {
				// Over 30 days the record is not billed: after a 2 second pause a worker asks the
				// server to delete the record by id. A positive "result" posts message 3, which
				// marks the record in the database and closes the screen; an exception posts -1.
				if (model.getDay() > 30) {
					HelperUtil.customDialogShow(dialog, this, "时间差太大,不能结算,系统正在处理...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								Map<String, Object> map = new HashMap<>();
								map.put("recordid", id);
								String res = OkHttpURLResponse.DeleteRecord(map,
										getApplicationContext());
								int jsonObj;
								JSONObject jsonObject = new JSONObject(res);
								jsonObj = jsonObject.optInt("result");
								if (jsonObj > 0) {
									handler.sendEmptyMessage(3);
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(-1);
							}
						}
					}).start();
					return;
				}
			} else {
				// Under one day, a span of zero hours and zero minutes or less shows a clock
				// warning, hides both buttons and stops before any speech.
				if (model.getHour() <= 0 && model.getMin() <= 0) {
					HelperUtil
							.TotastShow(
									"时间差小于等于0分钟,可能停车时间太短或请检查手持机时间是否设置正确或联系管理员",
									ChargeDetailsActivity.this);
					btnNopay.setVisibility(View.INVISIBLE);
					btnSure.setVisibility(View.INVISIBLE);
					return;
				}
			}
			Log.e("", "s-----5-----receivable=" + receivable);

			// After successful billing, total is duein in 元; duein "3.5" gives total 3.5.
			if (state.equals("0")) {
				Log.e("", "s-----6-----state=" + state);
				total = Double.valueOf(duein);
				charge_received
						.setText((Double.valueOf(received) / 100) + "元");
				charge_duein.setText((Double.valueOf(duein) / 100) + "元");
			}
			Object args = null;
			System.out.printf(String.valueOf("-------" + total + "-------"), args);
			Log.e("", "a-------chargeway=" + chargeway);
			// With chargeway, the totalfees extra replaces that total.
			if (chargeway) {
				total = Double.valueOf(getIntent().getStringExtra("totalfees"));
			}
			Log.e("", "a-------total=" + total);
			String msg = "停车时间:";

			// For an overtime record (chargestate 1) the earlier payment in totalfees is
			// subtracted: total 10 and totalfees "4" give totalprices "6.0", and the message adds
			// 上次缴费:4. A negative result warns and returns before speaking.
			if (HelperUtil.flagISNull(chargestate) && chargestate.equals("1")
					&& HelperUtil.flagISNull(totalfees)) {
				total -= Double.parseDouble(totalfees);
				totalprices = String.valueOf(total);
				if (total < 0.0) {
					HelperUtil.TotastShow("当前超时记录有问题,请联系管理员!",
							ChargeDetailsActivity.this);
					return;
				}
				// Leading zero units are dropped from the spoken time: 0 days, 2 hours, 5 minutes
				// reads 停车时间:2小时5分,应收款:… .
				if (model.getDay() > 0) { // 天
					if (HelperUtil.flagISNull(totalfees) && Double.parseDouble(totalfees) > 0) {
						msg = msg + model.getDay() + "天" + model.getHour()
								+ "小时" + model.getMin() + "分,上次缴费:" + totalfees
								+ ",应收款:" + totalprices + "元";
					} else {
						msg = msg + model.getDay() + "天" + model.getHour()
								+ "小时" + model.getMin() + "分,应收款:" + totalprices
								+ "元";
					}

				} else if (model.getHour() > 0) { // 小时
					if (HelperUtil.flagISNull(totalfees) && Double.parseDouble(totalfees) > 0) {
						msg = msg + model.getHour() + "小时" + model.getMin()
								+ "分,上次缴费:" + totalfees + ",应收款:" + totalprices
								+ "元";
					} else {
						msg = msg + model.getHour() + "小时" + model.getMin()
								+ "分,应收款:" + totalprices + "元";
					}
				} else {
					if (HelperUtil.flagISNull(totalfees) && Double.parseDouble(totalfees) > 0) {
						msg = msg + model.getMin() + "分,上次缴费:"
								+ totalfees + ",应收款:" + totalprices + "元";
					} else {
						msg = msg + model.getMin() + "分,应收款:" + totalprices
								+ "元";
					}
				}
			} else {
				// Outside the overtime case, totalprices is simply the chosen total.
				totalprices = String.valueOf(total);

				if (model.getDay() > 0) {
					msg = msg + model.getDay() + "天" + model.getHour()
							+ "小时" + model.getMin() + "分,应收款:" + totalprices
							+ "元";
				} else if (model.getHour() > 0) { // 小时
					msg = msg + model.getHour() + "小时" + model.getMin()
							+ "分,应收款:" + totalprices + "元";
				} else {
					msg = msg + model.getMin() + "分,应收款:" + totalprices + "元";
				}
			}
			// QUEUE_FLUSH discards anything still queued; the second speak inside the log call
			// restarts the same message.
			tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
			Log.e("xxxyy", "      =---"
					+ tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null));

			// When received equals receivable the record counts as paid: duein becomes "0", the
			// pay button hides, the state text reads 已缴费 and the payment method fields are
			// removed.
			if (Double.valueOf(received).doubleValue() == Double.valueOf(receivable).doubleValue()) {
				duein = "0";
				btnSure.setVisibility(View.INVISIBLE);
				HelperUtil.writeLog("车位:" + spaces + "车牌:" + plates
						+ "已缴费，隐藏付款按钮", "结算", dao.queryUserByNewTime()
						.getUserName());
				tv_spacestate.setText("已缴费");
				tv_payway.setVisibility(View.GONE);
				tv_payway_title.setVisibility(View.GONE);
			}
			Log.e("ssdd", "s---state--state=" + state + "---------" + state);
			// state "0" shows the billed receivable, received and duein; any other state shows
			// billing failure, hides both buttons and logs it.
			if (state.equals("0")) {
				if (state.equals("-1")) {
					tv_should_charge.setText("计费不成功");
					btnNopay.setVisibility(View.INVISIBLE);
					btnSure.setVisibility(View.INVISIBLE);
					HelperUtil.writeLog("车位:" + spaces + "车牌:" + plates
							+ "计费失败，隐藏两个按钮", "结算", dao.queryUserByNewTime()
							.getUserName());
				} else {
					tv_should_charge.setText(receivable + "元");
					charge_received.setText(received + "元");
					charge_duein.setText(duein + "元");
				}
			} else {
				tv_should_charge.setText("计费不成功");
				btnNopay.setVisibility(View.INVISIBLE);
				btnSure.setVisibility(View.INVISIBLE);
				HelperUtil.writeLog("车位:" + spaces + "车牌:" + plates
						+ "计费失败，隐藏两个按钮", "结算", dao.queryUserByNewTime()
						.getUserName());
			}

			// The pay button stays only while duein is above zero.
			if (Double.valueOf(duein) > 0) {

			} else {
				btnSure.setVisibility(View.INVISIBLE);
			}
			tv_payinfo.setVisibility(View.INVISIBLE);
			tv_beyond_time_title.setVisibility(View.INVISIBLE);
			tv_beyond_time.setVisibility(View.INVISIBLE);
			if (!totalprices.equals("") && !totalprices.equals("null")) {
				tv_should_charge.setVisibility(View.VISIBLE);
			} else {
				tv_should_charge.setVisibility(View.INVISIBLE);
			}
			tv_should_charge_title.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Billing worker: calls getAccountFees2, waits 150 ms, re-formats endtime through
	 * DateConvertString when duein parses as a non-negative number, then posts message 1 so
	 * setAccountFees runs on the main thread. If duein still holds the failure text,
	 * Double.valueOf throws, duein is set to that text again and -1 is posted, so setAccountFees
	 * is not reached.
	 */
	private class GetAccountThread extends Thread {
		@Override
		public void run() {
			try {
				String Stime = HelperUtil.printTime();
				getAccountFees2();
				Thread.sleep(150);
				Log.e("oo", "--" + duein + "--" + duein1);
				if (Double.valueOf(duein) >= 0) {
					Calendar c = Calendar.getInstance();
					c.setTime(HelperUtil.StringConvertDate(endtime));
					int minute = 0;
					c.add(Calendar.MINUTE, minute);
					Date d = c.getTime();
					String endtime1 = HelperUtil.DateConvertString(d);
					endtime = endtime1;
				}
				String Etime = HelperUtil.printTime();
				Date Edate = HelperUtil.StringConvertDate(Etime);
				Date Sdate = HelperUtil.StringConvertDate(Stime);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(Sdate);
				calendar.add(Calendar.SECOND, 5);
				Date Sdate2 = calendar.getTime();
				if (Edate.compareTo(Sdate2) > 0) {
				}
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				Log.e("ssdd", "" + e);
				e.printStackTrace();
				duein = "网络故障,请联系通讯运营商";

				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Created on the main thread, so its cases run there; it turns the workers' message codes into
	 * dialog dismissal, database updates, toasts and navigation.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 1: billing finished; closes the loading dialog and shows the fees against the
			// displayed end time.
			case 1:
				Log.e("ssdd", "22222222222222---5--receviable=" + duein);
				if (null != dialog) {
					dialog.dismiss();
				}

				setAccountFees(starttime, tv_endtime.getText().toString().trim());
				break;
			case 2:
				HelperUtil.TotastShow("离开时间不能小于开始时间",
						ChargeDetailsActivity.this);
				break;
			// 3: the record of an over-30-day span was deleted on the server; marks it in the
			// database, tells MainFragmentActivity to return "0" and closes.
			case 3:
				if (null != dialog) {
					dialog.dismiss();
				}
				dao.updateSpaceStateNOByID(id);
				HelperUtil.TotastShow("处理成功！",
						getApplicationContext());
				MainFragmentActivity.setChargeDetailReturn("0");
				finish();
				break;
			// 4: leave accepted with returned state "2". Splits id on commas ("a,b," yields a and
			// b), clears the space's notifications and marks each record. A receipt screen opens
			// only when printing is enabled and the space has a bound card.
			case 4:
				if (null != dialog) {
					dialog.dismiss();
				}
				String[] ids = id.split(",");
				dao.delNotify(spaces);
				for (int i = 0; i < ids.length; i++) {
					dao.updateSpaceStateNOByID(ids[i]);
				}
				HelperUtil.TotastShow("成功！",
						getApplicationContext());
				if (printState && PreferencesUtils.getBoolean(ChargeDetailsActivity.this, "card" + spaces, false)) {
					Intent intent = new Intent(ChargeDetailsActivity.this,
							BluetoothPrinterDialog.class);
					intent.putExtra("bind", PreferencesUtils.getBoolean(
							ChargeDetailsActivity.this, "card" + spaces));
					intent.putExtra("spaces", spaces);
					intent.putExtra("evation", state);
					intent.putExtra("id", id);
					intent.putExtra("plates", plates);
					intent.putExtra("starttime", starttime);
					intent.putExtra("endtime", endtime);
					intent.putExtra("parkname", parkname);
					String payway = "";
					// Receipt payment name from the bound card info: more than 10 characters names
					// 市民卡, otherwise 城建卡. Without card info, plate type 111 names 包年包月 with a
					// total of "0", and any other type names 车牌绑定 with totalprices.
					String cardInfo = PreferencesUtils
							.getString(ChargeDetailsActivity.this, "cardInfo"
									+ spaces);

					if (PreferencesUtils.getBoolean(ChargeDetailsActivity.this, "card" + spaces, false)) {
						if (HelperUtil.flagISNull(cardInfo)) {
							if(cardInfo.length()>10){
								 payway="市民卡";
							}else {
								 payway="城建卡";
							}
							intent.putExtra("totalfees", totalprices);
						} else {
							String platesType = PreferencesUtils.getString(
									ChargeDetailsActivity.this, "platesType"
											+ spaces);
							if (platesType.equals("111")) {
								payway="包年包月";
								intent.putExtra("totalfees", "0");
							} else {
								if (platesType.equals("112")) {
									payway="车牌绑定";
									intent.putExtra("totalfees", totalprices);
								} else {
									intent.putExtra("totalfees", totalprices);
									payway="车牌绑定";
								}
							}
						}
					} else { // 不绑卡
						intent.putExtra("totalfees", totalprices);
					}
					
					intent.putExtra("payway", payway);
					intent.putExtra("photourl", photourl);
					startActivity(intent);
					// The bind flag is cleared after the receipt screen starts, so the next record
					// on this space begins unbound.
					PreferencesUtils.putBoolean(ChargeDetailsActivity.this, "card" + spaces, false);
					finish();
				} else {
					MainFragmentActivity.setChargeDetailReturn("0");
					startActivity(new Intent(ChargeDetailsActivity.this,
							MainFragmentActivity.class));
					finish();
				}
				break;
			// 5: PayThread's pay command succeeded. The receipt total is totalprices with
			// chargeway, duein after successful billing without it, and totalprices when billing
			// failed.
			case 5:
				if (null != dialog) {
					dialog.dismiss();
				}
				dao.delNotify(spaces);
				if (printState) {
					Intent intent = new Intent(ChargeDetailsActivity.this,
							BluetoothPrinterDialog.class);
					intent.putExtra("bind", PreferencesUtils.getBoolean(
							ChargeDetailsActivity.this, "card" + spaces));
					intent.putExtra("spaces", spaces);
					intent.putExtra("evation", state);
					intent.putExtra("plates", plates);
					intent.putExtra("starttime", starttime);
					intent.putExtra("endtime", endtime);
					intent.putExtra("parkname", parkname);
					if (state.equals("0")) {
						if (chargeway) {
							intent.putExtra("totalfees", totalprices);
						} else {
							intent.putExtra("totalfees", duein);
						}
					} else
						intent.putExtra("totalfees", totalprices);
					intent.putExtra("payway", "城建卡");
					intent.putExtra("photourl", photourl);
					startActivity(intent);
					finish();
				} else {
					MainFragmentActivity.setChargeDetailReturn("0");
					startActivity(new Intent(ChargeDetailsActivity.this,
							MainFragmentActivity.class));
					finish();
				}
				break;
			// -1: failure; msg.obj carries the server's errtext when PayThread sets it, otherwise
			// a network hint is shown.
			case -1:
				String errtext = (String) msg.obj;
				if (null != dialog) {
					dialog.dismiss();
				}
				if (HelperUtil.flagISNull(errtext))
					HelperUtil.TotastShow(errtext, getApplicationContext());
				else {
					HelperUtil.TotastShow("请求不成功，请检查网络后重试",
							getApplicationContext());
				}
				break;
			// 19 and 20 come from carOut; both close the screen, 20 after a failure toast.
			case 19:
				HelperUtil.TotastShow("离场成功",
						getApplicationContext());
				finish();
				break;
			case 20:
				HelperUtil.TotastShow("离场失败,请检查网络是否正常",
						getApplicationContext());
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 付费离场
	 */
	private class PayThread extends Thread {
		/**
		 * Started by NoPayReceiver. Sends either a pay command or a leave request for this space
		 * and reports through the handler; on the leave path with returned state other than "2" it
		 * updates the database and navigates itself.
		 */
		@Override
		public void run() {
			try {
				// Geomagnetic mode with a bound card sends a "pay" envelope to the pay URL; every
				// other case sends a leave request through OkHttpURLResponse.CarOut.
				if (PreferencesUtils.getBoolean(ChargeDetailsActivity.this, "card" + spaces)
						&& PreferencesUtils.getString(
								ChargeDetailsActivity.this, spaces).equals("1")) {// 地磁模式有绑卡
					String parklotID = "";
					// The lot number comes from the user's database row unless chargeway is set,
					// then from the parkinglotno extra; a null lot falls back to the preference.
					if (!chargeway) {
						parklotID = dao.queryParklotIDByUsername(dao
								.queryUserByNewTime().getUserName());
					} else {
						parklotID = parkinglotno;
					}

					if (parklotID == null)
						parklotID = PreferencesUtils.getString(
								ChargeDetailsActivity.this, "Parkinglotno");
					Map<String, String> map = new HashMap<String, String>();
					map.put("tno", "");
					map.put("type", "101");
					// money is in the smallest unit: duein "3.5" sends "350.0". The static
					// receivable is overwritten with the same scaled value, so it no longer holds
					// the 元 amount from billing.
					if (state.equals("0")) {

							if (chargeway) {
								map.put(
										"money",
										String.valueOf(Double.valueOf(totalprices) * 100));
								receivable = String.valueOf(Double
										.valueOf(totalprices) * 100); // 应收款
									
							} else {
								map.put("money",
										String.valueOf(Double.valueOf(duein) * 100));
								receivable = String.valueOf(Double
										.valueOf(duein) * 100); // 应收款
							}
					
					} else {
						map.put("money",
								String.valueOf(Double.valueOf(totalprices) * 100));
						if (receivable == null) {
							receivable = String.valueOf(Double
									.valueOf(totalprices) * 100); // 应收款
						}
					}
					map.put("receivable", receivable);

					map.put("creater", dao.queryUserByNewTime().getUserName());
					map.put("parkinglotno", parklotID);
					map.put("parkingno", spaces);
					map.put("parkingrecordid",
							dao.queryChargeBySpaces(spaces).getId());
					map.put("intime",
							HelperUtil.DateConvertString2(HelperUtil.StringConvertDate(starttime)));
					map.put("endtime",
							HelperUtil.DateConvertString2(HelperUtil.StringConvertDate(endtime)));
					map.put("payer", "手持机缴费");
					Map<String, Object> jsonObj2 = null;
					jsonObj2 = new HashMap<String, Object>();
					jsonObj2.put("data", map);
					jsonObj2.put("cmd", "pay");
					if (PreferencesUtils.getBoolean(ChargeDetailsActivity.this,
							"card" + spaces)) {
						jsonObj2.put("bind", "1");
					}

					jsonObj2.put("token", "");
					jsonObj2.put("dev", "P" + parklotID);
					jsonObj2.put("id", "1");
					jsonObj2.put("ver", ver);
					// errno 200 posts message 5 for the receipt step; any other errno posts -1
					// with the server's errtext.
					String result = HelperUtil.postHTTP(pay,
							jsonObj2);
					Log.e("", "leave----------jsonObj2=" + jsonObj2);
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optString("errno").equals("200")) {
						handler.sendEmptyMessage(5);
					} else {
						android.os.Message message = handler.obtainMessage();
						message.what = -1;
						message.obj = new JSONObject(result)
								.optString("errtext");
						message.sendToTarget();
					}
				} else {
					String parklotID = "";
					if (!chargeway) {
						parklotID = dao.queryParklotIDByUsername(dao
								.queryUserByNewTime().getUserName());
					} else {
						parklotID = parkinglotno;
					}
					Log.e("", "leave----------parklotID=" + parklotID);
					if (parklotID == null)
						parklotID = PreferencesUtils.getString(
								ChargeDetailsActivity.this, "Parkinglotno");

					Log.e("", "leave----------parklotID=" + parklotID);
					// Leave request fields: car type, user, lot, space, record id of the space's
					// current charge, entry time and exit time in the DateConvertString2 format.
					Map<String, Object> map = new HashMap<String, Object>();
					if (PreferencesUtils.getInt(ChargeDetailsActivity.this,
							"carType" + spaces) == 1) {
						map.put("ctype", "1");
					} else {
						map.put("ctype", "0");
					}
					map.put("username", dao.queryUserByNewTime().getUserName());
					map.put("parkinglotno", parklotID);
					map.put("parkingno", spaces);
					map.put("parkingrecordid",
							dao.queryChargeBySpaces(spaces).getId());
					map.put("intime",
							HelperUtil.DateConvertString2(HelperUtil.StringConvertDate(starttime)));
					map.put("exitTime",
							HelperUtil.DateConvertString2(HelperUtil.StringConvertDate(endtime)));
					Map<String, Object> jsonObj2 = null;
					jsonObj2 = new HashMap<>();
					jsonObj2.put("data", map);
					jsonObj2.put("cmd", "leave");
					if (PreferencesUtils.getBoolean(ChargeDetailsActivity.this,
							"card" + spaces)) {
						jsonObj2.put("bind", "1");
					}
					jsonObj2.put("token", "");
					jsonObj2.put("dev", "P" + parklotID);
					jsonObj2.put("id", "1");
					jsonObj2.put("ver", ver);
					String result = OkHttpURLResponse.CarOut(map, getApplicationContext());
					Log.e("", "leave----------jsonObj2=" + jsonObj2);
					JSONObject jsonObject = new JSONObject(result);
					// On errno 200 the returned data's state decides: anything but "2" marks every
					// record in id, clears notifications and the bind flag and returns to
					// MainFragmentActivity; "2" hands off to handler message 4, which may print a
					// receipt.
					if (jsonObject.optString("errno").equals("200")) {
						JSONObject jsonObj = new JSONObject(
								jsonObject.optString("data"));
						String state = jsonObj.optString("state");
						if (!state.equals("2")) {
							String[] ids = id.split(",");
							dao.delNotify(spaces);
							for (int i = 0; i < ids.length; i++) {
								dao.updateSpaceStateNOByID(ids[i]);
							}
							dao.delNotify(spaces);
							PreferencesUtils.putBoolean(
									ChargeDetailsActivity.this, "card"
											+ spaces, false);
							MainFragmentActivity.setChargeDetailReturn("0");
							startActivity(new Intent(
									ChargeDetailsActivity.this,
									MainFragmentActivity.class));
							finish();
						} else {
							handler.sendEmptyMessage(4);
						}
					} else {
						android.os.Message message = handler.obtainMessage();
						message.what = -1;
						message.obj = new JSONObject(result).optString("errtext");
						message.sendToTarget();
					}
				}
			} catch (Exception e) {
				// Any exception posts -1 without text, so the network hint is shown.
				Log.e("kppl", "" + e);
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_charge_details_Back:
			finish();
			break;
		// The printer screen gets the original extras (totalfees, payway) rather than the billed
		// amounts.
		case R.id.btn_charge_printer:
			Intent intent = new Intent(this,
					BluetoothPrinterActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("parkname", parkname);
			intent.putExtra("starttime", starttime);
			intent.putExtra("endtime", endtime);
			intent.putExtra("spaces", spaces);
			intent.putExtra("plates", plates);
			intent.putExtra("totalfees", totalfees);
			intent.putExtra("payway", payway);
			startActivity(intent);
			break;
		case R.id.btn_charge_details_photo:
			// 进入具体界面
			Intent photoIntent = new Intent(this,
					SnapLItemShowPhotoActivity.class);
			System.out.println(photourl);
			Log.e("photourl", "photourl--------------" + photourl);
			photoIntent.putExtra("photourl", photourl);
			photoIntent.putExtra("chargeflag", "1");

			photoIntent.putExtra("id", id);
			photoIntent.putExtra("parkname", parkname);
			photoIntent.putExtra("starttime", starttime);
			photoIntent.putExtra("endtime", endtime);
			photoIntent.putExtra("spaces", spaces);
			photoIntent.putExtra("plates", plates);
			photoIntent.putExtra("totalfees", totalfees);
			photoIntent.putExtra("time", time);
			photoIntent.putExtra("spacestate", spacestate);
			photoIntent.putExtra("payway", payway);
			photoIntent.putExtra("chargestate", chargestate);
			startActivity(photoIntent);
			break;
		case R.id.btn_payment_sure:
			goCharge();
			break;
		case R.id.btn_payment_no: {
			Intent in = new Intent(this, PaymentNoPayDialog.class);
			in.putExtra("spaces", spaces);
			startActivity(in);
		}
			break;
		case R.id.btn_car_out:
			// carOut does network I/O, so it runs on its own thread and replies through the
			// handler.
			new Thread(carOut).start();
			break;
		}
	}

	/**
	 * Passes the billing results to PrePaymentActivity1: totalfees carries duein in 元, payMoney
	 * the raw amount, state whether billing succeeded. If receivable is still the failure text or
	 * empty, the pay button hides and nothing starts.
	 */
	private void goCharge() {
		Intent intent = new Intent(ChargeDetailsActivity.this,
				PrePaymentActivity1.class);
		intent.putExtra("totalprices", totalprices);
		intent.putExtra("getPay", true);
		intent.putExtra("id", id);
		intent.putExtra("parkinglotno", // 停车池编号
				dao.queryParklotIDByUsername(dao.queryUserByNewTime()
						.getUserName()));
		intent.putExtra("parkname", parkname);
		intent.putExtra("starttime", starttime);
		intent.putExtra("endtime", endtime);
		intent.putExtra("spaces", spaces);
		intent.putExtra("plates", plates);
		intent.putExtra("totalfees", duein);
		intent.putExtra("cputypes", "4");
		intent.putExtra("payMoney", pay_money);
		intent.putExtra("state", state);
		if (receivable.equals("网络故障,请联系通讯运营商")
				|| TextUtils.isEmpty(receivable)) {
			btnSure.setVisibility(View.GONE);
		}
		else {
			intent.putExtra("receivable", receivable);
			intent.putExtra("received", received);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Sends record id, space and the current time (passed through StrToRepalce) to CarOut; errno
	 * 200 posts 19, anything else posts 20 with errtext. Exceptions are swallowed, so no message
	 * is posted and the screen stays open.
	 */
	private Runnable carOut = new Runnable() {

		@Override
		public void run() {
			try {
				Map<String, Object> m1 = new HashMap<>();
				m1.put("recordid", id);
				m1.put("parkingno", spaces);
				m1.put("exitTime", HelperUtil.StrToRepalce(HelperUtil.printTime()));

				String res1 = OkHttpURLResponse.CarOut(m1,
						getApplicationContext());
				JSONObject ob1 = new JSONObject(res1);

				if (ob1.get("errno").equals("200")) {
					handler.sendEmptyMessage(19);
				} else {
					String s = ob1.get("errtext").toString();
					Message message = new Message();
					message.what = 20;
					message.obj = s;
					handler.sendMessage(message);
				}

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Releases the speech engine whenever the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (tts != null) {
			tts.shutdown();
		}
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity; the receiver
		// registered in init is removed below.
		super.onDestroy();
		if (dialog != null)
			dialog.dismiss();
		if (tts != null) {
			// 关闭，该方法会清除所有的语音合成资源
			tts.shutdown();
		}
		unregisterReceiver(noPayReceiver);
	}

	@Override
	public void onInit(int status) {
		// Switches speech to Chinese; missing language data or an unsupported locale is only
		// logged, and speak calls then follow the engine's default behaviour.
		if (status == TextToSpeech.SUCCESS) {
			// 设置使用中文进行播报
			int result = tts.setLanguage(Locale.CHINA);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TAG", "--------Language is not available---------");
			}
		} else {
			Log.e("TAG", "Could not initialize TextToSpeech.");
		}
	}

	/**
	 * Reacts only to the "NOPayReceiver" action: shows the request dialog and starts a new
	 * PayThread for each broadcast.
	 */
	private class NoPayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("NOPayReceiver")) {
				HelperUtil.customDialogShow(dialog, ChargeDetailsActivity.this,
						"正在请求服务器...");
				new PayThread().start();
			}
		}
	}
}
