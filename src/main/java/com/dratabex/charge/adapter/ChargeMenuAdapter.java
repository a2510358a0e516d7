package com.dratabex.charge.adapter;

import android.content.Context;

import com.dratabex.set.adapter.TextRowAdapter;
import com.dratabex.set.model.Parking;

import java.util.List;

/**
 * 收费菜单：one row per menu entry, showing its name (the Parking name; its id is the entry code).
 */
public class ChargeMenuAdapter extends TextRowAdapter<Parking> {

	public ChargeMenuAdapter(Context context, List<Parking> list) {
		super(context, list);
	}

	@Override
	protected String getText(Parking item) {
		// Only the name is shown. The id, the entry code, stays on the Parking item in the list.
		return item.getParkname();
	}
}
