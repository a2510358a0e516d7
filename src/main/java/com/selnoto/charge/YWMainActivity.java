/*
 * Runs a card-payment and card-binding screen for parking charges: an NFC card tap or a typed card
 * number is turned into a card id and an extra identifier, which are sent to the billing server.
 * The cputypes extra picks the job. 0 lists consumption records, 1 binds a card or settles the
 * current fee, 2 and 3 pay arrears, and 4 pays a normal fee. The cardType extra picks how the card
 * is read (IC, CAT or YLSF). Taps arrive in onNewIntent, which reads the card through Iso7816.Tag
 * on worker threads and then calls the matching server method. For settlement, getTotalfees checks
 * the card with the server and opens CPUConfirmActivity. Its ConfirmCPUReceiver broadcast starts
 * cpuPay, which debits the card using the native helpers. PayThread then uploads the payment and
 * reports to handler. Worker threads write fields such as cardID, cardNumber, cputype, balance and
 * State, which the handler and UI callbacks read later.
 */
package com.selnoto.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dratabex.receiver.ReceiverConstant;
import com.selnoto.charge.adapter.CardInfoAdapter;
import com.selnoto.charge.model.Card;
import com.selnoto.charge.nfc.NfcManager;
import com.selnoto.charge.ui.AboutPage;
import com.selnoto.charge.ui.MainPage;
import com.selnoto.charge.ui.NfcPage;
import com.selnoto.charge.util.CardManager;
import com.selnoto.charge.util.Iso7816;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.MainFragmentActivity;
import com.dratabex.WelcomeActivity;
import com.dratabex.bluetoothprinter.BluetoothPrinterDialog;
import com.dratabex.charge.ChargeSuccessDialog;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.set.ErrorChargeActivity;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;
import com.utils.Okhttps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import utiles.OkHttpURLResponse;

@SuppressLint({"InlinedApi", "NewApi"})
public class YWMainActivity extends Activity implements TextToSpeech.OnInitListener {

	private static final int CARDNEW = 0;
	private static final int CARDNOMAL = 1;
	private static final int CARDSTOP = 2;
	// Status strings for card replies. cpuPay compares replies against the same four-character
	// literals written inline, and routes each match to a prompt or to a balance message.
	public static final String ERROR_6581 = "6581";
	public static final String ERROR_6700 = "6700";
	public static final String ERROR_6F00 = "6F00";
	public static final String ERROR_9302 = "9302";
	public static final String ERROR_9401 = "9401";
	protected static final int SFI_EXTRA = 21;

	// Opened on the rfca_config file in initView. getCardCharge reads serverIP and serverPort from
	// it for a log line, and paySomeArrears writes a per-plate flag to it.
	private SharedPreferences sharedPreferences;
	// Can be null when the device has no NFC, which is why onPause and onResume check it before
	// changing foreground dispatch.
	private NfcAdapter nfcAdapter;

	// Used where cardType is YLSF, and at the start of modes 2 to 4, to read the tag through
	// NfcPage. A false return from readCard falls back to loadDefaultPage.
	private NfcManager nfc;
	// Points back at this activity with FLAG_ACTIVITY_SINGLE_TOP. Because of that, a tap while the
	// screen is in front is delivered to onNewIntent instead of starting a second instance.
	private PendingIntent pendingIntent;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;

	// btnSet starts hidden. After any outcome it is shown with the text 关闭 (close), and a click
	// returns to MainFragmentActivity.
	private Button btnSure, btnSet, btnBack;
	private Button btnSureCard;//读取卡片信息按钮
	private TextView tv_title;
	private TextView tv_paystate;
	private TextView tv_money;
	private EditText etcardno;
	private ImageView cpu;
	private WebView webView;
	private RelativeLayout rl_payment_info;
	private Context context;
	private Dialog mProgressDialog;

	private NfcAdapter mAdapter;
	private IntentFilter intentFilter;

	// The live card session. onNewIntent creates and connects it, the worker readers use it, and
	// the broadcast receiver reuses it later for cpuPay or a balance read. It is closed only after
	// the debit or balance read, so the card must stay on the reader until then.
	private Iso7816.Tag iso_tag;
	Parcelable parcelable;

	// serlNumber holds the tag UID. It is filled only on the settlement path of onNewIntent and is
	// read by cpuPay to build the 8-byte serial block, so cpuPay depends on that path having run
	// first for the same tap.
	private byte[] response;
	private byte[] serlNumber;

	// Registered in initView and unregistered in onDestroy. It is the only way cpuPay is reached,
	// through the ConfirmCPUReceiver action sent after the user confirms.
	private CPUConfirmReceiver cpuConfirmReceiver;

	// Fixed command frames sent through Iso7816.Tag.executeCmd. getTotalfees and cpuPay send
	// SELECT_FILE and then SELECT_FILE_DR, and stop at the first reply whose isOkey is false.
	private static final byte[] SELECT_FILE = { 0x00, (byte) 0xA4, 0x00, 0x00,
			0x02, 0x3F, 0x00 };
	private static final byte[] SELECT_FILE_DR = { 0x00, (byte) 0xA4, 0x00,
			0x00, 0x02, (byte) 0xDF, 0x02 };
	private static final byte[] SELECT_FILE_INFO = { 0x00, (byte) 0xB0,
			(byte) 0x95, 0x64, 0x00, 0x0A };

	private static final byte[] SELECT_Balance = { (byte) 0x80, 0x5C, 0x00,
			0x02, 0x04 };
	// Both frames are rebuilt inside cpuPay for each payment. The MAC buffer copies bytes 10 to 15
	// of CHARGEING and bytes 9 to 15 of PURCHASE, so both must be filled before fdMAC8 is called.
	private byte[] CHARGEING;
	private byte[] PURCHASE;

	private static String LoadPayCode = null;

	// The fee in whole cents, used for the on-card debit. onNewIntent sets it from totalprices by
	// moving the point two places and rounding half up. For example "12.345" becomes 1234.5, then
	// 1235.
	private int money;
	// Sixteen key bytes filled in initView from the 32 hex characters that the dao returns. If no
	// key is stored, the array is left as it was created and a status message asks the user to log
	// in again.
	private byte[] PBOC_XF_Key = new byte[16];
	// The card balance in yuan, rounded to two decimals. cpuPay and the receiver read it from the
	// card, and the handler passes it to the success dialog or the failed-payment records.
	private double balance = 0.0;
	// The card id sent to the server. It comes either from the text field or from a card file: for
	// IC cards leading zeros are stripped, and for CAT cards the value is prefixed. It is kept in
	// a field so that UI callbacks and getCardCharge's page URL can read it after the worker
	// thread has set it.
	private String cardID;
	// cardNumber is the padded hex UID built on the settlement path and sent as tno. getTotalfees2
	// and getTotalfees3 declare a local of the same name, so they do not change this field.
	private String cardNumber,plates;
	private String mcardSTime;
	private String mcardETime;
	// The state value taken from the server reply in PayThread or payFees. Handler case 1 skips
	// the local record update when it is "3", and updates or deletes the record when it is "2".
	private String State;
	// Set by payFees from the reply. PayThread resets it to an empty string before each call, so a
	// call that throws before the reply is parsed leaves it empty, and the loop stops.
	private String errno;
	// Days from today to the end of the monthly period, computed in getTotalfees for cards whose
	// type is not 01. It is passed to the success dialog as cardtime.
	private int mcardRuleIDInt, mcardEffectiveTime = 0;
	// The two-character card type read from the card info file. The values 01, 02 and 03 are
	// mapped to the payment codes 82, 84 and 83 in the handler, PayThread and payFees; any other
	// value leaves type and money unset.
	private String cputype;
	private String username;
	private String savePath;
	private String url;

	private static Intent in;
	// Endpoint URLs built in initView from the server address. PayList and pay are built from the
	// same path, and payRecord, Bind and Balance are used by the record, binding and balance
	// queries.
	private static String PayList = null, Bind = null, pay = null,
			payAdd = null, Balance = null, payRecord = null;

	private static int one = 0;
	private RFCADao dao;
	// id is a comma-separated string. The handler and payNormal use it whole or use its first
	// part. In multi-space mode PayThread reads parkID from pid[i*2+1], so the string alternates
	// record id and lot id. For example, with "r1,p1,r2,p2" the second space uses "p2".
	private String id, parkID, endtime, startime, spaces, starttime, receivable,
			received, totalprices;
	private String[] parkinglotnos;
	// initView replaces this default with the cputypes extra, so the default holds only until
	// initView runs.
	private String cputypes = "1";
	private String cardType;
	private CardInfoAdapter cardInfoAdapter;
	private ListView lv_cardInfo;
	// The list behind cardInfoAdapter. It is cleared on each new tap, filled with rows from the
	// server, and notifyDataSetChanged is called on the UI thread after each change.
	private ArrayList<Card> cardList = new ArrayList<Card>();

	String TAG = "xu";

	private String parkinglotno,parkname;
	// Launch flags. When getArrears or getPay is set, initView also copies parkinglotno and
	// parkname from the extras; only these modes fill those two fields.
	private boolean getArrears,getPay;
	private boolean paySomeArrears;
	private String totalfees;
	private boolean card;
	// Set by PayThread from the single extra, which defaults to true. Handler case 1 uses it to
	// choose totalprices or the price extra as the fee shown in the success dialog.
	private boolean single;
	// Speaks the current status text after most failures. It is usable only after onInit reports
	// success.
	private TextToSpeech tts;

	// Runs in a fixed order: the launch check first, then the views, then the tap that started the
	// activity. finish() does not return early, so even after a redirect, initView and onNewIntent
	// still run for this instance.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yw_payment_cpu_card);
		dao = RFCAApplication.instance.getRfcaDao();

