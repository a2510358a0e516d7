/*
 * Shows the parking-space grid for the current user and keeps it in step with the server, the
 * local database and pushed broadcasts. Server data arrives through ChargeRefreashThread, which
 * writes records into the database through RFCADao and into preferences. ChargeLocalThread then
 * reads the database back and posts one message per space to the main-thread handler, which
 * rebuilds the static lists behind the adapters. CarRecevier turns "Message_Receivers" pushes
 * about cars entering, leaving and payments into notifications and spoken text, and writes
 * records. Charge_Reviver listens for update actions and starts a new refresh.
 */
package com.dratabex.charge;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.google.gson.Gson;
import com.norvedex.gd.R;
import com.dratabex.LoginActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.adapter.ChargeSudokuAdapter;
import com.dratabex.charge.model.Charge;
import com.dratabex.charge.model.OpeLog;
import com.dratabex.charge.model.RemindSet;
import com.dratabex.db.RFCADao;
import com.dratabex.gridview.PullToRefreshBase;
import com.dratabex.gridview.PullToRefreshGridView;
import com.dratabex.service.CodeService;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;
import com.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.AlertDialogOther;
import utiles.OkHttpURLResponse;
import utiles.Okhttp;

/**
 * 车位fragment
 * 
 */
public class ChargeFragment extends Fragment implements View.OnClickListener, TextToSpeech.OnInitListener {
	/**
	 * Static, so its value is shared by every instance of the fragment.
	 */
	private static int firstIn=0;
	/**
	 * Static and assigned nowhere in this class, yet it is the address that WriteLogThread posts
	 * to.
	 */
	private static String OperateURL = null;
	private int MainFrameOnclickCount = 0;
	private PullToRefreshGridView allGridView, pendGridView;
	private ChargeSudokuAdapter charge_all_adapter, charge_pend_adapter;
	/**
	 * Built in onCreate by appending HttpURLUtil.ChargeList to the current server address.
	 */
	private static String ChargeList = null;
	private RelativeLayout query_layout,rl_scan;
	private RelativeLayout appoinmentList;
	// 车位集合
	private static List<SpacesInfo> charge_pend_list = new ArrayList<SpacesInfo>();
	/**
	 * The four lists are static, so all instances share them; onCreateView clears all four before
	 * the first load. Each adapter is built over one of the *_ui_list lists, which it displays.
	 */
	private static List<SpacesInfo> charge_pend_ui_list = new ArrayList<SpacesInfo>();
	private static List<SpacesInfo> charge_all_list = new ArrayList<SpacesInfo>();
	private static List<SpacesInfo> charge_all_ui_list = new ArrayList<SpacesInfo>();
	private TextView charge_all, charge_pending;
	/**
	 * 1 is set by the pending tab and 0 by the all tab; it starts at 1. It is passed to every new
	 * ChargeLocalThread and read by the handler's update methods.
	 */
	private int charge_onload_tab = 1;
	private Dialog mProgressDialog;
	private Dialog dialog;
	private IntentFilter intentFilter;
	private Charge_Reviver charge_Reviver;
	private CarRecevier carRecevier;
	private ChargeLocalThread chargeLocalThread;
	/**
	 * Monitor that every ChargeLocalThread synchronizes on, so two loads never build their lists
	 * at the same time.
	 */
	private String lock;
	private ChargeRefreashThread chargeRefreashThread;
	private RFCADao dao;
	private String username;
	private GridView charge_all_gridView, charge_pend_gridView;

	private SharedPreferences sharedPreferences;

	private JSONArray jsonArray;
	/**
	 * Set to false once the login-expiry dialog has been shown.
	 */
	private boolean First = true;

	private TextToSpeech tts;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the host activity with ExitApplication, then starts text-to-speech; onInit is
		// called back once the engine is ready.
		ExitApplication.addActivity(getActivity());
		tts = new TextToSpeech(getActivity().getApplicationContext(), this);

		carRecevier = new CarRecevier();
		intentFilter = new IntentFilter();
		intentFilter.addAction("Message_Receivers");
		// Registered with ReceiverConstant.APP_BROADCAST as the required permission, so only
		// senders holding it reach CarRecevier.
		getActivity().registerReceiver(carRecevier, intentFilter, ReceiverConstant.APP_BROADCAST, null);
		lock = "lock";
		sharedPreferences = getActivity().getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
		ChargeList = OkHttpURLResponse.getServerAddress() + HttpURLUtil.ChargeList;
		
		// 实例化数据库操作对象
		dao = RFCAApplication.instance.getRfcaDao();

