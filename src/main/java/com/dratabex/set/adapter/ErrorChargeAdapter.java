/*
 * Binds a list of failed card-charge records to list rows, each showing the record's place,
 * amount, payment time and opname, with a sync button. Rows are recycled through a ViewHolder kept
 * in the row view's tag. The button does no uploading itself: it broadcasts the record's fields
 * under the action "CPUSynReceiver", and the upload is left to whatever receiver handles that
 * action.
 */
package com.dratabex.set.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.db.RFCADao;
import com.dratabex.set.model.CardErrorCharge;
import com.dratabex.util.DateFormatUtil;

import java.util.List;

public class ErrorChargeAdapter extends BaseAdapter {
	private List<CardErrorCharge> errorchargeList;
	private Context context;
	private RFCADao dao;

	public ErrorChargeAdapter(List<CardErrorCharge> errorchargeList, Context context, RFCADao dao) {
		this.errorchargeList = errorchargeList;
		this.context = context;
		this.dao = dao;
	}
	
	@Override
	public int getCount() {
		return errorchargeList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return errorchargeList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are just list positions, so they change whenever the list is reordered or shortened.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.error_charge_item, null);
			viewHolder.tv_spaces = (TextView) convertView.findViewById(R.id.spaces);
			viewHolder.tv_totalprices = (TextView) convertView.findViewById(R.id.totalprices);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.time_id);
			viewHolder.tv_stime = (TextView) convertView.findViewById(R.id.stime_id);
			viewHolder.tv_etime = (TextView) convertView.findViewById(R.id.etime_id);
			viewHolder.tv_state = (TextView) convertView.findViewById(R.id.state_id);
			viewHolder.btn_syn = (Button) convertView.findViewById(R.id.btnSynItem_id);
			viewHolder.tv_carNo = (TextView) convertView.findViewById(R.id.carNm);
			// The holder goes into the view's tag so that later calls with this recycled view skip
			// the findViewById lookups.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A bad record is only logged; the row is cleared first so a recycled view shows none of
		// another record's data.
		viewHolder.tv_spaces.setText("");
		viewHolder.tv_totalprices.setText("");
		viewHolder.tv_time.setText("");
		viewHolder.tv_stime.setText("");
		viewHolder.tv_carNo.setText("");
		viewHolder.btn_syn.setVisibility(View.GONE);
		// The old listener is removed as well, so after a failed bind the row has no handler left
		// that would send another record's data.
		viewHolder.btn_syn.setOnClickListener(null);
		try{
			final CardErrorCharge errorCharge = (CardErrorCharge) getItem(position);
			viewHolder.tv_spaces.setText(errorCharge.getSpace());
			// The amount is shown with the 元 (yuan) suffix appended.
			viewHolder.tv_totalprices.setText(errorCharge.getPaidAmt() + "元");
			// The same paid time appears twice: formatted by DateFormatUtil.getDDTime in tv_time
			// and as the raw string in tv_stime.
			viewHolder.tv_time.setText(DateFormatUtil.getDDTime(errorCharge.getPaidTime()));
			viewHolder.tv_stime.setText(errorCharge.getPaidTime());
			viewHolder.tv_carNo.setText(errorCharge.getOpname());

			// Every row shows the sync button and hides the state text; the button asks
			// ErrorChargeActivity to upload the row.
			viewHolder.btn_syn.setVisibility(View.VISIBLE);
			viewHolder.tv_state.setVisibility(View.GONE);
			viewHolder.btn_syn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// errorCharge is the final local captured at bind time, so the broadcast
					// always carries the record this row showed. The receiver must read the keys
					// id, cardnumber, payway, endtime, money and balance.
					context.sendBroadcast(new Intent("CPUSynReceiver").putExtra("id", errorCharge.getParkingrecordid())
							.putExtra("cardnumber", errorCharge.getCardNo()).putExtra("payway", errorCharge.getCardType())
							.putExtra("endtime", errorCharge.getPaidTime()).putExtra("money", errorCharge.getPaidAmt())
							.putExtra("balance", errorCharge.getBalance()));
				}
			});
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Holds the row's views, found once when the row is inflated.
	 */
	static class ViewHolder{
		TextView tv_spaces;
		TextView tv_totalprices;
		TextView tv_time;
		TextView tv_stime;
		TextView tv_etime;
		TextView tv_state;
		TextView tv_carNo;
		Button btn_syn;
	}
	
}
