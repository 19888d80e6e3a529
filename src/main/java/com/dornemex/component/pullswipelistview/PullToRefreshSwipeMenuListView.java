/*
 * Adds a code-built header row and an optional footer row to a ListView, both driven by flags
 * shared between the touch handler and the public calls. Vertical moves in onTouchEvent resize the
 * header through its layout height. setHeaderHeight also picks the header's state text from that
 * height and the refreshing flag. Each of refreshing and loading stays set, blocking further pulls
 * or taps, until the caller answers with stopRefresh or stopLoadMore.
 */
package com.dornemex.component.pullswipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A list with pull-down refresh: its first row (position 0, so adapter positions are shifted by
 * one) is a header that grows as the list is pulled down from its top; released past the
 * threshold it shows "refreshing" and calls the listener's onRefresh until stopRefresh. With
 * pull-load enabled, a footer row calls onLoadMore when tapped, until stopLoadMore.
 */
public class PullToRefreshSwipeMenuListView extends ListView {

    /** Receives the refresh and load-more requests. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The finger's distance is divided by this, so a 90 px move grows the header by 50 px.
     */
    private static final float PULL_RESISTANCE = 1.8f;

    private final LinearLayout header;
    private final TextView headerState;
    private final TextView headerTime;
    private final TextView footer;
    /**
     * The header height in pixels at which a release starts a refresh; it is also the header's
     * height while refreshing and the footer's minimum height.
     */
    private final int threshold;

    private IXListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loading;
    /**
     * Raw Y of the previous touch event; -1 between gestures.
     */
    private float lastY = -1;

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 60 dp converted to pixels and truncated: 120 px at density 2.0.
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerState = new TextView(context);
        headerState.setGravity(Gravity.CENTER);
        headerTime = new TextView(context);
        headerTime.setGravity(Gravity.CENTER);
        headerTime.setVisibility(GONE);
        header.addView(headerState);
        header.addView(headerTime);
        // setHeaderHeight gives the header list layout params here, before it joins the list.
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinHeight(threshold);
        footer.setText("点击加载更多");
        // The footer handles its own taps; setPullLoadEnable adds it as a non-selectable row.
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /** Shows or hides the load-more footer. */
    public void setPullLoadEnable(boolean enable) {
        // Without this guard the footer could be added a second time, or removed when it is not
        // there.
        if (enable == pullLoadEnabled) {
            return;
        }
        pullLoadEnabled = enable;
        if (enable) {
            addFooterView(footer, null, false);
        } else {
            removeFooterView(footer);
        }
    }

    /** The time of the last refresh, shown under the header's state; 0 hides it. */
    public void setRefreshTime(long millis) {
        if (millis <= 0) {
            headerTime.setVisibility(GONE);
        } else {
            headerTime.setText("最后更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm",
                    Locale.getDefault()).format(new Date(millis)));
            headerTime.setVisibility(VISIBLE);
        }
    }

    /** Ends the refresh and folds the header away. */
    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    /** Ends the load-more request. */
    public void stopLoadMore() {
        loading = false;
        // Restores the tap prompt; with loading cleared, the next tap calls onLoadMore again.
        footer.setText("点击加载更多");
    }

    private void startLoadMore() {
        // Taps while a load is running, or after load-more was disabled, are ignored.
        if (loading || !pullLoadEnabled) {
            return;
        }
        loading = true;
        footer.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Null only on the constructor's first call, before the header joins the list.
        if (params == null) {
            params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        }
        // Upward moves can make the sum negative: 20 + (int) (-90 / 1.8) = -30, clamped to 0.
        params.height = Math.max(0, height);
        header.setLayoutParams(params);
        if (refreshing) {
            headerState.setText("正在刷新...");
        } else {
            // The label switches at the same height that the release check in onTouchEvent uses.
            headerState.setText(height >= threshold ? "松开刷新" : "下拉刷新");
        }
    }

    private int headerHeight() {
        return header.getLayoutParams() == null ? 0 : header.getLayoutParams().height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With no recorded last Y (no DOWN seen), the delta is 0, so this move only
                // records its position.
                float deltaY = ev.getRawY() - (lastY < 0 ? ev.getRawY() : lastY);
                lastY = ev.getRawY();
                // The move is taken over only when pull-refresh is on and no refresh is running.
                // The header row must also be the first visible one, and the header must already
                // be open or the finger moving down.
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight() > 0 || deltaY > 0)) {
                    if (headerHeight() == 0) {
                        // On the first growth from 0, the list's own handling gets a cancel so it
                        // drops the scroll or press it was tracking.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    setHeaderHeight(headerHeight() + (int) (deltaY / PULL_RESISTANCE));
                    setSelection(0);
                    // Consumed, and the header row is pinned at the top, so the list does not also
                    // scroll by this move.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // With a threshold of 120 px, a release at 130 px starts a refresh and snaps the
                // header to 120; a release at 80 px folds it to 0.
                if (!refreshing && headerHeight() > 0) {
                    if (pullRefreshEnabled && headerHeight() >= threshold) {
                        refreshing = true;
                        setHeaderHeight(threshold);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    // Consumed so the list never sees this release as a tap.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
