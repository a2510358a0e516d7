/*
 * Binds a list of Snap records to list rows and reuses each inflated row through a ViewHolder
 * stored in the row's tag. getCount and getItem read straight from the list given to the
 * constructor, and getView fills six text fields per row. Depending on HelperUtil.flagISNull
 * applied to the stored park name, a row either shows that name or has the DAO look the name up by
 * the record's space number, so rows can query the DAO while they are being bound.
 */
package com.dratabex.snap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.db.RFCADao;
import com.dratabex.snap.model.Snap;
import com.dratabex.util.DateFormatUtil;
import com.dratabex.util.HelperUtil;

import java.util.List;

public class SnapAdapter extends BaseAdapter {
	private Context context;
	private List<Snap> snap_list;
	private RFCADao dao;
	public SnapAdapter(Context context, List<Snap> snap_list,RFCADao dao) {
		this.context = context;
		this.snap_list = snap_list;
		this.dao=dao;
	}
	
	@Override
	public int getCount() {
		return snap_list.size();
	}

	@Override
	public Object getItem(int position) {
		return snap_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow list order rather than any record id.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		ViewHolder viewHolder;
		// The layout is inflated only for a new row; a recycled row reuses the holder stored in
		// its tag, so findViewById runs once per row view.
		if(v==null){
			viewHolder=new ViewHolder();
			LayoutInflater layoutInflater=LayoutInflater.from(context);
			v=layoutInflater.inflate(R.layout.snap_item, null);
			viewHolder.tvParkName=(TextView) v.findViewById(R.id.snap_parkname_id);
			viewHolder.tvPlates=(TextView) v.findViewById(R.id.snap_plates_id);
			viewHolder.tvSpaces=(TextView) v.findViewById(R.id.snap_spaces_id);
			viewHolder.tvTime=(TextView) v.findViewById(R.id.snap_time_id);
			viewHolder.tvHandlestate=(TextView)v.findViewById(R.id.snap_handlestateid);
			viewHolder.tvtype=(TextView) v.findViewById(R.id.snap_type_id);
			v.setTag(viewHolder);
		}else{
			viewHolder= (ViewHolder) v.getTag();
		}
		
		// Any exception while binding is swallowed, and the row is returned with whatever text the
		// recycled view already held.
		try {
			if(position<=getCount()){
				Snap snap = (Snap) getItem(position);
				if(snap!=null){
					if(HelperUtil.flagISNull(snap.getParkname())){
						viewHolder.tvParkName.setText(snap.getParkname());
					}else{
						viewHolder.tvParkName.setText(dao.queryParknameBySpaces(snap.getSpaces()));
					}
					viewHolder.tvPlates.setText(snap.getPlates());
					viewHolder.tvSpaces.setText(snap.getSpaces());
					// If the time cannot be formatted, only the time field is skipped and the
					// remaining fields are still set.
					try {
						viewHolder.tvTime.setText(DateFormatUtil.getDDTime(snap.getTime()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					viewHolder.tvHandlestate.setText(snap.getHandlestate());
					viewHolder.tvtype.setText(snap.getState());
					// The colour follows the displayed text: exactly "未处理" turns red, and anything
					// else, including an empty string, gets charge_success. Both branches set a
					// colour, so a recycled row never keeps the previous colour.
					if(viewHolder.tvHandlestate.getText().equals("未处理")){
						viewHolder.tvHandlestate.setTextColor(Color.RED);
					}else{
						viewHolder.tvHandlestate.setTextColor(v.getResources().getColor(R.color.charge_success));
					}
				}
			}
		} catch (Exception e) {
		}		
		return v;
	}
	
	/**
	 * Caches the six text views of one inflated snap_item row.
	 */
	static class ViewHolder{
		TextView tvParkName;
		TextView tvPlates;
		TextView tvSpaces;
		TextView tvTime;
		TextView tvHandlestate;
		TextView tvtype;
	}

}
