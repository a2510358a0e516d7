/*
 * Builds a parking-fee receipt from the launching intent and an XML print template, then prints
 * it. It prints either over a Bluetooth serial socket or, on the one device model matched through
 * Build.MODEL, by handing each line to PrintBillService. initPrints picks the receipt kind from
 * intent extras, fills the uppercase print fields, and appends to two parallel lists: Msg holds
 * the text and Font holds a style or a printQR marker for the entry at the same index. Background
 * threads fetch QR code contents into qrUrl, and BluetoothConnThread picks a bonded printer and
 * connects. The handler ties these together: message 4 prints, 1 returns to MainFragmentActivity,
 * 5 reports a printer problem, and the two QR constants start the fetch threads.
 */
package com.dratabex.bluetoothprinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvedex.gd.R;
import com.milevia.bluetoothprinter.PrinterInterface;
import com.milevia.bluetoothprinter.printer.M200Printer;
import com.milevia.bluetoothprinter.printer.Printer;
import com.milevia.bluetoothprinter.printer.T12Printer;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.bluetoothprinter.model.Print;
import com.dratabex.bluetoothprinter.urovo_i9000.PrintBillService;
import com.dratabex.bluetoothprinter.utils.PullXMLUtils;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import utiles.OkHttpURLResponse;

/**
 * Finishes itself after printing, on Cancel or on Back; after a successful Bluetooth print it also
 * opens MainFragmentActivity.
 */
public class BluetoothPrinterDialog extends Activity {

	private RFCADao dao;
	/**
	 * Rows of the template last read by PullXMLUtils.readXML. A row's sign chooses the field
	 * printed, its name is the label, and its size and bold feed addPrintLine; each builder clears
	 * the list before reading.
	 */
	private ArrayList<Print> prints = new ArrayList<Print>();
	private BluetoothConnThread bluetoothConnThread;
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();
	private BluetoothDevice device = null;
	private BluetoothSocket bluetoothSocket = null;
	private String printerName = null;
	/**
	 * Address of the last qualifying bonded device whose name was copied into printerName, kept
	 * across runs of the connection thread.
	 */
	private String prevPrinterAddress = null;
	private OutputStream outputStream = null;
	/**
	 * The standard Serial Port Profile UUID, used for RFCOMM sockets below SDK 18 and for the
	 * direct connection in connectJFM200.
	 */
	private final UUID uuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Set by the connection thread when connect() returns and read by send; while false, send only
	 * shows a failure toast.
	 */
	private boolean isConnection = false;
	private Button btnCancel;
	private Button btnSure;
	public String iid;
	private String PARKNAME = "";
	private String RECEIVABLE = "";
	private String RECEIVED = "";
	private String SPACES = "";
	private String STARTTIME = "";
	private String ENDTIME = "";
	private String TOTALFEES = "";
	private String PARKINGPRICE = "";
	private String PAYWAY = "";
	/**
	 * Placeholder printed whenever the plate value fails the flagISNull test.
	 */
	private String PLATES = "未记录";
	private String PRINT_CONTENT = "";
	private String PRINT_CONTENT_2 = "";
	private String PRINT_CONTENT_3 = "";
	private String arrearsfees = "0";
	private Dialog dialog;
	private Dialog dialog2;
	private String parkname;
	private String starttime;
	private String endtime;
	private String totalfees;
	private String payway;
	private String spaces;
	private String username;
	/**
	 * Receipt counter mirrored in preferences under "number"; PRINTID keeps the value read in
	 * initDatas, so the printed number is the one before the increment.
	 */
	private int number = 1;
	private String STATEMENT = "";
	private String chargeRule = "义办告第56号文件执行";
	private String TEL = "111222333";
	/**
	 * From the chway extra; when true, a single-record receipt uses template 3 and parkname must
	 * be "evasion,afterpay".
	 */
	private boolean chargeway;
	public String plates;
	private String PRINTID;
	private String PARKID;
	private String EVASIONPARK = "";
	private String AFTERPAYPARK = "";
	/**
	 * Record ids sent with the invoice QR request: one id for getArrears and getPay, one per
	 * record for paySomeArrears, or the whole Invoice extra list.
	 */
	private ArrayList<String> parkingIds;
	private boolean single;
	private boolean ifQury; // 是否是查询界面
	private Charge charge;
	private Intent intent;
	public String nowparkname;
	public String photourl;
	private String ID = "";
	/**
	 * Text of each receipt line in print order. Being static, it is shared by every instance and
	 * outlives the activity; every receipt branch in initPrints clears it before adding lines.
	 */
	private static ArrayList<String> Msg = new ArrayList<String>();
	/**
	 * Style for the Msg entry at the same index, or the printQR marker that makes the printing
	 * code output the codes in qrUrl instead of the text.
	 */
	private ArrayList<String> Font = new ArrayList<String>();
	/**
	 * QR contents printed at a printQR marker; filled from the QRCodeModle preference, by qrThread
	 * or by getInvoiceThread, each clearing it first.
	 */
	private List<String> qrUrl = new ArrayList<String>();
	/**
	 * Turned on by getCardType for the BANK, HZCARD, XJ, ZFB, WX, ZJNX and WALLET codes, and by
	 * the Invoice branch; addInvoice adds nothing while it is false.
	 */
	private boolean invoiceEnabled = false;

