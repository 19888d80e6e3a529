/*
 * Shows the report home screen: a period tab strip (day, week, month, quarter, year), a header of
 * totals for the chosen period, and four entries that open the detailed report screens. Picking a
 * tab sets currType, recomputes the start and end calendars in resetCurrentTime, and calls
 * loadData, which sends both dates to ReportApi. A successful reply is parsed into
 * reportHomeResult, and refreshHeaderView fills each figure or a no-right tag depending on the
 * user's rights. The date fields are shared state between resetCurrentTime, the date-string
 * getters and loadData, so the range must be reset before a load is started.
 */
package com.dornemex.youshang.android.scm.ui.report.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.sdk.analytics.util.AnalyticsUtil;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.ui.base.LazyFragment;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportHomeResult;
import com.dornemex.youshang.android.scm.ui.report.online.request.ReportApi;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;
import com.squareup.okhttp.Request;

import java.util.Calendar;
import java.util.Date;

//首页

public class ReportHomeFragment extends LazyFragment implements View.OnClickListener {

    private TextView txtTotalTitle;
    private TextView txtTotalMoney;
    private TextView txtUnitWan;

    private TextView txtReturnMoney;
    private TextView txtSaleMoney;
    private TextView txtSaleNum;
    private TextView txtMoneyIn;
    private TextView txtMoneyOut;

    // 0:日 1:周 2:月 3:季 4:年
    private int currType;

    /**
     * Bounds of the period sent to the home report query; resetCurrentTime rewrites them, and
     * getStartDateStr/getEndDateStr format them for the request.
     */
    private Calendar currStartTime;
    private Calendar currEndTime;

    private LoadingDialog loadingDialog;
    private ReportApi reportApi;
    private ReportHomeResult reportHomeResult;

