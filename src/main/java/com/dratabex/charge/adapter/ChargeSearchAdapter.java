/*
 * Fills each row of a charge search list from a List of Charge records. getView inflates
 * charge_search_item once per new row and caches its views in a ViewItem kept as the row's tag. It
 * then writes park name, space, fee, times, plates and a state label from the Charge at that
 * position. Fee and state text follow fixed rules: fees over 1000 are capped, and each
 * charge-state code picks a label and background. Errors while filling a row are logged, and the
 * row is returned partly filled.
 */
package com.dratabex.charge.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.charge.model.Charge;
import com.dratabex.util.HelperUtil;

import java.util.List;

public class ChargeSearchAdapter extends BaseAdapter {
    private Context context;
    private List<Charge> charge_list;

    public ChargeSearchAdapter(Context context, List<Charge> charge_list) {
        this.context = context;
        this.charge_list = charge_list;

    }



    /**
     * Holds the row's views so findViewById runs only when a row is first inflated. Recycled rows
     * take them back from the tag.
     */
    static class ViewItem {
        /*
         * 内部使用类作为listview的适配器
         * 每个item的数据
         * 收费开始的time
         *收费结束的time
         * 车位号
         * 停车场名字
         * 收费总金额
         *车牌号
         * 车位状态
         * 收费的状态
         */
        TextView tvSpaces;
        TextView tvTime;
        TextView charge_stime_id;
        TextView charge_etime_id;
        TextView tvPlates;
        TextView tvSpaceState;
        TextView tvChargeState;
        TextView tvParkName;
        TextView tvTotalfees;
        TextView receivable;
        TextView received;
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
        // Ids are just positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {


            ViewItem viewItem = null;
            // A null convertView means a new row. Otherwise the views cached in its tag are
            // reused, and they still show the previous row's values until overwritten.
            if (convertView == null) {
                viewItem = new ViewItem();
                // 获取charge_search_item.xml布局
                convertView = LayoutInflater.from(context).inflate(R.layout.charge_search_item, null);
                viewItem.tvParkName = (TextView) convertView.findViewById(R.id.lv_item_parkName);

                viewItem.tvSpaces = (TextView) convertView.findViewById(R.id.charge_spaces_id);
                viewItem.received = (TextView) convertView.findViewById(R.id.yishou);
                viewItem.receivable = (TextView) convertView.findViewById(R.id.yinshou);
                viewItem.tvTotalfees = (TextView) convertView.findViewById(R.id.lv_item_totalfees);
                viewItem.tvTime = (TextView) convertView.findViewById(R.id.charge_time_id);
                viewItem.charge_etime_id = (TextView) convertView.findViewById(R.id.charge_etime_id);
                viewItem.charge_stime_id = (TextView) convertView.findViewById(R.id.charge_stime_id);

                viewItem.tvPlates = (TextView) convertView.findViewById(R.id.charge_plates_id);
                viewItem.tvSpaceState = (TextView) convertView.findViewById(R.id.space_state);
                viewItem.tvChargeState = (TextView) convertView.findViewById(R.id.charge_state);
                convertView.setTag(viewItem);
            } else {
                viewItem = (ViewItem) convertView.getTag();
            }

            if (position <= getCount()) {
                Charge charges = (Charge) getItem(position);
                if (charges != null) {
                    //将数据设置为每一项的内容
                    viewItem.tvParkName.setText(charges.getParkname());
                    viewItem.tvSpaces.setText("车位号:" + charges.getSpaces());

                    String totalfees = charges.getTotalfees();


                    // For "1500.5" the text is ">1千元", and for "12.5" it is "12.5元". A value
                    // HelperUtil.flagISNull rejects is appended as-is, so null shows as "null元".
                    // Non-numeric text makes parseDouble throw, and the outer catch then skips the
                    // rest of the row.
                    if (HelperUtil.flagISNull(totalfees)) {
                        Double f = Double.parseDouble(totalfees);
                        if (f > 1000) {
                            viewItem.tvTotalfees.setText(">1千元");
                        } else {
                            viewItem.tvTotalfees.setText(totalfees + "元");
                        }
                    } else {
                        viewItem.tvTotalfees.setText(totalfees + "元");
                    }


                    // Time formatting has its own catch, so a bad time is only logged and plates
                    // and state are still filled. An empty or null end time clears the end field.
                    try {
                        viewItem.charge_stime_id.setText("开始时间:" + HelperUtil.StrToDate(charges.getStarttime()));
                        if (charges.getEndtime() != null && !charges.getEndtime().equals("")) {
                            viewItem.charge_etime_id.setText("结束时间:" + HelperUtil.StrToDate(charges.getEndtime()));
                        } else {
                            viewItem.charge_etime_id.setText("");
                        }

                    } catch (Exception e) {
                        Log.e("JOY", "3333" + e);
                    }
                    viewItem.tvPlates.setText(charges.getPlates());
                    String spaces_states = charges.getChargestate();
                    String remark = charges.getRemark();

                    // Each known code sets a label and background. Codes other than -1 to 5 set
                    // nothing here, so a recycled row keeps its old label. When flagISNull rejects
                    // the state, the receivable and received fields are not cleared either.
                    if (HelperUtil.flagISNull(spaces_states)) {
                        if (spaces_states.equals("-1")) {
                            viewItem.tvSpaceState.setText("误操作");
                            viewItem.tvSpaceState.setBackgroundResource(R.drawable.login_background);
                        }
                        if (spaces_states.equals("0")) {
                            viewItem.tvSpaceState.setText("免费");
                            viewItem.tvSpaceState.setBackgroundResource(R.drawable.login_background);

                        }
                        if (spaces_states.equals("2")) {
                            viewItem.tvSpaceState.setText("已缴费");
                            viewItem.tvSpaceState.setBackgroundResource(R.drawable.login_background);
                        }
                        if (spaces_states.equals("1")) {
                            viewItem.tvSpaceState.setText("超时");
                            viewItem.tvSpaceState.setBackgroundResource(R.drawable.space_state_red);
                        }
                        if (spaces_states.equals("3")) {
                            viewItem.tvSpaceState.setText("续费");
                            viewItem.tvSpaceState.setBackgroundResource(R.drawable.login_background);

                        }
                        if (spaces_states.equals("4")) {
                            viewItem.tvSpaceState.setText("正在停车");
                            // State 4 replaces the fee text set above. Its text size 12 stays on
                            // the recycled view until a later state 5 sets 14.
                            viewItem.tvTotalfees.setText("待结算");
                            viewItem.tvSpaceState.setTextSize(12);
                            viewItem.tvSpaceState.setBackgroundResource(R.drawable.space_state_red);

                        }
                        // Only state "5" fills the receivable and received fields and resets the
                        // text size to 14; other states clear those fields.
                        if (spaces_states.equals("5")) {
                            viewItem.tvSpaceState.setTextSize(14);

                            viewItem.tvSpaceState.setText("欠费");
                            viewItem.tvSpaceState.setBackgroundResource(R.drawable.space_state_red);
                            Log.e("qqss", "3333" + charges.getReceiveable() + "--------" + charges.getReceived());
                            viewItem.receivable.setText(charges.getReceiveable());
                            viewItem.received.setText(charges.getReceived());
                        } else {
                            viewItem.receivable.setText("");
                            viewItem.received.setText("");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("qqss", "2222" + e);
        }
        // The row is returned even after an exception, with only the fields set before the
        // failure.
        return convertView;
    }



}
