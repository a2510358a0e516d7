/*
 * Shows a photo whose path arrives in the launching intent and collects a plate number and parking
 * space. It then uploads the record on a worker thread and reports the outcome to a main-thread
 * Handler. When an id extra is present the record goes to the update endpoint, otherwise to the
 * insert endpoint. The worker writes id, parkid, parkname and time into shared fields before
 * posting its message, and the handler reads them. A permission-guarded broadcast receiver lets
 * other screens fill in the plate text. onDestroy releases the receiver, the database handle and
 * both bitmaps.
 */
package com.dratabex.snap;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.PlatesMenuActivity;
import com.dratabex.charge.adapter.AutoCompleteTextViewAdapter;
import com.dratabex.db.RFCADao;
import com.dratabex.fragment.MainFragment;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.ImageUtil;
import com.dratabex.util.PreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONObject;

import utiles.OkHttpURLResponse;

/**
 * 拍照及图片上传界面
 */
public class PhotoGraphActivity extends Activity implements View.OnClickListener{

	private static final int PHOTOGRAPH_RESULT = 1;
	private String username = null;
	private Button btn_Photo,btn_Back, btnPlatesprefix,btnPlatesDis;
	private ImageView photo_img_show;
	/**
	 * plates and spaces start from intent extras and are overwritten from the form when the upload
	 * button is pressed; id, parkid and time may be overwritten by the server reply inside
	 * UploadThread.
	 */
	private String plates,id,spaces,time,snapitemSpace,parkid;
	private TextView tv_title,tv_type;
	private EditText edit_plates;
	private AutoCompleteTextView auto_spaces;
	private AutoCompleteTextViewAdapter autoCompleteTextViewAdapter;

