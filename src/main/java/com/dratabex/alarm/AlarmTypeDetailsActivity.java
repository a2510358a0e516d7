/*
 * Shows the alarms of one alarm type, taken from the "alarmType" extra, in one of two lists: the
 * full list when the "status" extra is "0", the pending list otherwise. Pages are read from the
 * local database on an AlarmLocal_Thread, which posts each row and then a result code to the
 * main-thread handler. The handler appends the rows to alarm_pend_list or alarm_all_list, copies
 * that list into the adapter's list and redraws. A pull-to-refresh runs AlarmThread, which posts
 * to the server, stores the returned rows through the DAO and then asks the handler for a fresh
 * local read. PAGE_NUMBER, alarm_onload_tab and alarm_slide_list are shared by the loader threads
 * and the handler, and loadGeneration lets the handler drop messages from any loader but the
 * newest.
 */
package com.dratabex.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.alarm.adapter.AlarmAdapter;
import com.dratabex.alarm.model.Alarm;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.listview.CustomListView;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import utiles.OkHttpURLResponse;

/**
 * Serves as the load-more, refresh and item-click listener for both CustomListViews; onCreate and
 * onResume make only the list chosen by alarm_onload_tab visible.
 */
public class AlarmTypeDetailsActivity extends Activity implements CustomListView.OnLoadListener, View.OnClickListener, CustomListView.OnRefreshListener {
	private CustomListView alarm_all_listview, alarm_pend_listview;

	private Button btnBack;

	/**
	 * Written by AlarmThread from the server reply and read only inside that thread's run.
	 */
	private JSONArray jsonArray;

	/**
	 * Full URL of the alarm list service, built in onCreate from the server address; being static,
	 * it is shared by every instance of this activity.
	 */
	private static String AlarmList = null;

	private String username;

	private SharedPreferences sharedPreferences;

	private RFCADao dao;

	private ProgressBar load_progressbar;

	/**
	 * Replaced with a new list at the start of each loader thread's run, then filled on the main
	 * thread with one entry per row of the current page, so its size is the row count of the
	 * latest page; a page of 7 rows gives 7, which updateYesUI passes to setResultSize.
	 */
	private List<String> alarm_slide_list;

	// 第一次启动进度条
	private RelativeLayout load_progressbar_first;

	/**
	 * Each adapter is bound to the matching *_ui_list and never to the data list, so rows can be
	 * appended to the data list while the view still shows the last copy.
	 */
	private AlarmAdapter alarm_pend_Adapter, alarm_all_Adapter;

	private Alarm_Receiver alarm_Receiver;

	private IntentFilter intentFilter;

	private String alarmType;


	/**
	 * Rows gathered from every page loaded so far for the pending tab; message 4 empties it before
	 * the rows of a new page 0 arrive.
	 */
	private List<Alarm> alarm_pend_list = new ArrayList<Alarm>();

	/**
	 * Copy of alarm_pend_list that backs alarm_pend_Adapter, rebuilt in full by updateListFinishUI
	 * after each page that has rows.
	 */
	private List<Alarm> alarm_pend_ui_list = new ArrayList<Alarm>();

	/**
	 * Same role as alarm_pend_list, for the full list.
	 */
	private List<Alarm> alarm_all_list = new ArrayList<Alarm>();

	/**
	 * Same role as alarm_pend_ui_list, backing alarm_all_Adapter.
	 */
	private List<Alarm> alarm_all_ui_list = new ArrayList<Alarm>();

	private TextView tvtitile;

	private AlarmThread alarmThread;

	private AlarmLocal_Thread alarmLocal_Thread;

	private String status;

	/**
	 * PAGE_NUMBER is the page index passed to the DAO: it is 0 after create, refresh, resume and
	 * broadcast, and each onLoad raises it by one. MainFrameOnclickCount lets message 6 start only
	 * one reload until onResume sets it back to 0.
	 */
	private int PAGE_NUMBER = 0, MainFrameOnclickCount = 0;

	/**
	 * 1 selects the pending list and 0 the full list; the same value, as a string, is sent to the
	 * DAO and the server as the list type.
	 */
	private int alarm_onload_tab = 1;

