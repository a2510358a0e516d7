/*
 * Shows a pick list chosen by the TAG intent extra and broadcasts the entry the user taps. SPECIAL
 * lists six display modes, REMAINID the numbers 1 to 20, and LEDTYPE three screen levels carrying
 * the ids 65, 66 and 67. A tap sends the entry's name on an action tied to the TAG, adding the id
 * as "type" in the last case, and then finishes. A touch-down outside the window also closes it.
 */
package com.dratabex.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvedex.gd.R;
import com.dratabex.set.adapter.RemainUploadAdapter;
import com.dratabex.set.model.Parking;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;

import java.util.ArrayList;
import java.util.List;

public class LedDialogActivity extends Activity {
	private List<Parking> listpark;
	private RemainUploadAdapter remainUploadAdapter;
	private ListView parklistview;
	/**
	 * Static, so every instance shares it and it holds whatever TAG the latest onCreate read. The
	 * click listener reads it at tap time.
	 */
	private static String TAG;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_remain_parkmenu);
		ExitApplication.addActivity(this);
		
		TAG = this.getIntent().getStringExtra("TAG");	
		parklistview = (ListView)findViewById(R.id.set_remain_listview_id);
		// Three separate checks rather than else-if; since TAG equals at most one value, at most
		// one list is built.
		if (HelperUtil.flagISNull(TAG)&&TAG.equals("SPECIAL")) {
			listpark = new ArrayList<Parking>();
			listpark.add(new Parking("静止显示", ""));
			listpark.add(new Parking("快速打出", ""));
			listpark.add(new Parking("向左移动", ""));
			listpark.add(new Parking("向右移动", ""));
			listpark.add(new Parking("向上移动", ""));
			listpark.add(new Parking("向下移动", ""));
		}
		if (HelperUtil.flagISNull(TAG)&&TAG.equals("REMAINID")) {
			listpark = new ArrayList<Parking>();
			// Entries are the strings "1" to "20" with an empty id, so position 0 is "1" and
			// position 19 is "20".
			for (int i = 1; i <= 20; i++) {
				listpark.add(new Parking(String.valueOf(i), ""));
			}
		}
		if (HelperUtil.flagISNull(TAG)&&TAG.equals("LEDTYPE")) {
			listpark = new ArrayList<Parking>();
			// Only this list fills the id, which the LEDTYPE broadcast sends as "type".
			listpark.add(new Parking("一级屏","65"));
			listpark.add(new Parking("二级屏","66"));
			listpark.add(new Parking("三级屏","67"));
		}
		
		remainUploadAdapter = new RemainUploadAdapter(LedDialogActivity.this, listpark);
		parklistview.setAdapter(remainUploadAdapter);
		parklistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (HelperUtil.flagISNull(TAG)&&TAG.equals("SPECIAL")) {
					Intent intent = new Intent("LEDINFOSpecialReceiver");
					// position indexes listpark directly, so the adapter must show the items in
					// list order.
					intent.putExtra("name", listpark.get(position).getParkname());
					sendBroadcast(intent);
					LedDialogActivity.this.finish();
				} else if (HelperUtil.flagISNull(TAG)&&TAG.equals("REMAINID")) {
					Intent intent = new Intent("REMAINIDReceiver");
					intent.putExtra("name", listpark.get(position).getParkname());
					sendBroadcast(intent);
					LedDialogActivity.this.finish();
				} else {
					Intent intent = new Intent("LEDTYPEReceiver");
					intent.putExtra("name", listpark.get(position).getParkname());
					intent.putExtra("type", listpark.get(position).getParkid());
					sendBroadcast(intent);
					LedDialogActivity.this.finish();
				}
			}
		});
		
	}
	/**
	 * A touch-down outside the window, allowing the slop margin, finishes the list and consumes
	 * the event; other touches get the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touchMyEvent = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(LedDialogActivity.this, event)) {
				finish();
				touchMyEvent = true;
				return touchMyEvent;
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * With slop 16 and a decor view 500 px high, y=-20 or y=520 counts as outside, while y=-16 or
	 * y=516 does not.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
}
