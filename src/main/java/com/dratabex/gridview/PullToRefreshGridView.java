package com.dratabex.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that refreshes when pulled down from its top. The XML attributes (numColumns,
 * spacing, ...) go to the inner GridView, which getRefreshableView returns.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// Its own id, so the saved states of the container and the grid do not collide.
		gridView.setId(View.generateViewId());
		return gridView;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView gridView = getRefreshableView();
		// An empty grid, or one with no laid-out children yet, counts as at its top and can be
		// pulled.
		if (gridView.getCount() == 0 || gridView.getChildCount() == 0) {
			return true;
		}
		// The first item must be visible and must not be scrolled under the top padding.
		return gridView.getFirstVisiblePosition() == 0
				&& gridView.getChildAt(0).getTop() >= gridView.getPaddingTop();
	}
}
