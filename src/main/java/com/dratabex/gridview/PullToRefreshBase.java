package com.dratabex.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical container holding a hidden header above a refreshable view; pulling the view down
 * from its top shows the header, and releasing it far enough calls the OnRefreshListener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** The header follows half of the finger's distance. */
	private static final int RATIO = 2;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private T refreshableView;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;
	private int touchSlop;

	private OnRefreshListener onRefreshListener;
	private int state = DONE;
	private float startY;
	private boolean pulling;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 12 dp of padding around the header text, converted to pixels for this screen.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerText = new TextView(context);
		headerText.setPadding(pad, pad, pad, pad);
		header.addView(headerProgress);
		header.addView(headerText);
		// The text is set before measuring, so headerHeight includes one line of text.
		updateHeader();
		// UNSPECIFIED gives the header's natural height before any layout has happened.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 lets the refreshable view take all the space below the header.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		// Negative top padding pushes the header out of view above the container; pulling raises
		// it toward 0.
		setHeaderTop(-headerHeight);
	}

	/** Makes the view that is pulled; attrs are the ones this container was inflated with. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so that a pull down means refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Hides the header again after a refresh. */
	public void onRefreshComplete() {
		state = DONE;
		setHeaderTop(-headerHeight);
		updateHeader();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a visible view that sits at its top can be pulled, and not while refreshing.
		if (onRefreshListener == null || state == REFRESHING
				|| refreshableView.getVisibility() != View.VISIBLE) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull starts only after a downward move beyond touchSlop, so taps and small jitters
			// still reach the inner view. Upward moves never start one.
			if (!pulling && ev.getY() - startY > touchSlop && isReadyForPull()) {
				pulling = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		}
		// Once this is true, the rest of the gesture goes to onTouchEvent here instead of to the
		// child.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Example: a 200 px drag moves the header 100 px. With a 60 px header that is past
			// headerHeight, so releasing refreshes.
			int pull = (int) ((ev.getY() - startY) / RATIO);
			// Dragging back above the start point keeps the header fully hidden instead of moving
			// it further up.
			if (pull < 0) {
				pull = 0;
			}
			state = pull >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			setHeaderTop(pull - headerHeight);
			updateHeader();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// A cancel never refreshes, even past the threshold.
			if (state == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
				state = REFRESHING;
				setHeaderTop(0);
				updateHeader();
				// The header stays shown until the caller calls onRefreshComplete.
				onRefreshListener.onRefresh();
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}

	/**
	 * This moves the padding of the container, not of the header, so the header and the view shift
	 * together.
	 */
	private void setHeaderTop(int top) {
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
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
}
