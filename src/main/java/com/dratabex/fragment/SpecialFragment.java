/*
 * Builds the special-character page of the plate keyboard from the fixed KEYS array, shown as a
 * 5-column grid. A tap sends the key with "false" so the hosting activity appends it, and that
 * activity must implement OnFragmentClickListener.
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

/**
 * Plate keyboard page 2: the special plate characters, each appended to the plate (delete is
 * MainFragment's own clear button).
 */
public class SpecialFragment extends Fragment {
	/**
	 * Nine keys in five columns give two rows, the second holding four keys.
	 */
	private static final String[] KEYS = { "警", "学", "港", "澳", "挂", "领", "使", "试", "超" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = (GridView) inflater.inflate(R.layout.fragment_plate_keys, container, false);
		gridView.setNumColumns(5);
		// The adapter and the click handler both index KEYS, so the array order is both the grid
		// order and the tap mapping.
		gridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.fragment_plate_key_item, KEYS));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((OnFragmentClickListener) getActivity()).onItemClick(KEYS[position], "false");
			}
		});
		return gridView;
	}
}