	/**
	 * Numbers each AlarmLocal_Thread as it is created on the main thread. The handler drops row
	 * and result messages from any loader but the newest.
	 */
	private int loadGeneration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_type_details);
		ExitApplication.addActivity(this);

		sharedPreferences = this.getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
		AlarmList = OkHttpURLResponse.getServerAddress() + HttpURLUtil.AlarmList;
		dao = RFCAApplication.instance.getRfcaDao();
		// username is the name on the record returned by queryUserByNewTime; it is used for the
		// server request and to look up the park IDs for local queries.
		this.username = dao.queryUserByNewTime().getUserName();

		alarm_Receiver = new Alarm_Receiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("AlarmListUpdateReceiver");
		// Only broadcasts from senders holding ReceiverConstant.APP_BROADCAST reach
		// alarm_Receiver, and it stays registered until onDestroy.
		this.registerReceiver(alarm_Receiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);

		this.status = this.getIntent().getStringExtra("status");
		this.alarmType = this.getIntent().getStringExtra("alarmType");

		// 警报控件
		this.alarm_all_listview = (CustomListView) findViewById(R.id.alarm_all_listview_id);
		this.alarm_pend_listview = (CustomListView) findViewById(R.id.alarm_pend_listview_id);
		this.tvtitile = (TextView) this.findViewById(R.id.alarm);
		this.load_progressbar = (ProgressBar) this.findViewById(R.id.list_load_id);
		this.load_progressbar_first = (RelativeLayout) this.findViewById(R.id.list_first_load_id);
		this.btnBack = (Button) this.findViewById(R.id.alarm_type_details_btnBack);

		this.tvtitile.setText(this.alarmType);

		// 警报处理中
		alarm_pend_Adapter = new AlarmAdapter(this, alarm_pend_ui_list);
		this.alarm_pend_listview.setOnLoadListener(this);
		this.alarm_pend_listview.setOnRefreshListener(this);

		// 全部警报
		alarm_all_Adapter = new AlarmAdapter(this, alarm_all_ui_list);
		this.alarm_all_listview.setOnLoadListener(this);
		this.alarm_all_listview.setOnRefreshListener(this);

		this.btnBack.setOnClickListener(this);

		// status.equals throws if the "status" extra is missing, so callers must supply it. Both
		// branches reset to page 0 and start a local load for the chosen tab.
		if (status.equals("0")) {
			this.alarm_onload_tab = 0;
			if (alarm_all_ui_list.size() == 0) {
				this.load_progressbar_first.setVisibility(View.VISIBLE);
			} else {
				this.load_progressbar_first.setVisibility(View.GONE);
				this.alarm_all_listview.setResultSize(alarm_all_ui_list.size());
				this.alarm_all_listview.setAdapter(this.alarm_all_Adapter);
			}
			this.load_progressbar.setVisibility(View.VISIBLE);
			this.alarm_all_listview.setVisibility(View.VISIBLE);
			this.alarm_pend_listview.setVisibility(View.GONE);
			this.PAGE_NUMBER = 0;
			if (alarmLocal_Thread != null) {
				alarmLocal_Thread.interrupt();
			}
			alarmLocal_Thread = new AlarmLocal_Thread("0");
			alarmLocal_Thread.start();

		} else {
			this.alarm_onload_tab = 1;
			this.load_progressbar.setVisibility(View.VISIBLE);
			if (alarm_pend_ui_list.size() == 0) {
				this.load_progressbar_first.setVisibility(View.VISIBLE);
			} else {
				this.load_progressbar_first.setVisibility(View.GONE);
				this.alarm_pend_listview.setResultSize(alarm_pend_ui_list.size());
				this.alarm_pend_listview.setAdapter(this.alarm_pend_Adapter);
			}
			this.alarm_all_listview.setVisibility(View.GONE);
			this.alarm_pend_listview.setVisibility(View.VISIBLE);
			this.PAGE_NUMBER = 0;
			if (alarmLocal_Thread != null) {
				alarmLocal_Thread.interrupt();
			}
			alarmLocal_Thread = new AlarmLocal_Thread("1");
			alarmLocal_Thread.start();
		}

		// A tap opens AlarmItemActivity with the tapped alarm's fields, the current page and the
		// status extra. The row is read at position - 1, so position 0 asks for index -1, which
		// throws and is swallowed by the empty catch, while a position equal to the list size maps
		// to the last row.
		alarm_pend_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (alarm_pend_ui_list.size() != 0) {
						if (position <= alarm_pend_ui_list.size()) {
							HelperUtil.cancelAlarmpNotificationManager(AlarmTypeDetailsActivity.this);

							if (alarm_pend_ui_list.get((int) (position - 1)) != null) {
								Alarm mMap = alarm_pend_ui_list.get((int) (position - 1));

								Intent intentTemp = new Intent(AlarmTypeDetailsActivity.this, AlarmItemActivity.class);

								intentTemp.putExtra("parkname", mMap.getParkname());
								intentTemp.putExtra("subject", mMap.getSubject());
								intentTemp.putExtra("time", mMap.getTime());
								intentTemp.putExtra("content", mMap.getContent());
								intentTemp.putExtra("id", mMap.getId());
								intentTemp.putExtra("state", mMap.getState());
								// Sent as a string, for example "2" after two onLoad calls.
								intentTemp.putExtra("pagenumber", String.valueOf(PAGE_NUMBER));
								intentTemp.putExtra("status", status);

								startActivity(intentTemp);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							}
						}
					}
				} catch (Exception e) {

				}
			}
		});

		// Works like the pending-list handler but reads alarm_all_ui_list.
		alarm_all_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (alarm_all_ui_list.size() != 0) {
						if (position <= alarm_all_ui_list.size()) {
							HelperUtil.cancelAlarmpNotificationManager(AlarmTypeDetailsActivity.this);

							if (alarm_all_ui_list.get((int) (position - 1)) != null) {
								Alarm mMap = alarm_all_ui_list.get((int) (position - 1));

								Intent intentTemp = new Intent(AlarmTypeDetailsActivity.this, AlarmItemActivity.class);

								intentTemp.putExtra("parkname", mMap.getParkname());
								intentTemp.putExtra("subject", mMap.getSubject());
								intentTemp.putExtra("time", mMap.getTime());
								intentTemp.putExtra("content", mMap.getContent());
								intentTemp.putExtra("id", mMap.getId());
								intentTemp.putExtra("state", mMap.getState());
								intentTemp.putExtra("pagenumber", String.valueOf(PAGE_NUMBER));
								intentTemp.putExtra("status", status);

								startActivity(intentTemp);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							}
						}
					}
				} catch (Exception e) {

				}
			}
		});

		if (alarmLocal_Thread == null) {
			alarmLocal_Thread = new AlarmLocal_Thread(String.valueOf(alarm_onload_tab));
			alarmLocal_Thread.start();
		}

	}

	/**
	 * If onLoad moved past page 0, returning to this screen reloads from page 0, so the list
	 * shrinks back to its first page; on the resume that follows onCreate, PAGE_NUMBER is 0 and no
	 * second load starts. Then it shows the current tab's cached copy, or the first-load spinner
	 * when the copy is empty.
	 */
	@Override
	public void onResume() {
		super.onResume();
		boolean pageMoved = PAGE_NUMBER > 0;
		PAGE_NUMBER = 0;
		// Resetting the counter lets message 6 start one more reload.
		MainFrameOnclickCount = 0;
		if (pageMoved) {
			if (alarmLocal_Thread != null) {
				alarmLocal_Thread.interrupt();
			}
			alarmLocal_Thread = new AlarmLocal_Thread(String.valueOf(alarm_onload_tab));
			alarmLocal_Thread.start();
		}
		if (this.alarm_onload_tab == 1) {
			if (this.alarm_pend_ui_list.size() == 0) {
				this.load_progressbar_first.setVisibility(View.VISIBLE);
			} else {
				this.load_progressbar_first.setVisibility(View.GONE);
				this.alarm_pend_listview.setResultSize(alarm_pend_ui_list.size());
				// The adapter is attached only when the view has none yet; later resumes only
				// notify it of changes.
				synchronized (this.alarm_pend_Adapter) {
					if (this.alarm_pend_listview.getAdapter() == null) {
						this.alarm_pend_listview.setAdapter(this.alarm_pend_Adapter);
					} else {
						this.alarm_pend_Adapter.notifyDataSetChanged();
					}
				}
			}
			this.alarm_all_listview.setVisibility(View.GONE);
			this.alarm_pend_listview.setVisibility(View.VISIBLE);
		} else {
			if (this.alarm_all_ui_list.size() == 0) {
				this.load_progressbar_first.setVisibility(View.VISIBLE);
			} else {
				this.load_progressbar_first.setVisibility(View.GONE);
				this.alarm_all_listview.setResultSize(alarm_all_ui_list.size());
				synchronized (this.alarm_all_Adapter) {
					if (this.alarm_all_listview.getAdapter() == null) {
						this.alarm_all_listview.setAdapter(this.alarm_all_Adapter);
					} else {
						this.alarm_all_Adapter.notifyDataSetChanged();
					}
				}
			}
			this.alarm_all_listview.setVisibility(View.VISIBLE);
			this.alarm_pend_listview.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the DAO and interrupts any server refresh in progress; a local loader that is already
	 * running is not interrupted here.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (dao != null) {
			dao.close();
		}

		System.out.println("alarm---all" + alarm_all_list.size() + "pend" + alarm_pend_list.size());
		System.out.println("alarmonpause------");
		if (alarmThread != null) {
			alarmThread.interrupt();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button and the hardware back key both start MainFragmentActivity with a
		// slide-right animation and finish this activity.
		case R.id.alarm_type_details_btnBack:
			try {
				startActivity(new Intent(AlarmTypeDetailsActivity.this, MainFragmentActivity.class));
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}

	/**
	 * Moves to the next page and starts a new local loader for it; that page's rows are appended
	 * to the tab's data list, because message 4 clears the data list only for page 0. The old
	 * loader may still post after its interrupt, but the new loader's higher generation makes the
	 * handler discard those messages.
	 */
	@Override
	public void onLoad() {
		PAGE_NUMBER += 1;

		if (alarmLocal_Thread != null) {
			alarmLocal_Thread.interrupt();
		}
		alarmLocal_Thread = new AlarmLocal_Thread(String.valueOf(alarm_onload_tab));
		synchronized (alarmLocal_Thread) {
			alarmLocal_Thread.start();
		}
	}

	/**
	 * A refresh goes to the server first: it resets to page 0 and starts AlarmThread, whose
	 * message 2 then starts the local loader that refills the list.
	 */
	@Override
	public void onRefresh() {
		if (alarmThread != null) {
			alarmThread.interrupt();
		}
		this.PAGE_NUMBER = 0;
		alarmThread = new AlarmThread(String.valueOf(alarm_onload_tab));
		synchronized (alarmThread) {
			alarmThread.start();
		}
	}

	/**
	 * 向列表添加数据
	 */
	private void updateListAd(String parkname, String time, String type, String content, String id, String status, String i) {

		// Called for each message 3. It appends the row to the current tab's data list and the
		// row's index within its page to alarm_slide_list; the status parameter hides the field,
		// so the row keeps its own state.
		if (this.alarm_onload_tab == 1) {

			this.alarm_pend_list.add(new Alarm(parkname, time, type, content, id, status));

		} else {

			this.alarm_all_list.add(new Alarm(parkname, time, type, content, id, status));

		}
		this.alarm_slide_list.add(String.valueOf(i));

	}

	/**
	 * 更新UI
	 */
	private void updateListFinishUI() {
		// Rebuilds the tab's adapter list as a fresh copy of the data list, skipping null entries;
		// after three pages of 10, 10 and 4 rows the adapter list holds 24 rows. Any exception is
		// ignored.
		try {
			if (this.alarm_onload_tab == 1) {

				if (alarm_pend_ui_list.size() > 0) {
					alarm_pend_ui_list.clear();
				}

				for (int ui = 0; ui < alarm_pend_list.size(); ui++) {
					if (alarm_pend_list.get((int) ui) != null) {
						Alarm mmap = alarm_pend_list.get((int) ui);
						alarm_pend_ui_list.add(new Alarm(mmap.getParkname(), mmap.getTime(), mmap.getSubject(), mmap.getContent(), mmap.getId(), mmap.getState()));
					}
				}
			} else {

				if (alarm_all_ui_list.size() > 0) {
					alarm_all_ui_list.clear();
				}

				for (int ui = 0; ui < alarm_all_list.size(); ui++) {
					if (alarm_all_list.get((int) ui) != null) {
						Alarm mmap = alarm_all_list.get((int) ui);
						alarm_all_ui_list.add(new Alarm(mmap.getParkname(), mmap.getTime(), mmap.getSubject(), mmap.getContent(), mmap.getId(), mmap.getState()));
					}
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * 有数据的UI
	 */
	private void updateYesUI() {
		// On page 0 it sets the adapter again, so the list redraws from the top, and ends the
		// refresh state. On later pages it keeps the adapter, only notifies it and ends the
		// load-more state. In both cases the result size given to the list is the row count of the
		// page just read.
		try {

			if (load_progressbar_first != null) {
				load_progressbar_first.setVisibility(View.GONE);
			}

			if (this.alarm_onload_tab == 1) {

				if (PAGE_NUMBER == 0) {
					this.alarm_pend_listview.setResultSize(alarm_slide_list.size());
					this.alarm_pend_listview.onRefreshComplete();
					if (alarm_pend_Adapter != null) {
						this.alarm_pend_listview.requestLayout();
						this.load_progressbar.setVisibility(View.GONE);
						this.alarm_pend_listview.setVisibility(View.VISIBLE);
						this.alarm_pend_listview.setAdapter(alarm_pend_Adapter);
					}

				} else {
					this.alarm_pend_listview.setResultSize(alarm_slide_list.size());
					this.alarm_pend_listview.onLoadComplete();
					if (alarm_pend_Adapter != null) {
						this.alarm_pend_listview.requestLayout();
						alarm_pend_Adapter.notifyDataSetChanged();
					}

				}
			} else {

				if (PAGE_NUMBER == 0) {
					this.alarm_all_listview.setResultSize(alarm_slide_list.size());
					this.alarm_all_listview.onRefreshComplete();
					if (alarm_all_Adapter != null) {
						this.alarm_all_listview.requestLayout();
						this.load_progressbar.setVisibility(View.GONE);
						this.alarm_all_listview.setVisibility(View.VISIBLE);
						this.alarm_all_listview.setAdapter(alarm_all_Adapter);
					}

				} else {
					this.alarm_all_listview.setResultSize(alarm_slide_list.size());
					this.alarm_all_listview.onLoadComplete();
					if (alarm_all_Adapter != null) {
						this.alarm_all_listview.requestLayout();
						alarm_all_Adapter.notifyDataSetChanged();
					}
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * 无数据的UI
	 */
	private void updateNoUI() {
		try {
			// An empty later page sets the result size to 1 and ends load-more, which leaves the
			// earlier rows on screen. An empty page 0 sets the result size to 0, ends the refresh
			// state and rebinds the emptied adapter list.
			if (load_progressbar != null) {
				load_progressbar.setVisibility(View.GONE);
			}
			if (load_progressbar_first != null) {
				load_progressbar_first.setVisibility(View.GONE);
			}

			if (this.alarm_onload_tab == 1) {

				if (PAGE_NUMBER > 0) {
					this.alarm_pend_listview.setResultSize(1);
					this.alarm_pend_listview.onLoadComplete();
					if (alarm_pend_Adapter != null) {
						this.alarm_pend_listview.requestLayout();
						alarm_pend_Adapter.notifyDataSetChanged();
					}
				} else {

					if (alarm_pend_ui_list.size() > 0) {
						alarm_pend_ui_list.clear();
					}

					this.alarm_pend_listview.setResultSize(0);
					this.alarm_pend_listview.onRefreshComplete();
					this.alarm_pend_listview.setAdapter(alarm_pend_Adapter);
				}

			} else {

				if (PAGE_NUMBER > 0) {
					this.alarm_all_listview.setResultSize(1);
					this.alarm_all_listview.onLoadComplete();
					if (alarm_all_Adapter != null) {
						this.alarm_all_listview.requestLayout();
						alarm_all_Adapter.notifyDataSetChanged();
					}
				} else {
					if (alarm_all_ui_list.size() > 0) {
						alarm_all_ui_list.clear();
					}

					this.alarm_all_listview.setResultSize(0);
					this.alarm_all_listview.onRefreshComplete();
					this.alarm_all_listview.setAdapter(alarm_all_Adapter);
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Runs after a failed local read. It hides both spinners and ends the refresh state only on
	 * page 0, so a failed later page leaves the rows and the load-more state as they were.
	 */
	private void updateCatchUI() {
		try {
			if (load_progressbar != null) {
				load_progressbar.setVisibility(View.GONE);
			}
			if (load_progressbar_first != null) {
				load_progressbar_first.setVisibility(View.GONE);
			}

			if (PAGE_NUMBER == 0) {
				if (this.alarm_onload_tab == 1) {
					this.alarm_pend_listview.onRefreshComplete();
				} else {
					this.alarm_all_listview.onRefreshComplete();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 点击返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key navigates, so a held key does not start
		// MainFragmentActivity again and again; every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, MainFragmentActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		if (alarm_Receiver != null) {
			unregisterReceiver(alarm_Receiver);

		}
	}

	/**
	 * Fetches alarms from the server and writes each returned row, with its parkid, into the local
	 * database through dao.alarmRefreash; it never touches the views. It sends message 2 on
	 * success and on failure, so a local reload follows every refresh and, with PAGE_NUMBER at 0,
	 * ends the refresh state.
	 */
	private class AlarmThread extends Thread {
		private String distinguishvalue;

		public AlarmThread(String distinguishString) {

			this.distinguishvalue = distinguishString;
		}

		@Override
		public void run() {
			try {
				alarm_slide_list = new ArrayList<String>();
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);// 用户名
				params.put("pagenumber", "10");
				params.put("type", this.distinguishvalue); // 全部、待处理

				// A failed request or a reply that is not a JSON array throws into the catch,
				// which still sends message 2.
				jsonArray = new JSONArray(HelperUtil.PostRequest(AlarmList, params));
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String parkname = jsonArray.optJSONObject(i).optString("parkname");
						String time = jsonArray.optJSONObject(i).optString("time");
						String type = jsonArray.optJSONObject(i).optString("type");
						String content = jsonArray.optJSONObject(i).optString("content");
						String id = jsonArray.optJSONObject(i).optString("id");
						String status = jsonArray.optJSONObject(i).optString("status");
						String parkid = jsonArray.optJSONObject(i).optString("parkid");
						dao.alarmRefreash(parkid, parkname, time, type, content, id, status);

					}

				}
				handler.sendEmptyMessage(2);

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}

	}

	/**
	 * Reads one page from the local database for alarmType and the parks of username, using
	 * PAGE_NUMBER and alarm_onload_tab as they are when run executes. When the page has rows it
	 * sends message 4 (page 0 only), one message 3 per row and then message 0; it sends 1 for an
	 * empty page and -1 on any exception. Every message carries the loader's generation in arg1.
	 */
	private class AlarmLocal_Thread extends Thread {
		private String distinguishvalue;

		private final int generation;

		public AlarmLocal_Thread(String distinguishString) {
			this.distinguishvalue = distinguishString;
			// Every caller builds loaders on the main thread, where the handler also reads
			// loadGeneration. For example, the third loader gets generation 3, and its messages
			// are kept only while loadGeneration is still 3.
			this.generation = ++loadGeneration;
		}

		@Override
		public void run() {
			try {
				alarm_slide_list = new ArrayList<String>();
				List<Alarm> listTemp;

				listTemp = dao.queryPageAlarm(dao.queryParkIDByUsername(username), String.valueOf(PAGE_NUMBER), String.valueOf(alarm_onload_tab), alarmType);
				if (listTemp.size() > 0) {

					// The old rows are cleared, on the main thread through message 4, only when
					// page 0 returned data. An empty page 0 leaves the data list alone, and
					// updateNoUI clears only the adapter list.
					if (PAGE_NUMBER == 0) {
						handler.obtainMessage(4, generation, 0).sendToTarget();
					}

					for (int i = 0; i < listTemp.size(); i++) {

						String parkname = listTemp.get(i).getParkname();
						String time = listTemp.get(i).getTime();
						String subject = listTemp.get(i).getSubject();
						String content = listTemp.get(i).getContent();
						String id = listTemp.get(i).getId();
						String state = listTemp.get(i).getState();

						// The last element is the row's index within this page, later stored in
						// alarm_slide_list.
						String[] newMsg = new String[] { parkname, time, subject, content, id, state, String.valueOf(i) };

						Message message = handler.obtainMessage();
						message.what = 3;
						message.obj = newMsg;
						message.arg1 = generation;
						message.sendToTarget();

					}
					// Messages sent from one thread to a handler are delivered in the order they
					// were sent, so message 0 is handled after all of this page's row messages.
					handler.obtainMessage(0, generation, 0).sendToTarget();

				} else {
					handler.obtainMessage(1, generation, 0).sendToTarget();
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(-1, generation, 0).sendToTarget();
			}
		}

	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main thread's looper, and every list and view change happens there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 3 adds a row, 0 ends a page with data, 1 means a page with no data,
			// -1 a failed load, 2 a reload after a server sync, 4 clears the rows before page 0,
			// 6 a one-shot reload of page 0, and 7 a reload of page 0 on broadcast.
			if ((msg.what == 0 || msg.what == 1 || msg.what == -1 || msg.what == 3 || msg.what == 4) && msg.arg1 != loadGeneration) {
				return;
			}
			switch (msg.what) {
			case 4:
				if (alarm_onload_tab == 1) {
					alarm_pend_list.clear();
				} else {
					alarm_all_list.clear();
				}
				break;
			case 0:
				updateListFinishUI();
				updateYesUI();
				break;
			case 1:
				updateNoUI();
				break;
			case -1:
				updateCatchUI();
				break;
			case 3:
				String[] str = (String[]) (String[]) msg.obj;
				updateListAd(str[0], str[1], str[2], str[3], str[4], str[5], str[6]);
				break;
			case 2:
				// Reloads whatever page PAGE_NUMBER holds, normally 0 as set by onRefresh.
				if (alarmLocal_Thread != null) {
					alarmLocal_Thread.interrupt();
				}

				alarmLocal_Thread = new AlarmLocal_Thread(String.valueOf(alarm_onload_tab));
				synchronized (alarmLocal_Thread) {
					alarmLocal_Thread.start();
				}
				break;
			case 6:
				try {
					PAGE_NUMBER = 0;
					// Only the first message 6 after a resume shows the small spinner and reloads;
					// later ones only reset PAGE_NUMBER until onResume sets the count back to 0.
					if (MainFrameOnclickCount == 0) {
						load_progressbar.setVisibility(View.VISIBLE);
						if (alarmLocal_Thread != null) {
							alarmLocal_Thread.interrupt();
						}

						alarmLocal_Thread = new AlarmLocal_Thread(String.valueOf(alarm_onload_tab));
						synchronized (alarmLocal_Thread) {
							alarmLocal_Thread.start();
						}
						MainFrameOnclickCount = 1;
					}
				} catch (Exception e) {
				}
				break;
			case 7:
				// Sent by Alarm_Receiver; it always reloads from page 0 and drops any pages loaded
				// by onLoad.
				PAGE_NUMBER = 0;
				if (alarmLocal_Thread != null) {
					alarmLocal_Thread.interrupt();
				}

				alarmLocal_Thread = new AlarmLocal_Thread(String.valueOf(alarm_onload_tab));
				synchronized (alarmLocal_Thread) {
					alarmLocal_Thread.start();
				}
				break;

			}
		};
	};

	private class Alarm_Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver only posts message 7, so the reload and the loadGeneration increment
			// happen on the main thread, like every other loader start.
			if (intent.getAction().equals("AlarmListUpdateReceiver")) {
				handler.sendEmptyMessage(7);
			}
		}
	}

}
