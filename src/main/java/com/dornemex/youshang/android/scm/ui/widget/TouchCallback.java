package com.dornemex.youshang.android.scm.ui.widget;

import android.view.MotionEvent;

/**
 * 触摸事件的监听器，方便更灵活的处理事件
 *
 */
public interface TouchCallback {
    /**
     * Callback for index selection plus touch down, move and up events.
     */
    public boolean onIndexSelected(int index);
    public boolean onTouchUp(MotionEvent event);
    public boolean onTouchDown(MotionEvent event);
    public boolean onTouchMove(MotionEvent event, int index);
}
