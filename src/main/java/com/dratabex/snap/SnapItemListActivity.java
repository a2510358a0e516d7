/*
 * Shows the snap records for one spaces value, passed in the launching intent, in a paged
 * pull-to-refresh list, and opens a detail screen for a tapped row. A refresh runs Snap_Thead,
 * which posts to the server, stores each returned row through the dao, then sends message 2 so
 * SnapLocal_Thead reloads from the local database. Loading more, and the first screen, run
 * SnapLocal_Thead directly, which reads one page and posts each row as message 3 followed by 0 or
 * 1. The handler, on the main thread, appends the rows to snap_list, copies them into snap_ui_list
 * for the adapter, and ends the list's refresh or load state according to PAGE_NUMBER, which all
 * these paths share.
 */
package com.dratabex.snap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.listview.CustomListView;
import com.dratabex.snap.adapter.SnapAdapter;
import com.dratabex.snap.model.Snap;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import utiles.OkHttpURLResponse;

public class SnapItemListActivity extends Activity implements CustomListView.OnLoadListener,
		CustomListView.OnRefreshListener {
	/**
	 * Built in onCreate from the server address plus a fixed path and read by Snap_Thead as the
	 * request target.
	 */
	private static String SnapList = null;
	private String spaces;
	private SharedPreferences sharedPreferences;
	private List<Snap> snap_list = new ArrayList<Snap>();
	private List<Snap> snap_ui_list = new ArrayList<Snap>();
	private List<String> snap_slide_list;
	private RFCADao dao;
	private SnapAdapter snap_adapter;
	private CustomListView snap_listview;
	private Button btnBack;
	private TextView tv_title;
	private JSONArray jsonArray;
	private String username;
	// 线程
	private Snap_Thead snap_Thead;
	private SnapLocal_Thead snapLocal_Thead;
	/**
	 * Zero-based page index. It is 0 after a refresh, so the handler treats replies as a refresh;
	 * above 0 they are treated as a load-more.
	 */
	private int PAGE_NUMBER = 0;
	/**
	 * Created with the activity on the main thread, so every UI update posted by the worker
	 * threads runs there, in the order sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 有数据
			case 0:
				updateListFinishUI();
				updateYesUI();
				break;
			// 刷新试图
			case 1:
				updateNoUI();
				break;
			// 本地操作
			case 2:
				if (snapLocal_Thead != null) {
					snapLocal_Thead.interrupt();
				}
				snapLocal_Thead = new SnapLocal_Thead();
				synchronized (snapLocal_Thead) {
					snapLocal_Thead.start();
				}
				break;
			// 添加一条数据
			case 3:
				// The array is built in SnapLocal_Thead as spaces, id, plates, time, photourl,
				// parkname, state, handlestate, row index, matching the parameter order of
				// updateListAd.
				String[] newMsg = (String[]) msg.obj;
				updateListAd(newMsg[0], newMsg[1], newMsg[2], newMsg[3],
						newMsg[4], newMsg[5], newMsg[6], newMsg[7], newMsg[8]);
				break;
			case -1:
				updateCatchUI();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snap_sudoku_listview);
		ExitApplication.addActivity(this);
		spaces = getIntent().getStringExtra("spaces");
		sharedPreferences = getSharedPreferences("rfca_config", MODE_PRIVATE);
		SnapList = OkHttpURLResponse.getServerAddress() + HttpURLUtil.SnapList;
		dao = RFCAApplication.instance.getRfcaDao();
		// The newest stored user's name is sent as the username parameter of each server request.
		username = dao.queryUserByNewTime().getUserName();
		snap_listview = (CustomListView) findViewById(R.id.sodoku_listview);
		btnBack = (Button) findViewById(R.id.btnBack);
		tv_title = (TextView) findViewById(R.id.spaces_title);
		snap_adapter = new SnapAdapter(SnapItemListActivity.this, snap_ui_list,
				dao);
		snap_listview.setOnLoadListener(SnapItemListActivity.this);
		snap_listview.setOnRefreshListener(SnapItemListActivity.this);
		tv_title.setText(spaces);
		snap_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (snap_ui_list != null && snap_ui_list.size() > 0) {
						HelperUtil.cancelSnapNotificationManager(SnapItemListActivity.this);
						HelperUtil.cancelSpacesNotificationManager(SnapItemListActivity.this);
						// Subtracts one from the clicked position to index snap_ui_list, so
						// position 1 opens the first entry.
						if (snap_ui_list.get(position - 1) != null) {
							Snap snap = snap_ui_list.get(position - 1);
							Intent intent = new Intent(SnapItemListActivity.this,SnapLItemShowPhotoActivity.class);
							intent.putExtra("photourl", snap.getPhotourl());
							intent.putExtra("plates", snap.getPlates());
							intent.putExtra("spaces", snap.getSpaces());
							intent.putExtra("handlestate",snap.getHandlestate());
							intent.putExtra("id", String.valueOf(snap.getId()));
							// Passes the current page index as a string along with the record
							// fields.
							intent.putExtra("pagenumber", String.valueOf(PAGE_NUMBER));
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
						}
					}
				} catch (Exception e) {
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the back button and the back key set this flag to "1" before finishing.
				MainFragmentActivity.setSnapDetailReturn("1");
				SnapItemListActivity.this.finish();
			}
		});

		// The first screen is filled from the local database only; the server is queried only on
		// pull-to-refresh.
		if (snapLocal_Thead == null) {
			snapLocal_Thead = new SnapLocal_Thead();
			snapLocal_Thead.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dao != null) {
			dao.close();
		}
		if (snap_Thead != null) {
			snap_Thead.interrupt();
		}
		if (snapLocal_Thead != null) {
			snapLocal_Thead.interrupt();
		}
	}

	@Override
	public void onLoad() {
		PAGE_NUMBER++;
		if (snapLocal_Thead != null) {
			snapLocal_Thead.interrupt();
		}
		snapLocal_Thead = new SnapLocal_Thead();
		synchronized (snapLocal_Thead) {
			snapLocal_Thead.start();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to 0 makes the later local reload clear snap_list and makes the handler call
		// onRefreshComplete and reset the adapter.
		PAGE_NUMBER = 0;
		if (snap_Thead != null) {
			snap_Thead.interrupt();
		}
		snap_Thead = new Snap_Thead();
		synchronized (snap_Thead) {
			snap_Thead.start();
		}

	}

	/**
	 * 更新数据
	 */
	private void updateListAd(String spaces, String id, String plates,
			String time, String photourl, String parkname, String state,
			String handlestate, String i) {
		// The Snap constructor takes id, parkname, plates, spaces, time, photourl, state,
		// handlestate, which differs from this method's parameter order.
		snap_list.add(new Snap(id, parkname, plates, spaces, time, photourl,
				state, handlestate));
		// snap_slide_list is replaced at the start of each local load, so its size is the number
		// of rows in the current page only.
		snap_slide_list.add(String.valueOf(i));
	}

	/**
	 * 把数据复制到界面列表
	 */
	private void updateListFinishUI() {
		try {
			if (snap_ui_list.size() > 0) {
				snap_ui_list.clear();
			}
			// Copies each row into a new Snap so the adapter's list is separate from snap_list,
			// which a background load clears on page 0.
			for (int ui = 0; ui < snap_list.size(); ui++) {
				if (snap_list.get(ui) != null) {
					Snap snap = snap_list.get(ui);
					snap_ui_list.add(new Snap(snap.getId(),
							snap.getParkname(), snap.getPlates(), snap
									.getSpaces(), snap.getTime(), snap
									.getPhotourl(), snap.getState(), snap
									.getHandlestate()));
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 更新UI
	 */
	private void updateYesUI() {
		try {
			if (PAGE_NUMBER == 0) {
				// The result size given to the list is the row count of the page just loaded, e.g.
				// 10 rows gives 10.
				snap_listview.setResultSize(snap_slide_list.size());
				snap_listview.onRefreshComplete();
				if (snap_adapter != null) {
					snap_listview.requestLayout();
					snap_listview.setAdapter(snap_adapter);
				}
			} else {
				snap_listview.setResultSize(snap_slide_list.size());
				snap_listview.onLoadComplete();
				if (snap_adapter != null) {
					snap_listview.requestLayout();
					snap_adapter.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 没有数据时更新列表
	 */
	private void updateNoUI() {
		try {
			if (PAGE_NUMBER > 0) {
				// With no further rows on a later page, the list is given a result size of 1 and
				// the rows already shown are kept.
				snap_listview.setResultSize(1);
				snap_listview.onLoadComplete();
				if (snap_adapter != null) {
					snap_listview.requestLayout();
					snap_adapter.notifyDataSetChanged();
				}
			} else {
				// An empty first page clears the displayed rows before resetting the adapter, so
				// the list shows nothing.
				if (snap_ui_list.size() > 0) {
					snap_ui_list.clear();
				}
				snap_listview.setResultSize(0);
				snap_listview.onRefreshComplete();
				snap_listview.setAdapter(snap_adapter);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 刷新异常
	 */
	private void updateCatchUI() {
		try {
			// Only a failed refresh (page 0) ends the list's busy state here; a failed load-more
			// leaves it unchanged.
			if (PAGE_NUMBER == 0) {
				snap_listview.onRefreshComplete();
			} 
		} catch (Exception e) {
			
		}
	}

	/**
	 * 从服务器获取抓拍数据并存入本地数据库
	 */
	private class Snap_Thead extends Thread {
		public void run() {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", username);
				// Fixed request parameters sent with the username; the reply must parse as a JSON
				// array or the catch sends -1.
				map.put("number", "10");
				map.put("type", "0");
				jsonArray = new JSONArray(HelperUtil.PostRequest(SnapList, map));
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// optString yields an empty string for a missing key, so incomplete rows
						// are still stored.
						String spaces = jsonArray.optJSONObject(i).optString(
								"spaces");
						String id = jsonArray.optJSONObject(i).optString("id");
						String plates = jsonArray.optJSONObject(i).optString(
								"plates");
						String time = jsonArray.optJSONObject(i).optString(
								"time");
						String photourl = jsonArray.optJSONObject(i).optString(
								"photourl");
						String parkname = jsonArray.optJSONObject(i).optString(
								"parkname");
						String state = jsonArray.optJSONObject(i).optString(
								"state");
						String handlestate = jsonArray.optJSONObject(i)
								.optString("handlestate");
						// parkid is read only to pass to the database store, not to the list.
						String parkid = jsonArray.optJSONObject(i).optString(
								"parkid");
						// 向数据库插入数据
						dao.snapRefreash(parkid, id, spaces, plates, time,
								parkname, state, handlestate, photourl);
					}
					// Message 2 starts a local reload. It is sent only when the server returned
					// rows; an empty reply sends -1, which ends the refresh spinner.
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * 从本地数据库中调取
	 */
	private class SnapLocal_Thead extends Thread {
		public void run() {
			try {
				// A fresh list per run. Rows are added to it on the main thread through message 3,
				// which is handled after this assignment.
				snap_slide_list = new ArrayList<String>();
				// The page index is passed as a string, so after one load-more the query asks for
				// page "1".
				List<Snap> listTemp = dao.queryPageSnapBySpaces(spaces,
						String.valueOf(PAGE_NUMBER));
				if (listTemp.size() > 0) {
					// Only page 0 replaces the accumulated rows; later pages append, so snap_list
					// holds every page loaded so far.
					if (PAGE_NUMBER == 0 && snap_list != null
							&& snap_list.size() > 0) {
						snap_list.clear();
					}
					for (int i = 0; i < listTemp.size(); i++) {
						String spaces = listTemp.get(i).getSpaces();
						String id = listTemp.get(i).getId();
						String plates = listTemp.get(i).getPlates();
						String time = listTemp.get(i).getTime();
						String photourl = listTemp.get(i).getPhotourl();
						String parkname = listTemp.get(i).getParkname();
						String state = listTemp.get(i).getState();
						String handlestate = listTemp.get(i).getHandlestate();
						String[] newMsg = { spaces, id, plates, time, photourl,
								parkname, state, handlestate, String.valueOf(i) };
						Message message = handler.obtainMessage();
						message.what = 3;
						message.obj = newMsg;
						message.sendToTarget();
					}
					// Sent after all row messages, so the handler copies and displays only once
					// every row of the page has been appended.
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
				handler.sendEmptyMessage(5);
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the dao is closed before the handler is told to end a pending
				// refresh.
				dao.close();
				handler.sendEmptyMessage(-1);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Acting only when the repeat count is 0 means a held back key finishes the activity
			// once.
			if (event.getRepeatCount() == 0) {
				MainFragmentActivity.setSnapDetailReturn("1");
				finish();
			}
			break;
		}
		// Returns false for every key, including back after finishing.
		return false;
	}

}
