/*
 * Lets an operator set up one LED display board, addressed by the MAC in the starting intent, and
 * send it text, a number, brightness levels or a full device configuration over UDP. onCreate
 * fills the form from the discovery extras and registers LedReceiver. That receiver writes the
 * choices broadcast back by the dialog, lot and relation screens into ledType, showType, remainId,
 * parkinglotId and relationParks. Each button builds its payload on the UI thread. send() then
 * shows the progress dialog and makes the UDP call on a new thread, whose outcome returns through
 * handler to dismiss the dialog and show a toast. The receiver lives from onCreate to onDestroy.
 */
package com.dratabex.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.mibiao.udp.model.LedNumberModel;
import com.dratabex.mibiao.udp.model.LedTextModel;
import com.dratabex.mibiao.udp.model.MibiaoConfigModel;
import com.dratabex.mibiao.udp.util.UDPUtil;
import com.dratabex.set.model.Parking;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * LED屏配置: the board picked in SetMoreMibiaoSelectActivity; text, number, brightness and
 * basic config go to it over UDP.
 * **/
public class LedConfigActivity extends Activity implements View.OnClickListener {
	/** LedDialogActivity's "SPECIAL" choices in its order; the index is the text ShowType. */
	private static final List<String> SHOWTYPES = Arrays.asList("静止显示", "快速打出", "向左移动", "向右移动", "向上移动", "向下移动");
	/** Slots of a brightness frame (SetLedNumberBright holds 48 after the LED id); each gets the entered level. */
	private static final int BRIGHT_SLOTS = 48;

	private Button btnBack, btnSave, btnTextSend, btnTextBright, btnNumberSend, btnNumberBright;
	private TextView tvtitle, tvinfo, tvtype, tvpark, tvrelation, tvspecial, tvremainid;
	private EditText etText, etSpeed, etShowTime, etNumber, etBright;
	private RadioButton rbRed;
	/**
	 * Shared progress dialog: send() shows it before starting each worker thread, and that
	 * thread's single handler message dismisses it.
	 */
	private Dialog dialog;
	private LedReceiver ledReceiver;
	private String MBMAC;
	private int ledType;
	private int parkinglotId;
	/**
	 * Index into SHOWTYPES that becomes the text ShowType; 0 selects the first label.
	 */
	private int showType = 0;
	/**
	 * LED id used by the number send and by the number-brightness send.
	 */
	private int remainId = 1;
	private ArrayList<Parking> relationParks = new ArrayList<Parking>();
	/**
	 * When nonzero, send() skips turning Wi-Fi on and the 10 s wait.
	 */
	private int deviceTestOn = 0;

