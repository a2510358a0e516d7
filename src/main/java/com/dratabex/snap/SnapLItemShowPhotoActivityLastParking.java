/*
 * Shows the photo from a vehicle's previous parking record and lets the operator either keep the
 * current record or ask the server to restore the previous one. onCreate reads the record fields
 * from the launching Intent, swaps the photo URL for the previous record's photo, and init then
 * either decodes a cached copy or starts LoadImageThread to download it. The two background
 * threads, LoadImageThread and RecoverParkingInfo, report back only through handler messages, so
 * UI changes and the database updates for their results run in handleMessage on the main thread.
 * The back button, the OK button and the hardware back key all run the same steps: they write the
 * photo URL to the space's charge row, record the photo and return to MainFragmentActivity.
 */
package com.dratabex.snap;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.ChargeDetailsActivity;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

/**
 * 查看上一次停车照片并纠正停车记录
 * 
 */
public class SnapLItemShowPhotoActivityLastParking extends Activity implements
		View.OnClickListener {
	private static final int PHOTOGRAPH_RESULT = 1; // 照相
	private Button btn_back;
	private ProgressDialog pd;
	private TextView tv_title;
	private ImageView imgview_show;
	private boolean lastParking;
	private TextView charge_details_spaces;
	private TextView charge_details_Plates;
	private String intime, time, handlestate, chargeflag, photourl;
	private String id, parkname, starttime, endtime, spaces, plates, totalfees;
	private String spacestate, payway, chargestate, pagenumber, lastParkingid ;
	private Bitmap bm;
	private Button success_btn_ok, success_btn_no;
	private RFCADao dao;
	private String username;
	private Dialog dialog;
	private Intent intent;
	/**
	 * These fields describe the previous parking record. lastParkingrecordid and lastParkingid are
	 * sent to the server on recovery, and lastIntime and lastphotourl are written into the
	 * restored local record when the server accepts it.
	 */
	private String lastphotourl, lastIntime, lastOuttime, lastParkingrecordid ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_show_last_parking);
		dao = RFCAApplication.instance.getRfcaDao();
		sharedPreferences = getSharedPreferences("rfca_config",
				Activity.MODE_PRIVATE);
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		// queryUserByNewTime must return a user here, because getUserName is called on its result
		// with no null check.
		username = dao.queryUserByNewTime().getUserName();
		tv_title = (TextView) findViewById(R.id.plates_id);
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
		// chargeflag 某条支付记录的标记字段, 导致图片为空， 直接返回上一级
		spaces = getIntent().getStringExtra("spaces");
		handlestate = getIntent().getStringExtra("handlestate");
		chargeflag = getIntent().getStringExtra("chargeflag");
		parkname = getIntent().getStringExtra("parkname");
		// The start and end times pass through HelperUtil.StrToDate before they are stored, so the
		// ChargeDetailsActivity fallback in init forwards the converted strings, not the raw
		// extras.
		starttime = HelperUtil.StrToDate(getIntent().getStringExtra("starttime"));
		endtime = HelperUtil.StrToDate(getIntent().getStringExtra("endtime"));
		spaces = getIntent().getStringExtra("spaces");
		plates = getIntent().getStringExtra("plates");
		totalfees = getIntent().getStringExtra("totalfees");
		time = getIntent().getStringExtra("time");
		spacestate = getIntent().getStringExtra("spacestate");
		payway = getIntent().getStringExtra("payway");
		chargestate = getIntent().getStringExtra("chargestate");
		// 图片URL
		photourl = getIntent().getStringExtra("photourl");
		pagenumber = getIntent().getStringExtra("pagenumber");
		
		// 获取上一次停车ID
		lastParkingid = getIntent().getStringExtra("lastParkingid");
		lastParkingrecordid = getIntent().getStringExtra("lastParkingrecordid");
		lastphotourl = getIntent().getStringExtra("lastphotourl");
		lastIntime = getIntent().getStringExtra("lastIntime");
		lastOuttime = getIntent().getStringExtra("lastOuttime");
		lastParking = getIntent().getBooleanExtra("lastParking", false);
		// From here on photourl holds the previous record's photo, so the display, the download
		// and every button handler use that URL instead of the current record's photourl extra.
		photourl=lastphotourl;
		init();
	}

	private void init() {	
		TextView tv = (TextView) findViewById(R.id.tv_main);
		tv.setText("系统检测到 " + plates + " 短时间内连续进出场，请确认车辆是否移动");
		// The views whose ids name plates and spaces are reused here to show the previous record's
		// leave time and entry time.
		charge_details_Plates.setText(HelperUtil.StrToDate(lastOuttime));
		charge_details_spaces.setText(HelperUtil.StrToDate(lastIntime));
		tv_title.setText("纠正停车记录");	
		if (photourl != null) {
			// The local file name is the part of the URL after its last slash, appended to
			// SnapImagePath; for example, "/a/b/123.jpg" gives SnapImagePath + "123.jpg".
			savePath = PublicConstant.SnapImagePath
					+ photourl
							.substring(photourl.lastIndexOf("/") + 1);
			Log.e("savePath", "savePath------"+savePath);

			File file = new File(savePath);
			// 如果图片存在本地存储目录，则不去服务器下载
			// 有路径而无图片 下载
			if (!file.exists() && savePath.contains(".jpg")) {
				Log.e("savePath","savePath2------"+savePath);

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Log.e("savePath","savePath3------"+savePath);
					if (HelperUtil.IsConnect(this)) {
						Log.e("savePath","savePath4------"+savePath);
						// The maximum of 100 matches the percentage that LoadImageThread computes
						// into DownedFileLength. The dialog stays cancelable, but cancelling it
						// does not stop the thread.
						pd = new ProgressDialog(this);
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pd.setMessage("正在努力为您加载中...");
						pd.setCancelable(true);
						pd.setMax(100);
						pd.show();
						loadImageThread = new LoadImageThread();
						loadImageThread.start();
					} else {
						HelperUtil.TotastShow("当前网络没有连接", this);
						// With no network the activity leaves at once. When chargeflag is set it
						// returns to ChargeDetailsActivity with the record's fields and chargeflag
						// "1"; otherwise it stores the page number through MainFragmentActivity's
						// static setters and returns there.
						if (chargeflag != null) {
							intent = new Intent(this, ChargeDetailsActivity.class);
							intent.putExtra("photourl", photourl);
							intent.putExtra("chargeflag", "1");
							intent.putExtra("id", id);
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
							overridePendingTransition(R.anim.in_from_left,
									R.anim.out_to_right);
							finish();
						} else {
							MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
							MainFragmentActivity.setSnapDetailReturn("1");
							startActivity(new Intent(this,
									MainFragmentActivity.class));
							overridePendingTransition(R.anim.in_from_left,
									R.anim.out_to_right);
							finish();
						}
					}
				} else {
					HelperUtil.TotastShow("请插入SD卡", this);
					// Without mounted storage, only a set chargeflag leads away from this screen.
					// When chargeflag is null, the activity stays open with no picture.
					if (chargeflag != null) {
						intent = new Intent(this, ChargeDetailsActivity.class);
						intent.putExtra("photourl", photourl);
						intent.putExtra("chargeflag", "1");
						intent.putExtra("id", id);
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
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_to_right);
						finish();
					}
				}
			} else if (savePath.contains(".jpg") && file.length() > 0) {
				// 有路径有图片 直接显示
				bm = BitmapFactory.decodeFile(savePath);
				// A cached file is decoded at full size, while a freshly downloaded one is decoded
				// at half size in handleMessage case 2.
				BitmapDrawable bd = new BitmapDrawable(bm);
				imgview_show.setBackgroundDrawable(bd);
			} else {
				// Reached when the local file exists but is empty, or when the name lacks ".jpg".
				HelperUtil.TotastShow("没有图片", this);
			}
		} else {
			HelperUtil.TotastShow("图片地址异常", this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// selectSpacesChargeIDAndPhotoUrl(spaces) must return a row for this space, because
			// getId is called on it directly.
			dao.updateSpacePhotoUrl(
					dao.selectSpacesChargeIDAndPhotoUrl(spaces).getId(),
					photourl, plates);
			dao.insertPhoto(dao.queryUserByNewTime().getUserName(), photourl);
			MainFragmentActivity.setChargeDetailReturn("0");
			startActivity(new Intent(this, MainFragmentActivity.class));
			finish();
			break;
		case R.id.success_btn_ok:
			dao.updateSpacePhotoUrl(
					dao.selectSpacesChargeIDAndPhotoUrl(spaces).getId(),
					photourl, plates);
			dao.insertPhoto(dao.queryUserByNewTime().getUserName(), photourl);
			MainFragmentActivity.setChargeDetailReturn("0");
			startActivity(new Intent(this, MainFragmentActivity.class));
			finish();
			break;
		case R.id.success_btn_no:
			// The wait dialog stays up until handler case 4 or case 5 dismisses it.
			HelperUtil.customDialogShow(dialog,
					SnapLItemShowPhotoActivityLastParking.this, "正在请求服务器...");
			// interrupt only sets the earlier thread's flag, and its run method never checks that
			// flag.
			if (recoverParkingInfo != null) {
				recoverParkingInfo.interrupt();
			}
			recoverParkingInfo = new RecoverParkingInfo();
			recoverParkingInfo.start();
			break;
		}
	}	

	/**
	 * The request thread writes errtext before it posts message 5, and handleMessage reads it
	 * there.
	 */
	private String errtext;
	private RecoverParkingInfo recoverParkingInfo;

	/**
	 * Sends the previous record id, parking id, user name and plate through
	 * OkHttpURLResponse.RectifyCar, parses the JSON reply, updates the per-space preferences and
	 * posts 4 on success or 5 on failure.
	 */
	private class RecoverParkingInfo extends Thread {

		public void run() {
			LinkedHashMap<String, Object> datamap = new LinkedHashMap<String, Object>();
			// A LinkedHashMap keeps the parameters in this insertion order when they are sent.
			datamap.put("oldRecordid", lastParkingrecordid);
			datamap.put("parkingid", lastParkingid);
			datamap.put("username",
					dao.queryUserByNewTime().getUserName());
			datamap.put("plateno", plates);
			try {
				String url = OkHttpURLResponse.getServerAddress() + HttpURLUtil.RecParking;
				String result = OkHttpURLResponse.RectifyCar(datamap,
						getApplicationContext());
				
				// An errno of "200" selects the success branch. Any other value takes errtext from
				// the reply and posts 5.
				String errno = new JSONObject(result).optString("errno");
				if (errno
						.equals("200")) {
					String data = new JSONObject(result)
							.optString("data");
					// The reply's starttime is parsed and reformatted into intime. A parse failure
					// throws into the catch below and is reported as a failure.
					intime = new JSONObject(data)
							.optString("starttime");
					intime = HelperUtil.DateConvertString(HelperUtil.StringConvertDate(intime));			
					String bind = new JSONObject(data).optString("bind");
					// Per-space preference keys append spaces to a prefix; for example, spaces
					// "A12" gives "cardA12". A bind value other than "0" or "1" leaves the
					// preferences unchanged.
					if (bind.equals("0")) {
						PreferencesUtils.putBoolean(
								SnapLItemShowPhotoActivityLastParking.this,
								"card" + spaces, false);
					} else if (bind.equals("1")) {
						PreferencesUtils.putBoolean(
								SnapLItemShowPhotoActivityLastParking.this,
								"card" + spaces, true);
						String cardID = new JSONObject(data)
								.optString("cardid");
						PreferencesUtils.putString(
								SnapLItemShowPhotoActivityLastParking.this,
								"cardInfo" + spaces, cardID);
						// When flagISNull(cardID) is false, the reply's type is stored under
						// "platesType" + spaces. Otherwise a stored type of "111" or "112" is
						// removed and any other stored type is kept.
						if (!HelperUtil.flagISNull(cardID)) {
							String platesType = new JSONObject(data)
									.optString("type");
							PreferencesUtils.putString(
									SnapLItemShowPhotoActivityLastParking.this,
									"platesType" + spaces, platesType);
						}else{
							String platesType = PreferencesUtils.getString(
									SnapLItemShowPhotoActivityLastParking.this,
									"platesType" + spaces);
							if(!TextUtils.isEmpty(platesType)){
								if(platesType.equals("111") || 
										platesType.equals("112")){
									PreferencesUtils.removeKey(SnapLItemShowPhotoActivityLastParking.this,
											"platesType" + spaces);
								}
							}
						}
					}
					// The preferences are written before message 4 is posted, so whatever case 4
					// opens next can already read them.
					handler.sendEmptyMessage(4);
				} else {
					errtext = new JSONObject(result)
						.optString("errtext");
					handler.sendEmptyMessage(5);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errtext = "恢复停车记录失败";
				handler.sendEmptyMessage(5);
			}
		}
	}

	private OutputStream outputStream;
	private InputStream inputStream;
	private URLConnection connection;
	private String savePath;
	/**
	 * This holds a whole percentage, written by the download thread and read by handler case 1.
	 */
	private int DownedFileLength = 0; /* 已经下载的大小 */
	/**
	 * Taken from getContentLength, which is -1 when the server sends no length; the percentage is
	 * then negative.
	 */
	private int FileLength; /* 文件大小 */
	private LoadImageThread loadImageThread;

	/**
	 * Creates the image directory and an empty target file, streams the URL into it in 1 KB reads,
	 * posts 1 after each read and 2 at end of stream. On any exception it deletes the file and
	 * posts 3.
	 */
	private class LoadImageThread extends Thread {
		public void run() {
			try {
				Log.e("ROB", "---photourl2---" + photourl);
				String savePathdir = PublicConstant.SnapImagePath;
				File filedir = new File(savePathdir);	
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				File file = new File(savePath);
				if (!file.exists()) {
					file.createNewFile();
				}
				// The URL is server + "/RFCAFileServer" + photourl, encoded as UTF-8 with "%2F"
				// and "%3A" turned back into "/" and ":". For example, ".../RFCAFileServer/a
				// b.jpg" becomes ".../RFCAFileServer/a+b.jpg".
				String url = URLEncoder.encode(OkHttpURLResponse.getServerAddress() + "/RFCAFileServer" +
						photourl, "UTF-8").replace("%2F", "/").replace(
						"%3A", ":");
				URL mUrl = new URL(url);
				connection = mUrl.openConnection();
				Log.e("photourl", "---url---" + url);
				connection.connect();
				Log.e("photourl", "---photourl4---" + photourl);
				inputStream = connection.getInputStream();
				FileLength = connection.getContentLength();
				outputStream = new FileOutputStream(file);
				int count = 0;
				byte[] buffer = new byte[1024];
				int numread;
				while (true) {
					numread = inputStream.read(buffer);
					count += numread;
					// For example, count 51200 of FileLength 102400 gives 50. The float division
					// keeps the fraction before it is scaled to 100 and truncated to an int.
					DownedFileLength = (int) (((float) count / FileLength) * 100);
					handler.sendEmptyMessage(1);
					// read returns -1 at end of stream, and that last value is still added to
					// count and reported as progress before 2 is posted.
					if (numread <= 0) {
						handler.sendEmptyMessage(2);
						break;
					}
					outputStream.write(buffer, 0, numread);
					outputStream.flush();
				}
				outputStream.close();
				inputStream.close();
				Log.e("lin", "---e---"+url+"--save--"+savePath);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("photourl", "---e---" + e);
				System.out.println("下载报错" + e);
				// The partial file is deleted so that init's exists check starts a fresh download
				// next time, instead of decoding a truncated file.
				File file = new File(savePath);
				if (file.exists()) {
					file.delete();
				}
				handler.sendEmptyMessage(3);
			}
		}
	};
	private SharedPreferences sharedPreferences;
	private String lastPrakingno;

	/**
	 * This Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and can touch views, dialogs and the dao.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// pd is created in init before the thread starts, so case 1 always finds it set.
				case 1:
					// 更新进度
					pd.setProgress(DownedFileLength);
					break;
				case 2:
					if (pd != null) {
						pd.dismiss();
					}
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(new File(savePath));
						// inSampleSize 2 halves width and height, so a 2000x1500 image decodes to
						// 1000x750, a quarter of the pixels. inTempStorage gives the decoder a 64
						// KB scratch buffer.
						BitmapFactory.Options bfOptions = new BitmapFactory.Options();
						bfOptions.inDither = false;
						bfOptions.inPurgeable = true;
						bfOptions.inInputShareable = true;
						bfOptions.inTempStorage = new byte[64 * 1024];
						bfOptions.inSampleSize = 2;// 图片长宽缩小一半
						bm = BitmapFactory.decodeFileDescriptor(fis.getFD(), null,
								bfOptions);
						BitmapDrawable bd = new BitmapDrawable(bm);
						imgview_show.setBackgroundDrawable(bd);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (null != fis) {
								fis.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				case 3:
					if (pd != null) {
						pd.dismiss();
					}
					// The progress dialog closes and the activity stays open with no picture.
					HelperUtil.TotastShow("图片地址异常,请检查服务器故障",
							SnapLItemShowPhotoActivityLastParking.this);
					break;
				case 4:
					if (dialog != null) {
						dialog.dismiss();
					}
					// Recovery succeeded: both the current and the previous record ids are deleted
					// locally, then the previous record is re-inserted with chargestate "4", the
					// current time, the previous entry time and the previous photo, before the
					// screen returns to MainFragmentActivity.
					dao.delChargeID(id);
					dao.delChargeID(lastParkingrecordid);
					dao.chargeRefreash("", lastParkingrecordid, parkname,
							spaces, "", plates, HelperUtil.printTime(),
							"1", "4",/* chargestate */
							lastIntime, "",
							lastphotourl, "");			
					dao.insertPhoto(dao.queryUserByNewTime().getUserName(), lastphotourl);			
					MainFragmentActivity.setChargeDetailReturn("0");
					startActivity(new Intent(SnapLItemShowPhotoActivityLastParking.this,
							MainFragmentActivity.class));
					finish();
					break;
				case 5:
					// A failed recovery keeps the activity open, so the operator can press the
					// button again.
					if (dialog != null) {
						dialog.dismiss();
					}
					if(!HelperUtil.flagISNull(errtext)){
						errtext = "恢复停车记录失败";
	                 }
					Toast.makeText(SnapLItemShowPhotoActivityLastParking.this, errtext, Toast.LENGTH_SHORT)
							.show();
					break;
				case -1:
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(SnapLItemShowPhotoActivityLastParking.this, "请求失败", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}

	};

	/**
	 * 防止出现OutOfMemory问题
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting only sets the download thread's flag, and the read loop never checks it.
		if (loadImageThread != null) {
			loadImageThread.interrupt();
		}
		// Recycling frees the bitmap's pixel memory now instead of waiting for garbage collection.
		// Setting bm to null makes a later call skip it.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
	}

	/**
	 * 退回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event is handled, so holding the key runs this block once. The block
		// runs the same steps as the OK button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 重复事件为0
			dao.updateSpacePhotoUrl(
					dao.selectSpacesChargeIDAndPhotoUrl(spaces).getId(),
					photourl, plates);
			dao.insertPhoto(dao.queryUserByNewTime().getUserName(), photourl);
			MainFragmentActivity.setChargeDetailReturn("0");
			startActivity(new Intent(SnapLItemShowPhotoActivityLastParking.this,
					MainFragmentActivity.class));
			finish();
		}
		return false;
	}

}
