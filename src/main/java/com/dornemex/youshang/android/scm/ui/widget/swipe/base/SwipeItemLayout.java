/*
 * Abstract LinearLayout base for list rows: it stores a swipe-enabled flag and two protected
 * callbacks, a line-delete listener and a product-click listener, which subclasses read and
 * invoke.
 */
package com.dornemex.youshang.android.scm.ui.widget.swipe.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class SwipeItemLayout extends LinearLayout {

    protected boolean swipeEnabled;

    protected OnLineDeleteListener lineDeleteListener;

    protected OnProductClickListener productClickListener;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLineDeleteListener(
            OnLineDeleteListener onLineDeleteListener) {
        // Registering a delete listener also turns swiping on; call setSwipeEnable(false)
        // afterwards to keep the listener but turn swiping off.
        swipeEnabled = true;
        this.lineDeleteListener = onLineDeleteListener;
    }

    public void setSwipeEnable(boolean swipe) {
        swipeEnabled = swipe;
    }

    public void setOnProductClickListener(OnProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    public static abstract class OnProductClickListener<T>{

        public abstract void onProductClick(int position, T t);
    }

}
