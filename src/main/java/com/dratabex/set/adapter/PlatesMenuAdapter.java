package com.dratabex.set.adapter;

import android.content.Context;

import java.util.List;

/**
 * 车牌前缀菜单：one row per province abbreviation or letter.
 */
public class PlatesMenuAdapter extends TextRowAdapter<String> {

	public PlatesMenuAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	protected String getText(String item) {
		// The item is its own row text.
		return item;
	}
}
