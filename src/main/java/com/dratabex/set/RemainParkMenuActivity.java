/*
 * Popup-style list of the newest user's parkings, loaded from the local database. Picking one
 * broadcasts its name and id under the `RemainUploadValue_Receiver` action and closes the screen.
 * No activity result is set, so only receivers registered for that action learn the choice. A
 * touch that lands outside the window also closes it without sending anything.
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
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.set.adapter.RemainUploadAdapter;
import com.dratabex.set.model.Parking;
import com.dratabex.util.ExitApplication;

import java.util.ArrayList;
import java.util.List;

public class RemainParkMenuActivity extends Activity {
	private RFCADao dao;
	private ListView parklistview;
	private List<Parking> listpark;
	private RemainUploadAdapter remainUploadAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_remain_parkmenu);
		ExitApplication.addActivity(this);
		parklistview = (ListView) findViewById(R.id.set_remain_listview_id);
		listpark = new ArrayList<Parking>();
		dao = RFCAApplication.instance.getRfcaDao();
		listpark = dao.queryParkingByUsername(dao.queryUserByNewTime()
				.getUserName());
		remainUploadAdapter = new RemainUploadAdapter(
				RemainParkMenuActivity.this, listpark);
		parklistview.setAdapter(remainUploadAdapter);

		parklistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The choice is delivered by broadcast, so the screen that opened this menu must
				// have a receiver registered for this action when the item is tapped.
				Intent intent = new Intent("RemainUploadValue_Receiver");
				intent.putExtra("parkname", listpark.get(position)
						.getParkname());
				intent.putExtra("parkid", listpark.get(position).getParkid());
				RemainParkMenuActivity.this.sendBroadcast(intent);
				RemainParkMenuActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the initial press is checked; if it falls outside the window, finishing and
		// returning true consumes the event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(RemainParkMenuActivity.this, event)) {
				this.finish();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Touch coordinates are relative to the window, so points left of or above it are negative. A
	 * margin of the system's window touch slop counts as inside. For example, with a slop of 16
	 * and a width of 600, x = -10 is inside, while x = -20 and x = 620 are outside.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
}
