/*
 * Shows paired printer names; TextRowAdapter builds the rows and asks getText for each item's
 * label.
 */
package com.dratabex.bluetoothprinter.adapter;

import android.content.Context;

import com.dratabex.set.adapter.TextRowAdapter;

import java.util.List;

/**
 * 已配对蓝牙打印机列表：one row per device name.
 */
public class BluetoothBindAdapter extends TextRowAdapter<String> {

	public BluetoothBindAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	protected String getText(String item) {
		return item;
	}
}
