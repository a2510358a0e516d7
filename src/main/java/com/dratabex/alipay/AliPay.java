/*
 * Requests a payment QR code from the server for either one parking record or a list of arrears
 * records, shows it, and lets the operator confirm once payment is done. onCreate builds the
 * server URLs, registers the success receiver, reads the launching intent in initView, shows a
 * progress dialog and starts GetQRImageThread. The thread builds the request body, posts it,
 * stores codeUrl or errtext, then messages the handler, which runs on the UI thread to draw the
 * code or the error. codeUrl and errtext are shared between the two threads this way. The confirm
 * button then updates local records and either opens BluetoothPrinterDialog or returns to
 * MainFragmentActivity, depending on the paySomeArrears, getArrears or plain mode.
 */
package com.dratabex.alipay;

import android.annotation.SuppressLint;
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
import com.dratabex.application.RFCAApplication;
import com.dratabex.MainFragmentActivity;
import com.dratabex.bluetoothprinter.BluetoothPrinterDialog;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.DateFormatUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.wxpay.utils.QRImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;

@SuppressLint("HandlerLeak")
public class AliPay extends Activity {
	/**
	 * Copied from the launching intent in initView; when getArrears is set, money comes from the
	 * totalfees extra instead of totalprices.
	 */
	private String money, id, spaces, plates, starttime, endtime, parkname;
	private ImageView ali_qrCode;
	private String codeUrl;
	private Dialog dialog;
	/**
	 * Read once in onCreate; the getArrears branch of the confirm handler reads
	 * ConfigUtil.isPrintEnabled() again instead of using this flag.
	 */
	private boolean printState;
	/**
	 * When true, evationlist holds a JSON array and the request thread sends one payment record
	 * per element.
	 */
	private boolean paySomeArrears;
	private String evationlist;
	/**
	 * Static, but reassigned on every onCreate from the current server address plus a fixed path;
	 * the request thread posts to thirdpay.
	 */
	private static String alipay, thirdpay;
	private String ctimes;
	private GetQRImageThread getQRImageThread;
	private String errtext;
	private TextView tvalipay;
	private IntentFilter intentFilter;
	private AliPay_Reviver aliPay_Reviver;
	private boolean getArrears;// true-只做请求二维码的支付宝补交缴费
	private TextView tv_plateno;
	private SharedPreferences sharedPreferences;
	private RFCADao dao;

