/*
 * Looks up one sensor's state through UDPUtil off the UI thread, then paints a given row
 * background and signal text from the result. The constructor captures the mac, sensor number and
 * the two views. doInBackground stores the lookup result in the model field. onPostExecute, which
 * AsyncTask runs on the UI thread afterwards, reads that field to pick red or green and to write
 * the signal and power line.
 */
package com.dratabex.set.adapter;

import android.os.AsyncTask;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.mibiao.udp.model.GeomagneticInfo;
import com.dratabex.mibiao.udp.util.UDPUtil;

public class SpacestateAsync extends AsyncTask<String, Integer, String> {

    private RelativeLayout rlback;

    private TextView       tvwp;

    private int            gcno;

    private GeomagneticInfo    model;

    private String         mac;

    public SpacestateAsync(String mac, int gcno, RelativeLayout rlbase, TextView tvWp) {
        this.rlback = rlbase;

        this.tvwp = tvWp;

        this.gcno = gcno;

        this.mac = mac;
    }

    /**
     * Runs on a worker thread; the execute arguments are ignored and the result travels through
     * the model field, so null is returned.
     */
    @Override
    protected String doInBackground(String... result) {
        System.out.println("地磁编号===" + gcno);
        // 根据地磁编号查询地磁状态
        model = UDPUtil.sendSelectOneGeomagneticInfo(mac, gcno);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null lookup result leaves the row green, the same as any strength other than 1.
        if (model != null) {
            int spacestate = model.getMagneticfstrength();

            System.out.println("状态===" + spacestate);

            try {
                // Only a strength of exactly 1 selects red; the catch below falls back to green if
                // updating the views throws.
                if (spacestate == 1) {
                    rlback.setBackgroundResource(R.drawable.geomagneticback_red);

                } else {

                    rlback.setBackgroundResource(R.drawable.geomagneticback_green);

                }
                tvwp.setText("信号:" + String.valueOf(model.getWifidensity()) + "%\n" + "电量:"
                        + String.valueOf(model.getPower()) + "%");
            } catch (Exception e) {
                rlback.setBackgroundResource(R.drawable.geomagneticback_green);
            }

        } else {
            rlback.setBackgroundResource(R.drawable.geomagneticback_green);
        }
        super.onPostExecute(result);
    }
}
