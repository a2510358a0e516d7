/*
 * Lists the LED groups for the "no" extra and opens screens to add, edit or delete them. Each
 * onResume shows a loading dialog and posts "no" to the server on a worker thread. The main-thread
 * handler either passes the response to parseJson, which fills the shared list that the adapter
 * and click handlers read by position, or shows a failure toast. A receiver for "LEDGOUPReceiver",
 * sent by the edit screen after a save, empties that list before the reload that follows.
 */
package com.dratabex.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.set.adapter.LedGroupAdapter;
import com.dratabex.set.model.LedGroup;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import utiles.OkHttpURLResponse;

public class LedGroupConfigActivity extends Activity
{
	private Button btnBack, btnAdd;
	private ListView listview;
	/**
	 * Taken from the launching intent, sent as the only request parameter, and forwarded to every
	 * edit screen this one opens.
	 */
	private String no;
	private Dialog dialog;
	private SharedPreferences sharedPreferences;
	private LedGroupAdapter ledGroupAdapter;
	private LEDGroupRecevier ledGroupRecevier;
	private IntentFilter intentFilter;
	/**
	 * Used only on the main thread: parseJson fills it, the adapter and click handlers index it by
	 * position, and the receiver empties it.
	 */
	private List<LedGroup> list = new ArrayList<LedGroup>();

	/**
	 * Built during activity construction, so it is bound to the main looper; worker threads post
	 * to it, and the list and views are touched only from here. what 1 carries the raw response
	 * string, and -1 means the request threw.
	 */
	private Handler handler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{

			switch (msg.what)
			{
			// The loading dialog is not dismissed here because parseJson dismisses it first.
			case 1:
				String result = (String) msg.obj;
				parseJson(result);
				break;
			case -1:
				if (dialog != null)
				{
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络是否可用或服务器故障", getApplicationContext());
				break;

			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_more_config_ledgroup);
		ExitApplication.addActivity(this);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading here, not in onCreate, refreshes the rows whenever the user returns from the
		// edit or delete screens.
		init();
	}

	private void initView()
	{
		intentFilter = new IntentFilter();
		ledGroupRecevier = new LEDGroupRecevier();
		intentFilter.addAction("LEDGOUPReceiver");
		// Only senders holding ReceiverConstant.APP_BROADCAST reach this receiver; it stays
		// registered until onDestroy.
		registerReceiver(ledGroupRecevier, intentFilter, ReceiverConstant.APP_BROADCAST, null);
		no = getIntent().getStringExtra("no");
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		sharedPreferences = getSharedPreferences("rfca_config", MODE_PRIVATE);
		listview = (ListView) findViewById(R.id.set_ledgroup_listview_id);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAdd = (Button) findViewById(R.id.btnSave);

		// The adapter shares the list instance, but it is attached to the ListView only on the
		// first non-empty load.
		ledGroupAdapter = new LedGroupAdapter(this, list, no);
		btnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				LedGroupConfigActivity.this.finish();
			}
		});
		// The add path puts only "no" in the intent, so the edit screen has no "id" and opens in
		// add mode.
		btnAdd.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(LedGroupConfigActivity.this,
						LedGroupOperateActivity.class);
				intent.putExtra("no", no);
				startActivity(intent);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Guards clicks while the list is empty, for example after the receiver cleared it
				// and before the reload finished.
				if (list != null && list.size() > 0)
				{
					Intent intent = new Intent(LedGroupConfigActivity.this,
							LedGroupOperateActivity.class);
					intent.putExtra("name", list.get(position).getName());
					intent.putExtra("remark", list.get(position).getRemark());
					intent.putExtra("remainid", list.get(position).getRemainid());
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("no", no);
					startActivity(intent);
				}
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (list != null && list.size() > 0)
				{
					Intent intent = new Intent(LedGroupConfigActivity.this,
							LEDGroupDelConfirmActivity.class);
					intent.putExtra("id", list.get(position).getId());
					startActivity(intent);
				}
				// Returning true consumes the long press, so the normal click handling does not
				// run after the delete screen is started.
				return true;
			}
		});

	}

	private void init()
	{
		// The request runs off the main thread and reports back through the handler, because
		// network calls may not run on the main thread.
		HelperUtil.customDialogShow(dialog, this, "正在加载中...");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("no", no);
					String result = HelperUtil.PostRequest(
							OkHttpURLResponse.getServerAddress()
									+ HttpURLUtil.selectLedGroupURL, map);
					Message message = handler.obtainMessage();
					message.obj = result;
					message.what = 1;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					// Any failure, whether network, server or a null response, ends up as the same
					// toast.
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * Replaces the contents of list when the response is non-empty, so rows from a previous load
	 * do not show twice.
	 */
	private void parseJson(String result)
	{
		try
		{
			if (dialog != null)
			{
				// Dismissed before parsing, so the dialog closes even if the JSON is malformed and
				// the catch shows a toast.
				dialog.dismiss();
			}
			JSONArray jsonArray = new JSONArray(result);
			// An empty array leaves the list untouched. For "[]", rows from the last load stay
			// unless the receiver already cleared them.
			if (jsonArray != null && jsonArray.length() > 0)
			{
				list.clear();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					LedGroup model = new LedGroup();
					// optString gives "" for a missing key, so a row without "remark" still loads,
					// with an empty remark.
					model.setId(jsonArray.optJSONObject(i).optString("id"));
					model.setName(jsonArray.optJSONObject(i).optString("name"));
					model.setRemark(jsonArray.optJSONObject(i).optString(
							"remark"));
					model.setRemainid(jsonArray.optJSONObject(i).optString(
							"remainid"));
					list.add(model);
				}
				// The first non-empty load attaches the adapter, and later loads only notify it.
				if (listview.getAdapter() == null && ledGroupAdapter != null)
				{
					listview.setAdapter(ledGroupAdapter);
				}
				else if (ledGroupAdapter != null)
				{
					ledGroupAdapter.notifyDataSetChanged();
				}
			}
		}
		catch (Exception e)
		{
			HelperUtil.TotastShow("请检查网络是否可用或服务器故障", getApplicationContext());
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (ledGroupRecevier != null)
		{
			unregisterReceiver(ledGroupRecevier);
		}
	};

	private class LEDGroupRecevier extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcast by LedGroupOperateActivity after a save or a delete. It empties the backing
			// list; onResume then reloads it.
			if (intent.getAction().equals("LEDGOUPReceiver"))
			{
				// The list is only cleared here and the adapter is not notified; onResume then
				// reloads it.
				if (list != null && list.size() > 0)
				{
					list.clear();
				}
			}
		}

	}

}