    /**
     * Tab labels in the order whose positions become currType, so index 0 is the day tab and index
     * 4 the year tab; resetCurrentTime and the analytics switch depend on this order, and
     * resetCurrentTime also reuses these strings to build the header title.
     */
    private int[] filterDates = new int[]{
            R.string.today_short,
            R.string.week_short,
            R.string.month_short,
            R.string.season_short,
            R.string.year_short
    };

    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_home_report, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initData must run first because setDefaultValues calls resetCurrentTime, which reads the
        // calendars created there, and initView must run before it because the tabs and title view
        // are used there.
        initData();
        initView(getView());
        setDefaultValues();
    }

    private void initData() {
        currStartTime = Calendar.getInstance();
        currEndTime = Calendar.getInstance();

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        reportApi = new ReportApi();
    }

    @Override
    protected void initView(View rootView) {
        tabLayout = findView(rootView, R.id.report_tablayout);

        txtTotalTitle = findView(rootView, R.id.txt_total_title);
        txtTotalMoney = findView(rootView, R.id.txt_money);
        txtUnitWan = findView(rootView, R.id.txt_unit_wan);

        txtReturnMoney = findView(rootView, R.id.txt_return_money);
        txtSaleMoney = findView(rootView, R.id.txt_sale_money);
        txtSaleNum = findView(rootView, R.id.txt_sale_num);
        txtMoneyIn = findView(rootView, R.id.txt_money_in);
        txtMoneyOut = findView(rootView, R.id.txt_money_out);

        findView(rootView, R.id.txt_report_profit).setOnClickListener(this);
        findView(rootView, R.id.txt_report_sale).setOnClickListener(this);
        findView(rootView, R.id.txt_report_inout).setOnClickListener(this);
        findView(rootView, R.id.txt_report_product).setOnClickListener(this);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();

        // Tabs are added before any selection listener is attached, so adding them triggers no
        // load; the first range is set by the explicit resetCurrentTime call at the end of this
        // method.
        for (int date : filterDates) {
            TabLayout.Tab tab = tabLayout.newTab().setText(date);
            tabLayout.addTab(tab);

        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //选中
                currType = tab.getPosition();

                //每次都取最新的日期
                currEndTime = Calendar.getInstance();
                // currEndTime was just replaced with the current moment, so each period is
                // computed from now rather than from the previously shifted calendar; loadData
                // then sends the new range.
                resetCurrentTime(currType);
                loadData();

                // Records which period tab was chosen; positions outside 0 to 4 log nothing.
                switch (currType) {
                    case 0:
                        //分析---主页入口--日
                        AnalyticsUtil.onEvent(getContext(), "ReportHomeFragment", "Click", "Title_Day");
                        break;
                    case 1:
                        //分析---主页入口--周
                        AnalyticsUtil.onEvent(getContext(), "ReportHomeFragment", "Click", "Title_Week");
                        break;
                    case 2:
                        //分析---主页入口--月
                        AnalyticsUtil.onEvent(getContext(), "ReportHomeFragment", "Click", "Title_Month");
                        break;
                    case 3:
                        //分析---主页入口--季
                        AnalyticsUtil.onEvent(getContext(), "ReportHomeFragment", "Click", "Title_Season");
                        break;
                    case 4:
                        //分析---主页入口--年
                        AnalyticsUtil.onEvent(getContext(), "ReportHomeFragment", "Click", "Title_Year");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //取消选中

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //再次选中
            }
        });

        // Sets the initial range and header title for currType, which is still 0 (the day tab) at
        // this point, so the first loadData queries today.
        resetCurrentTime(currType);
    }

    /**
     * Derives currStartTime and currEndTime from currEndTime for the given tab position. Day uses
     * the same calendar for both ends, week and month, year use DateUtils bounds around
     * currEndTime, and quarter asks DateUtils for the bounds without passing a calendar. It then
     * sets the header title for that period.
     */
    private void resetCurrentTime(int type) {
        switch (type) {
            case 0:
                currStartTime = currEndTime;
                break;
            case 1:
                currStartTime.setTime(new Date(DateUtils.getWeekStartTime(currEndTime)));
                currEndTime.setTime(new Date(DateUtils.getWeekEndTime(currEndTime)));
                break;
            case 2:
                currStartTime = DateUtils.getMonthStart(currEndTime);
                currEndTime = DateUtils.getMonthEnd(currEndTime);
                break;
            case 3:
                currStartTime = DateUtils.getQuarterStart();
                currEndTime = DateUtils.getQuarterEnd();
                break;
            case 4:
                currStartTime = DateUtils.getYearStart(currEndTime);
                currEndTime = DateUtils.getYearEnd(currEndTime);
                break;

        }

        // Day gets its own fixed title; every other period builds it as 本 plus the tab label plus
        // 毛利, e.g. type 2 inserts the month_short string.
        if (type == 0) {
            txtTotalTitle.setText("今日毛利");
        } else {
            txtTotalTitle.setText("本" + this.getResources().getString(filterDates[type]) + "毛利");
        }
    }

    /**
     * Shows the loading dialog, then queries the home report for the current date strings; the
     * dialog is hidden in onFinish rather than in the success or failure branches.
     */
    private void loadData() {
        showLoadingDialog();
        if (reportApi != null) {
            reportApi.queryHomeReport(getStartDateStr(), getEndDateStr(),
                    new ResultResponseHandler() {

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((RemoteResponse) response);
                        }

                        @Override
                        public void onFailure(Request request, Exception e) {
                            showToast(R.string.error_network);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Hiding the dialog here, after super.onFinish, keeps it from staying
                            // on screen whether the request succeeded or failed.
                            hideLoadingDialog();
                        }

                        public void handleResponse(RemoteResponse response) {

                            // The header is refreshed only when the reply has data and the parsed
                            // status is 200; otherwise the views keep the figures from the
                            // previous load while reportHomeResult may still be replaced by the
                            // new parse.
                            if (!TextUtils.isEmpty(response.getData())) {
                                reportHomeResult = (ReportHomeResult) reportApi.parseJson(response.getData(), ReportHomeResult.class);
                                if (reportHomeResult != null && reportHomeResult.getStatus() == 200) {
                                    refreshHeaderView();
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Fills each header figure from reportHomeResult, checking one APPREPORTINDEX right per
     * figure; without the right the figure shows the no_right_tag string, so a user can see some
     * totals and not others.
     */
    private void refreshHeaderView() {

        if(UserRightManager.getInstance().hasRight("APPREPORTINDEX", "PROFIT")) {
            String totalProfit = DecimalUtils.formatWan(reportHomeResult.getTotalProfit());
            // The total profit splits the 万 unit into its own view: for a formatWan result such as
            // 1.23万 the money text becomes 1.23 and the unit view is shown; without 万 the text is
            // shown as is and the unit view is hidden.
            if (totalProfit.contains("万")) {
                txtTotalMoney.setText(totalProfit.replace("万", ""));
                txtUnitWan.setVisibility(View.VISIBLE);
            } else {
                txtTotalMoney.setText(totalProfit);
                txtUnitWan.setVisibility(View.GONE);
            }
        }else{
            txtTotalMoney.setText(getString(R.string.no_right_tag));
            txtUnitWan.setVisibility(View.GONE);
        }

        if(UserRightManager.getInstance().hasRight("APPREPORTINDEX", "SALEAMOUNT")) {
            txtSaleMoney.setText(DecimalUtils.formatWan(reportHomeResult.getTotalAmount()));
        }else{
            txtSaleMoney.setText(getString(R.string.no_right_tag));
        }

        if(UserRightManager.getInstance().hasRight("APPREPORTINDEX", "SALEBILL")) {
            txtSaleNum.setText(String.valueOf(reportHomeResult.getSaleNum()));
        }else{
            txtSaleNum.setText(getString(R.string.no_right_tag));
        }

        if(UserRightManager.getInstance().hasRight("APPREPORTINDEX", "BACKAMOUNT")) {
            txtReturnMoney.setText(DecimalUtils.formatWan(reportHomeResult.getBackAmount()));
        }else{
            txtReturnMoney.setText(getString(R.string.no_right_tag));
        }

        if(UserRightManager.getInstance().hasRight("APPREPORTINDEX", "RECEIVEAMOUNT")) {
            txtMoneyIn.setText(DecimalUtils.formatWan(reportHomeResult.getIn()));
        }else{
            txtMoneyIn.setText(getString(R.string.no_right_tag));
        }

        if(UserRightManager.getInstance().hasRight("APPREPORTINDEX", "TOPAYAMOUNT")) {
            txtMoneyOut.setText(DecimalUtils.formatWan(reportHomeResult.getToReceive()));
        }else{
            txtMoneyOut.setText(getString(R.string.no_right_tag));
        }
    }

    /**
     * The isShowing check stops a second show when a new tab is picked while a request is still
     * running.
     */
    public void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Both getters format the calendars set by resetCurrentTime; for the day tab they read the
     * same calendar, so start and end strings are equal.
     */
    public String getStartDateStr() {
        return DateUtils.formatDate(currStartTime.getTime());
    }

    public String getEndDateStr() {
        return DateUtils.formatDate(currEndTime.getTime());
    }

    @Override
    public void onClick(View v) {
        // Each entry logs its analytics event first, then opens its report screen only if the user
        // holds the QUERY right for that report's module key; otherwise it shows a toast naming
        // the report through no_permisssion_query2.
        switch (v.getId()) {
            //毛利分析
            case R.id.txt_report_profit: {
                //分析---毛利分析
                AnalyticsUtil.onEvent(getContext(), "ReportHomeFragment", "Click", "Report_profit");
                if (UserRightManager.getInstance().hasRight("APPREPORTPROFIT", "QUERY")) {
                    startActivity(new Intent(getActivity(), ReportProfitActivity.class));
                } else {
                    showToast(getString(R.string.no_permisssion_query2, getString(R.string.report_profit)));
                }
            }
            break;

            //销售分析
            case R.id.txt_report_sale: {
                //分析---销售分析
                AnalyticsUtil.onEvent(getContext(), "ReportHomeFragment", "Click", "Report_sale");
                if (UserRightManager.getInstance().hasRight("APPREPORTSALE", "QUERY")) {
                    startActivity(new Intent(getActivity(), ReportSaleActivity.class));
                } else {
                    showToast(getString(R.string.no_permisssion_query2, getString(R.string.report_sale)));
                }
            }
            break;

            //资金分析
            case R.id.txt_report_inout:
                //分析---资金分析
                AnalyticsUtil.onEvent(getContext(), "ReportHomeFragment", "Click", "Report_inout");
                if (UserRightManager.getInstance().hasRight("APPREPORTAMOUNT", "QUERY")) {
                    startActivity(new Intent(getActivity(), ReportFundActivity.class));
                } else {
                    showToast(getString(R.string.no_permisssion_query2, getString(R.string.report_inout)));
                }
                break;

            //商品分析
            case R.id.txt_report_product: {
                //分析---商品分析
                AnalyticsUtil.onEvent(getContext(), "ReportHomeFragment", "Click", "Report_inventory");
                if (UserRightManager.getInstance().hasRight("APPREPORTGOODS", "QUERY")) {
                    startActivity(new Intent(getActivity(), ReportProductInventoryActivity.class));
                } else {
                    showToast(getString(R.string.no_permisssion_query2, getString(R.string.report_inventory)));
                }
            }
            break;
        }
    }

    @Override
    public void lazyLoad() {
        // Loads the header for whatever range resetCurrentTime last set, which before any tab
        // change is today.
        loadData();
    }
}
