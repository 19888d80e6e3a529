/*
 * Measures a RecyclerView grid so that it wraps its content. Each measure pass measures every
 * adapter item through the recycler, sums lines of spanCount items into a content size, and fits
 * that size to the parent's spec.
 */
package com.dornemex.youshang.android.sale.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WrapContentGridLayoutManager extends GridLayoutManager {
	/**
	 * Scratch buffer that measureChild writes and onMeasure reads right after: width at index 0
	 * and height at index 1, with margins and decoration insets included.
	 */
	private int[] mTmpDims = new int[2];

	public WrapContentGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public WrapContentGridLayoutManager(Context context, int spanCount, int orientation) {
		super(context, spanCount, orientation, false);
	}

	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}

	/**
	 * Items form lines of spanCount by index. Vertically, a line is as wide as its items together
	 * and as tall as its tallest item; lines stack, so the width is the widest line and the height
	 * is the sum of the lines. Horizontally the roles swap. Example: with spanCount 3, vertical,
	 * five 100x50 items give lines of 300x50 and 200x50, so the content is 300x100.
	 */
	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int widthMode = View.MeasureSpec.getMode(widthSpec);
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int widthSize = View.MeasureSpec.getSize(widthSpec);
		int heightSize = View.MeasureSpec.getSize(heightSpec);
		
		int spanCount = getSpanCount();
		
		int width = 0;
		int height = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < state.getItemCount(); i++) {
			measureChild(recycler, i,
					View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
					mTmpDims);
			if (i % spanCount == 0) {
				lineWidth = mTmpDims[0];
				lineHeight = mTmpDims[1];
			} else {
				// 当前布局为纵向布局  
                if (getOrientation() == LinearLayoutManager.VERTICAL) {
                	lineWidth = lineWidth + mTmpDims[0];
                	lineHeight = Math.max(lineHeight, mTmpDims[1]);
                // 当前布局为横向布局  
                }else{ 
                	lineWidth = Math.max(lineWidth, mTmpDims[0]);
                	lineHeight = lineHeight + mTmpDims[1];
                }
			}
			
			// A full line, or the short line ending at the last item, is added to the total; with
			// no items the total stays 0x0.
			if (i %spanCount == (spanCount-1) || i == (state.getItemCount()-1)) {
				if(getOrientation() == LinearLayoutManager.VERTICAL){
                     width=Math.max(width, lineWidth);
                     height=height+lineHeight;
                 }else{
                     width=width+lineWidth;  
                     height=Math.max(height, lineHeight);
                 }
			}
		}

		// A content width of 300 under AT_MOST 250 gives 250. EXACTLY takes the parent size, and
		// UNSPECIFIED keeps the content size.
		switch (widthMode) {
		case View.MeasureSpec.EXACTLY:
			width = widthSize;
			break;
		case View.MeasureSpec.AT_MOST:
			width = Math.min(widthSize, width);
			break;
		case View.MeasureSpec.UNSPECIFIED:
			break;
		default:
			width = widthSize;
			break;
		}
		switch (heightMode) {
		case View.MeasureSpec.EXACTLY:
			height = heightSize;
			break;
		case View.MeasureSpec.AT_MOST:
			height = Math.min(heightSize, height);
			break;
		case View.MeasureSpec.UNSPECIFIED:
			break;
		default:
			height = heightSize;
			break;
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Measure a child view using standard measurement policy, taking the padding of the parent RecyclerView,
	 * any added item decorations into account.
	 * 
	 * @param recycler     Recycler instance of RecyclerView which will contain child
	 * @param position     Adapter position to measure
	 * @param widthSpec    Width measure spec
	 * @param heightSpec   Height measure spec
	 * @param measuredDims Size cache wrapper
	 */
	private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDims) {
		// The child spec is the passed spec less the RecyclerView's padding, resolved against the
		// item's layout size; the stored size adds margins and decoration insets.
		final View child;
		
		child = recycler.getViewForPosition(position);
		// Without a view the buffer keeps the previous item's size, and onMeasure counts that size
		// again.
		if (child == null) return;
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

		child.measure(
				ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width),
				ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height));

		measuredDims[0] = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
		measuredDims[1] = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
		
		Rect mTmpRect = new Rect();
		calculateItemDecorationsForChild(child, mTmpRect);
		measuredDims[0] += mTmpRect.left;
		measuredDims[0] += mTmpRect.right;
		measuredDims[1] += mTmpRect.top;
		measuredDims[1] += mTmpRect.bottom;
		// Returns the view to the recycler's pool after this measure-only use.
		recycler.recycleView(child);
	}
}
