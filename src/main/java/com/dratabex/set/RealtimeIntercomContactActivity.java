/*
 * Shows the current user's stored contacts in a list, narrows them by a search box, and opens a
 * call confirmation screen for the tapped contact. During setup the list is first filled from the
 * local database. A background thread then posts the user name to the server and replaces the
 * stored contacts with the reply. The handler reloads the list on the main thread and closes the
 * loading dialog. Every refresh rebuilds the adapter from `contactList`, so a tapped row's
 * position always indexes the list currently on screen.
 */
package com.dratabex.set;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.WelcomeActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.set.adapter.RealtimeIntercomContactAdapter;
import com.dratabex.set.model.Contact;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;

public class RealtimeIntercomContactActivity extends Activity {
	private Button btnExit;
	private Button btnBack;
	private ListView listview;
	private RFCADao dao;
	private List<Contact> contactList;
	private RealtimeIntercomContactAdapter realtimeIntercomContactAdapter;
	private String username;
	private String role;
	private EditText et_words;
	private Button btnDel;
	private RelativeLayout querylayout;
	private RelativeLayout selectbeforeLayout;
	private RelativeLayout selectafterLayout;
	private SharedPreferences sharedPreferences;
	private IntentFilter intentFilter;
	private Dialog dialog;
	/**
	 * Built in `init` from the server address plus the contact path, and read by the download
	 * thread.
	 */
	private static String getContactURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_real_time_intercom_contact);
		ExitApplication.addActivity(this);
		this.init();

	}

	private void init() {
		dao = RFCAApplication.instance.getRfcaDao();
		// `username` is the newest user's name, and it keys every contact query, delete and insert
		// below.
		username = dao.queryUserByNewTime().getUserName();
		role = dao.queryUserByNewTime().getRole();
		btnExit = (Button) this.findViewById(R.id.btnExit);
		btnBack = (Button) this.findViewById(R.id.btnBack);
		listview = (ListView) this
				.findViewById(R.id.realtime_intercom_contacts_listview_id);
		querylayout = (RelativeLayout) findViewById(R.id.query_layout);
		selectbeforeLayout = (RelativeLayout) findViewById(R.id.selectbefore);
		selectafterLayout = (RelativeLayout) findViewById(R.id.selectafter);
		et_words = (EditText) findViewById(R.id.words);
		btnDel = (Button) findViewById(R.id.del);

		// Only the back button is reachable here, so the exit listener below runs only if
		// `btnExit` is made visible again.
		btnExit.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);

		// Starts the main screen and finishes this one, so the slide-out animation replaces a
		// normal back-stack pop.
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(RealtimeIntercomContactActivity.this, MainFragmentActivity.class);
				RealtimeIntercomContactActivity.this.startActivity(mainIntent);
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);  
				RealtimeIntercomContactActivity.this.finish();
			}
		});

		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/* 更改用户登陆状态 */
				dao.updateUserLoginState();

				/* 退出程序 */
				Intent intent = new Intent(RealtimeIntercomContactActivity.this,
						WelcomeActivity.class);
				PendingIntent restartIntent = PendingIntent.getActivity(
						RealtimeIntercomContactActivity.this, 0, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
				// The alarm must be scheduled before the process ends. Otherwise nothing would be
				// left running to relaunch `WelcomeActivity`.
				AlarmManager mgr = (AlarmManager) RealtimeIntercomContactActivity.this
						.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC,
						System.currentTimeMillis() + 200, restartIntent); // 200毫秒钟后重启应用
				ExitApplication.exit();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myUid());

			}
		});

		// Tapping the query area swaps the two header layouts. Clearing the text in the watcher
		// below, or `onResume`, swaps them back.
		querylayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectbeforeLayout.setVisibility(View.GONE);
				selectafterLayout.setVisibility(View.VISIBLE);
			}
		});

		btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_words.setText("");
			}
		});

		et_words.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke queries the database again. Non-empty text uses the parkname
				// search; for example, typing one letter and then deleting it runs the search once
				// and then reloads the full list.
				if (s.length() > 0) {
					btnDel.setVisibility(View.VISIBLE);
					contactList = dao.queryContactByParknameSearch(username,
							s.toString());
					realtimeIntercomContactAdapter = new RealtimeIntercomContactAdapter(
							RealtimeIntercomContactActivity.this, contactList);
					listview.setAdapter(realtimeIntercomContactAdapter);
				} else {
					selectbeforeLayout.setVisibility(View.VISIBLE);
					selectafterLayout.setVisibility(View.GONE);
					contactList = dao.queryContact(username);
					realtimeIntercomContactAdapter = new RealtimeIntercomContactAdapter(
							RealtimeIntercomContactActivity.this, contactList);
					listview.setAdapter(realtimeIntercomContactAdapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The cached contacts appear at once, before the network reply arrives.
		contactList = dao.queryContact(username);
		realtimeIntercomContactAdapter = new RealtimeIntercomContactAdapter(
				this, contactList);
		listview.setAdapter(realtimeIntercomContactAdapter);
		// The contacts are fetched afresh; the handler reloads the list from the database.
		getContactURL = OkHttpURLResponse.getServerAddress() + HttpURLUtil.getContactURL;
		// The dialog stays up until the handler receives one of the codes 1, 0 or -1. Each of
		// these cases dismisses it.
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		HelperUtil.customDialogShow(dialog, this, "正在加载联系人...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", username);
					// A network failure, or a reply that is not a JSON array, throws here and ends
					// in message -1.
					JSONArray contacts = new JSONArray(HelperUtil.PostRequest(getContactURL, map));
					// Stored rows are deleted only when the server returns at least one contact,
					// so an empty reply keeps the old cache. For example, a reply of 3 entries
					// deletes this user's rows, inserts 3 rows and sends 1.
					if (contacts.length() > 0) {
						dao.delContact(username);
						for (int i = 0; i < contacts.length(); i++) {
							JSONObject c = contacts.getJSONObject(i);
							// `optString` gives an empty string for a missing field, so a partial
							// entry is still stored rather than throwing.
							dao.addContact(username, c.optString("account"), c.optString("name"),
									c.optString("phone"), c.optString("parkname"));
						}
					}
					// 1 means contacts were replaced, 0 means the server had none.
					handler.sendEmptyMessage(contacts.length() > 0 ? 1 : 0);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// `contactList` is whichever list was bound last, full or filtered, so `position`
				// matches the row that was tapped.
				if (contactList != null && contactList.size() > 0) {
					Intent intent = new Intent(
							RealtimeIntercomContactActivity.this,
							RealtimeIntercomDialogActivity.class);
					intent.putExtra("toUser", contactList.get(position)
							.getAccount());
					intent.putExtra("toName", contactList.get(position)
							.getName());
					RealtimeIntercomContactActivity.this.startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the header and the unfiltered list whenever the screen returns, for example after
		// the confirmation screen closes.
		selectbeforeLayout.setVisibility(View.VISIBLE);
		selectafterLayout.setVisibility(View.GONE);
		contactList = dao.queryContact(username);
		realtimeIntercomContactAdapter = new RealtimeIntercomContactAdapter(
				RealtimeIntercomContactActivity.this, contactList);
		listview.setAdapter(realtimeIntercomContactAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same as the back button; repeats from a held key are
		// ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			
			Intent mainIntent = new Intent(RealtimeIntercomContactActivity.this, MainFragmentActivity.class);
			RealtimeIntercomContactActivity.this.startActivity(mainIntent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);  
			RealtimeIntercomContactActivity.this.finish();
		}
		return false;
	}

	/**
	 * Created as a field during construction on the main thread, so `handleMessage` may touch
	 * views posted to from the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 成功
				if (dialog != null) {
					dialog.dismiss();
				}
				contactList = dao.queryContact(username);
				realtimeIntercomContactAdapter = new RealtimeIntercomContactAdapter(
						RealtimeIntercomContactActivity.this, contactList);
				listview.setAdapter(realtimeIntercomContactAdapter);
				break;

			case -1:// 失败
				if (dialog != null) {
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络是否可用或服务器故障",
						RealtimeIntercomContactActivity.this);
				break;
			case 0:// 无数据
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
		}
	};
}
