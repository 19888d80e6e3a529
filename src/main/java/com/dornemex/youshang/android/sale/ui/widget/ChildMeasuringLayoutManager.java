/*
 * Linear layout manager that sizes the RecyclerView to its content by measuring every adapter item
 * during onMeasure. Along the orientation it sums the item extents including margins; across it
 * takes the first item's extent. An EXACTLY height spec overrides the summed height.
 */
package com.dornemex.youshang.android.sale.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ChildMeasuringLayoutManager extends LinearLayoutManager {

    /**
     * Scratch array shared with measureChild: index 0 gets the width and index 1 the height, each
     * including margins.
     */
    private int[] childSize = new int[2];
    int direction = VERTICAL;

    public ChildMeasuringLayoutManager(Context context, int direction) {
        super(context, direction, false);
        this.direction = direction;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                  int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        int dimenWidth = View.MeasureSpec.getMode(widthSpec);
        int dimenHeight = View.MeasureSpec.getMode(heightSpec);

        // Return one of MeasureSpec#EXACTLY, MeasureSpec#AT_MOST and
        // MeasureSpec#UNSPECIFIED.

        int heightSize = View.MeasureSpec.getSize(heightSpec);
        // Example, vertical with three items 300 wide and 100, 120 and 80 high: height becomes
        // 300, and width becomes 300 from the first item. If an item throws
        // IndexOutOfBoundsException, childSize still holds the previous item's size, which is
        // added again.
        for (int i = 0; i < getItemCount(); i++) {
            try {
                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i,
                        View.MeasureSpec.UNSPECIFIED), childSize);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            if (getOrientation() == HORIZONTAL) {
                width += childSize[0];
                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                height += childSize[1];
                if (i == 0) {
                    width = childSize[0];
                }
            }
        }

        // Only EXACTLY changes the result; AT_MOST and UNSPECIFIED keep the computed height.
        switch (dimenHeight) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(widthSpec, height);

    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] dimensions) {
        // Each item view is taken from the recycler, measured, and handed back with recycleView so
        // the layout pass can reuse it.
        View child = recycler.getViewForPosition(position);
        if (child != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The height spec is resolved against the item's layout height and this manager's
            // vertical padding by ViewGroup.getChildMeasureSpec; the width spec is passed through
            // unchanged.
            child.measure(widthSpec,
                    ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height));
            dimensions[0] = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            dimensions[1] = child.getMeasuredHeight() + p.bottomMargin
                    + p.topMargin;
            recycler.recycleView(child);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

}