	/**
	 * 1 = the board answered, 0 = it answered nothing usable, -1 = failure while sending.
	 */
	private Handler handler = new Handler() {
		// The handler is built in a field initializer on the activity's thread, so this runs there
		// and may touch the dialog; any other what value only dismisses it.
		public void handleMessage(Message msg) {
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
			case 1:
				HelperUtil.TotastShow("设置成功!", getApplicationContext());
				break;
			case 0:
				HelperUtil.TotastShow("设置失败!", getApplicationContext());
				break;
			case -1:
				HelperUtil.TotastShow("请检查网络是否可用或稍候重试!", getApplicationContext());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_led_config);
		ExitApplication.addActivity(this);
		// A stored -1 is treated like 0, so the Wi-Fi step in send() runs unless the preference
		// holds some other value.
		deviceTestOn = PreferencesUtils.getInt(this, "deviceteston");
		if (deviceTestOn == -1)
			deviceTestOn = 0;
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		initView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("LEDTYPEReceiver");
		intentFilter.addAction("LEDINFOSpecialReceiver");
		intentFilter.addAction("REMAINIDReceiver");
		intentFilter.addAction("RemainUploadValue_Receiver");
		intentFilter.addAction("ParknameAndParkidReceiver");
		intentFilter.addAction("ADDRemainLEDCancelReceiver");
		ledReceiver = new LedReceiver();
		// The permission argument limits delivery to senders that hold
		// ReceiverConstant.APP_BROADCAST.
		registerReceiver(ledReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnTextSend = (Button) findViewById(R.id.led_text_send);
		btnTextBright = (Button) findViewById(R.id.led_text_bright);
		btnNumberSend = (Button) findViewById(R.id.led_number_send);
		btnNumberBright = (Button) findViewById(R.id.led_number_bright);
		tvtitle = (TextView) findViewById(R.id.title);
		tvinfo = (TextView) findViewById(R.id.led_info_text);
		tvtype = (TextView) findViewById(R.id.led_type_text);
		tvpark = (TextView) findViewById(R.id.led_park_text);
		tvrelation = (TextView) findViewById(R.id.led_relation_text);
		tvspecial = (TextView) findViewById(R.id.led_special_text);
		tvremainid = (TextView) findViewById(R.id.led_remainid_text);
		etText = (EditText) findViewById(R.id.led_text_edit);
		etSpeed = (EditText) findViewById(R.id.led_speed_edit);
		etShowTime = (EditText) findViewById(R.id.led_showtime_edit);
		etNumber = (EditText) findViewById(R.id.led_number_edit);
		etBright = (EditText) findViewById(R.id.led_bright_edit);
		rbRed = (RadioButton) findViewById(R.id.led_color_red);

		Intent intent = getIntent();
		// Kept in a field because every UDP command and both MAC fields of the config use it.
		MBMAC = intent.getStringExtra("MBMAC");
		tvtitle.setText(intent.getStringExtra("DeviceNo"));
		tvinfo.setText("MAC:" + MBMAC + "\nIP:" + intent.getStringExtra("deviceip")
				+ "\n序列号:" + intent.getStringExtra("deviceserial")
				+ "\n版本:" + intent.getStringExtra("version"));
		// Parsed once from the string extra; a later LEDTYPEReceiver broadcast replaces both this
		// value and its label.
		ledType = Integer.parseInt(intent.getStringExtra("DeviceType"));
		tvtype.setText(String.valueOf(ledType));
		parkinglotId = intent.getIntExtra("parkinglotid", 0);
		tvpark.setText(String.valueOf(parkinglotId));
		// Shows the label for the starting showType 0, so the field and the text agree before any
		// choice is made.
		tvspecial.setText(SHOWTYPES.get(showType));
		tvremainid.setText(String.valueOf(remainId));

		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnTextSend.setOnClickListener(this);
		btnTextBright.setOnClickListener(this);
		btnNumberSend.setOnClickListener(this);
		btnNumberBright.setOnClickListener(this);
		tvtype.setOnClickListener(this);
		tvpark.setOnClickListener(this);
		tvrelation.setOnClickListener(this);
		tvspecial.setOnClickListener(this);
		tvremainid.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This catch covers every parse in the branches, including the numeric extras read by
		// buildConfig and the serial number. Any non-number ends the click with the "enter
		// numbers" toast, and nothing is sent.
		try {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.led_type_text:
				startActivity(new Intent(this, LedDialogActivity.class).putExtra("TAG", "LEDTYPE"));
				break;
			case R.id.led_special_text:
				startActivity(new Intent(this, LedDialogActivity.class).putExtra("TAG", "SPECIAL"));
				break;
			case R.id.led_remainid_text:
				startActivity(new Intent(this, LedDialogActivity.class).putExtra("TAG", "REMAINID"));
				break;
			case R.id.led_park_text:
				startActivity(new Intent(this, RemainParkMenuActivity.class));
				break;
			case R.id.led_relation_text:
				// The lots already related start checked; with none it is the add case.
				Intent relation = new Intent(this, LedRelationParkinglotActivity.class);
				if (relationParks.size() > 0)
					relation.putExtra("parkname", tvrelation.getText().toString());
				startActivity(relation);
				break;
			case R.id.btnSave:
				// Command 0 sends a full MibiaoConfigModel built from the extras plus this
				// screen's type and lot.
				send(0, buildConfig());
				break;
			case R.id.led_text_send:
				LedTextModel text = new LedTextModel();
				// The serial number extra must be an integer string here, although buildConfig
				// sends it as text.
				text.SerialNumber = Integer.parseInt(getIntent().getStringExtra("deviceserial"));
				text.ShowColor = color();
				text.ShowType = showType;
				// Speed and ShowTime are trimmed before parsing, so " 5 " is read as 5 but an
				// empty field ends in the catch below.
				text.Speed = Integer.parseInt(etSpeed.getText().toString().trim());
				text.ShowTime = Integer.parseInt(etShowTime.getText().toString().trim());
				text.ShowText = etText.getText().toString();
				send(1, text);
				break;
			case R.id.led_text_bright:
				send(2, brightData());
				break;
			case R.id.led_number_send:
				LedNumberModel number = new LedNumberModel();
				// The number goes to the LED chosen on the REMAINID dialog, 1 if none was picked.
				number.LedID = remainId;
				number.Color = color();
				number.ShowNumer = Integer.parseInt(etNumber.getText().toString().trim());
				send(3, number);
				break;
			case R.id.led_number_bright:
				send(4, brightData());
				break;
			}
		} catch (NumberFormatException e) {
			HelperUtil.TotastShow("输入错误,请输入数字", getApplicationContext());
		}
	}

