package com.dratabex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.set.model.LedGroup;

import java.util.List;

/**
 * LED分组列表：name, remaining-space boards and remark of each group of the device no.
 */
public class LedGroupAdapter extends BaseAdapter {
	private Context context;
	private List<LedGroup> list;
	private String no;// 设备编号

	public LedGroupAdapter(Context context, List<LedGroup> list, String no) {
		this.context = context;
		this.list = list;
		this.no = no;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A recycled row brings its holder in the tag, so the view lookups run once per inflated
		// row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.led_group_item, null);
			viewHolder.tvname = (TextView) convertView.findViewById(R.id.ledgroup_name);
			viewHolder.tvremainid = (TextView) convertView.findViewById(R.id.ledgroup_remainid);
			viewHolder.tvremark = (TextView) convertView.findViewById(R.id.ledgroup_remark);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LedGroup model = (LedGroup) getItem(position);
		// Every field is set on each call, so a recycled row shows nothing of its previous group.
		viewHolder.tvname.setText(model.getName());
		// remainid is a String; an int here would be read as a string resource id.
		viewHolder.tvremainid.setText(model.getRemainid());
		viewHolder.tvremark.setText(model.getRemark());
		return convertView;
	}

	static class ViewHolder {
		TextView tvname;
		TextView tvremainid;
		TextView tvremark;
	}
}