		// The user whose record queryUserByNewTime returns is the one whose spaces are loaded and
		// whose name is sent in server requests.
		username = dao.queryUserByNewTime().getUserName();
		charge_Reviver = new Charge_Reviver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("ChargeList_Receiver");
		intentFilter.addAction("ChargeListUpdateReceiverCarInOut");
		intentFilter.addAction("ChargeListUpdateReceiver");
		intentFilter.addAction("AppointmentUpdateReceiver");
		intentFilter.addAction("BarCodeReceiver");
		intentFilter.addAction("action.takephoto.tips");
		// A single Charge_Reviver handles all six actions. Both receivers stay registered until
		// onDestroy.
		getActivity().registerReceiver(charge_Reviver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 引入布局文件
		View parentView = null;
		// Preference "iconType" picks the layout: 1 gives charge_sudoku, and any other value,
		// including an absent one, gives charge_sudoku2.
		if(PreferencesUtils.getInt(getActivity(), "iconType")==1){
			parentView = inflater.inflate(R.layout.charge_sudoku, container, false);
		}else{
			parentView = inflater.inflate(R.layout.charge_sudoku2, container, false);
		}
		query_layout = (RelativeLayout) parentView.findViewById(R.id.query_layout);
		charge_pending = (TextView) parentView.findViewById(R.id.charge_pending);
		charge_all = (TextView) parentView.findViewById(R.id.charge_all);
		pendGridView = (PullToRefreshGridView) parentView.findViewById(R.id.charge_pend_listviw);
		allGridView = (PullToRefreshGridView) parentView.findViewById(R.id.charge_all_listviw);
		charge_pend_gridView = pendGridView.getRefreshableView();
		charge_all_gridView = allGridView.getRefreshableView();
		// The adapters hold the static ui lists, so the handler only mutates those lists and then
		// calls notifyDataSetChanged or setAdapter.
		charge_pend_adapter = new ChargeSudokuAdapter(dao, getActivity(), charge_pend_ui_list);
		charge_all_adapter = new ChargeSudokuAdapter(dao, getActivity(), charge_all_ui_list);
		// 注册监听器
		charge_pending.setOnClickListener(this);
		charge_all.setOnClickListener(this);
		// Pulling either grid starts a fresh ChargeRefreashThread. Its finally block sends message
		// 2, which ends the pull animation and reloads the grid from the database.
		pendGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				chargeRefreashThread = new ChargeRefreashThread();
				chargeRefreashThread.start();
			}
		});

		allGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				chargeRefreashThread = new ChargeRefreashThread();
				chargeRefreashThread.start();
			}
		});
		charge_all_gridView.setVisibility(View.VISIBLE);
		charge_pend_gridView.setVisibility(View.GONE);
		query_layout.setOnClickListener(this);
		rl_scan = (RelativeLayout) parentView.findViewById(R.id.rl_scan);
		rl_scan.setOnClickListener(this);
		appoinmentList = (RelativeLayout) parentView.findViewById(R.id.appoinmentList);
		appoinmentList.setOnClickListener(this);
		// Clearing here drops rows left in the static lists by an earlier instance before the
		// first local load fills them again.
		if (charge_all_list != null) {
			charge_all_list.clear();
		}
		if (charge_all_ui_list != null) {
			charge_all_ui_list.clear();
		}
		if (charge_pend_list != null) {
			charge_pend_list.clear();
		}
		if (charge_pend_ui_list != null) {
			charge_pend_ui_list.clear();
		}
		
		// A previous loader is interrupted first, but it still holds or waits on the shared lock.
		// The new loader therefore runs after it.
		if (chargeLocalThread != null) {
			chargeLocalThread.interrupt();
		}
		// The first load reads only the local database; server data arrives later through a
		// refresh.
		chargeLocalThread = new ChargeLocalThread(String.valueOf(charge_onload_tab), lock);
		chargeLocalThread.start();
		System.out.println("加载收费");
		return parentView;
	}

	@Override
	public void onInit(int status) {
		try {
			// The engine is asked for Locale.CHINA. Missing or unsupported language data is only
			// logged, and later speak calls are still made.
			if (status == TextToSpeech.SUCCESS) {
				int result = tts.setLanguage(Locale.CHINA);
				Log.e("xxxyy", "SUCCESS TextToSpeech.");
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Log.e("xxxyy", "--------Language is not available---------");
				}
			} else {
				Log.e("xxxyy", "Could not initialize TextToSpeech.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_layout:
			Intent intent = new Intent(getActivity(), ChargeMenuDialogActivity.class);
			startActivity(intent);
			break;
		case R.id.charge_pending:
			// Each tab switch swaps the visible grid and the tab styling, then starts a new local
			// load using the newly chosen tab value.
			charge_onload_tab = 1;
			charge_all_gridView.setVisibility(View.GONE);

			charge_pend_gridView.setVisibility(View.VISIBLE);

			charge_all.setTextColor(getResources().getColor(R.color.tab_list));
			charge_pending.setTextColor(getResources().getColor(R.color.white));
			charge_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.charge_home_right_nomal));
			charge_pending.setBackgroundDrawable(getResources().getDrawable(R.drawable.charge_home_left_selected));
			// The old loader is not interrupted here. The new thread blocks on the shared lock
			// until the running one finishes.
			chargeLocalThread = new ChargeLocalThread(String.valueOf(charge_onload_tab), lock);
			chargeLocalThread.start();
			break;
		case R.id.charge_all:
			charge_onload_tab = 0;
			charge_pend_gridView.setVisibility(View.GONE);
			charge_all_gridView.setVisibility(View.VISIBLE);
			charge_all.setTextColor(getResources().getColor(R.color.white));
			charge_pending.setTextColor(getResources().getColor(R.color.tab_list));
			charge_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.charge_home_right_selected));
			charge_pending.setBackgroundDrawable(getResources().getDrawable(R.drawable.charge_home_left_nomal));
			chargeLocalThread = new ChargeLocalThread(String.valueOf(charge_onload_tab), lock);
			chargeLocalThread.start();
			break;
		case R.id.rl_scan:
			// 打开扫描界面扫描条形码或二维码
			Intent openCameraIntent = new Intent(RFCAApplication.getContext(), CaptureActivity.class);
			// Request code 8520 identifies the scanner's result when it is returned to this
			// fragment.
			startActivityForResult(openCameraIntent, 8520);

			break;
		case R.id.appoinmentList:
			try {
				Intent intent1 = new Intent(getActivity(), AppointementList.class);
				// The parking lot number is stored by ChargeRefreashThread, so this button only
				// works after one successful refresh.
				String parkidd = PreferencesUtils.getString(getActivity(), "Parkinglotno");
				if (HelperUtil.flagISNull(parkidd)) {
					// If an AppointementList is already open, it is finished before a new one is
					// started with the lot id.
					if (AppointementList.flagMes) {
						AppointementList.instance.finish();
					}
					intent1.putExtra("parkid", parkidd);
					Log.e("xu", parkidd);
					startActivity(intent1);
				} else {
					Log.e("xu", parkidd);
					HelperUtil.TotastShow("获取停车场信息失败", getActivity());
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Neither thread's run method checks the interrupted flag, so interruption only takes
		// effect if a call it makes responds to it.
		if (chargeLocalThread != null) {
			chargeLocalThread.interrupt();
		}
		if (chargeRefreashThread != null) {
			chargeRefreashThread.interrupt();
		}
		// The dao is closed on pause; the receivers and threads obtain it again from
		// RFCAApplication when they next run.
		if (dao != null) {
			dao.close();
		}
		MainFrameOnclickCount = 0;
	}

	// 接收扫描线程的handle
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// All messages are handled on the main thread. A worker posts 3 once per space and
			// then 0 or 1, so all rows are queued before the rebuild. What = -1, which the error
			// paths send, matches no case and is ignored.
			switch (msg.what) {
			case 0:
				// 更新收费列表标识
				updateListFinishUI();
				// 更新UI接口UI（有数据）
				updateYesUI();
				break;
			case 1:
				// 更新UI接口UI（无数据）
				updateNoUI();
				break;
			// Sent by ChargeRefreashThread's finally block, so the progress dialog is also closed
			// after a failed refresh.
			case 272:
				// 刷新结束
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			// Both pull-to-refresh views are reset together, then the grid is rebuilt from the
			// database the refresh just wrote.
			case 2:
				// 结束下拉刷新
				if (allGridView != null) {
					allGridView.onRefreshComplete();
					pendGridView.onRefreshComplete();
				}
				if (chargeLocalThread != null) {
					chargeLocalThread.interrupt();
				}
				chargeLocalThread = new ChargeLocalThread(String.valueOf(charge_onload_tab), lock);
				chargeLocalThread.start();
				break;
			// obj is the four-element array {spaces, spacestate, type, plate} built by
			// ChargeLocalThread.
			case 3:
				// 更新List
				String[] newMsg = (String[]) msg.obj;
				// 更新收费列表并标识
				updateListAdd(newMsg[0], newMsg[1], newMsg[2],newMsg[3]);
				break;
			case 291: {
				First = false;
				if (dialog != null) {
					dialog.dismiss();
				}
				// Sent when OkHttpURLResponse.IsExpire reports an expired session. Only the
				// positive button leads anywhere: it opens LoginActivity and finishes the host
				// activity.
				final AlertDialogOther alertDialog = new AlertDialogOther(getActivity()).builder().setCancelable(false).setTitle("登录过期").setMsg("身份验证过期请重新登录")
						.setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
				alertDialog.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), LoginActivity.class));
						getActivity().finish();

					}

				});
				// The dialog is not shown once the activity is finishing, because showing a dialog
				// on a finishing activity can fail.
				if (!getActivity().isFinishing())
					alertDialog.show();
				break;
			}
			}
		};
	};

	/**
	 * 更新List标识
	 */
	private void updateListAdd(String spaces, String spacestate, String type, String plate) {
		try {
			
			// Wraps one row from the loader in a SpacesInfo; exceptions are swallowed, so a failed
			// row is just skipped.
			SpacesInfo model=new SpacesInfo();
			model.setSpaces(spaces);
			model.setSpacestate(spacestate);
			model.setType(type);
			model.setPlate(plate);
			
			// The set is created fresh on every call, so add always succeeds and the row is
			// appended to charge_all_list in either tab. Duplicates are only removed in
			// updateListFinishUI.
			if (charge_onload_tab == 1) {
				HashSet<SpacesInfo> set= new HashSet<SpacesInfo>();
				if(set.add(model)){					
					charge_all_list.add(model);
				 }
			} else {
				HashSet<SpacesInfo> set= new HashSet<SpacesInfo>();
				if(set.add(model)){
					charge_all_list.add(model);
				 }
			}
		} catch (Exception e) {
		}
	}

	// 更新收费列表标识
	private synchronized void updateListFinishUI() {
		// Rebuilds charge_all_ui_list from charge_all_list, dropping repeats as SpacesInfo
		// equality defines them. Both branches do the same work.
		try {
			if (charge_onload_tab == 1) {
				if (charge_all_ui_list.size() > 0) {
					charge_all_ui_list.clear();
				}
				// The HashSet keeps the first occurrence of each row, and newList keeps their
				// original order.
				HashSet<SpacesInfo> set = new HashSet<SpacesInfo>();
				List<SpacesInfo> newList = new ArrayList<SpacesInfo>();
				for (Iterator<SpacesInfo> iter = charge_all_list.iterator(); iter.hasNext();) {
					SpacesInfo charge = iter.next();
					if (set.add(charge)) {
						newList.add(charge);
					}
				}
				// The number of rows shown is the configured space count plus the evasion records.
				// It falls back to the row count when that sum is zero or negative.
				int size = ConfigUtil.getSpacesAmount();
				size+=dao.queryEvasion().size();
				if (size <= 0) {
					size = newList.size();
				}
				// If size exceeds newList, get throws at the first missing index and the empty
				// catch ends the copy. The rows copied so far stay. For example, 10 spaces plus 2
				// evasions gives 12; with 8 rows, indexes 0–7 are copied and get(8) throws.
				for (int i = 0; i < size; i++) {
					if (newList.get(i) != null) {
						charge_all_ui_list.add(newList.get(i));
					}
				}
			} else {
				if (charge_all_ui_list.size() > 0) {
					charge_all_ui_list.clear();
				}
				HashSet<SpacesInfo> set = new HashSet<SpacesInfo>();
				List<SpacesInfo> newList = new ArrayList<SpacesInfo>();
				for (Iterator<SpacesInfo> iter = charge_all_list.iterator(); iter.hasNext();) {
					SpacesInfo charge = iter.next();
					if (set.add(charge)) {
						newList.add(charge);
					}
				}
				int size = ConfigUtil.getSpacesAmount();
				size+=dao.queryEvasion().size();
				if (size <= 0) {
					size = newList.size();
				}
				for (int i = 0; i < size; i++) {
					if (newList.get(i) != null) {
						charge_all_ui_list.add(newList.get(i));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 进行UI更新
	 */
	private synchronized void updateYesUI() {
		try {
			// The first call attaches the adapter; later calls only notify it. The all-spaces grid
			// is refreshed in either tab.
			if (charge_onload_tab == 1) {
				if (charge_all_adapter != null) {
					if (charge_all_gridView.getAdapter() == null) {
						charge_all_gridView.setAdapter(charge_all_adapter);
					} else {
						charge_all_adapter.notifyDataSetChanged();
					}
				}
			} else {
				if (charge_all_adapter != null) {
					if (charge_all_gridView.getAdapter() == null) {
						charge_all_gridView.setAdapter(charge_all_adapter);
					} else {
						charge_all_adapter.notifyDataSetChanged();
					}
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * 更新UI
	 */
	private void updateNoUI() {
		try {
			if (charge_onload_tab == 1) {
				// Empties the displayed list before notifying, so the grid shows no spaces when
				// the loader found none.
				if (charge_all_ui_list.size() > 0) {
					charge_all_ui_list.clear();
				}

				if (charge_all_gridView.getAdapter() == null) {
					charge_all_gridView.setAdapter(charge_all_adapter);
				} else {
					charge_all_adapter.notifyDataSetChanged();
				}
			} else {
				if (charge_all_ui_list.size() > 0) {
					charge_all_ui_list.clear();
				}

				if (charge_all_gridView.getAdapter() == null) {
					charge_all_gridView.setAdapter(charge_all_adapter);
				} else {
					charge_all_adapter.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
		}
	}

	// 广播接收者
	public class CarRecevier extends BroadcastReceiver {
		/**
		 * A receiver instance reloads these fields on every broadcast. Only the three timestamp
		 * fields carry state from one broadcast to the next.
		 */
		private RFCADao dao;
		private Context context;
		private NotificationManager notificationManager;
		private String username;
		private RemindSet remindSet;
		private String PendingIntentChargeValue = "1";
		/**
		 * Time of the last notification of each kind, used to throttle repeats; 0 means none shown
		 * yet.
		 */
		private long SPACESINRemindNotification = 0;
		private long SPACESOUTRemindNotification = 0;
		private long carOutRemindNotificationRecord = 0;
		private JSONObject jsonObject;

		@Override
		public void onReceive(Context context, Intent intent) {
			// username here holds the result of dao.queryParkname for the newest user, not the
			// login name itself.
			dao = RFCAApplication.instance.getRfcaDao();
			this.context = context;
			username = dao.queryParkname(dao.queryUserByNewTime().getUserName());

			remindSet = dao.queryRemindSetString(username);
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The "msg" extra is a JSON object: its "msgType" selects the branch, and its nested
			// "msg" object carries the fields. 1 handles a car entering, 2 a car leaving and 3 a
			// payment.
			if (intent.getAction().equals("Message_Receivers")) {
				try {
					JSONObject ms = new JSONObject(intent.getStringExtra("msg"));
					jsonObject = new JSONObject(intent.getStringExtra("msg")).getJSONObject("msg");
					if (ms.optString("msgType").equals("1")) {
						Log.e("", "JPush-----xx");
						String str=jsonObject.optString("parkName");
						// Every "u" in the park name gets a backslash before it, and the result is
						// passed to CodeService.decodeUnicode.
						String parkname=CodeService.decodeUnicode(str.replace("u", "\\u"));
						Log.e("vg","JPush-----xx---parkname="+parkname);
						String intime = jsonObject.optString("enterTime");
						String spaces = jsonObject.optString("parkingno");	
						// A car entering clears the card-bound flag for that space.
						PreferencesUtils.putBoolean(context,"card"+spaces, false);
						String id = jsonObject.optString("recordid");
						Log.e("vg","JPush-----xx---id="+id);
						String tempuser = jsonObject.optString("opname");
						// Each character of the space number becomes its own line in the spoken
						// text. For example, "12" is read as "1", line break, "2", then the entry
						// phrase.
						String[] parkingnos = new String[spaces.length()];
						for (int i = 0; i < spaces.length(); i++) {
							parkingnos[i] = spaces.substring(i, i + 1);
						}
						String msgs = "车位:";
						for (int i = 0; i < parkingnos.length; i++) {
							msgs += parkingnos[i] + "\r\n";
						}
						msgs += "车辆进场";

						Log.e("xu", "msg-----=" + msgs);
						// Speech only happens when preference "tts" is 1. QUEUE_ADD lets
						// announcements queue up rather than cut each other off.
						int tts = PreferencesUtils.getInt(context, "tts");
						if (tts == 1) {
							ChargeFragment.this.tts.speak(msgs, TextToSpeech.QUEUE_ADD, null);
						}
						String msg = "车位号:" + spaces;
							SPACESINRemindNotification(msg);
							dao.insertNotify(spaces, "0");
						// A local record is written only when the push names an operator different
						// from the value in username and its decoded park name matches the current
						// user's park name.
						if (HelperUtil.flagISNull(tempuser)) {
							if(!tempuser.equals(username)){
								if(dao.queryParkname(dao.queryUserByNewTime().getUserName()).equals(parkname)){
									dao.chargeRefreash("", id, parkname, spaces, "", "", HelperUtil.printTime(), "1", "4", intime, "", "", "");
									Log.e("xu","JPush-----xx---spaces="+spaces);
									// The broadcast carries the raw, undecoded "parkName".
									// Charge_Reviver compares it with preference "parkNameThen"
									// before refreshing.
									Intent intent1 = new Intent("ChargeListUpdateReceiverCarInOut");
									intent1.putExtra("parkName", jsonObject.getString("parkName"));
									context.sendBroadcast(intent1);
								}
							}
						}
					} else if (ms.optString("msgType").equals("2")) {
						Log.e("", "JPush-----xx");
						String str=jsonObject.optString("parkName");
						String parkname=CodeService.decodeUnicode(str.replace("u", "\\u"));
						Log.e("vg","JPush-----xx---parkname="+parkname);
						String intime = jsonObject.optString("enterTime");
						String spaces = jsonObject.optString("parkingno");
						PreferencesUtils.putBoolean(context,"card"+spaces, false);
						String id = jsonObject.optString("recordid");
						Log.e("vg","JPush-----xx---id="+id);
						String tempuser = jsonObject.optString("opname");
						
						String[] parkingnos = new String[spaces.length()];
						for (int i = 0; i < spaces.length(); i++) {
							parkingnos[i] = spaces.substring(i, i + 1);
						}
						String msgs = "车位:";
						for (int i = 0; i < parkingnos.length; i++) {
							msgs += parkingnos[i] + "\r\n";
						}
						msgs += "车辆离场";

						Log.e("xu", "msg-----=" + msgs);
						int tts = PreferencesUtils.getInt(context, "tts");
						if (tts == 1) {
							ChargeFragment.this.tts.speak(msgs, TextToSpeech.QUEUE_ADD, null);
						}
						
						String msg = "车位号:" + spaces;
						SPACESOUTRemindNotification(msg);
						dao.insertNotify(spaces, "0");
						if (HelperUtil.flagISNull(tempuser)) {
							if(!tempuser.equals(username)){
								if(dao.queryParkname(dao.queryUserByNewTime().getUserName()).equals(parkname)){
									dao.chargeRefreash("", id, parkname, spaces, "", "", HelperUtil.printTime(), "1", "4", intime, "", "", "");
									Log.e("xu","JPush-----xx---spaces="+spaces);
									Intent intent1 = new Intent("ChargeListUpdateReceiverCarInOut");
									intent1.putExtra("parkName", jsonObject.getString("parkName"));
									context.sendBroadcast(intent1);
								}
							}
						}
					} else if (ms.optString("msgType").equals("3")) {
						// Unlike types 1 and 2, the fields are read by parsing the nested "msg"
						// again from its string form.
						jsonObject = new JSONObject(ms.optString("msg"));
						String id = jsonObject.optString("recordids");
						String spaces = jsonObject.optString("parkingno");						
						// money is parsed as a number, divided by 100 and truncated to an int. For
						// example, "1550" gives 15.5, spoken and shown as 15; a value that is not
						// a number throws and ends this branch in the catch.
						int pay = Double.valueOf(Double.parseDouble(jsonObject.optString("money")) / 100).intValue();
						String monetP = pay + "";
						carOutRemindNotification("车位号:" + spaces + ",收款金额:" + monetP + "元");
						int tts = PreferencesUtils.getInt(context, "tts");
						String[] parkingnos = new String[spaces.length()];
						for (int i = 0; i < spaces.length(); i++) {
							parkingnos[i] = spaces.substring(i, i + 1);
						}
						String msgs = "车位";
						for (int i = 0; i < parkingnos.length; i++) {
							msgs += parkingnos[i] + "\r\n";
						}
						// With an empty space number, nothing is spoken, although the notification
						// above was still posted.
						if (TextUtils.isEmpty(spaces)) {
							msgs = "";
						} else {
							msgs += "收款" + monetP + "元";
						}
						if (tts == 1) {
							ChargeFragment.this.tts.speak(msgs, TextToSpeech.QUEUE_ADD, null);
						}
						// After the record is updated by id, ChargeList_Receiver makes
						// Charge_Reviver start a server refresh.
						dao.updateSpaceStateNOByID(id);
						context.sendBroadcast(new Intent("ChargeList_Receiver"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("xxxyy", "" + e);
				}
			}
		}

		private void SPACESINRemindNotification(String spaceNotification) {
			try {
				// The first call always notifies. After that, a call less than 10
				// HelperUtil.getCurrentLongTime units after the last shown one is dropped. The
				// timestamp is only updated when a notification is shown.
				if (SPACESINRemindNotification == 0) {
					SPACESINRemindNotification = HelperUtil.getCurrentLongTime();
				} else {
					if (HelperUtil.getCurrentLongTime() - SPACESINRemindNotification < 10) {
						return;
					}
					SPACESINRemindNotification = HelperUtil.getCurrentLongTime();
				}
				// Flags make the notification both cancel on tap and count as ongoing. Lights are
				// blue with a 5000 ms on time.
				Notification notification = new Notification(R.drawable.msg_notice, spaceNotification, System.currentTimeMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;

				notification.defaults = Notification.DEFAULT_LIGHTS;
				notification.ledARGB = Color.BLUE;
				notification.ledOnMS = 5000; // 闪光时间，毫秒

				// The remind settings come from dao.queryRemindSetString for the current park.
				// Vibration and sound are each added only when their setting is 1.
				if (remindSet.getVibrate() == 1) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					long[] vibrate = { 0, 100, 200, 300 };
					notification.vibrate = vibrate;
				}
				
				// The sound is a file on external storage named by preference "musicName".
				if (remindSet.getVoice() == 1) {
					// 声音
					notification.sound = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/"
							+ PreferencesUtils.getString(context, "musicName"));
				}
				
				// Tapping sends a "PendingIntentReceiver" broadcast with type "1". The request
				// code is the same as the notification id.
				Intent notificationIntent = new Intent("PendingIntentReceiver");
				notificationIntent.putExtra("PendingIntentType", PendingIntentChargeValue);
				PendingIntent contentItent = PendingIntent.getBroadcast(context, PublicConstant.MagonCarINPendingIntent, notificationIntent, 0);
				Log.e("xu", "'''''''''''''''" + spaceNotification);
				notification.setLatestEventInfo(context, "车辆驶入提醒", spaceNotification, contentItent);

				// A fixed id means a new entry notification replaces the previous one rather than
				// stacking.
				notificationManager.notify(PublicConstant.MagonCarINPendingIntent, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void SPACESOUTRemindNotification(String spaceNotification) {
			try {
				if (SPACESOUTRemindNotification == 0) {
					SPACESOUTRemindNotification = HelperUtil.getCurrentLongTime();
				} else {
					if (HelperUtil.getCurrentLongTime() - SPACESOUTRemindNotification < 10) {
						return;
					}
					SPACESOUTRemindNotification = HelperUtil.getCurrentLongTime();
				}
				Notification notification = new Notification(R.drawable.msg_notice, spaceNotification, System.currentTimeMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;

				notification.defaults = Notification.DEFAULT_LIGHTS;
				notification.ledARGB = Color.BLUE;
				notification.ledOnMS = 5000; // 闪光时间，毫秒

				// 设置震动
				if (remindSet.getVibrate() == 1) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					// Vibration on and off durations come from preference "sharkID", read as an
					// int that defaults to whatever PreferencesUtils returns for a missing key.
					int sharkID = PreferencesUtils.getInt(context, "sharkID");
					long[] vibrate = { 0, sharkID, 200, sharkID };
					notification.vibrate = vibrate;
				}

				if (remindSet.getVoice() == 1) {
					notification.sound = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/"
							+ PreferencesUtils.getString(context, "musicName"));
				}
				Intent notificationIntent = new Intent("PendingIntentReceiver");
				notificationIntent.putExtra("PendingIntentType", PendingIntentChargeValue);
				PendingIntent contentItent = PendingIntent.getBroadcast(context, PublicConstant.MagonCarOutPendingIntent, notificationIntent, 0);

				notification.setLatestEventInfo(context, "车辆离开提醒", spaceNotification, contentItent);

				// Uses its own id, so exit notifications replace only earlier exit notifications.
				notificationManager.notify(PublicConstant.MagonCarOutPendingIntent, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void carOutRemindNotification(String spaceNotification) {
			try {
				if (carOutRemindNotificationRecord == 0) {
					carOutRemindNotificationRecord = HelperUtil.getCurrentLongTime();
				} else {
					if (HelperUtil.getCurrentLongTime() - carOutRemindNotificationRecord < 10) {
						return;
					}
					carOutRemindNotificationRecord = HelperUtil.getCurrentLongTime();
				}
				Notification notification = new Notification(R.drawable.msg_notice, spaceNotification, System.currentTimeMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;

				notification.defaults = Notification.DEFAULT_LIGHTS;
				// 设置显示灯光的颜色
				notification.ledARGB = Color.BLUE;
				notification.ledOnMS = 5000; // 闪光时间，毫秒
				// 振动
				if (remindSet.getVibrate() == 1) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					long[] vibrate = { 0, 100, 200, 300 };
					notification.vibrate = vibrate;
				}
				// The sound file name is read through the fragment's activity rather than the
				// receiver's context.
				if (remindSet.getVoice() == 1) {
					// 声音
					notification.sound = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/"
							+ PreferencesUtils.getString(getActivity(), "musicName"));
				}
				Intent notificationIntent = new Intent("PendingIntentReceiver");
				notificationIntent.putExtra("PendingIntentType", PendingIntentChargeValue);
				PendingIntent contentItent = PendingIntent.getBroadcast(context, PublicConstant.CAROUTIntent, notificationIntent, 0);
				notification.setLatestEventInfo(context, "收款成功提醒", spaceNotification, contentItent);
				// Payment notifications use CAROUTIntent as both the notification id and the
				// pending-intent request code.
				notificationManager.notify(PublicConstant.CAROUTIntent, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新UI线程
	 */
	private class ChargeLocalThread extends Thread {
		private String type;
		private String lock;

		public ChargeLocalThread(String type, String lock) {
			this.type = type;
			this.lock = lock;
		}

		public void run() {
			// Holding the shared lock for the whole build keeps two loaders from posting
			// interleaved rows to the handler.
			synchronized (lock) {
				try {
					// Evasion records come first, each with state "-1", followed by one row per
					// configured space.
					List<Charge> listTemp = new ArrayList<Charge>();
					List<Charge> evasionList=dao.queryEvasion();
					if(evasionList!=null&&evasionList.size()>0){
						for(int m=0;m<evasionList.size();m++){
							String spaces = evasionList.get(m).getSpaces();
							String plate = evasionList.get(m).getPlates();
							Charge model=new Charge();
							model.setSpaces(spaces);
							model.setPlates(plate);
							model.setSpacestate("-1");
							listTemp.add(model);
						}
					}
					List<String> listSpaces = dao.querySpaces(username);
					// size is the space count stored by the last refresh, falling back to the
					// database list length. If size is larger than the list, get throws, the catch
					// sends -1, and no rows are posted.
					int size = ConfigUtil.getSpacesAmount();
					if (size <= 0) {
						size = listSpaces.size();
					}
					Log.e("wwq","SIZE-----------size1=" + size);
					Log.e("wwq","SIZE-----------size2=" + listSpaces.size());
					for (int j = 0; j < size; j++) {
						String spaces = listSpaces.get(j).toString();

						Log.e("qqw", "---" + spaces);
						String spaceState =
						 dao.queryChargeSudoku(
						 spaces);

						String plate = 
						dao.queryPlateBySpaces(
						spaces);
						Log.e("wwq", spaceState + "\n ===========>> " + plate);
						// A space with no charge state in the database is shown with state "0".
						if (spaceState != null) {
							Charge model=new Charge();
							model.setSpaces(spaces);
							model.setSpacestate(spaceState);
							model.setPlates(plate);
							listTemp.add(model);
						} else {
							Charge model=new Charge();
							model.setSpaces(spaces);
							model.setSpacestate("0");
							model.setPlates(plate);
							listTemp.add(model);
						}
					}

					// charge_all_list is cleared here on the worker thread. The handler then
					// appends one row per message 3.
					if (listTemp.size() > 0) {
						if (charge_all_list.size() > 0) {
							charge_all_list.clear();
						}

						for (int i = 0; i < listTemp.size(); i++) {
							String spaces = listTemp.get(i).getSpaces();
							String spacestate = listTemp.get(i).getSpacestate();
							String type = listTemp.get(i).getType();
							String plate = listTemp.get(i).getPlates();
							
							String[] newMsg = { spaces, spacestate, type,plate };
							// obtainMessage takes a pooled Message already targeted at this
							// handler, so sendToTarget queues it there.
							Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.obj = newMsg;
							msg.sendToTarget();
						}
						// Queued after every row message, so the rebuild sees all rows. With no
						// rows at all, 1 clears the grid instead.
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					Log.e("jd", "ChargeFragment---" + e);
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}
	}

	// 上传操作日志线程
	private class WriteLogThread extends Thread {
		public void run() {
			try {
				// Posts a single operation-log entry, made of the user, stored password, time and
				// version code, to OperateURL as form parameters. The response is parsed only to
				// check that it is JSON.
				Gson gson = new Gson();
				HashMap<String, String> rawParams = new HashMap<String, String>();
				rawParams.put("username", dao.queryUserByNewTime().getUserName());
				rawParams.put("pass", PreferencesUtils.getString(ChargeFragment.this.getActivity(),"pass"));
				List<OpeLog> opeLogsList = new ArrayList<OpeLog>();
				OpeLog log = new OpeLog();
				log.setAction("收费员：" + dao.queryUserByNewTime().getUserName() + " 刷新车位时获取数据超过5秒");
				log.setTime(HelperUtil.printTime());
				log.setVersioncode("4.4");
				opeLogsList.add(log);
				rawParams.put("opelog", gson.toJson(opeLogsList).toString());
				String res = HelperUtil.PostRequest(OperateURL, rawParams);
				JSONObject js = new JSONObject(res);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * 刷新车位数据线程
	 * 
	 */
	private class ChargeRefreashThread extends Thread {
		/**
		 * Two server calls run in order: the space list first, then current charge records. Both
		 * are written to preferences and the database before the finally block triggers a local
		 * reload.
		 */
		public synchronized void run() {
			String Stime=HelperUtil.printTime();
			try {
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("username", username);
				String string = OkHttpURLResponse.FindRelParkings(params , getActivity().getApplicationContext());
				Log.e("jd", "yes");
				// An empty response returns early. The finally block still runs, so the dialog
				// closes and the grid reloads from the database.
				if (TextUtils.isEmpty(string)) {
					return;
				}
				Log.e("jd", "no");

				if (OkHttpURLResponse.IsExpire(string)) {
					handler.sendEmptyMessage(291);
				} else {

					Okhttp.showLog("ChargeFragmrnt----**********" + string);
					// The response nests JSON as strings: "data" is parsed again, and "parkinglot"
					// inside it is parsed once more.
					JSONObject data = new JSONObject(new JSONObject(string).getString("data"));
					String parkid = new JSONObject(data.getString("parkinglot")).getString("parkinglotno");
					PreferencesUtils.putString(getActivity(), "Parkinglotno", parkid);
					jsonArray = data.getJSONArray("parkings");
					// The number of spaces returned becomes the configured amount that
					// ChargeLocalThread and updateListFinishUI use.
					ConfigUtil.putSpacesAmount(jsonArray.length());
					if(jsonArray.length()>0){
						for(int i=0;i<jsonArray.length();i++){
							String spaces = jsonArray.optJSONObject(i).optString("no");
							String geo_state = jsonArray.optJSONObject(i).optString("geoState");
							Log.e("JOY","geo_state="+geo_state);
							// Each space's geoState is saved under a preference keyed by the bare
							// space number. "0" is stored when flagISNull reports false for it.
							if(!HelperUtil.flagISNull(geo_state)){
								geo_state = "0";
							}
							PreferencesUtils.putString(getActivity(), spaces, geo_state);
							// Pending notify flags are removed for every returned space; charge
							// records with state "4" add them back below.
							dao.delNotify(spaces);
						}
					}
					
					Map<String, Object> mp = new HashMap<String, Object>();
					mp.put("username", username);
					
					String res = OkHttpURLResponse.FindListCurrent(mp , getActivity().getApplicationContext());
					JSONObject js = new JSONObject(res);
					JSONArray jsonArray = js.getJSONArray("data");
					Okhttp.showLog("ChargeFragment--------" + jsonArray);
					
					// length() is never negative, so once the response parses, the local charge
					// table is always emptied and rebuilt. An empty array leaves it empty.
					if (jsonArray.length() >= 0) {
						dao.delCharge();
						int sizes = jsonArray.length();
						for (int i = 0; i < sizes; i++) {
							String spaces = jsonArray.optJSONObject(i).optString("spaces");
							String parkname = jsonArray.optJSONObject(i).optString("parkname");
							String plates = jsonArray.optJSONObject(i).optString("plates", "-- --");
							String photourl = jsonArray.optJSONObject(i).optString("photourl");
							String starttime = jsonArray.optJSONObject(i).optString("starttime");
							String endtime = jsonArray.optJSONObject(i).optString("endtime");
							String time = jsonArray.optJSONObject(i).optString("time");
							String totalfees = jsonArray.optJSONObject(i).optString("totalfees");
							String payway = jsonArray.optJSONObject(i).optString("payway");
							String id = jsonArray.optJSONObject(i).optString("id");
							// Per-space preferences are keyed by the space number plus a suffix,
							// such as "-recordid", "yueka", "card", "cardInfo", "platesType" and
							// "carType".
							PreferencesUtils.putString(getActivity(), spaces+"-recordid", id);
							String chargestate = jsonArray.optJSONObject(i).optString("chargestate");
							Log.e("qpwi", jsonArray.optJSONObject(i).optString("monthly"));
							// Monthly "1" stores "1", and an empty value stores "0". Any other
							// non-empty value leaves the previous preference unchanged.
							if (!TextUtils.isEmpty(jsonArray.optJSONObject(i).optString("monthly"))) {
								if (jsonArray.optJSONObject(i).optString("monthly").equals("1")) {
									PreferencesUtils.putString(getActivity(), spaces + "yueka",jsonArray.optJSONObject(i).optString("monthly"));
								}
							}else {
								PreferencesUtils.putString(getActivity(), spaces + "yueka", "0");
							}
							// Records in charge state "4" get a notify entry whose flag depends on
							// whether flagISNull reports true for photourl.
							if(chargestate.equals("4")){
								if(HelperUtil.flagISNull(photourl)){
									dao.insertNotify(spaces, "1");
								}else{
									dao.insertNotify(spaces, "0");
								}
							}
							String spacestate = jsonArray.optJSONObject(i).optString("spacestate");
							PreferencesUtils.getString(getActivity(), spaces + "c",spacestate);
							
							String bind=jsonArray.optJSONObject(i).optString("bind");
							// bind "0" clears the card flag and "1" sets it and saves the card id.
							// Any other value leaves both untouched.
							if(bind.equals("0")){
								PreferencesUtils.putBoolean(getActivity(),"card"+spaces, false);
							}else if(bind.equals("1")){
								PreferencesUtils.putBoolean(getActivity(),"card"+spaces, true);
								String cardID=jsonArray.optJSONObject(i).optString("cardid");
								PreferencesUtils.putString(getActivity(),"cardInfo"+spaces,cardID);
								// When flagISNull reports false for the card id, a stored plate
								// type of "111" or "112" is removed.
								if(!HelperUtil.flagISNull(cardID)){
									String platesType=jsonArray.optJSONObject(i).optString("type");
									PreferencesUtils.putString(getActivity(),"platesType"+spaces, platesType);
								}else{
									String platesType=PreferencesUtils.getString(getActivity(),"platesType"+spaces);
									if(!TextUtils.isEmpty(platesType)){
										if(platesType.equals("111")||platesType.equals("112")){
											PreferencesUtils.removeKey(getActivity(), "platesType"+spaces);
										}
									}
								}
							}
							String ctype=jsonArray.optJSONObject(i).optString("ctype");
							// Only ctype "1" stores 1; "0", empty and any other value store 0.
							if(ctype.equals("0")){
								PreferencesUtils.putInt(getActivity(),"carType"+spaces, 0);
							}else if(ctype.equals("1")){
								PreferencesUtils.putInt(getActivity(),"carType"+spaces, 1);
							}else{
								PreferencesUtils.putInt(getActivity(),"carType"+spaces, 0);
							}
							
							// Start and end times are converted with HelperUtil.StrToDate before
							// the record is written.
							dao.chargeRefreash("",id, parkname, spaces, totalfees, plates, time, spacestate, chargestate, HelperUtil.StrToDate(starttime),HelperUtil.StrToDate(endtime), photourl,payway);
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("jd", "e :" + e);
				e.printStackTrace();
			} finally {
				// 关闭刷新对话框
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// 加载更新UI
				handler.sendEmptyMessage(2);
				handler.sendEmptyMessage(272);
			}
			String Etime=HelperUtil.printTime();
			Date Edate=HelperUtil.StringConvertDate(Etime);
			Date Sdate=HelperUtil.StringConvertDate(Stime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(Sdate);
			calendar.add(Calendar.SECOND,5);
			Date Sdate2=calendar.getTime();
			if(Edate.compareTo(Sdate2)>0){
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate and are removed together here.
		if (charge_Reviver != null) {
			getActivity().unregisterReceiver(charge_Reviver);
		}
		if (carRecevier != null) {
			getActivity().unregisterReceiver(carRecevier);
		}
	}

	public class Charge_Reviver extends BroadcastReceiver {
		private String QRResult;

		public void onReceive(Context context, Intent intent) {
			// Three update actions all just start a full server refresh, and each overwrites
			// chargeRefreashThread with the new thread.
			if (intent.getAction().equals("AppointmentUpdateReceiver")) {
				Log.e("xu", "收到广播111111");
				chargeRefreashThread = new ChargeRefreashThread();
				chargeRefreashThread.start();
			}

			if (intent.getAction().equals("ChargeListUpdateReceiver")) {
				Log.e("xu", "收到广播22");
				chargeRefreashThread = new ChargeRefreashThread();
				chargeRefreashThread.start();
			}

			if (intent.getAction().equals("ChargeList_Receiver")) {
				System.out.println("收到广播11");
				chargeRefreashThread = new ChargeRefreashThread();
				chargeRefreashThread.start();
			}
			// A scanned code is checked against the server on a background thread.
			if (intent.getAction().equals("BarCodeReceiver")) {
				Log.e("qreee", "收到");
				String barcodenumber = intent.getStringExtra("barcodenumber");
				qrScan QR = new qrScan(barcodenumber);
				QR.start();
			}
			// Push-driven refreshes only run when the pushed park name equals preference
			// "parkNameThen"; an empty name is ignored.
			if (intent.getAction().equals("ChargeListUpdateReceiverCarInOut")) {
				String name = intent.getStringExtra("parkName");
				if (!TextUtils.isEmpty(name)) {
					if (name.equals(PreferencesUtils.getString(getActivity(), "parkNameThen"))) {
						chargeRefreashThread = new ChargeRefreashThread();
						chargeRefreashThread.start();
					}
				}
			}
			// Redraws the grid and cancels the alarm for the space named in the "spaces" extra, if
			// any.
			if (intent.getAction().equals("action.takephoto.tips")) {
				try {
					if (charge_all_adapter != null) {
						charge_all_adapter.notifyDataSetChanged();
					}
					if (intent.hasExtra("spaces")) {
						String spaces = intent.getStringExtra("spaces");
						RFCAApplication.getInstance().cancelAlarm(spaces);
					}
				} catch (Exception e) {
				}
			}
		}

		private class qrScan extends Thread {
			String qrResult;

			private qrScan(String qrResults) {
				this.qrResult = qrResults;
			}

			public void run() {
				try {
					Map<String, Object> s = new HashMap<String, Object>();
					s.put("qrcode", qrResult);
					QRResult = OkHttpURLResponse.QRCodeUse(s, getActivity());
					JSONObject js = new JSONObject(QRResult);
					// Only errno "200" opens the details screen, which receives the raw response
					// as "res"; other results and failures are only logged.
					if (js.getString("errno").equals("200")) {
						Intent in = new Intent(getActivity(), QRChargeDetailsActivity.class);
						in.putExtra("res", QRResult);
						Log.e("qreee", QRResult);
						startActivity(in);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("qreee", e + "ooo");
				}
			}
		}

	}

}
