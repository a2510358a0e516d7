/*
 * Fills a list row for each MibiaoConfigModel in a caller-supplied list. Each row shows the
 * device's IP, MAC, type, number, version and parking lot number, plus a title picked from the
 * device type. getView inflates the row layout only when the list hands it no recycled view,
 * caches the row's TextViews in a ViewHolder stored as the view's tag, and rebinds the fields on
 * each call. The adapter keeps the list reference it was given rather than a copy, so getCount and
 * getItem always read its current contents.
 */
package com.dratabex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.mibiao.udp.model.MibiaoConfigModel;

import java.util.List;

public class MibiaoAdapter extends BaseAdapter {

    private Context                    context;

    /** 数据的集合 */
    private List<MibiaoConfigModel>    list;

    /**
     * Both arguments are stored as given; a null list makes getCount throw on its first call.
     */
    public MibiaoAdapter(Context context, List<MibiaoConfigModel> list) {
        this.context = context;
        this.list = list;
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
        // Ids are just row positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // seven TextViews are looked up once; later binds of a recycled row skip findViewById.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            // 布局解析器
            convertView = LayoutInflater.from(context).inflate(

            R.layout.set_more_config_mibiaoselect_item, null);

            viewHolder.tvParkingName = (TextView) convertView.findViewById(R.id.mibiao_parkingtext);
            viewHolder.tvDevieIP = (TextView) convertView.findViewById(R.id.mibiao_deviceiptext);
            viewHolder.tvDevieMAC = (TextView) convertView.findViewById(R.id.mibiao_devicemactext);
            viewHolder.tvDevieName = (TextView) convertView.findViewById(R.id.mibiao_devicenametext);
            viewHolder.tvDevieNO = (TextView) convertView.findViewById(R.id.mibiao_devicenotext);
            viewHolder.tvDevieSerial = (TextView) convertView.findViewById(R.id.mibiao_deviceserialtext);

            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.mibiao_title);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // 获取Item项的数据
        MibiaoConfigModel model = (MibiaoConfigModel) getItem(position);

        if (model != null) {

            viewHolder.tvDevieIP.setText(model.getDeviceIp());

            viewHolder.tvDevieMAC.setText(model.getMAC());

            // Appending an empty string turns the numeric type into text; a number passed straight
            // to setText would be taken as a string resource id.
            viewHolder.tvDevieName.setText(model.getDeviceType() + "");

            viewHolder.tvDevieNO.setText(model.getDeviceNo());

            viewHolder.tvDevieSerial.setText(model.getVersion());

            viewHolder.tvParkingName.setText(model.getParkingLotNo() + "");

            // The title label depends on the type code: 0x4D, 0x41, 0x42 and 0x43 each get their
            // own label followed by the device number, so type 0x42 with number 7 shows 二级屏7. Any
            // other type leaves tvTitle untouched, and a recycled row keeps the title it showed
            // before.
            if (model.getDeviceType() == 0x4D) {
                viewHolder.tvTitle.setText("咪表" + model.getDeviceNo());

            }
            if (model.getDeviceType() == 0x41) {
                viewHolder.tvTitle.setText("一级屏" + model.getDeviceNo());

            }
            if (model.getDeviceType() == 0x42) {
                viewHolder.tvTitle.setText("二级屏" + model.getDeviceNo());

            }
            if (model.getDeviceType() == 0x43) {
                viewHolder.tvTitle.setText("三级屏" + model.getDeviceNo());

            }

        }

        return convertView;
    }

    /**
     * Holds a row's views so a recycled row is rebound without searching its view tree again.
     */
    static class ViewHolder {

        TextView tvDevieIP;
        TextView tvDevieMAC;
        TextView tvDevieName;
        TextView tvDevieNO;
        TextView tvDevieSerial;
        TextView tvParkingName;
        TextView tvTitle;

    }
}
