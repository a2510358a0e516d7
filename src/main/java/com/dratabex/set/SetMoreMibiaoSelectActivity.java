/*
 * Lists the devices returned by a UDP query and opens a setup screen for the one tapped. On start
 * and on each refresh press, a background thread may first turn Wi-Fi on and wait. It then calls
 * UDPUtil.sendSelectDeviceConfig and posts back to the UI thread to close the progress dialog and
 * bind the result through a new MibiaoAdapter. The shared list field feeds the click handlers: a
 * tap picks MibiaoConfigActivity or LedConfigActivity by device type, and a long press turns Wi-Fi
 * off before it may open LedGroupConfigActivity. A nonzero deviceteston preference skips every
 * Wi-Fi toggle and wait.
 */
package com.dratabex.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.norvedex.gd.R;
import com.dratabex.mibiao.udp.model.MibiaoConfigModel;
import com.dratabex.mibiao.udp.util.UDPUtil;
import com.dratabex.set.adapter.MibiaoAdapter;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;

import java.util.List;

public class SetMoreMibiaoSelectActivity extends Activity {

	/**
	 * Result of the latest UDP query. Worker threads write it and the click handlers read it, and
	 * it stays null until a query returns.
	 */
	private List<MibiaoConfigModel> list;
	private MibiaoAdapter mibiaoAdapter;
	private Button btnBack, btnRefresh;
	private ListView listview;
	/**
	 * One dialog serves the initial search, the refresh and the long press, and each path
	 * dismisses it on the UI thread.
	 */
	private Dialog dialog;
	/**
	 * When this is 0 the screen switches Wi-Fi itself before network work; any other value leaves
	 * Wi-Fi alone.
	 */
	private int deviceTestOn = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_more_config_mibiaoselect);
		ExitApplication.addActivity(this);
		deviceTestOn = PreferencesUtils.getInt(this, "deviceteston");
		// A stored -1 is treated like 0, so Wi-Fi handling stays on in that case.
		if(deviceTestOn==-1){
			deviceTestOn=0;
		}
		initView();
	}

	private void initView() {
		dialog = new Dialog(SetMoreMibiaoSelectActivity.this, R.style.theme_dialog_alert);
		listview = (ListView) findViewById(R.id.listview);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				HelperUtil.customDialogShow(dialog, SetMoreMibiaoSelectActivity.this, "正在刷新...");
				// Unlike the initial search, a refresh turns Wi-Fi on without checking its state
				// and waits 6 seconds.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if(deviceTestOn==0){
								HelperUtil.onOroffWifi(SetMoreMibiaoSelectActivity.this, true);
								Thread.sleep(6000);	
							}
							list = UDPUtil.sendSelectDeviceConfig();
							// Views may only be touched on the main thread, so the result is
							// handed back through runOnUiThread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									// A new adapter is built around the new list each time instead
									// of updating the old one.
									mibiaoAdapter = new MibiaoAdapter(SetMoreMibiaoSelectActivity.this, list);
									listview.setAdapter(mibiaoAdapter);
									if (mibiaoAdapter != null) {
										mibiaoAdapter.notifyDataSetChanged();
									}
								}
							});
						} catch (Exception e) {
							// Any exception, including an interrupt during the sleep, still closes
							// the dialog and shows a toast instead of leaving the spinner up.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Toast.makeText(SetMoreMibiaoSelectActivity.this, "查找设备失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		});
		// The first search starts as soon as the views are set up, with no button press.
		HelperUtil.customDialogShow(dialog, SetMoreMibiaoSelectActivity.this, "正在查找设备...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(deviceTestOn==0){
						// Wi-Fi is enabled only when it is not already connected, and the thread
						// then waits 12 seconds before querying.
						if(!HelperUtil.getCurrentWIFINetState(SetMoreMibiaoSelectActivity.this)){
							HelperUtil.onOroffWifi(SetMoreMibiaoSelectActivity.this, true);
							Thread.sleep(12000);
						}
					}
					list = UDPUtil.sendSelectDeviceConfig();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							mibiaoAdapter = new MibiaoAdapter(SetMoreMibiaoSelectActivity.this, list);
							listview.setAdapter(mibiaoAdapter);
							if (mibiaoAdapter != null) {
								mibiaoAdapter.notifyDataSetChanged();
							}
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(SetMoreMibiaoSelectActivity.this, "查找设备失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Devices of type 77 open MibiaoConfigActivity, and here the parking lot
					// number is sent as a String.
					if (list != null&&list.size()>0&& list.get(position).getDeviceType()==77) {
						Intent intent = new Intent(SetMoreMibiaoSelectActivity.this, MibiaoConfigActivity.class);
						intent.putExtra("MBMAC", list.get(position).getMAC());
						intent.putExtra("DeviceNo", list.get(position).getDeviceNo());
						intent.putExtra("parkinglotid", String.valueOf(list.get(position).getParkingLotNo()));
						// The devicename extra holds the device type value, not a name.
						intent.putExtra("devicename", list.get(position).getDeviceType());
						intent.putExtra("deviceip", list.get(position).getDeviceIp());
						intent.putExtra("deviceserial", list.get(position).getSerialNumber());
						intent.putExtra("servertype", String.valueOf(list.get(position).getServerType()));
						intent.putExtra("ethernetip", list.get(position).getServerIP());
						intent.putExtra("ethernetport", String.valueOf(list.get(position).getServerPort()));
						intent.putExtra("hearttime", String.valueOf(list.get(position).getHeartbeatInterval()));
						intent.putExtra("3Gservertype", String.valueOf(list.get(position).getTDType()));
						intent.putExtra("3Gserverip", list.get(position).getTDServerIP());
						intent.putExtra("3Gserverport", String.valueOf(list.get(position).getTDServerPort()));
						intent.putExtra("version", list.get(position).getVersion());
						startActivity(intent);
					}else if(list != null&&list.size()>0) {
						Intent intent = new Intent(SetMoreMibiaoSelectActivity.this, LedConfigActivity.class);
						intent.putExtra("MBMAC", list.get(position).getMAC());
						intent.putExtra("DeviceNo", list.get(position).getDeviceNo());
						intent.putExtra("DeviceType", String.valueOf(list.get(position).getDeviceType()));
						// In this branch the parking lot number is passed as returned by the
						// getter, not converted to a String.
						intent.putExtra("parkinglotid", list.get(position).getParkingLotNo());
						intent.putExtra("devicename", list.get(position).getDeviceType());
						intent.putExtra("deviceip", list.get(position).getDeviceIp());
						intent.putExtra("deviceserial", list.get(position).getSerialNumber());
						intent.putExtra("servertype", String.valueOf(list.get(position).getServerType()));
						intent.putExtra("ethernetip", list.get(position).getServerIP());
						intent.putExtra("ethernetport", String.valueOf(list.get(position).getServerPort()));
						intent.putExtra("hearttime", String.valueOf(list.get(position).getHeartbeatInterval()));
						intent.putExtra("3Gservertype", String.valueOf(list.get(position).getTDType()));
						intent.putExtra("3Gserverip", list.get(position).getTDServerIP());
						intent.putExtra("3Gserverport", String.valueOf(list.get(position).getTDServerPort()));
						intent.putExtra("version", list.get(position).getVersion());
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				//标牌分组
				HelperUtil.customDialogShow(dialog, SetMoreMibiaoSelectActivity.this, "正在关闭WIFI,请稍候...");
				// The long press turns Wi-Fi off and waits 10 seconds before deciding whether to
				// open the group screen.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if(deviceTestOn==0){
								HelperUtil.onOroffWifi(SetMoreMibiaoSelectActivity.this,false);
								Thread.sleep(10000);
							}
							runOnUiThread(new Runnable() {
								@Override
							public void run() {
								if(dialog!=null){
								dialog.dismiss();
								}
								// Only types 0x41 and 0x42 open LedGroupConfigActivity, which gets
								// the device number as a String under "no". Other types only close
								// the dialog.
								if (list != null&&list.size()>0 &&(list.get(position).getDeviceType()==0x41||list.get(position).getDeviceType()==0x42)) {
									System.out.println("bianhao"+list.get(position).getDeviceNo()  );
									String no =String.valueOf( list.get(position).getDeviceNo());
										Intent intent = new Intent(SetMoreMibiaoSelectActivity.this, LedGroupConfigActivity.class);
										intent.putExtra("no", no);
										startActivity(intent);
										}
								
							}
						});
					} catch (Exception e) {
					}
					}
				}).start();
				// Returning true consumes the press, so no item click follows.
				return true;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is closed here so it does not outlive the activity's window.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
