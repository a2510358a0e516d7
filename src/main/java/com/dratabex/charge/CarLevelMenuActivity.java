/*
 * Dialog-style screen for picking a vehicle class. It lists "小型车" (id "1") and "大型车" (id "2"). A
 * tap stores carLevel as 1 or 2 through PreferencesUtils and closes the screen. A press outside
 * the window also closes it and leaves the stored value unchanged.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvedex.gd.R;
import com.dratabex.charge.adapter.ChargeMenuAdapter;
import com.dratabex.set.model.Parking;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class CarLevelMenuActivity extends Activity {
	private ListView parklistview;
	private ChargeMenuAdapter remainUploadAdapter;
	private List<Parking> listpark;//车型名称和编号
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.charge_paymenu);
		 // Registered with ExitApplication alongside the app's other activities.
		 ExitApplication.addActivity(this);
		parklistview = (ListView) findViewById(R.id.listview);
		listpark = new ArrayList<Parking>();
		
		dialog  = new Dialog(this, R.style.theme_dialog_alert);
		listpark.add(new Parking("小型车","1"));
		listpark.add(new Parking("大型车","2"));
		remainUploadAdapter = new ChargeMenuAdapter(this,listpark);
		parklistview.setAdapter(remainUploadAdapter);
		parklistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// Only id "1" stores 1; any other id, here just "2", stores 2.
				if (listpark.get(position).getParkid().equals("1")) {
					PreferencesUtils.putInt(CarLevelMenuActivity.this, "carLevel", 1);
				}
				else{
					PreferencesUtils.putInt(CarLevelMenuActivity.this, "carLevel", 2);
				}
				dialog.dismiss();
				CarLevelMenuActivity.this.finish();
			}
		});
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Only ACTION_DOWN is checked, so the screen closes as soon as a press starts outside.
	    // Other touches go to the default handling.
	    if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(CarLevelMenuActivity.this, event))
	    {
	    	CarLevelMenuActivity.this.finish();
	        return true;
	    }
	    else
	    	return super.onTouchEvent(event);
	}
	 private boolean isOutOfBounds(Activity context, MotionEvent event) {
		    final int x = (int) event.getX();
		    final int y = (int) event.getY();
		    // Coordinates are relative to the window, so a touch is outside when it passes an edge
		    // by more than the window slop. For example, with slop 16 and a decor width of 720, x
		    // = -10 and x = 730 count as inside, while x = -20 and x = 740 are outside.
		    final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		    final View decorView = context.getWindow().getDecorView();
		    return (x < -slop) || (y < -slop)
		            || (x > (decorView.getWidth()+slop))
		            || (y > (decorView.getHeight()+slop));
		}
}
