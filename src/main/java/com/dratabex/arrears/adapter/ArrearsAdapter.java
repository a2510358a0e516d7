/*
 * Binds a list of Charge records to rows of the charge_item layout, each showing park name, space,
 * times, plates, fee, a state label and a check box. getView recycles rows through a ViewHolder
 * kept as the view's tag and restores each box from isCheckMap. Ticking a box checks the record's
 * times and, if they pass, runs the configured fee calculation and broadcasts the record on the
 * "EVATIONCKReceiver" action. Unticking broadcasts isSelect false with the record id.
 */
package com.dratabex.arrears.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.charge.model.Charge;
import com.dratabex.charge.model.TimeDF;
import com.dratabex.util.Calc_fee;
import com.dratabex.util.Calc_fee_level2;
import com.dratabex.util.DateFormatUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArrearsAdapter extends BaseAdapter {
	
	private List<Charge> charge_list;
	private Context context;
	/**
	 * Checkbox state keyed by row position, not by record. Each adapter instance keeps its own
	 * map, so it does not outlive its list.
	 */
	private Map<Integer,Boolean> isCheckMap=new HashMap<Integer,Boolean>();
	/**
	 * The marks are cleared after the base notification, so rows come back unchecked; a mark kept
	 * for a position could otherwise land on whatever record now sits there.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		isCheckMap.clear();
		
	}
	public ArrearsAdapter(Context context, List<Charge> charge_list) {
		this.context = context;
		this.charge_list = charge_list;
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
		return position;
	}

	/**
	 * Any exception while filling the row, such as a fee string Double.parseDouble rejects, is
	 * caught and printed, and the view is still returned with only the fields set before the
	 * failure.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The listeners capture this index and read isCheckMap and charge_list by it when the
		// event fires, not when the row is bound.
		final int pos = position;
		try{
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// 创建布局
				convertView = LayoutInflater.from(context).inflate(R.layout.charge_item, null);
				viewHolder.tvParkName = (TextView) convertView.findViewById(R.id.lv_item_parkName);
				viewHolder.tvSpaces = (TextView)convertView.findViewById(R.id.charge_spaces_id);
				viewHolder.tvTotalfees= (TextView) convertView.findViewById(R.id.lv_item_totalfees);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.charge_time_id);
				viewHolder.tvsTime = (TextView) convertView.findViewById(R.id.charge_stime_id);
				viewHolder.tveTime = (TextView) convertView.findViewById(R.id.charge_etime_id);
				viewHolder.tvPlates = (TextView) convertView.findViewById(R.id.charge_plates_id);
				viewHolder.tvSpaceState= (TextView) convertView.findViewById(R.id.space_state);
				viewHolder.tvChargeState = (TextView) convertView.findViewById(R.id.charge_state);
				viewHolder.ckCharge = (CheckBox) convertView.findViewById(R.id.charge_ck_id);
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(position<=getCount()){
				final Charge chargeDetails = (Charge)getItem(position);
				if(chargeDetails!=null){
					// Only the first comma-separated part is shown, e.g. "A,B" shows "A"; a name
					// with no comma shows whole.
					String[] parknames = chargeDetails.getParkname().split(",");
					viewHolder.tvParkName.setText(parknames[0]);
					viewHolder.tvSpaces.setText("车位号:"+ chargeDetails.getSpaces());
					viewHolder.tvsTime.setText("开始:"+chargeDetails.getStarttime());
					viewHolder.tveTime.setText("结束:"+chargeDetails.getEndtime());
					viewHolder.ckCharge.setOnCheckedChangeListener(null);
					
					//设置多选框的选中状态  
					if(isCheckMap.containsKey(position)){  
						// A recycled view keeps the last row's check, so every bind sets it: the
						// stored value if this position was clicked, else false.
						viewHolder.ckCharge.setChecked(isCheckMap.get(position));  
			        }else{  
			        	viewHolder.ckCharge.setChecked(false);
			        }  
					
					String totalFees=chargeDetails.getTotalfees();
					// Values above 1000 are shortened: "1500" shows ">1千元" and "12.5" shows
					// "12.5元". A value HelperUtil.flagISNull does not accept is not parsed and
					// gets 元 appended as is.
					if(HelperUtil.flagISNull(totalFees)){
						if(Double.parseDouble(totalFees)>1000){
							viewHolder.tvTotalfees.setText(">1千元");
						}else{
							viewHolder.tvTotalfees.setText(totalFees+"元");
						}
					}else{
						viewHolder.tvTotalfees.setText(totalFees+"元");
					}
					try {
						// An empty time, or one DateFormatUtil.getDDTime throws on, leaves tvTime
						// with the text it last held.
						if (!TextUtils.isEmpty(chargeDetails.getTime())) {
							viewHolder.tvTime.setText(DateFormatUtil.getDDTime(chargeDetails.getTime()));
						}
					} catch (Exception e) {
					}
					viewHolder.tvPlates.setText(chargeDetails.getPlates());
					String chargestate=chargeDetails.getChargestate();
					String remark = chargeDetails.getRemark();
					// "1", "4" and "5" get the red background; "-1", "0", "2" and "3" get the
					// login background. Only "4" and "5" set a text size: for "5" it is 14 when
					// remark is "未绑卡", else 10. Any other code leaves the label unchanged.
					if(HelperUtil.flagISNull(chargestate)){
						if(chargestate.equals("-1")){
							viewHolder.tvSpaceState.setText("误操作");
							viewHolder.tvSpaceState.setBackgroundResource(R.drawable.login_background);
						}
						if(chargestate.equals("0")){
							viewHolder.tvSpaceState.setText("免费");
							viewHolder.tvSpaceState.setBackgroundResource(R.drawable.login_background);
						}
						if(chargestate.equals("2")){
							viewHolder.tvSpaceState.setText("已缴费");
							viewHolder.tvSpaceState.setBackgroundResource(R.drawable.login_background);
						}
						if(chargestate.equals("1")){
							viewHolder.tvSpaceState.setText("超时");
							viewHolder.tvSpaceState.setBackgroundResource(R.drawable.space_state_red);
						}
						if(chargestate.equals("3")){
							viewHolder.tvSpaceState.setText("续费");
							viewHolder.tvSpaceState.setBackgroundResource(R.drawable.login_background);
						}
						if(chargestate.equals("4")){
							viewHolder.tvSpaceState.setText("正在停车");
							viewHolder.tvSpaceState.setTextSize(12);
							viewHolder.tvSpaceState.setBackgroundResource(R.drawable.space_state_red);
						}
						if(chargestate.equals("5")){
							// Text size depends on the remark.
							if("未绑卡".equals(remark)){
								viewHolder.tvSpaceState.setTextSize(14);
								viewHolder.tvSpaceState.setText("欠费");
							}else{
								viewHolder.tvSpaceState.setTextSize(10);
								viewHolder.tvSpaceState.setText("欠费");
							}

							viewHolder.tvSpaceState.setBackgroundResource(R.drawable.space_state_red);
						}
					}
					// The first tap on a position stores true and each later tap flips it, so taps
					// give true, false, true.
					viewHolder.ckCharge.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(isCheckMap.containsKey(pos)){
								isCheckMap.put(pos, !isCheckMap.get(pos));
							}else{
								isCheckMap.put(pos,true);
							}
						}
					});
					// Note this listener is replaced on every bind; the previous one is detached
					// before setChecked, so rebinding does not fire it.
					viewHolder.ckCharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// When ticked, the record's flag flips, then the checks run in order
							// and stop with a toast at the first failure: start time, end time, a
							// difference HelperUtil.getTimeDf can build, and at most 30 days.
							if(isChecked){
								chargeDetails.setFlag(!chargeDetails.isFlag());
								String stime = chargeDetails.getStarttime();
								String etime = chargeDetails.getEndtime();
								if(!HelperUtil.flagISNull(stime)){
									HelperUtil.TotastShow("车位号:"+chargeDetails.getSpaces()+"的记录开始时间为空,请联系管理员",context);
								}else{
									if(!HelperUtil.flagISNull(etime)){
										HelperUtil.TotastShow("车位号:"+chargeDetails.getSpaces()+"的记录离开时间为空,请联系管理员",context);
									}else{
										TimeDF model = HelperUtil.getTimeDf(stime, etime);
										if(model==null){
											HelperUtil.TotastShow("车位号:"+chargeDetails.getSpaces()+"的记录开始、离开时间有问题,请联系管理员",context);
										}else{
											if(model.getDay()>0&&model.getDay()>30){
												HelperUtil.TotastShow("车位号:"+chargeDetails.getSpaces()+"的记录时间差太大,不能结算,请联系管理员",context);
											}else{
												// The rule is read on every tick; -1 is treated as
												// 1, and any value other than 1 uses
												// Calc_fee_level2.
												int chargerule=PreferencesUtils.getInt(context, "chargerule");
												if(chargerule==-1){
													chargerule=1;
												}
												if(chargerule==1){
													//一级收费规则
													Calc_fee.calc_park_fee(HelperUtil.StringConvertDate(stime), HelperUtil.StringConvertDate(etime));
												}else{
													//二级收费规则
													Calc_fee_level2.calc_park_fee(HelperUtil.StringConvertDate(stime), HelperUtil.StringConvertDate(etime));
												}
												// The extras come from charge_list at pos when the
												// box is ticked, not from chargeDetails; prices is
												// the record's stored total fee string.
												Intent intent = new Intent("EVATIONCKReceiver");
												intent.putExtra("prices", charge_list.get(pos).getTotalfees());
												intent.putExtra("id", charge_list.get(pos).getId());
												intent.putExtra("parkname", charge_list.get(pos).getParkname());
												intent.putExtra("starttime", charge_list.get(pos).getStarttime());
												intent.putExtra("endtime", charge_list.get(pos).getEndtime());
												intent.putExtra("spaces", charge_list.get(pos).getSpaces());
												intent.putExtra("plates", charge_list.get(pos).getPlates());
												context.sendBroadcast(intent);
											}
										}
									}
								}
							}else{
								//当前选项为非选中状态
								Intent intent = new Intent("EVATIONCKReceiver");
								// Unticking runs no checks and sends only the id and isSelect.
								intent.putExtra("isSelect", false);
								intent.putExtra("id", chargeDetails.getId());
								context.sendBroadcast(intent);
							}
						}
					});
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvSpaceState;
		TextView tvParkName;
		TextView tvSpaces;
		TextView tvChargeState;
		TextView tvsTime;
		TextView tveTime;
		TextView tvTime;
		TextView tvPlates;
		TextView tvTotalfees;
		boolean flag = false;
		CheckBox ckCharge;
		public boolean isFlag() {
			return flag;
		}
		public void setFlag(boolean flag) {
			this.flag = flag;
		}
		
	
	}

	

}
