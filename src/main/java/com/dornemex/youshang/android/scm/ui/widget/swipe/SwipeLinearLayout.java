/*
 * Scrolls the row's own content left by a horizontal drag, clamped between 0 and deleteWidth
 * (80dp), and paints a red labelled area in the space this uncovers past the right edge.
 * onInterceptTouchEvent takes a gesture from the children once it is a horizontal drag past the
 * touch slop, or at once on a down while the row is open. onTouchEvent then scrolls, settles fully
 * open or shut on release, and turns a touch that never moved into a tap. The down and flag fields
 * hold one gesture's state and are reset on every down. A tap while open closes the row and
 * reports onDelete only if it hit the delete area; a tap while closed reports onItemClick.
 */
package com.dornemex.youshang.android.scm.ui.widget.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A bill row that can be swiped left to reveal a delete area at its right edge. Swiping works
 * only while the view is enabled; taps on the row are reported either way.
 */
public class SwipeLinearLayout extends LinearLayout {

	private static final String DELETE_TEXT = "删除";

	private final int touchSlop;
	/**
	 * Width of the delete area in pixels, which is also the largest scroll. Half of it is the
	 * threshold for settling open.
	 */
	private final int deleteWidth;
	private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private SwipeListener swipeListener;

	private float downX;
	private float downY;
	private int downScrollX;
	private boolean swiping;
	private boolean moved;

	public SwipeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		deleteWidth = (int) (80 * density);
		deletePaint.setColor(Color.RED);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setWillNotDraw(false);
	}

	public void setSwipeLayoutListener(SwipeListener listener) {
		this.swipeListener = listener;
	}

	public boolean isOpened() {
		// Any positive scroll counts as open, including a row left part-way by a drag.
		return getScrollX() > 0;
	}

	public void close() {
		scrollTo(0, 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getScrollX() > 0) {
			// Drawn right of the content; the scroll offset brings it into view.
			int left = getWidth();
			canvas.drawRect(left, 0, left + deleteWidth, getHeight(), deletePaint);
			// Centres the text vertically. ascent is negative and descent positive: with ascent
			// -15 and descent 4 the baseline is getHeight()/2 + 5.5.
			float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(DELETE_TEXT, left + deleteWidth / 2f, baseline, textPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Records the scroll at the start, so a drag on an already open row continues from
			// deleteWidth rather than jumping back to 0.
			downScrollX = getScrollX();
			swiping = false;
			moved = false;
			// While open, every tap belongs to this row: it closes it or hits the delete area.
			return isOpened();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// A disabled row never starts a swipe here, so its children keep the gesture.
			if (isEnabled() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				moved = true;
				// Stops a parent, such as a scrolling list, from taking the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downScrollX = getScrollX();
			swiping = false;
			moved = false;
			// Claiming the down keeps the rest of the gesture coming here even when no child
			// handled it.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping && isEnabled() && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// moved is set when either axis passes the slop, so a vertical drag is never later
			// reported as a tap.
			if (Math.abs(dx) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				moved = true;
			}
			if (swiping) {
				// Dragging left 50 px from closed gives dx = -50, so x = 0 - (-50) = 50. With
				// deleteWidth 240, dragging right 100 px from open gives x = 140.
				int x = (int) (downScrollX - dx);
				scrollTo(Math.max(0, Math.min(deleteWidth, x)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// At density 3, deleteWidth is 240 and half of it is 120. Releasing at 121 opens to
			// 240; releasing at 120 closes.
			if (swiping) {
				// Settles open when more than half of the delete area shows.
				scrollTo(getScrollX() > deleteWidth / 2 ? deleteWidth : 0, 0);
			} else if (!moved) {
				onTap(ev.getX());
			}
			swiping = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				// A cancelled gesture settles the same way as a release, but it is never treated
				// as a tap.
				scrollTo(getScrollX() > deleteWidth / 2 ? deleteWidth : 0, 0);
			}
			swiping = false;
			return true;
		default:
			return true;
		}
	}

	private void onTap(float x) {
		if (isOpened()) {
			// Adding the scroll turns the view x into a content x; anything at or past getWidth
			// lies in the delete area. With width 1000 and scroll 240, a tap at 800 gives 1040,
			// which counts as delete.
			boolean onDelete = x + getScrollX() >= getWidth();
			// The row is closed before the listener is called.
			close();
			if (onDelete && swipeListener != null) {
				swipeListener.onDelete();
			}
		} else if (swipeListener != null) {
			swipeListener.onItemClick();
		}
	}
}
