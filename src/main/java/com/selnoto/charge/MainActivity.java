/*
 * Runs a parking-fee payment on a contactless CPU card, from reading the card to uploading the
 * record. initView reads the fee and context from the launching intent, loads the card key from
 * the local database and registers a confirm receiver. Each card tap reaches onNewIntent, which
 * converts the fee to cents, builds the card number and passes the connected tag to getTotalfees.
 * getTotalfees reads the card's info file, asks the server for the card's state and, if the card
 * qualifies, opens CPUConfirmActivity. The ConfirmCPUReceiver broadcast then either debits the
 * card through cpuPay or only reads the balance, and PayThread uploads the result and reports to
 * the handler. iso_tag, serlNumber, money, cputype, balance and moneys are shared fields, so a tap
 * must come before the confirm broadcast.
 */
package com.selnoto.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.selnoto.charge.nfc.NfcManager;
import com.selnoto.charge.util.Iso7816;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.ChargeSuccessDialog;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.set.ErrorChargeActivity;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import utiles.AlertDialogOther;
import utiles.OkHttpURLResponse;

/**
 * 支付相关页面
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public class MainActivity extends Activity implements TextToSpeech.OnInitListener {

	// Speaks each status message; it is created in initView, gets its language in onInit and is
	// shut down in onDestroy.
	private TextToSpeech tts;
	private static String LoadPayCode = null;
	static {
		// Runs when the class is first loaded, so the native methods fdENcry, DES3 and fdMAC8 can
		// be called from any instance.
		System.loadLibrary("CPUCharge");
	}
	// Registered in initView with a broadcast permission and unregistered in onDestroy; it starts
	// the card debit once the confirm step answers.
	private CPUConfirmReceiver cpuConfirmReceiver;
	private IntentFilter intentFilter;

	private Context context;
	private String parkID;

	private String totalprices;
	private SharedPreferences sharedPreferences;
	// Hex form of the card UID with leading zeros, built in onNewIntent; it is sent to the server,
	// written to operation logs and put into failure records.
	private String cardNumber;
	// Sent third in getTotalfees, after SELECT_FILE and SELECT_FILE_DR have both succeeded; its
	// response text becomes cardInfo, which is later sliced at fixed character offsets.
	private static final byte[] SELECT_FILE_INFO = { 0x00, (byte) 0xB0, (byte) 0x95, 0x64,
			0x00, 0x0A };
	// Sent right after SELECT_FILE in both getTotalfees and cpuPay; each later command is sent
	// only if this one reports success.
	private static final byte[] SELECT_FILE_DR = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02,
			(byte) 0xDF, 0x02 };
	private static final byte[] SELECT_FILE = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F,
			0x00 };
	// The first eight hex characters of its response are read as the card balance in cents, here
	// and in the receiver.
	private static final byte[] SELECT_Balance = { (byte) 0x80, 0x5C, 0x00, 0x02, 0x04 };

	// Raw UID bytes of the tapped tag, set in onNewIntent; cpuPay copies them right-aligned into
	// the 8-byte serial passed to fdENcry.
	private byte[] serlNumber;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private static final int CARDNEW = 0;
	private static final int CARDNOMAL = 1;
	private static final int CARDSTOP = 2;
	private String id;
	// Status strings that cpuPay compares with the whole text of a card response to choose the
	// message shown.
	public static final String ERROR_6700 = "6700";
	public static final String ERROR_6581 = "6581";
	public static final String ERROR_6F00 = "6F00";
	public static final String ERROR_9302 = "9302";
	public static final String ERROR_9401 = "9401";// 余额不足
	// One connection is shared by getTotalfees, the receiver and cpuPay; it stays null until a
	// card has been read in onNewIntent.
	private Iso7816.Tag iso_tag;
	// Rebuilt for each debit in cpuPay; the MAC input later copies bytes 10 to 15 back out of
	// CHARGEING.
	private byte[] CHARGEING;
	private byte[] PURCHASE;
	private Button btnSure, btnBack;
	private TextView tv_money, tv_paystate;
	private String spaces;
	private Dialog mProgressDialog;
	// Filled in initView from the 32-character hex key stored in the database and passed to
	// fdENcry as its third argument.
	private byte[] PBOC_XF_Key = new byte[16];
	private byte[] response;
	private RFCADao dao;
	private String username;
	// Set from the card as a cent count, then divided by 100 and rounded, so it ends up in yuan
	// with two decimals.
	private double balance = 0;
	// Fee in whole cents, computed in onNewIntent from totalprices and written big-endian into
	// CHARGEING and into the MAC data.
	private int money;
	private NfcManager nfc;
	private String starttime;
	private String startime;
	private String endtime;
	private String receivable;
	private String received;
	private String payWays;
	// The two hex characters at offset 2 of cardInfo; "01" takes the plain debit path, and the
	// value also chooses the upload cardType and the payway and BaoYue extras.
	private String cputype;
	// Read in PayThread from the "single" extra, defaulting to true, and passed on to the success
	// dialog.
	private boolean single;
	private String errno;
	private int mcardRuleIDInt;
	private String mcardSTime;
	private String mcardETime;
	// Fee string sent as paidAmt and written into failure records; the bound-plate path in
	// getTotalfees sets it to "0".
	String moneyPay;
	// Balance as a string for PayThread, which turns it into cents; it stays "0" if no balance was
	// ever read.
	private String moneys = "0";
	private String url;
	private int mcardEffectiveTime = 0;// 月卡卡有生效天数
	private String savePath;
	private String State;
	// Kept so the retry dialog can interrupt the previous upload thread before starting a new one.
	PayThread payThread;

	// Only timeStart is set, with the current time in PayThread just before the upload call.
	String timeStart;
	String timeEnd;
// The layout has to be set before initView, because initView looks up the views by id.
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_cpu_cards);
		initView();
	}

	public void initView() {
		nfc = new NfcManager(this);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Targets this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a delivery while it is on
		// top arrives through onNewIntent instead of creating a new instance.
		pendingIntent = PendingIntent
				.getActivity(
						this,
						0,
						new Intent(this, getClass())
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// All fee and record context comes from the starting intent; id may hold several record
		// ids joined by commas, and the handler uses the first one for lookups.
		id = getIntent().getStringExtra("id");
		totalprices = getIntent().getStringExtra("totalprices");
		Log.e("kklo", totalprices + "--sss-" + totalprices);
		// moneyPay starts as a copy of totalprices so it can be changed separately on the
		// bound-plate path.
		moneyPay = totalprices;
		spaces = getIntent().getStringExtra("spaces");
		starttime = getIntent().getStringExtra("starttime");
		endtime = getIntent().getStringExtra("endtime");
		receivable = getIntent().getStringExtra("receivable");
		received = getIntent().getStringExtra("received");
		payWays = getIntent().getStringExtra("payWays");

		context = this;
		sharedPreferences = this
				.getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSure = (Button) findViewById(R.id.btn_pal_pay_sure);
		tv_money = (TextView) findViewById(R.id.money_id);
		tv_paystate = (TextView) findViewById(R.id.paystateid);
		// One dialog serves both the card-state check and the upload wait; every handler case that
		// ends a wait dismisses it.
		mProgressDialog = new Dialog(context, R.style.theme_dialog_alert);
		tv_money.setText("等待..");
		// Creating TextToSpeech is asynchronous and onInit is called later, so each speak call in
		// this class is wrapped in a try block that ignores any exception.
		tts = new TextToSpeech(this, this);
		dao = RFCAApplication.instance.getRfcaDao();
		// The user with the newest time in the local database; its name is written into every
		// operation log entry made here.
		username = dao.queryUserByNewTime().getUserName();

		String cpuKey = dao.queryCPUKey();// 查询数据库密钥
		Log.e("kklo", "cpuKey length " + (cpuKey == null ? 0 : cpuKey.length()));
		// Each pair of hex characters becomes one key byte; for example "A5" parses to 165, which
		// the cast stores as -91. The key must be at least 32 characters, or substring throws.
		if (cpuKey != null && cpuKey.length() > 0) {
			PBOC_XF_Key[0] = (byte) Integer.parseInt(cpuKey.substring(0, 2), 16);
			PBOC_XF_Key[1] = (byte) Integer.parseInt(cpuKey.substring(2, 4), 16);
			PBOC_XF_Key[2] = (byte) Integer.parseInt(cpuKey.substring(4, 6), 16);// 进行密钥转换
			PBOC_XF_Key[3] = (byte) Integer.parseInt(cpuKey.substring(6, 8), 16);
			PBOC_XF_Key[4] = (byte) Integer.parseInt(cpuKey.substring(8, 10), 16);
			PBOC_XF_Key[5] = (byte) Integer.parseInt(cpuKey.substring(10, 12), 16);
			PBOC_XF_Key[6] = (byte) Integer.parseInt(cpuKey.substring(12, 14), 16);
			PBOC_XF_Key[7] = (byte) Integer.parseInt(cpuKey.substring(14, 16), 16);
			PBOC_XF_Key[8] = (byte) Integer.parseInt(cpuKey.substring(16, 18), 16);
			PBOC_XF_Key[9] = (byte) Integer.parseInt(cpuKey.substring(18, 20), 16);
			PBOC_XF_Key[10] = (byte) Integer.parseInt(cpuKey.substring(20, 22), 16);
			PBOC_XF_Key[11] = (byte) Integer.parseInt(cpuKey.substring(22, 24), 16);
			PBOC_XF_Key[12] = (byte) Integer.parseInt(cpuKey.substring(24, 26), 16);
			PBOC_XF_Key[13] = (byte) Integer.parseInt(cpuKey.substring(26, 28), 16);
			PBOC_XF_Key[14] = (byte) Integer.parseInt(cpuKey.substring(28, 30), 16);
			PBOC_XF_Key[15] = (byte) Integer.parseInt(cpuKey.substring(30, 32), 16);

		} else {
			// Only a status message is shown here and the activity stays open, so a later debit
			// still passes the key array to fdENcry.
			tv_paystate.setText("绑定密钥为空,重新登录或请联系管理员排查");

		}

		// 确认收款的接收器
		intentFilter = new IntentFilter();
		// Because of the permission argument, only senders that hold
		// ReceiverConstant.APP_BROADCAST can deliver "ConfirmCPUReceiver".
		cpuConfirmReceiver = new CPUConfirmReceiver();
		intentFilter.addAction("ConfirmCPUReceiver");
		registerReceiver(cpuConfirmReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// 查询金额不正确退出
		if (totalprices == null || totalprices.equals("")
				|| totalprices.equals("null")) {
			// The toast is posted and finish is requested, but by this point the receiver is
			// already registered; onDestroy unregisters it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HelperUtil.TotastShow("请确认金额是否正确",
							getApplicationContext());
				}
			});

			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hands pause and resume to NfcManager as a pair, so its NFC handling follows the
		// activity's foreground state.
		nfc.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		nfc.onResume();
	}

	// Big-endian split of an int into four bytes; for example 1235 is 0x000004D3 and gives {0x00,
	// 0x00, 0x04, 0xD3}.
	public static byte[] intToByteArray(int a) {
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((a >>> offset) & 0xff);
		}
		return b;
	}

	// Lower-case hex with two digits per byte, so {0x0A, 0xFF} gives "0aff". A null or empty array
	// returns null, not "".
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int len;
		try {
			// Goes on only when HelperUtil.flagISNull returns true for totalprices; otherwise the
			// activity finishes without reading the card.
			if (HelperUtil.flagISNull(totalprices)) {

				// Converts yuan to cents with half-up rounding; for example "12.345" moves to
				// 1234.5 and rounds to 1235.
				money = new BigDecimal(totalprices.trim()).movePointRight(2)
						.setScale(0, BigDecimal.ROUND_HALF_UP).intValue(); // 金额
																		// 10进制
				Parcelable parcelable = intent
						.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				Tag tag = (Tag) parcelable;
				IsoDep isodep = IsoDep.get(tag);
				// The UID length decides how many zeros are put in front below: two fewer for each
				// extra byte, because each byte adds two hex digits.
				serlNumber = isodep.getTag().getId();
				len = serlNumber.length;
				// UIDs outside 1 to 8 bytes match no branch, so cardNumber keeps its value from
				// the previous tap.
				if (len == 1) {
					cardNumber = "00000000000000" + HelperUtil.exChange(bytesToHexString(serlNumber));
				}
				if (len == 2) {
					cardNumber = "000000000000" + HelperUtil.exChange(bytesToHexString(serlNumber));
				}
				if (len == 3) {
					cardNumber = "0000000000" + HelperUtil.exChange(bytesToHexString(serlNumber));
				}
				if (len == 4) {
					cardNumber = "00000000" + HelperUtil.exChange(bytesToHexString(serlNumber));
				}
				if (len == 5) {
					cardNumber = "000000" + HelperUtil.exChange(bytesToHexString(serlNumber));
				}
				if (len == 6) {
					cardNumber = "0000" + HelperUtil.exChange(bytesToHexString(serlNumber));
				}
				if (len == 7) {
					cardNumber = "00" + HelperUtil.exChange(bytesToHexString(serlNumber));
				}
				if (len == 8) {
					cardNumber = HelperUtil.exChange(bytesToHexString(serlNumber));
				}
				System.out.println("卡号==" + cardNumber);
				Log.e("kklo", cardNumber);
				// The tag is connected here and stays open in iso_tag until cpuPay or the receiver
				// closes it.
				iso_tag = new Iso7816.Tag(isodep);
				iso_tag.connect();
				dao.opelogInsert(username, "刷卡卡号" + cardNumber,
						HelperUtil.getVersionCode(this));
				// Runs on the UI thread; only the server query inside getTotalfees is moved to a
				// worker thread.
				getTotalfees(iso_tag);
			} else {
				finish();
			}
		} catch (Exception e) {
			// Any failure above, such as a tag without IsoDep support or a fee string that does
			// not parse, shows and speaks the invalid-card message.
			e.printStackTrace();
			tv_paystate.setText("非法卡");
			try {
				tts.speak(tv_paystate.getText().toString(),
						TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e1) {
			}
		}
	}

	// Checks the card in three steps: card file selection, info read, then a server state query;
	// only a card in state "1" that passes the type-specific checks reaches CPUConfirmActivity.
	private void getTotalfees(final Iso7816.Tag iso_tag) {
		tv_paystate.setText("请刷卡");
		// Each command is sent only if the one before it succeeded; a failure at any step shows
		// the invalid-card message in its own else branch.
		Iso7816.Response result_select = iso_tag.executeCmd(SELECT_FILE);
		if (result_select.isOkey()) {
			Iso7816.Response resultDR = iso_tag.executeCmd(SELECT_FILE_DR);
			if (resultDR.isOkey()) {
				Iso7816.Response result_info = iso_tag
						.executeCmd(SELECT_FILE_INFO);
				if (result_info.isOkey()) {
					final String cardInfo = result_info.toString();
					// The info text starting with "00" marks a card as not activated; it stops
					// here without contacting the server.
					if (cardInfo.substring(0, 2).equals("00")) {
						tv_paystate.setText("卡片未激活");
						try {
							tts.speak(tv_paystate.getText().toString(),
									TextToSpeech.QUEUE_FLUSH, null);
						} catch (Exception e1) {
						}
					} else {
						HelperUtil.customDialogShow(mProgressDialog, this,
								"正在检查卡片状态...");
						tv_money.setText(totalprices + "元");
						// The server query runs off the UI thread, and every view change inside it
						// is posted back with runOnUiThread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Map<String, Object> map = new HashMap<>();
									map.put("cardNo", cardNumber);
									// If the parkinglotno extra is missing, a toast is shown but
									// the query is still sent with only cardNo.
									if (TextUtils.isEmpty(getIntent().getStringExtra("parkinglotno"))) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												HelperUtil.TotastShow("未获取到停车场信息",
														getApplicationContext());
											}
										});
									} else {
										map.put("parkinglotno", getIntent().getStringExtra("parkinglotno"));
									}
									String res = OkHttpURLResponse
											.QUERYCARDSTATE(map, getApplicationContext());

									// A non-200 errno only shows errtext as a toast; the code then
									// still tries to read "data".
									String errtext = new JSONObject(res).getString("errtext");
									if (!new JSONObject(res).getString("errno").equals("200")) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												HelperUtil.TotastShow(errtext, getApplicationContext());
											}
										});
									}

									// If "data" is missing or is not an object, getJSONObject
									// throws and the catch below sends handler message 0.
									final JSONObject jsonObject = new JSONObject(
											res).getJSONObject("data");
									Log.e("kklo", jsonObject.toString()
											+ "---" + cardNumber);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mProgressDialog != null) {
												mProgressDialog.dismiss();
											}
											long startimeInt;
											// An empty data object means the server does not know
											// the card; the else branch shows the not-in-cloud
											// message.
											if (jsonObject.length() > 0) {
												// The states "0" to "3" are checked one after
												// another on optString, so a missing or unknown
												// state matches none of them and shows nothing.
												if (jsonObject.optString(
														"state").equals("0")) {
													tv_paystate.setText("该卡是新卡");
													try {
														tts.speak(
																tv_paystate
																		.getText()
																		.toString(),
																TextToSpeech.QUEUE_FLUSH,
																null);
													} catch (Exception e) {
													}
												}
												if (jsonObject.optString(
														"state").equals("1")) {
													// Fixed slices of cardInfo: chars 2 to 3 give the
													// type, 12 to 19 the card end, 20 to 27 and 28 to 35
													// the monthly period, and 36 to 37 the rule id.
													String cardType = cardInfo.substring(2, 4);// CPU卡类型
													cputype = cardType;
													Log.e("kklo", cardType);
													String cardETime = cardInfo
															.substring(12, 20);// 卡有效结束时间
													mcardSTime = cardInfo
															.substring(20, 28);// 月卡开始时间
													mcardETime = cardInfo
															.substring(28, 36);// 月卡结束时间
													String mcardRuleID = cardInfo
															.substring(36, 38);
													// The rule id is read as hex, so "1A" gives 26.
													mcardRuleIDInt = Integer
															.parseInt(
																	mcardRuleID,
																	16);// 转化为10进制
													// Today's value from HelperUtil.getDay, compared
													// below as a plain decimal integer with the
													// eight-digit end fields read from the card.
													startimeInt = Integer
															.parseInt(HelperUtil
																	.getDay());
													dao.opelogInsert(
															username,
															new StringBuilder()
																	.append("卡类型:")
																	.append(cardType)
																	.append(",卡有效结束时间:")
																	.append(cardETime)
																	.append(",月卡有效时间:")
																	.append(mcardSTime)
																	.append("——")
																	.append(mcardETime)
																	.append(",卡号:")
																	.append(cardNumber)
																	.toString(),
															HelperUtil
																	.getVersionCode(MainActivity.this));
													Log.e("mkjl",
															new StringBuilder()
																	.append("卡类型:")
																	.append(cardType)
																	.append(",卡有效结束时间:")
																	.append(cardETime)
																	.append(",月卡有效时间:")
																	.append(mcardSTime)
																	.append("——")
																	.append(mcardETime)
																	.append(",卡号:")
																	.append(cardNumber)
																	.toString());
													if (cputype.equals("01")) {
														Log.e("mkjl",
																startimeInt
																		+ "---"
																		+ cardETime
																		+ "--------"
																		+ (startimeInt > Integer
																				.parseInt(cardETime)));
														// A today value larger than the card end means
														// expired; the method returns before
														// CPUConfirmActivity is launched.
														if (startimeInt > Integer
																.parseInt(cardETime)) {
															tv_paystate
																	.setText("卡片已过期");
															return;
														}
														tv_money.setText(totalprices
																+ "元");
														// Only opens the confirm screen; the debit itself
														// waits for the ConfirmCPUReceiver broadcast, which
														// reads iso_tag and money.
														Intent intent = new Intent(
																MainActivity.this,
																CPUConfirmActivity.class);
														intent.putExtra(
																"cardtype",
																cputype);
														Log.e("kklo",
																jsonObject
																		.toString()
																		+ "---"
																		+ cputype);
														intent.putExtra(
																"totalfees",
																totalprices);
														startActivity(intent);

													} else {
														Log.e("kklo",
																getIntent()
																		.getStringExtra("payWays")
																		+ "---"
																		+ getIntent()
																				.getBooleanExtra("getPay",
																						false));
														// Card types other than "01" go on only when the
														// payWays extra is non-empty, the getPay extra is
														// true and payWays equals "getPay"; every other mix
														// gives the not-supported toast.
														if (!TextUtils.isEmpty(getIntent().getStringExtra("payWays")) && getIntent().getBooleanExtra("getPay", false)) {// 月卡补缴
															if (getIntent()
																	.getStringExtra("payWays")
																	.equals("getPay")) {
																// Splits the eight end characters 4/2/2 with dashes
																// and a midnight time; for example "abcdefgh"
																// becomes "abcd-ef-gh 00:00:00".
																String m1 = mcardETime
																		.substring(
																				0,
																				4), m2 = mcardETime
																		.substring(
																				4,
																				6), m3 = mcardETime
																		.substring(

																				6,
																				8), mcardETempTime = m1
																		+ "-"
																		+ m2
																		+ "-"
																		+ m3
																		+ " 00:00:00";
																// The day count from HelperUtil.timeDay is narrowed
																// to int in mcardEffectiveTime and later sent to the
																// success dialog as "cardtime".
																long mTime = HelperUtil
																		.timeDay(
																				HelperUtil
																						.DateDay()
																						+ " 00:00:00",
																				mcardETempTime);
																// 计算月卡有效时间距离今天的天数
																mcardEffectiveTime = new Long(
																		mTime)
																		.intValue();

																// The same numeric comparison as for type "01", here
																// against the monthly end; it speaks the expired
																// message and returns.
																if (startimeInt > Integer
																		.parseInt(mcardETime)) {// 判断月卡是否过期
																	tv_paystate
																			.setText("月卡已过期");
																	try {
																		tts.speak(
																				tv_paystate
																						.getText()
																						.toString(),
																				TextToSpeech.QUEUE_FLUSH,
																				null);
																	} catch (Exception e) {
																	}
																	return;
																}
																try {

																	// An empty parkApplicable leaves this block without
																	// any message; "1" goes on to the plate check, and
																	// any other value shows the not-applicable toast.
																	if (!TextUtils.isEmpty(jsonObject
																			.optString("parkApplicable"))) {// 该卡是否适用于该停车场
																		if (jsonObject
																				.optString(
																						"parkApplicable")
																				.equals("1")) {
																			// plateno is a comma-separated list that is compared
																			// with the "plates" extra; an empty list ends the
																			// check without any message.
																			if (!TextUtils
																					.isEmpty(jsonObject
																							.optString("plateno"))) {
																				if (jsonObject
																						.optString(
																								"plateno")
																						.length() > 0) {
																					// 判断该卡是否绑定该车牌
																					boolean bind = false;
																					Log.e("qwes",
																							jsonObject
																									.optString(
																											"plateno")
																									.length()
																									+ "--"
																									+ jsonObject
																											.optString(
																													"plateno")
																											.split(",").length);
																					String yo[] = jsonObject
																							.optString(
																									"plateno")
																							.split(",");
																					// Stops at the first exact, case-sensitive match; a
																					// null "plates" extra never matches, so the unbound
																					// toast is shown.
																					for (int i = 0; i < yo.length; i++) {
																						String[] s = jsonObject
																								.optString(
																										"plateno")
																								.split(",");
																						Log.e("qwes",
																								s[i].equals(getIntent()
																										.getStringExtra(
																												"plates"))
																										+ "---"
																										+ i);
																						if (s[i].equals(getIntent()
																								.getStringExtra(
																										"plates"))) {
																							bind = true;
																							break;
																						}
																					}

																					// A bound plate makes the fee zero, so the confirm
																					// screen gets "0" and the receiver later takes the
																					// no-debit path, which only reads the balance.
																					if (bind) {
																						totalprices = "0";
																						moneyPay = "0";
																						tv_money.setText("0元");
																						Intent intent = new Intent(
																								MainActivity.this,
																								CPUConfirmActivity.class);
																						intent.putExtra(
																								"cardtype",
																								cputype);
																						intent.putExtra(
																								"totalfees",
																								"0");
																						startActivity(intent);
																					} else {
																						runOnUiThread(new Runnable() {

																							@Override
																							public void run() {
																								HelperUtil
																										.TotastShow(
																												"卡片未绑定该车牌:"
																														+ getIntent()
																																.getStringExtra("plates"),
																												getApplicationContext());
																							}
																						});

																					}

																				}
																			}

																		} else {
																			runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					HelperUtil
																							.TotastShow(
																									"卡片不适用于该停车场",
																									getApplicationContext());
																				}
																			});
																		}
																	}
																} catch (Exception e) {
																	// Any exception in the applicability and plate
																	// checks shows the not-applicable toast with a
																	// trailing "s".
																	Log.e("qwes",
																			e + "---");
																	e.printStackTrace();
																	runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			HelperUtil
																					.TotastShow(
																							"卡片不适用于该停车场s",
																							getApplicationContext());
																		}
																	});

																}

															} else {
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		HelperUtil
																				.TotastShow(
																						"月卡暂不支持补缴",
																						getApplicationContext());
																	}
																});

															}
														} else {
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	HelperUtil
																			.TotastShow(
																					"月卡暂不支持补缴",
																					getApplicationContext());
																}
															});

														}
													}

												}

												// States "2" and "3" only show and speak their
												// messages, and no payment path starts.
												if (jsonObject.optString(
														"state").equals("2")) {
													tv_paystate.setText("该卡已挂失");
													try {
														tts.speak(
																tv_paystate
																		.getText()
																		.toString(),
																TextToSpeech.QUEUE_FLUSH,
																null);
													} catch (Exception e) {
													}
												}
												if (jsonObject.optString(
														"state").equals("3")) {
													tv_paystate.setText("该卡已停用");
													try {
														tts.speak(
																tv_paystate
																		.getText()
																		.toString(),
																TextToSpeech.QUEUE_FLUSH,
																null);
													} catch (Exception e) {
													}
												}

											} else {
												tv_paystate.setText("该卡云服务库中不存在");
												try {
													tts.speak(tv_paystate
															.getText()
															.toString(),
															TextToSpeech.QUEUE_FLUSH,
															null);
												} catch (Exception e) {
												}
											}
										}
									});

								} catch (Exception e) {
									// Any failure in the query or in parsing its reply ends up in
									// handler case 0, which dismisses the dialog and shows the
									// network-error toast.
									e.printStackTrace();
									Log.e("mkjl", e + "---");
									handler.sendEmptyMessage(0);
								}

							}
						}).start();
					}

				} else {
					tv_paystate.setText("非法卡");
					try {
						tts.speak(tv_paystate.getText().toString(),
								TextToSpeech.QUEUE_FLUSH, null);
					} catch (Exception e1) {
					}
				}

			} else {
				tv_paystate.setText("非法卡");
				try {
					tts.speak(tv_paystate.getText().toString(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e1) {
				}
			}

		} else {
			tv_paystate.setText("非法卡");
			try {
				tts.speak(tv_paystate.getText().toString(),
						TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e1) {
			}
		}
	}

	// Debits the card: it sends CHARGEING with the fee, checks the status, builds PURCHASE with a
	// MAC from the native routines, sends it, reads the balance back and, on success, starts
	// PayThread.
	public void cpuPay(Iso7816.Tag iso_tag) {
		Log.e("kklo", "A1---" + iso_tag.executeCmd(SELECT_FILE).toString());
		Iso7816.Response A1 = iso_tag.executeCmd(SELECT_FILE);
		if (A1.isOkey()) {
			Log.e("kklo", "A1---" + iso_tag.executeCmd(SELECT_FILE_DR).toString());
			A1 = iso_tag.executeCmd(SELECT_FILE_DR);
			if (A1.isOkey()) {
				// Only the first five bytes are filled: a transaction type byte followed by money
				// big-endian; for example 1235 cents gives 01 00 00 04 D3.
				byte[] dfEfReadBinary = new byte[11];
				dfEfReadBinary[0] = 0x01; // 交易类型
				dfEfReadBinary[1] = intToByteArray(money)[0];
				dfEfReadBinary[2] = intToByteArray(money)[1];
				dfEfReadBinary[3] = intToByteArray(money)[2];
				dfEfReadBinary[4] = intToByteArray(money)[3];
				// 17 bytes: five fixed leading bytes, the five transaction bytes, six terminal
				// bytes and a final fixed byte.
				CHARGEING = new byte[17];
				CHARGEING[0] = (byte) 0x80;
				CHARGEING[1] = 0x50;
				CHARGEING[2] = 0x01;
				CHARGEING[3] = 0x02;
				CHARGEING[4] = 0x0B;
				CHARGEING[5] = dfEfReadBinary[0];
				CHARGEING[6] = dfEfReadBinary[1];
				CHARGEING[7] = dfEfReadBinary[2];
				CHARGEING[8] = dfEfReadBinary[3];
				CHARGEING[9] = dfEfReadBinary[4];
				CHARGEING[10] = (byte) 0x01;// 受理方终端机编号
				CHARGEING[11] = (byte) 0x02;
				CHARGEING[12] = (byte) 0x03;
				CHARGEING[13] = (byte) 0x04;
				CHARGEING[14] = (byte) 0x05;
				CHARGEING[15] = (byte) 0x06;
				CHARGEING[16] = (byte) 0x0F;
				// The response text a1Info is used both for the status checks and, on the success
				// path, as the source of the random and sequence fields.
				A1 = iso_tag.executeCmd(CHARGEING);
				Log.e("kklo", "A1---" + A1.toString());
				String a1Info = A1.toString();
				// The four status strings for placement give the same retap message; "9401"
				// instead reads the balance and shows it.
				if (a1Info.equals(ERROR_9302)) {
					tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
					try {
						tts.speak(tv_paystate.getText().toString(),
								TextToSpeech.QUEUE_FLUSH, null);
					} catch (Exception e) {
					}
				} else if (a1Info.equals(ERROR_9401)) {
					A1 = iso_tag.executeCmd(SELECT_Balance);
					// The first eight hex characters are cents; for example "000003E8" gives 1000.
					// Values above 7FFFFFFF make parseInt throw.
					balance = Integer.parseInt(A1.toString().substring(0, 8),
							16);
					// 1000 / 100.00 gives 10.0, which is rounded half-up to two decimals and shown
					// as 10.0.
					BigDecimal bd = new BigDecimal(balance / 100.00);
					balance = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					// 4是四舍五入
					tv_paystate.setText("卡余额不足,余额为:" + balance + "元");
					try {
						tts.speak(tv_paystate.getText().toString(),
								TextToSpeech.QUEUE_FLUSH, null);
					} catch (Exception e) {
					}

				} else if (a1Info.equals(ERROR_6700)) {
					tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
					try {
						tts.speak(tv_paystate.getText().toString(),
								TextToSpeech.QUEUE_FLUSH, null);
					} catch (Exception e) {
					}
				} else if (a1Info.equals(ERROR_6F00)) {
					tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
					try {
						tts.speak(tv_paystate.getText().toString(),
								TextToSpeech.QUEUE_FLUSH, null);
					} catch (Exception e) {
					}
				} else if (a1Info.equals(ERROR_6581)) {
					tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
					try {
						tts.speak(tv_paystate.getText().toString(),
								TextToSpeech.QUEUE_FLUSH, null);
					} catch (Exception e) {
					}
				} else {
					// 21 bytes: five leading bytes, four fixed bytes, seven time bytes at 9 to 15,
					// four MAC bytes at 16 to 19 and a final byte.
					PURCHASE = new byte[21];
					PURCHASE[0] = (byte) 0x80;
					PURCHASE[1] = 0x54;
					PURCHASE[2] = 0x01;
					PURCHASE[3] = 0x00;
					PURCHASE[4] = 0x0F;
					PURCHASE[5] = 0x00;
					PURCHASE[6] = 0x00;
					PURCHASE[7] = 0x00;
					PURCHASE[8] = 0x02;
					// HelperUtil.cpuTime must give at least 14 digits; each two-digit group is
					// read as decimal and stored as that number, so "59" becomes 59 (0x3B), not
					// 0x59.
					String time = HelperUtil.cpuTime();
					int[] newtime = new int[] { Integer.parseInt(time.substring(0, 2)),
							Integer.parseInt(time.substring(2, 4)), Integer.parseInt(time.substring(4, 6)),
							Integer.parseInt(time.substring(6, 8)), Integer.parseInt(time.substring(8, 10)),
							Integer.parseInt(time.substring(10, 12)), Integer.parseInt(time.substring(12, 14)), };
					PURCHASE[9] = (byte) newtime[0];
					PURCHASE[10] = (byte) newtime[1];
					PURCHASE[11] = (byte) newtime[2];
					PURCHASE[12] = (byte) newtime[3];
					PURCHASE[13] = (byte) newtime[4];
					PURCHASE[14] = (byte) newtime[5];
					PURCHASE[15] = (byte) newtime[6];

					// 随机数分离
					String reportRadom1 = a1Info.substring(22, 24);
					// Hex characters 22 to 29 of a1Info become four bytes; for example "1F" gives
					// 31.
					String reportRadom2 = a1Info.substring(24, 26);
					String reportRadom3 = a1Info.substring(26, 28);
					String reportRadom4 = a1Info.substring(28, 30);
					byte[] radom = { (byte) (Integer.parseInt(reportRadom1, 16) & 0x000000ff),
							(byte) (Integer.parseInt(reportRadom2, 16) & 0x000000ff),
							(byte) (Integer.parseInt(reportRadom3, 16) & 0x000000ff),
							(byte) (Integer.parseInt(reportRadom4, 16) & 0x000000ff) };
					// 联机交易序号分离
					String report5 = a1Info.substring(8, 10);
					// Hex characters 8 to 11 of a1Info give the two sequence bytes that go into
					// tbuff at 4 and 5.
					String report6 = a1Info.substring(10, 12);
					byte[] tn = new byte[2];
					tn[0] = (byte) Integer.parseInt(report5, 16);
					tn[1] = (byte) Integer.parseInt(report6, 16);
					// 主机交易 脱机交易序号拼接
					byte[] ztn = new byte[2];
					// Copies PURCHASE bytes 7 and 8, so these two bytes are always 0x00 0x02 here.
					ztn[0] = PURCHASE[7];
					ztn[1] = PURCHASE[8];
					// 将随机数,联机交易序号,主机交易脱机交易序号拼接成新的数组tbuff[25]
					byte[] tbuff = new byte[25];
					// tbuff has 25 bytes but only indices 0 to 7 are set: four random bytes, then
					// tn, then ztn; the rest stay as allocated.
					tbuff[0] = radom[0];
					tbuff[1] = radom[1];
					tbuff[2] = radom[2];
					tbuff[3] = radom[3];
					tbuff[4] = tn[0];
					tbuff[5] = tn[1];
					tbuff[6] = ztn[0];
					tbuff[7] = ztn[1];
					// The card index passed to fdENcry is fixed at 1 and narrowed to short.
					int card = 0x0001;
					byte[] sn = new byte[8];
					int serlNumberLen = serlNumber.length;
					// Right-aligns the UID in eight bytes; for example a 4-byte UID AA BB CC DD
					// gives 00 00 00 00 AA BB CC DD.
					if (serlNumberLen == 1) {
						sn[0] = 0x00;
						sn[1] = 0x00;
						sn[2] = 0x00;
						sn[3] = 0x00;
						sn[4] = 0x00;
						sn[5] = 0x00;
						sn[6] = 0x00;
						sn[7] = serlNumber[0];
					}
					if (serlNumberLen == 2) {
						sn[0] = 0x00;
						sn[1] = 0x00;
						sn[2] = 0x00;
						sn[3] = 0x00;
						sn[4] = 0x00;
						sn[5] = 0x00;
						sn[6] = serlNumber[0];
						sn[7] = serlNumber[1];
					}
					if (serlNumberLen == 3) {
						sn[0] = 0x00;
						sn[1] = 0x00;
						sn[2] = 0x00;
						sn[3] = 0x00;
						sn[4] = 0x00;
						sn[5] = serlNumber[0];
						sn[6] = serlNumber[1];
						sn[7] = serlNumber[2];
					}
					if (serlNumberLen == 4) {
						sn[0] = 0x00;
						sn[1] = 0x00;
						sn[2] = 0x00;
						sn[3] = 0x00;
						sn[4] = serlNumber[0];
						sn[5] = serlNumber[1];
						sn[6] = serlNumber[2];
						sn[7] = serlNumber[3];
					}
					if (serlNumberLen == 5) {
						sn[0] = 0x00;
						sn[1] = 0x00;
						sn[2] = 0x00;
						sn[3] = serlNumber[0];
						sn[4] = serlNumber[1];
						sn[5] = serlNumber[2];
						sn[6] = serlNumber[3];
						sn[7] = serlNumber[4];
					}
					if (serlNumberLen == 6) {
						sn[0] = 0x00;
						sn[1] = 0x00;
						sn[2] = serlNumber[0];
						sn[3] = serlNumber[1];
						sn[4] = serlNumber[2];
						sn[5] = serlNumber[3];
						sn[6] = serlNumber[4];
						sn[7] = serlNumber[5];
					}
					if (serlNumberLen == 7) {
						sn[0] = 0x00;
						sn[1] = serlNumber[0];
						sn[2] = serlNumber[1];
						sn[3] = serlNumber[2];
						sn[4] = serlNumber[3];
						sn[5] = serlNumber[4];
						sn[6] = serlNumber[5];
						sn[7] = serlNumber[6];
					}
					if (serlNumberLen == 8) {
						sn[0] = serlNumber[0];
						sn[1] = serlNumber[1];
						sn[2] = serlNumber[2];
						sn[3] = serlNumber[3];
						sn[4] = serlNumber[4];
						sn[5] = serlNumber[5];
						sn[6] = serlNumber[6];
						sn[7] = serlNumber[7];
					}
					// Chains the native calls: fdENcry's output is the key for DES3 over tbuff,
					// and DES3's output is the key for fdMAC8 over tmacbuff.
					byte[] fdENcry_tkey = fdENcry((short) card, sn, PBOC_XF_Key);
					byte[] des_result = DES3(tbuff, fdENcry_tkey); // 求会话密钥

					// 组MAC数据
					byte[] tmacbuff = new byte[25];
					// MAC data: money as four bytes, 0x06, the six terminal bytes from CHARGEING,
					// then the seven time bytes from PURCHASE; indices 18 to 24 stay as allocated.
					tmacbuff[0] = intToByteArray(money)[0];
					tmacbuff[1] = intToByteArray(money)[1];
					tmacbuff[2] = intToByteArray(money)[2];
					tmacbuff[3] = intToByteArray(money)[3];
					tmacbuff[4] = 0x06;
					tmacbuff[5] = CHARGEING[10]; // 受理方终端机编号
					tmacbuff[6] = CHARGEING[11];
					tmacbuff[7] = CHARGEING[12];
					tmacbuff[8] = CHARGEING[13];
					tmacbuff[9] = CHARGEING[14];
					tmacbuff[10] = CHARGEING[15];
					tmacbuff[11] = PURCHASE[9]; // 消费时的日期时间
					tmacbuff[12] = PURCHASE[10];
					tmacbuff[13] = PURCHASE[11];
					tmacbuff[14] = PURCHASE[12];
					tmacbuff[15] = PURCHASE[13];
					tmacbuff[16] = PURCHASE[14];
					tmacbuff[17] = PURCHASE[15];
					// 求MAC
					byte[] mac1 = fdMAC8(des_result, tmacbuff);
					Log.e("kklo", Arrays.toString(mac1));
					// Only the first four bytes of fdMAC8's result go into the command.
					PURCHASE[16] = mac1[0];
					PURCHASE[17] = mac1[1];
					PURCHASE[18] = mac1[2];
					PURCHASE[19] = mac1[3];
					PURCHASE[20] = 0x08;
					Iso7816.Response payResult = iso_tag.executeCmd(PURCHASE); // 消费
					Log.e("kklo", payResult.toString());
					// The balance is read after the purchase whatever its status, so the failure
					// messages below show the balance after the attempt.
					A1 = iso_tag.executeCmd(SELECT_Balance);
					balance = Integer.parseInt(A1.toString().substring(0, 8),
							16);
					Log.e("kklo", balance + "");
					BigDecimal bd = new BigDecimal(balance / 100.00);
					balance = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();

					moneys = balance + "";
					// The tag is closed before the upload; a new tap reconnects it through
					// onNewIntent.
					iso_tag.close();

					// Only a successful purchase starts the upload; a failed one only updates the
					// status text and speech.
					if (payResult.isOkey()) {
						tv_paystate.setText("收款成功");
						HelperUtil.customDialogShow(mProgressDialog, context,
								"收款成功,正在上传到服务器...");
						payThread = new PayThread();
						payThread.start();

						tv_paystate
								.setTextColor(getResources().getColor(
										R.color.charge_success));
					}
					if (payResult.toString().equals(ERROR_9302)) {
						tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
						try {
							tts.speak(tv_paystate.getText().toString(),
									TextToSpeech.QUEUE_FLUSH, null);
						} catch (Exception e) {
						}
					} else if (payResult.toString().equals(ERROR_9401)) {
						tv_paystate.setText("卡余额不足,余额为:" + balance + "元");
						try {
							tts.speak(tv_paystate.getText().toString(),
									TextToSpeech.QUEUE_FLUSH, null);
						} catch (Exception e) {
						}
					} else if (payResult.toString().equals(ERROR_6700)) {
						tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
						try {
							tts.speak(tv_paystate.getText().toString(),
									TextToSpeech.QUEUE_FLUSH, null);
						} catch (Exception e) {
						}
					} else if (payResult.toString().equals(ERROR_6F00)) {
						tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
						try {
							tts.speak(tv_paystate.getText().toString(),
									TextToSpeech.QUEUE_FLUSH, null);
						} catch (Exception e) {
						}
					} else if (payResult.toString().equals(ERROR_6581)) {
						tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
						try {
							tts.speak(tv_paystate.getText().toString(),
									TextToSpeech.QUEUE_FLUSH, null);
						} catch (Exception e) {
						}
					}

				}

			}

		}
	}

	@Override
	public void onInit(int status) {
		// On success the language is set to Locale.CHINA and the tap prompt is spoken; on failure
		// nothing is spoken.
		if (status == TextToSpeech.SUCCESS) {// 判断是否初始化成功
			// 默认设定语言为中文
			tts.setLanguage(Locale.CHINA);
			try {
				tts.speak("请刷卡", TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		// Releases the receiver registered in initView and the speech engine created there.
		super.onDestroy();
		if (cpuConfirmReceiver != null) {
			unregisterReceiver(cpuConfirmReceiver);
		}
		if (tts != null) {
			// 关闭，释放资源
			tts.shutdown();

		}

	}

	// Runs on the thread that creates the activity, so PayThread and the query thread report back
	// here. Codes: 0 query failure, -1 upload failure, 2 failure after upload, 17/18/19 success
	// per payWays, 20 server text.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				HelperUtil.TotastShow("请检查网络是否用或服务器故障",
						getApplicationContext());
				break;
			// The card has already been debited, so the payment is saved locally as not uploaded
			// and the error screen is opened.
			case -1:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络是否用或服务器故障", getApplicationContext());
				// Only the first comma-separated id is looked up for the space state.
				String[] ids = id.split(",");
				Charge model = dao.queryChargeByID(ids[0]);
				String state = model.getSpacestate();
				String plates = model.getPlates();
				if (TextUtils.isEmpty(plates)) {

				}
				// A space state of "-1" stores the failure without start and end times; other
				// states store both and log the plate from the space lookup.
				if (state != null && state.equals("-1")) {
					dao.opelogInsert(
							username,
							"刷卡成功但上传出问题(逃费)卡号" + cardNumber + "总费用"
									+ moneyPay + "卡类型" + cputype,
							HelperUtil.getVersionCode(MainActivity.this));
					dao.updateErrorCharge(id, spaces, moneyPay,
							HelperUtil.printTime(), "未上传", "", "", "", cardNumber,
							String.valueOf(balance), cputype);

				} else {
					dao.opelogInsert(
							username,
							"刷卡成功但上传出问题(非逃费)卡号" + cardNumber + "开始时间" + starttime
									+ "离开时间" + endtime + "车位号" + spaces + "总费用"
									+ moneyPay + "车牌号"
									+ dao.queryChargeBySpaces(spaces).getPlates()
									+ "卡类型" + cputype,
							HelperUtil.getVersionCode(MainActivity.this));
					dao.updateErrorCharge(id, spaces, moneyPay,
							HelperUtil.printTime(), "未上传", starttime, endtime,
							"", cardNumber, String.valueOf(balance), cputype);

				}
				// Written in both branches, so every failed upload leaves a card failure record
				// with the balance and card type.
				dao.insertCardFailedRecord(id, moneyPay, username, HelperUtil.printTime(), String.valueOf(balance), cardNumber, cputype, spaces);

				Intent intent = new Intent(MainActivity.this,
						ErrorChargeActivity.class);
				startActivity(intent);
				finish();

				break;
			case 1:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				String[] ids_1 = id.split(",");

				Charge model_1 = dao.queryChargeByID(ids_1[0]);
				String state_1 = model_1.getSpacestate();
				String plates_1 = model_1.getPlates();
				if (!State.equals("3")) {
					if (State.equals("2")) {
						if (state_1 != null && state_1.equals("-1")) {
							for (int i = 0; i < ids_1.length; i++) {
								dao.delChargeID(ids_1[i]);
							}
						} else {
							// Maps the card type to a local payway code: "01" to "82", "02" to
							// "84", "03" to "83", and any other type to "".
							String temppayway = "";
							if (cputype.equals("01")) {
								temppayway = String.valueOf(82);
							}
							if (cputype.equals("02")) {
								temppayway = String.valueOf(84);
							}
							if (cputype.equals("03")) {
								temppayway = String.valueOf(83);

							}
							dao.chargeRefreash("", ids_1[0], "", spaces,
									totalprices, "", HelperUtil.printTime(),
									"0", "2", "", endtime, "", temppayway);
						}
					}
				}

				intent = new Intent(MainActivity.this,
						ChargeSuccessDialog.class);
				intent.putExtra("chway",
						getIntent().getBooleanExtra("chway", false));
				intent.putExtra("ctimes", getIntent().getStringExtra("ctimes"));
				intent.putExtra("id", ids_1[0]);
				intent.putExtra("totalfees", totalprices);
				intent.putExtra("tag", PublicConstant.ChargeCpuSuccessDialogTag);
				intent.putExtra("balance", String.valueOf(balance));
				intent.putExtra("cardtime",
						String.valueOf(mcardEffectiveTime));
				intent.putExtra("cardtype", cputype);
				intent.putExtra("single", single);
				intent.putExtra("spaces", spaces);
				if (cputype.equals("03")) {
					intent.putExtra("BaoYue", "yes");
				}
				intent.putExtra("evation", state_1);
				intent.putExtra("plates", getIntent().getStringExtra("plates"));
				intent.putExtra("starttime", starttime);
				intent.putExtra("endtime", endtime);
				intent.putExtra("parkname",
						getIntent().getStringExtra("parkname"));
				intent.putExtra("payway", "CUP卡");
				intent.putExtra("photourl", "");
				intent.putExtra("nowparkname",
						getIntent().getStringExtra("nowparkname"));
				intent.putExtra("received", received);
				intent.putExtra("receivable", receivable);
				intent.putExtra("cardType", "CardPay");
				intent.putExtra("payWays", "getPay");
				intent.putExtra("getPay", true);
				startActivity(intent);
				finish();
				break;

			// The upload succeeded but a later step failed, so no failure record is written and
			// only a toast is shown.
			case 2:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("请联系管理员", getApplicationContext());

				break;
			// Success for the paySomeArrears flow; the one-second sleep runs on this handler's
			// thread before the dialog starts.
			case 17:
				try {
					Intent intenta = new Intent(MainActivity.this,
							ChargeSuccessDialog.class);
					String ids_1s[] = id.split(",");
					Charge models = dao.queryChargeByID(ids_1s[0]);
					String states = models.getSpacestate();
					String plates_1s = models.getPlates();
					intenta.putExtra("tag",
							PublicConstant.ChargeCpuSuccessDialogTag);
					if (single) {
						intenta.putExtra("totalfees", totalprices);
					} else {
						intenta.putExtra("totalfees", totalprices);
					}
					intenta.putExtra("single", single);
					intenta.putExtra("cardtime",
							String.valueOf(mcardEffectiveTime));
					intenta.putExtra("spaces", spaces);
					intenta.putExtra("evation", states);
					intenta.putExtra("balance", String.valueOf(balance));
					intenta.putExtra("balance", String.valueOf(balance));
					intenta.putExtra("plates", plates_1s);
					intenta.putExtra("starttime", starttime);
					intenta.putExtra("endtime", endtime);
					intenta.putExtra("parkname",
							getIntent().getStringExtra("parkname"));
					String countss = getIntent().getStringExtra("count");
					intenta.putExtra("evationlist",
							getIntent().getStringExtra("evationlist"));
					intenta.putExtra("count", countss);
					intenta.putExtra("cardtype", cputype);
					if (cputype.equals("03")) {
						intenta.putExtra("BaoYue", "yes");
					}
					intenta.putExtra("duein",
							getIntent().getStringExtra("duein"));
					intenta.putExtra("receivable", receivable);
					intenta.putExtra("receivable",
							getIntent().getStringExtra("received"));
					intenta.putExtra("allPrice", totalprices);
					intenta.putExtra("cardType", "CardPay");
					intenta.putExtra("payWays", "paySomeArrears");
					intenta.putExtra("paySomeArrears", true);
					intenta.putExtra("plates",
							getIntent().getStringExtra("plates"));
					Thread.sleep(1000);
					MainFragmentActivity.setChargeDetailReturn("0");
					startActivity(intenta);
					finish();
				} catch (Exception o) {
					Log.e("rtp", "--" + o);
				}

				break;
			// Success for the getArrears flow; totalfees comes from the original extra, not from
			// the totalprices field.
			case 18:
				try {
					String getArrears_ids[] = id.split(",");
					Charge getArrears_models = dao
							.queryChargeByID(getArrears_ids[0]);
					String getArrears_states = getArrears_models
							.getSpacestate();
					String getArrears_plates = getArrears_models.getPlates();
					Intent intentaw = new Intent(MainActivity.this,
							ChargeSuccessDialog.class);
					intentaw.putExtra("tag",
							PublicConstant.ChargeCpuSuccessDialogTag);
					intentaw.putExtra("getArrears",
							getIntent().getBooleanExtra("getArrears", true));
					intentaw.putExtra("payWays", "getArrears");
					intentaw.putExtra("cardtime",
							String.valueOf(mcardEffectiveTime));
					intentaw.putExtra("cardType", "CardPay");
					intentaw.putExtra("balance", String.valueOf(balance));
					intentaw.putExtra("totalfees",
							getIntent().getStringExtra("totalfees"));
					intentaw.putExtra("starttime", starttime);
					intentaw.putExtra("endtime", endtime);
					intentaw.putExtra("parkname",
							getIntent().getStringExtra("parkname"));
					intentaw.putExtra("id", id);
					intentaw.putExtra("cardtype", cputype);
					if (cputype.equals("03")) {
						intentaw.putExtra("BaoYue", "yes");
					}
					intentaw.putExtra("plates",
							getIntent().getStringExtra("plates"));
					intentaw.putExtra("spaces", spaces);
					intentaw.putExtra("received", received);
					intentaw.putExtra("receivable", receivable);
					Thread.sleep(500);
					MainFragmentActivity.setChargeDetailReturn("0");
					startActivity(intentaw);
					finish();
				} catch (Exception o) {
					Log.e("rtp", "--" + o);
				}

				break;
			// Success for the getPay flow; the extras largely match case 1 and the dialog gets the
			// first record id.
			case 19:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				String[] ids_2 = id.split(",");

				Charge model_2 = dao.queryChargeByID(ids_2[0]);
				String state_2 = model_2.getSpacestate();
				String plates_2 = model_2.getPlates();

				intent = new Intent(MainActivity.this,
						ChargeSuccessDialog.class);
				intent.putExtra("chway",
						getIntent().getBooleanExtra("chway", false));
				intent.putExtra("ctimes", getIntent().getStringExtra("ctimes"));
				intent.putExtra("id", ids_2[0]);
				intent.putExtra("totalfees", totalprices);
				intent.putExtra("tag", PublicConstant.ChargeCpuSuccessDialogTag);
				intent.putExtra("balance", String.valueOf(balance));
				intent.putExtra("cardtime",
						String.valueOf(mcardEffectiveTime));
				intent.putExtra("cardtype", cputype);
				intent.putExtra("single", single);
				intent.putExtra("spaces", spaces);
				intent.putExtra("evation", state_2);
				intent.putExtra("plates", getIntent().getStringExtra("plates"));
				intent.putExtra("starttime", starttime);
				intent.putExtra("endtime", endtime);
				intent.putExtra("cardtime",
						String.valueOf(mcardEffectiveTime));
				intent.putExtra("parkname",
						getIntent().getStringExtra("parkname"));
				intent.putExtra("payway", "CUP卡");
				intent.putExtra("photourl", "");
				if (cputype.equals("03")) {
					intent.putExtra("BaoYue", "yes");
				}
				intent.putExtra("nowparkname",
						getIntent().getStringExtra("nowparkname"));
				intent.putExtra("received", received);
				intent.putExtra("receivable", receivable);
				intent.putExtra("cardType", "CardPay");
				intent.putExtra("payWays", "getPay");
				intent.putExtra("getPay", true);
				startActivity(intent);
				finish();
				break;
			case 20:
				// obj holds the errtext that PayThread took from the CarOut reply.
				String msgString = msg.obj.toString();
				HelperUtil.TotastShow(msgString, getApplicationContext());

				break;
			}
		};
	};
	Runnable runnable;
	// Posted one second after an empty or non-200 upload reply; cancelling only shows a toast, and
	// confirming runs the upload again.
	Runnable run = new Runnable() {

		@Override
		public void run() {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			new AlertDialogOther(MainActivity.this).builder()
					.setCancelable(false).setTitle("上传失败")
					.setMsg("上传记录失败，是否重复上传?")
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HelperUtil.TotastShow("保存记录",
									getApplicationContext());
						}
					})
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The old thread is interrupted before a new PayThread repeats the
								// whole upload.
								if (payThread != null) {
									payThread.interrupt();
								}
								payThread = new PayThread();
								payThread.start();
							} catch (Exception e) {
								Log.e("llpo", e + "");
								e.printStackTrace();
							}

						}
					}).show();
		}
	};

	// Uploads one card payment: it builds a card map and a record map, posts them, then chooses
	// the handler message from payWays and the CarOut reply.
	private class PayThread extends Thread {

		@Override
		public void run() {
			boolean uploaded = false;
			try {
				single = getIntent().getBooleanExtra("single", true);
				String parkID = dao.queryParklotIDByUsername(dao
						.queryUserByNewTime().getUserName());
				// A null park id from the database falls back to the saved "Parkinglotno"
				// preference.
				if (parkID == null) {
					parkID = PreferencesUtils.getString(MainActivity.this,
							"Parkinglotno");
				}
				Map<String, Object> map = new HashMap<>();
				Map<String, Object> map0 = new HashMap<>();
				Log.e("kklo", cputype);
				// Types "01" to "04" map to cardType "1" to "4" with paidAmt in cents, so "12.5"
				// gives 1250; any other type sends neither key.
				if (cputype.equals("01")) {
					map.put("cardType", "1");
					map0.put("paidAmt", (int) Math.round(Double.valueOf(moneyPay) * 100));
				}
				if (cputype.equals("02")) {
					map.put("cardType", "2");
					map0.put("paidAmt", (int) Math.round(Double.valueOf(moneyPay) * 100));
				}
				if (cputype.equals("03")) {
					map.put("cardType", "3");
					map0.put("paidAmt", (int) Math.round(Double.valueOf(moneyPay) * 100));
				}
				if (cputype.equals("04")) {
					map.put("cardType", "4");
					map0.put("paidAmt", (int) Math.round(Double.valueOf(moneyPay) * 100));
				}
				// Balance in cents; for example "10.0" gives 1000.
				map.put("balance", (int) Math.round(Double.valueOf(moneys) * 100));
				map.put("cardNo", cardNumber);
				map0.put("parkingrecordids", id);
				map0.put("opname",
						dao.queryUserByNewTime().getUserName());
				map0.put("paidTime",
						HelperUtil.printTimeyyyyMMddHHmmss());
				Map<String, Object> map1 = new HashMap<>();
				// The request body nests the two maps under "record" and "card".
				map1.put("record", map0);
				map1.put("card", map);
				Log.e("llpoo",(int) (Double.valueOf(moneys) * 100)+"--"+cardNumber+"--"+map0.toString()+"---"+map.toString());
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				timeStart = formatter.format(curDate);

				String result = OkHttpURLResponse.UPLOADCARDRECORD(map1,
						getApplicationContext());

				final JSONObject jsonObject = new JSONObject(result);
				Log.e("",
						"card-----jsonObject=" + jsonObject);
				// An empty reply schedules the retry dialog after one second.
				if (TextUtils.isEmpty(result)) {
					try {
						handler.postDelayed(run, 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (jsonObject.optString("errno").equals("200")) {
					// Cancels any retry dialog still waiting from an earlier attempt.
					handler.removeCallbacks(run);
					uploaded = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HelperUtil.TotastShow("上传成功",
									getApplicationContext());

						}
					});
					// A null payWays throws here, and because uploaded is already true the catch
					// sends case 2, not the failure record.
					if (payWays.equals("getPay")) {
						String geostate = PreferencesUtils.getString(
								getApplicationContext(), spaces);
						// Space preference "1" skips the exit call and goes straight to the getPay
						// success dialog.
						if (geostate.equals("1")) {

							handler.sendEmptyMessage(19);

						} else {
							// Reports the vehicle exit for the record and space; errno 200 leads
							// to case 19, anything else sends errtext through case 20.
							Map<String, Object> m1 = new HashMap<>();
							m1.put("recordid", id);
							m1.put("parkingno", spaces);
							m1.put("exitTime",
									HelperUtil.StrToRepalce(HelperUtil
											.printTime()));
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

						}
					} else if (payWays.equals("paySomeArrears")) {
						handler.sendEmptyMessage(17);

					} else if (payWays.equals("getArrears")) {
						handler.sendEmptyMessage(18);

					}
				} else {
					// Any errno other than 200 also schedules the retry dialog.
					try {
						handler.postDelayed(run, 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				Log.e("kklo", e + "");
				e.printStackTrace();
				// The flag tells failures before the upload (-1, saved locally) from failures
				// after it (2, only a toast).
				handler.sendEmptyMessage(uploaded ? 2 : -1);
			}
		}
	}

	// Native routine from CPUCharge; cpuPay passes its output to DES3 as the key.
	public static native byte[] fdENcry(short cardIndex,
			byte[] serialNumber, byte[] masterKey);

	// Native routine; in cpuPay it takes tbuff with fdENcry's output as key, and its result keys
	// fdMAC8.
	public static native byte[] DES3(byte[] data,
			byte[] key);

	// Native routine; cpuPay puts the first four bytes of its result into PURCHASE.
	public static native byte[] fdMAC8(byte[] key,
			byte[] data);

	/**
	 * CPU确认支付广播
	 */
	private class CPUConfirmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on the action it was registered for in initView.
			if (intent.getAction().equals("ConfirmCPUReceiver")) {

				try {
					// Either "0" or any string that parses to zero, such as "0.00", counts as no
					// fee.
					if (totalprices.equals("0")
							|| Double.parseDouble(totalprices) == 0) {// 无金额扣费
						// With no fee the card is not debited: only the balance is read, and on
						// success the upload starts.
						Iso7816.Response A1 = iso_tag.executeCmd(SELECT_Balance);
						if (A1.isOkey()) {
							iso_tag.close();
							balance = Integer.parseInt(A1.toString().substring(
									0, 8), 16);
							BigDecimal bd = new BigDecimal(balance / 100.00);
							balance = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
									.doubleValue();

							moneys = balance + "";
							tv_paystate.setText("收款成功");
							tv_paystate.setTextColor(getResources().getColor(
									R.color.charge_success));
							// This thread is not kept in payThread, so the retry dialog cannot
							// interrupt it.
							new PayThread().start();
						} else {
							tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
							try {
								tts.speak(tv_paystate.getText().toString(),
										TextToSpeech.QUEUE_FLUSH, null);
							} catch (Exception e) {
							}
						}

					} else {
						// A non-zero fee goes through the full debit in cpuPay on this receiver's
						// thread.
						cpuPay(iso_tag);
					}
				} catch (Exception e) {
					// Any exception, such as iso_tag still being null because no card was read,
					// shows and speaks the retap message.
					e.printStackTrace();
					tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
					try {
						tts.speak(tv_paystate.getText().toString(),
								TextToSpeech.QUEUE_FLUSH, null);
					} catch (Exception e1) {
					}
				}

			}
		}
	}

}