	/**
	 * Created on the main thread, so handleMessage runs there: what 1 means codeUrl is ready, -1
	 * means errtext explains a failure, both set by GetQRImageThread before it sends.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 二维码就生成了
				if (dialog != null) {
					dialog.dismiss();
				}
				initQRImage();
				// The confirm button stays hidden from initView until a code has been drawn, so
				// confirming is only possible after a successful request.
				btnSure.setVisibility(View.VISIBLE);
				break;
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				// When HelperUtil.flagISNull reports false for errtext, a default network message
				// is shown instead.
				if (!HelperUtil.flagISNull(errtext)) {
					errtext = "请求支付不成功,请检查网络";
				}
				tvalipay.setText(errtext);
				break;
			}
		}

		// Encodes codeUrl as a 300 by 300 bitmap through QRImageUtil.
		private void initQRImage() {
			Bitmap bitmap = QRImageUtil.createQRImage(codeUrl, 300, 300);
			ali_qrCode.setImageBitmap(bitmap);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);
		dao = RFCAApplication.instance.getRfcaDao();
		sharedPreferences = getSharedPreferences("rfca_config",
				Context.MODE_PRIVATE);
		alipay = OkHttpURLResponse.getServerAddress() + HttpURLUtil.alipay;
		thirdpay = OkHttpURLResponse.getServerAddress() + HttpURLUtil.thirdpay;
		aliPay_Reviver = new AliPay_Reviver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("AlipaySuccessReceiver");
		// Only senders holding ReceiverConstant.APP_BROADCAST can deliver the success action; with
		// a null scheduler onReceive runs on the main thread. onDestroy unregisters it.
		registerReceiver(aliPay_Reviver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
		initView();
		printState = ConfigUtil.isPrintEnabled();
		// Relies on initView having created dialog; the handler dismisses it when the request ends
		// either way.
		HelperUtil.customDialogShow(dialog, AliPay.this, "获取支付信息，生成二维码...");
		if (getQRImageThread != null) {
			getQRImageThread.interrupt();
		}
		// The network request runs on this thread so the UI thread is not blocked.
		getQRImageThread = new GetQRImageThread();
		getQRImageThread.start();
	}

	private void initView() {
		id = getIntent().getStringExtra("id");
		money = getIntent().getStringExtra("totalprices");
		spaces = getIntent().getStringExtra("spaces");
		plates = getIntent().getStringExtra("plates");
		starttime = getIntent().getStringExtra("starttime");
		endtime = getIntent().getStringExtra("endtime");
		parkname = getIntent().getStringExtra("parkname");

		ctimes = getIntent().getStringExtra("ctimes");
		paySomeArrears = getIntent().getBooleanExtra("paySomeArrears", false);
		getArrears = getIntent().getBooleanExtra("getArrears", false);
		if (getArrears) {
			money = getIntent().getStringExtra("totalfees");
		}
		if (paySomeArrears) {
			evationlist = getIntent().getStringExtra("evationlist");
		}
		// Must exist before onCreate passes it to customDialogShow.
		dialog = new Dialog(AliPay.this, R.style.theme_dialog_alert);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSure = (Button) findViewById(R.id.btnSure);
		tvalipay = (TextView) findViewById(R.id.tvalipay);
		tv_plateno = (TextView) findViewById(R.id.tvplateno);
		if (plates == null || plates.isEmpty()) {
			tv_plateno.setText("无车牌");
		} else {
			tv_plateno.setText(plates);
		}
		btnSure.setVisibility(View.GONE);
		ali_qrCode = (ImageView) findViewById(R.id.ali_qrCode);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Interrupts the request thread before closing so it is not left running for this
				// screen.
				if (getQRImageThread != null) {
					getQRImageThread.interrupt();
				}
				finish();
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("UseValueOf")
			@Override
			public void onClick(View v) {
				if (paySomeArrears) {
					// ctimes must be an integer string, or new Integer throws; when it is 0, the
					// first arrears record's plate is stored as "false" in rfca_config.
					if (new Integer(getIntent().getStringExtra("ctimes"))
							.intValue() == 0) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						try {
							// If evationlist does not parse, plates keeps the intent value and
							// that key is written instead.
							plates = new JSONArray(evationlist).optJSONObject(0)
									.optString("plates");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						editor.putString(plates, "false");
						editor.commit();

					}
					if (printState) {
						Intent intent = new Intent(AliPay.this,
								BluetoothPrinterDialog.class);
						intent.putExtra("evationlist",
								getIntent().getStringExtra("evationlist"));
						intent.putExtra("paySomeArrears", true);
						intent.putExtra("plates",
								getIntent().getStringExtra("plates"));
						intent.putExtra("nowparkname", getIntent()
								.getStringExtra("nowparkname"));
						intent.putExtra("cardType", "ALIPAY");

						startActivity(intent);
						finish();
					} else {

						MainFragmentActivity.setChargeDetailReturn("0");
						startActivity(new Intent(AliPay.this,
								MainFragmentActivity.class));
						finish();
					}
				} else if (getArrears) {
					// Printing receives the single record's extras with cputypes "2".
					if (ConfigUtil.isPrintEnabled()) {
						Intent intent = new Intent(AliPay.this,
								BluetoothPrinterDialog.class);
						intent.putExtra("getArrears", true);
						intent.putExtra("id",
								getIntent().getStringExtra("id"));
						intent.putExtra("parkinglotno", getIntent()
								.getStringExtra("parkinglotno"));
						intent.putExtra("parkname",
								getIntent().getStringExtra("parkname"));
						intent.putExtra("starttime",
								getIntent().getStringExtra("starttime"));
						intent.putExtra("endtime",
								getIntent().getStringExtra("endtime"));
						intent.putExtra("spaces",
								getIntent().getStringExtra("spaces"));
						intent.putExtra("plates",
								getIntent().getStringExtra("plates"));
						intent.putExtra("totalfees",
								getIntent().getStringExtra("totalfees"));
						intent.putExtra("cardType", "ALIPAY");
						intent.putExtra("cputypes", "2");

						startActivity(intent);
						finish();
					} else {
						MainFragmentActivity.setChargeDetailReturn("0");
						startActivity(new Intent(AliPay.this,
								MainFragmentActivity.class));
						finish();
					}
				} else {
					// Unless the preference under this space number is "1", the space's
					// notification is deleted and every id in the comma list is reset, e.g.
					// "12,15" updates 12 then 15.
					if (!PreferencesUtils.getString(AliPay.this, spaces).equals(
							"1")) {
						String[] ids = id.split(",");
						dao.delNotify(spaces);
						for (int i = 0; i < ids.length; i++) {
							dao.updateSpaceStateNOByID(ids[i]);
						}
					}
					if (printState) {
						Intent intent = new Intent(AliPay.this,
								BluetoothPrinterDialog.class);
						intent.putExtra("alipay", true);
						intent.putExtra("spaces", spaces);
						intent.putExtra("id", id);
						intent.putExtra("plates", plates);
						intent.putExtra("starttime", starttime);
						intent.putExtra("endtime", endtime);
						intent.putExtra("parkname", parkname);
						String payway = "支付宝支付";
						intent.putExtra("totalfees", money);
						intent.putExtra("payway", payway);

						startActivity(intent);
						// Clears the flag keyed "card" plus the space number, e.g. "cardA05"; this
						// only happens on the printing path.
						PreferencesUtils.putBoolean(AliPay.this, "card"
								+ spaces, false);

						finish();
					} else {
						MainFragmentActivity.setChargeDetailReturn("0");
						startActivity(new Intent(AliPay.this,
								MainFragmentActivity.class));
						finish();
					}
				}

			}
		});
	}

	/**
	 * Assigned in initView; btnSure is also relabelled by the success receiver.
	 */
	private Button btnBack, btnSure;

