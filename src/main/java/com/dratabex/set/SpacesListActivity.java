/*
 * Shows the parking spaces stored locally for the newest user and the park id passed in the
 * "parkid" extra. It reuses the data synchronization layout, retitling it and hiding the sync
 * button. Both the Back button and the back key return to DataSynchronizationActivity with a slide
 * animation and finish this screen.
 */
package com.dratabex.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.set.adapter.SpacesListAdapter;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.util.ExitApplication;

import java.util.ArrayList;
import java.util.List;

public class SpacesListActivity extends Activity implements View.OnClickListener {

	private RFCADao dao;
	private String username;
	private List<SpacesInfo> listspaces;
	private ListView spaceslistview;
	private SpacesListAdapter spacesListAdapter;
	private Button btnBack, btnSyn;
	private String parkid;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.addActivity(this);
		setContentView(R.layout.data_synchronization);

		dao = RFCAApplication.instance.getRfcaDao();
		// The user record with the newest time gives the name that filters the spaces query.
		username = dao.queryUserByNewTime().getUserName();
		parkid = getIntent().getStringExtra("parkid");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSyn = (Button) findViewById(R.id.btnSyn);
		title = (TextView) findViewById(R.id.title);
		title.setText("车位号");
		btnSyn.setVisibility(View.INVISIBLE);

		spaceslistview = (ListView) findViewById(R.id.data_syn_listview_id);

		// This empty list is replaced at once by the query result on the next line.
		listspaces = new ArrayList<SpacesInfo>();
		listspaces = dao.querySpacesById(username, parkid);
		spacesListAdapter = new SpacesListAdapter(this, listspaces);
		spaceslistview.setAdapter(spacesListAdapter);

		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// The previous screen is started again explicitly rather than relying on the back
			// stack.
			startActivity(new Intent(this, DataSynchronizationActivity.class));
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a zero repeat count means holding the key navigates only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			startActivity(new Intent(this, DataSynchronizationActivity.class));
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
		}
		// Every key is reported as unhandled, and super.onKeyDown is never called.
		return false;
	}

}
