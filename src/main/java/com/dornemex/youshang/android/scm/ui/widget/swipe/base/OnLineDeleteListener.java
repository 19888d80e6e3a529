/*
 * Callback that receives the item of type T when a line is deleted.
 */
package com.dornemex.youshang.android.scm.ui.widget.swipe.base;

public interface OnLineDeleteListener<T> {

    void onLineDelete(T t);
}
