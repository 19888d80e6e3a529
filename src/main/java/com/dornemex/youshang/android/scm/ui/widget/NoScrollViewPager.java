/*
 * Turns off swiping in a ViewPager: with noScroll true, as it is from construction, both touch
 * methods return false without calling ViewPager's handlers, so pages change only through code and
 * touches pass on to the page's children.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

	private boolean noScroll = true;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return noScroll ? false : super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return noScroll ? false : super.onInterceptTouchEvent(ev);
	}
}
