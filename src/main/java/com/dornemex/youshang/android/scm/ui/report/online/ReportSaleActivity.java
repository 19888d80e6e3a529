/*
 * Shows a paged sales ranking for the chosen date range, with header totals and two tabs: a chart
 * of the top entries and a scrollable full list. Every fetch goes through doLoad, which asks for
 * one page of 30 rows sorted by the list fragment's current order field and type. handleResponse
 * then updates the header, fills the list and, when flagged, replaces the chart. The list fragment
 * drives paging and re-sorting through its listener. page, isEnd, isNeedRefreshChart and
 * requestSeq are shared state that each path resets or advances before calling doLoad.
 */
package com.dornemex.youshang.android.scm.ui.report.online;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportSaleItem;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportSaleResult;
import com.dornemex.youshang.android.scm.ui.report.online.request.ReportApi;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class ReportSaleActivity extends ReportFilterBaseActivity {

    /**
     * 图表的头视图
     */
    private TextView txtTotalNum;
    private TextView txtTotalMoney;
    /**
     * Unit label, shown only when the formatted sale amount carries the 万 suffix (see
     * refreshHeadView).
     */
    private TextView txtUnitWan;

    private ReportApi reportApi;
    private ReportSaleResult reportSaleResult;

    private List<Fragment> fragments;
    /**
     * Tab titles, index-aligned with fragments: chart first, list second.
     */
    private String[] titles = {"图表", "列表"};

    private ReportSaleChartFragment reportSaleChartFragment;
    private ReportSaleListFragment reportSaleListFragment;

    /**
     * One-based page number for the next request; loadMore advances it and onFailure rolls it
     * back.
     */
    private int page = 1;
    /**
     * Set when a page returns fewer than 30 rows, which stops loadMore from requesting further
     * pages.
     */
    private boolean isEnd = false;
    /**
     * Incremented by every doLoad, so only the newest request may change paging, list and chart.
     */
    private int requestSeq = 0;

    /**
     * True when the next successful response should replace the chart data; cleared after one
     * refresh so later pages only extend the list.
     */
    private boolean isNeedRefreshChart = true;
    private final int CHART_ITEM_NUM = 10;//图表页显示的条目数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_sale);
        setActionBarTitle(R.string.report_sale);

        // Fragments must exist before initView, which hands them to the pager adapter.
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

        fragments = new ArrayList<>();
        reportSaleChartFragment = new ReportSaleChartFragment();
        reportSaleListFragment = new ReportSaleListFragment();
        reportSaleListFragment.setOnPageLoadListener(new ReportSaleListFragment.OnPageLoadListener() {

            @Override
            public void onOrderChanged(String orderField, String orderType) {
                // A new sort order restarts paging from the first page with end-of-data cleared.
                setEnd(false);
                page = 1;
                //做完一次排序之后，图表要重新刷新
                if (orderType.equals("desc")) {
                    // Only a descending sort refreshes the chart, so after a switch to ascending
                    // the chart keeps the top rows of the last descending load.
                    isNeedRefreshChart = true;
                }

                if (orderField.equals("amount")) {
                    reportSaleChartFragment.setTitle("销售总金额排行");
                } else {
                    reportSaleChartFragment.setTitle("销售总单数排行");
                }
                doLoad();
            }


            @Override
            public void loadMore() {

                // onScroll can fire many times near the bottom; the isEnd and isLoading checks
                // keep that to one request per page and none past the last page.
                if (!isEnd() && !isLoading()) {
                    page = page + 1;
                    doLoad();
                }

            }
        });
        fragments.add(reportSaleChartFragment);
        fragments.add(reportSaleListFragment);
    }

    @Override
    protected void initView() {
        super.initView();
        txtTotalNum = (TextView) findView(R.id.txt_total_num);
        txtTotalMoney = (TextView) findView(R.id.txt_total_money);
        txtUnitWan = (TextView) findView(R.id.txt_unit_wan);


        TabLayout tab = (TabLayout) findView(R.id.report_sale_tablayout);
        ViewPager viewPager = (ViewPager) findView(R.id.report_sale_viewpager);
        viewPager.setAdapter(new ReportSaleTabAdapter(getSupportFragmentManager(), fragments, titles));
        // Keeping every page offscreen keeps both fragments alive, so the activity can update the
        // tab that is not shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        tab.setupWithViewPager(viewPager);
    }


    @Override
    public void loadData() {
        super.loadData();
        // Restarts from page 1 with both fragments back at their default amount/descending state
        // and the chart due for refresh.
        page = 1;

        reportSaleChartFragment.reset();
        reportSaleListFragment.reset();

        isNeedRefreshChart = true;

        doLoad();
    }

    private void doLoad() {
        // Each call takes a new sequence number; callbacks compare it with requestSeq so a reply
        // to an older request, for example page 3 arriving after a re-sort started page 1, is
        // dropped.
        final int seq = ++requestSeq;
        reportApi.querySaleRank(getStartDateStr(), getEndDateStr(), page, 30, reportSaleListFragment.getOrderField(), reportSaleListFragment.getOrderType(), new ResultResponseHandler() {

            @Override
            public void onSuccess(Object obj) {
                RemoteResponse response = (RemoteResponse) obj;
                handleResponse(response);
            }

            @Override
            public void onStart() {
                super.onStart();
                setIsLoading(true);
                // The blocking dialog is shown only for a first page; later pages load behind the
                // list.
                if (page == 1) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Undoes the increment made by loadMore so the same page is asked for again on the
                // next scroll; only the newest request may do this.
                if (seq == requestSeq) {
                    page = page - 1;
                }
                showToast(R.string.error_network);
            }

            public void handleResponse(RemoteResponse response) {
                if (seq != requestSeq) {
                    return;
                }
                if (!TextUtils.isEmpty(response.getData())) {
                    reportSaleResult = (ReportSaleResult) reportApi.parseJson(response.getData(), ReportSaleResult.class);

                    if (null != reportSaleResult && reportSaleResult.getStatus() == 200) {

                        //头视图刷新
                        refreshHeadView();
                        // Page 1 replaces the list; later pages append to it.
                        if (page == 1) {
                            reportSaleListFragment.clearReportSaleItems();
                        }

                        reportSaleListFragment.addReportSaleItems(reportSaleResult.getInventorySaleInfo());

                        //只有在load第一页，重新sort时切换图表数据
                        if (isNeedRefreshChart) {
                            if (reportSaleResult.getInventorySaleInfo() != null) {
                                List<ReportSaleItem> inventorySaleInfos = reportSaleResult.getInventorySaleInfo();
                                // Keeps only the first CHART_ITEM_NUM rows: a 30-row page feeds
                                // rows 0 to 9 to the chart, while a 7-row page is passed whole.
                                if (inventorySaleInfos.size() > CHART_ITEM_NUM) {
                                    List<ReportSaleItem> items = new ArrayList<>();
                                    for (int i = 0; i < CHART_ITEM_NUM; i++) {
                                        items.add(inventorySaleInfos.get(i));
                                    }

                                    reportSaleChartFragment.setReportSaleItems(items, reportSaleListFragment.getOrderField());
                                } else {
                                    reportSaleChartFragment.setReportSaleItems(inventorySaleInfos, reportSaleListFragment.getOrderField());
                                }
                            }

                            isNeedRefreshChart = false;
                        }

                        // A short page means there are no more rows: with 45 matches, page 1
                        // returns 30 (not end) and page 2 returns 15 (end). A null list leaves
                        // isEnd false.
                        if (reportSaleResult.getInventorySaleInfo() != null && reportSaleResult.getInventorySaleInfo().size() < 30) {
                            setEnd(true);
                        } else {
                            setEnd(false);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog is hidden for every reply, but only the newest request clears the
                // loading flag, so an older one finishing cannot unlock loadMore while a newer one
                // still runs.
                hideLoadingDialog();
                if (seq == requestSeq) {
                    setIsLoading(false);
                }
            }
        });
    }

    /**
     * Shows the sale count as is and the amount formatted by DecimalUtils.formatWan. When that
     * text contains 万, the suffix is stripped and the separate txtUnitWan label is shown;
     * otherwise the label is hidden.
     */
    private void refreshHeadView() {
        txtTotalNum.setText(String.valueOf(reportSaleResult.getSaleNum()));

        String total = DecimalUtils.formatWan(reportSaleResult.getSaleAmount());
        if (total.contains("万")) {
            txtTotalMoney.setText(total.replace("万", ""));
            txtUnitWan.setVisibility(View.VISIBLE);
        } else {
            txtTotalMoney.setText(total);
            txtUnitWan.setVisibility(View.GONE);
        }

    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    /**
     * Pager adapter serving the activity's fragment list and titles by position; the page count
     * follows the fragment list, so titles needs at least as many entries.
     */
    private class ReportSaleTabAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private String[] titles;

        public ReportSaleTabAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


}
