/*
 * Add/edit form for one LED group. When edit extras are present (name, remark, remainid, id) it
 * pre-fills the fields and changes the title; "no" and "id" are passed through to the server. On
 * start, a worker thread loads the remaining-LED IDs for "no" and the handler puts them in the
 * grid. A receiver for "ParknameAndParkidReceiver" keeps the current selection in arraylistpark
 * and writes it into tvremainid as comma-joined names. Save checks that all three fields are
 * non-empty, then SaveThread posts them. On success the handler broadcasts "LEDGOUPReceiver" to
 * the group list and finishes.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dratabex.receiver.ReceiverConstant;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.set.adapter.LedRemianParkinglotAdapter;
import com.dratabex.set.model.Parking;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;

public class LedGroupOperateActivity extends Activity
{

	/**
	 * name, remark and remainid are the extras read in init. username is read once from the DAO in
	 * initView and sent with every save.
	 */
	private String name, remark, remainid,username;
	private EditText etname, etremark;
	private TextView tvremainid,tvtitle;
	private Dialog dialog;
	private GridView gridView;
	private LedRemianParkinglotAdapter ledRemianParkinglotAdapter;
	private SharedPreferences sharedPreferences; 
	private Button btnBack, btnAdd;
	private LedGroupRemainReceiver ledGroupRemainReceiver; 
	private IntentFilter intentFilter; 
	/**
	 * arraylistpark is the selection built from broadcasts; arrParkings holds the grid rows from
	 * the server. Both change only on the main thread.
	 */
	private ArrayList<Parking> arraylistpark=new ArrayList<Parking>();
	private ArrayList<Parking> arrParkings = new ArrayList<Parking>();
	private RFCADao dao;
	/**
	 * what 2 carries the ID list response, 1 means saved, 0 means the server returned a result of
	 * 0 or below, and -1 means the request or parse threw.
	 */
	private Handler handler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{

			switch (msg.what)
			{
			case 2:
				String resultRemain = (String) msg.obj;
				// The preselection given to the grid is the original "remainid" extra, not the
				// current tvremainid text.
				parseJsonRemainID(resultRemain,getIntent().getStringExtra("remainid"));
				break;
			case 1:
				if (dialog != null)
				{
					dialog.dismiss();
				}
				HelperUtil.TotastShow("保存成功", getApplicationContext());
				// The group list clears its rows on this broadcast, then reloads in onResume after
				// this screen finishes.
				sendBroadcast(new Intent("LEDGOUPReceiver"));
				finish();
				break;
			case -1:
				if (dialog != null)
				{
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络是否可用或服务器故障", getApplicationContext());
				break;
			case 0:
				if (dialog != null)
				{
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请联系管理员", getApplicationContext());
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_more_config_ledgroup_addorupdate);
		ExitApplication.addActivity(this);
		initView();
	}

	private void initView()
	{
		intentFilter=new IntentFilter();
		ledGroupRemainReceiver=new LedGroupRemainReceiver();
		intentFilter.addAction("ParknameAndParkidReceiver"); 
		// Only senders holding ReceiverConstant.APP_BROADCAST reach this receiver; it is
		// unregistered in onDestroy.
		registerReceiver(ledGroupRemainReceiver, intentFilter, ReceiverConstant.APP_BROADCAST, null);
		
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		sharedPreferences = getSharedPreferences("rfca_config", MODE_PRIVATE);
		dao = RFCAApplication.instance.getRfcaDao();
	    username=dao.queryUserByNewTime().getUserName();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAdd = (Button) findViewById(R.id.btnSave);
		etname = (EditText) findViewById(R.id.ledgroup_name_text);
		etremark = (EditText) findViewById(R.id.ledgroup_remark_text);
		tvremainid = (TextView) findViewById(R.id.ledgroup_remainid_text);
		gridView=(GridView) findViewById(R.id.ledgroupremain_gridview);
		tvtitle=(TextView) findViewById(R.id.title);
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				LedGroupOperateActivity.this.finish();
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// remain is whatever tvremainid shows: either the remainid extra or the names
				// joined by the receiver, such as "A,B,".
				String remain=tvremainid.getText().toString();
				String name=etname.getText().toString();
				String remark=etremark.getText().toString();
				 
				// Fields are checked in the order name, remark, remainid. The first empty one
				// shows a toast and nothing is sent.
				if(name.length()<=0)
				{
					HelperUtil.TotastShow("组名不能为空", getApplicationContext());
				}
				else
				if(remark.length()<=0)
				{
					HelperUtil.TotastShow("备注不能为空", getApplicationContext());
				}
				else
				if(remain.length()<=0)
				{
					HelperUtil.TotastShow("余位屏关联不能为空", getApplicationContext());
				}
				else
				{
					HelperUtil.customDialogShow(dialog, LedGroupOperateActivity.this, "正在保存中...");
					// Values are read on the main thread and handed to the thread, so the worker
					// never reads views.
					new SaveThread(name, remark, remain).start();
				}
				 
			}
		});
		
		// init fills the fields from the extras synchronously, and then loadRemainid fills the
		// grid asynchronously.
		init();
		loadRemainid();
	}

	private void init()
	{
		name = this.getIntent().getStringExtra("name");
		remark = this.getIntent().getStringExtra("remark");
		remainid = this.getIntent().getStringExtra("remainid");
		// When HelperUtil.flagISNull accepts the name extra, the screen is treated as editing and
		// the title changes.
		if (HelperUtil.flagISNull(name))
		{
			tvtitle.setText("修改诱导屏组");
			etname.setText(name);
		}
		if (HelperUtil.flagISNull(remark))
		{
			etremark.setText(remark);
		}
		if (HelperUtil.flagISNull(remainid))
		{
			tvremainid.setText(remainid);
		}
	}

	private void loadRemainid()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Map<String, String> mapRemainID = new HashMap<String, String>();
					mapRemainID.put("no", LedGroupOperateActivity.this
							.getIntent().getStringExtra("no"));
					String resultRemain = HelperUtil
							.PostRequest(OkHttpURLResponse.getServerAddress()
									+ HttpURLUtil.selectLedRemainIDURL,
									mapRemainID);
					Message message = handler.obtainMessage();
					message.what = 2;
					message.obj = resultRemain;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					// Failure shares the -1 path with saving, so the user sees the same network
					// toast.
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	
	private void parseJsonRemainID(String result,String parkingname)
	{
		try
		{
			JSONArray jsonArray = new JSONArray(result);
			// An empty array leaves the existing grid rows as they are.
			if (jsonArray.length() > 0)
			{
				if (arrParkings != null && arrParkings.size() > 0)
				{
					arrParkings.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++)
				{
					Parking model = new Parking();
					// Both fields take "remainledid", so the grid shows the ID itself and
					// selection compares that same value.
					model.setParkid(jsonArray.optJSONObject(i)
							.optString("remainledid"));
					model.setParkname(jsonArray.optJSONObject(i)
							.optString("remainledid"));
					arrParkings.add(model);
				}
				// The first response creates the adapter with the preselection string; later
				// responses only notify it.
				if (gridView.getAdapter() == null)
				{
					ledRemianParkinglotAdapter = new LedRemianParkinglotAdapter(
							LedGroupOperateActivity.this, arrParkings, parkingname);
					gridView.setAdapter(ledRemianParkinglotAdapter);
					ledRemianParkinglotAdapter.notifyDataSetChanged();
				}
				else if (ledRemianParkinglotAdapter != null)
				{
					ledRemianParkinglotAdapter.notifyDataSetChanged();
				}
			}
		}
		catch (Exception e)
		{
			// A parse failure is only logged, and the grid keeps its previous rows.
			e.printStackTrace();
		}

	}
	
	/** Adds the group (no "id" extra) or updates it: result above 0 is saved. */
	private class SaveThread extends Thread
	{
		private final String name, remark, remain;

		SaveThread(String name, String remark, String remain)
		{
			this.name = name;
			this.remark = remark;
			this.remain = remain;
		}

		public void run()
		{
			try
			{
				Map<String, String> params = new HashMap<String, String>();
				// Opened from the add button there is no "id" extra, so this puts null. The server
				// tells add from update by that.
				params.put("id", getIntent().getStringExtra("id"));
				params.put("no", getIntent().getStringExtra("no"));
				params.put("name", name);
				params.put("remark", remark);
				params.put("remainid", remain);
				params.put("username", username);
				JSONObject jsonObject = new JSONObject(HelperUtil.PostRequest(
						OkHttpURLResponse.getServerAddress() + HttpURLUtil.addAndUpdateLedGroupURL, params));
				// {"result":3} posts 1 (saved) and {"result":0} posts 0. A missing "result" key
				// throws and posts -1.
				handler.sendEmptyMessage(jsonObject.getInt("result") > 0 ? 1 : 0);
			}
			catch (Exception e)
			{
				handler.sendEmptyMessage(-1);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(ledGroupRemainReceiver!=null)
		{
			unregisterReceiver(ledGroupRemainReceiver);
		}
	}
	
	
	private class LedGroupRemainReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals("ParknameAndParkidReceiver"))
			{
				String parkname=intent.getStringExtra("parkname");
				String parkid=intent.getStringExtra("parkid");
				String iscked=intent.getStringExtra("iscked");
				// "1" means the item was checked and is added; any other value, including a
				// missing one, removes the item with that parkid.
				if(HelperUtil.flagISNull(iscked)&&iscked.equals("1"))
				{
					Parking model=new Parking();
					model.setParkid(parkid);
					model.setParkname(parkname);
					// flag stops duplicates: two "checked" broadcasts for the same parkid leave
					// one entry.
					int flag=0;
					for(int i=0;i<arraylistpark.size();i++)
					{
						Parking temp=arraylistpark.get(i);
						if(parkid.equals(temp.getParkid()))
						{
							flag=1;
						}
					}
					if(flag==0)
					{
						arraylistpark.add(model);
					}
				}
				else
				{
					for(int i=0;i<arraylistpark.size();i++)
					{
						Parking temp=arraylistpark.get(i);
						if(parkid.equals(temp.getParkid()))
						{
							arraylistpark.remove(i);
						}
					}
				}
				
				// Names are joined with a trailing comma. Selecting A then B gives "A,B,", and
				// save sends that text as remainid.
				String tempname="";
				if(arraylistpark!=null&&arraylistpark.size()>0)
				{
					for(int j=0;j<arraylistpark.size();j++)
					{
						tempname=tempname+arraylistpark.get(j).getParkname()+",";
					}
					tvremainid.setText(tempname);
				}
				else
				{
					// Deselecting the last item blanks the field, so save then stops at the
					// remainid check.
					tvremainid.setText("");
				}
			}
		}
	}
	

}
