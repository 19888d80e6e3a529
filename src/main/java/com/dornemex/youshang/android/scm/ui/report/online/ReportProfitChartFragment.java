/*
 * Displays the top profit items as a chart-style list under a title that names the current
 * ranking. The activity pushes data into it through setReportProfitItems, setTitle and reset. All
 * three need the views and the list created in onActivityCreated, so none may be called before
 * that.
 */
package com.dornemex.youshang.android.scm.ui.report.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.ProfitChartAdapter;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportProfitItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ReportProfitChartFragment extends BaseFragment {

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps seeing the same instance.
     */
    private List<ReportProfitItem> reportProfitItems;

    private ProfitChartAdapter reportProfitChartItemAdapter;

    private TextView txtTitle;

    private ListView listView;

    private View viewNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_profit_chart_fragment, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView(getView());
        setDefaultValues();
        bindEvents();
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * @param items      the items to show
     * @param orderField the order field of items
     */
    public void setReportProfitItems(List<ReportProfitItem> items, String orderField) {
        // items must not be null, since ArrayList.addAll throws on null; the activity only passes
        // a non-null list.
        reportProfitItems.clear();
        reportProfitItems.addAll(items);
        if (reportProfitItems != null && reportProfitItems.size() > 0) {
            // The adapter's total is the first item's profit or, for any other field, its amount,
            // passed through DecimalUtils.ceilLeading. The activity only requests chart data after
            // a descending sort or a reset, so this item is the top of the ranking.
            BigDecimal total = DecimalUtils.ceilLeading(orderField.equals("profit") ?
                    items.get(0).getProfit() : items.get(0).getAmount());
            reportProfitChartItemAdapter.setType(orderField);
            reportProfitChartItemAdapter.setTotal(total);
            if (viewNoData.getVisibility() == View.VISIBLE) {
                viewNoData.setVisibility(View.GONE);
            }
        } else {
            if (viewNoData.getVisibility() != View.VISIBLE) {
                viewNoData.setVisibility(View.VISIBLE);
            }
        }
        reportProfitChartItemAdapter.notifyDataSetChanged();
    }

    private void initData() {
        this.reportProfitItems = new ArrayList<ReportProfitItem>();
        this.reportProfitChartItemAdapter = new ProfitChartAdapter(getActivity(), reportProfitItems);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        listView = (ListView) findView(view, R.id.list_view);
        listView.setAdapter(reportProfitChartItemAdapter);
        viewNoData = findView(view, R.id.view_no_data);
        txtTitle = (TextView) findView(view, R.id.txt_title);
    }

    /**
     * Restores the amount ranking title, matching the list fragment's default sort; the items stay
     * until the next chart refresh.
     */
    public void reset() {
        txtTitle.setText("销售总金额排行");
    }

}
