/*
 * Lists bonded Bluetooth devices that may be printers and lets the user pick one as the printer.
 * onCreate wires the views and calls init(0), and the refresh button calls init(1). init rebuilds
 * the shared name and device lists in step, then creates the list adapter or refreshes it. Tapping
 * a row stores that device's address through ConfigUtil. If no device qualifies, the user is sent
 * to system settings, and Back (button or key) starts MainFragmentActivity and finishes this
 * screen.
 */
package com.dratabex.bluetoothprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.bluetoothprinter.adapter.BluetoothBindAdapter;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BluetoothPrinterActivity extends Activity {
	private Button btnBack;
	private Button btnRefreash;
	/**
	 * Kept index-aligned with bindlist: entry i here is the device whose name is row i in the list
	 * view.
	 */
	private ArrayList<BluetoothDevice> bondDevicesList = new ArrayList<BluetoothDevice>();// 获取绑定设备集合
	/**
	 * Row labels handed to the adapter; the same list object is cleared and refilled on each init,
	 * so the adapter sees new contents after notifyDataSetChanged.
	 */
	private List<String> bindlist = new ArrayList<String>();
	private ListView binddevicesListView = null;// 已绑定设备列表
	private BluetoothAdapter bluetoothAdapter;// 蓝牙适配器

	private BluetoothBindAdapter bluetoothBindAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bluetooth_printer);
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnRefreash = (Button) this.findViewById(R.id.btn_refresh_bluetooth);
		binddevicesListView = (ListView) this
				.findViewById(R.id.bluetooth_bind_listview_id);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BluetoothPrinterActivity.this.startActivity(new Intent(
						BluetoothPrinterActivity.this, MainFragmentActivity.class));
				BluetoothPrinterActivity.this.finish();
			}
		});
		this.init(0);
		btnRefreash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				init(1);
			}
		});
	}

	/**
	 * A flag of 1 marks a user refresh and only adds the success toast; 0 is the first load.
	 */
	private void init(int flag) {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 已配对设备列表
		Set<BluetoothDevice> bondDevices = bluetoothAdapter.getBondedDevices();
		// Both lists are cleared together so their positions stay aligned across refreshes.
		bindlist.clear();
		bondDevicesList.clear();
		BluetoothClass bluetoothClass;
		if (bondDevices.size() > 0) {
			for (Iterator<BluetoothDevice> iterator = bondDevices.iterator(); iterator
					.hasNext();) {
				BluetoothDevice device = iterator.next();
				bluetoothClass = device.getBluetoothClass();
				// Only the imaging and uncategorized major classes are kept; every other major
				// class is skipped.
				switch (bluetoothClass.getMajorDeviceClass()) {
				case BluetoothClass.Device.Major.IMAGING:
					// 成像类设备只取带打印标志位的
					boolean hasServiceClassRender = (bluetoothClass
							.getDeviceClass() & 0x80) == 0x80;
					// An imaging device is kept only when bit 0x80 of its device class is set.
					if (hasServiceClassRender) {
						bindlist.add(device.getName());
						bondDevicesList.add(device);
					}
					break;
				case BluetoothClass.Device.Major.UNCATEGORIZED:// 未分类
					bindlist.add(device.getName());
					bondDevicesList.add(device);
					break;
				}
			}
		}
		if (bindlist.size() == 0) {
			// The adapter may exist from an earlier load, so it is told about the now-empty list
			// and drops its stale rows.
			if (bluetoothBindAdapter != null) {
				bluetoothBindAdapter.notifyDataSetChanged();
			}
			HelperUtil.TotastShow("您还未配置蓝牙打印机设备,请先配置", this);
			// API level 11 and above open the general settings screen; older releases open
			// wireless settings.
			if (android.os.Build.VERSION.SDK_INT > 10) {
				this.startActivity(new Intent(Settings.ACTION_SETTINGS));
			} else {
				this.startActivity(new Intent(
						Settings.ACTION_WIRELESS_SETTINGS));
			}
		} else {
			// The adapter is created once and holds bindlist, so later calls only need to notify
			// it.
			if(binddevicesListView.getAdapter()==null){
				bluetoothBindAdapter = new BluetoothBindAdapter(
						BluetoothPrinterActivity.this, bindlist);
				binddevicesListView.setAdapter(bluetoothBindAdapter);
			}else{
				bluetoothBindAdapter.notifyDataSetChanged();
			}
			if(flag == 1){
				HelperUtil.TotastShow("刷新成功(如果没有您可用的设备,您可以到系统设置里面配置蓝牙打印设备)", this);
			}
			// The listener reads bondDevicesList at tap time, so it sees whatever the latest
			// refresh loaded.
			binddevicesListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (bondDevicesList.size() > 0) {
								if (bondDevicesList.size() > 0) {
									if (position <= bondDevicesList.size()) {
										BluetoothDevice device = bondDevicesList
												.get(position);;
										ConfigUtil.setPrinterAddress(bondDevicesList.get(position).getAddress());
										Toast.makeText(BluetoothPrinterActivity.this, "蓝牙绑定成功", Toast.LENGTH_SHORT)
										.show();
									}
								}
							}
						}
					});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A repeat count of 0 means only the first press acts, not the auto-repeats while the
			// key is held.
			if (event.getRepeatCount() == 0) {
				this.startActivity(new Intent(this, MainFragmentActivity.class));
				this.finish();
			}
			break;
		}
		return false;
	}

}
