/*
 * Shows a list of LedRemain records with one row per item, recycling rows through a ViewHolder
 * stored in the view tag. Each row shows the record's id, lessred value, park name and remark as
 * given, and turns its two colour codes into Chinese colour words.
 */
package com.dratabex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.set.model.LedRemain;

import java.util.ArrayList;

public class LedRemianAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<LedRemain> leArrayList;
	public LedRemianAdapter(Context context,ArrayList<LedRemain> leArrayList) {
		super();
		this.context = context;
		this.leArrayList = leArrayList;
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
		// Positions double as ids, so they are not stable across list changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.set_more_config_ledconfig_remain_item, null);
			viewHolder.tvid = (TextView)convertView.findViewById(R.id.ledremain_id_text);
			viewHolder.tvcolor = (TextView)convertView.findViewById(R.id.ledremain_color_text);
			viewHolder.tvlessred = (TextView)convertView.findViewById(R.id.ledremain_lessred_text);
			viewHolder.tvparkname = (TextView)convertView.findViewById(R.id.ledremain_parkinglot_text);
			viewHolder.tvlesscolor = (TextView)convertView.findViewById(R.id.ledremain_lesscolor_text);
			viewHolder.tvremark = (TextView)convertView.findViewById(R.id.ledremain_remark_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LedRemain model = (LedRemain) getItem(position);
		if (model != null) {
			viewHolder.tvid.setText(model.getRemainledid());
			viewHolder.tvlessred.setText(model.getLessred());
			viewHolder.tvparkname.setText(model.getParkname());
			// Only the exact string "2" becomes 绿色 (green); any other code becomes 红色 (red). For
			// example, "1" gives red and "2" gives green. A null code throws, because equals is
			// called on it.
			if(model.getReamincolor().equals("2")){
				viewHolder.tvcolor.setText("绿色");
			}else{
				viewHolder.tvcolor.setText("红色");
			}
			// Same mapping for the second colour code: "2" gives green and anything else gives
			// red.
			if(model.getLesscolor().equals("2")){
				viewHolder.tvlesscolor.setText("绿色");
			}else{
				viewHolder.tvlesscolor.setText("红色");
			}
			viewHolder.tvremark.setText(model.getRemark());
		}
		return convertView;
	}
	/**
	 * Caches the six text views looked up when the row is inflated.
	 */
	static class ViewHolder {
		TextView tvid;
		TextView tvcolor;
		TextView tvlessred;
		TextView tvparkname;
		TextView tvlesscolor;
		TextView tvremark;
	}
}
