package com.dornemex.youshang.android.sale.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Linear layout manager that sizes the RecyclerView to its items on any axis whose spec is not
 * EXACTLY, by measuring the children one at a time.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
	/**
	 * Last measured child size with margins, [0] width and [1] height. Positions that are not
	 * measured are counted at this last size.
	 */
	private final int[] mMeasuredDims = new int[2];
	private int mDefaultSize = 100;
	private int mCachedOrientation = 0;
	private final Rect mTmpRect = new Rect();

	private boolean mSkipMeasure;
	private final RecyclerView mRecyclerView = null;

	public WrapContentLinearLayoutManager(Context context) {
		super(context);
	}

	public static int unspecifiedSpec() {
		return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		final int widthMode = View.MeasureSpec.getMode(widthSpec);
		final int heightMode = View.MeasureSpec.getMode(heightSpec);
		final int widthSize = View.MeasureSpec.getSize(widthSpec);
		final int heightSize = View.MeasureSpec.getSize(heightSpec);

		final boolean isWidthKnown = widthMode != View.MeasureSpec.UNSPECIFIED;
		final boolean isHeightKnown = heightMode != View.MeasureSpec.UNSPECIFIED;
		final boolean isWidthExactly = widthMode == View.MeasureSpec.EXACTLY;
		final boolean isHeightExactly = heightMode == View.MeasureSpec.EXACTLY;
		int unspec = unspecifiedSpec();

		// Both sizes are fixed by the parent, so there is nothing to wrap and the stock
		// measurement is used.
		if (isWidthExactly && isHeightExactly) {
			super.onMeasure(recycler, state, widthSpec, heightSpec);
			return;
		}

		final boolean vertical = getOrientation() == LinearLayoutManager.VERTICAL;

		// Seeds the cache only while both entries are zero. A pass before any child has been
		// measured then counts each item as the parent's cross size by mDefaultSize (100).
		ensureDefaultSize(widthSize, heightSize, vertical);
		int width = 0;
		int height = 0;

		recycler.clear();

		final int itemCount = state.getItemCount();
		final int count = getItemCount();

		// Sizes add up along the scroll direction, and the cross size comes from item 0 only.
		// Example: vertical rows of 40 px with an AT_MOST height of 100 stop at i=2 with a height
		// of 120.
		for (int i = 0; i < count; i++) {
			if (vertical) { // VERTICAL orientation
							// we make recycler measure same size in non-scroll direction
							// (width) to make it work predictably
				if (!mSkipMeasure) {
					// measure the child at this position
					if (i < itemCount)
						measureChild(recycler, i, widthSize, unspec, mMeasuredDims);
					else
						skipChild(i);
				}

				height += mMeasuredDims[1];
				if (i == 0)
					width = mMeasuredDims[0];

				// if the height is limited and accumulated size is bigger than
				// available space, skip remaining elements in scroll direction
				if (isHeightKnown && height >= heightSize)
					break;
			} else { // HORIZONTAL orientation
						// we make recycler measure same size in non-scroll direction
						// (height) to make it work predictably
				if (!mSkipMeasure) {
					// measure the child at this position
					if (i < itemCount)
						measureChild(recycler, i, unspec, heightSize, mMeasuredDims);
					else
						skipChild(i);
				}

				width += mMeasuredDims[0];
				if (i == 0)
					height = mMeasuredDims[1];

				// if the width is limited and accumulated size is bigger than
				// available space, skip remaining elements in scroll direction
				if (isWidthKnown && width >= widthSize)
					break;
			}
		}

		// Padding is added before clamping, so an AT_MOST parent never gets more than widthSize.
		// UNSPECIFIED keeps the full sum.
		if (!isWidthExactly) {
			width = getPaddingLeft() + getPaddingRight() + width;

			if (isWidthKnown)
				width = Math.min(width, widthSize);
		} else {
			width = widthSize;
		}

		if (!isHeightExactly) {
			height = getPaddingTop() + getPaddingBottom() + height;

			if (isHeightKnown)
				height = Math.min(height, heightSize);
		} else {
			height = heightSize;
		}

		setMeasuredDimension(width, height);

		// disable over-scroll when the content fits into the available space
		if (mRecyclerView != null && mCachedOrientation == RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS) {
			boolean shouldEnable = false;

			if (vertical && (!isHeightKnown || height < heightSize))
				shouldEnable = true;
			else if (!vertical && (!isWidthKnown || width < widthSize))
				shouldEnable = true;

			ViewCompat.setOverScrollMode(mRecyclerView, shouldEnable ? RecyclerView.OVER_SCROLL_NEVER : RecyclerView.OVER_SCROLL_ALWAYS);
		}
	}

	private void skipChild(int position) {
		// Intentionally does nothing
	}

	private void ensureDefaultSize(int width, int height, boolean isScrollVertically) {
		if (mMeasuredDims[0] == 0 && mMeasuredDims[1] == 0) {
			if (isScrollVertically) {
				mMeasuredDims[0] = width; // exact fill by default
				mMeasuredDims[1] = mDefaultSize;
			} else {
				mMeasuredDims[0] = mDefaultSize;
				mMeasuredDims[1] = height; // exact fill by default
			}
		}
	}

	// vertical / horizontal
	@Override
	public void setOrientation(int orientation) {
		// reset measure cache if orientation changes
		if (mMeasuredDims != null && getOrientation() != orientation) {
			// After an orientation change the cached dims belong to the other axis. Zeroing them
			// lets ensureDefaultSize seed them again.
			mMeasuredDims[0] = 0;
			mMeasuredDims[1] = 0;
		}

		super.setOrientation(orientation);
	}

	/**
	 * Measure a child view using standard measurement policy, taking the padding of the parent RecyclerView,
	 * any added item decorations into account.
	 *
	 * @param recycler     Recycler instance of RecyclerView which will contain child
	 * @param position     Adapter position to measure
	 * @param widthSpec    Parent width used for the child's width measure spec
	 * @param heightSpec   Parent height used for the child's height measure spec
	 * @param measuredDims Size cache wrapper
	 */
	private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDims) {
		final View child;

		// For a position the recycler cannot supply, measuredDims is left unchanged and the
		// previous size is reused.
		try {
			child = recycler.getViewForPosition(position);
		} catch (IndexOutOfBoundsException e) {
			return;
		}

		final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

		final int hPadding = getPaddingLeft() + getPaddingRight();
		final int vPadding = getPaddingTop() + getPaddingBottom();
		final int hMargin = lp.leftMargin + lp.rightMargin;
		final int vMargin = lp.topMargin + lp.bottomMargin;

		// The flag is set both before and after this measurement.
		setInsetsDirty(lp);

		calculateItemDecorationsForChild(child, mTmpRect);
		final int hInsets = getLeftDecorationWidth(child) + getRightDecorationWidth(child);
		final int vInsets = getTopDecorationHeight(child) + getBottomDecorationHeight(child);

		final int childWidthSpec = getChildMeasureSpec(widthSpec, hPadding + hMargin + hInsets, lp.width, canScrollHorizontally());
		final int childHeightSpec = getChildMeasureSpec(heightSpec, vPadding + vMargin + vInsets, lp.height, canScrollVertically());

		child.measure(childWidthSpec, childHeightSpec);

		// Margins are included so the value matches the space each child takes in the list.
		measuredDims[0] = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
		measuredDims[1] = getDecoratedMeasuredHeight(child) + lp.bottomMargin + lp.topMargin;

		setInsetsDirty(lp);
		// The view was fetched only to measure it, so it goes straight back to the recycler.
		recycler.recycleView(child);
	}

	// Caches reflection
	private static boolean reflectionAvailable = true;
	private static Field insetsDirtyField = null;

	/**
	 * Field "mInsetsDirty" is looked up once and cached. If the lookup or the access fails, reflection is
	 * switched off for the rest of the process and later calls do nothing.
	 */
	private static void setInsetsDirty(RecyclerView.LayoutParams lp) {
		if (!reflectionAvailable) {
			return;
		}

		try {
			if (insetsDirtyField == null) {
				insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
				insetsDirtyField.setAccessible(true);
			}

			insetsDirtyField.set(lp, true);
		} catch (NoSuchFieldException e) {
			disableReflection();
		} catch (IllegalAccessException e) {
			disableReflection();
		}
	}

	private static void disableReflection() {
		// Reflection is unavailable, ignore it
		reflectionAvailable = false;
	}

}
