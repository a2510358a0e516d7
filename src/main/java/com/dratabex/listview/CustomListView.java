package com.dratabex.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header (list position 0, so item positions start at 1) and a
 * load-more footer that asks for the next page when the list is scrolled to its end.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	/** Rows in one page of the paged lists (the local queries read 5 rows a page). */
	private static final int PAGE_SIZE = 5;
	/** The header follows half of the finger's distance. */
	private static final int RATIO = 2;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;

	private TextView footerText;
	private ProgressBar footerProgress;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	private int state = DONE;
	private float startY = -1;// 下拉起点，-1为未开始
	private int firstVisibleItem;
	private boolean isLoading;
	private boolean isLoadFull;
	private boolean noData;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerText = new TextView(context);
		headerText.setPadding(pad, pad, pad, pad);
		header.addView(headerProgress);
		header.addView(headerText);
		updateHeader();
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// The header is hidden by its own negative top padding before it becomes list row 0.
		setHeaderTop(-headerHeight);
		// Passing false for isSelectable means a tap on the header gives no item click.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerText = new TextView(context);
		footerText.setPadding(pad, pad, pad, pad);
		footer.addView(footerProgress);
		footer.addView(footerText);
		updateFooter();
		// The footer is added once and never removed; only its text and progress change.
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** Hides the header again after a refresh. */
	public void onRefreshComplete() {
		state = DONE;
		setHeaderTop(-headerHeight);
		updateHeader();
	}

	/** Ends the footer's loading state after a page was loaded. */
	public void onLoadComplete() {
		isLoading = false;
		updateFooter();
	}

	/**
	 * The number of rows the last load brought: 0 means no data, fewer than a page means everything
	 * is loaded, a full page means more may follow.
	 */
	public void setResultSize(int resultSize) {
		// 0 sets both noData and isLoadFull. With PAGE_SIZE 5, a result of 3 stops further loads,
		// and 5 allows another.
		noData = resultSize == 0;
		isLoadFull = resultSize < PAGE_SIZE;
		updateFooter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onRefreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull counts only when the touch starts with row 0, the header, first on
				// screen. -1 means no pull is tracked.
				startY = firstVisibleItem == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// If the list reaches its top during the move, the pull is tracked from that
				// point.
				if (startY < 0 && firstVisibleItem == 0) {
					startY = ev.getY();
				}
				if (startY >= 0 && state != REFRESHING) {
					// The header moves half the finger distance: a 160 px drag shows 80 px of it.
					int pull = (int) ((ev.getY() - startY) / RATIO);
					if (pull > 0) {
						state = pull >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						setHeaderTop(pull - headerHeight);
						updateHeader();
					} else if (state != DONE) {
						// Dragging back up past the start hides the header again.
						onRefreshComplete();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					setHeaderTop(0);
					updateHeader();
					onRefreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					onRefreshComplete();
				}
				startY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancel leaves a running refresh alone; any other state hides the header
				// without refreshing.
				if (state != REFRESHING) {
					onRefreshComplete();
				}
				startY = -1;
				break;
			}
		}
		// Every event is passed on, so the list keeps scrolling and clicking while the header is
		// pulled.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolled to the footer: ask for the next page unless one is loading or all are loaded.
		if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && !isLoading && !isLoadFull
				&& state != REFRESHING && view.getLastVisiblePosition() == view.getCount() - 1) {
			// This is set before onLoad, so a second idle stop at the bottom cannot ask for the
			// same page again.
			isLoading = true;
			updateFooter();
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for onTouchEvent, which starts a pull only when position 0 is the first visible
		// row.
		this.firstVisibleItem = firstVisibleItem;
	}

	private void setHeaderTop(int top) {
		// Only the header's padding changes, so the rows below follow it down.
		header.setPadding(0, top, 0, 0);
	}

	private void updateHeader() {
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE_TO_REFRESH) {
			headerText.setText("松开刷新");
		} else if (state == REFRESHING) {
			headerText.setText("正在刷新...");
		} else {
			headerText.setText("下拉刷新");
		}
	}

	/**
	 * The order matters. Loading hides the other texts, and no data comes before "all loaded"
	 * because 0 rows sets both.
	 */
	private void updateFooter() {
		footerProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		if (isLoading) {
			footerText.setText("正在加载...");
		} else if (noData) {
			footerText.setText("暂无数据");
		} else if (isLoadFull) {
			footerText.setText("已加载全部");
		} else {
			footerText.setText("上拉加载更多");
		}
	}
}