	/** 1 red, 2 green: the colour codes LedRemianAdapter reads. */
	private int color() {
		// Any state other than red checked gives 2.
		return rbRed.isChecked() ? 1 : 2;
	}

	private byte[] brightData() {
		byte[] data = new byte[BRIGHT_SLOTS];
		// The level is parsed once and cast to a byte, so only the low 8 bits reach the board. For
		// example "80" fills all 48 slots with 80, while "300" becomes 44.
		Arrays.fill(data, (byte) Integer.parseInt(etBright.getText().toString().trim()));
		return data;
	}

	/** The discovered settings from the extras, with the type and lot chosen here. */
	private MibiaoConfigModel buildConfig() {
		Intent intent = getIntent();
		MibiaoConfigModel add = new MibiaoConfigModel();
		add.OldMAC = MBMAC;
		// OldMAC and MAC are both MBMAC, so the config is sent without a MAC change.
		add.MAC = MBMAC;
		add.DeviceNo = intent.getStringExtra("DeviceNo");
		// ServerNo is copied from DeviceNo.
		add.ServerNo = add.DeviceNo;
		add.DeviceIp = intent.getStringExtra("deviceip");
		add.DeviceType = (byte) ledType;
		add.ParkingLotNo = parkinglotId;
		add.SerialNumber = intent.getStringExtra("deviceserial");
		// servertype, ethernetport, hearttime, 3Gservertype and 3Gserverport must be numeric
		// strings. A failure throws before the dialog or thread starts and is caught in onClick.
		add.ServerType = Integer.parseInt(intent.getStringExtra("servertype"));
		add.ServerIP = intent.getStringExtra("ethernetip");
		add.ServerPort = Integer.parseInt(intent.getStringExtra("ethernetport"));
		add.HeartbeatInterval = Integer.parseInt(intent.getStringExtra("hearttime"));
		add.TDType = Integer.parseInt(intent.getStringExtra("3Gservertype"));
		add.TDServerIP = intent.getStringExtra("3Gserverip");
		add.TDServerPort = Integer.parseInt(intent.getStringExtra("3Gserverport"));
		add.Version = intent.getStringExtra("version");
		// the board's own Wi-Fi settings, as MibiaoConfigActivity sends them
		add.IsServer = true;
		add.WifiIp = "192.168.1.222";
		add.WifiName = "MIBIAO_WIFI";
		add.WifiPassword = 12345678;
		add.WifiPort = 11;
		add.WifiServerIP = "192.168.1.220";
		add.WifiServerPort = 22;
		return add;
	}

