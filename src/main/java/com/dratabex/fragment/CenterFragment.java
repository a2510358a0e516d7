/*
 * Builds the digit and letter page of the plate keyboard as a 10-column grid. Each tap passes the
 * key text to the hosting activity with "false", meaning append. The hosting activity must
 * implement OnFragmentClickListener.
 */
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plate keyboard page 1: the digits 0-9 then the letters of R.array.plates_letter; each key is
 * appended to the plate.
 */
public class CenterFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Final so the click listener can map a grid position back to its key.
		final List<String> keys = new ArrayList<String>();
		// Digits 0 to 9 take positions 0 to 9, so the first letter of the array lands at position
		// 10, the first cell of the second row.
		for (int i = 0; i <= 9; i++) {
			keys.add(String.valueOf(i));
		}
		keys.addAll(Arrays.asList(getResources().getStringArray(R.array.plates_letter)));
		GridView gridView = (GridView) inflater.inflate(R.layout.fragment_plate_keys, container, false);
		// Ten columns let the ten digits fill exactly the first row.
		gridView.setNumColumns(10);
		// ArrayAdapter with only a layout id needs fragment_plate_key_item to be a TextView.
		gridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.fragment_plate_key_item, keys));
		// If the activity does not implement OnFragmentClickListener, the cast inside throws a
		// ClassCastException on the first tap.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((OnFragmentClickListener) getActivity()).onItemClick(keys.get(position), "false");
			}
		});
		return gridView;
	}
}
