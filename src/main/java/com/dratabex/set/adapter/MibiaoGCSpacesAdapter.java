/*
 * Fills a row for each ParkingNoModel with the sensor serial text, parking number and a signal and
 * battery line. It also sets colours that reflect the model's convert and spaces states. getView
 * inflates the row only when no recycled view is given, caching its three TextViews and the
 * RelativeLayout in a ViewHolder kept as the view's tag. Every bind resets the serial text colour
 * and the row background on all paths, so a recycled row does not carry the previous item's
 * colours.
 */
package com.dratabex.set.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.mibiao.udp.model.ParkingNoModel;

import java.util.List;

@SuppressLint("InlinedApi")
public class MibiaoGCSpacesAdapter extends BaseAdapter {

    private Context                       context;

    /** 数据的集合 */
    private List<ParkingNoModel>          list;

    private String                        mac;

    /**
     * Arguments are kept as given; getCount and getItem read the list directly, so it must not be
     * null.
     */
    public MibiaoGCSpacesAdapter(String mac, List<ParkingNoModel> models, Context context) {

        this.list = models;

        this.context = context;

        this.mac = mac;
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

            R.layout.set_more_config_mibiaogeomagnetic_item, null);

            viewHolder.tvspaces = (TextView) convertView.findViewById(R.id.spaces);
            viewHolder.tvserail = (TextView) convertView.findViewById(R.id.serail);
            viewHolder.tvwp = (TextView) convertView.findViewById(R.id.wpdetail);
            viewHolder.rlgeomagneticitem = (RelativeLayout) convertView.findViewById(R.id.geomagneticitem);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // 获取Item项的数据
        ParkingNoModel model = (ParkingNoModel) getItem(position);
        if (model != null) {

            viewHolder.tvserail.setText(model.getGeomagneticSerialText());

            viewHolder.tvspaces.setText(model.getParkingNo());

            // A convert state of 1 shows the serial in dark orange; any other value resets it to
            // white.
            if (model.getConvertState() == 1) {
                viewHolder.tvserail.setTextColor(context.getResources().getColor(android.R.color.holo_orange_dark));
            } else {
                viewHolder.tvserail.setTextColor(context.getResources().getColor(R.color.white));
            }

            // A spaces state of 1 gives the red background, and any other value gives green.
            int spacestate = model.getSpacesState();
            try {
                if (spacestate == 1) {
                    viewHolder.rlgeomagneticitem.setBackgroundResource(R.drawable.geomagneticback_red);

                } else {

                    viewHolder.rlgeomagneticitem.setBackgroundResource(R.drawable.geomagneticback_green);

                }

                // Builds two lines from the model; for example, density 80 and power 55 give
                // 信号:80%\n电量:55%.
                viewHolder.tvwp.setText("信号:" + String.valueOf(model.getWifidensity()) + "%\n" + "电量:"
                        + String.valueOf(model.getPower()) + "%");

            } catch (Exception e) {
                // If anything in the block throws, the row falls back to the green background, and
                // the signal text may still show what it held before.
                viewHolder.rlgeomagneticitem.setBackgroundResource(R.drawable.geomagneticback_green);
            }

        }

        return convertView;
    }

    /**
     * Caches the row's views; the RelativeLayout is kept because its background carries the
     * spaces-state colour.
     */
    static class ViewHolder {

        TextView     tvspaces;
        TextView     tvserail;
        TextView     tvwp;

        RelativeLayout rlgeomagneticitem;

    }

}
