/*
 * Shows parking spaces as grid cells, each with its space number and state, a green or red
 * background chosen from the state, and a tap handler. Cells are reused through a ViewHolder kept
 * in the view's tag, and the tap listener is replaced on every bind. The space's type decides what
 * a tap opens: the list of snap records for that space, or a single snap's photo screen, which is
 * loaded through the DAO at tap time rather than at bind time.
 */
package com.dratabex.snap.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.db.RFCADao;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.snap.SnapItemListActivity;
import com.dratabex.snap.SnapLItemShowPhotoActivity;
import com.dratabex.snap.model.Snap;

import java.util.List;

public class SnapSudokuAdapter extends BaseAdapter {
	private Context context; // 上下文
	private List<SpacesInfo> list;
	private RFCADao dao;

	public SnapSudokuAdapter(RFCADao dao, Context context, List<SpacesInfo> list) {
		this.context = context;
		this.list = list;
		this.dao = dao;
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
		// The position serves as the id, matching getItem's indexing.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflation and view lookup happen only for a new cell; recycled cells take their
			// holder from the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.charge_sudoku_item2, null);// 找到布局文件
			viewHolder.btn_spaces = (TextView) convertView.findViewById(R.id.spaces_id);
			viewHolder.tv_state = (TextView) convertView.findViewById(R.id.state_id);
			viewHolder.item_bg = convertView.findViewById(R.id.item_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reads the list directly, the same element getItem would return.
		final SpacesInfo spacesInfo = list.get(position);
		viewHolder.btn_spaces.setText(spacesInfo.getSpaces());
		// Only "已处理" and "正常" give green; any other state, including empty, gives red.
		// getSpacestate must not be null, or this line throws.
		if (spacesInfo.getSpacestate().equals("已处理") || spacesInfo.getSpacestate().equals("正常")) {
			viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_green));
			viewHolder.tv_state.setText(spacesInfo.getSpacestate());
		} else {
			viewHolder.item_bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_red));
			viewHolder.tv_state.setText(spacesInfo.getSpacestate());
		}
		// Type is captured as final for the listener. Since a new listener is set on every bind, a
		// recycled cell always opens the space it currently shows.
		final String type = spacesInfo.getType();
		viewHolder.btn_spaces.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "0" opens the record list and passes only the space number; every other
				// type opens the photo screen. A null type throws when the cell is tapped.
				if (type.equals("0")) {
					// 启动该车位的抓拍记录列表
					Intent intent = new Intent(context, SnapItemListActivity.class);
					intent.putExtra("spaces", spacesInfo.getSpaces());
					context.startActivity(intent);
				} else {
					// The snap is fetched from the DAO when the cell is tapped, and its photo URL,
					// plates, spaces, handle state and id are passed as string extras.
					Snap snap = dao.querySnapBySpaces(spacesInfo.getSpaces());
					Intent intent = new Intent(context, SnapLItemShowPhotoActivity.class);
					intent.putExtra("photourl", snap.getPhotourl());
					intent.putExtra("plates", snap.getPlates());
					intent.putExtra("spaces", snap.getSpaces());
					intent.putExtra("handlestate", snap.getHandlestate());
					intent.putExtra("id", String.valueOf(snap.getId()));
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView btn_spaces;
		TextView tv_state;
		View item_bg;
	}
}
