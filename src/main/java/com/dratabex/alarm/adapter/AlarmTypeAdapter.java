/*
 * Fills list rows from AlarmType entries, showing each subject and its count followed by fixed
 * suffix text. Row views are recycled through a ViewHolder kept in the view tag. The type string
 * given to the constructor sets the subject colour for every row alike: "0" gives charge_success
 * and any other value gives red.
 */
package com.dratabex.alarm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.alarm.model.AlarmType;

import java.util.List;

public class AlarmTypeAdapter extends BaseAdapter {
	private List<AlarmType> alarmType_list;
	private Context context;
	/**
	 * Compared with equals in getView, so it must be non-null; only "0" selects the charge_success
	 * colour.
	 */
	private String type;

	public AlarmTypeAdapter(List<AlarmType> alarmType_list, Context context,
			String type) {
		this.alarmType_list = alarmType_list;
		this.context = context;
		this.type = type;
	}

	public int getCount() {
		return alarmType_list.size();
	}

	public Object getItem(int position) {
		return alarmType_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 将布局文件实例化为View对象
			convertView = LayoutInflater.from(context).inflate(
					R.layout.alarm_type_item, null);
			viewHolder.tv_alarm_type = (TextView) convertView
					.findViewById(R.id.alarm_type_id);
			viewHolder.tv_number = (TextView) convertView
					.findViewById(R.id.alarm_type_number);
			// 将ViewHolder存储在View中（即将控件的引用添加到View中）
			convertView.setTag(viewHolder);
		} else {
			// 重新获取ViewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (position <= getCount()) {
			// 获取list_view中的某一条数据
			AlarmType alarmType = (AlarmType) getItem(position);
			if (alarmType != null) {
				try {
					viewHolder.tv_alarm_type.setText(alarmType.getSubject());
					// For example, type "0" colours every subject with charge_success, while "1"
					// makes them all red.
					if (type.equals("0")) {
						viewHolder.tv_alarm_type.setTextColor(convertView
								.getResources().getColor(
										R.color.charge_success));
					} else {
						viewHolder.tv_alarm_type.setTextColor(Color.RED);
					}

					// The int count is joined to the suffix text, so a count of 5 shows as 5
					// followed by that text.
					viewHolder.tv_number.setText(alarmType.getNubmer()
							+ "条数据");
				} catch (Exception e) {
					// An exception here is printed and the row may be left only partly updated.
					e.printStackTrace();
				}

			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_alarm_type, tv_number;
	}
}
