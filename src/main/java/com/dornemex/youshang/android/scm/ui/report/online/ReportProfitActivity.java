/*
 * Shows a product profit ranking for the start and end dates supplied by the base class, as a
 * chart tab and a list tab in a ViewPager, with totals in a header. doLoad asks ReportApi for one
 * 30-item page, using the list fragment's current sort field and direction. Each accepted response
 * refreshes the header and adds to the list, and when flagged it also refreshes the chart with the
 * top items. The list fragment drives paging and re-sorting through its OnPageLoadListener. The
 * fields page, isEnd, isNeedRefreshChart and requestSeq track how far paging has got and which
 * request is current.
 */
package com.dornemex.youshang.android.scm.ui.report.online;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportProfitItem;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportProfitResult;
import com.dornemex.youshang.android.scm.ui.report.online.request.ReportApi;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线报表 商品盈亏活动类
 */
public class ReportProfitActivity extends ReportFilterBaseActivity {

	private TextView txtTotalNum;

	private TextView txtTotalMoney;

	private TextView txtTotalProfit;

	private TabLayout profitTabLayout;

	private ViewPager viewPager;

	/**
	 * Tab titles, indexed in the same order as the fragments list built in initData.
	 */
	private String[] titles = { "图表", "列表" };

	private List<Fragment> fragments;

	private ReportProfitChartFragment reportProfitChartFragment;

	private ReportProfitListFragment reportProfitListFragment;

	private ReportApi reportApi;

	/**
	 * One-based page number sent to queryProfitRank; it goes back to 1 whenever the filter or the
	 * sort order changes.
	 */
	private int page = 1;

	private ReportProfitResult reportProfitResult;

	/**
	 * Set when a page returns fewer than 30 items, which stops loadNextPage from requesting more.
	 */
	private boolean isEnd = false;

	/**
	 * When true, the next accepted response also feeds the chart, and the flag is then cleared, so
	 * later pages only extend the list.
	 */
	private boolean isNeedRefreshChart = true;

	/**
	 * Incremented by each doLoad; callbacks compare it with their captured value, so superseded
	 * requests are ignored.
	 */
	private int requestSeq = 0;

