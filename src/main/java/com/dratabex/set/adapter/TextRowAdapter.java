package com.dratabex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list of one text per row; subclasses say which text an item shows.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changes to the list show after notifyDataSetChanged.
	 */
	private List<T> list;

	public TextRowAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Called for every row on each getView, whether the row is new or recycled.
	 */
	protected abstract String getText(T item);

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
		// Inflated against the parent for its layout params but not attached, since the list view
		// adds the row itself. A recycled row keeps its old text until the next line overwrites
		// it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getText(list.get(position)));
		return convertView;
	}
}
