package com.dratabex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratabex.set.model.SpacesInfo;

import java.util.List;

/**
 * 车位列表：one row per SpacesInfo, showing its spaces text (a space number, or a lot or rule name).
 */
public class SpacesListAdapter extends BaseAdapter {
	private Context context;
	private List<SpacesInfo> list;

	public SpacesListAdapter(Context context, List<SpacesInfo> list) {
		this.context = context;
		this.list = list;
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
			viewHolder.tvname = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvname.setText(list.get(position).getSpaces());
		return convertView;
	}

	static class ViewHolder {
		TextView tvname;
	}
}
