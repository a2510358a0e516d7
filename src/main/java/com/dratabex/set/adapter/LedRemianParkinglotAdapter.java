/*
 * Shows parking lots as a list of checkboxes, each checked when its Parking's type is 1. When the
 * user taps a checkbox, the row sets the model's type to match and broadcasts the change under the
 * action "ParknameAndParkidReceiver", so a registered receiver can keep its own selection in step
 * with the list. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.dratabex.set.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.norvedex.gd.R;
import com.dratabex.set.model.Parking;

import java.util.ArrayList;

public class LedRemianParkinglotAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Parking> leArrayList;
	private String parkingString;
	public LedRemianParkinglotAdapter(Context context,ArrayList<Parking> List,String parkString) {
		super();
		this.context = context;
		this.leArrayList = List;
		parkingString = parkString;
	}
	@Override
	public int getCount() {
		return leArrayList.size();
	}
	@Override
	public Object getItem(int position) {
		return leArrayList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.set_more_config_ledconfig_remain_parkinglot_item, null);
			viewHolder.ckparkname = (CheckBox) convertView.findViewById(R.id.ledremain_pkck);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any change listener is cleared before setChecked, so restoring a recycled row's state
		// cannot fire one. Taps go to the click listener below, which setChecked does not trigger.
		viewHolder.ckparkname.setOnCheckedChangeListener(null);
		final Parking model = (Parking) getItem(position);
		if (model != null) {
			viewHolder.ckparkname.setText(model.getParkname());
			// Type 1 checks the box; any other value unchecks it, so a recycled row never keeps
			// its previous state.
			if (model.getType()==1) {
				viewHolder.ckparkname.setChecked(true);
			}else
			{
				viewHolder.ckparkname.setChecked(false);
			}
		}
		// A new listener is set on every bind and captures this row's model, so a recycled
		// checkbox reports the lot it now shows. By the time onClick runs the box has already
		// toggled, so isChecked is the new state.
		viewHolder.ckparkname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox)v).isChecked() && v.isClickable()) {
					System.out.println("选中事件...");
					Intent intent = new Intent("ParknameAndParkidReceiver");
					intent.putExtra("parkname", model.getParkname());
					intent.putExtra("parkid", model.getParkid());
					// Checking sends parkname, parkid and iscked "1"; unchecking below sends only
					// parkid with iscked "0". setType then updates the model so the box shows the
					// user's choice when the row is bound again.
					intent.putExtra("iscked","1");
					context.sendBroadcast(intent);
					model.setType(1);
				}
				if (!((CheckBox)v).isChecked() && v.isClickable()) {
					Intent intent = new Intent("ParknameAndParkidReceiver");
					intent.putExtra("parkid", model.getParkid());
					intent.putExtra("iscked","0");
					context.sendBroadcast(intent);
					model.setType(0);
				}
			}
		});
		return convertView;
	}
	static class ViewHolder {
		CheckBox ckparkname;
	}
}
