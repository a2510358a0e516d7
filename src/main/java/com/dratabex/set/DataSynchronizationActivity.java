/*
 * Lists the parking lots stored locally for one user and, on request, replaces the stored lot and
 * spaces with data fetched from the server. onCreate reads the user name and lot list from RFCADao
 * and binds them through RemainUploadAdapter; tapping a row opens SpacesListActivity for that lot.
 * Pressing btnSyn shows a progress dialog and starts DataSynThread, which hands its results back
 * through runOnUiThread. The handler shows a re-login prompt when the server reports the session
 * expired. listpark is shared by the adapter, the row click and the thread, which refills it in
 * place.
 */
package com.dratabex.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.norvedex.gd.R;
import com.dratabex.LoginActivity;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.set.adapter.RemainUploadAdapter;
import com.dratabex.set.model.Parking;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.AlertDialogOther;
import utiles.OkHttpURLResponse;
import utiles.Okhttp;

/**
 * 数据同步
 */
public class DataSynchronizationActivity extends Activity implements
		View.OnClickListener {

	private Button btnBack;
	private Button btnSyn;
	private ListView synlistview;
	private SharedPreferences sharedPreferences;
	private Dialog dialog;
	private List<Parking> listpark;
	private List<SpacesInfo> spaceslist;
	private RFCADao dao;
	private String username;
	private RemainUploadAdapter remainUploadAdapter;
	private JSONObject jsonObject;
	private SQLiteDatabase db;

	private static String DataSynURL = null;
	private String FindRelParkings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_synchronization);
		ExitApplication.addActivity(this);
		sharedPreferences = getSharedPreferences("rfca_config",
				Context.MODE_PRIVATE);
		DataSynURL = OkHttpURLResponse.getServerAddress() + 
				HttpURLUtil.DataSynchronization;
		FindRelParkings = OkHttpURLResponse.getServerAddress() + 
				HttpURLUtil.FindRelParkings;
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSyn = (Button) findViewById(R.id.btnSyn);
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		synlistview = (ListView) findViewById(R.id.data_syn_listview_id);
		listpark = new ArrayList<Parking>();
		spaceslist = new ArrayList<SpacesInfo>();
		dao = RFCAApplication.instance.getRfcaDao();
		// username is read once here and reused by the sync thread, both as the request parameter
		// and when storing spaces.
		username = dao.queryUserByNewTime().getUserName();
		// Replaces the empty list created above; this list object is what the adapter receives,
		// and the sync thread later clears and refills this same object before notifying the
		// adapter.
		listpark = dao.queryParkingByUsername(username);

		remainUploadAdapter = new RemainUploadAdapter(this, listpark);
		synlistview.setAdapter(remainUploadAdapter);

		synlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(DataSynchronizationActivity.this,
						SpacesListActivity.class);
				// position is used as a direct index into listpark to pick the lot whose id and
				// name are passed on.
				it.putExtra("parkid", listpark.get(position).getParkid());
				it.putExtra("parkname", listpark.get(position).getParkname());
				startActivity(it);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				finish();

			}
		});

		btnBack.setOnClickListener(this);
		btnSyn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			Intent it = new Intent(DataSynchronizationActivity.this,
					MainFragmentActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
			break;
		case R.id.btnSyn:
			HelperUtil.customDialogShow(dialog, this, "正在同步...");
			// Any earlier sync thread is interrupted and replaced, so dataSynThread always refers
			// to the most recently started one.
			if (dataSynThread != null) {
				dataSynThread.interrupt();
			}
			dataSynThread = new DataSynThread();
			dataSynThread.start();
			break;
		default:
			break;
		}
	}

	// 捕捉返回事件按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event acts, so a held key does not start the main screen repeatedly;
		// the method still returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent it = new Intent(DataSynchronizationActivity.this,
					MainFragmentActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
		}
		return false;
	}

	private DataSynThread dataSynThread;

	/**
	 * Runs one sync. It sends the user name to FindRelParkings and reads data.parkinglot, taken as
	 * a string and parsed again for parkinglotno and name, plus the data.parkings array. When
	 * parkings has entries, the stored lot and spaces for the user are rebuilt. Any exception,
	 * including a missing key or unparsable JSON, ends in the catch block, which dismisses the
	 * dialog and shows a network or server error toast.
	 */
	private class DataSynThread extends Thread {

		public void run() {
			try {
				Map<String, Object> params = new HashMap<>();
				params.put("username", username);
				String result = OkHttpURLResponse.FindRelParkings(params,getApplicationContext());

				// An expired session only queues message 291 for the handler; the method does not
				// return here, so parsing continues below.
				if(OkHttpURLResponse.IsExpire(result)){
					handler.sendEmptyMessage(291);
				}

				// 初始化停车位信息
				JSONObject obj = new JSONObject(result);
				JSONObject object = obj.getJSONObject("data");
				JSONArray array = object.getJSONArray("parkings");
				
				Okhttp.showLog("DaraSyn---"+result);
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				jsonObject = new JSONObject(data);
				String parkinglot = jsonObject.getString("parkinglot");
				JSONArray parkings = jsonObject.getJSONArray("parkings");
				String parkid = new JSONObject(parkinglot)
						.getString("parkinglotno");
				String parkname = new JSONObject(parkinglot).getString("name");
				if (parkings.length() > 0) {
					// The initDelPark and initDelSpaces calls run before the inserts that follow
					// them; for example three entries in parkings give three initSpaces calls,
					// each with the same parkid.
					dao.initDelPark(dao.queryUserByNewTime().getUserName());
					dao.initParkid(dao.queryUserByNewTime().getUserName(),parkname, parkid);
					dao.initDelSpaces(dao.queryUserByNewTime().getUserName());
					for (int i = 0; i < parkings.length(); i++) {
						JSONObject jsondata = parkings.optJSONObject(i);
						String spaceno = jsondata.optString("no");
						dao.initSpaces(username, spaceno, parkid);
					}
					//刷新listview数据
					listpark.clear();
					listpark.addAll(dao.queryParkingByUsername(username));
					//移除dialog
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							if (dialog != null) {
								dialog.dismiss();
							}
							HelperUtil.TotastShow("同步成功", DataSynchronizationActivity.this);
							if (remainUploadAdapter != null) {
								remainUploadAdapter.notifyDataSetChanged();
							}
						}
					});
				}else {
					// An empty parkings array leaves the stored data untouched; it only closes the
					// dialog and reports that the lot has no spaces.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (dialog != null) {
								dialog.dismiss();
							}
							HelperUtil.TotastShow("停车场无车位", DataSynchronizationActivity.this);
							if (remainUploadAdapter != null) {
								remainUploadAdapter.notifyDataSetChanged();
							}
						}
					});
				}

				if (array.length() > 0) {

				}

			} catch (Exception e) {
				Okhttp.showLog("````"+e);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						HelperUtil.TotastShow("请检查网络或服务器故障",
								DataSynchronizationActivity.this);
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Interrupts any running sync thread when the activity is destroyed.
		super.onDestroy();
		if (dataSynThread != null) {
			dataSynThread.interrupt();
		}
	}

	// 处理返回数据
	private Handler handler = new Handler() {
		// The Handler is created during field initialization, so it handles messages on the thread
		// that built the activity. Message 291 opens a dialog whose confirm button starts
		// LoginActivity and finishes this activity; cancel just closes the dialog.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 291:
				new AlertDialogOther(DataSynchronizationActivity.this).builder()
						.setTitle("登录过期")
						.setMsg("身份验证过期请重新登录")
						.setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(new Intent(DataSynchronizationActivity.this, LoginActivity.class));
								DataSynchronizationActivity.this.finish();
							}
						}).show();
				break;
			default:
				break;
			}
		};
	};

}
