package com.dornemex.youshang.android.scm.ui.widget.swipe;

/**
 * Callbacks of a SwipeLinearLayout row: a tap on the row, or a tap on the delete area that a
 * left swipe reveals.
 */
public interface SwipeListener {

	void onItemClick();

	void onDelete();
}
