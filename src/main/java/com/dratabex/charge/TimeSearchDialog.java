/*
 * Lets the user pick a start and end time and lists the charge records the server returns for that
 * span. Touching either time field opens a wheel picker dialog; confirming it, or pulling the list
 * to refresh, interrupts any running ChargeThread and starts a new one with both times. The thread
 * fetches and parses the response off the UI thread, then posts numbered messages to the handler.
 * The handler clears the shared lists (99), appends each row (3), and finally copies the rows into
 * the adapter's list and redraws (0), or shows the empty (1), error (-1) or login-expired (291)
 * state.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.LoginActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.adapter.ChargeSearchAdapter;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.listview.CustomListView;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.JudgeDate;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.ScreenInfo;
import com.dratabex.util.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.AlertDialogOther;
import utiles.OkHttpURLResponse;
import utiles.Okhttp;

public class TimeSearchDialog extends Activity implements CustomListView.OnLoadListener, View.OnClickListener,
		CustomListView.OnRefreshListener {
	private RelativeLayout back_layout;
	private TextView et_startTime, et_endTime;
	private Button time_dialog_btnCancel;
	private JSONArray jsonArray;
	private SharedPreferences sharedPreferences;
	private static String ChargeTimeList = null;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private CustomListView charge_listView;
	private RFCADao dao;
	private ChargeSearchAdapter charge_adapter;
	private WheelMain wheelMain;
	/**
	 * Rows of the current query, appended one per message 3 and cleared by message 99; it is
	 * static, so it is shared by every instance and re-created in onCreate.
	 */
	private static List<Charge> charge_list;
	/**
	 * Holds one row index per received row; its size is what setResultSize receives when a query
	 * completes.
	 */
	private List<String> charge_slide_list;
	/**
	 * The list the adapter draws from; it changes only when updateListFinishUI refills it or
	 * updateNoUI clears it.
	 */
	private static List<Charge> charge_ui_list;
	/**
	 * The request sends PAGE_NUMBER + 1, so the value 0 asks for page "1"; it also chooses between
	 * the refresh and load-more branches of the UI updates.
	 */
	private int PAGE_NUMBER = 0;
	private ArrayList<String> parkIDs = new ArrayList<>();
	private boolean chargeway = true;
	private ArrayList<Charge> evationList = new ArrayList<>();
	/**
	 * Holds the latest query; each new query interrupts it first, so only the newest thread keeps
	 * posting rows.
	 */
	private ChargeThread chargeThread;
	private boolean ifQury = true;
	private RelativeLayout load_progressbar_layout;// 加载框
	private String username;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_time_list_dialog);
		// -1 is MATCH_PARENT, so the dialog-styled window fills the screen in both directions.
		getWindow().setLayout(-1, -1);
		ExitApplication.addActivity(this);
		sharedPreferences = getSharedPreferences("rfca_config", MODE_PRIVATE);
		ChargeTimeList = OkHttpURLResponse.getServerAddress() + HttpURLUtil.ChargeTimeList;
		back_layout = (RelativeLayout) findViewById(R.id.charge_time_back);
		et_startTime = (TextView) findViewById(R.id.time_search_startTime);
		et_endTime = (TextView) findViewById(R.id.time_search_endTime);
		time_dialog_btnCancel = (Button) findViewById(R.id.time_dialog_btnCancel);
		charge_listView = (CustomListView) findViewById(R.id.charge_list);
		load_progressbar_layout = (RelativeLayout) findViewById(R.id.list_load_id);
		dao = RFCAApplication.instance.getRfcaDao();
		// The user name is read once here and reused for every query and for the log entry written
		// in onDestroy.
		username = dao.queryUserByNewTime().getUserName();
		time_dialog_btnCancel.setOnClickListener(this);
		charge_list = new ArrayList<Charge>();
		charge_ui_list = new ArrayList<Charge>();
		charge_slide_list = new ArrayList<String>();
		// The adapter is bound to charge_ui_list, not charge_list, so incoming rows stay hidden
		// until message 0 copies them over.
		charge_adapter = new ChargeSearchAdapter(this, charge_ui_list);
		charge_listView.setOnLoadListener(this);
		charge_listView.setOnRefreshListener(this);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Both fields start at the same current minute; no query runs until a picker is confirmed
		// or the list is refreshed.
		String dateString = sdf.format(calendar.getTime());
		et_startTime.setText(dateString);
		et_endTime.setText(dateString);
		et_startTime.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN opens a picker, so one gesture opens one dialog; the listener
				// returns false, so the touch still reaches the view's other handlers.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					LayoutInflater inflater = LayoutInflater.from(TimeSearchDialog.this);
					final View timepickerview = inflater.inflate(R.layout.timepicker, null);
					ScreenInfo screenInfo = new ScreenInfo(TimeSearchDialog.this);
					wheelMain = new WheelMain(timepickerview, true);
					wheelMain.screenheight = screenInfo.getHeight();
					String time = et_startTime.getText().toString();
					Calendar calendar = Calendar.getInstance();
					// Text that fails the pattern check, or fails to parse, leaves the calendar at
					// the current time, so the picker opens at now.
					if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
						try {
							calendar.setTime(sdf.parse(time));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					int year = calendar.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based and is passed to the picker unchanged.
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DATE);
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					System.out.println(hour + "hour" + minute + "minute===================");
					// 时间选择
					wheelMain.initDateTimePicker(year, month, day, hour, minute);
					new android.app.AlertDialog.Builder(TimeSearchDialog.this).setTitle(
							"选择时间").setView(timepickerview).
					setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// wheelMain is the field, which holds the picker built on the most
							// recent touch, the one this dialog shows.
							et_startTime.setText(wheelMain.getTime());
							back_layout.setBackgroundColor(getResources().getColor(android.R.color.white));
							// Interrupting the old query makes it stop posting rows at its next
							// row check, so the list fills only from the newest range.
							if (chargeThread != null) {
								chargeThread.interrupt();
							}
							chargeThread = new ChargeThread(wheelMain.getTime(), et_endTime.getText().toString());
							chargeThread.start();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).
					show();
				}
				return false;
			}

		});
		et_endTime.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					LayoutInflater inflater = LayoutInflater.from(TimeSearchDialog.this);
					final View timepickerview = inflater.inflate(R.layout.timepicker, null);
					ScreenInfo screenInfo = new ScreenInfo(TimeSearchDialog.this);
					wheelMain = new WheelMain(timepickerview, true);
					wheelMain.screenheight = screenInfo.getHeight();
					String time = et_endTime.getText().toString();
					Calendar calendar = Calendar.getInstance();
					if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
						try {
							calendar.setTime(sdf.parse(time));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DATE);
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					wheelMain.initDateTimePicker(year, month, day, hour, minute);
					new android.app.AlertDialog.Builder(TimeSearchDialog.this).setTitle(
							"选择时间").setView(timepickerview).
					setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							et_endTime.setText(wheelMain.getTime());
							back_layout.setBackgroundColor(getResources().getColor(android.R.color.white));
							// Only the end-time picker shows the progress layout; updateYesUI,
							// updateNoUI and updateCatch are what hide it again.
							load_progressbar_layout.setVisibility(View.VISIBLE);
							if (chargeThread != null) {
								chargeThread.interrupt();
							}
							chargeThread = new ChargeThread(et_startTime.getText().toString(), wheelMain.getTime());
							chargeThread.start();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).
					show();
				}
				return false;
			}

		});

	}

	/**
	 * Runs one time-range query per instance; results reach the UI only as handler messages,
	 * posted in the order the handler must process them.
	 */
	private class ChargeThread extends Thread {
		private String startime;
		private String endtime;

		public ChargeThread(String startime, String endtime) {
			this.startime = startime;
			this.endtime = endtime;
		}

		@Override
		public void run() {
			try {
				// Replaced here on the worker thread; message 99 then clears it again on the UI
				// thread before any row arrives.
				charge_slide_list = new ArrayList<>();
				Map<String, Object> map = new HashMap<>();
				map.put("pagenumber", String.valueOf(PAGE_NUMBER + 1));
				// Both times go through HelperUtil.StrToRepalce and get "00" appended before they
				// are sent.
				map.put("beginTime", HelperUtil.StrToRepalce(startime) + "00");
				map.put("endTime", HelperUtil.StrToRepalce(endtime) + "00");
				map.put("username", username);
				Okhttp.showLog("TimeSearchDialog" + HelperUtil.StrToRepalce(startime) + "````" + HelperUtil.StrToRepalce(endtime));
				// Sent before the blocking request, so the lists are cleared before any row
				// message; the handler processes messages in the order they were sent.
				handler.sendEmptyMessage(99);
				String resOk = OkHttpURLResponse.ByTime(map, TimeSearchDialog.this.getApplicationContext());
				// Message 291 only queues the expiry dialog; parsing of the same response
				// continues below.
				if (OkHttpURLResponse.IsExpire(resOk)) {
					handler.sendEmptyMessage(291);
				}
				Okhttp.showLog("TimeSearchDialog" + resOk);
				// A body that is not JSON, or that has no "data" array, throws and ends in message
				// -1.
				JSONObject js = new JSONObject(resOk);
				jsonArray = js.getJSONArray("data");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// a newer query has started: its rows alone are listed
						if (isInterrupted()) {
							// Returning here also skips message 0, so an interrupted query never
							// rebuilds the adapter's list.
							return;
						}
						String id = jsonArray.optJSONObject(i).optString("id");
						String parkname = jsonArray.optJSONObject(i).optString("parkname");
						// The parking-lot ID is looked up for each row, falls back to the
						// "Parkinglotno" preference when the lookup gives null, and is appended to
						// parkIDs, which is never cleared.
						String parklotID = dao.queryParklotIDByUsername(dao.queryUserByNewTime().getUserName());
						if (parklotID == null) {
							parklotID = PreferencesUtils.getString(TimeSearchDialog.this, "Parkinglotno");
						}
						parkIDs.add(parklotID);
						String spaces = jsonArray.optJSONObject(i).optString("spaces");
						// The fee is divided by 100, so "250" becomes 2.5 and the string "2.5"; an
						// empty or non-numeric value throws NumberFormatException and leads to
						// message -1.
						String totalfees = Double.parseDouble(jsonArray.optJSONObject(i).optString("totalfees")) / 100 + "";
						String plates = jsonArray.optJSONObject(i).optString("plates");
						String time = jsonArray.optJSONObject(i).optString("time");
						String spacestate = jsonArray.optJSONObject(i).optString("spacestate");
						String chargestate = jsonArray.optJSONObject(i).optString("chargestate");
						String starttime = jsonArray.optJSONObject(i).optString("starttime");
						String endtime = jsonArray.optJSONObject(i).optString("endtime");
						String photourl = jsonArray.optJSONObject(i).optString("photourl");
						String payway = jsonArray.optJSONObject(i).optString("payway");
						// The order must match the indexes read in case 3 of the handler; the last
						// element is the row index as a string.
						String[] newMsg = new String[] { id, parkname, spaces, totalfees, plates, time, spacestate,
								chargestate, photourl, payway, starttime, endtime, String.valueOf(i) };
						Message message = handler.obtainMessage();
						message.what = 3;
						message.obj = newMsg;
						message.sendToTarget();
					}
					// Sent once after all rows, so the visible list is rebuilt once per query
					// rather than once per row.
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so every
	 * handleMessage call runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 99:
				charge_list.clear();
				charge_slide_list.clear();
				break;
			case 0:
				updateListFinishUI();
				updateYesUI();
				break;
			case 1:
				updateNoUI();
				break;
			case 3:
				// Each row arrives as a 13-string array, which is unpacked positionally into
				// updateAdd.
				String[] newmsg = (String[]) msg.obj;
				/***
				 * ID,PARKNAME,SPACES,TOTALFEES,PLATES,TIME,SPACESTATE,CHARGESTATE,PHOTOURL,PAYWAY,STARTTIME,ENDTIME,i
				 * 
				 */
				updateAdd(newmsg[0], newmsg[1], newmsg[2], newmsg[3], newmsg[4], newmsg[5], newmsg[6], newmsg[7], newmsg[8],
						newmsg[9], newmsg[10], newmsg[11], newmsg[12]);
				break;
			case -1:
				updateCatch();
				break;
			case 291:
				// Cancel just closes the dialog; confirm opens the login screen and finishes this
				// activity.
				new AlertDialogOther(TimeSearchDialog.this).builder().setTitle("登录过期").setMsg("身份验证过期请重新登录")
						.setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(TimeSearchDialog.this, LoginActivity.class));
								finish();
							}
						}).show();
				break;
			}
		};
	};

	/**
	 * Appends one row and its index; the Charge constructor receives endtime for each of its last
	 * three arguments.
	 */
	private void updateAdd(String id, String parkname, String spaces, String totalfees, String plates, String time,
			String spacestate, String chargestate, String photourl, String payway, String starttime, String endtime, String i) {
		charge_list.add(new Charge(id, parkname, spaces, totalfees, plates, time, spacestate, chargestate, photourl, payway,
				starttime, endtime, endtime, endtime));
		charge_slide_list.add(i);
	}

	/**
	 * Copies every non-null row of charge_list into new Charge objects in charge_ui_list, after
	 * clearing the old contents; any exception is only logged.
	 */
	private void updateListFinishUI() {
		try {
			if (charge_ui_list.size() > 0) {
				charge_ui_list.clear();
			}
			for (int ui = 0; ui < charge_list.size(); ui++) {
				if (charge_list.get(ui) != null) {
					Charge charge = charge_list.get(ui);
					charge_ui_list.add(new Charge(charge.getId(), charge.getParkname(), charge.getSpaces(), charge
							.getTotalfees(), charge.getPlates(), charge.getTime(), charge.getSpacestate(), charge
							.getChargestate(), charge.getPhotourl(), charge.getPayway(), charge.getStarttime(), charge
							.getEndtime(), charge.getEndtime(), charge.getEndtime()));
				}
			}
		} catch (Exception e) {
			Log.e("JOY", "55555555" + e);
		}
	}

	private void updateYesUI() {
		try {
			// PAGE_NUMBER is private and is only ever set to 0 in this class, so this branch is
			// always the one taken.
			if (PAGE_NUMBER == 0) {
				charge_listView.setResultSize(charge_slide_list.size());
				charge_listView.onRefreshComplete();
				if (charge_adapter != null) {
					charge_listView.requestLayout();
					load_progressbar_layout.setVisibility(View.GONE);
					charge_listView.setVisibility(View.VISIBLE);
					// Setting the adapter again, rather than only notifying it, makes the list
					// redraw from its first row.
					charge_listView.setAdapter(charge_adapter);
				}
			} else {
				charge_listView.setResultSize(charge_slide_list.size());
				charge_listView.onLoadComplete();
				if (charge_adapter != null) {
					charge_listView.requestLayout();
					charge_adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			Log.e("JOY", "666666" + e);
		}
	}

	/**
	 * Handles an empty "data" array: it hides the progress layout and then either ends a load-more
	 * or clears the visible rows.
	 */
	private void updateNoUI() {
		try {
			if (load_progressbar_layout != null) {
				load_progressbar_layout.setVisibility(View.GONE);
			}

			if (PAGE_NUMBER > 0) {
				charge_listView.setResultSize(1);
				charge_listView.onLoadComplete();
				if (charge_adapter != null) {
					charge_listView.requestLayout();
					charge_adapter.notifyDataSetChanged();
				}
			} else {
				// On a first page with no results, the previous query's rows are cleared and the
				// adapter is set again, so stale rows do not stay on screen.
				if (charge_ui_list.size() > 0) {
					charge_ui_list.clear();
				}
				charge_listView.setResultSize(0);
				charge_listView.onRefreshComplete();
				charge_listView.setAdapter(charge_adapter);
			}
		} catch (Exception e) {
			Log.e("JOY", "77777" + e);
		}
	}

	private void updateCatch() {
		try {
			// Only a refresh needs completing on failure; the progress layout is hidden.
			load_progressbar_layout.setVisibility(View.GONE);
			if (PAGE_NUMBER == 0) {
				charge_listView.onRefreshComplete();
			}
		} catch (Exception e) {
			Log.e("JOY", "88888" + e);
		}
	}

	@Override
	public void onLoad() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HelperUtil.TotastShow("已加载全部", TimeSearchDialog.this.getApplication());
				charge_listView.onLoadComplete();
			}
		});
	}

	@Override
	public void onDestroy() {
		// The running query is interrupted, and an operation-log entry is written with the user
		// name, a "time range query" label and the app's version code.
		super.onDestroy();
		if (chargeThread != null) {
			chargeThread.interrupt();
		}
		dao.opelogInsert(username, "时间段查询", HelperUtil.getVersionCode(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_dialog_btnCancel:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (chargeThread != null) {
			chargeThread.interrupt();
		}
		PAGE_NUMBER = 0;
		chargeThread = new ChargeThread(et_startTime.getText().toString(), et_endTime.getText().toString());
		chargeThread.start();
	}
}