	private Dialog mProgressDialog;
	private RFCADao dao;
	private String pagenumber;
	private Intent intent;
	private SQLiteDatabase sQLiteDatabase = null;
	//广播IntentFilter
	private IntentFilter intentFilter;
	//车牌简称设置广播接收类
	private PlatesPrefixReceiver platesPrefixReceiver;
	private String filePath;
	private Bitmap bitmap,bm;
	private JSONObject jsonObject;
	private UploadThread uploadThread;
    private boolean isOk = false;
    private SharedPreferences sharedPreferences;
    private String parkname;
    /**
     * Holds the most recently created instance; assigned in onCreate.
     */
    public static PhotoGraphActivity instance = null;
    String plateColorGet;
    String plateNoGet;
    private String responseColor;
    private String responsePlate;
    byte[] strPlate = {58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58};
    byte[] strColor = {58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58, 58};
    private long plateshandler = 0L;
    private int[] rectInt = new int[4];
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photograph);
		ExitApplication.addActivity(this);
		instance = this;
		mProgressDialog = new Dialog(this, R.style.theme_dialog_alert);
		
		intentFilter = new IntentFilter();
		platesPrefixReceiver = new PlatesPrefixReceiver();
		intentFilter.addAction("PlatesPrefixValue_Receiver");//车牌简称设置广播
		
		intentFilter.addAction("PhotoUploadSuccess_Receiver");
		intentFilter.addAction("PhotoUploadFaile_Receiver");

		intentFilter.addAction("PlatesDisReceiver");
		
		// Only senders holding the ReceiverConstant.APP_BROADCAST permission can reach this
		// receiver; onDestroy unregisters it.
		registerReceiver(platesPrefixReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);//注册广播接收器

		
		btn_Photo = (Button) findViewById(R.id.btn_Photograph); //拍照按钮
		btn_Back = (Button) findViewById(R.id.btnBack);
		edit_plates = (EditText) findViewById(R.id.photograph_plates_id); //输入车牌号码
		
		auto_spaces = (AutoCompleteTextView) findViewById(R.id.auto_photograph_spaces_id); //关联列表输入车位信息，如：B001
		tv_type = (TextView) findViewById(R.id.snap_type);
		btnPlatesprefix = (Button) findViewById(R.id.plates_search_id);
		photo_img_show = (ImageView) findViewById(R.id.photo_img_show);
		tv_title = (TextView) findViewById(R.id.photograph_title);
		btnPlatesDis = (Button) findViewById(R.id.platesdis_id);
		
		edit_plates.setText(PreferencesUtils.getString(PhotoGraphActivity.this, "plateStr", "皖B"));
		
		dao = RFCAApplication.instance.getRfcaDao();
		// The space suggestions read from this database handle, so it stays open until onDestroy
		// closes it; a threshold of 1 starts suggesting after the first typed character.
		username = dao.queryUserByNewTime().getUserName();
		sQLiteDatabase = dao.getReadableDatabase();
		auto_spaces.setThreshold(1);
		autoCompleteTextViewAdapter = new AutoCompleteTextViewAdapter(this,null,sQLiteDatabase,username);
		auto_spaces.setAdapter(autoCompleteTextViewAdapter);
		sharedPreferences = getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
			
		btn_Photo.setOnClickListener(this);
		btn_Back.setOnClickListener(this);
		btnPlatesprefix.setOnClickListener(this);
		btnPlatesDis.setOnClickListener(this);
		
		plates = getIntent().getStringExtra("plates"); //获取上一页面传递的车牌号码
		id = getIntent().getStringExtra("id");
		spaces = getIntent().getStringExtra("spaces"); //获取上一页面传递的车位号码
		pagenumber = getIntent().getStringExtra("pagenumber");
		snapitemSpace = getIntent().getStringExtra("snapitemSpace"); //获取上一页面传递的车位号码
		
		// When the FilePath extra is missing, the preview stays empty.
		filePath = getIntent().getStringExtra("FilePath"); //存放照片的路径
		if (filePath != null) {
			try {
				File file = new File(filePath);
			    BitmapFactory.Options bfOptions=new BitmapFactory.Options();
			    bfOptions.inDither=false;
			    bfOptions.inPurgeable=true;
			    bfOptions.inInputShareable=true;
			    // A sample size of 2 halves each dimension, so a 1400x1200 photo decodes as
			    // 700x600, a quarter of the pixels.
			    bfOptions.inSampleSize = 2;
			    bfOptions.inTempStorage=new byte[64*1024];
			    FileInputStream fs=new FileInputStream(file);
			    bm = BitmapFactory.decodeFileDescriptor(fs.getFD(),null,bfOptions);
				// Both the decoded and the zoomed bitmaps are kept in fields so onDestroy can
				// recycle them; any decode error leaves the preview blank.
				bitmap = ImageUtil.zoomBitmap(bm,700, 600);
				Drawable drawable = new BitmapDrawable(bitmap);
				photo_img_show.setBackgroundDrawable(drawable);
			} catch (Exception e) {
			}
		}
		// The literal text "null" is treated like a missing value, because an extra can carry that
		// string.
		if (snapitemSpace != null && !snapitemSpace.equals("null")&&!snapitemSpace.equals("")) {
			auto_spaces.setVisibility(View.GONE);
			tv_title.setText(snapitemSpace);
		}
		// A non-null id marks an overtime record, so the space field is locked to the passed space
		// and the upload sends that value.
		if (id != null ) {
			tv_type.setText("超时");
			auto_spaces.setEnabled(false);
			auto_spaces.setText(snapitemSpace);
		}
		
		edit_plates.setSelection(edit_plates.getText().length());
		
		auto_spaces.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEND){
					//隐藏键盘
					((InputMethodManager)getSystemService("input_method")).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false lets the editor's default action handling run after the keyboard
				// is hidden.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	//车牌号码点击执行的方法
		case R.id.photograph_plates_id: {
			Intent intent = new Intent(this,MainFragment.class);
			startActivityForResult(intent, 0X112);
			break;
		}
	//车牌简称设置按钮执行的方法
		case R.id.plates_search_id:
			startActivity(new Intent(PhotoGraphActivity.this, PlatesMenuActivity.class));
			break;
		case R.id.btnBack:
			//车位信息列表单项点击刷新标识
			MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
			MainFragmentActivity.setSnapDetailReturn("1");
			intent = new Intent(this, MainFragmentActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
			break;
	//上传图片按钮执行的方法
		case R.id.btn_Photograph:
			plates = edit_plates.getText().toString().trim(); //获取输入的车牌号码
			spaces = auto_spaces.getText().toString().trim(); //获取输入的车位号码
			// Both fields must be non-empty after trimming, and the plate must be 7 or 8
			// characters: "皖B12345" (7) passes, while "皖B1234" (6) only shows the toast.
			if (plates.length() > 0 && spaces.length() > 0) {
				if(plates.length() == 7||plates.length() == 8){
					try {
						//调用对话框类方法显示进度条
						HelperUtil.customDialogShow(mProgressDialog, PhotoGraphActivity.this, "正在上传中，请稍候...");
						// The outcome comes back as a Handler message (1 to 4), and only the
						// handler dismisses the progress dialog.
						new UploadThread().start(); // 启动线程上传图片
					} catch (Exception e) {
						
					}
				}else{
					HelperUtil.TotastShow("车牌号包含省或市简称,代号,间隔号,尾号不能低7位于或高于8位", PhotoGraphActivity.this);
				}
				
			} else {
				
				HelperUtil.TotastShow("车牌号和车位号都不能为空", PhotoGraphActivity.this);
			}
			break;
	
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			try {
				String change01 = data.getStringExtra("change01");
				switch (resultCode) {
				case 0X112:
					String str1 = data.getExtras().getString("str1");
					
					break;
				}
			} catch (Exception e) {
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacting only when the repeat count is 0 keeps a held back key from launching the main
		// screen repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MainFragmentActivity.setSnapDetailReturn("1");
			MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
			startActivity(new Intent(PhotoGraphActivity.this, MainFragmentActivity.class));
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
		}
		return false;
	}
	
	
	@Override
	protected void onDestroy() {
		// Dismissing first stops the dialog's window from outliving the activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (uploadThread != null) {
			uploadThread.interrupt();
		}
		if (platesPrefixReceiver != null) {
			unregisterReceiver(platesPrefixReceiver); // 取消注册的广播接收器
		}
		// Closed after the receiver is gone, because the space adapter was built on this handle.
		if (sQLiteDatabase != null) {
			sQLiteDatabase.close();
			sQLiteDatabase = null;
		}
		if (bitmap!=null&&!bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs off the main thread because PostRequest performs network I/O; every outcome is reported
	 * through handler.
	 */
	private class UploadThread extends Thread {

		@Override
		public void run() {
			try {
				// Keeps the text after the last '/', so "/sdcard/snap/a.jpg" gives "a.jpg"; a path
				// with no '/' gives lastIndexOf -1, so the whole string is used.
				String photoname = filePath.substring(filePath.lastIndexOf("/") + 1);
				
				HashMap<String,String> rawParams = new HashMap<String, String>();
				rawParams.put("username", username);
				rawParams.put("plates", plates);
				rawParams.put("spaces", spaces);
				rawParams.put("photourl", photoname);
				rawParams.put("id", id);

				// Unlike onCreate, this check also treats the text "null" as no id and sends such
				// records to the insert endpoint.
				if(id!=null&&!id.equals("null")){ // 此记录为超时记录，进入更新状态接口
					jsonObject = new JSONObject( HelperUtil.PostRequest(OkHttpURLResponse.getServerAddress()+HttpURLUtil.SnapUpdate, rawParams));
					// An empty JSON object means the server has nothing for this record and leads
					// to message 2; a missing key throws and leads to message 3.
					if(jsonObject.length() > 0){
						time = jsonObject.getString("time");
						dao.insertPhoto(username, photoname);
						dao.delEscapeRecord(plates); // the local escape record goes once the upload is stored
						handler.sendEmptyMessage(4);
					} else {
						
						handler.sendEmptyMessage(2);
					}
				} else {
					jsonObject = new JSONObject(HelperUtil.PostRequest(OkHttpURLResponse.getServerAddress()+HttpURLUtil.SnapInsert, rawParams));
					if(jsonObject.length() > 0){
						// The server assigns id, parkid, parkname and time here, and handler case
						// 1 reads them, so these writes must happen before the message is sent.
						id = jsonObject.getString("id");
						parkid = jsonObject.getString("parkid");
						parkname = jsonObject.getString("parkname");
						time = jsonObject.getString("time");
						dao.insertPhoto(username, photoname);
						dao.delEscapeRecord(plates);
						handler.sendEmptyMessage(1);
					} else {
						
						handler.sendEmptyMessage(2);
					}
				}
				
				//根据接收的车牌号来刷新车位信息
				Intent intent = new Intent("EVATIONReciver");
				intent.putExtra("plates", plates);
				sendBroadcast(intent);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Network failures, JSON parse errors and missing keys all end here.
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * 创建一个Handle对象
	 */
	private Handler handler = new Handler() {
		// The Handler is created as a field while the activity is built on the main thread, so
		// these cases can update views and start activities.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Insert succeeded: saves the snap locally with the server's values, tells listeners
			// through UPLOADPHOTOReceiver, and shows the result screen while this activity stays
			// open.
			case 1:
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
				try {
					String photoname = filePath.substring(filePath.lastIndexOf("/") + 1);
					dao.initiativeInsertSnap(parkid,id, spaces, plates, time, photoname,parkname);
					sendBroadcast(new Intent("UPLOADPHOTOReceiver"));
					startActivity(new Intent(PhotoGraphActivity.this, UploadResultDialogActivity.class));
				} catch (Exception e) {
				}
				
				break;
			// The server returned an empty object: clears the refresh flag, deletes the local snap
			// with this id, and returns to the main screen, finishing this one.
			case 2:
				MainFragmentActivity.setSnapDetailReturn("0");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("车位状态已离开,此记录已过时,系统已自动清理", PhotoGraphActivity.this);
				dao.delSnapID(id);
				startActivity(new Intent(PhotoGraphActivity.this, MainFragmentActivity.class));
				finish();
				break;
			// Sets the charge-detail flag rather than the snap-detail one, and opens the main
			// screen without finishing this activity.
			case 3:
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络或服务器故障", PhotoGraphActivity.this);
				MainFragmentActivity.setChargeDetailReturn("0");
				startActivity(new Intent(PhotoGraphActivity.this, MainFragmentActivity.class));
				break;
			// Update succeeded: marks the local snap as pending confirmation with the new photo
			// name and time, then follows the same broadcast and result screen as case 1.
			case 4:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				dao.pendConfirmSnap(id, filePath.substring(filePath.lastIndexOf("/") + 1), time, plates);
				
				sendBroadcast(new Intent("UPLOADPHOTOReceiver"));
				
				startActivity(new Intent(PhotoGraphActivity.this, UploadResultDialogActivity.class));
				break;
			}
		}
	};

	/**
	 * onReceive runs on the main thread because registration passes no scheduler, so it can set
	 * the EditText directly.
	 */
	private class PlatesPrefixReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			//车牌号设置简称 的广播
			if(intent.getAction().equals("PlatesPrefixValue_Receiver")){
				edit_plates.setText(intent.getStringExtra("plates"));
				edit_plates.setSelection(edit_plates.getText().length());
			}
			if(intent.getAction().equals("PlatesDisReceiver")){

				String platesdis = intent.getStringExtra("platesdis");
				// The dispatched plate text replaces the field only when HelperUtil.flagISNull
				// accepts the value.
				if(HelperUtil.flagISNull(platesdis)){
					edit_plates.setText(platesdis);
				}
			}
		}
	}
}