		// getDefaultAdapter returns null on hardware without NFC, and the lifecycle methods below
		// handle that.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		String normal;
		// A missing extra or a read failure is treated as "0". Whenever HelperUtil.flagISNull
		// returns false for the value, it is also replaced by "0".
		try{
			normal = getIntent().getStringExtra("normal");
			if (!HelperUtil.flagISNull(normal)) {
				normal = "0";
			}
		}catch(Exception e){
			normal = "0";
			e.printStackTrace();
		}
		// Mode "0" means the activity was started without the normal flag, so it hands off instead
		// of showing the card screen. Users whose login state is 1 go to MainFragmentActivity;
		// anyone else gets a scheduled restart at WelcomeActivity.
		if (normal.equals("0")) {
			int ison = dao.queryUserLoginState();
			if (ison == 1) {
				startActivity(new Intent(this, MainFragmentActivity.class));
			} else {
				Intent intent = new Intent(this, WelcomeActivity.class);
				PendingIntent restartIntent = PendingIntent.getActivity(this,
						0, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
				// The alarm fires 200 ms after now, so WelcomeActivity is started once the process
				// has been exited by the next three calls.
				AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200,
						restartIntent);
				ExitApplication.exit();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myUid());
			}
			finish();
		}
		// initView must come before onNewIntent, because onNewIntent uses cardInfoAdapter,
		// tv_title, cpu and the progress dialog, all of which initView creates.
		initView();
		initWebView();
		nfc = new NfcManager(this);
		// Handles the launch intent as if it were a tap, so a card that started the activity is
		// read at once.
		onNewIntent(getIntent());

	}

	// NFC页面和关于页面的intent在此处理, 其余交给父类
	@Override
	public void setIntent(Intent intent) {
		// When NfcPage or AboutPage recognises the intent, super.setIntent is never called.
		// getIntent() then keeps returning the earlier intent, and the many extras read through
		// getIntent() elsewhere stay those of the launch.
		if (NfcPage.isSendByMe(intent)) {
			Log.e("", "card-----42----//");
			loadNfcPage(intent);
		} else if (AboutPage.isSendByMe(intent)) {
			loadAboutPage();
		} else {
			super.setIntent(intent);
		}
	}

	// Every result, whatever its request or result code, replaces the status text with the default
	// page content.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		loadDefaultPage();
	}

	// Sets up the view that shows the server's consumption page. JavaScript and DOM storage are
	// enabled and caching is off, so each load fetches the page fresh, and the client keeps
	// followed links inside the same WebView.
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webViewCard1);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	// Copies the launch extras into fields, builds the endpoint URLs and wires the buttons. It
	// then loads the payment key and registers the confirmation receiver. Every later card path
	// relies on these fields, so this must run before any tap is handled.
	public void initView() {
		sharedPreferences = getSharedPreferences("rfca_config",
				MODE_PRIVATE);

		id = getIntent().getStringExtra("id");
		cputypes = getIntent().getStringExtra("cputypes");
		totalprices = getIntent().getStringExtra("totalprices");
		spaces = getIntent().getStringExtra("spaces");
		starttime = getIntent().getStringExtra("starttime");
		endtime = getIntent().getStringExtra("endtime");

		receivable = getIntent().getStringExtra("receivable");
		received = getIntent().getStringExtra("received");
		card = getIntent().getBooleanExtra("card", false);
		cardType = getIntent().getStringExtra("cardType");
		totalfees = getIntent().getStringExtra("totalfees");
		plates = getIntent().getStringExtra("plates");
		getArrears = getIntent().getBooleanExtra("getArrears", false);
		getPay = getIntent().getBooleanExtra("getPay", false);
		paySomeArrears = getIntent().getBooleanExtra("paySomeArrears", false);
		// These branches read the same keys as the lines above, so only parkinglotno and parkname
		// gain new values here.
		if (getArrears) {
			parkinglotno = getIntent().getStringExtra("parkinglotno");
			parkname = getIntent().getStringExtra("parkname");
			starttime = getIntent().getStringExtra("starttime");
			endtime = getIntent().getStringExtra("endtime");
			cardType = getIntent().getStringExtra("cardType");
			plates = getIntent().getStringExtra("plates");
		}
		if (getPay) {
			cardType = getIntent().getStringExtra("cardType");
			parkinglotno = getIntent().getStringExtra("parkinglotno");
			parkname = getIntent().getStringExtra("parkname");
			starttime = getIntent().getStringExtra("starttime");
			endtime = getIntent().getStringExtra("endtime");
			plates = getIntent().getStringExtra("plates");
		}
		// For paying several arrears, the plate comes from the first entry of the evationlist JSON
		// array. If parsing fails, plates keeps the value of the plates extra.
		if (paySomeArrears) {
			try {
				JSONArray arr = new JSONArray(getIntent().getStringExtra(
						"evationlist"));
				cardType = getIntent().getStringExtra("cardType");
				plates = arr.optJSONObject(0).getString("plates");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		context = this;
		// Every URL is rebuilt from OkHttpURLResponse.getServerAddress() each time the screen
		// opens, so a changed server address applies on the next visit.
		PayList = OkHttpURLResponse.getServerAddress()
				+ HttpURLUtil.pay;

		Bind = OkHttpURLResponse.getServerAddress()
				+ HttpURLUtil.bind;

		pay = OkHttpURLResponse.getServerAddress()
				+ HttpURLUtil.pay;

		payAdd = OkHttpURLResponse.getServerAddress()
				+ HttpURLUtil.payAdd;

		Balance = OkHttpURLResponse.getServerAddress()
				+ HttpURLUtil.balance;

		payRecord = OkHttpURLResponse.getServerAddress()
				+ HttpURLUtil.payRecord;

		btnBack = (Button) findViewById(R.id.btnBack);
		btnSet = (Button) findViewById(R.id.btnSet);
		btnSet.setVisibility(View.INVISIBLE);
		btnSure = (Button) findViewById(R.id.btn_pal_pay_sure);
		btnSureCard = (Button) findViewById(R.id.btnSure);
		etcardno = (EditText) findViewById(R.id.etcardno);

		tv_money = (TextView) findViewById(R.id.money_id);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_paystate = (TextView) findViewById(R.id.tetee);
		rl_payment_info = (RelativeLayout) findViewById(R.id.rl_payment_info);
		/**
		 * 读卡信息按钮事件
		 */
		btnSureCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Handles manual entry. It shows the progress dialog, then does all network work
				// on a new thread, with the sfid fixed to "9" in place of a value read from a
				// card.
				HelperUtil.customDialogShow(mProgressDialog, YWMainActivity.this,"请求数据中...");
				new Thread(new Runnable() {
					public void run() {
						// The typed card number becomes cardID, which the page URL in
						// getCardCharge and the stored binding both read.
						cardID = etcardno.getText().toString();
						// Mode "0" hides the status line, loads the card's record list, and then
						// loads the balance and consumption page.
						if(cputypes.equals("0")){
							runOnUiThread(new Runnable() {
								public void run() {
									tv_paystate.setVisibility(View.GONE);
								}
							});
							getChargeRecords(cardID);
							getCardCharge(cardID, "9", "1");
						}else if(cputypes.equals("1")){
							// Maps cardType to the server code: IC is 1, YLSF is 2 and CAT is 3.
							// Any other value leaves "0".
							String cardtype = "0";
							if (cardType.equals("IC")) {
								cardtype = "1";
							} else if (cardType.equals("YLSF")) {
								cardtype = "2";
							} else if (cardType.equals("CAT")) {
								cardtype = "3";
							}
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("parkingno", spaces);
							// When flagISNull returns false for plates, an empty plate is sent
							// instead.
							if(!HelperUtil.flagISNull(plates)){
								plates = "";
							}
							map.put("plateno", plates);
							// The parking record id comes from the local record for this space, so
							// a bind requires that record to exist in the dao.
							map.put("parkingrecordid", dao.queryChargeBySpaces(spaces).getId());
							// The car type is stored per space under "carType" plus the space
							// number, and a stored 1 is sent as "0". For example, 1 is sent as "0"
							// and 2 is sent as "2".
							String cType = String.valueOf(PreferencesUtils.getInt(YWMainActivity.this, "carType" + spaces));
							if (cType.equals("1")) {
								cType = "0";
							}
							map.put("ctype", cType);
							map.put("cardid", cardID);
							map.put("sfid", "9");
							map.put("cardtype", cardtype);
							map.put("opname", dao.queryUserByNewTime().getUserName());
							// Every request in this activity wraps its fields in the same
							// envelope: data, plus fixed cmd, token, dev, id and ver values. Only
							// payNormal and PayThread set cmd to "pay" and dev to "P" plus the lot
							// number.
							Map<String, Object> json = new HashMap<String, Object>();
							json.put("data", map);
							json.put("cmd", "");
							json.put("token", "");
							json.put("dev", "");
							json.put("id", "1");
							json.put("ver", "1.0");
							// getCardInfo returns an empty string when the post fails. new
							// JSONObject("") then throws JSONException, which lands in the catch
							// that shows 无此账户信息 (no such account).
							String result = getCardInfo(json);
							try {
								// errno "200" is the only reply treated as success. Its data
								// object carries the amount, the status and an optional records
								// array.
								if (new JSONObject(result).optString("errno").equals("200")) {
									String data = new JSONObject(result).optString("data");
									final String amount = new JSONObject(data).optString("amount");
									String status = new JSONObject(data).optString("status");
									String info = new JSONObject(data).optString("records");
									// Each record is sent as a six-string message to handler1,
									// which appends it to cardList on the main thread. The list
									// backing the adapter is therefore changed only on the UI
									// thread.
									ArrayList<Card> list = new ArrayList<Card>();
									if(HelperUtil.flagISNull(info)){
										JSONArray arr = new JSONArray(info);
										if (arr.length() > 0) {
											for (int i = 0; i < arr.length(); i++) {
												String cardInfo = arr.getString(i);
												String parkname = new JSONObject(cardInfo).optString("parkname");
												String plateno = new JSONObject(cardInfo).optString("plateno");
												String account = new JSONObject(cardInfo).optString("account");
												String parkingtime = new JSONObject(cardInfo).optString("parkingtime");
												String exittime = new JSONObject(cardInfo).optString("exittime");
												String eventime = new JSONObject(cardInfo).optString("eventtime");
												list.add(new Card(amount, status, eventime, exittime, parkingtime, account, plateno, parkname));
											}
											for (int i = 0; i < list.size(); i++) {
												String parkname = list.get(i).getParkname();
												String plateno = list.get(i).getPlateno();
												String account = list.get(i).getAccount();
												String parkingtime = list.get(i).getParkingtime();
												String exittime = list.get(i).getExittime();
												String eventime = list.get(i).getEventime();
												String[] newMsg = new String[] { parkname, plateno, account, parkingtime, exittime, eventime};
												// The array order must match what handler1 reads:
												// park name, plate, account, parking time, exit time
												// and event time.
												Message message = handler1.obtainMessage();
												message.what = 0;
												message.obj = newMsg;
												message.sendToTarget();
											}
											YWMainActivity.this.runOnUiThread(new Runnable() {
												public void run() {
													if (mProgressDialog != null) {
														mProgressDialog.dismiss();
													}
													// An amount below 3 only shows the balance. From 3
													// upward, the binding is stored under "card",
													// "bindTime" and "cardInfo" plus the space number.
													// For example, an amount of "2.50" stores nothing
													// and "3" stores the binding. The three branches
													// differ only in whether any records were listed.
													if(Double.valueOf(amount)<3){
														tv_paystate.setText("绑卡成功，卡余额:" + amount);
														btnSet.setText("关闭");
														btnSet.setVisibility(View.VISIBLE);
													}else{
														PreferencesUtils.putBoolean(YWMainActivity.this, "card"+spaces, true);
														PreferencesUtils.putString(YWMainActivity.this, "bindTime"+spaces, HelperUtil.printTime());
														PreferencesUtils.putString(YWMainActivity.this, "cardInfo"+spaces, cardID);
														tv_paystate.setText("绑卡成功，卡余额:" + amount);
														btnSet.setText("关闭");
														btnSet.setVisibility(View.VISIBLE);
													}
												}
											});
										}else{
											YWMainActivity.this.runOnUiThread(new Runnable() {
												public void run() {
													if (mProgressDialog != null) {
														mProgressDialog.dismiss();
													}
													if(Double.valueOf(amount)<3){
														tv_paystate.setText("绑卡成功，卡余额:" + amount);
														btnSet.setText("关闭");
														btnSet.setVisibility(View.VISIBLE);
													}else{
														PreferencesUtils.putBoolean(YWMainActivity.this, "card"+ spaces, true);
														PreferencesUtils.putString(YWMainActivity.this, "bindTime"+ spaces, HelperUtil.printTime());
														PreferencesUtils.putString(YWMainActivity.this, "cardInfo"+ spaces, cardID);
														tv_paystate.setText("绑卡成功，卡余额:" + amount);
														btnSet.setText("关闭");
														btnSet.setVisibility(View.VISIBLE);
													}
												}
											});
										}
									}else{
										YWMainActivity.this.runOnUiThread(new Runnable() {
											public void run() {
												if (mProgressDialog != null) {
													mProgressDialog.dismiss();
												}
												if(Double.valueOf(amount)<3){
													tv_paystate.setText("绑卡成功，卡余额:" + amount);
													btnSet.setText("关闭");
													btnSet.setVisibility(View.VISIBLE);
												}else{
													PreferencesUtils.putBoolean(YWMainActivity.this, "card"+ spaces, true);
													PreferencesUtils.putString(YWMainActivity.this, "bindTime"+ spaces, HelperUtil.printTime());
													PreferencesUtils.putString(YWMainActivity.this, "cardInfo"+ spaces, cardID);
													tv_paystate.setText("绑卡成功，卡余额:" + amount);
													btnSet.setText("关闭");
													btnSet.setVisibility(View.VISIBLE);
												}
											}
										});
									}
								}else{
									// Parsing data here means that a failure reply whose data is
									// not a JSON object ends in the catch below, which shows the
									// account message instead of errtext.
									String data = new JSONObject(result).optString("data");
									new JSONObject(data).optString("amount");
									final String mess = new JSONObject(result).optString("errtext");
									YWMainActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											if (mProgressDialog != null) {
												mProgressDialog.dismiss();
											}
											tv_paystate.setText(mess);
											btnSet.setText("关闭");
											btnSet.setVisibility(View.VISIBLE);
											MainFragmentActivity.setChargeDetailReturn("0");
										}
									});
								}
							} catch (JSONException e) {
								YWMainActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										if (mProgressDialog != null) {
											mProgressDialog.dismiss();
										}
										tv_paystate.setText("无此账户信息");
										btnSet.setText("关闭");
										btnSet.setVisibility(View.VISIBLE);
									}
								});
								e.printStackTrace();
							}
						}else if(cputypes.equals("2")){
							String cardtype = "0";
							if (cardType.equals("IC")) {
								cardtype = "1";
							} else if (cardType.equals("YLSF")) {
								cardtype = "2";
							} else if (cardType.equals("CAT")) {
								cardtype = "3";
							}
							payArrears(cardID, "9", cardtype);
						}else if(cputypes.equals("3")){
							String cardtype = "0";
							if (cardType.equals("IC")) {
								cardtype = "1";
							} else if (cardType.equals("YLSF")) {
								cardtype = "2";
							} else if (cardType.equals("CAT")) {
								cardtype = "3";
							}
							paySomeArrears(cardID, "9", cardtype);
						}else if(cputypes.equals("4")){
							String cardtype = "0";
							if (cardType.equals("IC")) {
								cardtype = "1";
							} else if (cardType.equals("YLSF")) {
								cardtype = "2";
							} else if (cardType.equals("CAT")) {
								cardtype = "3";
							}
							payNormal(cardID, "9", cardtype);
						}
					}
				}).start();
			}
		});

		// The adapter holds cardList itself, so the handlers only have to change the list and call
		// notifyDataSetChanged.
		lv_cardInfo = (ListView) findViewById(R.id.lv_cardInfo);
		cardInfoAdapter = new CardInfoAdapter(YWMainActivity.this, cardList);
		lv_cardInfo.setAdapter(cardInfoAdapter);
		cpu = (ImageView) findViewById(R.id.cpu);
		// card set to true means binding directly, with no fee to collect, so the payment summary
		// and the card picture are hidden.
		if (card) {
			rl_payment_info.setVisibility(View.GONE);
			cpu.setVisibility(View.GONE);
		}

		// The dialog exists only from this point. Every dismiss call checks for null, because some
		// callbacks can run before it is created.
		mProgressDialog = new Dialog(context, R.style.theme_dialog_alert);
		tv_paystate.setText("请刷卡");
		tv_money.setText("等待..");

		// TextToSpeech starts asynchronously, and onInit speaks the first prompt once the engine
		// is ready.
		tts = new TextToSpeech(this, this);
		username = dao.queryUserByNewTime().getUserName();
		// Each pair of hex characters becomes one key byte. For example, "0A" gives 10 and "FF"
		// gives -1 as a signed byte. Only the first 32 characters are read, so a shorter stored
		// key throws here.
		String cpuKey = dao.queryCPUKey();
		if(cpuKey != null && cpuKey.length() > 0){
			PBOC_XF_Key[0] = (byte) Integer.parseInt(cpuKey.substring(0, 2), 16);
			PBOC_XF_Key[1] = (byte) Integer.parseInt(cpuKey.substring(2, 4), 16);
			PBOC_XF_Key[2] = (byte) Integer.parseInt(cpuKey.substring(4, 6), 16);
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
		}else{
			tv_paystate.setText("绑定密钥为空,重新登录或请联系管理员排查");
		}

		// The action string must match the one sent by the confirmation screen. Passing
		// ReceiverConstant.APP_BROADCAST as the broadcast permission means only senders holding
		// that permission reach onReceive, and through it cpuPay.
		intentFilter = new IntentFilter();
		cpuConfirmReceiver = new CPUConfirmReceiver();
		intentFilter.addAction("ConfirmCPUReceiver");
		registerReceiver(cpuConfirmReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The close button stays hidden until a request finishes and shows it again.
		btnSet.setVisibility(View.GONE);
		btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YWMainActivity.this, MainFragmentActivity.class);
				MainFragmentActivity.setChargeDetailReturn("0");
				startActivity(intent);
			}
		});

		if (totalprices != null && !totalprices.equals("")) {
			if (totalprices.equals("null")) {
			}
		}

	}

	// Splits an int into four bytes, most significant first. For example, 1235 is 0x000004D3,
	// which gives {0x00, 0x00, 0x04, 0xD3}. cpuPay uses this byte order for both the debit frame
	// and the MAC buffer.
	public static byte[] intToByteArray(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((value >>> offset) & 0xFF);
		}
		return b;
	}

	// Converts bytes to lowercase hex, two characters per byte, adding a leading zero where
	// needed. For example, {0x0A, 0xFF} gives "0aff". It returns null, not an empty string, for
	// null or empty input.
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

	// The fallback display when NfcManager.readCard cannot read a tap: the status line shows
	// MainPage's content for this context.
	private void loadDefaultPage() {
		Log.e("", "card-----2----//");
		String info = MainPage.getContent(this).toString();
		tv_paystate.setText(info);
	}

	private void loadAboutPage() {
		CharSequence info = AboutPage.getContent(this);
		tv_paystate.setText(info);
	}

	private void loadNfcPage(Intent intent) {
		try {
			Log.e("", "card-----2----//");
			CharSequence info = NfcPage.getContent(this, intent);
			Log.e("", "card-----30003----//" + info.length());
			if (cardType.equals("IC")) {

			} else if (cardType.equals("CAT")) {

			} else if (cardType.equals("YLSF")) {
			}
		} catch (Exception e) {

		}

	}

	// Main-thread handler for upload results. 0 is a network failure before any debit, 1 is an
	// upload success, -1 is a failure after the card was already charged, and 2 is a server
	// rejection.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络是否用或服务器故障", getApplicationContext());
				break;
			case 1:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// Only the first id names the local record read here, and for state "-1" each
				// listed id is deleted.
				String[] ids = id.split(",");
				Charge model = dao.queryChargeByID(ids[0]);
				String state = model.getSpacestate();
				String plates = model.getPlates();
				// State "3" leaves local data unchanged. State "2" deletes records whose space
				// state is "-1" and refreshes the others as paid. Any other state skips both and
				// goes straight to the dialog.
				if (!State.equals("3")) {
					if (State.equals("2")) {
						if (state != null && state.equals("-1")) {
							for (int i = 0; i < ids.length; i++) {
								dao.delChargeID(ids[i]);
							}
						} else {
							String temppayway = "";
							// The payway code follows the card type: 01 is 82, 02 is 84 and 03 is
							// 83. Any other type stores an empty payway.
							if (cputype.equals("01")) {
								temppayway = String.valueOf(82);
							}
							if (cputype.equals("02")) {
								temppayway = String.valueOf(84);
							}
							if (cputype.equals("03")) {
								temppayway = String.valueOf(83);
							}
							dao.chargeRefreash("", ids[0], "", spaces,
									totalprices, "", HelperUtil.printTime(), "0", "2",
									"", endtime, "", temppayway);
						}
					}
				}
				// The success dialog gets the fee, the balance, the card type, the days left and
				// the parking details read from fields and from the launch extras.
				Intent intent = new Intent(YWMainActivity.this,ChargeSuccessDialog.class);
				intent.putExtra("chway", getIntent().getBooleanExtra("chway",false));
				intent.putExtra("ctimes", getIntent().getStringExtra("ctimes"));
				intent.putExtra("id", ids[0]);
				intent.putExtra("tag",PublicConstant.ChargeCashSuccessDialogTag);
				if(single){
					intent.putExtra("totalfees", totalprices);
				}else{
					intent.putExtra("totalfees", getIntent().getStringExtra("price"));
				}
				// This second tag extra replaces the first one, so the dialog always receives
				// ChargeCpuSuccessDialogTag.
				intent.putExtra("tag",PublicConstant.ChargeCpuSuccessDialogTag);
				intent.putExtra("balance", String.valueOf(balance));
				intent.putExtra("cardtime", String.valueOf(mcardEffectiveTime));
				intent.putExtra("cardtype", cputype);
				intent.putExtra("single", single);
				intent.putExtra("spaces", spaces);
				intent.putExtra("evation", state);
				intent.putExtra("plates", plates);//车牌号
				intent.putExtra("starttime", starttime);
				intent.putExtra("endtime", endtime);
				intent.putExtra("parkname", getIntent().getStringExtra("parkname"));
				intent.putExtra("payway", "CUP卡");
				intent.putExtra("photourl", "");
				intent.putExtra("nowparkname", getIntent().getStringExtra("nowparkname"));
				startActivity(intent);
				break;
			// Reached when the card was debited but the upload threw. Both branches log the card
			// number and amount and store an "未上传" (not uploaded) error charge plus a failed-card
			// record, then open ErrorChargeActivity. Records whose space state is "-1" are stored
			// without start and end times.
			case -1:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络是否用或服务器故障", getApplicationContext());
				String[] ids1 = id.split(",");
				String state1 = dao.queryChargeByID(ids1[0]).getSpacestate();
				if (state1 != null && state1.equals("-1")) {
					dao.opelogInsert(username, "刷卡成功但上传出问题(逃费)卡号"+ cardNumber+"总费用"+totalprices+"卡类型"+cputype, HelperUtil.getVersionCode(YWMainActivity.this));
					dao.updateErrorCharge(id, spaces, totalprices,HelperUtil .printTime(), "未上传", "", "","", cardNumber, String.valueOf(balance), cputype);
				} else {
					dao.opelogInsert(username, "刷卡成功但上传出问题(非逃费)卡号"+ cardNumber+"开始时间"+starttime+"离开时间"+endtime+"车位号"+spaces+"总费用"+totalprices+"车牌号"+dao.queryChargeBySpaces(spaces).getPlates()+"卡类型"+cputype, HelperUtil.getVersionCode(YWMainActivity.this));
					dao.updateErrorCharge(id, spaces, totalprices,HelperUtil .printTime(), "未上传", starttime, endtime,"", cardNumber, String.valueOf(balance), cputype);
				}
				dao.insertCardFailedRecord(id, totalprices, username, HelperUtil.printTime(), String.valueOf(balance), cardNumber, cputype, spaces);
				startActivity(new Intent(YWMainActivity.this,ErrorChargeActivity.class));
				finish();
				break;
			// Sent when the server answered with an errno other than 200. Only a prompt to contact
			// the administrator is shown, and the local record is left as it is.
			case 2:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("请联系管理员", getApplicationContext());
				break;
			}
		}
	};

	// Turns each six-string row from a worker thread into a Card and appends it. Any exception
	// while building the row drops that row silently.
	private Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String[] newMsg = (String[]) msg.obj;
				try {
					Card model = new Card();
					model.setParkname(newMsg[0]);
					model.setPlateno(newMsg[1]);
					model.setAccount(newMsg[2]);
					model.setParkingtime(newMsg[3]);
					model.setExittime(newMsg[4]);
					model.setEventime(newMsg[5]);
					cardList.add(model);
					cardInfoAdapter.notifyDataSetChanged();
				} catch (Exception e) {

				}
				break;
			}
		}
	};

	// Looks up a card by number with cardtype fixed at "3" and an empty plate and sfid. It must
	// run off the main thread, because it posts synchronously and switches to the UI thread only
	// for display. Unlike the binding paths, it stores "card" and "bindTime" but not "cardInfo".
	private void getCardInfo(String cardNumber) {
		runOnUiThread(new Runnable() {
			public void run() {
				HelperUtil.customDialogShow(mProgressDialog, YWMainActivity.this, "正在查询卡片信息...");
			}
		});
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("parkingno", spaces);
		map.put("plateno", "");
		// This throws when the dao has no record for the current space, and nothing in this method
		// catches that.
		map.put("parkingrecordid", dao.queryChargeBySpaces(spaces).getId());
		String cType = String.valueOf(PreferencesUtils.getInt(this, "carType" + spaces));
		if (cType.equals("1")) {
			cType = "0";
		}
		map.put("ctype", cType);
		map.put("cardid", cardNumber);
		map.put("sfid", "");
		map.put("cardtype", "3");
		map.put("opname", dao.queryUserByNewTime().getUserName());
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("data", map);
		json.put("cmd", "");
		json.put("token", "");
		json.put("dev", "");
		json.put("id", "1");
		json.put("ver", "1.0");
		String result = getCardInfo(json);
		try {
			final String errtext = new JSONObject(result).optString("errtext");
			if (new JSONObject(result).optString("errno").equals("200")) {
				String data = new JSONObject(result).optString("data");
				final String amount = new JSONObject(data).optString("amount");
				String status = new JSONObject(data).optString("status");
				String infos = new JSONObject(data).optString("records");
				// Records are listed only when flagISNull(infos) returns true. In all three
				// branches the amount must still parse as a number for the threshold check to run.
				if(HelperUtil.flagISNull(infos)){
					JSONArray arr = new JSONArray(infos);
					if (arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							String cardInfo = arr.getString(i);
							String parkname = new JSONObject(cardInfo).optString("parkname");
							String plateno = new JSONObject(cardInfo).optString("plateno");
							String account = new JSONObject(cardInfo).optString("account");
							String parkingtime = new JSONObject(cardInfo).optString("parkingtime");
							String exittime = new JSONObject(cardInfo).optString("exittime");
							String eventime = new JSONObject(cardInfo).optString("eventtime");
							cardList.add(new Card(amount, status, eventime, exittime, parkingtime, account, plateno, parkname));
						}
						runOnUiThread(new Runnable() {
							public void run() {
								cardInfoAdapter.notifyDataSetChanged();
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								// An amount below 3 shows 卡余额不足 (balance too low) and stores
								// nothing. From 3 upward, the card is marked bound for this space.
								if(Double.valueOf(amount)<3){
									tv_paystate.setText("卡余额不足");
									btnSet.setText("关闭");
									btnSet.setVisibility(View.VISIBLE);
								}else{
									PreferencesUtils.putBoolean(YWMainActivity.this, "card"+spaces, true);
									PreferencesUtils.putString(context, "bindTime"+spaces, HelperUtil.printTime());
									tv_paystate.setText("卡余额:" + amount);
									btnSet.setText("关闭");
									btnSet.setVisibility(View.VISIBLE);
								}
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							public void run() {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								if(Double.valueOf(amount)<3){
									tv_paystate.setText("卡余额不足");
									btnSet.setText("关闭");
									btnSet.setVisibility(View.VISIBLE);
								}else{
									PreferencesUtils.putBoolean(YWMainActivity.this, "card"+spaces, true);
									PreferencesUtils.putString(context, "bindTime"+spaces, HelperUtil.printTime());
									tv_paystate.setText("卡余额:" + amount);
									btnSet.setText("关闭");
									btnSet.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}else{
					runOnUiThread(new Runnable() {
						public void run() {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							if(Double.valueOf(amount)<3){
								tv_paystate.setText("卡余额不足");
								btnSet.setText("关闭");
								btnSet.setVisibility(View.VISIBLE);
							}else{
								PreferencesUtils.putBoolean(YWMainActivity.this, "card"+spaces, true);
								PreferencesUtils.putString(context, "bindTime"+spaces, HelperUtil.printTime());
								tv_paystate.setText("卡余额:" + amount);
								btnSet.setText("关闭");
								btnSet.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						tv_paystate.setText(errtext);
						btnSet.setText("关闭");
						btnSet.setVisibility(View.VISIBLE);
					}
				});
			}
		} catch (JSONException e) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					tv_paystate.setText("绑定失败");
					btnSet.setText("关闭");
					btnSet.setVisibility(View.VISIBLE);
				}
			});
			e.printStackTrace();
		}
	}

	/**
	 * 获取卡余额及消费记录
	 *
	 * @param cardNumber
	 */

	private void getCardCharge(final String cardNumber, final String sfid, final String cardtype) {
		// Asks the balance endpoint about the card, then shows the server's consumption page in
		// the WebView. plateno is filled from parkname, which is set only when getArrears or
		// getPay was set at launch.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cardid", cardNumber);
		map.put("sfid", sfid);
		map.put("cardtype", cardtype);
		map.put("plateno", parkname);
		map.put("parkname", parkname);
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("data", map);
		json.put("cmd", "");
		json.put("token", "");
		json.put("dev", "");
		json.put("id", "1");
		json.put("ver", "1.0");
		try {
			// A failed post or a non-JSON reply throws into the catch, which shows 查询失败,无账户信息
			// (query failed, no account).
			String result = HelperUtil.postHTTP(Balance, json);
			Log.e("XU", "ZZZ---------result = " + result + "---" + new JSONObject(result).optString("errno").equals("200"));
			new JSONObject(result).optString("data");
			// The amount is read from the top level of the reply, not from data. It is shown only
			// when errno is not 200.
			final String amount = new JSONObject(result).optString("amount");
			// Both outcomes load the same page. Only the failure case also shows the amount on the
			// status line.
			if (new JSONObject(result).optString("errno").equals("200")) {

				Log.e("XU", "open----------------http://"+ sharedPreferences.getString("serverIP", "")+ ":"+ sharedPreferences.getString("serverPort", "")+"/stp_handset_v1/card-consume-info.html?cardid="+ cardID + "&cardtype="+cardtype+"&plateno=sss"+"&sfid="+sfid);
				YWMainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// The page URL uses the cardID field, not the cardNumber argument. Every
						// caller passes cardID, so the two match. For example, cardid=123,
						// cardtype=1 and sfid=9 give
						// ".../card-consume-info.html?cardid=123&cardtype=1&plateno=sss&sfid=9".
						webView.loadUrl(OkHttpURLResponse.getServerAddress()+"/stp_handset_v1/card-consume-info.html?cardid="+ cardID + "&cardtype="+cardtype+"&plateno=sss"+"&sfid="+sfid);
					}
				});
			} else {
				new JSONObject(result).optString("errtext");
				YWMainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						tv_paystate.setVisibility(View.VISIBLE);
						tv_paystate.setText("卡余额:" + amount);
						webView.loadUrl(OkHttpURLResponse.getServerAddress()+"/stp_handset_v1/card-consume-info.html?cardid="+ cardID + "&cardtype="+cardtype+"&plateno=sss"+"&sfid="+sfid);
					}
				});
			}
		} catch (Exception e1) {
			YWMainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					tv_paystate.setVisibility(View.VISIBLE);
					tv_paystate.setText("查询失败,无账户信息");
				}
			});
		}
	}

	// Loads the card's records into cardList. It is called on a worker thread: the clear and the
	// dialog are posted to the UI thread first, then the post runs here.
	private void getChargeRecords(final String cardNumber) {
		runOnUiThread(new Runnable() {
			public void run() {
				cardList.clear();
				HelperUtil.customDialogShow(mProgressDialog, YWMainActivity.this, "正在查询卡片信息...");
			}
		});
		// The record query sends only the card id, inside the usual envelope.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cardid", cardNumber);

		Map<String, Object> json = new HashMap<String, Object>();
		json.put("data", map);
		json.put("cmd", "");
		json.put("token", "");
		json.put("dev", "");
		json.put("id", "1");
		json.put("ver", "1.0");
		// A failed post leaves result empty. new JSONObject("") then throws, and the catch below
		// only restores the buttons and the status line.
		String result = "";
		try {
			result = HelperUtil.postHTTP(payRecord, json);
			Log.e("", "card--------bind" + Bind);
		} catch (Exception e1) {

		}

		try {
			// Rows are listed only when flagISNull(data) returns true. In every outcome, the
			// dialog is dismissed and the close button shown.
			if (new JSONObject(result).optString("errno").equals("200")) {
				String data = new JSONObject(result).optString("data");
				if(HelperUtil.flagISNull(data)){
					JSONArray arr = new JSONArray(data);
					if (arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							String cardInfo = arr.getString(i);
							String parkname = new JSONObject(cardInfo).optString("parkname");
							String plateno = new JSONObject(cardInfo).optString("plateno");
							String account = new JSONObject(cardInfo).optString("account");
							String parkingtime = new JSONObject(cardInfo).optString("parkingtime");
							String exittime = new JSONObject(cardInfo).optString("exittime");
							String eventime = new JSONObject(cardInfo).optString("eventtime");
							// Record rows carry no amount or status, so both are stored as empty
							// strings.
							cardList.add(new Card("", "", eventime, exittime, parkingtime, account, plateno, parkname));
						}
						YWMainActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								cardInfoAdapter.notifyDataSetChanged();
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								btnSet.setText("关闭");
								btnSet.setVisibility(View.VISIBLE);
							}
						});
					}else{
						YWMainActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								btnSet.setText("关闭");
								btnSet.setVisibility(View.VISIBLE);
								tv_paystate.setVisibility(View.VISIBLE);
							}
						});
					}
				}else{
					YWMainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							btnSet.setText("关闭");
							btnSet.setVisibility(View.VISIBLE);
							tv_paystate.setVisibility(View.VISIBLE);
						}
					});
				}
			} else {
				YWMainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						tv_paystate.setVisibility(View.VISIBLE);
						btnSet.setText("关闭");
						btnSet.setVisibility(View.VISIBLE);
					}
				});
			}
		} catch (Exception e1) {
			YWMainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					tv_paystate.setVisibility(View.VISIBLE);
					btnSet.setText("关闭");
					btnSet.setVisibility(View.VISIBLE);
				}
			});
			e1.printStackTrace();
		}
	}

	// Pays the current fee with the card. It posts a "pay" command, updates or deletes the local
	// record, and then leaves for the printer or the main screen. It runs on a worker thread; only
	// the display changes go through runOnUiThread.
	private void payNormal(String cardId,String sfid,String cardtype){
		runOnUiThread(new Runnable() {
			public void run() {
				HelperUtil.customDialogShow(mProgressDialog, YWMainActivity.this, "正在付款...");
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		map.put("tno", cardId);
		// The cardtype argument is replaced by 101, 102 or 103 for IC, YLSF and CAT. Any other
		// cardType keeps the value passed in.
		if (cardType.equals("IC")) {
			cardtype = "101";
		} else if (cardType.equals("YLSF")) {
			cardtype = "102";
		} else if (cardType.equals("CAT")) {
			cardtype = "103";
		}
		map.put("type", cardtype);
		// money and receivable are both totalfees times 100, formatted as a double. For example,
		// "12.5" is sent as "1250.0".
		map.put("money", String.valueOf(Double.valueOf(totalfees)*100));
		map.put("receivable", String.valueOf(Double.valueOf(totalfees)*100));
		map.put("creater", dao.queryUserByNewTime().getUserName());
		map.put("parkinglotno", parkinglotno);
		map.put("parkingno", spaces);
		map.put("parkingrecordid", id);
		// Times are reparsed from starttime and endtime and reformatted through HelperUtil, so
		// both extras must be in the format StringConvertDate accepts.
		map.put("intime", HelperUtil.DateConvertString2(HelperUtil.StringConvertDate(starttime)));
		map.put("endtime", HelperUtil.DateConvertString2(HelperUtil.StringConvertDate(endtime)));
		map.put("payer", "手持机缴费");
		Map<String, Object> jsonObj2 = new HashMap<String, Object>();
		jsonObj2.put("data", map);
		jsonObj2.put("cmd", "pay");
		jsonObj2.put("token", "");
		// The device field is "P" followed by the lot number from the extras.
		jsonObj2.put("dev", "P" + parkinglotno);
		jsonObj2.put("id", "1");
		jsonObj2.put("ver", "1.0");
		try {
			String result = HelperUtil.postHTTP(pay, jsonObj2);
			final String errtext = new JSONObject(result).optString("errtext");
			if (new JSONObject(result).optString("errno").equals("200")) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						btnSet.setText("关闭");
						btnSet.setVisibility(View.VISIBLE);
						tv_paystate.setText("缴费成功");
						tv_paystate
								.setVisibility(View.VISIBLE);

						HelperUtil.TotastShow("成功！",
								YWMainActivity.this);
					}
				});
				// The local record is changed only when the preference stored under the space
				// number is not "1". Records whose space state is "-1" are deleted, and the others
				// are refreshed as paid with payway 101.
				if(!PreferencesUtils.getString(YWMainActivity.this, spaces).equals("1")){
					final String states =dao.queryChargeByID(id).getSpacestate();
					if (states != null && states.equals("-1")) {
						dao.delChargeID(id);
					} else {
						dao.chargeRefreash(
								"", id,
								"", spaces,
								totalfees, "",
								HelperUtil.printTime(), "0",
								"2", "", endtime, "",
								String.valueOf(101));
					}
				}
				// After a success, the printer screen gets the original extras, with cputypes "4",
				// so it can print this payment; otherwise control returns to MainFragmentActivity.
				if(ConfigUtil.isPrintEnabled()){
					Intent intent = new Intent(YWMainActivity.this, BluetoothPrinterDialog.class);
					intent.putExtra("getPay", true);
					intent.putExtra("id", getIntent().getStringExtra("id"));
					intent.putExtra("parkinglotno", getIntent().getStringExtra("parkinglotno"));
					intent.putExtra("parkname", getIntent().getStringExtra("parkname"));
					intent.putExtra("starttime", getIntent().getStringExtra("starttime"));
					intent.putExtra("endtime", getIntent().getStringExtra("endtime"));
					intent.putExtra("spaces", getIntent().getStringExtra("spaces"));
					intent.putExtra("plates", getIntent().getStringExtra("plates"));
					intent.putExtra("totalfees",getIntent().getStringExtra("totalfees"));
					intent.putExtra("cardType", cardType);
					intent.putExtra("cputypes", "4");
					startActivity(intent);
					finish();
				}else{
					MainFragmentActivity.setChargeDetailReturn("0");
					startActivity(new Intent(YWMainActivity.this, MainFragmentActivity.class));
					finish();
				}

				// finish() does not stop this method, so the space's notification is deleted after
				// either screen has been started.
				dao.delNotify(spaces);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						tv_paystate.setText(errtext);
						tv_paystate.setVisibility(View.VISIBLE);
						btnSet.setText("关闭");
						btnSet.setVisibility(View.VISIBLE);
					}
				});
			}
		} catch (Exception e1) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					tv_paystate.setText("服务器或网络错误，请联系管理员");
					tv_paystate.setVisibility(View.VISIBLE);
					btnSet.setText("关闭");
					btnSet.setVisibility(View.VISIBLE);
					HelperUtil.TotastShow("服务器或网络错误，请联系管理员", YWMainActivity.this);
				}
			});
			e1.printStackTrace();
		}
	}


	// Pays one outstanding record. It sends a card block and a one-element records list, and on
	// success shows the result, then opens the printer screen or the main screen.
	private void payArrears(String cardId,String sfid,String cardtype){
		runOnUiThread(new Runnable() {
			public void run() {
				HelperUtil.customDialogShow(mProgressDialog, YWMainActivity.this, "正在进行补缴...");
			}
		});
		// The single record is built from fields set by initView: space, times, record id, fee,
		// park name, lot and plate.
		Map<String, Object> recordmap = new HashMap<String, Object>();
		recordmap.put("parkingno", spaces);
		recordmap.put("exittime", endtime);
		recordmap.put("parkingrecordid", id);
		recordmap.put("receivables", totalfees);
		recordmap.put("parkname", parkname);
		recordmap.put("eventtime", starttime);
		recordmap.put("parkinglotno", parkinglotno);
		recordmap.put("plateno", plates);

		List<Map<String, Object>> recordsmap = new ArrayList<Map<String, Object>>();
		recordsmap.add(recordmap);

		Map<String, Object> cardmap = new HashMap<String, Object>();
		cardmap.put("cardid", cardId);
		cardmap.put("cardtype", cardtype);
		cardmap.put("opname", dao.queryUserByNewTime().getUserName());
		cardmap.put("sfid", sfid);
		// The device's Build.SERIAL is sent as Mobileid, and serialno is sent empty.
		cardmap.put("Mobileid", Build.SERIAL);
		cardmap.put("serialno", "");

		Map<String, Object> datamap = new HashMap<String, Object>();
		datamap.put("card", cardmap);
		datamap.put("records", recordsmap);

		Map<String, Object> json = new HashMap<String, Object>();
		json.put("data", datamap);
		json.put("cmd", "");
		json.put("token", "");
		json.put("dev", "");
		json.put("id", "1");
		json.put("ver", "1.0");
		try {
			// Posts to a fixed path under the server address, not to the payAdd field, although
			// both send the same kind of card and records body.
			String balaceurl = OkHttpURLResponse.getServerAddress()+"/BillingService/payAdd.do";
			String result = HelperUtil.postHTTP(balaceurl, json);
			Log.e("", "card--------bind" + Bind);
			final String errtext = new JSONObject(result).optString("errtext");
			if (new JSONObject(result).optString("errno").equals("200")) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						btnSet.setText("关闭");
						btnSet.setVisibility(View.VISIBLE);
						tv_paystate.setText("补缴成功");
						tv_paystate.setVisibility(View.VISIBLE);
						HelperUtil.TotastShow("成功！",YWMainActivity.this);
						// The printer screen always receives cardType "IC" and cputypes "2",
						// whatever card type was used.
						if(ConfigUtil.isPrintEnabled()){
							Intent intent = new Intent(YWMainActivity.this, BluetoothPrinterDialog.class);
							intent.putExtra("getArrears", true);
							intent.putExtra("id", getIntent().getStringExtra("id"));
							intent.putExtra("parkinglotno", getIntent().getStringExtra("parkinglotno"));
							intent.putExtra("parkname", getIntent().getStringExtra("parkname"));
							intent.putExtra("starttime", getIntent().getStringExtra("starttime"));
							intent.putExtra("endtime", getIntent().getStringExtra("endtime"));
							intent.putExtra("spaces", getIntent().getStringExtra("spaces"));
							intent.putExtra("plates", getIntent().getStringExtra("plates"));
							intent.putExtra("totalfees",getIntent().getStringExtra("totalfees"));
							intent.putExtra("cardType", "IC");
							intent.putExtra("cputypes", "2");
							startActivity(intent);
							finish();
						}else{
							MainFragmentActivity.setChargeDetailReturn("0");
							startActivity(new Intent(YWMainActivity.this, MainFragmentActivity.class));
							finish();

						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						tv_paystate.setText(errtext);
						tv_paystate.setVisibility(View.VISIBLE);
						btnSet.setText("关闭");
						btnSet.setVisibility(View.VISIBLE);
					}
				});
			}
		} catch (Exception e1) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					tv_paystate.setText("服务器或网络错误，请联系管理员");
					tv_paystate.setVisibility(View.VISIBLE);
					btnSet.setText("关闭");
					btnSet.setVisibility(View.VISIBLE);
				}
			});
			e1.printStackTrace();
		}

	}

	// Pays several outstanding records from the evationlist extra in one request, sending one
	// records entry per array element.
	private void paySomeArrears(String cardId,String sfid,String cardtype){
		runOnUiThread(new Runnable() {
			public void run() {
				HelperUtil.customDialogShow(mProgressDialog, YWMainActivity.this, "正在进行补缴...");
			}
		});

		List<Map<String, Object>> recordsmap = new ArrayList<Map<String, Object>>();
		try {
			// If parsing fails partway, the entries built so far are still sent, and any exception
			// is only logged.
			JSONArray arr = new JSONArray(getIntent().getStringExtra("evationlist"));
			String parkname = arr.optJSONObject(0).optString("parkname");
			String[] parknames = parkname.split(",");
			for (int i = 0; i < arr.length(); i++) {
				// Each entry's id holds the record id and the lot number, separated by a comma.
				// For example, "88,P01" gives parkingrecordid "88" and parkinglotno "P01".
				String id = arr.optJSONObject(i).optString("id");
				String[] ids = id.split(",");
				final String parkingrecordid = ids[0];
				final String parkinglotno = ids[1];
				Map<String, Object> recordmap = new HashMap<String, Object>();
				plates = arr.optJSONObject(i).optString("plates");
				recordmap.put("plateno", arr.optJSONObject(i).optString("plates"));
				recordmap.put("parkingno", arr.optJSONObject(i).optString("spaces"));
				recordmap.put("exittime", arr.optJSONObject(i).optString("endtime"));
				recordmap.put("parkingrecordid", parkingrecordid);
				recordmap.put("receivables", arr.optJSONObject(i).optString("totalfees"));
				// Every entry uses the first comma-separated part of the first entry's park name.
				recordmap.put("parkname", parknames[0]);
				recordmap.put("eventtime", arr.optJSONObject(i).optString("starttime"));
				recordmap.put("parkinglotno", parkinglotno);
				recordsmap.add(recordmap);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}


		Map<String, Object> cardmap = new HashMap<String, Object>();
		cardmap.put("cardid", cardId);
		cardmap.put("cardtype", cardtype);
		cardmap.put("opname", dao.queryUserByNewTime().getUserName());
		cardmap.put("sfid", sfid);
		cardmap.put("Mobileid", Build.SERIAL);
		cardmap.put("serialno", "");

		Map<String, Object> datamap = new HashMap<String, Object>();
		datamap.put("card", cardmap);
		datamap.put("records", recordsmap);

		Map<String, Object> json = new HashMap<String, Object>();
		json.put("data", datamap);
		json.put("cmd", "");
		json.put("token", "");
		json.put("dev", "");
		json.put("id", "1");
		json.put("ver", "1.0");
		try {
			String result = HelperUtil.postHTTP(payAdd, json);
			Log.e("", "card--------bind" + Bind);
			final String errtext = new JSONObject(result).optString("errtext");
			if (new JSONObject(result).optString("errno").equals("200")) {
				// When the ctimes extra is 0, the plate is stored as "false" in rfca_config. A
				// missing or non-numeric ctimes throws into the catch, which shows the server
				// error message.
				if(Integer.valueOf(getIntent().getStringExtra("ctimes"))==0){
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(plates, "false");
					editor.commit();
				}
				// The server's count of settled records is shown in the toast and passed to the
				// printer screen as an int.
				final String count = new JSONObject(new JSONObject(result).optString("data")).optString("count");
				runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						btnSet.setText("关闭");
						btnSet.setVisibility(View.VISIBLE);
						tv_paystate.setText("补缴成功");
						tv_paystate.setVisibility(View.VISIBLE);
						HelperUtil.TotastShow("补缴成功" + count + "条欠费记录", YWMainActivity.this);
					}
				});

				// The printer screen gets the original list and the count, so it can print every
				// settled record.
				if(ConfigUtil.isPrintEnabled()){
					Intent intent = new Intent(YWMainActivity.this, BluetoothPrinterDialog.class);
					intent.putExtra("evationlist", getIntent().getStringExtra("evationlist"));
					intent.putExtra("count", Integer.valueOf(count));
					intent.putExtra("paySomeArrears", true);
					intent.putExtra("nowparkname", getIntent().getStringExtra("nowparkname"));
					intent.putExtra("cardType","IC");
					startActivity(intent);
					finish();
				}else{
					MainFragmentActivity.setChargeDetailReturn("0");
					startActivity(new Intent(YWMainActivity.this, MainFragmentActivity.class));
					if(Integer.valueOf(getIntent().getStringExtra("ctimes"))==Integer.valueOf(count)){//全部成功
						Toast.makeText(YWMainActivity.this, "全部成功！", Toast.LENGTH_LONG);
					}else{
						Toast.makeText(YWMainActivity.this, "补缴成功" + count + "条欠费记录", Toast.LENGTH_LONG);
					}
					finish();

				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						tv_paystate.setText(errtext);
						tv_paystate.setVisibility(View.VISIBLE);
						btnSet.setText("关闭");
						btnSet.setVisibility(View.VISIBLE);
					}
				});
			}
		} catch (Exception e1) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					tv_paystate.setText("服务器或网络错误，请联系管理员");
					tv_paystate.setVisibility(View.VISIBLE);
					btnSet.setText("关闭");
					btnSet.setVisibility(View.VISIBLE);
				}
			});
			e1.printStackTrace();
		}
	}

	// Routes each tap by cputypes, then by cardType. The IC and CAT readers run on new threads,
	// while YLSF goes through NfcManager. The settlement path runs getTotalfees on the main
	// thread. Any exception ends in the catch at the bottom, which logs it and speaks the current
	// status text.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// Rows from a previous card are cleared before any new read starts.
			cardList.clear();
			cardInfoAdapter.notifyDataSetChanged();
			// Mode "0" changes the title to 消费信息 (consumption info) and hides the payment panel,
			// so only the prompt and the record list remain.
			if (cputypes.equals("0")) {
				tv_title.setText("消费信息");
				cpu.setVisibility(View.GONE);
				rl_payment_info.setVisibility(View.GONE);
				tv_paystate.setVisibility(View.VISIBLE);
				tv_paystate.setText("请刷卡");
				// IC cards are read by getTotalfees2 and CAT cards by getTotalfees3, in each mode.
				// Each connects the tag first and shows the dialog before starting the thread.
				if (cardType.equals("IC")) {
					Parcelable parcelable = intent
							.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					Tag tag = (Tag) parcelable;
					IsoDep isodep = IsoDep.get(tag);
					iso_tag = new Iso7816.Tag(isodep);
					iso_tag.connect();
					HelperUtil.customDialogShow(mProgressDialog, this, "正在查询卡片信息...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							getTotalfees2(iso_tag);
						}
					}).start();
				} else if (cardType.equals("CAT")) {
					Parcelable parcelable = intent
							.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					Tag tag = (Tag) parcelable;
					IsoDep isodep = IsoDep.get(tag);
					iso_tag = new Iso7816.Tag(isodep);
					iso_tag.connect();
					HelperUtil.customDialogShow(mProgressDialog, this, "正在查询卡片信息...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							getTotalfees3(iso_tag);
						}
					}).start();
				} else if (cardType.equals("YLSF")) {
					// NfcManager reads YLSF cards through an NfcPage. When reading fails, the
					// dialog is closed and the default page shown.
					HelperUtil.customDialogShow(mProgressDialog, this, "正在查询卡片信息...");
					if (!nfc.readCard(intent, new NfcPage(this))) {
						Log.e("", "card-------12------");
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						loadDefaultPage();
					}
				}
			} else if (cputypes.equals("1")) {
				// When card is true, the card is bound with no fee, so it is read the same way as
				// in the other modes. The YLSF branch does nothing here.
				if (card) {// 直接绑卡
					Log.e("", "card-----1----//");
					if (cardType.equals("IC")) {
						Parcelable parcelable = intent
								.getParcelableExtra(NfcAdapter.EXTRA_TAG);
						Tag tag = (Tag) parcelable;
						IsoDep isodep = IsoDep.get(tag);
						iso_tag = new Iso7816.Tag(isodep);
						iso_tag.connect();
						cardList.clear();
						cardInfoAdapter.notifyDataSetChanged();
						HelperUtil.customDialogShow(mProgressDialog, this, "正在查询卡片信息...");
						new Thread(new Runnable() {
							@Override
							public void run() {
								getTotalfees2(iso_tag);
							}
						}).start();
					} else if (cardType.equals("CAT")) {
						Parcelable parcelable = intent
								.getParcelableExtra(NfcAdapter.EXTRA_TAG);
						Tag tag = (Tag) parcelable;
						IsoDep isodep = IsoDep.get(tag);
						iso_tag = new Iso7816.Tag(isodep);
						iso_tag.connect();
						cardList.clear();
						cardInfoAdapter.notifyDataSetChanged();
						HelperUtil.customDialogShow(mProgressDialog, this, "正在查询卡片信息...");
						new Thread(new Runnable() {
							@Override
							public void run() {
								getTotalfees3(iso_tag);
							}
						}).start();
					} else if (cardType.equals("YLSF")) {

					}
					Log.e("", "card-----22----//");
				} else {// 结算绑卡
					// The settlement path plays the raw cpu sound first, then goes on only when
					// flagISNull(totalprices) returns true; otherwise the screen closes.
					MediaPlayer.create(context, R.raw.cpu).start();
					if (HelperUtil.flagISNull(totalprices)) {
						// Converts yuan to cents with half-up rounding. For example, "8.005" gives
						// 800.5 and then 801, which cpuPay debits.
						money = new BigDecimal(totalprices.trim()).movePointRight(2)
								.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						Parcelable parcelable = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
						Tag tag = (Tag) parcelable;
						IsoDep isodep = IsoDep.get(tag);
						// The tag UID is kept in serlNumber, because cpuPay needs it later to
						// build the serial block for the key step.
						serlNumber = isodep.getTag().getId();// 卡序列号，用于分散密钥
						Log.e("", "card-----1----//" + serlNumber);
						// Each UID length from 1 to 8 bytes gets enough leading zeros to make 16
						// characters, so a 4-byte UID gets eight zeros before its eight hex
						// characters after HelperUtil.exChange. Other lengths leave cardNumber
						// unchanged from an earlier tap.
						int len = serlNumber.length;
						if (len == 1) {
							cardNumber = "00000000000000"
									+ HelperUtil.exChange(bytesToHexString(serlNumber));
						}
						if (len == 2) {
							cardNumber = "000000000000"
									+ HelperUtil.exChange(bytesToHexString(serlNumber));
						}
						if (len == 3) {
							cardNumber = "0000000000"
									+ HelperUtil.exChange(bytesToHexString(serlNumber));
						}
						if (len == 4) {
							cardNumber = "00000000" + HelperUtil.exChange(bytesToHexString(serlNumber));
						}
						if (len == 5) {
							cardNumber = "000000"
									+ HelperUtil.exChange(bytesToHexString(serlNumber));
						}
						if (len == 6) {
							cardNumber = "0000"
									+ HelperUtil.exChange(bytesToHexString(serlNumber));
						}
						if (len == 7) {
							cardNumber = "00"
									+ HelperUtil.exChange(bytesToHexString(serlNumber));
						}
						if (len == 8) {
							cardNumber = HelperUtil.exChange(bytesToHexString(serlNumber));
						}
						System.out.println("卡号==" + cardNumber);
						// The same IsoDep is wrapped and connected. The connection stays open
						// until cpuPay or the receiver closes it.
						iso_tag = new Iso7816.Tag(isodep);
						iso_tag.connect();
						dao.opelogInsert(username, "刷卡卡号" + cardNumber,HelperUtil.getVersionCode(this));
						// This runs on the main thread. getTotalfees does its server check on its
						// own thread and opens the confirmation screen.
						getTotalfees(iso_tag);
					} else {
						// With no fee to collect, the settlement screen closes at once.
						finish();
					}
				}
			} else if (cputypes.equals("2")) {
				// Modes 2 to 4 try NfcManager first, and whatever its result, the IC or CAT card
				// is then read again directly.
				Log.e("", "card-----1----//");
				if (!nfc.readCard(intent, new NfcPage(this))) {
					Log.e("", "card-------12------");
					loadDefaultPage();
				}
				if (cardType.equals("IC")) {
					Parcelable parcelable = intent
							.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					Tag tag = (Tag) parcelable;
					IsoDep isodep = IsoDep.get(tag);
					iso_tag = new Iso7816.Tag(isodep);
					iso_tag.connect();
					HelperUtil.customDialogShow(mProgressDialog, this, "正在进行追缴...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							getTotalfees2(iso_tag);
						}
					}).start();
				} else if (cardType.equals("CAT")) {
					Parcelable parcelable = intent
							.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					Tag tag = (Tag) parcelable;
					IsoDep isodep = IsoDep.get(tag);
					iso_tag = new Iso7816.Tag(isodep);
					iso_tag.connect();
					HelperUtil.customDialogShow(mProgressDialog, this, "正在进行追缴...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							getTotalfees3(iso_tag);
						}
					}).start();
				}
				Log.e("", "card-----22----//");
			} else if (cputypes.equals("3")) {
				Log.e("", "card-----1----//");
				// Same sequence as mode 2; only the dialog text differs. The mode is resolved
				// later inside getTotalfees2 or getTotalfees3.
				if (!nfc.readCard(intent, new NfcPage(this))) {
					Log.e("", "card-------12------");
					loadDefaultPage();
				}
				if (cardType.equals("IC")) {
					Parcelable parcelable = intent
							.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					Tag tag = (Tag) parcelable;
					IsoDep isodep = IsoDep.get(tag);
					iso_tag = new Iso7816.Tag(isodep);
					iso_tag.connect();
					HelperUtil.customDialogShow(mProgressDialog, this, "正在查询卡片信息...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							getTotalfees2(iso_tag);
						}
					}).start();
				} else if (cardType.equals("CAT")) {
					Parcelable parcelable = intent
							.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					Tag tag = (Tag) parcelable;
					IsoDep isodep = IsoDep.get(tag);
					iso_tag = new Iso7816.Tag(isodep);
					iso_tag.connect();
					HelperUtil.customDialogShow(mProgressDialog, this, "正在查询卡片信息...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							getTotalfees3(iso_tag);
						}
					}).start();
				}
				Log.e("", "card-----22----//");
			}else if (cputypes.equals("4")) {
				Log.e("", "card-----1----//");
				if (!nfc.readCard(intent, new NfcPage(this))) {
					Log.e("", "card-------12------");
					loadDefaultPage();
				}
				if (cardType.equals("IC")) {
					Parcelable parcelable = intent
							.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					Tag tag = (Tag) parcelable;
					IsoDep isodep = IsoDep.get(tag);
					iso_tag = new Iso7816.Tag(isodep);
					iso_tag.connect();
					HelperUtil.customDialogShow(mProgressDialog, this, "正在查询卡片信息...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							getTotalfees2(iso_tag);
						}
					}).start();
				} else if (cardType.equals("CAT")) {
					Parcelable parcelable = intent
							.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					Tag tag = (Tag) parcelable;
					IsoDep isodep = IsoDep.get(tag);
					iso_tag = new Iso7816.Tag(isodep);
					iso_tag.connect();
					HelperUtil.customDialogShow(mProgressDialog, this, "正在查询卡片信息...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							getTotalfees3(iso_tag);
						}
					}).start();
				}
				Log.e("", "card-----22----//");
			}
		} catch (Exception e1) {
			// Errors are not shown as text here. The catch only speaks whatever the status line
			// already says.
			e1.printStackTrace();
			try {
				tts.speak(tv_paystate.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e) {
			}
		}
	}

	// Settlement check on the main thread. It selects the card files, reads the info file, checks
	// the card state with the server on a thread, and for a normal card opens CPUConfirmActivity.
	// That screen's broadcast then leads to cpuPay. Each failure writes a message and speaks it.
	private void getTotalfees(final Iso7816.Tag tag) {
		try {
			tv_paystate.setText("请刷卡");
		} catch (Exception e1) {

		}
		Iso7816.Response result;
		// A reply whose isOkey is false from either select stops the flow with 非法卡 (invalid card)
		// before any server call.
		result = tag.executeCmd(SELECT_FILE);
		if (!result.isOkey()) {
			tv_paystate.setText("非法卡");
			try {
				tts.speak(tv_paystate.getText().toString(),TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e1) {

			}
			return;
		}
		result = tag.executeCmd(SELECT_FILE_DR);
		if (!result.isOkey()) {
			tv_paystate.setText("非法卡");
			try {
				tts.speak(tv_paystate.getText().toString(),TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e1) {

			}
			return;
		} else {
			result = tag.executeCmd(SELECT_FILE_INFO);
			if (result.isOkey()) {
				final String cardInfo = result.toString();
				// When the info reply starts with "00", the card is reported as not activated and
				// no server check is made.
				if (cardInfo.substring(0, 2).equals("00")) {
					tv_paystate.setText("卡片未激活");
					// 未激活
					try {
						tts.speak(tv_paystate.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
					} catch (Exception e1) {

					}
				} else {
					HelperUtil.customDialogShow(mProgressDialog, YWMainActivity.this, "正在检查卡片状态...");
					// The card-state request must not run on the main thread. Its result is
					// applied through runOnUiThread, and any exception is sent to handler as
					// message 0.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Map<String, String> map = new HashMap<String, String>();
								// The state is looked up by the padded UID in cardNumber, not by
								// cardID.
								map.put("cardno", cardNumber);
								final JSONObject jsonObject = new JSONObject(HelperUtil
										.PostRequest(OkHttpURLResponse.getServerAddress()
												+ HttpURLUtil.selectCardStateURL,
												map));
								YWMainActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										if (mProgressDialog != null) {
											mProgressDialog.dismiss();
										}
										// An empty JSON object means the card is missing from the
										// server's list. Otherwise result picks the case: 0 is
										// new, 1 is normal, 2 is reported lost and 3 is stopped.
										if (jsonObject.length() > 0) {
											if (jsonObject.optInt("result") == 0) {
												// 新卡
												tv_paystate
														.setText("该卡是新卡");
												try {
													tts.speak(
															tv_paystate.getText().toString(),
															TextToSpeech.QUEUE_FLUSH,
															null);
												} catch (Exception e1) {

												}
											}
											// For a normal card, fields are cut from the info hex
											// string: type at 2 to 4, card end at 12 to 20,
											// monthly start at 20 to 28, monthly end at 28 to 36,
											// and a rule byte at 36 to 38 read as hex.
											if (jsonObject.optInt("result") == 1) {
												String cardType = cardInfo
														.substring(2, 4);
												cputype = cardType;
												String cardETime = cardInfo
														.substring(12, 20);
												mcardSTime = cardInfo.substring(
														20, 28);
												mcardETime = cardInfo.substring(
														28, 36);
												String mcardRuleID = cardInfo.substring(
														36, 38);
												mcardRuleIDInt = Integer.parseInt(mcardRuleID,	16);
												// Today from HelperUtil.getDay and the dates from
												// the card are compared as plain integers, so both
												// must use the same digit layout for later to mean
												// larger.
												final int startimeInt = Integer.parseInt(HelperUtil
														.getDay());

												dao.opelogInsert(username,
														"卡类型:" + cardType
																+ ",卡有效结束时间:"
																+ cardETime + ",月卡有效时间:"
																+ mcardSTime + "——"
																+ mcardETime + ",卡号:"
																+ cardNumber,
														HelperUtil
																.getVersionCode(YWMainActivity.this));

												// Type 01 pays the real fee once the card end date
												// has not passed. The other types are monthly cards
												// checked against their monthly end date and charged
												// zero.
												if (cputype.equals("01")) {

													if (startimeInt > Integer
															.parseInt(cardETime)) {
														tv_paystate
																.setText("卡片已过期");
														try {
															tts.speak(
																	tv_paystate
																			.getText()
																			.toString(),
																	TextToSpeech.QUEUE_FLUSH,
																	null);
														} catch (Exception e1) {

														}
													} else {
														tv_money.setText(totalprices + "元");
														Intent intent = new Intent(YWMainActivity.this,CPUConfirmActivity.class);
														intent.putExtra("cardtype",cputype);
														intent.putExtra("totalfees",totalprices);
														startActivity(intent);
													}
												} else {
													String mcardETime1 = mcardETime
															.substring(0, 4);
													String mcardETime2 = mcardETime
															.substring(4, 6);
													String mcardETime3 = mcardETime
															.substring(6, 8);
													// Builds a date-time string from the monthly end
													// date: "YYYYMMDD" becomes "YYYY-MM-DD 00:00:00",
													// which timeDay compares with today at midnight.
													String mcardETempTime = mcardETime1
															+ "-"
															+ mcardETime2
															+ "-"
															+ mcardETime3
															+ " 00:00:00";
													// timeDay's long result is narrowed to an int day
													// count and stored for the success dialog.
													mcardEffectiveTime = new Long(
															(HelperUtil
																	.timeDay(
																			HelperUtil
																					.DateDay()
																					+ " 00:00:00",
																			mcardETempTime)))
															.intValue();

													// An expired monthly card only shows 月卡已过期 (monthly
													// card expired). Otherwise the fee becomes "0",
													// which makes the receiver read the balance instead
													// of debiting.
													if (startimeInt > Integer
															.parseInt(mcardETime)) {
														tv_paystate
																.setText("月卡已过期");
														try {
															tts.speak(
																	tv_paystate
																			.getText()
																			.toString(),
																	TextToSpeech.QUEUE_FLUSH,
																	null);
														} catch (Exception e1) {

														}
													} else {
														// Setting totalprices to "0" is what sends
														// CPUConfirmReceiver down the no-debit path, and the
														// upload then sends money "0" for types 02 and 03.
														totalprices = "0";
														tv_money.setText("0元");
														Intent intent = new Intent(YWMainActivity.this,CPUConfirmActivity.class);
														intent.putExtra("cardtype",cputype);
														intent.putExtra("totalfees","0");
														startActivity(intent);
													}
												}

											}
											// Lost and stopped cards only show and speak a
											// message; the card stays connected and no payment
											// starts.
											if (jsonObject.optInt("result") == 2) {// 卡片挂失
												tv_paystate.setText("该卡已挂失");
												try {
													tts.speak(
															tv_paystate.getText().toString(),
															TextToSpeech.QUEUE_FLUSH,
															null);
												} catch (Exception e1) {

												}
											}
											if (jsonObject.optInt("result") == 3) {// 卡片停用
												tv_paystate.setText("该卡已停用");
												try {
													tts.speak(
															tv_paystate.getText().toString(),
															TextToSpeech.QUEUE_FLUSH,
															null);
												} catch (Exception e1) {

												}
											}
										} else {
											// An empty reply object is reported as the card not
											// existing on the cloud service.
											tv_paystate.setText("该卡云服务库中不存在");
											try {
												tts.speak(
														tv_paystate
																.getText()
																.toString(),
														TextToSpeech.QUEUE_FLUSH,
														null);
											} catch (Exception e1) {

											}
										}
									}
								});

							} catch (Exception e) {
								// Any network or parse failure here sends message 0, which closes
								// the dialog and shows the network error toast.
								e.printStackTrace();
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
		}

	}

	// Reads an IC card on a worker thread. It selects the application, takes the card id from one
	// file and the sfid digits from another, then runs the action for the current cputypes. When
	// the first select fails, the other steps are skipped and only an error is shown.
	private void getTotalfees2(final Iso7816.Tag tag) {
		byte[] bs = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F, 0x00 };
		byte[] SELECT_FILE3 = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x15, 0x1E };
		byte[] SELECT_FILE_INFO2 = {0x00, (byte) 0xB0, (byte) 0x95, 0x0a, 0x00};
		byte[] SELECT_FILE_INFO3 = new byte[] { 0x00, (byte) 0xB0, (byte) 0x96, 0x16, 0x00};
		Log.e("","select---------1");
		// This application select decides whether the card is accepted. A failure shows 错误卡类型
		// (wrong card type) and offers the close button.
		if (!tag.executeCmd(new byte[]{0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) 0xDF, 0x04}).isOkey()) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressDialog!=null) {
						mProgressDialog.dismiss();
					}
					tv_paystate.setVisibility(View.VISIBLE);
					tv_paystate.setText("错误卡类型");
					btnSet.setText("关闭");
					btnSet.setVisibility(View.VISIBLE);
				}
			});
			try {
				tts.speak(tv_paystate.getText().toString(),
						TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e1) {

			}
		} else {
			// The reply to this select is not checked; the read that follows checks its own reply.
			tag.executeCmd(SELECT_FILE3);
			Iso7816.Response result_info = tag.executeCmd(SELECT_FILE_INFO2);
			if (result_info.isOkey()) {
				String cardInfo = result_info.toString();
				Log.e("","select---------cardInfo="+cardInfo);
				// The card id is hex characters 10 to 20 of the info reply, with leading zeros
				// removed. For example, "0000012345" becomes "12345". When this read fails, cardID
				// keeps its previous value.
				cardID = cardInfo.substring(10, 20);
				Log.e("","select---------cardID="+cardID);
				// 去掉卡号前面的0
				while (cardID.substring(0, 1).equals("0")) {
					int i = cardID.length();
					cardID = cardID.substring(1, i);
				}
			}
			Log.e("","select2---------cardID="+cardID);
			// The second file supplies the digits sent as sfid.
			Iso7816.Response result_info2 = tag.executeCmd(SELECT_FILE_INFO3);
			Log.e("","select---------result_info2="+result_info2.toString());
			if (result_info2.isOkey()) {
				String cardInfo2 = result_info2.toString();
				String cardNumber = cardInfo2.substring(30, 64);
				// Hex characters 30 to 64 form 17 byte pairs, and the second character of each
				// pair is kept. For example, "313233" gives "123", so the result has 17
				// characters.
				String cardNum = "";
				// 每个字节取第二个字符拼成卡号
				for (int i = 0; i < cardNumber.length() / 2; i++) {
					String str = cardNumber.substring(i * 2, (i + 1) * 2);
					cardNum += str.substring(1, 2);
				}

				// The actions match the manual-entry handler, but use the card's digits as sfid in
				// place of "9". Mode 0 sends cardtype "1".
				if (cputypes.equals("0")) {
					runOnUiThread(new Runnable() {
						public void run() {
							tv_paystate.setVisibility(View.GONE);
						}
					});
					getChargeRecords(cardID);
					// getChargeRecords and getCardCharge run one after the other on this thread,
					// so the record list is requested before the page loads.
					getCardCharge(cardID, cardNum, "1");
				}else if(cputypes.equals("1")){
					String cardtype = "0";
					if (cardType.equals("IC")) {
						cardtype = "1";
					} else if (cardType.equals("YLSF")) {
						cardtype = "2";
					} else if (cardType.equals("CAT")) {
						cardtype = "3";
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("parkingno", spaces);
					if(!HelperUtil.flagISNull(plates)){
						plates = "";
					}
					map.put("plateno", plates);
					map.put("parkingrecordid", dao.queryChargeBySpaces(spaces).getId());
					String cType = String.valueOf(PreferencesUtils.getInt(YWMainActivity.this, "carType"+spaces));
					if(cType.equals("1")){
						cType="0";
					}
					map.put("ctype", cType);
					map.put("cardid", cardID);
					map.put("sfid", cardNum);
					map.put("cardtype", cardtype);
					map.put("opname", dao.queryUserByNewTime().getUserName());
					Map<String, Object> json = new HashMap<String, Object>();
					json.put("data", map);
					json.put("cmd", "");
					json.put("token", "");
					json.put("dev", "");
					json.put("id", "1");
					json.put("ver", "1.0");
					String result1 = getCardInfo(json);
					try {
						if (new JSONObject(result1).optString("errno").equals("200")) {
							String data = new JSONObject(result1).optString("data");
							final String amount = new JSONObject(data).optString("amount");
							String status = new JSONObject(data).optString("status");
							String info = new JSONObject(data).optString("records");
							ArrayList<Card> list = new ArrayList<Card>();
							if(HelperUtil.flagISNull(info)){
								JSONArray arr = new JSONArray(info);
								if (arr.length() > 0) {
									for (int i = 0; i < arr.length(); i++) {
										String cardInfo1 = arr.getString(i);
										String parkname = new JSONObject(cardInfo1).optString("parkname");
										String plateno = new JSONObject(cardInfo1).optString("plateno");
										String account = new JSONObject(cardInfo1).optString("account");
										String parkingtime = new JSONObject(cardInfo1).optString("parkingtime");
										String exittime = new JSONObject(cardInfo1).optString("exittime");
										String eventime = new JSONObject(cardInfo1).optString("eventtime");
										list.add(new Card(amount, status, eventime, exittime, parkingtime, account, plateno, parkname));
									}
									for (int i = 0; i < list.size(); i++) {
										String parkname = list.get(i).getParkname();
										String plateno = list.get(i).getPlateno();
										String account = list.get(i).getAccount();
										String parkingtime = list.get(i).getParkingtime();
										String exittime = list.get(i).getExittime();
										String eventime = list.get(i).getEventime();
										String[] newMsg = new String[] { parkname, plateno, account, parkingtime, exittime, eventime};
										Message message = handler1.obtainMessage();
										message.what = 0;
										message.obj = newMsg;
										message.sendToTarget();
									}
									YWMainActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											if (mProgressDialog != null) {
												mProgressDialog.dismiss();
											}
											if(Double.valueOf(amount)<3){
												tv_paystate.setText("绑卡成功，卡余额:" + amount);
												btnSet.setText("关闭");
												btnSet.setVisibility(View.VISIBLE);
											}else{
												PreferencesUtils.putBoolean(YWMainActivity.this, "card"+spaces, true);
												PreferencesUtils.putString(YWMainActivity.this, "bindTime"+spaces, HelperUtil.printTime());
												PreferencesUtils.putString(YWMainActivity.this, "cardInfo"+spaces, cardID);
												tv_paystate.setText("绑卡成功，卡余额:" + amount);
												btnSet.setText("关闭");
												btnSet.setVisibility(View.VISIBLE);
											}
										}
									});
								}else{
									YWMainActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											if (mProgressDialog != null) {
												mProgressDialog.dismiss();
											}
											if(Double.valueOf(amount)<3){
												tv_paystate.setText("绑卡成功，卡余额:" + amount);
												btnSet.setText("关闭");
												btnSet.setVisibility(View.VISIBLE);
											}else{
												PreferencesUtils.putBoolean(YWMainActivity.this, "card"+spaces, true);
												PreferencesUtils.putString(YWMainActivity.this, "bindTime"+spaces, HelperUtil.printTime());
												PreferencesUtils.putString(YWMainActivity.this, "cardInfo"+spaces, cardID);
												tv_paystate.setText("绑卡成功，卡余额:" + amount);
												btnSet.setText("关闭");
												btnSet.setVisibility(View.VISIBLE);
											}
										}
									});
								}
							}else{
								YWMainActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										if (mProgressDialog != null) {
											mProgressDialog.dismiss();
										}
										if(Double.valueOf(amount)<3){
											tv_paystate.setText("绑卡成功，卡余额:" + amount);
											btnSet.setText("关闭");
											btnSet.setVisibility(View.VISIBLE);
										}else{
											PreferencesUtils.putBoolean(YWMainActivity.this, "card"+spaces, true);
											PreferencesUtils.putString(YWMainActivity.this, "bindTime"+spaces, HelperUtil.printTime());
											PreferencesUtils.putString(YWMainActivity.this, "cardInfo"+spaces, cardID);
											tv_paystate.setText("绑卡成功，卡余额:" + amount);
											btnSet.setText("关闭");
											btnSet.setVisibility(View.VISIBLE);
										}
									}
								});
							}
						}else{
							String data = new JSONObject(result1).optString("data");
							new JSONObject(data).optString("amount");
							final String mess = new JSONObject(result1).optString("errtext");
							YWMainActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}
									tv_paystate.setText(mess);
									btnSet.setText("关闭");
									btnSet.setVisibility(View.VISIBLE);
									MainFragmentActivity.setChargeDetailReturn("0");
								}
							});
						}
					} catch (JSONException e) {
						YWMainActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								tv_paystate.setText("无此账户信息");
								btnSet.setText("关闭");
								btnSet.setVisibility(View.VISIBLE);
							}
						});
						e.printStackTrace();
					}
				}else if(cputypes.equals("2")){
					String cardtype = "0";
					if (cardType.equals("IC")) {
						cardtype = "1";
					} else if (cardType.equals("YLSF")) {
						cardtype = "2";
					} else if (cardType.equals("CAT")) {
						cardtype = "3";
					}
					payArrears(cardID, cardNum, cardtype);
				}else if(cputypes.equals("3")){
					String cardtype = "0";
					if (cardType.equals("IC")) {
						cardtype = "1";
					} else if (cardType.equals("YLSF")) {
						cardtype = "2";
					} else if (cardType.equals("CAT")) {
						cardtype = "3";
					}
					paySomeArrears(cardID, cardNum, cardtype);
				}else if(cputypes.equals("4")){
					String cardtype = "0";
					if (cardType.equals("IC")) {
						cardtype = "1";
					} else if (cardType.equals("YLSF")) {
						cardtype = "2";
					} else if (cardType.equals("CAT")) {
						cardtype = "3";
					}
					payNormal(cardID, cardNum, cardtype);
				}

				Log.e("","select---------cardNum="+cardNum);

			}
		}
	}

	// Reads a CAT card on a worker thread the same way getTotalfees2 reads an IC card, but with a
	// different application select and id layout. The first select goes through the iso_tag field
	// and the check through the tag argument; both refer to the same session when called from
	// onNewIntent.
	private void getTotalfees3(final Iso7816.Tag tag) {
		byte[] bs = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F, 0x00 };
		final byte[] SELECT_FILE_DR02 = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F, 0x01 };
		byte[] SELECT_FILE3 = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x15, 0x1E };
		byte[] SELECT_FILE_INFO2 = {0x00, (byte) 0xB0, (byte) 0x95, 0x0a, 0x0a};
		byte[] SELECT_FILE_INFO3 = new byte[] { 0x00, (byte) 0xB0, (byte) 0x96, 0x16, 0x00};
		try {
			tv_paystate.setText("请刷卡");
		} catch (Exception e1) {

		}
		Log.e("","select---------1");
		// This first select is only logged. The check below sends the same command again and uses
		// that reply.
		Iso7816.Response file = iso_tag.executeCmd(SELECT_FILE_DR02);// 公共基本数据文件
		Log.e(TAG, " 公共基本数据文件:" + file.toString());
		// On failure, the message includes the reply of a third select, sent again from the UI
		// thread.
		if (!tag.executeCmd(SELECT_FILE_DR02).isOkey()) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressDialog!=null) {
						mProgressDialog.dismiss();
					}
					tv_paystate.setVisibility(View.VISIBLE);
					tv_paystate.setText("错误卡类型"+tag.executeCmd(SELECT_FILE_DR02));
					btnSet.setText("关闭");
					btnSet.setVisibility(View.VISIBLE);
				}
			});
			try {
				tts.speak(tv_paystate.getText().toString(),
						TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e1) {

			}
		} else {

			tag.executeCmd(SELECT_FILE3);
			Iso7816.Response result_info = tag.executeCmd(SELECT_FILE_INFO2);
			if (result_info.isOkey()) {
				String cardInfo = result_info.toString();
				Log.e("","select---------cardInfo="+cardInfo);
				// The id is "322" followed by hex characters 3 to 20 of the reply, giving 20
				// characters. For example, "0123456789abcdef0123" gives "3223456789abcdef0123".
				cardID = "322"+cardInfo.substring(3, 20);
			}
			Log.e("","select2---------cardID="+cardID);
			Iso7816.Response result_info2 = tag.executeCmd(SELECT_FILE_INFO3);

			Log.e("","select---------result_info2="+result_info2.toString());
			if (result_info2.isOkey()) {
				String cardInfo2 = result_info2.toString();
				String cardNumber = cardInfo2.substring(30, 64);

				String cardNum = "";
				// 每个字节取第二个字符拼成卡号
				for (int i = 0; i < cardNumber.length() / 2; i++) {
					String str = cardNumber.substring(i * 2, (i + 1) * 2);
					cardNum += str.substring(1, 2);
				}

				Log.e("","select---------cardNum="+cardNum);
				if (cputypes.equals("0")) {
					runOnUiThread(new Runnable() {
						public void run() {
							tv_paystate.setVisibility(View.GONE);
						}
					});
					getChargeRecords(cardID);
					// Mode 0 sends cardtype "3" for CAT cards, where the IC path sends "1".
					getCardCharge(cardID, cardNum, "3");
				}else if(cputypes.equals("1")){
					String cardtype = "0";
					if (cardType.equals("IC")) {
						cardtype = "1";
					} else if (cardType.equals("YLSF")) {
						cardtype = "2";
					} else if (cardType.equals("CAT")) {
						cardtype = "3";
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("parkingno", spaces);
					if(!HelperUtil.flagISNull(plates)){
						plates = "";
					}
					map.put("plateno", plates);
					map.put("parkingrecordid", dao.queryChargeBySpaces(spaces).getId());
					String cType = String.valueOf(PreferencesUtils.getInt(YWMainActivity.this, "carType"+spaces));
					if(cType.equals("1")){
						cType="0";
					}
					map.put("ctype", cType);
					map.put("cardid", cardID);
					map.put("sfid", cardNum);
					map.put("cardtype", cardtype);
					map.put("opname", dao.queryUserByNewTime().getUserName());
					Map<String, Object> json = new HashMap<String, Object>();
					json.put("data", map);
					json.put("cmd", "");
					json.put("token", "");
					json.put("dev", "");
					json.put("id", "1");
					json.put("ver", "1.0");
					String result1 = getCardInfo(json);
					try {
						if (new JSONObject(result1).optString("errno").equals("200")) {
							String data = new JSONObject(result1).optString("data");
							final String amount = new JSONObject(data).optString("amount");
							String status = new JSONObject(data).optString("status");
							String info = new JSONObject(data).optString("records");
							ArrayList<Card> list = new ArrayList<Card>();
							if(HelperUtil.flagISNull(info)){
								JSONArray arr = new JSONArray(info);
								if (arr.length() > 0) {
									for (int i = 0; i < arr.length(); i++) {
										String cardInfo1 = arr.getString(i);
										String parkname = new JSONObject(cardInfo1).optString("parkname");
										String plateno = new JSONObject(cardInfo1).optString("plateno");
										String account = new JSONObject(cardInfo1).optString("account");
										String parkingtime = new JSONObject(cardInfo1).optString("parkingtime");
										String exittime = new JSONObject(cardInfo1).optString("exittime");
										String eventime = new JSONObject(cardInfo1).optString("eventtime");
										list.add(new Card(amount, status, eventime, exittime, parkingtime, account, plateno, parkname));
									}
									for (int i = 0; i < list.size(); i++) {
										String parkname = list.get(i).getParkname();
										String plateno = list.get(i).getPlateno();
										String account = list.get(i).getAccount();
										String parkingtime = list.get(i).getParkingtime();
										String exittime = list.get(i).getExittime();
										String eventime = list.get(i).getEventime();
										String[] newMsg = new String[] { parkname, plateno, account, parkingtime, exittime, eventime};
										Message message = handler1.obtainMessage();
										message.what = 0;
										message.obj = newMsg;
										message.sendToTarget();
									}
									YWMainActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											if (mProgressDialog != null) {
												mProgressDialog.dismiss();
											}
											if(Double.valueOf(amount)<3){
												tv_paystate.setText("绑卡成功，卡余额:" + amount);
												btnSet.setText("关闭");
												btnSet.setVisibility(View.VISIBLE);
											}else{
												PreferencesUtils.putBoolean(YWMainActivity.this, "card"+spaces, true);
												PreferencesUtils.putString(YWMainActivity.this, "bindTime"+spaces, HelperUtil.printTime());
												PreferencesUtils.putString(YWMainActivity.this, "cardInfo"+spaces, cardID);
												tv_paystate.setText("绑卡成功，卡余额:" + amount);
												btnSet.setText("关闭");
												btnSet.setVisibility(View.VISIBLE);
											}
										}
									});
								}else{
									YWMainActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											if (mProgressDialog != null) {
												mProgressDialog.dismiss();
											}
											if(Double.valueOf(amount)<3){
												tv_paystate.setText("绑卡成功，卡余额:" + amount);
												btnSet.setText("关闭");
												btnSet.setVisibility(View.VISIBLE);
											}else{
												PreferencesUtils.putBoolean(YWMainActivity.this, "card"+spaces, true);
												PreferencesUtils.putString(YWMainActivity.this, "bindTime"+spaces, HelperUtil.printTime());
												PreferencesUtils.putString(YWMainActivity.this, "cardInfo"+spaces, cardID);
												tv_paystate.setText("绑卡成功，卡余额:" + amount);
												btnSet.setText("关闭");
												btnSet.setVisibility(View.VISIBLE);
											}
										}
									});
								}
							}else{
								YWMainActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										if (mProgressDialog != null) {
											mProgressDialog.dismiss();
										}
										if(Double.valueOf(amount)<3){
											tv_paystate.setText("绑卡成功，卡余额:" + amount);
											btnSet.setText("关闭");
											btnSet.setVisibility(View.VISIBLE);
										}else{
											PreferencesUtils.putBoolean(YWMainActivity.this, "card"+spaces, true);
											PreferencesUtils.putString(YWMainActivity.this, "bindTime"+spaces, HelperUtil.printTime());
											PreferencesUtils.putString(YWMainActivity.this, "cardInfo"+spaces, cardID);
											tv_paystate.setText("绑卡成功，卡余额:" + amount);
											btnSet.setText("关闭");
											btnSet.setVisibility(View.VISIBLE);
										}
									}
								});
							}
						}else{
							final String mess = new JSONObject(result1).optString("errtext");
							YWMainActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}
									tv_paystate.setText(mess);
									btnSet.setText("关闭");
									btnSet.setVisibility(View.VISIBLE);
									MainFragmentActivity.setChargeDetailReturn("0");
								}
							});
						}
					} catch (JSONException e) {
						YWMainActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								tv_paystate.setText("绑卡不成功");
								btnSet.setText("关闭");
								btnSet.setVisibility(View.VISIBLE);
							}
						});
						e.printStackTrace();
					}
				}else if(cputypes.equals("2")){
					String cardtype = "0";
					if (cardType.equals("IC")) {
						cardtype = "1";
					} else if (cardType.equals("YLSF")) {
						cardtype = "2";
					} else if (cardType.equals("CAT")) {
						cardtype = "3";
					}
					// For a single arrear, a CAT card is sent with an empty sfid; the other modes
					// send the digits read from the card.
					payArrears(cardID, "", cardtype);
				}else if(cputypes.equals("3")){
					String cardtype = "0";
					if (cardType.equals("IC")) {
						cardtype = "1";
					} else if (cardType.equals("YLSF")) {
						cardtype = "2";
					} else if (cardType.equals("CAT")) {
						cardtype = "3";
					}
					paySomeArrears(cardID, cardNum, cardtype);
				}else if(cputypes.equals("4")){
					String cardtype = "0";
					if (cardType.equals("IC")) {
						cardtype = "1";
					} else if (cardType.equals("YLSF")) {
						cardtype = "2";
					} else if (cardType.equals("CAT")) {
						cardtype = "3";
					}
					payNormal(cardID, cardNum, cardtype);
				}
			}
		}
	}

	// Posts the binding request and never returns null. On any failure it returns an empty string,
	// which the callers' JSON parsing turns into their error branch.
	public String getCardInfo(Map json) {
		String result = null;
		try {
			Log.e("", "card--------bind" + Bind);
			result = HelperUtil.postHTTP(Bind, json);
		} catch (Exception e) {

		}
		return result != null ? result : "";
	}

	// Debits the fee in money from the card, using the key in PBOC_XF_Key and the UID in
	// serlNumber. It runs from the receiver on the main thread, with the session opened by
	// onNewIntent still connected. On success, it reads the new balance and starts PayThread to
	// upload.
	public void cpuPay(Iso7816.Tag tag) {

		Iso7816.Response result;
		// Both selects must succeed. A failure only asks the user to hold the card against the
		// back of the handset and gives up.
		result = tag.executeCmd(SELECT_FILE);
		if (!result.isOkey()) {
			tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
			try {
				tts.speak(tv_paystate.getText().toString(),
						TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e1) {

			}
			return;
		}
		result = tag.executeCmd(SELECT_FILE_DR);
		if (!result.isOkey()) {
			tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
			try {
				tts.speak(tv_paystate.getText().toString(),
						TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e) {

			}
			return;
		} else {
			// The first frame carries key index 1, the amount as four big-endian bytes, and six
			// fixed bytes that the MAC buffer copies later.
			byte id = 1;
			byte[] data = new byte[11];
			data[0] = id;
			data[1] = intToByteArray(money)[0];
			data[2] = intToByteArray(money)[1];
			data[3] = intToByteArray(money)[2];
			data[4] = intToByteArray(money)[3];

			CHARGEING = new byte[] { (byte) 0x80, 0x50, 0x01, 0x02, 0x0b,
					data[0], data[1], data[2], data[3], data[4], 0x01, 0x02,
					0x03, 0x04, 0x05, 0x06, 0x0f };
			// The reply string is used both as a status check and as data, which is why the data
			// is cut from it by position further down.
			String firstCharge = tag.executeCmd(CHARGEING).toString();
			// Only a reply equal to one of these strings is treated as an error. Any other reply
			// falls through and is cut up below, so it must be at least 30 hex characters long.
			if (firstCharge.equals("9302")) {
				tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
				try {
					tts.speak(tv_paystate.getText().toString(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e) {

				}
				return;
			} else if (firstCharge.equals("9401")) {
				Iso7816.Response balance_result;
				balance_result = tag.executeCmd(SELECT_Balance);
				balance = Integer.parseInt(balance_result.toString().substring(
						0, 8), 16);
				// 默认保留两位小数
				BigDecimal bd = new BigDecimal(balance / 100.0);
				balance = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				tv_paystate.setText("卡余额不足,余额为:" + balance + "元");

				try {
					tts.speak(tv_paystate.getText().toString(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e) {

				}
				return;
			} else if (firstCharge.equals("6700")) {
				tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
				try {
					tts.speak(tv_paystate.getText().toString(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e) {

				}
				return;
			} else if (firstCharge.equals("6F00")) {
				tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
				try {
					tts.speak(tv_paystate.getText().toString(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e) {

				}
				return;
			} else if (firstCharge.equals("6581")) {
				tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
				try {
					tts.speak(tv_paystate.getText().toString(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e) {

				}
				return;
			}
			// A template frame. Bytes 9 to 15 get the time, bytes 16 to 19 the MAC, and byte 20 a
			// trailing 0x08. Bytes 7 and 8 are also copied into the buffer for the key step.
			PURCHASE = new byte[] { (byte) 0x80, 0x54, 0x01, 0x00, 0x0F, 0x00,
					0x00, 0x00, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
					0x00, 0x00, 0x00, 0x00, 0x00 };

			// HelperUtil.cpuTime must return at least 14 digits. Each pair is parsed as a decimal
			// number and stored as one byte, so "20" becomes the byte value 20.
			String time = HelperUtil.cpuTime();
			int[] newtime = new int[] { Integer.parseInt(time.substring(0, 2)),
					Integer.parseInt(time.substring(2, 4)),
					Integer.parseInt(time.substring(4, 6)),
					Integer.parseInt(time.substring(6, 8)),
					Integer.parseInt(time.substring(8, 10)),
					Integer.parseInt(time.substring(10, 12)),
					Integer.parseInt(time.substring(12, 14)) };

			PURCHASE[9] = (byte) newtime[0];
			PURCHASE[10] = (byte) newtime[1];
			PURCHASE[11] = (byte) newtime[2];
			PURCHASE[12] = (byte) newtime[3];
			PURCHASE[13] = (byte) newtime[4];
			PURCHASE[14] = (byte) newtime[5];
			PURCHASE[15] = (byte) newtime[6];

			// Four bytes at hex characters 22 to 30 of the first reply are read as the random
			// value used in the key step.
			String reportRadom1 = firstCharge.substring(22, 24);
			String reportRadom2 = firstCharge.substring(24, 26);
			String reportRadom3 = firstCharge.substring(26, 28);
			String reportRadom4 = firstCharge.substring(28, 30);
			// 获取随机数
			byte[] radom = new byte[] {
					(byte) (Integer.parseInt(reportRadom1, 16) & 0xff),
					(byte) (Integer.parseInt(reportRadom2, 16) & 0xff),
					(byte) (Integer.parseInt(reportRadom3, 16) & 0xff),
					(byte) (Integer.parseInt(reportRadom4, 16) & 0xff) };
			// Two bytes at hex characters 8 to 12 of the first reply are copied into the buffer
			// after the random value.
			String report5 = firstCharge.substring(8, 10);
			String report6 = firstCharge.substring(10, 12);
			byte[] tn = new byte[2];
			tn[0] = (byte) Integer.parseInt(report5, 16);
			tn[1] = (byte) Integer.parseInt(report6, 16);
			byte[] ztn = new byte[] { PURCHASE[7], PURCHASE[8] };
			// The code's own comment lists the plaintext layout. The bytes after index 7 stay
			// zero, because new byte arrays start zeroed.
			byte[] tbuff = new byte[25];// 明文数据：随机数4个字节+充值次数2个字节+交易序号2个字节，将其他补足
			tbuff[0] = radom[0];
			tbuff[1] = radom[1];
			tbuff[2] = radom[2];
			tbuff[3] = radom[3];
			tbuff[4] = tn[0];
			tbuff[5] = tn[1];
			tbuff[6] = ztn[0];
			tbuff[7] = ztn[1];

			// This local card shadows the boolean field. It is only the index passed to fdENcry.
			int card = 1;

			// The UID is right-aligned in 8 bytes, padded with leading zeros. For example, a
			// 4-byte UID {a,b,c,d} becomes {0,0,0,0,a,b,c,d}. A UID longer than 8 bytes leaves sn
			// all zero.
			byte[] sn = new byte[8];
			int serlNumberLen = serlNumber.length;
			if (serlNumberLen == 1) {
				sn[0] = 0;
				sn[1] = 0;
				sn[2] = 0;
				sn[3] = 0;
				sn[4] = 0;
				sn[5] = 0;
				sn[6] = 0;
				sn[7] = serlNumber[0];
			}
			if (serlNumberLen == 2) {
				sn[0] = 0;
				sn[1] = 0;
				sn[2] = 0;
				sn[3] = 0;
				sn[4] = 0;
				sn[5] = 0;
				sn[6] = serlNumber[0];
				sn[7] = serlNumber[1];
			}
			if (serlNumberLen == 3) {
				sn[0] = 0;
				sn[1] = 0;
				sn[2] = 0;
				sn[3] = 0;
				sn[4] = 0;
				sn[5] = serlNumber[0];
				sn[6] = serlNumber[1];
				sn[7] = serlNumber[2];
			}
			if (serlNumberLen == 4) {
				sn[0] = 0;
				sn[1] = 0;
				sn[2] = 0;
				sn[3] = 0;
				sn[4] = serlNumber[0];
				sn[5] = serlNumber[1];
				sn[6] = serlNumber[2];
				sn[7] = serlNumber[3];
			}
			if (serlNumberLen == 5) {
				sn[0] = 0;
				sn[1] = 0;
				sn[2] = 0;
				sn[3] = serlNumber[0];
				sn[4] = serlNumber[1];
				sn[5] = serlNumber[2];
				sn[6] = serlNumber[3];
				sn[7] = serlNumber[4];
			}
			if (serlNumberLen == 6) {
				sn[0] = 0;
				sn[1] = 0;
				sn[2] = serlNumber[0];
				sn[3] = serlNumber[1];
				sn[4] = serlNumber[2];
				sn[5] = serlNumber[3];
				sn[6] = serlNumber[4];
				sn[7] = serlNumber[5];
			}
			if (serlNumberLen == 7) {
				sn[0] = 0;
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

			short index = (short) card;
			// fdENcry is a native method, fed the index, the padded serial and the stored key. Its
			// result is the key passed to DES3 together with the plaintext buffer.
			byte[] fdENcry_tkey = fdENcry(
					index,
					sn,
					PBOC_XF_Key);

			byte[] des_result = DES3(tbuff, fdENcry_tkey);

			/* mac验证缓存1 */
			byte[] tmacbuff = new byte[25];// 金额4字节 + 0x06 + CHARGEING[10..15] + 交易时间7字节
			// The buffer has 18 meaningful bytes: the amount, the 0x06 byte, CHARGEING bytes 10 to
			// 15 and the seven time bytes. The rest stay zero.
			tmacbuff[0] = intToByteArray(money)[0];
			tmacbuff[1] = intToByteArray(money)[1];
			tmacbuff[2] = intToByteArray(money)[2];
			tmacbuff[3] = intToByteArray(money)[3];
			tmacbuff[4] = (byte) 0x06;
			tmacbuff[5] = CHARGEING[10];
			tmacbuff[6] = CHARGEING[11];
			tmacbuff[7] = CHARGEING[12];
			tmacbuff[8] = CHARGEING[13];
			tmacbuff[9] = CHARGEING[14];
			tmacbuff[10] = CHARGEING[15];
			tmacbuff[11] = PURCHASE[9];
			tmacbuff[12] = PURCHASE[10];
			tmacbuff[13] = PURCHASE[11];
			tmacbuff[14] = PURCHASE[12];
			tmacbuff[15] = PURCHASE[13];
			tmacbuff[16] = PURCHASE[14];
			tmacbuff[17] = PURCHASE[15];

			// Only the first four bytes of fdMAC8's output go into the debit frame.
			byte[] mac1 = fdMAC8(des_result, tmacbuff);// 得到MAC1

			PURCHASE[16] = mac1[0];
			PURCHASE[17] = mac1[1];
			PURCHASE[18] = mac1[2];
			PURCHASE[19] = mac1[3];
			PURCHASE[20] = 0x08;

			// The balance is read right after the debit, whatever the result. This needs the
			// session to be still open, which is why close comes after it.
			Iso7816.Response payResult = tag.executeCmd(PURCHASE);

			// 获取余额
			Iso7816.Response balance_result;
			balance_result = tag.executeCmd(SELECT_Balance);
			// The balance is parsed the same way as in the 9401 case: the first 8 hex characters
			// as cents, divided by 100 and rounded half up.
			balance = Integer.parseInt(balance_result.toString().substring(0, 8), 16);
			// 默认保留两位小数
			BigDecimal bd = new BigDecimal(balance / 100.0);
			balance = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// This closes the session created by onNewIntent, so a further command needs a new
			// tap.
			iso_tag.close();
			// Only a successful debit starts the upload. The status checks below handle the
			// rejected replies listed there.
			if (payResult.isOkey()) {
				tv_paystate.setText("收款成功");
				tv_paystate.setTextColor(getResources().getColor(R.color.charge_success));
				HelperUtil.customDialogShow(mProgressDialog, context, "收款成功,正在上传到服务器...");
				new PayThread().start();

			}
			if (payResult.toString().equals("9302")) {
				tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
				try {
					tts.speak(tv_paystate.getText().toString(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e1) {

				}
			} else if (payResult.toString().equals("9401")) {
				tv_paystate.setText("卡余额不足,余额为:" + balance + "元");
				try {
					tts.speak(tv_paystate.getText().toString(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e1) {

				}
			} else if (payResult.toString().equals("6700")) {
				tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
				try {
					tts.speak(tv_paystate.getText().toString(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e1) {

				}
			} else if (payResult.toString().equals("6F00")) {
				tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
				try {
					tts.speak(tv_paystate.getText().toString(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e1) {

				}
			} else if (payResult.toString().equals("6581")) {
				tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
				try {
					tts.speak(tv_paystate.getText().toString(),
							TextToSpeech.QUEUE_FLUSH, null);
				} catch (Exception e1) {

				}
			}
		}
	}

	// Uploads a completed payment off the main thread and reports to handler: 1 for success, 2 for
	// a server refusal and -1 for an exception. In multi-space mode, each space is sent through
	// payFees in order, and the first failure stops the run.
	private class PayThread extends Thread {
		@Override
		public void run() {
			try {
				// single defaults to true, so only an explicit false extra selects the multi-space
				// loop.
				single = getIntent().getBooleanExtra("single", true);
				// In multi-space mode, starttime, spaces, endtime and the price extra are split on
				// "/" and must line up by index. The loop runs once per price.
				if(!single){
					String price = getIntent().getStringExtra("price");
					String[] pid = id.split(",");
					String[] Starttime = starttime.split("/");
					String[] Spaces = spaces.split("/");
					String[] endtimes = endtime.split("/");
					String[] totalprices = price.split("/");
					Log.e("","sss--------totalprices="+price);
					Log.e("","sss--------totalprices="+totalprices[0]);
					for(int i=0;i<totalprices.length;i++){
						try {
							// The lot id for space i is the second part of the i-th comma pair in
							// id. For i = 0, this is pid[1].
							parkID = pid[i*2+1];
							Log.e("","s------s---s---parkID="+parkID);
							// receivable for each space is its price times 100. For example, "6.5"
							// gives "650.0", from which payFees then subtracts received.
							receivable = String.valueOf(Double.valueOf(totalprices[i])*100);
							errno = "";
							payFees(username, Starttime[i], endtimes[i], totalprices[i], Spaces[i]);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// errno was reset before the call, so a payFees call that threw without
						// getting a reply also stops the loop.
						if(!errno.equals("200")){
							handler.sendEmptyMessage(2);
							return;
						}else{
							Log.e("","sss--------totalprices="+totalprices[i]);
						}
					}
					handler.sendEmptyMessage(1);
				}else{
					// This local parkID shadows the field. It comes from the dao for the current
					// user, or from the Parkinglotno preference when the dao returns null.
					String parkID = dao.queryParklotIDByUsername(dao.queryUserByNewTime().getUserName());
					if (parkID == null) {
						parkID = PreferencesUtils.getString(YWMainActivity.this, "Parkinglotno");
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("creater", dao.queryUserByNewTime().getUserName());
					Log.e("","card-----dao.queryUserByNewTime().getUserName()="+dao.queryUserByNewTime().getUserName());
					map.put("payer", "手持机缴费");
					// Only type 01 sends the real fee times 100. Types 02 and 03 send money "0".
					// Any other type sends neither type nor money.
					if (cputype.equals("01")) {
						map.put("type", String .valueOf(82));
						map.put("money",String.valueOf(Double.valueOf(totalprices)*100));
					}
					if (cputype.equals("02")) {
						map.put("type", String .valueOf(84));
						map.put("money", "0");
					}
					if (cputype.equals("03")) {
						map.put("type", String .valueOf(83));
						map.put("money", "0");
					}
					map.put("tno", cardNumber);
					// receivable minus received, both parsed as doubles. For example, "1000" and
					// "200" give "800.0". A null or non-numeric extra throws, which sends -1.
					map.put("receivable", String.valueOf(Double.valueOf(receivable) - Double.valueOf(received)));
					Log.e("","card-----receivable="+receivable);
					Log.e("","card-----money="+money);
					map.put("parkinglotno", parkID);
					map.put("parkingno", spaces);
					Log.e("","card-----spaces="+spaces);
					map.put("intime",HelperUtil.DateConvertString2(HelperUtil.StringConvertDate(starttime)));
					Log.e("","card--1------intime="+HelperUtil.DateConvertString2(HelperUtil.StringConvertDate(starttime)));

					Map<String, Object> jsonObj2 = new HashMap<String, Object>();
					jsonObj2.put("data", map);
					jsonObj2.put("cmd", "pay");
					jsonObj2.put("token", "");
					jsonObj2.put("dev", "P" + parkID);
					jsonObj2.put("id", "1");
					jsonObj2.put("ver", "1.0");
					Log.e("","card-----parkID="+parkID);

					String url=PayList;
					String result = HelperUtil.postHTTP(url, jsonObj2);
					JSONObject jsonObject = new JSONObject(result);
					// State is read before errno is checked, so a reply without a JSON data object
					// throws, which sends -1 even when errno was 200.
					State = new JSONObject(jsonObject.optString("data")).optString("state");
					Log.e("","card-----jsonObject="+jsonObject);
					if (jsonObject.optString("errno").equals("200")) {// 成功
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				}

			} catch (Exception e) {
				// Any exception, including one after the card was charged, sends -1, so the charge
				// is written to the local error records.
				handler.sendEmptyMessage(-1);
			}

		}
	}

	// Runs when the confirmation screen sends ConfirmCPUReceiver. A nonzero fee goes to cpuPay;
	// otherwise only the balance is read before the same upload starts.
	private class CPUConfirmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is handled, and it matches the filter registered in initView.
			if (intent.getAction().equals("ConfirmCPUReceiver")) {

				try {
					// A fee that parses to zero, such as "0.00", also takes the balance-only path,
					// not the debit.
					if (!totalprices.equals("0") && Double.parseDouble(totalprices) != 0) {// 有金额
						cpuPay(iso_tag);
					}else{// 无金额，获取余额
						// The balance-only path closes the session after one read and reports
						// success without writing to the card.
						Iso7816.Response balance_result;
						balance_result = iso_tag.executeCmd(SELECT_Balance);
						if (balance_result.isOkey()) {
							iso_tag.close();
							balance = Integer.parseInt(balance_result.toString()
									.substring(0, 8), 16);
							// 默认保留两位小数
							BigDecimal bd = new BigDecimal(balance / 100.0);
							balance = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
									.doubleValue();
							tv_paystate.setText("收款成功");
							tv_paystate.setTextColor(getResources().getColor(R.color.charge_success));
							HelperUtil.customDialogShow(mProgressDialog,context, "收款成功,正在上传到服务器...");
							new PayThread().start();
						} else {
							tv_paystate.setText("请贴在手持机背部,收完款后再拿开");
							try {
								tts.speak(tv_paystate.getText().toString(),
										TextToSpeech.QUEUE_FLUSH, null);
							} catch (Exception e1) {

							}
						}
					}

				} catch (Exception e) {
					// Any exception, such as a lost connection or a missing iso_tag, asks the user
					// to hold the card again.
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


	// Uploads the payment for one space in multi-space mode, using the parkID and receivable
	// fields that PayThread sets just before the call. It sets errno and State from the reply and
	// sends -1 to handler when anything throws.
	private void payFees(String username, String starttime, String endtime,String totalprices, String spaces) throws Exception {
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("creater", dao.queryUserByNewTime().getUserName());
		map.put("payer", "手持机缴费");
		// Same mapping as PayThread: 01 sends the real amount times 100, while 02 and 03 send code
		// 84 or 83 with money "0".
		if (cputype.equals("01")) {
			map.put("type", String.valueOf(82));
			map.put("money",String.valueOf(Double.valueOf(totalprices)*100));
		}
		if (cputype.equals("02")) {
			map.put("type", String.valueOf(84));
			map.put("money", "0");
		}
		if (cputype.equals("03")) {
			map.put("type", String.valueOf(83));
			map.put("money", "0");
		}
		map.put("tno", cardNumber);
		map.put("receivable", String.valueOf(Double.valueOf(receivable) - Double.valueOf(received)));
		map.put("parkinglotno", parkID);
		map.put("parkingno", spaces);
		map.put("intime",HelperUtil.DateConvertString2(HelperUtil.StringConvertDate(starttime)));
		Log.e("","ss--1------parkingrecordId="+id);

		Map<String, Object> jsonObj2 = new HashMap<String, Object>();
		jsonObj2.put("data", map);
		jsonObj2.put("cmd", "pay");
		jsonObj2.put("token", "");
		jsonObj2.put("dev", "P" + parkID);
		jsonObj2.put("id", "1");
		jsonObj2.put("ver", "1.0");
		// The envelope is built only for this log line. The request below sends map on its own.
		Log.e("","ss--------ss---------"+JSON.toJSONString(jsonObj2));

	    try{
	    	// Posted synchronously with Okhttps.synPostString, so this must run off the main
	    	// thread, as it does inside PayThread.
	    	String res = Okhttps.synPostString(PayList,map, "000123", getApplicationContext());
	    	JSONObject jsonObject = new JSONObject(res);
	    	errno = jsonObject.optString("errno");
	    	if(errno.equals("200")){
	    		State = new JSONObject(jsonObject.optString("data")).optString("state");
	    	}
	    }catch (Exception e) {
	    	e.printStackTrace();
			// On failure, errno keeps whatever value it had, which is an empty string when called
			// from PayThread's loop.
			handler.sendEmptyMessage(-1);
		}

	}

	// DES3, fdENcry and fdMAC8 are implemented in the CPUCharge native library loaded below, and
	// only cpuPay calls them.
	public static native byte[] DES3(byte[] bytes, byte[] key);

	public native static byte[] fdENcry(short num, byte[] serl, byte[] bytes);

	public native static byte[] fdMAC8(byte[] bytes, byte[] bytes1);

	static {// 加载函数库,只执行一次
		// Runs once when the class loads, so the native methods are bound before any instance can
		// call cpuPay.
		try {
			System.loadLibrary("CPUCharge");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Called when the speech engine finishes starting. Only on success does it set the Chinese
	// locale and speak the first tap prompt.
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
			try {
				tts.speak("请刷卡", TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e1) {

			}

		}
	}

	@Override
	public void onDestroy() {
		// The receiver is registered in initView and must be unregistered here, or the activity
		// stays registered after it is destroyed.
		super.onDestroy();
		if (cpuConfirmReceiver != null) {
			unregisterReceiver(cpuConfirmReceiver);
		}

	}

	// The back key opens MainFragmentActivity after resetting its return flag. Other keys go
	// through the same method with no action.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainFragmentActivity.setChargeDetailReturn("0");
			startActivity(new Intent(this, MainFragmentActivity.class));
		}
		// Returns false for every key, reporting it as unhandled, and super.onKeyDown is never
		// called.
		return false;
	}

	// Foreground dispatch must stop when the activity leaves the front, or taps would keep being
	// sent to a paused screen.
	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	// While this activity is in front, tags that match CardManager.FILTERS and TECHLISTS are sent
	// through pendingIntent. Because of SINGLE_TOP, they arrive in onNewIntent.
	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
		}
	}

}
