package com.dratabex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: shows VISIBLE_ITEMS rows with the current item in the middle, between two
 * lines; dragging up or down moves the current item, and on release the wheel settles on the
 * nearest item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private String label;
	private int textSize = 24;
	private Paint itemsPaint;
	private Paint selectedPaint;
	private Paint linePaint;
	/* 拖动中尚未换算成条目的偏移 */
	private float scrollingOffset;
	private float lastTouchY;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(Color.GRAY);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setColor(Color.BLACK);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		setTextSize(textSize);
	}

	public void setAdapter(WheelAdapter adapter) {
		// The adapter is stored before the clamp because setCurrentItem reads the item count from
		// it. A clamp that changes the item also calls the changing listeners.
		this.adapter = adapter;
		// a shorter list (e.g. fewer days in the month) keeps the current item inside it
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** Text shown after the current item, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		itemsPaint.setTextSize(textSize);
		selectedPaint.setTextSize(textSize);
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects the item at index (wrapped round on a cyclic wheel; ignored when out of range otherwise). */
	public void setCurrentItem(int index) {
		// With no adapter or no items, nothing is selected and no listener runs.
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// The double modulo also wraps negative indexes: -1 of 12 items gives 11.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Listeners run only on a real change, and they get the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		// A text size of 24 gives 48-pixel rows, so five rows make 240 pixels plus padding.
		return textSize * 2;
	}

	/** Text of the item at index, or null where there is none. */
	private String getItemText(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is sized for the widest item written in zeros. With no adapter, it assumes two
		// digits.
		int length = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 1);
		StringBuilder sample = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sample.append('0');
		}
		if (label != null) {
			sample.append(label);
		}
		// The extra textSize is room around the text.
		int width = (int) selectedPaint.measureText(sample.toString()) + textSize + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		// half is 3, one row past each side of the five visible. A row sliding in during a drag is
		// already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			Paint paint = itemsPaint;
			if (i == 0) {
				paint = selectedPaint;
				if (label != null) {
					text = text + label;
				}
			}
			// The ascent and descent shift centres the text on the row's middle rather than
			// standing it on that line.
			float y = centerY + i * itemHeight + scrollingOffset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, centerX, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty wheel does not take the touch; scroll would otherwise work with a last index of
		// -1.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// This keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scroll(event.getY() - lastTouchY);
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// settle on the nearest item
			scroll(scrollingOffset > 0 ? getItemHeight() / 2f : -getItemHeight() / 2f);
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/** Moves the wheel by dy pixels: dragging down brings the earlier items to the middle. */
	private void scroll(float dy) {
		int itemHeight = getItemHeight();
		scrollingOffset += dy;
		// The cast truncates toward zero, so a part row in either direction stays in
		// scrollingOffset. A positive step count lowers the index.
		int steps = (int) (scrollingOffset / itemHeight);
		scrollingOffset -= steps * itemHeight;
		int target = currentItem - steps;
		if (!isCyclic) {
			// no dragging past either end
			int last = adapter.getItemsCount() - 1;
			// At either end of a non-cyclic wheel the leftover offset is dropped, so the wheel
			// cannot be pulled past its first or last item.
			if (target < 0 || (target == 0 && scrollingOffset > 0)) {
				target = 0;
				scrollingOffset = 0;
			} else if (target > last || (target == last && scrollingOffset < 0)) {
				target = last;
				scrollingOffset = 0;
			}
		}
		setCurrentItem(target);
		invalidate();
	}
}
