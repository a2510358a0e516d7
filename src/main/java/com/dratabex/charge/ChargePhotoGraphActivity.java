/*
 * Lets the user confirm the plate number and parking space for a photo already taken (its path
 * comes in the "FilePath" extra) and uploads it. When the "geo" extra is "2", the photo file goes
 * to SnapPhotoMultipartPost and, if that succeeds, httpPost sends a fault record and the user
 * returns to MainFragmentActivity. Otherwise the plate length is checked, the file is renamed
 * after park name, entry time and plate, and checkPhoto asks the server whether the vehicle is
 * already parked elsewhere. If it is not, handler message 2 runs handlePhoto (compress, stamp,
 * upload the file) and then photoUploadData (bind the photo to the space's record). Worker threads
 * report back only through handler codes or runOnUiThread, and the fields plates, spaces, filePath
 * and photourl are shared between the click handler, those threads and the handler.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.adapter.AutoCompleteTextViewAdapter;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.fragment.MainFragment;
import com.dratabex.snap.SnapLItemShowPhotoActivityLastParking;
import com.dratabex.snap.SnapPhotoMultipartPost;
import com.dratabex.snap.UploadResultDialogActivity;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.ImageUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;
import utiles.Okhttp;

public class ChargePhotoGraphActivity extends Activity implements View.OnClickListener {
	/**
	 * Assigned the activity in onCreate; a static reference to the most recently created instance.
	 */
	public static ChargePhotoGraphActivity instance = null;
	private Button btn_Photo, btn_Back, btnPlatesprefix, btnPlatesDis;
	private TextView edit_plates;
	private AutoCompleteTextView auto_spaces;
	private boolean printState = false;
	private String username = null;
	private AutoCompleteTextViewAdapter autoCompleteTextViewAdapter;
	private SQLiteDatabase sQLiteDatabase = null;
	/**
	 * Shown through HelperUtil.customDialogShows while an upload runs; the handler cases, the
	 * worker dialogs and onDestroy dismiss it.
	 */
	private Dialog mProgressDialog;// 进度条
	private boolean isOk = false;
	/**
	 * Server-side photo path; the geo upload listener and photoUploadData both write it.
	 */
	private static String uploadpath;
	private static String SnapInsert = null;
	private static String snapUpdate = null;
	private String time;
	private JSONObject jsonObject;
	byte[] strPlate = { 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a,
			0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a };
	byte[] strColor = { 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a,
			0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a, 0x3a };
	private long plateshandler = 0;
	private String responsePlate, responseColor;
	private int[] rectInt = new int[4];
	private static final int PHOTOGRAPH_RESULT = 1;
	private ImageView photo_img_show;
	/**
	 * plates and spaces start from intent extras but are re-read from the text fields on each
	 * photo-button click and upper-cased (plates) before any request.
	 */
	private String plates, spaces, id, tag, tagName;
	private String snapitemSpace;
	private String pagenumber;
	/**
	 * filePath is the local photo path from the "FilePath" extra, switched to the renamed file in
	 * onClick; photourl is the server path built in photoUploadData.
	 */
	private String filePath, photourl;
	/**
	 * Set by handlePhoto so the photo is processed and posted at most once per activity instance.
	 */
	boolean isAdd = false;
	private RFCADao dao;
	private Bitmap bitmap2, bitmap;
	/**
	 * Filled from the "monthly" field of the SavePhoto response, defaulting to "0", and stored in
	 * preferences under spaces + "yueka".
	 */
	private String isMonthCard = "0";
	private PlatesPrefixReceiver platesPrefixReceiver;
	private IntentFilter intentFilter;
	/**
	 * File name only (text after the last '/'), passed to SnapPhotoMultipartPost in handlePhoto.
	 */
	private String photoUrl;
	private SharedPreferences sharedPreferences;
	private String parkid, parkname;
	private Intent intent;
	FileInputStream fs1 = null;
	private boolean noPlates;
	/**
	 * The last* fields hold the previous parking record taken from the "lastrec" object of the
	 * SavePhoto response; handler case 3 forwards them to the last-parking screen.
	 */
	private String lastPhotourl;
	private String lastIntime;
	private String lastOuttime;
	private String lastParkingid;
	private String lastParkingrecordid;
	private String lastPrakingno;
	private Bitmap bm2, bm;
	private TextView tv_title;
	private String geo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; the framework rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_photograph);
		instance = this;
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);

		intentFilter = new IntentFilter();
		// 动态注册receiver
		platesPrefixReceiver = new PlatesPrefixReceiver();
		intentFilter.addAction("PlatesPrefixValue_Receiver");
		intentFilter.addAction("PhotoUploadSuccess_Receiver");
		intentFilter.addAction("PhotoUploadFaile_Receiver");
		intentFilter.addAction("PlatesDisReceiver");
		// Registered with the ReceiverConstant.APP_BROADCAST permission, so only senders holding
		// it can deliver; unregistered in onDestroy. Four actions are subscribed, but onReceive
		// acts only on the plate-prefix and plate-recognition ones.
		registerReceiver(platesPrefixReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
		btn_Photo = (Button) findViewById(R.id.btn_Photograph);
		btn_Back = (Button) findViewById(R.id.btnBack);
		edit_plates = (TextView) findViewById(R.id.photograph_plates_id);
		edit_plates.setOnClickListener(this);
		auto_spaces = (AutoCompleteTextView) findViewById(R.id.auto_photograph_spaces_id);

		btnPlatesprefix = (Button) findViewById(R.id.plates_search_id);
		photo_img_show = (ImageView) findViewById(R.id.photo_img_show);
		tv_title = (TextView) findViewById(R.id.photograph_title);
		btnPlatesDis = (Button) findViewById(R.id.platesdis_id);

		// Initial plate text; the photoState and noPlates checks below may replace it.
		String plateStr = ConfigUtil.getPlateStr();
		edit_plates.setText(plateStr);
		dao = RFCAApplication.instance.getRfcaDao();
		username = dao.queryUserByNewTime().getUserName();
		sQLiteDatabase = dao.getReadableDatabase();
		// Suggestions appear after one typed character.
		auto_spaces.setThreshold(1);
		// 初始化适配器

		autoCompleteTextViewAdapter = new AutoCompleteTextViewAdapter(this,
				null, sQLiteDatabase, username);
		auto_spaces.setAdapter(autoCompleteTextViewAdapter);
		sharedPreferences = getSharedPreferences("rfca_config",
				Activity.MODE_PRIVATE);
		btn_Photo.setOnClickListener(this);
		btn_Back.setOnClickListener(this);
		btnPlatesprefix.setOnClickListener(this);
		btnPlatesDis.setOnClickListener(this);
		printState = ConfigUtil.isPrintEnabled();
		plates = getIntent().getStringExtra("plates");
		id = getIntent().getStringExtra("id");
		spaces = getIntent().getStringExtra("spaces");
		geo = getIntent().getStringExtra("geo");
		noPlates = getIntent().getBooleanExtra("noPlates", false);

		// geo "2" selects the fault-report flow: plate entry and prefix picker are hidden and the
		// space is prefilled; onClick branches on the same value.
		if (geo.equals("2")) {
			edit_plates.setVisibility(View.INVISIBLE);
			btnPlatesprefix.setVisibility(View.INVISIBLE);
			auto_spaces.setText(spaces);
		}

		String platesID = ConfigUtil.getPlateStr();
		// A stored value of -1 is treated as 0. At 0 the configured plate string is shown; any
		// other value shows the "plates" extra instead.
		int photoState = PreferencesUtils.getInt(
				ChargePhotoGraphActivity.this, "photo");
		Log.e("", "SSSS-----photoState=" + photoState);
		if (photoState == -1) {
			photoState = 0;
		}
		if (photoState == 0) {
			edit_plates.setText(platesID);

		} else {
			edit_plates.setText(getIntent().getStringExtra("plates"));

		}
		// Overrides both choices above; plates gets the same marker string so later equality
		// checks against it match.
		if (noPlates) {
			plates = "无车牌";
			edit_plates.setText("无车牌");
		}
		if (HelperUtil.flagISNull(spaces)) {
			auto_spaces.setText(spaces);
		}
		pagenumber = getIntent().getStringExtra("pagenumber");
		snapitemSpace = getIntent().getStringExtra("snapitemSpace");
		filePath = getIntent().getStringExtra("FilePath");
		Log.e("isAdd", "takephoto---------1---------filePath=" + filePath);
		// Builds a preview at half resolution (inSampleSize 2 turns a 1600x1200 file into 800x600)
		// scaled by ImageUtil.zoomBitmap to 700x600. bm and bitmap are kept in fields so onDestroy
		// can recycle them. A null decode makes getByteCount throw, which the catch absorbs,
		// leaving no preview.
		if (filePath != null) {
			FileInputStream fs = null;
			try {
				File file = new File(filePath);
				BitmapFactory.Options bfOptions = new BitmapFactory.Options();
				bfOptions.inDither = false; // Disable Dithering mode
				bfOptions.inPurgeable = true; // Tell to gc that whether it
												// needs free memory, the Bitmap
												// can be cleared
				bfOptions.inInputShareable = true; // Which kind of reference
													// will be used to recover
													// the Bitmap data after
													// being clear, when it will
													// be used in the future
				bfOptions.inSampleSize = 2;
				bfOptions.inTempStorage = new byte[64 * 1024];
				fs = new FileInputStream(file);

				bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
						bfOptions);
				if (bm.getByteCount() > 100) {
					bitmap = ImageUtil.zoomBitmap(bm, 700, 600);
					Drawable drawable = new BitmapDrawable(bitmap);
					photo_img_show.setBackgroundDrawable(drawable);
				}

			} catch (Exception e) {
				if (fs != null) {
					try {
						fs.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}

		}
		// A real space name (not null, not the text "null", not empty) hides the space input and
		// becomes the title.
		if (snapitemSpace != null && !snapitemSpace.equals("null")
				&& !snapitemSpace.equals("")) {
			auto_spaces.setVisibility(View.GONE);
			tv_title.setText(snapitemSpace);
		}
		if (id != null) {
			auto_spaces.setEnabled(false);
			auto_spaces.setText(snapitemSpace);
		}
		// The space field ends up non-editable on every path; its text is still set
		// programmatically above.
		auto_spaces.setFocusable(false);
		auto_spaces.setEnabled(false);// 车位禁止编辑
		auto_spaces.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Hides the soft keyboard on the send action; returning false lets the default
				// handling continue.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread. Codes: 2 vehicle not parked elsewhere, -1 exception or network failure, 0 SavePhoto
	 * errno not 200, 1 photo bound to the record, 3 server returned a previous parking record.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// handlePhoto first saves the stamped image and starts the file upload;
				// photoUploadData then builds the server path from filePath and posts the binding.
				handlePhoto();
				photoUploadData();
				break;
			case -1:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				btn_Photo.setVisibility(Button.VISIBLE);
				HelperUtil.TotastShow("请检查网络或服务器故障",
						ChargePhotoGraphActivity.this);
				break;

			case 0:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("上传失败,请联系管理员",
						ChargePhotoGraphActivity.this);
				btn_Photo.setVisibility(Button.VISIBLE);
				break;
			case 1:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// 发送广播通知车位管理车牌绑定成功
				if (!plates.equals("无车牌")) {
					Intent intent = new Intent("EVATIONReciver");
					intent.putExtra("plates", plates);
					ChargePhotoGraphActivity.this.sendBroadcast(intent);
				}
				// Marks the space as notified, then reads its charge record; if none is found,
				// UploadResultDialogActivity starts without record extras.
				dao.updateNotify(spaces, "1");
				Charge c = dao.queryChargeBySpaces(spaces);
				Intent in = new Intent(ChargePhotoGraphActivity.this,
						UploadResultDialogActivity.class);
				if (c != null) {

					in.putExtra("id", c.getId());
					in.putExtra("parkname", c.getParkname());
					in.putExtra("starttime", c.getStarttime());
					in.putExtra("spaces", spaces);
				}
				startActivity(in);
				break;

			// Opens the last-parking screen with the previous record's values and finishes this
			// activity, but only when a charge record exists for the space.
			case 3:
				dao.updateNotify(spaces, "1");
				Charge cc = dao.queryChargeBySpaces(spaces);
				if (cc != null) {
					Intent intent = new Intent(ChargePhotoGraphActivity.this,
							SnapLItemShowPhotoActivityLastParking.class);
					intent.putExtra("lastParking", true);
					intent.putExtra("lastphotourl", lastPhotourl);
					intent.putExtra("photourl", photourl);
					intent.putExtra("lastIntime", lastIntime);
					intent.putExtra("lastOuttime", lastOuttime);
					intent.putExtra("spaces", spaces);
					intent.putExtra("id", cc.getId());
					intent.putExtra("parkname", cc.getParkname());
					intent.putExtra("plates", lastPrakingno);
					intent.putExtra("lastParkingid", lastParkingid);
					intent.putExtra("lastParkingrecordid", lastParkingrecordid);
					startActivity(intent);
					ChargePhotoGraphActivity.this.finish();
				}

				break;
			}
		}
	};

	/**
	 * Runs on the UI thread from message 2 or directly from onClick. It decodes the file at half
	 * size in RGB_565 (2 bytes per pixel instead of 4), compresses it with
	 * HelperUtil.compressBitmap and passes it to HelperUtil.savePic along with filePath, plate,
	 * space, entry time and current time. It then starts SnapPhotoMultipartPost with photoUrl.
	 * When isAdd is already true, only the finally block runs. Exceptions are printed and not
	 * reported to the user.
	 */
	private void handlePhoto() {
		try {
			if (!isAdd) {
				File file1 = new File(filePath);
				BitmapFactory.Options bfOptions = new BitmapFactory.Options();
				bfOptions.inDither = false; // Disable Dithering mode
				bfOptions.inPurgeable = true; // Tell to gc that whether it
												// needs
				// free memory, the Bitmap can be cleared
				bfOptions.inInputShareable = true; // Which kind of reference
													// will
				// be used to recover the Bitmap data
				// after being clear, when it will be used
				// in the future
				bfOptions.inSampleSize = 2;
				bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				bfOptions.inTempStorage = new byte[64 * 1024];
				// Kept in a field so the finally block can close it whether or not decoding
				// succeeded.
				fs1 = new FileInputStream(file1);
				bm2 = BitmapFactory.decodeFileDescriptor(fs1.getFD(), null,
						bfOptions);
				bitmap2 = HelperUtil.compressBitmap(bm2,
						getApplicationContext(), 0, 0, 0);
				// Pattern ends with a space, so both formatted times carry a trailing blank.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss ");
				Date curDate = new Date(System.currentTimeMillis());
				String localTime = formatter.format(curDate);
				String intime = getIntent().getStringExtra("intime");
				Date dtin = HelperUtil.StringConvertDate(intime);
				HelperUtil.savePic(bitmap2, -1,
						filePath, plates, spaces, formatter.format(dtin),
						localTime);
				// Set before the upload starts so a repeated message 2 does not process the photo
				// again.
				isAdd = true;
				new SnapPhotoMultipartPost(ChargePhotoGraphActivity.this)
						.execute(photoUrl);
				return;

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fs1 != null) {
				try {
					fs1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			intent = new Intent(this, MainFragmentActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
			break;

		case R.id.btn_Photograph:
			// Current field contents drive both flows and the worker threads that read plates and
			// spaces later.
			plates = edit_plates.getText().toString().trim();
			spaces = auto_spaces.getText().toString().trim();
			// Fault-report flow: no plate validation and no renaming; the photo is uploaded under
			// its current file name.
			if (geo.equals("2")) {
				// The back key on the progress dialog dismisses it, resets the return flag to "0"
				// and goes back to the main screen.
				HelperUtil.customDialogShows(mProgressDialog, this,
						"正在上传中，请稍候....", new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null) {
							Log.e("saaas",
									"Could not initialize TextToSpeech.");
							dialog.dismiss();
							MainFragmentActivity.setChargeDetailReturn("0");
							startActivity(new Intent(
									ChargePhotoGraphActivity.this,
									MainFragmentActivity.class));
							finish();
						}
						return false;
					}
				});
				try {
					// File name after the last '/', e.g. "/dir/a_b_c.jpg" gives "a_b_c.jpg".
					String url = filePath.substring(
							filePath.lastIndexOf("/") + 1);
					Okhttp.showLog("start--1");
					SnapPhotoMultipartPost photoAyncTask = new SnapPhotoMultipartPost(
							ChargePhotoGraphActivity.this);
					photoAyncTask
							.setFinishListener(new SnapPhotoMultipartPost.DataFinishListener() {
								@Override
								public void dataFinishSuccessfully(Object data) {
									// Callback data is a "result,path" string; "1,/upload/x.jpg"
									// gives res "1" and uploadpath "/upload/x.jpg". Only res "1"
									// goes on to the fault post.
									String[] str = data.toString()
											.split(",");
									String res = str[0];
									String filepath = str[1];
									uploadpath = filepath;
									if (res.equals("1")) {
										try {
											// A null result becomes "", which makes the JSONObject
											// constructor throw JSONException; that is handled
											// below as an upload failure.
											String result = httpPost(
													"fault",
													spaces,
													"地磁出现故障",
													uploadpath);
											if (mProgressDialog != null) {
												mProgressDialog.dismiss();
											}
											JSONObject ob = new JSONObject(
													result == null ? "" : result);
											// On success the space is stored with value "2" in
											// preferences and the charge list is told to refresh
											// by broadcast before returning to the main screen.
											if (ob.optString("errno").equals("200")) {
												PreferencesUtils.putString(
														ChargePhotoGraphActivity.this,
														spaces, "2");
												HelperUtil.TotastShow("上传成功",
														ChargePhotoGraphActivity.this);
												getApplicationContext()
														.sendBroadcast(
																new Intent(
																		"ChargeListUpdateReceiverCarInOut"));
												MainFragmentActivity
														.setChargeDetailReturn("0");
												startActivity(new Intent(
														ChargePhotoGraphActivity.this,
														MainFragmentActivity.class));
											} else {
												HelperUtil.TotastShow("上传失败",
														ChargePhotoGraphActivity.this);
												MainFragmentActivity
														.setChargeDetailReturn("0");
												startActivity(new Intent(
														ChargePhotoGraphActivity.this,
														MainFragmentActivity.class));
												finish();
											}

										} catch (JSONException e) {
											HelperUtil
													.TotastShow(
															"上传失败",
															ChargePhotoGraphActivity.this);
											MainFragmentActivity
													.setChargeDetailReturn("0");
											startActivity(new Intent(
													ChargePhotoGraphActivity.this,
													MainFragmentActivity.class));
											finish();

										}

									} else {
										if (mProgressDialog != null) {
											mProgressDialog.dismiss();
										}
										HelperUtil.TotastShow(
												"上传失败,请联系管理员",
												ChargePhotoGraphActivity.this);
										MainFragmentActivity
												.setChargeDetailReturn("0");
										startActivity(new Intent(
												ChargePhotoGraphActivity.this,
												MainFragmentActivity.class));
										finish();
									}
								}
							});
					photoAyncTask.execute(url);

				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
					finish();
				}
			} else {
				// Both plate and space must be non-empty; otherwise the button stays visible and a
				// toast is shown.
				if (plates.length() > 0 && spaces.length() > 0) {
					// The no-plate marker, when the activity was opened with noPlates, skips the
					// length check.
					if (noPlates && plates.equals("无车牌")) {
						plates = "无车牌";
					} else {
						// Only lengths 7 and 8 pass; a 6-character plate shows the toast, and
						// break leaves the switch before any dialog or upload.
						if (plates.length() < 7 || plates.length() > 8) {

							Log.e("xu", "" + plates.length());
							HelperUtil
									.TotastShow(
											"车牌号包含省或市简称,代号,间隔号,尾号不能低于或高于7位",
											this);
							break;
						}
					}

					HelperUtil.customDialogShows(mProgressDialog, this,
							"正在上传中，请稍候....", new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK
											&& dialog != null) {
										Log.e("saaas",
												"Could not initialize TextToSpeech.");
										dialog.dismiss();
										MainFragmentActivity
												.setChargeDetailReturn("0");
										startActivity(new Intent(
												ChargePhotoGraphActivity.this,
												MainFragmentActivity.class));
										finish();
									}
									return false;
								}
							});
					try {
						// Upper-cased before it becomes part of the file name, so the name and the
						// server requests use the same text.
						plates = plates.toUpperCase();

						File f = new File(filePath);
						String intime = getIntent()
								.getStringExtra("intime");
						// New name is SnapImagePath + park name + "_" + formatted entry time + "_"
						// + plate + ".jpg". photoUploadData later splits the name on "_" and keeps
						// parts 1 and 2, so "<park>_<time>_<plate>.jpg" yields
						// "<time>_<plate>.jpg".
						File newf = new File(PublicConstant.SnapImagePath
								+ dao.queryParkname(dao
										.queryUserByNewTime().getUserName())
								+ "_"
								+ HelperUtil.DateConvertString2(HelperUtil
										.StringConvertDate(intime)) + "_"
								+ plates + ".jpg");
						// The rename is attempted only if the original file exists, and filePath
						// switches only if the new file exists afterwards, so a failed rename
						// keeps the old path.
						if (f.exists()) {
							f.renameTo(newf);
						}
						File f2 = new File(newf.getPath());
						if (f2.exists()) {
							filePath = f2.getPath();
						}
						photoUrl = filePath.substring(
								filePath.lastIndexOf("/") + 1);

						// The no-plate marker skips the server check for the vehicle being parked
						// elsewhere.
						if (plates.equals("无车牌")) {
							handlePhoto();
							photoUploadData();
						} else {
							checkPhoto();
						}
					} catch (Exception e) {
						btn_Photo.setVisibility(Button.VISIBLE);
						handler.sendEmptyMessage(-1);
					}
				} else {
					btn_Photo.setVisibility(Button.VISIBLE);
					HelperUtil.TotastShow("车牌号和车位号都不能为空",
							ChargePhotoGraphActivity.this);
				}
			}
			break;
		case R.id.photograph_plates_id:

			Log.e("车牌输入", "开始调用录入界面");
			// Opens plate entry with request code 274 and the current plate text; onActivityResult
			// reads the answer.
			Intent it = new Intent(this, MainFragment.class);
			it.putExtra("plates", edit_plates.getText().toString());
			it.putExtra("previous_activity", "ChargePhotoGraphActivity");
			startActivityForResult(it, 274);
			break;
		case R.id.plates_search_id:
			startActivity(new Intent(this, PlatesMenuActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("车牌输入", "收到结果码:" + requestCode + ",内容:" + resultCode);
		// The plate entry screen answers with result code 274; an empty returned plate leaves the
		// field unchanged.
		if (274 == resultCode) {
			String result = data.getExtras().getString("plates");
			if (!TextUtils.isEmpty(result)) {				
				edit_plates.setText(result);
			}
		}
	}

	/**
	 * Background thread that calls OkHttpURLResponse.IsParking with the plate. errno "200" with an
	 * empty parkingno sends message 2; a non-empty parkingno shows a dialog naming that space and
	 * restores the button. Any other errno shows its value in a dialog. The "data" object is read
	 * before errno is checked, so a response without it throws and sends -1.
	 */
	private void checkPhoto() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> dataMap = new HashMap<String, Object>();
					plates = plates.toUpperCase();
					Okhttp.showLog("start---" + plates);
					dataMap.put("plateno", plates);
					String response = OkHttpURLResponse.IsParking(dataMap, getApplicationContext());
					JSONObject jsonObject = new JSONObject(response);
					JSONObject data = jsonObject.getJSONObject("data");
					if (jsonObject.optString("errno").equals("200")) {
						String parkingno = data.optString("parkingno");
						if (TextUtils.isEmpty(parkingno)) {
							handler.sendEmptyMessage(2);
						} else {
							try {
								// Skips the dialog when the activity is already finishing, since a
								// dialog needs a live window.
								if (!isFinishing()) {
									runOnUiThread(new Runnable() {	
										@Override
										public void run() {
											Dialog dialog = new Dialog(ChargePhotoGraphActivity.this,
													R.style.theme_dialog_alert);
											HelperUtil
													.customDialogShow2(
															dialog,
															ChargePhotoGraphActivity.this,
															"该车辆正在" + parkingno
																	+ "停车");
											if (mProgressDialog != null) {
												mProgressDialog.dismiss();
											}
											btn_Photo.setVisibility(Button.VISIBLE);
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						String errtext = (new JSONObject(response)).optString("errno");
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								Dialog dialog = new Dialog(ChargePhotoGraphActivity.this,
										R.style.theme_dialog_alert);
								HelperUtil.customDialogShow2(dialog,
										ChargePhotoGraphActivity.this, errtext);
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								btn_Photo.setVisibility(Button.VISIBLE);
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * Background thread that binds the uploaded photo to the space's charge record. It builds the
	 * server path "/upload/" + year + "/" + month + "/" + day + "/" + park name + "/" + the last
	 * two "_" parts of the file name, then posts it with SavePhoto. Results go back to the handler
	 * as codes 3, 1, 0 or -1.
	 */
	private void photoUploadData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String  pic;
					String[] pics;
					String days; 
					String mon;
					String intime = HelperUtil.StrToDate(getIntent().getStringExtra(
							"intime"));

					Date d = HelperUtil.StringConvertDate(intime);

					// Date.getYear counts from 1900 and getMonth from 0, hence the offsets; month
					// 3 and day 7 are padded to "03" and "07" below.
					int year = d.getYear() + 1900;
					int month = d.getMonth() + 1;
					int key = d.getDate();

					days = String.valueOf(key);
					if (key < 10) {
						days = "0" + key;
					}
					mon = String.valueOf(month);
					if (month < 10) {
						mon = "0" + month;
					}
					pic = filePath.substring(filePath.lastIndexOf("/") + 1);
					pics = pic.split("_");
					pic = pics[1] + "_" + pics[2];
					uploadpath = "/upload/" + year + "/" + mon + "/" + days
							+ "/" + dao.queryParkname(dao.queryUserByNewTime().getUserName()) + "/" + pic;
					photourl = uploadpath;
					
					final Map<String, Object> map = new HashMap<String, Object>();
					map.put("username", username);
					// The record id comes from the local charge row for the space; a missing row
					// throws here and ends as message -1.
					map.put("recordid", dao.selectSpacesChargeIDAndPhotoUrl(spaces)
							.getId());
					Okhttp.showLog("recordid---"
							+ dao.selectSpacesChargeIDAndPhotoUrl(spaces)
									.getId());
					map.put("photourl", photourl);
					map.put("parkingno", spaces);
					map.put("bind", "1");
					Log.e("photourl", "photourl------2" + photourl);
					plates = plates.toUpperCase();
					map.put("plateno", plates);

					String res = OkHttpURLResponse.SavePhoto(map, getApplicationContext());
					Okhttp.showLog("ChargePhotoGraphActivity---" + res);
					JSONObject ob = new JSONObject(res);
					JSONObject jsonObject = new JSONObject(res)
							.getJSONObject("data");
					Okhttp.showLog("ChargePhotoGraphActivity---"
							+ jsonObject.optInt("result"));
					// On errno 200 a non-empty "lastrec" means a previous record exists: its
					// fields are kept and message 3 is sent. Otherwise the local row gets the new
					// photo url and plate, a photo row is inserted, and message 1 is sent. In both
					// cases tag and tagName are stored in preferences, keyed by the plate.
					if (ob.optInt("errno") == 200) {
						isMonthCard = jsonObject.optString("monthly", "0");
						String lastrec = jsonObject.optString("lastrec");
						if (HelperUtil.flagISNull(lastrec)) {
							PreferencesUtils.putString(
									getApplicationContext(), spaces + "yueka",
									isMonthCard);
							lastPhotourl = new JSONObject(lastrec)
									.optString("photourl");
							lastIntime = new JSONObject(lastrec)
									.optString("intime");
							lastOuttime = new JSONObject(lastrec)
									.optString("outtime");
							lastParkingid = new JSONObject(lastrec)
									.optString("parkingid");
							lastParkingrecordid = new JSONObject(lastrec)
									.optString("id");
							lastPrakingno = new JSONObject(lastrec)
									.optString("carno");
							handler.sendEmptyMessage(3);
						} else {
							PreferencesUtils.putString(
									getApplicationContext(), spaces + "yueka",
									isMonthCard);
							dao.updateSpacePhotoUrl(
									dao.selectSpacesChargeIDAndPhotoUrl(spaces)
											.getId(), photourl, plates);
							dao.insertPhoto(username, photourl);
							Log.e("photourl", "photourl------3" + photourl);
							Log.e("photourl", "photourl------4" + filePath);
							handler.sendEmptyMessage(1);
						}
						tag = jsonObject.optString("tag");
						tagName = jsonObject.optString("tagName");
						PreferencesUtils.putString(getApplicationContext(),
								plates + "tag", tag);
						PreferencesUtils.putString(getApplicationContext(),
								plates + "tagName", tagName);
					} else {
						handler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					Okhttp.showLog("Exception---" + e);
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}

			}
		}).start();
	}

	/**
	 * Synchronous POST of a fault record (space, photo url, remark, current time from
	 * HelperUtil.cpuTime, newest user) to the server address plus HttpURLUtil.GetGeoState. It
	 * returns the response text, or null if any exception is thrown.
	 */
	public String httpPost(String cmd, String spaces, String remark,
			String photourl) {
		String s = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("parkingno", spaces);
			map.put("photourl", photourl);
			map.put("remark", remark);
			map.put("happen_time", HelperUtil.cpuTime());
			String userName = dao.queryUserByNewTime().getUserName();
			map.put("username", userName);
			String url = OkHttpURLResponse.getServerAddress()
					+ HttpURLUtil.GetGeoState;
			s = Okhttp.synPostString(url, map, "1", getApplicationContext());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Updates the plate field from the plate-prefix picker and from plate recognition; an empty
	 * recognised plate is ignored, and other subscribed actions do nothing here.
	 */
	private class PlatesPrefixReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PlatesPrefixValue_Receiver")) {
				edit_plates.setText(intent.getStringExtra("plates"));
			}
			if (intent.getAction().equals("PlatesDisReceiver")) {
				String platesdis = intent.getStringExtra("platesdis");
				if (HelperUtil.flagISNull(platesdis)) {
					edit_plates.setText(platesdis);
				}
			}
		}
	}

	/**
	 * Only the first back-key event (repeat count 0) navigates to the main screen with the slide
	 * animation and finishes; the method returns false in every case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			startActivity(new Intent(ChargePhotoGraphActivity.this,
					MainFragmentActivity.class));
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
		}
		return false;
	}

	/**
	 * True when the touch lies beyond the decor view by more than the window touch slop; with slop
	 * 16 and width 720, x 737 is out and x 736 is in.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	/**
	 * Releases what onCreate and the photo steps acquired: the dialog, the receiver, the readable
	 * database and the four bitmaps. Each bitmap is checked for null and isRecycled before recycle
	 * so none is recycled twice.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
		}
		if (platesPrefixReceiver != null) {
			unregisterReceiver(platesPrefixReceiver);
		}
		if (null != sQLiteDatabase) {
			sQLiteDatabase.close();
			sQLiteDatabase = null;
		}
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
		if (bm2 != null && !bm2.isRecycled()) {
			bm2.recycle();
			bm2 = null;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (bitmap2 != null && !bitmap2.isRecycled()) {
			bitmap2.recycle();
			bitmap2 = null;
		}
	}

}