	private final int CHART_ITEM_NUM = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_profit);
		setActionBarTitle(R.string.report_profit);
		// initData must run before initView, because the pager adapter is built from the fragments
		// list it creates.
		initData();
		initView();
		setDefaultValues();
		bindEvents();
		doLoad();
	}

	@Override
	public void initData() {
		super.initData();
		reportApi = new ReportApi();
		fragments = new ArrayList<Fragment>();
		reportProfitChartFragment = new ReportProfitChartFragment();
		reportProfitListFragment = new ReportProfitListFragment();
		reportProfitListFragment.setOnPageLoadListener(new ReportProfitListFragment.OnPageLoadListener() {

			@Override
			public void onOrderChanged(String orderField, String orderType) {
				setEnd(false);
				page = 1;
				// Only a descending order refreshes the chart, so after a switch to ascending the
				// chart keeps its last descending top items.
				if (orderType.equals("desc")) {
					isNeedRefreshChart = true;
				}
				if (orderField.equals("amount")) {
					reportProfitChartFragment.setTitle("销售总金额排行");
				} else {
					reportProfitChartFragment.setTitle("销售总毛利排行");
				}

				doLoad();
			}

			@Override
			public void loadNextPage() {
				// These guards stop repeated scroll triggers from asking for the same next page
				// twice or paging past the last one.
				if (!isEnd() && !isLoading()) {
					page++;
					doLoad();
				}
			}
		});
		fragments.add(reportProfitChartFragment);
		fragments.add(reportProfitListFragment);
	}

	@Override
	protected void initView() {
		super.initView();
		txtTotalNum = (TextView) findView(R.id.txt_total_num);
		txtTotalMoney = (TextView) findView(R.id.txt_total_money);
		txtTotalProfit = (TextView) findView(R.id.txt_total_profit);
		profitTabLayout = (TabLayout) findView(R.id.report_profit_tablayout);
		viewPager = (ViewPager) findView(R.id.report_profit_viewpager);
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, titles));
		// A limit equal to the page count keeps both fragments created, so each can receive data
		// while the other tab is shown.
		viewPager.setOffscreenPageLimit(fragments.size());
		profitTabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public void loadData() {
		super.loadData();
		page = 1;
		// Resetting the list fragment also restores the amount, descending sort, so the reload
		// below uses the default order.
		reportProfitChartFragment.reset();
		reportProfitListFragment.reset();
		isNeedRefreshChart = true;
		doLoad();
	}

	private void doLoad() {
		final int seq = ++requestSeq;

		reportApi.queryProfitRank(getStartDateStr(), getEndDateStr(), page,
				30, reportProfitListFragment.getOrderField(), reportProfitListFragment.getOrderType(),
				new ResultResponseHandler() {

					@Override
					public void onSuccess(Object response) {
						handleResponse((RemoteResponse) response);
					}

					@Override
					public void onStart() {
						super.onStart();
						setIsLoading(true);
						// The blocking dialog appears only for the first page; later pages load
						// while the list stays visible.
						if (page == 1) {
							showLoadingDialog();
						}
					}

					@Override
					public void onFailure(Request request, Exception error) {
						// Rolls back the increment from loadNextPage so that the same page is
						// requested again; a failed first page leaves page at 0, which the next
						// loadNextPage turns back into 1.
						if (seq == requestSeq) {
							page--;
						}
						showToast(R.string.error_network);
					}

					public void handleResponse(RemoteResponse response) {
						if (seq != requestSeq) {
							return;
						}
						if (!TextUtils.isEmpty(response.getData())) {
							reportProfitResult = (ReportProfitResult) reportApi.parseJson(response.getData(),
									ReportProfitResult.class);
							if (reportProfitResult != null && reportProfitResult.getStatus() == 200) {
								refreshHeadView();
								if (page == 1) {
									reportProfitListFragment.clearReportProfitItems();
								}
								reportProfitListFragment.setReportProfitItems(reportProfitResult.getInventoryProfitInfo());
								if (isNeedRefreshChart) {

									if (reportProfitResult.getInventoryProfitInfo() != null) {
										List<ReportProfitItem> itemList = reportProfitResult.getInventoryProfitInfo();
										// the chart shows only the top items
										if (itemList.size() > CHART_ITEM_NUM) {
											// For example, a 30-item page gives the chart its
											// first 10 items, in the order the server returned
											// them.
											List<ReportProfitItem> resultList = new ArrayList<ReportProfitItem>();
											for (int i = 0; i < CHART_ITEM_NUM; i++) {
												resultList.add(itemList.get(i));
											}
											reportProfitChartFragment.setReportProfitItems(resultList,
													reportProfitListFragment.getOrderField());
										} else {
											reportProfitChartFragment.setReportProfitItems(itemList,
													reportProfitListFragment.getOrderField());
										}
									}
									isNeedRefreshChart = false;
								}
								// A short or missing page marks the end; a full page of 30 allows
								// another loadNextPage, even if that next page then comes back
								// empty.
								if (reportProfitResult.getInventoryProfitInfo() == null
										|| reportProfitResult.getInventoryProfitInfo().size() < 30) {
									setEnd(true);
								} else {
									setEnd(false);
								}
							}
						}
					}

					@Override
					public void onFinish() {
						// Runs after success or failure, so the newest request always releases the
						// loading flag and the next page can load.
						super.onFinish();
						hideLoadingDialog();
						if (seq == requestSeq) {
							setIsLoading(false);
						}
					}

				});
	}

	private void refreshHeadView() {
		txtTotalNum.setText(String.valueOf(reportProfitResult.getTotalBillNum()));
		txtTotalProfit.setText(DecimalUtils.formatWan(reportProfitResult.getTotalProfit()));
		txtTotalMoney.setText(DecimalUtils.formatWan(reportProfitResult.getTotalAmount()));
	}

	public boolean isEnd() {
		return isEnd;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	/**
	 * Serves fragments and titles by the same position, so both must have equal length: getCount
	 * uses the list size, while getPageTitle indexes the title array.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> pageFragments;

		private String[] pageTitles;

		public TabPagerAdapter(FragmentManager fm, List<Fragment> pageFragments, String[] pageTitles) {
			super(fm);
			this.pageFragments = pageFragments;
			this.pageTitles = pageTitles;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return pageFragments.get(position);
		}

		@Override
		public int getCount() {
			return pageFragments.size();
		}
	}

}
