/*
 * Shows a grid of all parking lots from the server and marks those whose names appear in the
 * comma-separated "parkname" extra. onCreate reads the "deviceteston" preference, wires the
 * buttons and starts loadParkinglot. loadParkinglot runs the request on a worker thread and hands
 * the response to the main-thread handler, which dismisses the dialog and calls parseJsonParkname.
 * Finish only closes the screen. Cancel also broadcasts "ADDRemainLEDCancelReceiver" when
 * HelperUtil.flagISNull rejects the "parkname" extra.
 */
package com.dratabex.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.norvedex.gd.R;
import com.dratabex.set.adapter.LedRemianParkinglotAdapter;
import com.dratabex.set.model.Parking;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;

import utiles.OkHttpURLResponse;

public class LedRelationParkinglotActivity extends Activity
{

	private GridView gridview;
	private Button btnFinish,btnCancel;
	private Dialog dialog;
	private LedRemianParkinglotAdapter ledRemianParkinglotAdapter;
	private SharedPreferences sharedPreferences;
	private ArrayList<Parking> arrParkings = new ArrayList<Parking>();
	/**
	 * A stored -1 is mapped to 0 in onCreate, so only other non-zero values skip the network step
	 * in loadParkinglot.
	 */
	private int deviceTestOn=0;
	private Handler handler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{

			switch (msg.what)
			{
			case 1:
				if (dialog != null)
				{
					dialog.dismiss();
				}
				String result = (String) msg.obj;
				parseJsonParkname(result,getIntent().getStringExtra(
							"parkname"));
				break;
			case -1:
				if (dialog != null)
				{
					dialog.dismiss();
				}
				HelperUtil.TotastShow("请检查网络是否可用或稍候重试", getApplicationContext());
				break;

			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_more_config_ledconfig_relationparkinglot);
		ExitApplication.addActivity(this);
		sharedPreferences = getSharedPreferences("rfca_config", MODE_PRIVATE);
		deviceTestOn=PreferencesUtils.getInt(this, "deviceteston");
		if(deviceTestOn==-1)
		{
			deviceTestOn=0;
		}
		 
		btnFinish=(Button) findViewById(R.id.btnFinish);
		btnCancel=(Button) findViewById(R.id.btnCancel);
		gridview = (GridView) findViewById(R.id.parkinglotGridView);
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		btnFinish.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				LedRelationParkinglotActivity.this.finish();
				
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(!HelperUtil.flagISNull(getIntent().getStringExtra("parkname")))
				{
					sendBroadcast(new Intent("ADDRemainLEDCancelReceiver"));
				}
				LedRelationParkinglotActivity.this.finish();
			}
		});
		loadParkinglot();
	}

	private void loadParkinglot()
	{
		HelperUtil.customDialogShow(dialog,this,
				"正在加载,请稍候...");
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// When deviceTestOn is 0 and getCurrentGPRSNetState returns false, this calls
					// onOroffWifi with false and waits 12 seconds before requesting. The wait runs
					// on the worker thread while the loading dialog shows.
					if(deviceTestOn==0
							&&!HelperUtil.getCurrentGPRSNetState(LedRelationParkinglotActivity.this))
					{ 
						HelperUtil.onOroffWifi(LedRelationParkinglotActivity.this,false);
						Thread.sleep(12000);
					}
				
					// A plain GET with no parameters returns every lot. Any exception, including
					// an interrupted sleep, posts -1.
					String result=HelperUtil.getRequest(OkHttpURLResponse
							.getServerAddress()+HttpURLUtil.selectAllParknameAndParkIDURL);
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = result;
					message.sendToTarget();
				}
				catch (Exception e)
				{ 
					handler.sendEmptyMessage(-1);
				} 
			}
		}).start();
	}
	
	private void parseJsonParkname(String result,String parkingname)
	{
		try
		{
			
			JSONArray jsonArray = new JSONArray(result);
			// An empty array leaves the grid as it was; the dialog is already dismissed by the
			// handler.
			if (jsonArray.length() > 0)
			{
				if (arrParkings != null && arrParkings.size() > 0)
				{
					arrParkings.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++)
				{
					Parking model = new Parking();
					model.setParkid(jsonArray.optJSONObject(i)
							.optString("id"));
					model.setParkname(jsonArray.optJSONObject(i).optString(
							"name"));
					// Marks rows by exact name match. For "A,B," the split gives ["A","B"] because
					// trailing empty strings are dropped, so lot "B" gets type 1 and lot "C" gets
					// type 0.
					int count=0;
					if(HelperUtil.flagISNull(parkingname))
					{
						String temp[]=parkingname.split(",");
						for(int j=0;j<temp.length;j++)
						{
							if(temp[j].equals(model.getParkname()))
							{
								count=1;
							}
						}
						if(count==1)
						{
							model.setType(1);
						}
						else
						{
							model.setType(0);
						}
					}
					else
					{
						model.setType(0);
					}
					arrParkings.add(model);
				}
				// The first load creates and attaches the adapter with the same parkname string;
				// later loads only notify it.
				if (gridview.getAdapter() == null)
				{
					ledRemianParkinglotAdapter = new LedRemianParkinglotAdapter(
							LedRelationParkinglotActivity.this, arrParkings, parkingname);
					gridview.setAdapter(ledRemianParkinglotAdapter);
					if (ledRemianParkinglotAdapter != null)
					{
						ledRemianParkinglotAdapter.notifyDataSetChanged();
					}
				}
				else if (ledRemianParkinglotAdapter != null)
				{
					ledRemianParkinglotAdapter.notifyDataSetChanged();
				}
			}
		}
		catch (Exception e)
		{
			// A malformed response is only logged, so the grid stays empty or keeps its previous
			// rows.
			e.printStackTrace(); 
		}

	}

}
