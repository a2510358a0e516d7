/*
 * Reads a contactless smart card tapped on the device and shows its balance in an embedded web
 * page. When a tag arrives, onNewIntent turns the tag id into a left-padded hex card number,
 * connects the tag and calls getTotalfees. That method selects files on the card, reads a card
 * info record and then asks a server for the card's state on a background thread. For an active
 * card whose dates have not passed, cpuPay reads the balance and loads a page into the WebView
 * with the card number, balance and stored token. initView must run before a tag arrives, because
 * it sets the DAO, user name and key fields used later.
 */
package com.selnoto.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selnoto.charge.nfc.NfcManager;
import com.selnoto.charge.util.Iso7816;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

@SuppressLint({ "InlinedApi", "NewApi" })
public class MainActivity22 extends Activity {
	public static final String ERROR_6581 = "6581";
	public static final String ERROR_6700 = "6700";
	public static final String ERROR_6F00 = "6F00";
	public static final String ERROR_9302 = "9302";
	public static final String ERROR_9401 = "9401";
	private static final int CARDNEW = 0;
	private static final int CARDNOMAL = 1;
	private static final int CARDSTOP = 2;
	// 选择master_rfca.ef_rfca
	private final static byte[] SELECT_FILE = { 0x00, (byte) 0xA4, 0x00, 0x00,
			0x02, 0x3F, 0x00 };
	// Sent right after SELECT_FILE in both getTotalfees and cpuPay, and both commands must succeed
	// before the info or balance read is attempted.
	private final static byte[] SELECT_FILE_DR = { 0x00, (byte) 0xA4, 0x00,
			0x00, 0x02, (byte) 0xdf, 0x02 };
	// Reads the card info record, whose hex response getTotalfees slices at fixed character
	// offsets up to 38, so these bytes and those offsets must change together.
	private final static byte[] SELECT_FILE_INFO = { 0x00, (byte) 0xb0, (byte) 0x95,
			0x64, 0x00, 0x0A };
	// Balance read, whose response's first 8 hex characters cpuPay parses as an amount in cents.
	private final static byte[] SELECT_Balance = { (byte) 0x80, 0x5C, 0x00,
			0x02, 0x04 };
	private NfcManager nfc;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private String savePath;
	private Context context;
	private RFCADao dao;
	private Button btnBack, btnSure;
	private String username;
	private int money;
	private Dialog mProgressDialog;
	private WebView webView;
	private static String LoadPayCode = null;
	private String totalprices, starttime, endtime;
	private String receivable, spaces, payWays, received;
	private String State;
	private String moneys = "0";
	private Iso7816.Tag iso_tag;
	// Filled in initView from 32 hex characters of the stored key, one byte per character pair.
	private byte PBOC_XF_Key[] = new byte[16];
	private byte[] response;
	private SharedPreferences sharedPreferences;
	private String cardNumber;
	private String url;
	private String startime, id;
	// Month-card start and end as 8-digit strings cut from the info record; the end value is later
	// split as 4+2+2 digits into a date string.
	private String mcardSTime = null;
	private String mcardETime = null;
	private int mcardRuleIDInt;
	// 余额
	private double balance = 0;
	// Card type from info characters 2 to 4; "01" selects the card expiry check and any other
	// value the month-card check.
	private String cputype;
	private byte[] CHARGEING;
	private byte[] PURCHASE;
	// Day count from today to the month-card end, computed by HelperUtil.timeDay during the
	// month-card check.
	private int mcardEffectiveTime = 0;

