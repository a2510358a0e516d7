package com.dratabex.set.adapter;

import android.content.Context;

import com.dratabex.set.model.SpacesInfo;

import java.util.List;

/**
 * 车位列表：one row per SpacesInfo, showing its spaces text (a space number, or a lot or rule name).
 */
public class SpacesListAdapter extends TextRowAdapter<SpacesInfo> {

	public SpacesListAdapter(Context context, List<SpacesInfo> list) {
		super(context, list);
	}

	@Override
	protected String getText(SpacesInfo item) {
		// Only the spaces text is shown; the rest of the item stays reachable through getItem.
		return item.getSpaces();
	}
}