	/**
	 * Builds and posts the payment request, then reports through handler messages 1 or -1.
	 */
	private class GetQRImageThread extends Thread {
		public void run() {
			String url = alipay;
			Map<String, Object> params = new HashMap<String, Object>();
			String thurl = thirdpay;

			List<Map> payRecords = new ArrayList<Map>();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfShort = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			// Sum of all record fees; both it and each receivables value use two decimals, e.g.
			// fees 5 and 3.5 give "5.00", "3.50" and a total "8.50".
			Double amt = 0.0;

			if (paySomeArrears) { // 补交缴费
				try {
					Map rec;
					Double fee;

					JSONArray recs = new JSONArray(evationlist);

					for (int i = 0; i < recs.length(); i++) {
						JSONObject arr = recs.optJSONObject(i);
						rec = new HashMap();
						String id = arr.optString("id");
						// Keeps only the first id of a comma list, e.g. "101,102" gives "101";
						// parkname is cut the same way.
						String parkingrecordid = id.split(",")[0];
						rec.put("parkingrecordid", parkingrecordid);
						// An empty or non-numeric fee throws NumberFormatException, which stops
						// the thread with an error message before anything is posted.
						fee = Double.valueOf((arr.optString("totalfees")));
						rec.put("receivables",
								String.format("%.2f", fee));
						rec.put("parkingno", arr.optString("spaces"));
						rec.put("plateno",
								arr.optString("plates"));
						rec.put("parkname",
								arr.optString("parkname").split(",")[0]);
						// 进场时间应该是停车的开始时间，与临停补交不同，故需要单独赋值
						rec.put("eventtime",
								sdfShort.format(DateFormatUtil.parseDateString(arr.optString("starttime"))));
						// 出场时间取endtime
						rec.put("exittime",
								sdfShort.format(DateFormatUtil.parseDateString(arr.optString("endtime"))));
						rec.put("parkingtime", arr.optString("time"));
						payRecords.add(rec);
						amt += fee;

					}
				} catch (JSONException e) {
					// After a JSON error the request is still sent with the records gathered so
					// far.
					e.printStackTrace();
				} catch (NumberFormatException e) {
					errtext = "记录信息异常，请重试";
					handler.sendEmptyMessage(-1);
					return;
				}
			} else {
				Map rec;
				Double fee;
				rec = new HashMap();
				Intent it = getIntent();
				String id = it.getStringExtra("id");
				// The single-record path sends the whole id string unsplit.
				String parkingrecordid = id;
				rec.put("parkingrecordid", parkingrecordid);
				fee = Double.valueOf(it.getStringExtra("totalfees"));
				rec.put("receivables",
						String.format("%.2f", fee));
				rec.put("parkingno", it.getStringExtra("spaces"));
				rec.put("plateno", it.getStringExtra("plates"));
				rec.put("parkname", it.getStringExtra("parkname"));
				// 进场时间应该是停车的开始时间，与临停补交不同，故需要单独赋值
				rec.put("eventtime",
						sdfShort.format(DateFormatUtil.parseDateString(it.getStringExtra("starttime"))));
				// 出场时间取endtime
				rec.put("exittime",
						sdfShort.format(DateFormatUtil.parseDateString(it.getStringExtra("endtime"))));
				payRecords.add(rec);
				amt += fee;

			}

			// The operator name comes from the user with the newest time in the local database.
			String Ename = dao.queryUserByNewTime().getUserName();
			Map payobj;
			payobj = new HashMap();
			// Request body shape is data: records list plus pay object with type, totalAmount and
			// opname.
			payobj.put("type", 1);
			payobj.put("totalAmount", String.format("%.2f", amt));
			payobj.put("opname", Ename);
			Map data = new HashMap();
			data.put("records", payRecords);
			data.put("pay", payobj);

			params.put("data", data);
			try {
				String result = HelperUtil.postHTTP(thurl, params);
				String rdata = new JSONObject(result).optString("data");
				// Success only when errno is "200"; code_url is read from the data field, parsed
				// as its own JSON string.
				if ( new JSONObject(result).optString("errno").equals("200") ) {
					codeUrl = new JSONObject(rdata).optString(
							"code_url");

					handler.sendEmptyMessage(1);
				} else {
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

	/**
	 * On the success action it hides the code, shows the success text and relabels the confirm
	 * button; it does not change the button's visibility.
	 */
	public class AliPay_Reviver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AlipaySuccessReceiver")) {
				ali_qrCode.setVisibility(View.GONE);
				tvalipay.setText("支付宝支付成功！");
				tvalipay.setTextSize(20);
				btnSure.setText("成功!");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the request thread and undoes the registration made in onCreate.
		if (getQRImageThread != null) {
			getQRImageThread.interrupt();
		}
		if (aliPay_Reviver != null) {
			unregisterReceiver(aliPay_Reviver);
		}
	}

}
