/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which is not served:
 * only the members the app calls. The pull header is the list's first row (position 0), so
 * adapter positions are one less than list positions.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener lastItemVisibleListener;
    private AbsListView.OnScrollListener scrollListener;
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lastItemVisible
                        && lastItemVisibleListener != null) {
                    lastItemVisibleListener.onLastItemVisible();
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                lastItemVisible = totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        });
        return listView;
    }

    @Override
    protected void addHeader(View headerView) {
        getRefreshableView().addHeaderView(headerView, null, false);
    }

    @Override
    protected void applyHeaderHeight(View headerView, int height) {
        // Keeps the list's own params: they mark the header as a view the list must not recycle.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        headerView.setLayoutParams(params);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /** Called when a scroll comes to rest with the last row in view. */
    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.lastItemVisibleListener = listener;
    }

    /** Selects the list position (the header is position 0). */
    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }
}
