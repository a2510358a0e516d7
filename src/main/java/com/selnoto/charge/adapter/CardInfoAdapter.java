/*
 * Shows a list of parking-fee records as rows of an Android adapter view, one Card per row. A row
 * layout is inflated only when no recycled row is passed in, and its six TextViews are cached in a
 * ViewItem kept in the row's tag. Each bind sets the park name, amount due, entry and exit times,
 * a parking duration built from whole seconds, and the plate number. The list passed to the
 * constructor is kept as given, and every count and item lookup reads that list.
 */
package com.selnoto.charge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnoto.charge.model.Card;
import com.norvedex.gd.R;
import com.dratabex.util.HelperUtil;

import java.util.List;

/**
 * 停车缴费记录列表
 * 
 */
public class CardInfoAdapter extends BaseAdapter {

	/**
	 * Used only to get a LayoutInflater when a new row has to be built.
	 */
	private Context context;

	/**
	 * Must not be null, because getCount and getItem read it directly.
	 */
	private List<Card> charge_list;

	/**
	 * Holds one row's views and is stored as the row's tag, so findViewById runs only when a row
	 * is first inflated.
	 */
	static class ViewItem {
		TextView tvParkName; // 停车场名称
		TextView tvTotalfees; // 收费金额
		TextView tvInTime; // 进入时间
		TextView tvOutTime; // 离开时间
		TextView tvTime; // 停车时长
		TextView tvPlates; // 车牌
	}

	public CardInfoAdapter(Context context, List<Card> list) {
		this.context = context;
		this.charge_list = list;
	}

	@Override
	public int getCount() {
		return charge_list.size();
	}

	@Override
	public Object getItem(int position) {
		return charge_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is also the id, so an id follows the slot rather than the record when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			ViewItem vi;
			// A null convertView means there is no recycled row, so a new row is inflated and
			// given its holder here.
			if (convertView == null) {
				vi = new ViewItem();
				// The null root means the parent's layout parameters are not applied when the row
				// layout is inflated.
				convertView = LayoutInflater.from(context).inflate(R.layout.card_info_item, null);
				vi.tvParkName = (TextView) convertView.findViewById(R.id.lv_item_parkName);
				vi.tvTotalfees = (TextView) convertView.findViewById(R.id.lv_item_totalfees);
				vi.tvInTime = (TextView) convertView.findViewById(R.id.charge_intime_id);
				vi.tvOutTime = (TextView) convertView.findViewById(R.id.charge_outtime_id);
				vi.tvTime = (TextView) convertView.findViewById(R.id.charge_time_id);
				vi.tvPlates = (TextView) convertView.findViewById(R.id.charge_spaces_id);
				convertView.setTag(vi);
			} else {
				// A recycled row already carries the ViewItem that was set when it was first
				// inflated.
				vi = (ViewItem) convertView.getTag();
			}

			if (position <= getCount()) {
				Card cardDetails = (Card) getItem(position);
				if (cardDetails != null) {

					vi.tvParkName.setText(cardDetails.getParkname());
					// The amount shown is account, the amount due, not amount, the balance.
					vi.tvTotalfees.setText(cardDetails.getAccount());
					vi.tvInTime.setText("进车时间:" + cardDetails.getEventime());
					vi.tvOutTime.setText("出场时间:" + cardDetails.getExittime());

					// parkingtime is whole seconds; Integer.valueOf throws on null or non-numeric
					// text, and such a row shows no time but still its plate.
					// Example: 90061 gives 1 day, 1 hour, 1 minute, 1 second.
					try {
						// Each unit is taken from what the larger unit leaves. For example, 3725
						// gives 0 days, 1 hour, 2 minutes and 5 seconds.
						int day = Integer.valueOf(cardDetails.getParkingtime()) / 86400;// 天
						int hour = Integer.valueOf(cardDetails.getParkingtime()) % 86400 / 3600;// 小时
						int minute = Integer.valueOf(cardDetails.getParkingtime()) % 86400 % 3600 / 60;// 分
						int second = Integer.valueOf(cardDetails.getParkingtime()) % 86400 % 3600 % 60 / 1;// 秒

						// Zero leading units are dropped, so 125 seconds shows as 2分钟 5秒.
						if (day > 0) {
							vi.tvTime.setText("停车时间:" + day + "天 " + hour + "小时 " + minute + "分钟 " + second + "秒");
						} else if (hour > 0) {
							vi.tvTime.setText("停车时间:" + hour + "小时 " + minute + "分钟 " + second + "秒");
						} else if (minute > 0) {
							vi.tvTime.setText("停车时间:" + minute + "分钟 " + second + "秒");
						} else if (second > 0) {
							vi.tvTime.setText("停车时间:" + second + "秒");
						}
					} catch (NumberFormatException e) {
						// Text that is not a number leaves only the label.
						vi.tvTime.setText("停车时间:");
					}

					String p = cardDetails.getPlateno();
					// The stored plate is shown only when HelperUtil.flagISNull returns true.
					// Otherwise the placeholder 未记录 is shown.
					if (HelperUtil.flagISNull(p)) {
						vi.tvPlates.setText("车牌号:" + cardDetails.getPlateno());
					} else {
						vi.tvPlates.setText("车牌号:未记录");
					}
				}
			}
		} catch (Exception e) {
			// Any other failure is only printed, and the row is returned with whatever was bound
			// before the failure.
			e.printStackTrace();
		}

		return convertView;
	}

}
