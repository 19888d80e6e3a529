package com.dornemex.youshang.android.scm.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-down-to-refresh header and load-more on reaching the last row. The header
 * shows when the named module was last refreshed; that time is kept per module name.
 */
public class PullDownListView extends ListView implements AbsListView.OnScrollListener {

	private static final String PREFS_NAME = "pull_down_list_refresh_time";

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private final LinearLayout headerView;
	private final TextView headerStateText;
	private final TextView headerTimeText;
	private final int refreshDistance;

	private PullDownListener pullDownListener;
	private String refreshModule = "";
	private boolean pullDownEnabled = true;
	private boolean loadingMore;
	private int state = STATE_IDLE;
	private float startY = -1;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);

		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		headerStateText = new TextView(context);
		headerStateText.setGravity(Gravity.CENTER);
		headerTimeText = new TextView(context);
		headerTimeText.setGravity(Gravity.CENTER);
		headerView.addView(headerStateText);
		headerView.addView(headerTimeText);
		setHeaderHeight(0);
		addHeaderView(headerView, null, false);
		super.setOnScrollListener(this);
	}

	/**
	 * Names what the list shows; the last refresh time is stored under this name.
	 */
	public void setRefreshModule(String module) {
		this.refreshModule = module == null ? "" : module;
		updateTimeText();
	}

	public void setOnPullDownListener(PullDownListener listener) {
		this.pullDownListener = listener;
	}

	public void disablePullDown() {
		pullDownEnabled = false;
		setHeaderHeight(0);
	}

	/**
	 * Ends a refresh or a load-more, and records the time of the refresh.
	 */
	public void notifyRefreshFinished() {
		if (state == STATE_REFRESHING) {
			getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putLong(refreshModule, System.currentTimeMillis()).commit();
		}
		state = STATE_IDLE;
		loadingMore = false;
		setHeaderHeight(0);
		updateTimeText();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pullDownEnabled || state == STATE_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0) {
				startY = ev.getY();
			}
			float pulled = (ev.getY() - startY) / 2;
			if (getFirstVisiblePosition() == 0 && pulled > 0) {
				setHeaderHeight((int) pulled);
				state = pulled >= refreshDistance ? STATE_RELEASE : STATE_PULL;
				updateStateText();
				return true;
			} else if (state != STATE_IDLE) {
				state = STATE_IDLE;
				setHeaderHeight(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == STATE_RELEASE) {
				state = STATE_REFRESHING;
				setHeaderHeight(refreshDistance);
				updateStateText();
				if (pullDownListener != null) {
					pullDownListener.onRefresh();
				}
				return true;
			} else if (state == STATE_PULL) {
				state = STATE_IDLE;
				setHeaderHeight(0);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a list longer than the screen loads more, and only once until it is told the load ended.
		boolean atEnd = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& visibleItemCount < totalItemCount;
		if (atEnd && !loadingMore && state != STATE_REFRESHING && pullDownListener != null) {
			loadingMore = true;
			pullDownListener.onLoadMore();
		}
	}

	/**
	 * Shows the header pulled down by the given height: the texts, and above them the rest of the
	 * height as padding. Zero hides it.
	 */
	private void setHeaderHeight(int height) {
		int textHeight = headerStateText.getMeasuredHeight() + headerTimeText.getMeasuredHeight();
		headerView.setPadding(0, height > 0 ? Math.max(0, height - textHeight) : 0, 0, 0);
		headerStateText.setVisibility(height > 0 ? VISIBLE : GONE);
		headerTimeText.setVisibility(height > 0 ? VISIBLE : GONE);
	}

	private void updateStateText() {
		switch (state) {
		case STATE_RELEASE:
			headerStateText.setText(R.string.pull_down_release_to_refresh);
			break;
		case STATE_REFRESHING:
			headerStateText.setText(R.string.pull_down_refreshing);
			break;
		default:
			headerStateText.setText(R.string.pull_down_to_refresh);
			break;
		}
	}

	private void updateTimeText() {
		SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long time = prefs.getLong(refreshModule, 0);
		if (time == 0) {
			headerTimeText.setText("");
		} else {
			headerTimeText.setText(getContext().getString(R.string.pull_down_last_time, refreshModule,
					new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time))));
		}
	}

	/**
	 * Told when the user pulls the list down to refresh it and when the last row comes into view.
	 * The list waits for notifyRefreshFinished before doing either again.
	 */
	public interface PullDownListener {

		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The same listener under the name some callers use.
	 */
	public interface OnPullDownListener extends PullDownListener {
	}
}