	private IntentFilter intentFilter;
	private byte[] serlNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		nfc = new NfcManager(this);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP makes a relaunch of this activity go to onNewIntent instead of creating a new
		// instance, which is where tags are handled.
		pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		initView();
		initWebView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		nfc.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		nfc.onResume();
	}

	public void initView() {
		context = this;
		sharedPreferences = getSharedPreferences("rfca_config", MODE_PRIVATE);
		btnBack = (Button) findViewById(R.id.btnBack1);
		webView = (WebView) findViewById(R.id.webViewCard1);
		dao = RFCAApplication.instance.getRfcaDao();
		username = dao.queryUserByNewTime().getUserName();
		// 获取当前上岗人员密匙
		String cpuKey = dao.queryCPUKey();
		// The key needs at least 32 hex characters; each pair is parsed base 16 and cast to byte,
		// so "FF" becomes 255 and then -1.
		if (cpuKey != null && cpuKey.length() > 0) {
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
			PBOC_XF_Key[13] =(byte) Integer.parseInt(cpuKey.substring(26, 28), 16);
			PBOC_XF_Key[14] =(byte) Integer.parseInt(cpuKey.substring(28, 30), 16);
			PBOC_XF_Key[15] =(byte) Integer.parseInt(cpuKey.substring(30, 32), 16);
		} else {
			// With no key only a toast is shown, and the array keeps its initial contents.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					HelperUtil.TotastShow("绑定密钥为空,重新登录或请联系管理员排查",
							getApplicationContext());
				}
			});

		}
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.webViewCard1);
		webView.getSettings().setDomStorageEnabled(true);// DOM Storage开启
		webView.getSettings().setJavaScriptEnabled(true); // 支持js
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Every navigated URL is loaded in this same WebView rather than being handed to another
		// app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	// byte[]转16进制字符串
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking stops a negative byte from sign-extending into an 8-character "ffffff.."
			// string.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Values below 16 give one hex digit, so a leading 0 keeps every byte at two
			// characters.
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
		// Any exception here, such as a tag without IsoDep support (IsoDep.get then returns null)
		// or a failed connect, is only printed and the tap is ignored.
		try {
			// 读取卡序列号
			Parcelable parcelable = intent
					.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Tag nfcTag = (Tag) parcelable;
			IsoDep isoDep = IsoDep.get(nfcTag);
			serlNumber = isoDep.getTag().getId();
			// The id is left-padded with "00" per missing byte up to 8 bytes, so a 4-byte id gets
			// 8 zeros in front of the converted hex. Ids longer than 8 bytes are rejected.
			int len = serlNumber.length;
			// Clearing cardNumber keeps the previous card's number from being reused after a
			// rejected id.
			if (len > 8) {
				cardNumber = null;
				HelperUtil.TotastShow("非法卡", getApplicationContext());
				return;
			}
			// For example, a 4-byte id {0x01,0x02,0x03,0x04} becomes "01020304", goes through
			// HelperUtil.exChange and gets the 8-zero prefix from the len == 4 branch.
			if (len == 1) {
				cardNumber = "00000000000000"
						+ HelperUtil.exChange(MainActivity22.bytesToHexString(serlNumber));
			}
			if (len == 2) {
				cardNumber = "000000000000"
						+ HelperUtil.exChange(MainActivity22.bytesToHexString(serlNumber));
			}
			if (len == 3) {
				cardNumber = "0000000000"
						+ HelperUtil.exChange(MainActivity22.bytesToHexString(serlNumber));
			}
			if (len == 4) {
				cardNumber = "00000000"
						+ HelperUtil.exChange(MainActivity22.bytesToHexString(serlNumber));
			}
			if (len == 5) {
				cardNumber = "000000"
						+ HelperUtil.exChange(MainActivity22.bytesToHexString(serlNumber));
			}
			if (len == 6) {
				cardNumber = "0000"
						+ HelperUtil.exChange(MainActivity22.bytesToHexString(serlNumber));
			}
			if (len == 7) {
				cardNumber = "00"
						+ HelperUtil.exChange(MainActivity22.bytesToHexString(serlNumber));
			}
			if (len == 8) {
				cardNumber = HelperUtil.exChange(MainActivity22.bytesToHexString(serlNumber));
			}
			System.out.println("卡号==" + cardNumber);
			Log.e("kklo", cardNumber);
			iso_tag = new Iso7816.Tag(isoDep);

			// The tag must be connected before any executeCmd call, and getTotalfees and cpuPay
			// both reuse this connection, so the card has to stay in range until the balance is
			// read.
			iso_tag.connect();
			dao.opelogInsert(username, "刷卡卡号" + cardNumber,
					HelperUtil.getVersionCode(MainActivity22.this));
			 getTotalfees(iso_tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	// Runs two selects and then the info read on the calling thread, and each failure ends the
	// flow with a toast. Only a successful read whose first byte is not "00" starts the server
	// query. That query runs on a new thread, because Android does not allow network calls on the
	// main thread, and its result is handled back on the UI thread.
	private void getTotalfees(final Iso7816.Tag iso_tag) {
			Iso7816.Response result = iso_tag.executeCmd(SELECT_FILE);
			if (!result.isOkey()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HelperUtil.TotastShow("非法卡", getApplicationContext());
					}
				});
			} else {
				result = iso_tag.executeCmd(SELECT_FILE_DR);
				if (!result.isOkey()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HelperUtil.TotastShow("非法卡", getApplicationContext());
						}
					});
				} else {
					final Iso7816.Response result_info = iso_tag.executeCmd(SELECT_FILE_INFO);
					if(result_info.isOkey()){
						// Offsets below count hex characters, two per card byte.
						final String cardInfo = result_info.toString();
						if (cardInfo.substring(0, 2).equals("00")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									HelperUtil.TotastShow("卡片未激活", getApplicationContext());
								}
							});
						} else {
							new Thread(new Runnable() {
								public void run() {
									try {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("cardNo", cardNumber);
										String res = OkHttpURLResponse.QUERYCARDSTATE(map, getApplicationContext());
										JSONObject jsonObject = new JSONObject(res).getJSONObject("data");
										Log.e("kklo", jsonObject.toString()+"---"+cardNumber);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (mProgressDialog != null) {
													mProgressDialog.dismiss();
												}
												// States "0" and "1" are acted on only when the data
												// object is not empty, while states "2" and "3" are
												// checked after this block regardless.
												if (jsonObject.length() > 0) {
													if(jsonObject.optString("state").equals("0")){
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																HelperUtil.TotastShow("该卡是新卡",getApplicationContext());
															}
														});
													}
													if(jsonObject.optString("state").equals("1")){
														// 卡类型
														String cardType = cardInfo.substring(2, 4);;
														cputype = cardType;
														Log.e("kklo", cardType);
														// 卡有效时间
														String cardETime = cardInfo.substring(12, 20);
														// 月卡有效开始时间
														mcardSTime = cardInfo.substring(20, 28);
														// 月卡有效结束时间
														mcardETime = cardInfo.substring(28, 36);
														// 月卡有效规则
														String mcardRuleID = cardInfo.substring(36, 38);
														mcardRuleIDInt = Integer.parseInt(mcardRuleID, 16);// 16进制
														// Today comes as a digit string from
														// HelperUtil.getDay and is compared numerically with
														// the 8-digit card dates, which only works when both
														// use the same digit order.
														int startimeInt = Integer.parseInt(HelperUtil.getDay());
														dao.opelogInsert(username, "卡类型:"+cardType+",卡有效结束时间:"+cardETime+",月卡有效时间:"+mcardSTime+"——"+mcardETime+",卡号:"+cardNumber, HelperUtil.getVersionCode(MainActivity22.this));
														Log.e("mkjl", "卡类型:"+cardType+",卡有效结束时间:"+cardETime+",月卡有效时间:"+mcardSTime+"——"+mcardETime+",卡号:"+cardNumber);
														
														Log.e("mkjl", startimeInt+"---"+cardETime+"--------"+(startimeInt > Integer.parseInt(cardETime)));
														// Type "01" is checked against the card end date;
														// every other type is checked against the month-card
														// end date.
														if (cputype.equals("01")) {
															if (startimeInt > Integer.parseInt(cardETime)) {
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		HelperUtil.TotastShow("卡片已过期", getApplicationContext());
																	}
																});
															} else {
																// cpuPay runs inside this runOnUiThread block, so
																// the balance card commands execute on the main
																// thread.
																cpuPay(iso_tag);
															}
														} else {
															String mcardETime1 = MainActivity22.this.mcardETime.substring(0, 4);
															String mcardETime2 = MainActivity22.this.mcardETime.substring(4, 6);
															String mcardETime3 = MainActivity22.this.mcardETime.substring(6, 8);
															// Builds a "yyyy-MM-dd 00:00:00" string so
															// HelperUtil.timeDay can count the days from today's
															// midnight.
															String mcardETempTime = mcardETime1 + "-" + mcardETime2
																	+ "-" + mcardETime3 + " 00:00:00";
															mcardEffectiveTime = new Long(HelperUtil.timeDay(
																	HelperUtil.DateDay() + " 00:00:00",
																	mcardETempTime)).intValue();
															if (startimeInt > Integer.parseInt(mcardETime)) {
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		HelperUtil.TotastShow("月卡已过期", getApplicationContext());
																	}
																});
																
															} else {
																cpuPay(iso_tag);
															}
														}
													}
												}
												if(jsonObject.optString("state").equals("2")){
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															HelperUtil.TotastShow("该卡已挂失",getApplicationContext());
														}
													});
												}
												if(jsonObject.optString("state").equals("3")){
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															HelperUtil.TotastShow("该卡已停用",getApplicationContext());
														}
													});
												}
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
								
								}
							}).start();
						}
					}else{
						runOnUiThread(new Runnable() {
						@Override
						public void run() {
								HelperUtil.TotastShow("非法卡", getApplicationContext());
							}
						});
					}
				}
			}
	}

	// Reselects the two files before the balance read. Each select is sent twice, once for the log
	// and once for the check, so the card sees four selects. A failed select asks the user to
	// place the card on the back of the device. A failed balance read shows an invalid-card toast.
	public void cpuPay(final Iso7816.Tag iso_tag) {
		Log.e("kklo", "A1---" + iso_tag.executeCmd(SELECT_FILE).toString());
		if (!iso_tag.executeCmd(SELECT_FILE).isOkey()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HelperUtil.TotastShow("请贴在手持机背部",
							getApplicationContext());
				}
			});
		} else {
			Log.e("kklo", "A1---" + iso_tag.executeCmd(SELECT_FILE_DR).toString());
			if (!iso_tag.executeCmd(SELECT_FILE_DR).isOkey()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HelperUtil.TotastShow("请贴在手持机背部",
								getApplicationContext());
					}
				});
			} else {
				
				Iso7816.Response balance_result = iso_tag.executeCmd(SELECT_Balance);
				if (!balance_result.isOkey()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HelperUtil.TotastShow("非法卡", getApplicationContext());
						}
					});
					return;
				}
				// Four bytes as an unsigned hex amount in cents, for example "000003E8" gives
				// 1000; values above 7FFFFFFF make Integer.parseInt throw.
				balance = Integer.parseInt(balance_result.toString()
						.substring(0, 8), 16);
				// Converts cents to units and rounds half-up to two decimals, so 1000 gives 10.0
				// and 12345 gives 123.45.
				balance = new BigDecimal(balance / 100.00).setScale(2,
						BigDecimal.ROUND_HALF_UP).doubleValue();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e("kklo", cardNumber+"A1---" + balance+"--------");
						// The page gets the card number, balance and login token from preferences
						// as query parameters, plus a fixed sfid value.
						webView.loadUrl(OkHttpURLResponse.getServerAddress()
								+ "/stp_handset_v1/handset_h5/card-consume-info.html?cardid="
								+ cardNumber + "&balance=" + balance
								+ "&token="
								+ PreferencesUtils.getString(getApplicationContext(), "token") 
								+"&sfid=" + "222");
					}
				});
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
