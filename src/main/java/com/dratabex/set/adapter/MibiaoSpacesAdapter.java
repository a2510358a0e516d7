/*
 * Fills a row for each ParkingNoModel with its sensor number, parking number and serial text, and
 * highlights rows whose convert state is 1. getView inflates the row layout only when no recycled
 * view is passed. It caches the TextViews and the background layout in a ViewHolder stored as the
 * view's tag, then rebinds all three texts and the background on every call for a non-null item.
 */
package com.dratabex.set.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.mibiao.udp.model.ParkingNoModel;

import java.util.List;

@SuppressLint("InlinedApi")
public class MibiaoSpacesAdapter extends BaseAdapter {

    private Context          context;

    private boolean          IsChecked = false;

    /** 数据的集合 */
    private List<ParkingNoModel>    list;

    /**
     * Arguments are kept as given; getCount and getItem read the list directly, so a null list
     * fails on the first layout pass.
     */
    public MibiaoSpacesAdapter(List<ParkingNoModel> models, Context context, boolean IsChecked) {

        this.list = models;

        this.context = context;

        this.IsChecked = IsChecked;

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

        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();

            // 布局解析器
            convertView = LayoutInflater.from(context).inflate(

            R.layout.set_more_config_mibiaospaces_item, null);

            viewHolder.tvgcno = (TextView) convertView.findViewById(R.id.gcno);
            viewHolder.tvspaces = (TextView) convertView.findViewById(R.id.spaces);
            viewHolder.tvserail = (TextView) convertView.findViewById(R.id.serail);

            viewHolder.itemback = (RelativeLayout) convertView.findViewById(R.id.spaceitem_layout);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // 获取Item项的数据
        ParkingNoModel model = (ParkingNoModel) getItem(position);

        if (model != null) {

            viewHolder.tvserail.setText(model.getGeomagneticSerialText());

            viewHolder.tvspaces.setText(model.getParkingNo());

            // String.valueOf makes the number into text; a numeric value passed straight to
            // setText would be looked up as a string resource id.
            viewHolder.tvgcno.setText(String.valueOf(model.getGeomagneticNo()));

            // Both branches set the background, so a highlighted recycled row returns to
            // transparent when the new item's state is not 1.
            if (model.getConvertState() == 1) {
                viewHolder.itemback.setBackgroundResource(android.R.color.holo_orange_light);
            } else {
                viewHolder.itemback.setBackgroundResource(android.R.color.transparent);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's views between binds; itemback is the layout whose background shows the
     * convert state.
     */
    static class ViewHolder {

        TextView      tvgcno;
        TextView      tvspaces;
        TextView      tvserail;

        CheckBox      ckSpaces;

        RelativeLayout itemback;

    }

}