	private final int GET_PARKING_QRCODE = 0x1112; // 查询停车二维码
	private final int GET_INVOICE_QRCODE = 0x2200;
	private int connetTime = 0;// 重连次数
	private String MachineModel;
	private BroadcastReceiver mPrtReceiver;
	private static final String PRNT_ACTION = "android.prnt.message";
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_printer_dialog);

		MachineModel = android.os.Build.MODEL;
		Log.i("gd", "手持机型号:"+MachineModel);

		// The receiver exists only on this model, and onResume and onPause register and unregister
		// it under the same test, so they never see it null.
		if (MachineModel != null && MachineModel.equals("i9000S")) {
			mPrtReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A ret extra of -1 reports that paper is out; other values, and a missing
					// extra that defaults to 0, are ignored.
					int ret = intent.getIntExtra("ret", 0);
					if (ret == -1) {
						Toast.makeText(BluetoothPrinterDialog.this, "没纸",
								Toast.LENGTH_SHORT).show();
					}
				}
			};

		}

		// The order matters. initDatas gets the intent, buttons, DAO, counter and dialog2 that the
		// later steps use, and initPrints fills Msg and Font before initViews can start anything
		// that prints them.
		initDatas();
		initPrints();
		initViews();
	}

	private void initDatas() {
		try {

			intent = getIntent();
			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnSure = (Button) findViewById(R.id.btnSure);
			dao = RFCAApplication.instance.getRfcaDao();
			// Name of the most recent user, printed on operator rows.
			username = dao.queryUserByNewTime().getUserName();
			// The receipt number persists in preferences; the printid rows increment it afterwards.
			number = Math.max(PreferencesUtils.getInt(BluetoothPrinterDialog.this, "number"), 1);
			PRINTID = String.valueOf(number);
			// spaces is still null here; each receipt branch that prints PARKID sets it again.
			PARKID = spaces;
			dialog2 = new Dialog(BluetoothPrinterDialog.this,
					R.style.theme_dialog_alert);
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 获取蓝牙适配器
			// Asks for Bluetooth to be switched on when it is off, so the connection thread can
			// list bonded devices.
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps the cardType extra to the printed payment name and, as a side effect, enables the
	 * invoice section for the codes that allow one. A null or empty value, or an unknown code,
	 * yields an empty string and leaves invoiceEnabled unchanged.
	 */
	private String getCardType(String carType) {
		String strPayType = "";
		if (TextUtils.isEmpty(carType)) {
			strPayType = "";
		} else if (carType.equals("IC")) {
			strPayType = "城建卡";
		} else if (carType.equals("BANK")) {
			invoiceEnabled = true;
			strPayType = "银联卡";
		} else if (carType.equals("HZCARD")) {
			invoiceEnabled = true;
			strPayType = "杭州市民卡";
		} else if (carType.equals("XJ")) {
			invoiceEnabled = true;
			strPayType = "现金支付";
		} else if (carType.equals("CardPay")) {
			// CardPay gets the monthly-card suffix when the BaoYue extra is non-empty.
			strPayType = TextUtils.isEmpty(intent.getStringExtra("BaoYue")) ? "刷卡支付"
					: "刷卡支付(包月卡)";
		} else if (carType.equals("ZFB")) {
			invoiceEnabled = true;
			strPayType = "支付宝支付";
		} else if (carType.equals("WX")) {
			invoiceEnabled = true;
			strPayType = "微信支付";
		} else if (carType.equals("ZJNX")) {
			invoiceEnabled = true;
			strPayType = "丰收互联";
		} else if (carType.equals("WALLET")) {
			invoiceEnabled = true;
			strPayType = "电子帐户";
		}
		return strPayType;
	}

	/**
	 * Chooses the receipt kind from the first intent flag that matches, in this order: getArrears,
	 * getPay, wxpay, paySomeArrears, an Invoice extra, and otherwise a plain charge receipt. An
	 * exception anywhere in the building is caught at the end and only logged, so the lists keep
	 * the lines already added.
	 */
	private void initPrints() {

		try {
			dialog = new Dialog(BluetoothPrinterDialog.this,
					R.style.theme_dialog_alert);

			// Single unpaid record, built from template 3 as a batch of one (index 0 of length 1),
			// so both the title and the last-record rows appear.
			if (intent.getBooleanExtra("getArrears", false)) {
				String carType = intent.getStringExtra("cardType");
				PAYWAY = getCardType(carType);

				PLATES = intent.getStringExtra("plates");
				if (!HelperUtil.flagISNull(PLATES)) {

					PLATES = "未记录";
				}
				SPACES = intent.getStringExtra("spaces");
				PARKID = SPACES;
				STARTTIME = HelperUtil.StrToDate(intent
						.getStringExtra("starttime"));
				ENDTIME = HelperUtil.StrToDate(intent.getStringExtra("endtime"));
				TOTALFEES = intent.getStringExtra("totalfees") + "元";
				// This copy stays a bare number because getPrintMessageNopay adds the unit and
				// addInvoice parses it with Float.parseFloat. A non-numeric fee throws there, the
				// catch below absorbs it, and the invoice section is left out.
				PARKINGPRICE = intent.getStringExtra("totalfees");
				EVASIONPARK = intent.getStringExtra("parkname");
				parkingIds = new ArrayList<String>();
				parkingIds.add(intent.getStringExtra("id"));

				AFTERPAYPARK = dao
						.queryParkname(dao.queryUserByNewTime().getUserName());

				// Only the first comma-separated name is printed; for "A,B" both PARKNAME and
				// EVASIONPARK become "A".
				String[] parknames = intent.getStringExtra("parkname").split(
						",");
				PARKNAME = parknames[0];
				EVASIONPARK = parknames[0];

				prints.clear();
				Msg.clear();
				Font.clear();
				getPrintMessageNopay(0, 1);

				addInvoice(Float.parseFloat(PARKINGPRICE) > 0);

			} else if (intent.getBooleanExtra("getPay", false)) {

				// Paid record printed from template 1 by getPrintMessageNormal, which also decides
				// whether to add the invoice section.
				String carType = intent.getStringExtra("cardType");
				String paywayss = intent.getStringExtra("payWays");
				PAYWAY = getCardType(carType);
				
				PLATES = intent.getStringExtra("plates");
				if (!HelperUtil.flagISNull(PLATES)) {
					PLATES = "未记录";
				}

				SPACES = intent.getStringExtra("spaces");
				PARKID = SPACES;
				STARTTIME = HelperUtil.StrToDate(intent
						.getStringExtra("starttime"));
				ENDTIME = HelperUtil.StrToDate(intent.getStringExtra("endtime"));
				TOTALFEES = intent.getStringExtra("totalfees") + "元";
				// Unlike getArrears, this copy carries the unit because getPrintMessageNormal
				// prints it as is and parses the raw totalfees extra for the invoice check. For
				// totalfees "12" the receipt prints "12元" and the check sees 12 > 0.
				PARKINGPRICE = intent.getStringExtra("totalfees") + "元";
				AFTERPAYPARK = dao
						.queryParkname(dao.queryUserByNewTime().getUserName());
				EVASIONPARK = intent.getStringExtra("parkname");
				PARKNAME = intent.getStringExtra("parkname");
				parkingIds = new ArrayList<String>();
				parkingIds.add(intent.getStringExtra("id"));
				RECEIVED = intent.getStringExtra("received");
				RECEIVABLE = intent.getStringExtra("receivable");
				prints.clear();
				Msg.clear();
				Font.clear();

				getPrintMessageNormal(paywayss);

			} else if (intent.getBooleanExtra("wxpay", false)) {
				PAYWAY = intent.getStringExtra("payway");
				PLATES = intent.getStringExtra("plates");
				if (!HelperUtil.flagISNull(PLATES)) {
					PLATES = "未记录";
				}
				SPACES = intent.getStringExtra("spaces");
				PARKID = SPACES;
				STARTTIME = HelperUtil.StrToDate(intent
						.getStringExtra("starttime"));
				ENDTIME = HelperUtil.StrToDate(intent.getStringExtra("endtime"));
				TOTALFEES = intent.getStringExtra("totalfees") + "元";
				EVASIONPARK = intent.getStringExtra("parkname");
				PARKNAME = dao.queryParkname(dao.queryUserByNewTime()
						.getUserName());
				prints.clear();
				Msg.clear();
				Font.clear();

			} else if (intent.getBooleanExtra("paySomeArrears", false)) {
				Log.e("KLP", "----1---");
				prints.clear();
				Msg.clear();
				Font.clear();

				try {

					String carType = intent.getStringExtra("cardType");
					PAYWAY = getCardType(carType);

					AFTERPAYPARK = dao.queryParkname(dao.queryUserByNewTime()
							.getUserName());

					org.json.JSONArray arr = new org.json.JSONArray(
							intent.getStringExtra("evationlist"));

					String parkname = arr.optJSONObject(0)
							.optString("parkname");
					parkname.split(",");
					// Running total of the fees. TOTALFEES is rewritten on each pass, so the total
					// row printed in the last pass shows the full sum. Fees "5" and "3.5" give
					// "8.5", while "5" and "3" give "8.0" because a Double is turned into text.
					Double totolP = 0.0;
					parkingIds = new ArrayList<String>();
					for (int i = 0; i < arr.length(); i++) {
						Log.e("KLP", "----2.6------");
						PLATES = intent.getStringExtra("plates");
						if (!HelperUtil.flagISNull(PLATES)) {
							PLATES = "未记录";
						}

						SPACES = arr.optJSONObject(i).optString("spaces");
						PARKID = SPACES;
						STARTTIME = HelperUtil.StrToDate(arr.optJSONObject(i)
								.optString("starttime"));
						ENDTIME = HelperUtil.StrToDate(arr.optJSONObject(i)
								.optString("endtime"));
						PARKINGPRICE = arr.optJSONObject(i).optString(
								"totalfees");

						// Collects every record id for the invoice request.
						parkingIds.add(arr.optJSONObject(i).optString("id"));
						// getJSONObject and getString throw when parkname is absent, unlike the
						// opt calls around them; the exception ends the loop through the catch
						// below.
						EVASIONPARK = arr.getJSONObject(i).getString(
								"parkname").split(",")[0];
						totolP += Double.parseDouble(arr.optJSONObject(i)
								.optString("totalfees"));
						TOTALFEES = totolP + "";

						getPrintMessageNopay(i, arr.length());

					}
					// After the loop PARKINGPRICE holds the last record's fee, and that value
					// decides the invoice section.
					addInvoice(Float.parseFloat(PARKINGPRICE) > 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.hasExtra("Invoice")) {
				Log.i("HANDjs", "发票二维码打印");
				prints.clear();
				Msg.clear();
				Font.clear();

				parkingIds = intent.getStringArrayListExtra("Invoice");
				invoiceEnabled = true;
				addInvoice(true);

			} else {
				Log.e("rtp", "print-----------start--");
				String id = intent.getStringExtra("id");
				iid = intent.getStringExtra("id");
				parkname = intent.getStringExtra("parkname");

				starttime = HelperUtil.StrToDate(intent
						.getStringExtra("starttime"));

				endtime = HelperUtil.StrToDate(intent.getStringExtra("endtime"));
				totalfees = intent.getStringExtra("totalfees");
				payway = intent.getStringExtra("payway");
				spaces = intent.getStringExtra("spaces");
				chargeway = intent.getBooleanExtra("chway", false);
				plates = intent.getStringExtra("plates");
				if (!HelperUtil.flagISNull(plates)) {
					plates = "未记录";
				}
				photourl = intent.getStringExtra("photourl");
				nowparkname = intent.getStringExtra("nowparkname");
				single = intent.getBooleanExtra("single", true);
				ifQury = intent.getBooleanExtra("ifQury", false);
				// The stored charge for this id, or null. In the non-chargeway case its times and
				// payway take precedence when all three pass flagISNull.
				charge = dao.queryChargeByID(id);
				PLATES = plates;
				Log.e("rtp", "print-----------1--");
				// Rereads the counter and stores 1 when the saved value is zero or below; PRINTID
				// keeps the value set in initDatas.
				number = PreferencesUtils.getInt(BluetoothPrinterDialog.this,
						"number");
				if (number <= 0) {
					number = 1;
					PreferencesUtils.putInt(BluetoothPrinterDialog.this,
							"number", number);
				}
				if (single) {
					Log.e("rtp", "print-----------4--");
					if (chargeway) {
						// The name must hold two comma-separated parts: "A,B" gives EVASIONPARK
						// "A" and AFTERPAYPARK "B". A value without a comma throws
						// ArrayIndexOutOfBoundsException, which the outer catch absorbs before any
						// line is built.
						String[] parknames = parkname.split(",");
						AFTERPAYPARK = parknames[1];
						EVASIONPARK = parknames[0];
						PLATES = plates;
						SPACES = spaces;
						PARKID = SPACES;
						STARTTIME = starttime;
						ENDTIME = endtime;
						TOTALFEES = totalfees + "元";
						PAYWAY = "现金";
						// Cash is the default, replaced by the display name for the numeric payway
						// code when flagISNull returns true. A non-numeric code throws
						// NumberFormatException into the outer catch.
						if (HelperUtil.flagISNull(payway)) {
							PAYWAY = PublicConstant.getPaywayName(Integer
									.valueOf(payway));
						}
					} else {
						// The else branch below reads charge.getPlates() only when charge is
						// non-null.
						if (charge != null
								&& HelperUtil.flagISNull(charge.getStarttime())
								&& HelperUtil.flagISNull(charge.getEndtime())
								&& HelperUtil.flagISNull(charge.getPayway())) {
							if (charge.getPlates() != null
									&& !charge.getPlates().equals("")
									&& !charge.getPlates().equals("null")) {
								PLATES = charge.getPlates();
							}
							SPACES = charge.getSpaces();
							PARKID = SPACES;
							PARKNAME = dao.queryParknameBySpaces(SPACES);
							STARTTIME = charge.getStarttime();
							ENDTIME = charge.getEndtime();
							TOTALFEES = charge.getTotalfees() + "元";
							PAYWAY = charge.getPayway();
							// The stored payway is a numeric code, converted here to its display
							// name.
							PAYWAY = PublicConstant.getPaywayName(Integer
									.valueOf(PAYWAY));
						} else {
							if (charge != null && charge.getPlates() != null
									&& !charge.getPlates().equals("")
									&& !charge.getPlates().equals("null")) {
								PLATES = charge.getPlates();
							}
							PARKNAME = dao.queryParknameBySpaces(spaces);
							SPACES = spaces;
							PARKID = SPACES;
							STARTTIME = starttime;
							ENDTIME = endtime;
							TOTALFEES = totalfees + "元";
							PAYWAY = payway;
							if (HelperUtil.flagISNull(payway)) {
								PAYWAY = PublicConstant.getPaywayName(Integer
										.valueOf(payway));
							}
						}
					}

				}
				// A query-screen print overrides everything above with the raw extras, cash as the
				// payment type, and the parkname extra as the park name.
				if (ifQury) {
					PLATES = plates;
					SPACES = spaces;
					PARKID = SPACES;
					STARTTIME = starttime;
					ENDTIME = endtime;
					TOTALFEES = totalfees + "元";
					PAYWAY = "现金";
					PARKNAME = parkname;
					if (!HelperUtil.flagISNull(PLATES)) {
						PLATES = "未记录";
					}

				}

				// A payment type still null, "null" or empty prints as cash.
				if (PAYWAY == null || PAYWAY.equals("null")
						| PAYWAY.equals("")) {
					PAYWAY = "现金";
				}
				Msg.clear();
				Font.clear();
				HelperUtil.writeLog("初始化打印信息：" + single,
						"init printer info", "printer");
				// Multi-record case: parkname, spaces, starttime, endtime and totalfees hold
				// parallel lists separated by "/", with each parkname segment written
				// "evasion,afterpay". Each pass overwrites the fields, so they end with the last
				// segment's values, and this branch adds no lines to Msg. A list shorter than
				// starttime's throws into the outer catch.
				if (!single) {
					Log.e("", "print-----------6--");
					String[] parknamelist = parkname.split("/");
					String[] spaceslist = spaces.split("/");
					String[] starttimelist = starttime.split("/");
					String[] endtimelist = endtime.split("/");
					String[] totalprice = totalfees.split("/");
					Log.e("", "print-----------61--");
					for (int i = 0; i < starttimelist.length; i++) {
						PAYWAY = "现金";
						String[] parknames = parknamelist[i].split(",");
						Log.e("", "print-----------62--");
						AFTERPAYPARK = parknames[1];
						Log.e("", "print-----------63--");
						EVASIONPARK = parknames[0];
						Log.e("", "print-----------64--");
						PLATES = plates;
						PARKID = spaceslist[i];
						STARTTIME = starttimelist[i];
						ENDTIME = endtimelist[i];
						Log.e("", "print-----------65--");
						TOTALFEES = totalprice[i] + "元";
						if (!HelperUtil.flagISNull(PLATES)) {
							PLATES = "未记录";
						}
						Log.e("", "print-----------66--");
					}
				} else {
					Log.e("", "print-----------7--");
					if (!HelperUtil.flagISNull(PLATES)) {
						PLATES = "未记录";
					}
					ID = intent.getStringExtra("id");
					getPrintMessage();

					HelperUtil.writeLog(ID, "recordid", "printer");
					// QRCodeModle is a preference template in which {id} is replaced by the record
					// id; "P{id}" with ID "42" gives "P42". Without an id or a template, qrThread
					// fetches the code from the server instead.
					String QRCodeModle = PreferencesUtils.getString(
							BluetoothPrinterDialog.this, "QRCodeModle");
					if (!TextUtils.isEmpty(ID)
							&& !TextUtils.isEmpty(QRCodeModle)) {
						qrUrl.clear();
						qrUrl.add(QRCodeModle.replace("{id}", ID));

						// On this model printing starts at once; elsewhere it waits for the Sure
						// button.
						if (MachineModel != null
								&& MachineModel.equals("i9000S")) {
							handler.sendEmptyMessage(4);
						} 

					} else {
						handler.sendEmptyMessage(GET_PARKING_QRCODE);
					}
				}

			}

			// Consumes Back while the progress dialog is showing, so Back neither dismisses the
			// dialog nor reaches the activity.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		} catch (Exception e) {
			Log.e("xupp", "Exception  ----" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Wires the buttons and shows the connecting dialog. Except on the PrintBillService model, it
	 * also starts the Bluetooth connection thread; on that model message 4 starts the thread
	 * later, because there its run method prints instead of connecting.
	 */
	private void initViews() {
		dialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

		// 点击取消按钮，取消蓝牙连接
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reports a "0" return to MainFragmentActivity, then closes any open socket before
				// finishing.
				MainFragmentActivity.setChargeDetailReturn("0");
				if (dialog != null) {
					dialog.dismiss();
				}
				if (bluetoothSocket != null) {
					try {
						bluetoothSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (bluetoothConnThread != null) {
					bluetoothConnThread.interrupt();
				}

				finish();
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialog != null) {
					dialog.dismiss();
				}
				// Sure only posts message 4; for a Bluetooth printer, send shows a failure toast
				// if isConnection has not been set yet.
				handler.sendEmptyMessage(4);
			}
		});

		if (bluetoothConnThread != null) {
			bluetoothConnThread.interrupt();
		}
		HelperUtil.customDialogShow(dialog, BluetoothPrinterDialog.this,
				"正在连接打印机 ...");

		if (MachineModel == null || !MachineModel.equals("i9000S")) {
			BluetoothConnThread bluetoothConnThread = new BluetoothConnThread();
			bluetoothConnThread.start(); // 开启蓝牙连接线程
		}
	}

	/**
	 * Built on the main thread as a field of the activity, so every case runs there, including
	 * send, which writes to the socket.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PARKING_QRCODE:
				HelperUtil.writeLog("获取停车二维码", "get code", "printer");
				qrThread.start();
				break;
			case GET_INVOICE_QRCODE:
				getInvoiceThread.start();
				break;

			// Posted after a successful Bluetooth print: opens the main screen and closes this
			// one.
			case 1:
				Intent intent = new Intent(BluetoothPrinterDialog.this,
						MainFragmentActivity.class);
				startActivity(intent);
				finish();
				break;
			case 4:
				try {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (MachineModel != null
							&& MachineModel.equals("i9000S")) {
						BluetoothConnThread bluetoothConnThread = new BluetoothConnThread();
						bluetoothConnThread.start(); // 开启蓝牙连接线程

					} else {
						send(Msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Posted by the connection thread when no printer qualifies or a connect attempt
			// fails. runOnUiThread runs the body at once here, because the handler is already on
			// the main thread.
			case 5:

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog2 != null) {
							dialog2.dismiss();
						}
						Toast.makeText(getApplicationContext(),
								"请检查是否绑定蓝牙打印机", Toast.LENGTH_SHORT).show();
					}
				});
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Asks the server for the parking QR code of record ID and, on errno "200", replaces qrUrl
	 * with data.qrcode; a failed call or parse leaves qrUrl unchanged. On the PrintBillService
	 * model it then starts printing whether or not a code arrived.
	 */
	Thread qrThread = new Thread(new Runnable() {
		@Override
		public void run() {
			Map<String, Object> s = new HashMap<String, Object>();
			s.put("recordid", ID);
			String res = OkHttpURLResponse.QRCode(s, getApplicationContext());
			HelperUtil.writeLog(res, "查询停车二维码", "printer");
			try {
				JSONObject ob = JSON.parseObject(res);
				if (ob.getString("errno").equals("200")) {
					JSONObject qr = ob.getJSONObject("data");
					qrUrl.clear();
					qrUrl.add(qr.getString("qrcode"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (MachineModel != null && MachineModel.equals("i9000S")) {
				handler.sendEmptyMessage(4);
			}
		}
	});

	/**
	 * Requests invoice QR codes for all parkingIds and keeps, in response order, the qrcode of
	 * each result whose can_open is "1". It does not start printing, so the codes appear only if
	 * they arrive before the receipt is printed.
	 */
	Thread getInvoiceThread = new Thread(new Runnable() {
		@Override
		public void run() {
			Map<String, Object> s = new HashMap<String, Object>();
			s.put("parkingrecordids", parkingIds);

			String res = OkHttpURLResponse.getInvoiceQRCode(s,
					getApplicationContext());
			try {
			JSONObject ob = JSON.parseObject(res);
			if (ob.getString("errno").equals("200")) {
				JSONObject jb = ob.getJSONObject("data");
				Log.i("HANDjs", jb.toJSONString());

				JSONArray qr = jb.getJSONArray("result");
				qrUrl.clear();

				for (Object js : qr) {
					if (js instanceof JSONObject) {
						JSONObject j = (JSONObject) js;
						if (j.containsKey("can_open")
								&& j.getString("can_open").equals("1")) {
							String qrcode = j.getString("qrcode");
							qrUrl.add(qrcode);
						}
					}
				}

			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	});

	/**
	 * Adds the invoice heading and a printQR marker, and starts fetching the invoice codes, only
	 * when the config switch, invoiceEnabled and the caller's condition all hold. send prints
	 * every code in qrUrl at the marker; PrintMessage prints the first code, or the marker's own
	 * text when none has arrived.
	 */
	private void addInvoice(boolean bInvoice) {
		if (ConfigUtil.bPrintInvoiceEnabled && invoiceEnabled && bInvoice) {
			Font.add("double");
			Msg.add("  --- 请扫码开具电子发票 --- ");
			handler.sendEmptyMessage(GET_INVOICE_QRCODE);
			Font.add("printQR");
			Msg.add("printQR");
		}
	}

	/**
	 * Builds a paid receipt from template 1, then adds the invoice section when a positive fee set
	 * binvoice. If the template fails to load, a toast asks to log in again, the row loop runs
	 * zero times, and only the invoice check remains.
	 */
	private void getPrintMessageNormal(String s) {
		try {
			prints.clear();
			prints.addAll(PullXMLUtils.readXML(1));
		} catch (Exception e) {
			e.printStackTrace();
			HelperUtil.TotastShow("打印模板1加载失败，请重新登录",
					BluetoothPrinterDialog.this.getApplicationContext());
		}
		boolean binvoice = false;
		for (int i = 0; i < prints.size(); i++) {
			if (prints.get(i).getSign().equals("title")) { // 标题
				// Centres the title by left-padding it with 16 minus its length spaces; a
				// 6-character title gets 10, and one of 16 or more characters gets none.
				for (int j = 0; j < 16 - prints.get(i).getName().length(); j++) {
					PRINT_CONTENT += " ";
				}
				PRINT_CONTENT += prints.get(i).getName() + "\n";
				Msg.add(PRINT_CONTENT);
				Font.add("DoubleAndbolds");
			} else if (prints.get(i).getSign().equals("endtime")) { // 结束时间
				addPrintLine(prints.get(i).getName() + ENDTIME + "\n", prints.get(i));
			} else if (prints.get(i).getSign().equals("parkname")) { // 停车场
				if (TextUtils.isEmpty(PARKNAME)) {
					addPrintLine(prints.get(i).getName() + AFTERPAYPARK
							+ "\n", prints.get(i));
				} else {
					addPrintLine(prints.get(i).getName() + PARKNAME + "\n",
							prints.get(i));
				}

			} else if (prints.get(i).getSign().equals("payway")) { // 支付方式
				if (!TextUtils.isEmpty(PAYWAY)) {
					addPrintLine(
							prints.get(i).getName() + PAYWAY + "\n",
							prints.get(i));
				}
			} else if (prints.get(i).getSign().equals("printid")) { // 单号
				addPrintLine(prints.get(i).getName() + PRINTID + "\n",
						prints.get(i));
				// The line already holds PRINTID, so the increment only affects later receipts.
				// Two printid rows in one template would print the same number but advance the
				// counter twice.
				number++;
				PreferencesUtils.putInt(BluetoothPrinterDialog.this, "number",
						number);
			} else if (prints.get(i).getSign().equals("printtime")) { // 打印时间
				addPrintLine(prints.get(i).getName() + HelperUtil.printTime()
						+ "\n", prints.get(i));
			} else if (prints.get(i).getSign().equals("starttime")) { // 开始时间
				addPrintLine(prints.get(i).getName() + STARTTIME + "\n",
						prints.get(i));

			} else if (prints.get(i).getSign().equals("parkingprice")) { // 停车费用
				// This row prints three lines in order: receivable, received and the fee. Only
				// without a BaoYue extra can it enable the invoice; a monthly-card receipt gets
				// the suffix and no invoice.
				String parkfee = "";
				if (TextUtils.isEmpty(intent.getStringExtra("BaoYue"))) {
					parkfee = prints.get(i).getName() + PARKINGPRICE + "\n";
					binvoice = Float.parseFloat(intent
							.getStringExtra("totalfees")) > 0;
				} else {
					parkfee = prints.get(i).getName() + PARKINGPRICE
							+ "(包月卡)\n";
				}
				addPrintLine("应收费用:" + intent.getStringExtra("receivable")
						+ "元\n", prints.get(i));
				addPrintLine("已收费用:" + intent.getStringExtra("received")
						+ "元\n", prints.get(i));
				addPrintLine(parkfee, prints.get(i));
			} else if (prints.get(i).getSign().equals("statement")) {
				addPrintLine(prints.get(i).getName() + STATEMENT + "\n",
						prints.get(i));
			} else if (prints.get(i).getSign().equals("carno")) { // 车牌号
				addPrintLine(prints.get(i).getName() + PLATES + "\n",
						prints.get(i));
			} else if (prints.get(i).getSign().equals("chargerule")) { // 收费规则
				addPrintLine(prints.get(i).getName() + chargeRule + "\n",
						prints.get(i));
			} else if (prints.get(i).getSign().equals("nextline")) { // 换行
				Msg.add("\n");
				Font.add("double");
			} else if (prints.get(i).getSign().equals("parkid")) { // 停车地址
				addPrintLine(prints.get(i).getName() + PARKID + "\n",
						prints.get(i));
			} else if (prints.get(i).getSign().equals("operator")) { // 收费人员
				addPrintLine(prints.get(i).getName() + username + "\n",
						prints.get(i));
			} else if (prints.get(i).getSign().equals("tel")) { // 电话号码
				addPrintLine(prints.get(i).getName() + TEL + "\n",
						prints.get(i));
			}
		}
		addInvoice(binvoice);
	}

	/**
	 * Adds the text together with its matching style so that Msg and Font keep the same length. A
	 * size other than normal or double maps to normal, and bold applies only when the bold
	 * attribute is the string "true".
	 */
	private void addPrintLine(String text, Print fontStyle) {
		Msg.add(text);
		if (fontStyle.getSize().equals("normal")) {
			if (fontStyle.getBold().equals("true")) {
				Font.add("normalAndbold");
			} else {
				Font.add("normal");
			}
		} else if (fontStyle.getSize().equals("double")) {
			if (fontStyle.getBold().equals("true")) {
				Font.add("doubleAndbold");
			} else {
				Font.add("double");
			}
		} else {
			Font.add("normal");
		}
	}

	/**
	 * Adds one unpaid record's lines from template 3, for record index out of length records, all
	 * in normalAndbold. Times, price, park id, dotted line and evasion park print in every pass;
	 * the title prints only at index 0. The afterpaypark, payway, statement, carno, nextline,
	 * operator, tel and totalprice rows print only in the last pass. Three records therefore give
	 * one title, three record blocks and one set of summary rows.
	 */
	private void getPrintMessageNopay(int index, int length) {
		Log.e("KLP", "----4---");
		try {
			prints.clear();
			prints.addAll(PullXMLUtils.readXML(3));
		} catch (Exception e1) {
			e1.printStackTrace();
			HelperUtil.TotastShow("打印模板3加载失败，请重新登录",
					BluetoothPrinterDialog.this.getApplicationContext());
		}
		for (int i = 0; i < prints.size(); i++) {
			try {
				if (prints.get(i).getSign().equals("title")) { // 标题
					// The padding is added on every call but reaches Msg only at index 0, so later
					// records lengthen PRINT_CONTENT without printing it.
					for (int j = 0; j < 16 - prints.get(i).getName()
							.length(); j++) {
						PRINT_CONTENT += " ";
					}
					if (index == 0) {
						PRINT_CONTENT += prints.get(i).getName() + "\n";
						Msg.add(PRINT_CONTENT);
						Font.add("DoubleAndbolds");
					}

				} else if (prints.get(i).getSign().equals("afterpaypark")) {
					if (index == length - 1) {
						Msg.add(prints.get(i).getName() + AFTERPAYPARK
								+ "\n");
						Font.add("normalAndbold");
					}
				} else if (prints.get(i).getSign().equals("payway")) { // 支付方式
					if (index == length - 1) {
						Msg.add(prints.get(i).getName() + PAYWAY + "\n");
						Font.add("normalAndbold");
					}
				} else if (prints.get(i).getSign().equals("endtime")) { // 结束时间
					Msg.add(prints.get(i).getName() + ENDTIME + "\n");
					Font.add("normalAndbold");
				} else if (prints.get(i).getSign().equals("starttime")) { // 开始时间
					Msg.add(prints.get(i).getName() + STARTTIME + "\n");
					Font.add("normalAndbold");
				} else if (prints.get(i).getSign().equals(
						"parkingprice")) { // 停车费用
					// The unit is added here, so PARKINGPRICE must hold a bare number.
					Msg.add(prints.get(i).getName() + PARKINGPRICE + "元\n");
					Font.add("normalAndbold");
				} else if (prints.get(i).getSign().equals("statement")) {
					if (index == length - 1) {
						Msg.add(prints.get(i).getName() + STATEMENT + "\n");
						Font.add("normalAndbold");
					}
				} else if (prints.get(i).getSign().equals("carno")) { // 车牌号
					if (index == length - 1) {
						Msg.add(prints.get(i).getName() + PLATES + "\n");
						Font.add("normalAndbold");
					}
				} else if (prints.get(i).getSign().equals("chargerule")) { // 收费规则
					if (index == length) {
						Msg.add(prints.get(i).getName() + chargeRule + "\n");
						Font.add("normalAndbold");
					}
				} else if (prints.get(i).getSign().equals("nextline")) { // 换行
					if (index == length - 1) {
						Msg.add("\n");
						Font.add("normalAndbold");
					}
				} else if (prints.get(i).getSign().equals("parkid")) { // 停车地址
					Msg.add(prints.get(i).getName() + PARKID + "\n");
					Font.add("normalAndbold");
				} else if (prints.get(i).getSign().equals("dotted")) { // 虚线
					Msg.add(prints.get(i).getName() + "\n");
					Font.add("normalAndbold");
				} else if (prints.get(i).getSign().equals("operator")) { // 收费人员
					if (index == length - 1) {
						Msg.add(prints.get(i).getName() + username + "\n");
						Font.add("normalAndbold");
					}
				} else if (prints.get(i).getSign().equals("tel")) { // 电话号码
					if (index == length - 1) {
						Msg.add(prints.get(i).getName() + TEL + "\n");
						Font.add("normalAndbold");
					}
				} else if (prints.get(i).getSign().equals("evasionpark")) { // 逃费停车场
					Msg.add(prints.get(i).getName() + EVASIONPARK + "\n");
					Font.add("normalAndbold");
				} else if (prints.get(i).getSign().equals("totalprice")) { // 总计费用
					if (index == length - 1) {
						Msg.add(prints.get(i).getName() + TOTALFEES + "\n");
						Font.add("normalAndbold");
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Chooses template 3 for a charge-way receipt, template 2 when there is no end time (an entry
	 * ticket), and template 1 otherwise.
	 */
	private void getPrintMessage() {
		// Template 3 through addPrintLine, so the template's sizes and bold apply. Here totalprice
		// prints the raw totalfees field, while parkingprice prints TOTALFEES with its unit.
		if (chargeway) {
			try {
				prints.clear();
				prints.addAll(PullXMLUtils.readXML(3));
			} catch (Exception e) {
				e.printStackTrace();
				HelperUtil.TotastShow("打印模板3加载失败，请重新登录",
						BluetoothPrinterDialog.this.getApplicationContext());
			}
			for (int i = 0; i < prints.size(); i++) {
				try {
					if (prints.get(i).getSign().equals("title")) { // 标题
						for (int j = 0; j < 16 - prints.get(i).getName()
								.length(); j++) {
							PRINT_CONTENT += " ";
						}
						PRINT_CONTENT += prints.get(i).getName() + "\n";
						Msg.add(PRINT_CONTENT);
						Font.add("DoubleAndbolds");
					} else if (prints.get(i).getSign().equals("endtime")) { // 结束时间
						addPrintLine(prints.get(i).getName() + ENDTIME
								+ "\n", prints.get(i));
					} else if (prints.get(i).getSign().equals("afterpaypark")) {
						addPrintLine(prints.get(i).getName() + AFTERPAYPARK
								+ "\n", prints.get(i));
					} else if (prints.get(i).getSign().equals("payway")) { // 支付方式
						if (!TextUtils.isEmpty(PAYWAY)) {
							addPrintLine(prints.get(i).getName() + PAYWAY
									+ "\n", prints.get(i));
						}
					} else if (prints.get(i).getSign().equals("printid")) { // 单号
						addPrintLine(prints.get(i).getName() + PRINTID + "\n",
								prints.get(i));
						number++;
						PreferencesUtils.putInt(BluetoothPrinterDialog.this,
								"number", number);
					} else if (prints.get(i).getSign().equals("printtime")) { // 打印时间
						addPrintLine(
								prints.get(i).getName()
										+ HelperUtil.printTime() + "\n",
								prints.get(i));
					} else if (prints.get(i).getSign().equals("starttime")) { // 开始时间
						addPrintLine(prints.get(i).getName() + STARTTIME
								+ "\n", prints.get(i));
					} else if (prints.get(i).getSign().equals("parkingprice")) { // 停车费用
						addPrintLine(prints.get(i).getName() + TOTALFEES
								+ "\n", prints.get(i));
					} else if (prints.get(i).getSign().equals("statement")) {
						addPrintLine(prints.get(i).getName() + STATEMENT
								+ "\n", prints.get(i));
					} else if (prints.get(i).getSign().equals("carno")) { // 车牌号
						addPrintLine(prints.get(i).getName() + PLATES + "\n",
								prints.get(i));
					} else if (prints.get(i).getSign().equals("chargerule")) { // 收费规则
						addPrintLine(prints.get(i).getName() + chargeRule
								+ "\n", prints.get(i));
					} else if (prints.get(i).getSign().equals("nextline")) { // 换行
						addPrintLine("\n", prints.get(i));
					} else if (prints.get(i).getSign().equals("parkid")) { // 停车地址
						addPrintLine(prints.get(i).getName() + PARKID + "\n",
								prints.get(i));
					} else if (prints.get(i).getSign().equals("operator")) { // 收费人员
						addPrintLine(prints.get(i).getName() + username
								+ "\n", prints.get(i));
					} else if (prints.get(i).getSign().equals("totalprice")) { // 总计费用
						addPrintLine(prints.get(i).getName() + totalfees
								+ "\n", prints.get(i));
					} else if (prints.get(i).getSign().equals("tel")) { // 电话号码
						addPrintLine(prints.get(i).getName() + TEL + "\n",
								prints.get(i));
					} else if (prints.get(i).getSign().equals("evasionpark")) { // 逃费停车场
						addPrintLine(prints.get(i).getName() + EVASIONPARK
								+ "\n", prints.get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// False from flagISNull, the same test that puts the placeholder on missing plates,
			// means the end time is missing and selects template 2.
			if (!HelperUtil.flagISNull(endtime)) {
				try {
					Log.e("KLP", "---VVVVVVVVVVVVVVVVV.5---"
							+ intent.getStringExtra("repair"));

					prints.clear();
					prints.addAll(PullXMLUtils.readXML(2));

				} catch (Exception e) {
					e.printStackTrace();
					HelperUtil.TotastShow("打印模板2加载失败，请重新登录",
							BluetoothPrinterDialog.this.getApplicationContext());
				}
				try {
					for (int i = 0; i < prints.size(); i++) {
						try {
							if (prints.get(i).getSign().equals("title")) { // 标题

								// Without a repair extra the title is padded to 16 like the
								// others. With one, the padding is 14 minus the name length, and
								// the name plus the reprint mark are added only when repair is
								// "true"; any other value leaves a title line of spaces. A
								// 6-character name gets 8 spaces.
								if (TextUtils.isEmpty(intent
										.getStringExtra("repair"))) {
									for (int j = 0; j < 16
											- prints.get(i).getName().length(); j++) {
										PRINT_CONTENT += " ";
									}
									PRINT_CONTENT += prints.get(i).getName()
											+ "\n";
								} else {
									for (int j = 0; j < 14
											- prints.get(i).getName().length(); j++) {
										PRINT_CONTENT += " ";
									}
									if (intent.getStringExtra("repair").equals(
											"true")) {
										PRINT_CONTENT += prints.get(i)
												.getName() + "(补打)\n";
									}
								}

								Msg.add(PRINT_CONTENT);
								Font.add("DoubleAndbolds");

							} else if (prints.get(i).getSign().equals("parkname")) { // 停车场
								// These rows also append to PRINT_CONTENT, but Msg already holds
								// the title string, and later appends make new strings, so they do
								// not change what prints.
								PRINT_CONTENT += prints.get(i).getName()
										+ PARKNAME + "\n";
								addPrintLine(prints.get(i).getName() + PARKNAME
										+ "\n", prints.get(i));
							} else if (prints.get(i).getSign().equals("payway")) { // 支付方式
								if (!TextUtils.isEmpty(PAYWAY)) {
									PRINT_CONTENT += prints.get(i).getName()
											+ PAYWAY + "\n";
									addPrintLine(prints.get(i).getName()
											+ PAYWAY + "\n", prints.get(i));
								}
							} else if (prints.get(i).getSign().equals("printid")) { // 单号
								PRINT_CONTENT += prints.get(i).getName()
										+ PRINTID + "\n";
								number++;
								PreferencesUtils.putInt(
										BluetoothPrinterDialog.this, "number",
										number);
								addPrintLine(prints.get(i).getName() + PRINTID
										+ "\n", prints.get(i));
							} else if (prints.get(i).getSign().equals(
									"printtime")) { // 打印时间
								PRINT_CONTENT += prints.get(i).getName()
										+ HelperUtil.printTime() + "\n";
								addPrintLine(
										prints.get(i).getName()
												+ HelperUtil.printTime()
												+ "\n", prints.get(i));
							} else if (prints.get(i).getSign().equals(
									"starttime")) { // 开始时间
								PRINT_CONTENT += prints.get(i).getName()
										+ STARTTIME + "\n";
								addPrintLine(prints.get(i).getName()
										+ STARTTIME + "\n", prints.get(i));
							} else if (prints.get(i).getSign().equals(
									"totalprice")) { // 总计费用
								PRINT_CONTENT += prints.get(i).getName()
										+ TOTALFEES + "\n";
								addPrintLine(prints.get(i).getName()
										+ TOTALFEES + "\n", prints.get(i));
							} else if (prints.get(i).getSign().equals(
									"statement")) {
								PRINT_CONTENT += prints.get(i).getName()
										+ STATEMENT + "\n";
								addPrintLine(prints.get(i).getName()
										+ STATEMENT + "\n", prints.get(i));
							} else if (prints.get(i).getSign().equals("carno")) { // 车牌号
								PRINT_CONTENT += prints.get(i).getName()
										+ PLATES + "\n";
								addPrintLine(prints.get(i).getName() + PLATES
										+ "\n", prints.get(i));
							} else if (prints.get(i).getSign().equals(
									"chargerule")) { // 收费规则
								PRINT_CONTENT += prints.get(i).getName()
										+ chargeRule + "\n";
								addPrintLine(prints.get(i).getName()
										+ chargeRule + "\n", prints.get(i));
							} else if (prints.get(i).getSign().equals(
									"nextline")) { // 换行
								PRINT_CONTENT += "\n";
								Msg.add("\n");
								Font.add("double");
							} else if (prints.get(i).getSign().equals("parkid")) { // 停车地址
								PRINT_CONTENT += prints.get(i).getName()
										+ PARKID + "\n";
								addPrintLine(prints.get(i).getName() + PARKID
										+ "\n", prints.get(i));
							} else if (prints.get(i).getSign().equals(
									"operator")) { // 收费人员
								PRINT_CONTENT += prints.get(i).getName()
										+ username + "\n";
								// The operator line uses a fixed label instead of the template
								// name.
								addPrintLine("收费人员:" + username + "\n",
										prints.get(i));
							} else if (prints.get(i).getSign().equals("tel")) { // 电话号码
								PRINT_CONTENT += prints.get(i).getName() + TEL
										+ "\n";
								addPrintLine(prints.get(i).getName() + TEL
										+ "\n", prints.get(i));
							} else if (prints.get(i).getSign().equals("arrears")) {
								// Prints only when isPrint is "yesPrint", showing totalfees when
								// that extra exists and otherwise the default "0".
								if (!TextUtils.isEmpty(intent
										.getStringExtra("isPrint"))) {
									if (intent.getStringExtra("isPrint").equals(
											"yesPrint")) {
										if (intent.hasExtra("totalfees")) {
											arrearsfees = intent
													.getStringExtra("totalfees");
										}

										Log.e("",
												"c-------1-------getArrearsThread");
										addPrintLine(
												prints.get(i).getName()
														+ arrearsfees + "\n",
												prints.get(i));

									}
								}
							} else if (prints.get(i).getSign().equals("qrcode")) { // 二维码
								Font.add("printQR");
								Msg.add("");

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					HelperUtil.TotastShow("打印内容生成失败，请重试",
							BluetoothPrinterDialog.this.getApplicationContext());
				}
			} else {
				// Template 1 for a completed charge. Several rows add the double style directly
				// rather than through addPrintLine, and parkingprice rebuilds PARKINGPRICE from
				// the raw totalfees extra with the unit.
				try {
					prints.clear();
					prints.addAll(PullXMLUtils.readXML(1));
				} catch (Exception e) {
					e.printStackTrace();
					HelperUtil.TotastShow("打印模板1加载失败，请重新登录",
							BluetoothPrinterDialog.this.getApplicationContext());
				}
				for (int i = 0; i < prints.size(); i++) {
					try {
						if (prints.get(i).getSign().equals("title")) { // 标题
							for (int j = 0; j < 16 - prints.get(i).getName()
									.length(); j++) {
								PRINT_CONTENT += " ";
							}
							PRINT_CONTENT += prints.get(i).getName() + "\n";
							Msg.add(PRINT_CONTENT);
							Font.add("DoubleAndbolds");
						} else if (prints.get(i).getSign().equals("endtime")) { // 结束时间
							Msg.add(prints.get(i).getName() + ENDTIME + "\n");
							Font.add("double");
						} else if (prints.get(i).getSign().equals("parkingprice")) { // 停车费用
							PARKINGPRICE = intent.getStringExtra("totalfees")
									+ "元";

							Msg.add(prints.get(i).getName() + PARKINGPRICE
									+ "\n");
							Font.add("double");
						} else if (prints.get(i).getSign().equals("parkname")) { // 停车场
							Msg.add(prints.get(i).getName() + PARKNAME + "\n");
							Font.add("double");
						} else if (prints.get(i).getSign().equals("payway")) { // 支付方式
							if (!TextUtils.isEmpty(PAYWAY)) {
								Msg.add(prints.get(i).getName() + PAYWAY + "\n");
								Font.add("double");
							}
						} else if (prints.get(i).getSign().equals("printid")) { // 单号
							Msg.add(prints.get(i).getName() + PRINTID + "\n");
							Font.add("double");
							// As in the other templates, number is incremented before it is
							// stored.
							number++;
							PreferencesUtils.putInt(
									BluetoothPrinterDialog.this, "number",
									number);
						} else if (prints.get(i).getSign().equals("printtime")) { // 打印时间
							addPrintLine(
									prints.get(i).getName()
											+ HelperUtil.printTime() + "\n",
									prints.get(i));
						} else if (prints.get(i).getSign().equals("starttime")) { // 开始时间
							addPrintLine(prints.get(i).getName() + STARTTIME
									+ "\n", prints.get(i));
						} else if (prints.get(i).getSign().equals("totalprice")) { // 总计费用
							addPrintLine(prints.get(i).getName() + TOTALFEES
									+ "\n", prints.get(i));
						} else if (prints.get(i).getSign().equals("statement")) {
							addPrintLine(prints.get(i).getName() + STATEMENT
									+ "\n", prints.get(i));
						} else if (prints.get(i).getSign().equals("afterpaypark")) {
							Font.add("double");
							Msg.add("\n");
						} else if (prints.get(i).getSign().equals("carno")) { // 车牌号
							addPrintLine(prints.get(i).getName() + PLATES
									+ "\n", prints.get(i));
						} else if (prints.get(i).getSign().equals("chargerule")) { // 收费规则
							addPrintLine(prints.get(i).getName() + chargeRule
									+ "\n", prints.get(i));
						} else if (prints.get(i).getSign().equals("nextline")) { // 换行
							Font.add("double");
							Msg.add("\n");
						} else if (prints.get(i).getSign().equals("parkid")) { // 停车地址
							addPrintLine(prints.get(i).getName() + PARKID
									+ "\n", prints.get(i));
						} else if (prints.get(i).getSign().equals("operator")) { // 收费人员
							// The operator line needs an isHave extra whose value is not "no";
							// without the extra the line is left out.
							if (intent.hasExtra("isHave")) {
								if (!intent.getStringExtra("isHave").equals(
										"no")) {
									addPrintLine(prints.get(i).getName()
											+ username + "\n", prints.get(i));
								}
							}
						} else if (prints.get(i).getSign().equals("tel")) { // 电话号码
							addPrintLine(prints.get(i).getName() + TEL + "\n",
									prints.get(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Writes the receipt to the connected printer on the caller's thread, which is the main thread
	 * when called from message 4. A printerName containing the model string of M200Printer or
	 * T12Printer selects that class; any other name, or none, selects Printer. Text comes from
	 * sendData and markers from Font, walking both up to the shorter length.
	 */
	private void send(ArrayList<String> sendData) {
		if (isConnection) {
			try {
				// 创建打印机实例，init方法为初始化打印机，包括设置：字体大小、行间距、打印模式等。
				outputStream = bluetoothSocket.getOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(
						outputStream);
				PrinterInterface printer = null;
				if (printerName != null) {
					if (printerName.contains("M200")) {
						printer = new M200Printer(bos);
						// Waits half a second after creating this printer before initialising it.
						Thread.sleep(500);
					} else if (printerName.contains("T12")) {
						printer = new T12Printer(bos);
					}
				}
				if (printer == null) {
					printer = new Printer(bos);
				}
				printer.init();
				printer.setLineDots();

				printer.setFontNormal();
				// 将编辑好的要打印的文字发送给打印机
				for (int i = 0; i < sendData.size() && i < Font.size(); i++) {
					String font = Font.get(i);
					if ("printQR".equals(font)) {
						for (String qrcode : qrUrl) {
							if (qrcode != null) {
								printer.printQRCode(qrcode);
							}
						}
					} else if (i < sendData.size()) {
						String txt = sendData.get(i);
						if (txt != null) {
							printer.setFontNormal();
							printer.setFontBold();
							printer.printText(txt);
						}
					}
				}
				// Feeds the paper, then closes the buffer, the socket's stream and the socket in
				// turn, so one connection carries one receipt.
				printer.setFontNormal();
				// 将走纸器走纸添加到要打印的数据的结尾。
				printer.printEnd();
				bos.flush();
				bos.close();
				// 关闭与打印机连接的输出流
				outputStream.close();
				// 关闭与打印机连接蓝牙连接
				bluetoothSocket.close();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null)
							dialog.dismiss();
						HelperUtil.TotastShow("打印成功",
								BluetoothPrinterDialog.this);
						// Message 1 opens MainFragmentActivity and finishes this activity.
						handler.sendEmptyMessage(1);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null)
							dialog.dismiss();
						HelperUtil
								.TotastShow(
										"打印异常，请检查蓝牙连接是否正常\n如果长时间无法连接打印机,可以尝试先关闭蓝牙再重新开启",
										BluetoothPrinterDialog.this);
						BluetoothPrinterDialog.this.finish();
					}
				});
			}
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null)
						dialog.dismiss();
					HelperUtil.TotastShow(
							"连接蓝牙打印机失败\n如果长时间无法连接打印机,可以尝试先关闭蓝牙再重新开启",
							BluetoothPrinterDialog.this);
				}
			});
		}
	}

	/**
	 * On the PrintBillService model, run only prints Msg through PrintMessage. Otherwise it picks
	 * a bonded printer and connects, leaving isConnection set for send.
	 */
	private class BluetoothConnThread extends Thread {
		@Override
		public void run() {

			if (MachineModel != null && MachineModel.equals("i9000S")) {
				PrintMessage(Msg);
			} else {
				isConnection = false;
				String printerAddress = null;
				// 获取到已配对的蓝牙设备
				Set<BluetoothDevice> bondDevices = bluetoothAdapter
						.getBondedDevices();

				// A bonded device qualifies when it is an imaging device with the class bit the
				// comment names, or when it is uncategorized. printerAddress ends as the
				// configured address when that device qualifies, otherwise as the last qualifying
				// device in iteration order.
				if (bondDevices.size() > 0) {
					for (BluetoothDevice dev : bondDevices) {
						BluetoothClass btc = dev.getBluetoothClass();
						if (btc.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
							// 成像类设备中的打印机
							if ((btc.getDeviceClass() & 0x80) == 0x80) {
								printerAddress = dev.getAddress();
								// printerName follows the most recent qualifying address; the
								// prevPrinterAddress check skips the name lookup when the address
								// repeats, including across runs in the same activity.
								if (printerAddress != null
										&& !printerAddress
												.equals(prevPrinterAddress)) {
									printerName = dev.getName();
									prevPrinterAddress = printerAddress;
								}
							}
						} else if (btc.getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED) // 其它
						{
							printerAddress = dev.getAddress();
							if (printerAddress != null
									&& !printerAddress
											.equals(prevPrinterAddress)) {
								printerName = dev.getName();
								prevPrinterAddress = printerAddress;
							}
						}

						if (printerAddress != null
								&& printerAddress.equals(ConfigUtil
										.getPrinterAddress())) {
							break;
						}
					}
				}

				// No qualifying bonded device: finish and post message 5 for the toast.
				if (printerAddress == null) {
					if (dialog != null) {
						dialog.dismiss();
					}
					BluetoothPrinterDialog.this.finish();
					handler.sendEmptyMessage(5);
				} else {
					// 如果连接的是JFM200，则使用指定连接方式
					if (printerName != null && printerName.contains("M200")) {
						device = bluetoothAdapter
								.getRemoteDevice(printerAddress);
						connectJFM200();
					}

					// connetTime grows only on a failed connect, so the loop makes at most three
					// attempts (counts 0, 1 and 2) and stops at the first success.
					connetTime = 0;
					while (!isConnection && connetTime <= 2) {// 打印机连接最多重连三次
						connectPrinter(printerAddress);
					}
				}
			}

		}

		// JFM200的连接
		private void connectJFM200() {
			try {
				bluetoothSocket = device
						.createRfcommSocketToServiceRecord(uuid);
				bluetoothSocket.connect();
				printerName = device.getName();
				outputStream = bluetoothSocket.getOutputStream();
				isConnection = true;

				if (bluetoothAdapter.isDiscovering()) {
					bluetoothAdapter.cancelDiscovery();
				}

				showMessage("连接成功");
			} catch (Exception e) {
				e.printStackTrace();
				isConnection = false;

				try {
					bluetoothSocket.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				showMessage("请检查打印机的蓝牙信号是否正常\n如果长时间无法连接打印机,可以尝试先关闭蓝牙再重新开启");
			}
		}

		/**
		 * One connection attempt: build a socket for the address, request bonding if needed, then
		 * connect. A failed connect counts toward the caller's limit.
		 */
		private void connectPrinter(String printerAddress) {
			try {
				// 通过蓝牙地址获取远程设备的实例
				device = bluetoothAdapter.getRemoteDevice(printerAddress);

				// 蓝牙与手机系统版本有关，需做适用处理
				// 普通蓝牙打印机开发时，使用的是蓝牙串口服务这个协议，所以创建蓝牙socket时，需要使用这个UUID--序列号
				if (Build.VERSION.SDK_INT < 18) {
					bluetoothSocket = device
							.createRfcommSocketToServiceRecord(uuid);
					// 不同蓝牙版本获取socket的方法不同
				} else {
					bluetoothSocket = (BluetoothSocket) device
							.getClass()
							.getMethod("createRfcommSocket",
									new Class[] { int.class })
							.invoke(device, 1);
				}

				// 获取蓝牙配对情况，BOND_BONDED已经配对，BOND_NONE没有配对。 ，若没有配对，则进行配对。
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					Method creMethod = BluetoothDevice.class
							.getMethod("createBond");
					creMethod.invoke(device);
				}

			} catch (Exception e) {
				e.printStackTrace();
				BluetoothPrinterDialog.this.finish();
				handler.sendEmptyMessage(5);
			}
			try {
				// 连接之前先取消寻找设备
				if (bluetoothAdapter.isDiscovering()) {
					bluetoothAdapter.cancelDiscovery();
				}

				bluetoothSocket.connect(); // 建立蓝牙连接
				isConnection = true;
				if (dialog != null) {
					dialog.dismiss();
				}
				showMessage("连接成功");
			} catch (Exception e) {

				// Each failed attempt posts message 5, so up to three toasts can appear, and the
				// socket is closed before the next try.
				handler.sendEmptyMessage(5);
				e.printStackTrace();
				connetTime++;
				isConnection = false;

				try {
					bluetoothSocket.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		/**
		 * Runs on the UI thread because this thread may not touch views; it also dismisses the
		 * progress dialog.
		 */
		private void showMessage(final String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null)
						dialog.dismiss();
					HelperUtil.TotastShow(msg, BluetoothPrinterDialog.this);
				}
			});
		}

		/**
		 * Closes and clears the shared socket; a null socket throws inside the try and is only
		 * logged.
		 */
		public void cancel() {
			try {
				bluetoothSocket.close();
				bluetoothSocket = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on BluetoothConnThread on this model. Each Msg entry goes to PrintBillService as its
	 * own service start, followed by an [END] command; then the activity finishes and opens
	 * MainFragmentActivity. Where Font holds printQR and qrUrl is non-empty, the text becomes
	 * [QRCODE] plus the first code. Other styles are not passed on, and Font entries beyond Msg's
	 * length are ignored.
	 */
	public void PrintMessage(ArrayList arraylist) {
		String text;
		HelperUtil.writeLog(Font.toString(), "优博讯i9000S打印 Font", "printer");
		HelperUtil.writeLog(arraylist.size() + " // " + Font.size(), "优博讯i9000S打印 size", "printer");
		for (int i = 0; i < arraylist.size(); i++) {
			text = arraylist.get(i).toString();
			HelperUtil.writeLog(text, "优博讯i9000S打印", "printer");
			HelperUtil.writeLog("font size --> " + Font.size() + " i="+i, "优博讯i9000S打印",
					"printer");

			if (i < Font.size()) {
				String font = Font.get(i);
				HelperUtil.writeLog("font = " + font + " qrUrl size="
						+ qrUrl.size(), "优博讯i9000S打印", "printer");

				if ("printQR".equals(font) && qrUrl.size() > 0) {
					text = "[QRCODE]" + qrUrl.get(0);
					HelperUtil.writeLog(text, "优博讯i9000S打印 QRCODE", "printer");
				}
			}
			doprintwork(text);
		}

		doprintwork("[END]");

		if (dialog != null) {
			dialog.dismiss();
		}
		finish();
		MainFragmentActivity.setChargeDetailReturn("0");

		Intent intent = new Intent(BluetoothPrinterDialog.this,
				MainFragmentActivity.class);
		startActivity(intent);
	}

	/**
	 * Strips every carriage return and line feed, so each call passes a single line, and sends it
	 * to PrintBillService in the SPRT extra.
	 */
	void doprintwork(String txt) {

		String s = txt.replaceAll("\r|\n", "");
		Intent intentt = new Intent(BluetoothPrinterDialog.this,
				PrintBillService.class);
		intentt.putExtra("SPRT", s);
		startService(intentt);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (MachineModel != null && MachineModel.equals("i9000S")) {
			unregisterReceiver(mPrtReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MachineModel != null && MachineModel.equals("i9000S")) {
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction(PRNT_ACTION);
			registerReceiver(mPrtReceiver, intentfilter);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			MainFragmentActivity.setChargeDetailReturn("0");
			if (dialog != null) {
				dialog.dismiss();
			}
			if (bluetoothSocket != null) {
				try {
					bluetoothSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bluetoothConnThread != null) {
				bluetoothConnThread.interrupt();
			}

			finish();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bluetoothSocket != null) {
			try {
				bluetoothSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bluetoothConnThread != null) {
			bluetoothConnThread.interrupt();
		}
		super.onDestroy();
	}
}
