/*
 * Shows a menu of actions for one parking space, named by the "spaces" extra, and sends each
 * choice to a capture, settlement, card prepayment or receipt reprint screen. onCreate builds the
 * list of Parking entries from the "photo" preference, the "geo" extra and a per-space card flag,
 * and the click listener dispatches on each entry's id. Settlement reads the space's Charge from
 * the local dao and either posts message 2 to mHandler to open the details screen, or, for a very
 * short stay on a space without the card flag, resets the space on the server in a worker thread
 * and reports back through messages 1 or -1. Photo entries go through photoPhoto, which prepares
 * the target file and starts the system camera; onActivityResult forwards that file and then
 * finishes this activity.
 */
package com.dratabex.charge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.VideoIdentication.CameraActivity;
import com.kernal.plateid.AuthService;
import com.kernal.plateid.PlateAuthParameter;
import com.kernal.plateid.RecogService;
import com.norvedex.gd.R;
import com.myapplication.plateid.MemoryCameraActivity;
import com.myapplication.plateid.ResultActivity;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.bluetoothprinter.BluetoothPrinterDialog;
import com.dratabex.charge.adapter.ChargeMenuAdapter;
import com.dratabex.charge.model.Charge;
import com.dratabex.charge.model.TimeDF;
import com.dratabex.db.RFCADao;
import com.dratabex.set.model.Parking;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PictureUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;
import utiles.Okhttp;

/**
 * 结算Activity
 */
public class ChargePayMenuActivity extends Activity {
	/**
	 * Local database access, used here for the space's charge record and for the latest user's
	 * name.
	 */
	private RFCADao dao;
	private ListView parklistview;
	private ChargeMenuAdapter remainUploadAdapter;
	private List<Parking> listpark;
	private Dialog dialog;
	/**
	 * Space number from the launching intent; it is also the key for the per-space preferences
	 * (the space itself and "card" plus the space) and is passed to every screen opened from here.
	 */
	private String spaces;
	private SharedPreferences sharedPreferences;
	private String photo;
	/**
	 * Path created by photoPhoto; it must survive until onActivityResult, which either passes it
	 * on or deletes the file when the capture was not accepted.
	 */
	private String filePath;
	/**
	 * Becomes "1" when HelperUtil.flagISNull(geo) returns false; otherwise the received value is
	 * kept, and only "2" skips the menu and opens the camera at once.
	 */
	private String geo;
	/**
	 * 0 selects a still photo through the system camera, any other value selects video
	 * recognition; a stored -1 is treated as 0.
	 */
	private int photoState = 0;
	/**
	 * Set true only by the no-plate entry and forwarded to ChargePhotoGraphActivity with the
	 * captured file.
	 */
	private boolean noPlates = false;
	public AuthService.MyBinder authBinder;
	String sn;
	String authfile = "";
	/**
	 * Result of the licence check: 0 means success, any other value is appended to the failure
	 * toast.
	 */
	private int ReturnAuthority = -1;