	/**
	 * Sends one command on a worker thread: 0 config, 1 text, 2 text brightness, 3 number,
	 * 4 number brightness.
	 */
	private void send(final int command, final Object data) {
		// Shown on the UI thread before the worker starts; only handler closes it.
		HelperUtil.customDialogShow(dialog, this, "正在发送...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The Wi-Fi step applies only in normal mode with no Wi-Fi connection. Wi-Fi
					// is switched on, then the worker sleeps 10 s so the link can come up before
					// the UDP send.
					if (deviceTestOn == 0 && !HelperUtil.getCurrentWIFINetState(LedConfigActivity.this)) {
						HelperUtil.onOroffWifi(LedConfigActivity.this, true);
						Thread.sleep(10000);
					}
					// Stays 0 for an unknown command, which reports as failure.
					int result = 0;
					switch (command) {
					case 0:
						result = UDPUtil.sendUpdateDeviceConfig((MibiaoConfigModel) data, LedConfigActivity.this);
						break;
					case 1:
						result = UDPUtil.sendLedSave(MBMAC, (LedTextModel) data);
						break;
					case 2:
						result = UDPUtil.sendLedTextBright(MBMAC, (byte[]) data);
						break;
					case 3:
						result = UDPUtil.sendLedShowNumber(MBMAC, (LedNumberModel) data);
						break;
					case 4:
						result = UDPUtil.sendLedNumberBright(MBMAC, remainId, (byte[]) data);
						break;
					}
					// A positive UDP result shows success, and zero or negative shows failure. An
					// exception from the wait, a cast or the UDP call goes to the catch, which
					// reports -1.
					handler.sendEmptyMessage(result > 0 ? 1 : 0);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver in onCreate.
		if (ledReceiver != null)
			unregisterReceiver(ledReceiver);
		if (dialog != null)
			dialog.dismiss();
	}

	/** Choices coming back from the LED dialogs. */
	private class LedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("LEDTYPEReceiver")) {
				ledType = Integer.parseInt(intent.getStringExtra("type"));
				tvtype.setText(intent.getStringExtra("name"));
			} else if (action.equals("LEDINFOSpecialReceiver")) {
				// Maps the chosen label back to its position, for example "向左移动" gives 2.
				showType = SHOWTYPES.indexOf(intent.getStringExtra("name"));
				tvspecial.setText(intent.getStringExtra("name"));
			} else if (action.equals("REMAINIDReceiver")) {
				remainId = Integer.parseInt(intent.getStringExtra("name"));
				tvremainid.setText(intent.getStringExtra("name"));
			} else if (action.equals("RemainUploadValue_Receiver")) {
				// The lot id arrives as a string and becomes the ParkingLotNo that buildConfig
				// sends.
				parkinglotId = Integer.parseInt(intent.getStringExtra("parkid"));
				tvpark.setText(intent.getStringExtra("parkname"));
			} else if (action.equals("ParknameAndParkidReceiver")) {
				String parkid = intent.getStringExtra("parkid");
				// The loop runs from the end so that removing an entry does not skip the next one.
				// Every entry with this parkid is dropped.
				for (int i = relationParks.size() - 1; i >= 0; i--) {
					if (relationParks.get(i).getParkid().equals(parkid))
						relationParks.remove(i);
				}
				// Re-added only when checked, so each parkid appears at most once. For example,
				// [A(1)] with parkid "1" and iscked "0" becomes [] with an empty label.
				if ("1".equals(intent.getStringExtra("iscked")))
					relationParks.add(new Parking(intent.getStringExtra("parkname"), parkid));
				showRelation();
			} else if (action.equals("ADDRemainLEDCancelReceiver")) {
				// Cancelling the add screen drops every relation.
				relationParks.clear();
				showRelation();
			}
		}
	}

	/** "A,B," as LedRelationParkinglotActivity reads its "parkname" extra. */
	private void showRelation() {
		// Each name is followed by a comma, so A and B give "A,B,", and an empty list gives "".
		String names = "";
		for (Parking park : relationParks) {
			names = names + park.getParkname() + ",";
		}
		tvrelation.setText(names);
	}
}
