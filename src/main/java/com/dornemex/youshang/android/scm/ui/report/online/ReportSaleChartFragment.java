/*
 * Draws the chart tab as a list of ranked rows through SaleChartAdapter, with a title and an
 * empty-state view. The activity hands it sorted rows through setReportSaleItems. The first row's
 * value, rounded by DecimalUtils.ceilLeading, is passed to the adapter as its total along with the
 * order field. initData must run before initView because the list view is bound to the adapter
 * created there.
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
import com.dornemex.youshang.android.scm.ui.report.online.adapter.SaleChartAdapter;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportSaleItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ReportSaleChartFragment extends BaseFragment {

    private ListView listView;
    private TextView txtTitle;
    private View viewNoData;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * sees new rows after notifyDataSetChanged.
     */
    private List<ReportSaleItem> reportSaleItems;
    private SaleChartAdapter reportSaleChartItemAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View View = inflater.inflate(R.layout.report_sale_chart_fragment, null);
        return View;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView(getView());
        setDefaultValues();
        bindEvents();
    }

    /**
     * Copies the given rows, which must not be null, then takes the maximum from the first row, so
     * the caller must pass them in descending order of orderField. billNum uses the bill count and
     * any other field uses the amount. An empty list shows the no-data view instead.
     */
    public void setReportSaleItems(List<ReportSaleItem> reportSaleItems, String orderField) {
        this.reportSaleItems.clear();
        this.reportSaleItems.addAll(reportSaleItems);

        if (this.reportSaleItems != null && this.reportSaleItems.size() > 0) {

            BigDecimal max = null;
            if (orderField.equals("billNum")) {
                max = BigDecimal.valueOf(reportSaleItems.get(0).getBillNum());
                txtTitle.setText("销售总单数排行");
            } else {
                max = reportSaleItems.get(0).getAmount();
                txtTitle.setText("销售总金额排行");
            }

            max = DecimalUtils.ceilLeading(max);

            reportSaleChartItemAdapter.setType(orderField);
            reportSaleChartItemAdapter.setTotal(max);


            if (viewNoData.getVisibility() == View.VISIBLE) {
                viewNoData.setVisibility(View.GONE);
            }
        } else {
            if (viewNoData.getVisibility() != View.VISIBLE) {
                viewNoData.setVisibility(View.VISIBLE);
            }
        }
        reportSaleChartItemAdapter.notifyDataSetChanged();
    }

    private void initData() {
        reportSaleItems = new ArrayList<>();
        reportSaleChartItemAdapter = new SaleChartAdapter(getActivity(), reportSaleItems);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        listView = (ListView) findView(view, R.id.list_view);
        listView.setAdapter(reportSaleChartItemAdapter);
        viewNoData = findView(view, R.id.view_no_data);
        txtTitle = (TextView) findView(view, R.id.txt_title);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * Restores only the default amount-ranking title; the rows stay until the next
     * setReportSaleItems.
     */
    public void reset() {
        txtTitle.setText("销售总金额排行");
    }


}