	// 授权服务连接,绑定成功后进行授权验证并解绑
	public ServiceConnection authConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			authBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Builds the licence parameters from sn and authfile, asks the bound service for the
			// result and shows it; the finally block unbinds whenever a binder was received,
			// whether getAuth returned a code or threw, so each bind serves one check.
			authBinder = (AuthService.MyBinder) service;
			Toast.makeText(getApplicationContext(),
					R.string.auth_check_service_bind_success,
					Toast.LENGTH_SHORT).show();
			try {
				PlateAuthParameter pap = new PlateAuthParameter();
				pap.sn = sn;
				pap.authFile = authfile;
				pap.devCode = "YOUR_DEV_CODE";
				ReturnAuthority = authBinder.getAuth(pap);
				if (ReturnAuthority != 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.license_verification_failed)
									+ ":" + ReturnAuthority,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.license_verification_success,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						R.string.failed_check_failure, Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			} finally {
				if (authBinder != null) {
					unbindService(authConn);
				}
			}
		}
	};

	@SuppressLint("WorldReadableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_paymenu);
		ExitApplication.addActivity(this);
		spaces = getIntent().getStringExtra("spaces");
		geo = getIntent().getStringExtra("geo");
		Log.e("", "geo------6-----------geo=" + geo);
		parklistview = (ListView) findViewById(R.id.listview);
		listpark = new ArrayList<Parking>();
		dao = RFCAApplication.instance.getRfcaDao();
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		// The config preferences are opened private to this app.
		sharedPreferences = getSharedPreferences("rfca_config", MODE_PRIVATE);
		// Any other stored value is kept as is; only -1 is remapped to 0 below.
		photoState =
				PreferencesUtils.getInt(ChargePayMenuActivity.this, "photo");
		noPlates = false;
		if (photoState == -1) {
			photoState = 0;
		}
		Log.e("", "s-------photoState=" + photoState);
		if (!HelperUtil.flagISNull(geo)) {
			geo = "1";
		}
		if (geo.equals("2")) {
			photoState = 0;
			photoPhoto(1);
		} else {
			if (photoState == 0) {
				photo = "拍照";
			} else {
				photo = "视频识别";
			}
			// Entry order, for photoState 1 and no card flag: video recognition (1), no-plate
			// photo (4), settlement (2), card prepayment (3), entry reprint (6); with photoState 0
			// the no-plate entry is left out.
			listpark.add(new Parking(photo, "1"));
			if (photoState != 0) {
				listpark.add(new Parking("无车牌拍照", "4"));
			}
			listpark.add(new Parking("结算", "2"));
			// For space "A12" this reads the key "cardA12"; the prepayment entry appears only
			// while that flag is false.
			if (!PreferencesUtils.getBoolean(ChargePayMenuActivity.this,
					"card" + spaces)) {
				listpark.add(new Parking("刷卡预缴", "3"));
			}
			listpark.add(new Parking("进场补打", "6"));
		}
		remainUploadAdapter = new ChargeMenuAdapter(this, listpark);
		parklistview.setAdapter(remainUploadAdapter);
		/**
		 * 拍照或视频，结算，刷卡预缴，无车牌拍照，补打
		 */
		parklistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 拍照
				if (listpark.get(position).getParkid().equals("1")) {
					if (photoState == 0) {
						photoPhoto(1);
					} else {
						Intent video_intent = new Intent();
						// Mode "0" sets RecogService.recogModel and uses MemoryCameraActivity;
						// every other mode uses CameraActivity; both receive the space and entry
						// time.
						if (ConfigUtil.get_LPR_mode().equals("0")) {
							RecogService.recogModel = true;
							video_intent.setClass(getApplicationContext(),
									MemoryCameraActivity.class);
						} else {
							video_intent.setClass(getApplicationContext(),
									CameraActivity.class);
						}
						video_intent.putExtra("camera", true);
						video_intent.putExtra("spaces", spaces);
						video_intent.putExtra("intime",
								getIntent().getStringExtra("intime"));
						startActivity(video_intent);
					}
				}
				// 结算,确定车位信息
				if (listpark.get(position).getParkid().equals("2")) {
					// With no stored charge for this space only a toast appears; otherwise the
					// stay length decides between direct settlement and a server reset.
					final Charge charge = dao.queryChargeBySpaces(spaces);
					if (charge != null) {
						// Difference between the charge's start time and the current time; a null
						// result ends the click with no feedback.
						final TimeDF timeDF =
								HelperUtil.getTimeDf(
										HelperUtil.StrToDate(charge
												.getStarttime()), HelperUtil
												.StrToDate(HelperUtil
														.printTime()));
						if (timeDF == null) {
							return;
						}
						// Settlement opens directly when the stay has any days, any hours, more
						// than one minute, or when the space's own preference equals "1". For a
						// stay reported as 0 days, 0 hours and 1 minute, all four tests fail and
						// the card flag is checked next.
						if (timeDF.getDay() > 0) {
							Message message = mHandler.obtainMessage();
							message.what = 2;
							message.obj = charge;
							message.sendToTarget();
						} else {
							if (timeDF.getHour() > 0) {
								Message message = mHandler.obtainMessage();
								message.what = 2;
								message.obj = charge;
								message.sendToTarget();
							} else {
								if (timeDF.getMin() > 1) {
									Message message =
											mHandler.obtainMessage();
									message.what = 2;
									message.obj = charge;
									message.sendToTarget();
								} else {
									if (PreferencesUtils.getString(
											ChargePayMenuActivity.this, spaces)
											.equals("1")) {
										Message message =
												mHandler.obtainMessage();
										message.what = 2;
										message.obj = charge;
										message.sendToTarget();
									} else {
										boolean flag =
												PreferencesUtils
														.getBoolean(
																ChargePayMenuActivity.this,
																"card"
																		+ spaces,
																false);
										// The reset runs only for 0 or 1 minute without the card
										// flag; a negative minute count or a set flag falls to the
										// else branch and settles normally.
										if (timeDF.getMin() >= 0
												&& timeDF.getMin() <= 1
												&& !flag) {
											// 停车时间1分钟以内,而且车位状态不是已预缴车位
											HelperUtil
													.customDialogShow(
															dialog,
															ChargePayMenuActivity.this,
															"停车时间较短,正在校正车位状态...");
											// The blocking dialog is shown before the thread
											// starts, and both messages 1 and -1 dismiss it, so
											// every path of the thread ends by closing it.
											new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														Map<String, Object> map =
																new HashMap<String, Object>();
														map.put("parkingno",
																spaces);
														map.put("recordid",
																charge.getId());
														map.put("username",
																dao.queryUserByNewTime()
																		.getUserName());
														map.put("exitTime",
																HelperUtil.StrToRepalce(HelperUtil
																		.printTime()));
														Log.e("",
																"photo------------55------"
																		+ dao.queryUserByNewTime()
																				.getUserName()
																		+ charge.getId()
																		+ spaces);
														// A stored -1 is sent as remainstate "1".
														int remainstate =
																PreferencesUtils
																		.getInt(ChargePayMenuActivity.this,
																				"remainstate");
														if (remainstate == -1) {
															remainstate = 1;
														}
														map.put(
																"remainstate",
																String.valueOf(remainstate));
														String s =
																OkHttpURLResponse
																		.getServerAddress()
																		+ HttpURLUtil.updateSpaceStateURL;
														String result =
																OkHttpURLResponse
																		.CarOut(
																				map,
																				getApplicationContext());
														JSONObject jsonObject =
																new JSONObject(
																		result);
														Log.e(
																"JD",
																"photo------------6---"
																		+ jsonObject);
														String no =
																jsonObject
																		.optString("errno");
														Okhttp.showLog("ChargePayMenuActivity*****!!!"
																+ result);
														Okhttp.showLog("ChargePayMenuActivity*****!!!"
																+ no);
														// Only errno "200" counts as success: the local
														// record is updated, a "ChargeListUpdateReceiver"
														// broadcast lets lists refresh, and this menu
														// closes. Any other errno, a parse failure or a
														// network exception sends -1 instead.
														if (no.equals("200")) {
															dao.updateSpaceStateNOByID(charge
																	.getId());
															Log.e("",
																	"photo------------6------charge.getId()="
																			+ charge.getId());
															sendBroadcast(new Intent(
																	"ChargeListUpdateReceiver"));
															mHandler.sendEmptyMessage(1);
															finish();
														} else {
															mHandler.sendEmptyMessage(-1);
														}
													} catch (Exception e) {
														Log.e("JD",
																"photo------------7---"
																		+ e);
														mHandler.sendEmptyMessage(-1);
													}
												}
											}).start();
										} else {
											// 可结算
											Message message =
													mHandler.obtainMessage();
											message.what = 2;
											message.obj = charge;
											message.sendToTarget();
										}
									}
								}
							}
						}
					} else {
						HelperUtil.TotastShow("暂无停车信息",
								getApplicationContext());
					}
				}
				// 刷卡预缴
				if (listpark.get(position).getParkid().equals("3")) {
					// Opens prepayment in card mode with cputypes "1" for this space.
					Intent in =
							new Intent(ChargePayMenuActivity.this,
									PrePaymentActivity1.class);
					in.putExtra("card", true);
					in.putExtra("spaces", spaces);
					in.putExtra("cputypes", "1");
					startActivity(in);
				}
				// 无车牌拍照
				if (listpark.get(position).getParkid().equals("4")) {
					// The flag is set before the camera starts so the request-2 result can pass it
					// on.
					noPlates = true;
					photoPhoto(2);
				}
				// 进场补打
				if (listpark.get(position).getParkid().equals("6")) {
					try {
						// When printing is switched off only a toast appears and no lookup runs.
						if (!ConfigUtil.isPrintEnabled()) {
							HelperUtil.TotastShow("打印功能已关闭",
									getApplicationContext());
						} else {
							Charge charge = dao.queryChargeBySpaces(spaces);
							String arrearsfees =
									OkHttpURLResponse.FindArrearsByPlateNo(
											charge.getPlates(),
											getApplicationContext());
							Intent intent =
									new Intent(ChargePayMenuActivity.this,
											BluetoothPrinterDialog.class);
							intent.putExtra("parkname", getIntent()
									.getStringExtra("parkname"));
							intent.putExtra("starttime", getIntent()
									.getStringExtra("starttime"));
							intent.putExtra("spaces", spaces);
							intent.putExtra("id", charge.getId());
							// These charge values replace the parkname and starttime taken from
							// the intent above, since putExtra with an existing key overwrites it.
							intent.putExtra("parkname", charge.getParkname());
							intent.putExtra("starttime", charge.getStarttime());
							intent.putExtra("endtime", charge.getEndtime());
							intent.putExtra("plates", charge.getPlates());
							intent.putExtra("totalfees", charge.getTotalfees());
							intent.putExtra("time", charge.getTime());
							intent.putExtra("spacestate",
									charge.getSpacestate());
							// A non-empty arrears result replaces the total fee and adds isPrint
							// "yesPrint"; otherwise the charge's own total is kept.
							if (!TextUtils.isEmpty(arrearsfees)) {
								intent.putExtra("totalfees", arrearsfees);
								intent.putExtra("isPrint", "yesPrint");
							}
							intent.putExtra("chargestate",
									charge.getChargestate());
							intent.putExtra("payway", charge.getPayway());
							intent.putExtra("photourl", charge.getPhotourl());
							intent.putExtra("repair", "true");
							// This menu closes before the printer dialog opens; an exception
							// thrown earlier in this branch is only logged and the menu stays
							// open.
							finish();
							startActivity(intent);
						}
					} catch (Exception e) {
						Log.e("ttyui", "aaaaa-----" + e);
					}
				}
			}
		});
	}

	/**
	 * 拍照
	 */
	private void photoPhoto(int type) {
		// type is the request code: 1 for the normal photo, 2 for the no-plate photo. The file
		// name joins SnapImagePath, the latest user's name, HelperUtil.DateTime() and ".jpg"; an
		// existing file with that name is deleted and an empty one created, and the camera writes
		// into it through EXTRA_OUTPUT. Without mounted external storage only a toast appears;
		// exceptions are printed and no camera starts.
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				filePath =
						PublicConstant.SnapImagePath
								+ dao.queryUserByNewTime().getUserName()
								+ HelperUtil.DateTime() + ".jpg";
				File mfile = new File(PublicConstant.SnapImagePath);
				if (!mfile.exists()) {
					mfile.mkdirs();
				}
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				Intent intent =
						new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, type);
			} else {
				HelperUtil.TotastShow("请插入SD卡",
						getApplicationContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 消息处理
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes -1 and 1 close the progress dialog and show a toast; code 2 expects a Charge
			// in obj.
			switch (msg.what) {
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络是否可用或服务器故障！",
						getApplicationContext());
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				HelperUtil.TotastShow("成功!", getApplicationContext());
				break;
			case 2:
				Charge charge = (Charge) msg.obj;
				Intent intent =
						new Intent(ChargePayMenuActivity.this,
								ChargeDetailsActivity.class);
				intent.putExtra("spaces", spaces);
				intent.putExtra("id", charge.getId());
				intent.putExtra("parkname", charge.getParkname());
				intent.putExtra("starttime", charge.getStarttime());
				intent.putExtra("endtime", charge.getEndtime());
				// Replaces the "spaces" value put above with the charge record's own space.
				intent.putExtra("spaces", charge.getSpaces());
				intent.putExtra("plates", charge.getPlates());
				intent.putExtra("totalfees", charge.getTotalfees());
				intent.putExtra("time", charge.getTime());
				intent.putExtra("spacestate", charge.getSpacestate());
				intent.putExtra("chargestate", charge.getChargestate());
				intent.putExtra("payway", charge.getPayway());
				intent.putExtra("photourl", charge.getPhotourl());
				startActivity(intent);
				// The menu finishes after handing the charge to the details screen.
				finish();
				break;
			}
		}
	};
	private final int SYSTEM_RESULT_CODE = 2;// 启动系统相机返回码
	String pic;
	private final int SELECT_RESULT_CODE = 3; // 启动自定义相册返回码

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Unless an exception is thrown first, every result, accepted or not, ends by finishing
		// this menu.
		try {
			// With photoState 0, an accepted capture goes to ChargePhotoGraphActivity; a cancelled
			// one deletes the prepared file and sets the snap return flag to "1".
			if (requestCode == 1) {
				if (photoState == 0) {
					if (resultCode == Activity.RESULT_OK) {
						Intent intent =
								new Intent(getApplicationContext(),
										ChargePhotoGraphActivity.class);
						intent.putExtra("FilePath", filePath);
						intent.putExtra("spaces", spaces);
						intent.putExtra("intime", getIntent()
								.getStringExtra("intime"));
						intent.putExtra("noPlates", noPlates);
						intent.putExtra("geo", geo);
						startActivity(intent);
					} else {
						PictureUtil.deleteTempFile(filePath);
						MainFragmentActivity.setSnapDetailReturn("1");
					}
				} else {
					if (SYSTEM_RESULT_CODE == requestCode) {
						if (resultCode == Activity.RESULT_OK) {
							Intent intent =
									new Intent(getApplicationContext(),
											ResultActivity.class);
							intent.putExtra("recogImagePath", pic);
							intent.putExtra("FilePath", filePath);
							intent.putExtra("intime", getIntent()
									.getStringExtra("intime"));
							intent.putExtra("spaces", spaces);
							startActivity(intent);
							Log.e("拍照", "-------3------");
						}
					}
					if (requestCode == SELECT_RESULT_CODE) {
						if (resultCode == Activity.RESULT_OK) {
							Log.e("拍照", "-------4------");
							String picPathString;
							Uri uri = data.getData();
							Cursor cursor =
									getContentResolver().query(uri, null, null,
											null, null);
							if (cursor == null) {
								picPathString = uri.getPath();
							} else {
								cursor.moveToFirst();
								picPathString = cursor.getString(1);
							}

							if (picPathString != null) {
								if (!picPathString.equals("")
										&& !picPathString.equals(" ")
										&& !picPathString.equals("null")) {
									Intent intentResult =
											new Intent(
													getApplicationContext(),
													ResultActivity.class);
									intentResult.putExtra("recogImagePath",
											picPathString);
									intentResult.putExtra("FilePath", filePath);
									intentResult.putExtra("intime", getIntent()
											.getStringExtra("intime"));
									intentResult.putExtra("spaces", spaces);
									startActivity(intentResult);
								}
							}
						}
					}
				}
			}
			// The no-plate capture is handled like the normal photo, and noPlates is true at this
			// point.
			if (requestCode == 2) {
				if (resultCode == Activity.RESULT_OK) {
					Intent intent =
							new Intent(getApplicationContext(),
									ChargePhotoGraphActivity.class);
					intent.putExtra("FilePath", filePath);
					intent.putExtra("spaces", spaces);
					intent.putExtra("intime", getIntent().getStringExtra(
							"intime"));
					intent.putExtra("noPlates", noPlates);
					intent.putExtra("geo", geo);
					startActivity(intent);
				} else {
					PictureUtil.deleteTempFile(filePath);
					MainFragmentActivity.setSnapDetailReturn("1");
				}
			}
			// 拍照完毕销毁页面
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press that starts outside the window closes the menu; other events keep the
		// default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(this, event)) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Coordinates are relative to this window, so a point counts as outside when it lies beyond an
	 * edge by more than the window touch slop. With a slop of 8 and a decor view 480 wide, x = 490
	 * is outside while x = 485 is not.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop =
				ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

}
