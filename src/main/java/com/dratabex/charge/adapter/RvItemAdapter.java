/*
 * Shows charge items in a RecyclerView, each row with a checkbox whose state is stored in the
 * ItemModel's isSelect. onCreateViewHolder inflates charge_item, and MyViewHolder's fields are
 * filled through ButterKnife. onBindViewHolder restores the checkbox, sets its click handler and
 * writes park name, space, times, plates, fee and a state label. Clicks update the model first and
 * then call the OnItemListener with the row position, so setOnItemListener must be called before
 * any click.
 */
package com.dratabex.charge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvedex.gd.R;
import com.dratabex.charge.callback.OnItemListener;
import com.dratabex.charge.model.ItemModel;
import com.dratabex.util.HelperUtil;

import java.util.List;

public class RvItemAdapter extends RecyclerView.Adapter<RvItemAdapter.MyViewHolder> {
    private List<ItemModel> mDataList;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemListener mOnItemListener;

    public RvItemAdapter(Context mContext, List<ItemModel> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mInflater.inflate(R.layout.charge_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(rootView);
        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ItemModel rvItemModel = mDataList.get(position);
        Log.e("ppli",rvItemModel.toString()+ "-----------------------------------");
        // Holders are recycled, so the checkbox is set from the model on every bind.
        holder.ckCharge.setChecked(rvItemModel.isSelect);

        // A new listener replaces the old one on each bind. It captures this model and the
        // position given at bind time.
        holder.ckCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is updated before the listener runs, so checkBoxClick already sees the
                // new isSelect.
                rvItemModel.isSelect = holder.ckCharge.isChecked();
                mOnItemListener.checkBoxClick(position);
            }
        });

        try {
            if (rvItemModel != null) {
                //获取停车场名
                String parknames=rvItemModel.getParkname();
                // Only the part before the first comma is shown, so "A,B" shows "A". A null park
                // name throws, and the catch skips the remaining fields.
                String[] splitparkname=parknames.split(",");
                holder.tvParkName.setText(splitparkname[0]);
                holder.tvSpaces.setText("车位号:" + rvItemModel.getSpaces());



                holder.tvsTime.setText("开始:" + HelperUtil.StrToDate(rvItemModel.getStarttime()));
                holder.tveTime.setText("结束:" + HelperUtil.StrToDate(rvItemModel.getEndtime()));

                holder.tvPlates.setText(rvItemModel.getPlates());
                Log.e("ppli",rvItemModel.getPlates()+ "-----------------------------------");


                String totalfees = rvItemModel.getTotalfees();
                // Same fee rule as the search list: "1200" shows ">1千元", "80" shows "80元", and a
                // value flagISNull rejects is appended unchanged.
                if (HelperUtil.flagISNull(totalfees)) {
                    Double f = Double.parseDouble(totalfees);
                    if (f > 1000) {
                        holder.tvTotalfees.setText(">1千元");
                    } else {
                        holder.tvTotalfees.setText(totalfees+"元");
                    }
                } else {
                    holder.tvTotalfees.setText(totalfees+"元");
                }

                String spaces_state = rvItemModel.getChargestate();

                // Unlisted or null states show an empty label without background.
                holder.tvSpaceState.setText("");
                holder.tvSpaceState.setBackgroundResource(0);
                if (HelperUtil.flagISNull(spaces_state)) {
                    if (spaces_state.equals("-1")) {
                        holder.tvSpaceState.setText("误操作");
                        holder.tvSpaceState.setBackgroundResource(R.drawable.login_background);
                    }
                    if (spaces_state.equals("0")) {
                        holder.tvSpaceState.setText("免费");
                        holder.tvSpaceState.setBackgroundResource(R.drawable.login_background);

                    }
                    if (spaces_state.equals("2")) {
                        holder.tvSpaceState.setText("已缴费");
                        holder.tvSpaceState.setBackgroundResource(R.drawable.login_background);
                    }
                    if (spaces_state.equals("1")) {
                        holder.tvSpaceState.setText("超时");
                        holder.tvSpaceState.setBackgroundResource(R.drawable.space_state_red);
                    }
                    if (spaces_state.equals("3")) {
                        holder.tvSpaceState.setText("续费");
                        holder.tvSpaceState.setBackgroundResource(R.drawable.login_background);

                    }
                    // Here state 4 reads "未付款" and the fee text is kept.
                    if (spaces_state.equals("4")) {
                        holder.tvSpaceState.setText("未付款");
                        holder.tvSpaceState.setBackgroundResource(R.drawable.space_state_red);

                    }
                    if (spaces_state.equals("5")) {
                        // Only state 5 sets the text size, so a recycled holder keeps size 10 for
                        // later rows.
                        holder.tvSpaceState.setTextSize(10);
                        holder.tvSpaceState.setText("欠费");
                        holder.tvSpaceState.setBackgroundResource(R.drawable.space_state_red);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ppli","~~~" + e);
        }
    }


    //item接口
    public void setOnItemListener(OnItemListener mOnItemListener) {
        this.mOnItemListener = mOnItemListener;
    }

    /**
     * Only the list is changed. The caller must notify the RecyclerView so rows match the data.
     */
    public void remove(ItemModel itemModel) {
        mDataList.remove(itemModel);
    }

    public ItemModel getItem(int pos) {
        return mDataList.get(pos);
    }


    /**
     * ButterKnife fills these non-private fields from the matching ids during construction.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.lv_item_parkName)
        TextView tvParkName;
        @BindView(R.id.charge_spaces_id)
        TextView tvSpaces;
        @BindView(R.id.lv_item_totalfees)
        TextView tvTotalfees;
        @BindView(R.id.charge_time_id)
        TextView tvTime;
        @BindView(R.id.charge_plates_id)
        TextView tvPlates;
        @BindView(R.id.charge_stime_id)
        TextView tvsTime;

        @BindView(R.id.space_state)
        TextView tvSpaceState;

        @BindView(R.id.charge_etime_id)
        TextView tveTime;
        @BindView(R.id.charge_ck_id)
        CheckBox ckCharge;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
