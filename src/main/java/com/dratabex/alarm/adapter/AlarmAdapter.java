/*
 * Fills list rows from a caller-owned list of Alarm records and reuses row views through a
 * ViewHolder kept in each view's tag. getView inflates a row only when no recycled view is given,
 * then writes park name, content, subject, formatted time and state. The state text turns red for
 * one fixed label and uses the charge_success colour for every other value.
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
import com.dratabex.alarm.model.Alarm;
import com.dratabex.util.DateFormatUtil;
import com.dratabex.util.HelperUtil;

import java.util.List;

public class AlarmAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's list by reference, so the caller's later changes show up once the list
	 * view refreshes.
	 */
	private List<Alarm> alarm_list;

	public AlarmAdapter(Context context, List<Alarm> listData) {
		this.context = context;
		this.alarm_list = listData;
	}

	public int getCount() {
		return alarm_list.size();
	}

	public Object getItem(int position) {
		return alarm_list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means nothing is recycled. The row is inflated and its TextViews are
		// looked up once, then cached in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 将布局文件实例化为View对象
			convertView = LayoutInflater.from(context).inflate(
					R.layout.alaram_item, null);
			viewHolder.tv_parkname = (TextView) convertView
					.findViewById(R.id.alarm_parkname_id);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.alarm_content_id);
			viewHolder.tv_subject = (TextView) convertView
					.findViewById(R.id.alarm_subject_id);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.alarm_time_id);
			viewHolder.tv_state = (TextView) convertView
					.findViewById(R.id.alarm_state);
			viewHolder.tv_spaces = (TextView) convertView
					.findViewById(R.id.alarm_spaces_id);
			// 将ViewHolder存储在View中（即将控件的引用添加到View中）
			convertView.setTag(viewHolder);
		} else {
			// 重新获取ViewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (position <= getCount()) {
			// 获取list_view中的某一条数据
			Alarm alarm = (Alarm) getItem(position);
			if (alarm != null) {
				viewHolder.tv_parkname.setText(alarm.getParkname());
				viewHolder.tv_content.setText(alarm.getContent());
				viewHolder.tv_subject.setText(alarm.getSubject());

				try {
					// Time is only set when HelperUtil.flagISNull accepts the raw value and
					// formatting does not throw. Otherwise tv_time is left alone, so a reused row
					// keeps its earlier time text.
					if (HelperUtil.flagISNull(alarm.getTime())) {
						viewHolder.tv_time.setText(DateFormatUtil
								.getDDTime(alarm.getTime()));
					}

				} catch (Exception e) {

				}
				viewHolder.tv_state.setText(alarm.getState());
				// Every branch sets a colour, so a recycled row never keeps the colour of the row
				// it showed before.
				if (alarm.getState().equals("未处理")) {
					viewHolder.tv_state.setTextColor(Color.RED);
				} else {
					viewHolder.tv_state.setTextColor(convertView
							.getResources().getColor(
									R.color.charge_success));
				}

			}
		}
		return convertView;
	}

	/**
	 * Caches a row's TextViews so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_parkname, tv_content, tv_subject, tv_time, tv_state,
				tv_spaces;
	}
}
