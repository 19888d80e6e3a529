/*
 * Pages stock warnings from the server into one list that is kept sorted and grouped by location.
 * load posts the start offset and warning type to the processing thread. procHandlerCallback
 * fetches and parses up to PAGE_SIZE rows and posts them back with the same offset and type.
 * uiHandlerCallback then replaces or appends rows, re-sorts them and marks the first row of each
 * location. The loading flag allows one request at a time, and a reply for a type that is no
 * longer selected is dropped in favour of a fresh load.
 */
package com.dornemex.youshang.android.scm.ui.inventory.warn;

import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.inventory.warning.InventoryWarningParser;
import com.dornemex.youshang.android.scm.business.inventory.warning.InventoryWarningRemote;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.InventoryWarning;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.inventory.warn.adapter.InventoryWarningAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stock warnings from the cloud: products whose stock is below their lower or above their upper
 * limit, grouped by location, with all, low-only and high-only views. More rows load on
 * reaching the end of the list.
 */
public class ProductWarningActivity extends BaseFragmentOrmLiteActivity {

	/**
	 * A page shorter than this ends paging; it is also the size asked of the server.
	 */
	private static final int PAGE_SIZE = 30;
	private static final int MSG_PROC_LOAD = 1;
	private static final int MSG_UI_SHOW = 2;

	/**
	 * Changed only in uiHandlerCallback on the UI thread; the adapter reads this same list.
	 */
	private final List<InventoryWarning> warnings = new ArrayList<InventoryWarning>();
	private InventoryWarningRemote remote;
	private InventoryWarningAdapter adapter;
	private View emptyView;
	/**
	 * Compared with the type echoed back in each reply to detect a switch made while a page was
	 * loading.
	 */
	private int warnType = InventoryWarning.WARN_TYPE_ALL;
	/**
	 * Set when a request is posted and cleared when its reply is handled; it blocks overlapping
	 * loads, refreshes included.
	 */
	private boolean loading;
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_warning);
		setActionBarTitle(R.string.warning_title);
		remote = new InventoryWarningRemote();
		initView();
		bindEvents();
		load(true);
	}

	@Override
	protected void initView() {
		ListView listView = (ListView) findView(R.id.lv_warning);
		emptyView = findView(R.id.tv_warning_empty);
		// The stored flag means "no pictures", so it is inverted to get showImage.
		boolean showImage = !PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("product_scanmode_isnopic", false);
		adapter = new InventoryWarningAdapter(this, warnings, showImage);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires on every scroll callback that reaches the last row; the flags in load keep
				// this from sending duplicate requests.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					load(false);
				}
			}
		});
		((RadioGroup) findView(R.id.rg_warning_type)).check(R.id.rb_warning_all);
	}

	@Override
	protected void bindEvents() {
		((RadioGroup) findView(R.id.rg_warning_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_warning_low) {
					warnType = InventoryWarning.WARN_TYPE_LOW;
				} else if (checkedId == R.id.rb_warning_high) {
					warnType = InventoryWarning.WARN_TYPE_HIGHT;
				} else {
					warnType = InventoryWarning.WARN_TYPE_ALL;
				}
				load(true);
			}
		});
	}

	private void load(boolean refresh) {
		// A refresh is also skipped while a page is loading; the type check on the reply makes up
		// for a switch made in the meantime.
		if (loading || (!refresh && !hasMore)) {
			return;
		}
		loading = true;
		// Offset paging: with 60 rows loaded, the next request starts at 60; a refresh starts at
		// 0.
		int start = refresh ? 0 : warnings.size();
		// arg1 carries the offset and arg2 the warning type, so the reply can be matched to the
		// current state.
		getProcHandler().sendMessage(getProcHandler().obtainMessage(MSG_PROC_LOAD, start, warnType));
	}

	@Override
	protected boolean procHandlerCallback(Message msg) {
		if (msg.what == MSG_PROC_LOAD) {
			RemoteResponse response = remote.queryInventoryWarnings(YSApplication.getServiceId(), msg.arg2, 0,
					msg.arg1, PAGE_SIZE);
			List<InventoryWarning> page = null;
			try {
				if (response != null) {
					page = InventoryWarningParser.parseInventoryWarnings(response.getDataAsObject());
				}
			} catch (YSException e) {
				e.printStackTrace();
			}
			// A failed or unparseable reply becomes an empty page after the toast, so the UI side
			// still clears the loading flag.
			if (page == null) {
				showToastOnUiThread(getString(R.string.warning_load_failed));
				page = new ArrayList<InventoryWarning>();
			}
			// The offset and type go back unchanged with the page.
			getUiHandler().sendMessage(getUiHandler().obtainMessage(MSG_UI_SHOW, msg.arg1, msg.arg2, page));
			return true;
		}
		return super.procHandlerCallback(msg);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean uiHandlerCallback(Message msg) {
		if (msg.what == MSG_UI_SHOW) {
			loading = false;
			if (msg.arg2 != warnType) {
				// The view was switched while this page loaded.
				load(true);
				return true;
			}
			List<InventoryWarning> page = (List<InventoryWarning>) msg.obj;
			// Offset 0 marks a refresh, which replaces the list instead of appending to it.
			if (msg.arg1 == 0) {
				warnings.clear();
			}
			warnings.addAll(page);
			// Example: a page of 30 rows leaves paging on; a page of 12 stops it. A full last page
			// costs one more request, which returns empty.
			hasMore = page.size() >= PAGE_SIZE;
			// The whole list is re-sorted by InventoryWarning's natural order after each page; the
			// pass below marks a heading wherever the location changes from the row above.
			Collections.sort(warnings);
			// The location heading shows on the first row of each location.
			String lastLocation = null;
			for (InventoryWarning warning : warnings) {
				// A null location counts as "", so rows without a location form one group.
				String location = warning.getLocationName() == null ? "" : warning.getLocationName();
				// True for the first row, and for any row whose location differs from the row
				// above.
				warning.setShowDate(lastLocation == null || !lastLocation.equals(location));
				lastLocation = location;
			}
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(warnings.isEmpty() ? View.VISIBLE : View.GONE);
			return true;
		}
		return super.uiHandlerCallback(msg);
	}
}
