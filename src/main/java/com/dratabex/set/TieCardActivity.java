/*
 * Reads a number from an ISO 7816 contactless card and binds it to the account through a network
 * call. onCreate builds the views and then passes its launch intent to onNewIntent, which connects
 * to the tag through IsoDep, sends a fixed series of commands and picks text from the first
 * response that passes its test. That text goes as a Message to the main-thread handler, which
 * shows it in tie_card and reveals the bind button. Pressing the button shows a progress dialog
 * and posts the card text from a background thread; the reply's toast and the dialog dismissal go
 * back through the same handler.
 */
package com.dratabex.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnoto.charge.nfc.NfcManager;
import com.selnoto.charge.util.Iso7816;
import com.norvedex.gd.R;
import com.dratabex.util.HelperUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

/*
 * 读取NFC卡号并绑定
 */

@SuppressLint({ "InlinedApi", "NewApi" })
public class TieCardActivity extends Activity implements View.OnClickListener {
	private Button btnBack;
	private TextView tie_card;
	private Button bindCard;

	// Reassigned for each tag intent; it holds the connection opened in onNewIntent and is used
	// only there.
	private Iso7816.Tag iso_tag;
	private NfcManager nfc;
	// Passed to selectByName before any other command; that select's success is half of the first
	// branch's test below.
	public static final byte[] AID_app = { (byte) 0xA0, 0x00, 0x00, 0x00, 0x03,
			(byte) 0x86, (byte) 0x98, 0x07, 0x01 };
	public static final byte[] files_15 = { (byte) 0x00, (byte) 0xb0,
			(byte) 0x95, (byte) 0x00, (byte) 0x1e };
	// Replaced by showDiaolg on every bind, so the handler always dismisses the most recently
	// shown instance.
	private Dialog mProgressDialog;
	final byte[] SELECT_FILE_DR02 = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02,
			0x3F, 0x01 };

	byte[] SELECT_FILE_DR2 = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) 0xDF,
			0x04 };

	byte[] SELECT_FILE_INFO2 = { 0x00, (byte) 0xB0, (byte) 0x95, 0x0A, 0x00 };

	byte[] SELECT_FILE_INFO3 = { 0x00, (byte) 0xB0, (byte) 0x96, 0x16, 0x00 };

	byte[] SELECT_FILE2 = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x3F, 0x00 };

	byte[] SELECT_FILE3 = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x15, 0x1E };

	byte[] DFN_SRV = { (byte) 0xA0, 0x00, 0x00, 0x00, 0x03, (byte) 0x86,
			(byte) 0x98, 0x07, 0x01 };
	String TAG = "xux";
	private NfcAdapter mAdapter;
	private String[][] mTechLists;
	private IntentFilter[] mFilters;
	private PendingIntent mPendingIntent;
	private PendingIntent pendingIntent;
	private NfcAdapter nfcAdapter;
	Parcelable parcelable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiecard);
		initView();
		nfc = new NfcManager(TieCardActivity.this);
		// Reads the card that launched the activity straight away; it must follow initView because
		// onNewIntent writes to tie_card. Any exception raised while reading is caught and logged
		// inside onNewIntent.
		onNewIntent(this.getIntent());
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {

			// Cleared first so an earlier card's number does not stay on screen if this read
			// throws.
			tie_card.setText("");
			Parcelable parcelable = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Tag ta = (Tag) parcelable;
			IsoDep isoDep = IsoDep.get(ta);
			iso_tag = new Iso7816.Tag(isoDep);
			iso_tag.connect();
			Iso7816.Response S_AID = iso_tag.selectByName(AID_app);
			Log.e(TAG, " AAAAA:" + S_AID.toString());
			// Every command is sent in this fixed order before any response is checked; an
			// exception from any one of them ends the read in the catch below, and no message
			// reaches the handler.
			Iso7816.Response S_FILE = iso_tag.executeCmd(files_15);
			Log.e(TAG, " BBBBB:" + S_FILE.toString());
			Iso7816.Response S_FILE1_DR02 = iso_tag.executeCmd(SELECT_FILE_DR02);
			Log.e(TAG, " yyyyy:" + S_FILE1_DR02.toString());
			Iso7816.Response S_FILE1_DR2 = iso_tag.executeCmd(SELECT_FILE_DR2);

			Log.e(TAG, " xxxxxx:" + S_FILE1_DR2.toString());
			Iso7816.Response S_FILE_INFO2 = iso_tag
					.executeCmd(SELECT_FILE_INFO2);
			Log.e(TAG, " zzzzzz:" + S_FILE_INFO2.toString());
			Iso7816.Response S_FILE_INFO3 = iso_tag
					.executeCmd(SELECT_FILE_INFO3);
			Log.e(TAG, " kkkkkk:" + S_FILE_INFO3.toString());
			Iso7816.Response S_FILE2 = iso_tag.executeCmd(SELECT_FILE2);

			Log.e(TAG, " uuuuuu:" + S_FILE2.toString());
			Iso7816.Response S_FILE3 = iso_tag.executeCmd(SELECT_FILE3);
			Log.e(TAG, " wwwwww:" + S_FILE3.toString());
			Iso7816.Response W_AID = iso_tag.executeCmd(DFN_SRV);
			Log.e(TAG, " 7777:" + W_AID.toString());
			Message msg = new Message();
			// The later responses are tried unless both the application select and the read of
			// files_15 succeed.
			if (S_AID.isOkey() && S_FILE.isOkey()) {
					// Characters 16 to 29 of the response string (14 characters); every later
					// branch takes characters 2 to 16 (15 characters). A response string too short
					// for the end index throws and is only logged.
					msg.obj = S_FILE.toString().substring(16, 30);
					// 0x00001111 is the handler's show-number case, shared by every successful
					// branch.
					msg.what = 0x00001111;
					handler.sendMessage(msg);
					Log.e(TAG, " !!!!!!!!!!!"
							+ S_FILE.toString().substring(2, 17));
			} else if (S_FILE1_DR02.isOkey()) {
				msg.obj = S_FILE1_DR02.toString().substring(2, 17);
				msg.what = 0x00001111;
				handler.sendMessage(msg);
				Log.e(TAG, "@@@@@@@"
						+ S_FILE1_DR02.toString().substring(2, 17));
			} else if (S_FILE1_DR2.isOkey()) {
				msg.obj = S_FILE1_DR2.toString().substring(2, 17);
				msg.what = 0x00001111;
				handler.sendMessage(msg);
				Log.e(TAG, "#######" + S_FILE1_DR2.toString().substring(2, 17));
			} else if (S_FILE_INFO2.isOkey()) {
				msg.obj = S_FILE_INFO2.toString().substring(2, 17);
				msg.what = 0x00001111;
				handler.sendMessage(msg);
				Log.e(TAG, "$$$$$$$"
						+ S_FILE_INFO2.toString().substring(2, 17));
			} else if (S_FILE_INFO3.isOkey()) {
				msg.obj = S_FILE_INFO3.toString().substring(2, 17);
				msg.what = 0x00001111;
				handler.sendMessage(msg);
				Log.e(TAG, "%%%%%%%%%"
						+ S_FILE_INFO3.toString().substring(2, 17));
			} else if (S_FILE2.isOkey()) {
				msg.obj = S_FILE2.toString().substring(2, 17);

				msg.what = 0x00001111;
				handler.sendMessage(msg);
				Log.e(TAG, "^^^^^^^^^" + S_FILE2.toString().substring(2, 17));
			} else if (S_FILE3.isOkey()) {
				msg.obj = S_FILE3.toString().substring(2, 17);

				msg.what = 0x00001111;
				handler.sendMessage(msg);
				Log.e(TAG, "&&&&&&&&" + S_FILE3.toString().substring(0, 15));
			} else if (W_AID.isOkey()) {
				msg.obj = W_AID.toString().substring(2, 17);
				msg.what = 0x00001111;
				handler.sendMessage(msg);
				Log.e(TAG, "********" + W_AID.toString().substring(2, 17));
			} else {
				// 9 is the same value as the handler's 0x00000009 case, which dismisses the dialog
				// and sets the "please swipe card" hint.
				handler.sendEmptyMessage(9);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	// Built during the activity's construction on the main thread, so its messages run on the main
	// looper; the bind thread reaches the UI only through it.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x00001111:
				bindCard.setVisibility(View.VISIBLE);
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				// Trimmed before display, and onClick trims the text again before sending it.
				tie_card.setText(msg.obj.toString().trim());
				break;
			case 0x00000009:
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				tie_card.setHint("请刷卡...");
				break;
			case 0x00000101:
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				// The 0x00000101 payload is the text to toast: either the success message or the
				// server's errtext.
				HelperUtil.TotastShow(msg.obj.toString(),
						getApplicationContext());
				break;
			}
		};
	};

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		tie_card = (TextView) findViewById(R.id.tie_card);
		bindCard = (Button) findViewById(R.id.bindCard);
		bindCard.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		// Gives the handler a non-null dialog before any bind starts; showDiaolg replaces it with
		// the one actually shown.
		mProgressDialog = new Dialog(getApplicationContext(),
				R.style.theme_dialog_alert);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.bindCard:
			try {
				showDiaolg("绑定中");
				// The network call runs off the main thread; the card text is read when the thread
				// runs, not at the moment of the click.
				new Thread(new Runnable() {
					@Override
					public void run() {

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("cardNo", tie_card.getText().toString().trim());
						String resutlString = OkHttpURLResponse.BindCard(map,
								getApplicationContext());
						try {
							JSONObject object = new JSONObject(resutlString);
							// errno is compared with the string "200", so a reply whose errno is a
							// JSON number, not a string, fails this test and takes the errtext
							// branch.
							if (object.get("errno").equals("200")) {
								// toast and dismiss through the handler: a toast needs the main thread
								handler.obtainMessage(0x00000101, "绑卡成功!").sendToTarget();
							} else {
								String mes = object.getString("errtext");
								Message msg = new Message();
								msg.obj = mes;
								msg.what = 0x00000101;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							// A reply that is not valid JSON is only logged; no message is sent,
							// so the dialog stays until the user cancels it.
							Log.e(TAG, e.toString());
							e.printStackTrace();
						}
					}
				}).start();
			} catch (Exception e) {
				Log.e(TAG, "" + e);
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are forwarded to the NfcManager created in onCreate.
		nfc.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		nfc.onResume();
	}

	// Builds a fresh cancellable dialog from the dialog layout on each call, makes its window
	// background transparent, writes mes into the loading text and shows it.
	public void showDiaolg(String mes) {
		mProgressDialog = new Dialog(TieCardActivity.this,
				R.style.progress_dialog);
		mProgressDialog.setContentView(R.layout.dialog);
		mProgressDialog.setCancelable(true);
		mProgressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) mProgressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText(mes);
		mProgressDialog.show();
	}

}
