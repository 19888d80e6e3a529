/*
 * Shows a fund-account report for the period chosen in the base screen: a header with income and
 * expense totals, a pie chart of account balances and a list of accounts. loadData sends the
 * current start and end dates through ReportApi and, on success, parses the response into
 * reportFundResult, which the header, pie and list refresh methods all read. The colors list is
 * shared by the pie data set and the list adapter and grows with random pale colors when there are
 * more slices than preset colors. onCreate fixes the call order: data, views, defaults, events,
 * then the first load.
 */
package com.dornemex.youshang.android.scm.ui.report.online;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.FundListAdapter;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportFundItem;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportFundResult;
import com.dornemex.youshang.android.scm.ui.report.online.request.ReportApi;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ReportFundActivity extends ReportFilterBaseActivity {

    private ReportApi reportApi;
    private PieChart pieChart;
    private ListView listView;

    private TextView txtHeadTitle1, txtHeadTitle3;
    private TextView txtHeadContent1, txtHeadContent3;

    /**
     * Last parsed response; set before the refresh methods run and read by all three.
     */
    private ReportFundResult reportFundResult;
    /**
     * The list instance given to the adapter's constructor; refreshListChart clears and refills
     * this same instance.
     */
    private List<ReportFundItem> reportFundItems;
    private FundListAdapter reportFundItemAdapter;
    /**
     * Preset pie colors followed by any generated ones; it never shrinks, so later loads reuse
     * colors already generated.
     */
    private List<Integer> colors;
    private Random random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_fund);
        setActionBarTitle(R.string.report_inout);

        // initData comes before initView because initView binds the adapter that initData creates;
        // setDefaultValues and bindEvents need the views found in initView.
        initData();
        initView();
        setDefaultValues();
        bindEvents();

        // First load, for the current day set up by setDefaultValues.
        loadData();
    }

    @Override
    public void initData() {
        super.initData();

        reportApi = new ReportApi();
        reportFundItems = new ArrayList<>();

        colors = new ArrayList<>();
        // Copied into a mutable list because refreshPieChart may append to it.
        for (int color : getResources().getIntArray(R.array.pie_colors)) {
            colors.add(color);
        }

        reportFundItemAdapter = new FundListAdapter(this, reportFundItems);

        random = new Random();
    }

    @Override
    public void loadData() {
        super.loadData();
        // The callback shows the loading dialog in onStart and hides it in onFinish; a failure
        // only shows a network-error toast, leaving the previous report on screen.
        reportApi.queryFundReport(getStartDateStr(), getEndDateStr(), 1, Integer.MAX_VALUE, new ResultResponseHandler() {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((RemoteResponse) obj);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFailure(Request request, Exception e) {
                showToast(R.string.error_network);
            }

            public void handleResponse(RemoteResponse result) {
                // An empty body or a null parse result leaves the previous report displayed;
                // otherwise header, pie and list refresh in that order.
                if (!TextUtils.isEmpty(result.getData())) {
                    reportFundResult = (ReportFundResult) reportApi.parseJson(result.getData(), ReportFundResult.class);
                    if (reportFundResult != null) {
                        refreshHeaderTotalView();
                        refreshPieChart();
                        refreshListChart();
                    }
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog();
            }
        });
    }

    private void refreshHeaderTotalView() {
        // Titles follow the tab index from the base class: 0 day through 3 year, 4 custom range.
        switch (getCurrType()) {
            case 0:
                txtHeadTitle1.setText("今日收款");
                txtHeadTitle3.setText("今日支出");
                break;
            case 1:
                txtHeadTitle1.setText("本周收款");
                txtHeadTitle3.setText("本周支出");
                break;
            case 2:
                txtHeadTitle1.setText("本月收款");
                txtHeadTitle3.setText("本月支出");
                break;
            case 3:
                txtHeadTitle1.setText("本年收款");
                txtHeadTitle3.setText("本年支出");
                break;
            case 4:
                txtHeadTitle1.setText("期间收款");
                txtHeadTitle3.setText("期间支出");
                break;
        }
        txtHeadContent1.setText(DecimalUtils.formatWan(reportFundResult.getIn()));

        txtHeadContent3.setText(DecimalUtils.formatWan(reportFundResult.getOut()));
    }

    private void refreshListChart() {
        reportFundItems.clear();
        if (reportFundResult.getAccounts() != null) {
            for (ReportFundItem item : reportFundResult.getAccounts()) {
                // compareTo ignores scale, so 0.00 also counts as zero and is dropped, while
                // negative balances stay in the list.
                if (item.getCurrentAmount().compareTo(BigDecimal.ZERO) != 0)
                    reportFundItems.add(item);
            }
        }
        // Hands over the shared colors, which refreshPieChart, run just before, may have extended.
        reportFundItemAdapter.setColors(colors);
    }

    private void refreshPieChart() {
        List<ReportFundItem> items = reportFundResult.getAccounts();
        // Null or empty accounts clear the chart, which then shows the no-data text set in
        // initView.
        if (items != null && items.size() > 0) {
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();

            for (int i = 0; i < items.size(); i++) {
                ReportFundItem item = items.get(i);
                // Zero balances get no slice, matching the list filter, and the label list gains
                // one name per slice.
                if (item.getCurrentAmount().compareTo(BigDecimal.ZERO) != 0) {
                    // negative balances are drawn as empty slices
                    if(item.getCurrentAmount().compareTo(BigDecimal.ZERO)<=0){
                        yVals1.add(new Entry(0, i));
                    }else{
                        yVals1.add(new Entry(item.getCurrentAmount().floatValue(), i));
                    }
                    xVals.add(item.getName());
                }
            }

            // The label is not shown because initView disables the legend.
            PieDataSet dataSet = new PieDataSet(yVals1, "Pie Results");

            // generate extra random colors until every slice has its own
            while (colors.size() < yVals1.size()) {
                int color = createColor();
                // Duplicates and white are rejected, so the loop runs until enough distinct colors
                // exist.
                if (!colors.contains(color) && color != Color.WHITE) {
                    colors.add(color);
                }
            }

            dataSet.setColors(colors);
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            dataSet.setValueLineColor(getResources().getColor(R.color.report_txt_grey));

            PieData data = new PieData(xVals, dataSet);
            // Values are shown as percentages because initView enables setUsePercentValues, so a
            // slice from a negative balance reads 0 %.
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextColor(getResources().getColor(R.color.report_txt_grey));
            // getDimension yields pixels; dividing by density turns that back into dp, which
            // setValueTextSize takes, e.g. 30 px at density 3 gives 10.
            data.setValueTextSize(getResources().getDimension(R.dimen.font_10) / getResources().getDisplayMetrics().density);
            pieChart.setData(data);
            pieChart.invalidate();
            // Animates the slices in along the Y axis over 1500 ms.
            pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        } else {
            pieChart.clear();
        }
    }

    private int createColor() {
        // Random hue from 0 to 359 with saturation 0.3 and value 0.99 gives a pale color.
        int color = Color.HSVToColor(new float[]{random.nextInt(360), 0.3f, 0.99f});
        return color;
    }

    @Override
    protected void initView() {
        super.initView();
        pieChart = (PieChart) findView(R.id.pie_fund);
        pieChart.getLegend().setEnabled(false);
        pieChart.setCenterText("资金账户");
        // Unlike the value text, the center text size is given in raw pixels.
        pieChart.setCenterTextSizePixels(getResources().getDimensionPixelSize(R.dimen.font_14));
        pieChart.setCenterTextColor(getResources().getColor(R.color.report_txt_grey));
        pieChart.setCenterTextTypeface(Typeface.DEFAULT_BOLD);
        pieChart.setDescription("");
        // Hole and transparent circle share the same radius of 70 percent, leaving the outer ring
        // for slices.
        pieChart.setHoleRadius(70);
        pieChart.setTransparentCircleRadius(70);
        pieChart.setUsePercentValues(true);
        pieChart.setDrawSliceText(false);
        pieChart.setNoDataText("暂无数据...");
        pieChart.setExtraOffsets(20, 10, 20, 10);
        pieChart.setHighlightPerTapEnabled(true);

        listView = (ListView) findView(R.id.listview_fund);
        listView.setAdapter(reportFundItemAdapter);

        txtHeadContent1 = (TextView) findView(R.id.txt_head_content_1);
        txtHeadContent3 = (TextView) findView(R.id.txt_head_content_3);

        txtHeadTitle1 = (TextView) findView(R.id.txt_head_title_1);
        txtHeadTitle3 = (TextView) findView(R.id.txt_head_title_3);
    }
}
