package com.dratabex.set.adapter;

import android.content.Context;

import com.dratabex.set.model.Parking;

import java.util.List;

/**
 * 停车场列表：one row per parking lot (or LED option), showing its name.
 */
public class RemainUploadAdapter extends TextRowAdapter<Parking> {

	public RemainUploadAdapter(Context context, List<Parking> list) {
		super(context, list);
	}

	@Override
	protected String getText(Parking item) {
		// Only the name is shown; parkid stays on the item, reachable through getItem.
		return item.getParkname();
	}
}
