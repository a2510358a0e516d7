package com.dratabex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.norvedex.gd.R;
import com.dratabex.fragment.callback.OnFragmentClickListener;

/**
 * Plate keyboard page 0: province abbreviations. A province starts a new plate, so it is sent
 * with "true" and replaces the whole plate text in the hosting activity.
 */
public class provinceFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// keys is read on each view creation and captured by the listener, so positions match the
		// array on screen.
		final String[] keys = getResources().getStringArray(R.array.plates_province);
		GridView gridView = (GridView) inflater.inflate(R.layout.fragment_plate_keys, container, false);
		// Eight keys per row; the number of rows follows the length of R.array.plates_province.
		gridView.setNumColumns(8);
		gridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.fragment_plate_key_item, keys));
		// A host activity that does not implement OnFragmentClickListener makes the cast throw on
		// the first press.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((OnFragmentClickListener) getActivity()).onItemClick(keys[position], "true");
			}
		});
		return gridView;
	}
}
