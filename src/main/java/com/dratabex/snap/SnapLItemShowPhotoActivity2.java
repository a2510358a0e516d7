/*
 * Shows the photo taken for one parking space and lets the operator confirm or reject it. onCreate
 * copies the intent extras into fields, then getTime asks the server for its time on a worker
 * thread. Only a "200" errno posts message 274, whose handler case calls init. init either decodes
 * the cached image at savePath or starts LoadImageThread to download it, and the thread reports
 * progress and completion back through the same handler. Confirm renames the cached file, uploads
 * it with SnapPhotoMultipartPost3 and then calls photoUploadData (SamePark); reject calls
 * photoUploadDataNo (DiffPark). Both update the local database and post message 4 on success;
 * worker threads and the main thread share savePath, starttime, uploadpath and DownedFileLength.
 */
package com.dratabex.snap;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.ChargeDetailsActivity;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PictureUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

/**
 * 抓拍补拍后图片展示
 * 
 */
public class SnapLItemShowPhotoActivity2 extends Activity implements
		View.OnClickListener {
	/**
	 * Reused for every outgoing navigation and for the camera capture, so its last assignment is
	 * whichever screen was launched most recently.
	 */
	private Intent intent;
	private Button btn_back;
	private TextView tv_plates, charge_details_spaces, charge_details_Plates;
	private ImageView imgview_show;
	/**
	 * filePath is set by photoGraph, or by UploadPic when the renamed file exists; uploadpath is
	 * set by the upload callback and then read by photoUploadData.
	 */
	private String username, filePath, uploadpath;
	private RFCADao dao;
	/**
	 * Request dialog shown by onClick before either request; it is dismissed by the worker thread
	 * on a "200" reply, or by handler cases -1 and 273.
	 */
	private Dialog dialog;
	private Button success_btn_no, success_btn_ok;
	/**
	 * Request code that onActivityResult matches to recognise the camera result started by
	 * photoGraph.
	 */
	private static final int PHOTOGRAPH_RESULT = 1;
	/**
	 * Bitmap currently drawn as the image view background; onDestroy recycles it.
	 */
	private Bitmap bm;
	private String id, spaces, handlestate, parkname, starttime,
			endtime;
	/**
	 * Non-null when the screen was opened from charge details; failure paths then return to
	 * ChargeDetailsActivity instead of MainFragmentActivity.
	 */
	private String chargeflag = null;
	private String plates, totalfees, time, spacestate, payway, chargestate,
			photourl, pagenumber;;
	private SharedPreferences sharedPreferences;
	// 显示加载的图片
	private ProgressDialog progressDialog; // 进度条
	private InputStream inputStream;
	private OutputStream outputStream;
	private Message message;
	/**
	 * DownedFileLength holds the download percentage; LoadImageThread writes it and handler case 1
	 * reads it on the main thread.
	 */
	private int FileLength, DownedFileLength = 0;
	private URLConnection connection;
	/**
	 * Local cache path built in init from the last path segment of photourl, e.g. photourl
	 * ".../x/123.jpg" gives SnapImagePath + "123.jpg".
	 */
	private String savePath;
	/**
	 * Kept so that onDestroy can interrupt the download.
	 */
	private LoadImageThread loadImageThread; // 下载图片的线程

	/**
	 * All extras are read before getTime runs, because init, which is reached only through
	 * getTime's success message, reads photourl, plates, spaces and chargeflag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.img_show2);
		dao = RFCAApplication.instance.getRfcaDao();
		sharedPreferences = getSharedPreferences("rfca_config",
				Context.MODE_PRIVATE);
		dialog = new Dialog(SnapLItemShowPhotoActivity2.this,
				R.style.theme_dialog_alert);
		// Requires queryUserByNewTime to return a record, since getUserName is called on the
		// result directly.
		username = dao.queryUserByNewTime().getUserName();

		tv_plates = (TextView) findViewById(R.id.plates_id);
		btn_back = (Button) findViewById(R.id.btnBack);
		imgview_show = (ImageView) findViewById(R.id.img_show);
		charge_details_spaces = (TextView) findViewById(R.id.charge_details_spaces);
		charge_details_Plates = (TextView) findViewById(R.id.charge_details_Plates);
		success_btn_no = (Button) findViewById(R.id.success_btn_no);
		success_btn_ok = (Button) findViewById(R.id.success_btn_ok);
		btn_back.setOnClickListener(this);
		success_btn_ok.setOnClickListener(this);
		success_btn_no.setOnClickListener(this);
		id = getIntent().getStringExtra("id");
		spaces = getIntent().getStringExtra("spaces");
		handlestate = getIntent().getStringExtra("handlestate");
		chargeflag = getIntent().getStringExtra("chargeflag");
		// 首页--充电详情传值过来
		parkname = getIntent().getStringExtra("parkname");
		starttime = getIntent().getStringExtra("starttime");
		endtime = getIntent().getStringExtra("endtime");
		spaces = getIntent().getStringExtra("spaces");
		plates = getIntent().getStringExtra("plates");
		totalfees = getIntent().getStringExtra("totalfees");
		time = getIntent().getStringExtra("time");
		spacestate = getIntent().getStringExtra("spacestate");
		payway = getIntent().getStringExtra("payway");
		chargestate = getIntent().getStringExtra("chargestate");
		photourl = getIntent().getStringExtra("photourl");
		pagenumber = getIntent().getStringExtra("pagenumber");
		// Nothing is displayed until the server time request succeeds and message 274 reaches the
		// handler.
		getTime();

	}

	// 获取服务器时间
	private void getTime() {
		// The request runs off the main thread. If parsing the reply or reading errno throws, the
		// catch does nothing, so no message is posted and init never runs.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, Object> s = new HashMap<String, Object>();
					String res = OkHttpURLResponse.getServerTime(s, SnapLItemShowPhotoActivity2.this.getApplicationContext());
					if (JSON.parseObject(res).getString("errno").equals("200")) {
						handler.sendEmptyMessage(274);
					} else {
						handler.sendEmptyMessage(273);
					}
				} catch (Exception e) {
				}

			}
		}).start();
	}

	/**
	 * Picks one of four outcomes: show a cached non-empty file, download a missing ".jpg", or
	 * leave with a toast when there is no storage, no network, no file, or no photourl.
	 */
	private void init() {
		// Both branches set the same title, so only the plate text depends on plates being
		// non-null.
		if (plates != null) {
			charge_details_Plates.setText(plates); // 车牌
			charge_details_spaces.setText(plates); // 车位
			tv_plates.setText("车辆确认");
		} else {
			tv_plates.setText("车辆确认");
		}
		// The space text always ends up as spaces, whatever the branch above set.
		charge_details_spaces.setText(spaces); // 车位
		if (photourl != null) {
			savePath = PublicConstant.SnapImagePath
					+ this.photourl.substring(photourl.lastIndexOf("/") + 1);
			Log.e("savePath", "savePath------" + savePath);
			File file = new File(savePath);
			// Only a missing file whose name contains ".jpg" is downloaded. A missing name without
			// ".jpg" falls to the else branch, where file.length() is 0, so the "no picture" path
			// runs.
			if (!file.exists() && savePath.contains(".jpg")) {
				Log.e("savePath", "savePath2------" + savePath);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Log.e("savePath", "savePath3------" + savePath);
					// A download needs both mounted external storage and a network connection; if
					// either is missing the activity closes and goes back.
					if (HelperUtil.IsConnect(SnapLItemShowPhotoActivity2.this)) {
						Log.e("savePath", "savePath4------" + savePath);
						progressDialog = new ProgressDialog(
								SnapLItemShowPhotoActivity2.this);
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setMessage("正在努力为您加载中...");
						// A maximum of 100 matches the percentage that LoadImageThread stores in
						// DownedFileLength.
						progressDialog.setCancelable(true);
						progressDialog.setMax(100);
						progressDialog.show();
						loadImageThread = new LoadImageThread();
						loadImageThread.start();
					} else {
						HelperUtil.TotastShow("当前网络没有连接",
								SnapLItemShowPhotoActivity2.this);
						// When opened from charge details, the details extras are passed back with
						// chargeflag forced to "1"; pagenumber is not passed on this path.
						if (chargeflag != null) {
							intent = new Intent(
									SnapLItemShowPhotoActivity2.this,
									ChargeDetailsActivity.class);
							intent.putExtra("photourl", photourl);
							intent.putExtra("chargeflag", "1");
							intent.putExtra("id", id);
							// 首页--充电详情传值过来
							intent.putExtra("parkname", parkname);
							intent.putExtra("starttime", starttime);
							intent.putExtra("endtime", endtime);
							intent.putExtra("spaces", spaces);
							intent.putExtra("plates", plates);
							intent.putExtra("totalfees", totalfees);
							intent.putExtra("time", time);
							intent.putExtra("spacestate", spacestate);
							intent.putExtra("payway", payway);
							intent.putExtra("chargestate", chargestate);
							startActivity(intent);
							SnapLItemShowPhotoActivity2.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
							SnapLItemShowPhotoActivity2.this.finish();
						} else {
							//首页点进来
							MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
							MainFragmentActivity.setSnapDetailReturn("1");
							startActivity(new Intent(SnapLItemShowPhotoActivity2.this,
									MainFragmentActivity.class));
							SnapLItemShowPhotoActivity2.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
							SnapLItemShowPhotoActivity2.this.finish();
						}
					}
				} else {
					HelperUtil.TotastShow("请插入SD卡",
							SnapLItemShowPhotoActivity2.this);
					// Same return logic as the no-network case, reached when external storage is
					// not mounted.
					if (chargeflag != null) {
						intent = new Intent(SnapLItemShowPhotoActivity2.this,
								ChargeDetailsActivity.class);
						intent.putExtra("photourl", photourl);
						intent.putExtra("chargeflag", "1");
						intent.putExtra("id", id);
						// 首页--充电详情传值过来
						intent.putExtra("parkname", parkname);
						intent.putExtra("starttime", starttime);
						intent.putExtra("endtime", endtime);
						intent.putExtra("spaces", spaces);
						intent.putExtra("plates", plates);
						intent.putExtra("totalfees", totalfees);
						intent.putExtra("time", time);
						intent.putExtra("spacestate", spacestate);
						intent.putExtra("payway", payway);
						intent.putExtra("chargestate", chargestate);
						startActivity(intent);
						SnapLItemShowPhotoActivity2.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						SnapLItemShowPhotoActivity2.this.finish();
					} else {
						//首页点进来
						MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
						MainFragmentActivity.setSnapDetailReturn("1");
						startActivity(new Intent(SnapLItemShowPhotoActivity2.this,
								MainFragmentActivity.class));
						SnapLItemShowPhotoActivity2.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						SnapLItemShowPhotoActivity2.this.finish();
					}
				}
			} else {
				// The cached file is decoded at full size here, while handler case 2 decodes a
				// fresh download at half size.
				if (savePath.contains(".jpg") && file.length() > 0) {
					bm = BitmapFactory.decodeFile(savePath);
					Drawable drawable = new BitmapDrawable(bm);
					imgview_show.setBackgroundDrawable(drawable);
				} else {
					HelperUtil.TotastShow("没有图片",
							SnapLItemShowPhotoActivity2.this);
					// With chargeflag set only the toast appears, and the activity stays open with
					// no image.
					if (chargeflag == null) {
						//首页点进来
						MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
						MainFragmentActivity.setSnapDetailReturn("1");
						startActivity(new Intent(SnapLItemShowPhotoActivity2.this,
								MainFragmentActivity.class));
						SnapLItemShowPhotoActivity2.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						SnapLItemShowPhotoActivity2.this.finish();
					}
				}
			}
		} else {
			HelperUtil.TotastShow("图片地址异常",
					SnapLItemShowPhotoActivity2.this);
			// A null photourl is handled like a missing file: a toast, and a return to the main
			// screen only when opened from the main list.
			if (chargeflag == null) {
				//首页点进来
				MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
				MainFragmentActivity.setSnapDetailReturn("1");
				startActivity(new Intent(SnapLItemShowPhotoActivity2.this,
						MainFragmentActivity.class));
				SnapLItemShowPhotoActivity2.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				SnapLItemShowPhotoActivity2.this.finish();
			}
		}
	}

	/**
	 * Confirm and reject both show the request dialog first; it stays up until the worker thread
	 * dismisses it or a -1 message arrives.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.success_btn_ok:
			HelperUtil.customDialogShow(dialog, this, "正在请求服务器...");
			UploadPic();
			break;
		case R.id.success_btn_no:
			HelperUtil.customDialogShow(dialog, this, "正在请求服务器...");
			photoUploadDataNo();
			break;
		}
	}

	/**
	 * Built during construction on the main thread, so every case below runs there. Messages: -1
	 * request failed, 1 progress, 2 download done, 3 download failed, 4 request succeeded, 273 and
	 * 274 from getTime.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Checks the interrupt flag of the thread handling the message, which here is the main
			// thread.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -1:
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(SnapLItemShowPhotoActivity2.this, "请求失败",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:// 更新进度条
					// progressDialog is set at this point, because only LoadImageThread sends
					// message 1 and init creates the dialog before starting it.
					progressDialog.setProgress(DownedFileLength);
					break;
				case 2:// 下载完毕
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					try {
						File file = new File(savePath);
						BitmapFactory.Options bfOptions = new BitmapFactory.Options();
						bfOptions.inDither = false;
						bfOptions.inPurgeable = true;
						bfOptions.inInputShareable = true;
						// A sample size of 2 halves width and height, e.g. 2000x1500 decodes to
						// 1000x750, a quarter of the pixels. The temp buffer is 32*2048 = 65536
						// bytes.
						bfOptions.inSampleSize = 2;
						bfOptions.inTempStorage = new byte[32 * 2048];
						// If opening or decoding the file throws, the catch leaves the image view
						// unchanged.
						FileInputStream fs = new FileInputStream(file);
						bm = BitmapFactory.decodeFileDescriptor(
								fs.getFD(), null, bfOptions);
						Drawable drawable = new BitmapDrawable(bm);
						imgview_show.setBackgroundDrawable(drawable);
					} catch (Exception e) {
					}
					break;
				case 3:
					// 表示图片地址不存在
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					HelperUtil.TotastShow("图片地址异常,请检查服务器故障",
							SnapLItemShowPhotoActivity2.this);
					// Unlike init's return paths, the else branch here restarts
					// MainFragmentActivity without storing pagenumber or the return flag.
					if (chargeflag != null) {
						intent = new Intent(SnapLItemShowPhotoActivity2.this,
								ChargeDetailsActivity.class);
								intent.putExtra("photourl", photourl);
								intent.putExtra("chargeflag", "1");
								intent.putExtra("id", id);
								// 首页--充电详情传值过来
								intent.putExtra("parkname", parkname);
								intent.putExtra("starttime", starttime);
								intent.putExtra("endtime", endtime);
								intent.putExtra("spaces", spaces);
								intent.putExtra("plates", plates);
								intent.putExtra("totalfees", totalfees);
								intent.putExtra("time", time);
								intent.putExtra("spacestate", spacestate);
								intent.putExtra("payway", payway);
								intent.putExtra("chargestate", chargestate);
								startActivity(intent);
								SnapLItemShowPhotoActivity2.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
								SnapLItemShowPhotoActivity2.this.finish();
					} else {
						//首页点进来
						startActivity(new Intent(SnapLItemShowPhotoActivity2.this,
								MainFragmentActivity.class));
						SnapLItemShowPhotoActivity2.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						SnapLItemShowPhotoActivity2.this.finish();
					}
					break;
				case 4:// 成功
					// Sets the charge-detail return flag to "0" before restarting
					// MainFragmentActivity.
					MainFragmentActivity.setChargeDetailReturn("0");
					startActivity(new Intent(SnapLItemShowPhotoActivity2.this,
							MainFragmentActivity.class));
					finish();
					break;
				case 273:// 请求服务器异常
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(SnapLItemShowPhotoActivity2.this, "请求失败",
							Toast.LENGTH_SHORT).show();
					break;
				case 274:// 获取服务器时间成功
					init();
					break;
				}
			}
		}

	};

	/**
	 * 收缴费
	 * 
	 */

	private void photoUploadDataNo() {
		// Reject path: sends DiffPark with the space, the park id from preferences and the lot id,
		// resolved from the latest user's park name. Any errno other than "200", or an exception,
		// posts -1.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("parkingno", spaces);
					map.put("parkingid", PreferencesUtils.getString(
							getApplicationContext(), "parkids"));
					map.put("parkinglotno", dao.queryParklotID(dao
							.queryParkname(dao.queryUserByNewTime()
									.getUserName())));
					map.put("username", dao.queryUserByNewTime().getUserName());
					String result = OkHttpURLResponse.DiffPark(map, getApplicationContext());
					JSONObject r = new JSONObject(result);
					if (r.optString("errno").equals("200")) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// This local id, taken from the reply's data object, hides the field id;
						// delChargeID below reads the intent's "id" extra instead.
						String data = new JSONObject(result).optString("data");
						String id = new JSONObject(data).optString("id");
						// starttime is reassigned on this worker thread by passing it through
						// StringConvertDate, addDay and DateConvertString; updateSpaceState
						// receives the converted value.
						starttime = HelperUtil.DateConvertString(HelperUtil
								.addDay(HelperUtil.StringConvertDate(starttime)));
						// Stores today's yyyyMMdd value under the key "Morning" plus the space
						// number.
						PreferencesUtils
								.putString(
										SnapLItemShowPhotoActivity2.this,
										"Morning" + spaces,
										HelperUtil
												.printTimeyyyyMMdd());
						// 清除应缴数据一的本地时间缓存
						if (PreferencesUtils
								.getBoolean(SnapLItemShowPhotoActivity2.this, "card"
										+ spaces)) {
							PreferencesUtils.putBoolean(
									SnapLItemShowPhotoActivity2.this, "card"
											+ spaces, false);
						}
						// 删除提醒信息
						dao.delNotify(spaces);
						// 删除本地数据库（chargeID）信息
						dao.delChargeID(getIntent().getStringExtra("id"));
						// 更新数据库车位 状态
						dao.updateSpaceState(spaces, id, starttime);
						// Tells receivers listening for "ChargeListUpdateReceiver" to reload,
						// before message 4 closes this screen.
						Intent it_str = new Intent("ChargeListUpdateReceiver");
						sendBroadcast(it_str);
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();

	}

	/**
	 * Runs on the main thread. The cached download is renamed to parkname_date_plates.jpg, e.g.
	 * park "A", converted date "D" and plates "P" give SnapImagePath + "A_D_P.jpg". If the renamed
	 * file does not exist and filePath was never set, substring throws and the catch posts -1.
	 */
	private void UploadPic() {
		try {
			File f = new File(this.savePath);
			File newf = new File(
					PublicConstant.SnapImagePath
							+ dao.queryParkname(dao.queryUserByNewTime().getUserName())
									+ "_"
									+ HelperUtil
											.DateConvertString2(HelperUtil
													.addDay(HelperUtil
															.StringConvertDate(starttime)))
									+ "_" + plates + ".jpg");
			if (f.exists()) {
				f.renameTo(newf);
			}
			File f2 = new File(newf.getPath());
			if (f2.exists()) {
				filePath = f2.getPath();
			}
			// Only the file name, not the full path, is given to the upload task.
			String url = filePath.substring(filePath.lastIndexOf("/") + 1);
			SnapPhotoMultipartPost3 photoAyncTask = new SnapPhotoMultipartPost3(this);
			photoAyncTask
					.setFinishListener(new SnapPhotoMultipartPost3.DataFinishListener() {
						@Override
						public void dataFinishSuccessfully(Object data) {
							// The callback's data is split at commas into a result flag and a
							// server path, e.g. "1,/p/a.jpg" gives res "1" and uploadpath
							// "/p/a.jpg". Only "1" goes on to photoUploadData.
							String[] str = data.toString().split(",");
							String res = str[0];
							String filepath = str[1];
							uploadpath = filepath;
							if (res.equals("1")) {
								/** 上传的照片 本地数据库保存 **/
								dao.updatePhoto(username, uploadpath);

								new File(
										PublicConstant.SnapImagePath
												+ dao.queryParkname(dao
														.queryUserByNewTime()
														.getUserName())
												+ "_"
												+ HelperUtil
														.DateConvertString(HelperUtil
																.addDay(HelperUtil
																		.StringConvertDate(starttime)))
												+ "_" + plates + ".jpg");
								/** 收费信息上传 **/
								photoUploadData();
							} else {
								handler.sendEmptyMessage(-1);
							}
						}
					});
			// The upload result arrives later through dataFinishSuccessfully, so this try/catch
			// covers only the setup and the execute call.
			photoAyncTask.execute(url);

		} catch (Exception e) {
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Confirm path: sends SamePark with the space, plate, uploaded photo path and lot id, then on
	 * errno "200" updates the space and charge rows, broadcasts the update and posts 4.
	 */
	private void photoUploadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("parkingno", spaces);
					map.put("parkingid", PreferencesUtils.getString(
							getApplicationContext(), "parkids"));
					map.put("plateno", plates);
					map.put("photourl", uploadpath);
					map.put("parkinglotno", dao.queryParklotID(dao
							.queryParkname(dao.queryUserByNewTime()
									.getUserName())));
					map.put("username", dao.queryUserByNewTime().getUserName());
					String result = OkHttpURLResponse.SamePark(map, getApplicationContext());
					JSONObject r = new JSONObject(result);
					if (r.optString("errno").equals("200")) {
						if (dialog != null) {
							dialog.dismiss();
						}
						String data = new JSONObject(result).optString("data");
						String id = new JSONObject(data).optString("id");
						String escape = new JSONObject(data).optString("escape");
						starttime = HelperUtil.DateConvertString(HelperUtil
								.addDay(HelperUtil.StringConvertDate(starttime)));
						// An "EVATIONReciver" broadcast with the plate is sent only for a real
						// plate, i.e. not null and not "无车牌".
						if (plates != null && !plates.equals("无车牌")) {
							Intent it = new Intent("EVATIONReciver");
							it.putExtra("plates", plates);
							sendBroadcast(it);
						}
						// escape is compared only when HelperUtil.flagISNull returns true for it.
						// A value of "1" records the plate as "true" in the rfca_config
						// preferences.
						if (HelperUtil.flagISNull(escape)) {
							if (escape.equals("1")) {
								// 逃逸
								if (plates != null && !plates.equals("无车牌")) {
									// commit writes synchronously, which this worker thread
									// allows.
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString(plates, "true");
									editor.commit();
								}
							}
						}
						PreferencesUtils
								.putString(
										SnapLItemShowPhotoActivity2.this,
										"Morning" + spaces,
										HelperUtil
												.printTimeyyyyMMdd());
						// 更新数据库车位 状态
						dao.updateSpaceState(spaces, id, starttime);
						// Refreshes the local charge row with the new id, the converted starttime
						// and the uploaded photo path; the empty strings leave those fields blank.
						dao.chargeRefreash("", id, parkname, spaces, "", plates, "",
								spacestate, chargestate, starttime, "", uploadpath, "");
						Intent it_str = new Intent("ChargeListUpdateReceiver");
						sendBroadcast(it_str);
						handler.sendEmptyMessage(4);

					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();

	}

	/**
	 * A back press that is not a repeat finishes the activity. Every key returns false, so no key
	 * event is reported as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * Creates the snapshot directory and an empty target file named from username and
	 * HelperUtil.DateTime(), then starts the camera with that file as EXTRA_OUTPUT.
	 */
	private void photoGraph() {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				filePath = PublicConstant.SnapImagePath + username
						+ HelperUtil.DateTime() + ".jpg";
				File mfile = new File(PublicConstant.SnapImagePath);
				if (!mfile.exists()) {
					mfile.mkdirs();
				}
				File file = new File(filePath); // 设置图片名字
				if (!file.exists()) {
					file.createNewFile();
				}
				// The camera writes into the pre-created file; onActivityResult deletes it when
				// the capture does not return RESULT_OK.
				intent = new Intent("android.media.action.IMAGE_CAPTURE"); // 启动相机
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, PHOTOGRAPH_RESULT);
			} else {
				HelperUtil.TotastShow("请插入SD卡",
						SnapLItemShowPhotoActivity2.this);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTOGRAPH_RESULT) {
			// Any result but RESULT_OK, such as a cancelled capture, deletes the pre-created
			// temporary file and returns to the main screen.
			if (resultCode == RESULT_OK) {
				// On success the new file, space, id and pagenumber go to PhotoGraphActivity with
				// SnapItemTag, and this activity is left open.
				intent = new Intent(SnapLItemShowPhotoActivity2.this,
						PhotoGraphActivity.class);
				intent.putExtra("tag", PublicConstant.SnapItemTag);
				intent.putExtra("FilePath", filePath);
				intent.putExtra("snapitemSpace", spaces);
				intent.putExtra("id", id);
				intent.putExtra("pagenumber", pagenumber);
				startActivity(intent);
			} else {
				MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
				MainFragmentActivity.setSnapDetailReturn("1");
				PictureUtil.deleteTempFile(filePath);
				startActivity(new Intent(SnapLItemShowPhotoActivity2.this,
						MainFragmentActivity.class));
				SnapLItemShowPhotoActivity2.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
				finish();
			}
		}
	}

	/**
	 * Downloads photourl from the server's /RFCAFileServer path into savePath, first creating the
	 * directory and an empty file.
	 */
	private class LoadImageThread extends Thread {
		@Override
		public void run() {
			try {
				Log.e("photourl", "---photourl2---" + photourl);
				String savePathdir = PublicConstant.SnapImagePath;
				File filedir = new File(savePathdir);
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				File file = new File(savePath); // 设置图片名字
				if (!file.exists()) {
					file.createNewFile();
				}
				// The whole URL is form-encoded, then "%2F" and "%3A" are turned back into "/" and
				// ":", so other characters stay encoded, e.g. a space becomes "+".
				String url = URLEncoder.encode(OkHttpURLResponse.getServerAddress()
						+ "/RFCAFileServer" + photourl, "UTF-8")
						.replace("%2F", "/").replace("%3A", ":");
				URLConnection cn = new URL(url).openConnection();
				Log.e("JOY", "---url---" + url);
				cn.connect(); // 连接
				Log.e("JOY", "---photourl4---" + photourl);
				InputStream stream = cn.getInputStream(); // 获得图片的数据流
				// The percentage is count / length * 100, e.g. 512 of 2048 bytes gives 25.
				int length = cn.getContentLength(); // 获取文件大小
				FileOutputStream out = new FileOutputStream(file);
				int count = 0; // 循环读取
				byte buf[] = new byte[1024];
				// Reads up to 1024 bytes per pass and sends message 1 each time. A read of 0 or -1
				// posts message 2 and stops the loop before anything is written.
				while (true) {
					int numread = stream.read(buf);
					count += numread;
					// 已下载的百分比
					DownedFileLength = (int) (((float) count / length) * 100);
					// 更新进度条
					handler.sendEmptyMessage(1);
					if (numread <= 0) {
						// 下载完成
						handler.sendEmptyMessage(2);
						break;
					}
					out.write(buf, 0, numread);
					out.flush();
				}
				out.close();
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("photourl", "---e---" + e);
				System.out.println("下载报错" + e);
				// The partly written file is deleted, so that init never later treats it as a
				// valid cached ".jpg" with length above 0; message 3 then leaves the screen.
				File file = new File(savePath);
				if (file.exists()) {
					file.delete();
				}
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Interrupts the download thread if one was started and recycles the displayed bitmap, then
	 * clears bm so it is not recycled twice.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadImageThread != null) {
			loadImageThread.interrupt();
		}
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
	}

}
