package com.dornemex.component.swipelistview;

/**
 * Receives the taps and swipes of a {@link SwipeListView}; override what is needed.
 */
public class SwipeListViewListener {

    /** A tap on a closed row; by default reported on as {@link #onItemClick(int)}. */
    public void onClickFrontView(int position) {
        onItemClick(position);
    }

    /** An action on the row's back view, as the list's performBackViewClick reports it. */
    public void onClickBackView(int position) {
    }

    /** A tap on a row. */
    public void onItemClick(int position) {
    }

    /** The row's back view was revealed. */
    public void onOpened(int position) {
    }

    /** The row's front view slid back over its back view. */
    public void onClosed(int position) {
    }
}
