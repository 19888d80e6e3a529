/*
 * Shows the paged profit list with two sort headers, one for amount and one for profit. It owns
 * the sort state, which the activity reads through getOrderField and getOrderType each time it
 * builds a request. Tapping a header changes that state along with the header's arrows and colors,
 * then reports the change through onOrderChanged. Scrolling near the end asks for more rows
 * through loadNextPage. Items only accumulate here, so the owner must call clearReportProfitItems
 * before adding a first page. The views and the backing list exist only after onActivityCreated.
 */
package com.dornemex.youshang.android.scm.ui.report.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.ProfitListAdapter;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportProfitItem;

import java.util.ArrayList;
import java.util.List;

public class ReportProfitListFragment extends BaseFragment implements View.OnClickListener {

    private List<ReportProfitItem> reportProfitItems;

    private ProfitListAdapter reportProfitListItemAdapter;

    private OnPageLoadListener onPageLoadListener;

    private View viewNoData;

    private ListView listView;

    private TextView txtOrderByMoney;

    private TextView txtOrderByProfit;

    /**
     * Either "amount" or "profit"; it starts as amount, matching the chart fragment's reset title.
     */
    private String orderField = "amount";

    /**
     * Either "desc" or "asc"; every switch to the other field starts at "desc".
     */
    private String orderType = "desc";

    public void setOnPageLoadListener(OnPageLoadListener onPageLoadListener) {
        this.onPageLoadListener = onPageLoadListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.report_profit_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView(getView());
        setDefaultValues();
        bindEvents();
    }

    private void initData() {
        this.reportProfitItems = new ArrayList<ReportProfitItem>();
        this.reportProfitListItemAdapter = new ProfitListAdapter(getActivity(), reportProfitItems);
    }

    public void clearReportProfitItems() {
        // The list is null until onActivityCreated has run, so an earlier call does nothing.
        if (reportProfitItems != null) {
            reportProfitItems.clear();
        }
    }

    public void setReportProfitItems(List<ReportProfitItem> items) {
        // A null page adds nothing, but the empty view is still updated from the rows already
        // shown.
        if (items != null) {
            reportProfitItems.addAll(items);
        }
        // The empty view follows the whole accumulated list, not just the page added, so an empty
        // later page keeps earlier rows visible.
        if (reportProfitItems != null && reportProfitItems.size() > 0) {
            if (viewNoData.getVisibility() == View.VISIBLE) {
                viewNoData.setVisibility(View.GONE);
            }
        } else {
            if (viewNoData.getVisibility() != View.VISIBLE) {
                viewNoData.setVisibility(View.VISIBLE);
            }
        }
        reportProfitListItemAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        viewNoData = findView(view, R.id.view_no_data);
        txtOrderByMoney = (TextView) findView(view, R.id.txt_order_by_money);
        this.txtOrderByProfit = (TextView) findView(view, R.id.txt_order_by_profit);
        listView = (ListView) findView(view, R.id.list_view);
        listView.setAdapter(reportProfitListItemAdapter);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        this.txtOrderByProfit.setOnClickListener(this);
        this.txtOrderByMoney.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Starts at 0, which is SCROLL_STATE_IDLE, so no page is requested until the user
            // begins a scroll.
            private int scrollState = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // request the next page near or at the end of the list while the user scrolls
                if (((firstVisibleItem + visibleItemCount + 15) == totalItemCount || (firstVisibleItem + visibleItemCount == totalItemCount))
                        && scrollState != SCROLL_STATE_IDLE) {
                    // Both tests are exact equalities. With 30 rows loaded, first visible 5 and 10
                    // visible, 5 + 10 + 15 = 30 fires early, and it fires again once the last row
                    // shows. The activity's isLoading and isEnd checks absorb the repeated calls.
                    if (onPageLoadListener != null) {
                        onPageLoadListener.loadNextPage();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the active header flips its direction. Tapping the other header switches to it
        // in descending order, moves the arrows and highlight color to it and clears the old
        // header's arrows. Every change is then reported through onOrderChanged.
        switch (v.getId()) {
            case R.id.txt_order_by_profit:
                if (orderField.equals("profit")) {
                    if (orderType.equals("desc")) {
                        orderType = "asc";
                        // Arrows sit above and below the text, and the drawable ending in _1 marks
                        // the chosen direction: the up arrow for ascending, the down arrow for
                        // descending.
                        txtOrderByProfit.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.mark_up_1), null,
                                getResources().getDrawable(R.drawable.mark_down_0));
                    } else {
                        orderType = "desc";
                        txtOrderByProfit.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.mark_up_0), null,
                                getResources().getDrawable(R.drawable.mark_down_1));
                    }

                    if (onPageLoadListener != null) {
                        onPageLoadListener.onOrderChanged(orderField, orderType);
                    }
                } else if (orderField.equals("amount")) {
                    // Both fields are stored before the listener call, so the activity reads the
                    // new pair when it reloads.
                    orderType = "desc";
                    orderField = "profit";
                    txtOrderByProfit.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.mark_up_0), null,
                            getResources().getDrawable(R.drawable.mark_down_1));
                    txtOrderByMoney.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            null, null);
                    txtOrderByProfit.setTextColor(getActivity().getResources().getColor(R.color.general_blue_light));
                    txtOrderByMoney.setTextColor(getActivity().getResources().getColor(R.color.general_blue_thin));

                    if (onPageLoadListener != null) {
                        onPageLoadListener.onOrderChanged(orderField, orderType);
                    }
                }
                break;
            case R.id.txt_order_by_money:
                if (orderField.equals("amount")) {
                    if (orderType.equals("desc")) {
                        orderType = "asc";
                        txtOrderByMoney.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.mark_up_1), null,
                                getResources().getDrawable(R.drawable.mark_down_0));
                    } else {
                        orderType = "desc";
                        txtOrderByMoney.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.mark_up_0), null,
                                getResources().getDrawable(R.drawable.mark_down_1));
                    }

                    if (onPageLoadListener != null) {
                        onPageLoadListener.onOrderChanged(orderField, orderType);
                    }
                } else if (orderField.equals("profit")) {
                    orderType = "desc";
                    orderField = "amount";
                    txtOrderByMoney.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.mark_up_0), null,
                            getResources().getDrawable(R.drawable.mark_down_1));
                    txtOrderByProfit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            null, null);
                    txtOrderByMoney.setTextColor(getActivity().getResources().getColor(R.color.general_blue_light));
                    txtOrderByProfit.setTextColor(getActivity().getResources().getColor(R.color.general_blue_thin));

                    if (onPageLoadListener != null) {
                        onPageLoadListener.onOrderChanged(orderField, orderType);
                    }
                }
                break;

            default:
                break;
        }
    }

    public String getOrderField() {
        return orderField;
    }

    public String getOrderType() {
        return orderType;
    }

    /**
     * Restores the default amount, descending state and its visuals without calling the listener,
     * because the activity's loadData reloads right afterwards on its own.
     */
    public void reset() {
        orderField = "amount";
        orderType = "desc";
        txtOrderByMoney.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.mark_up_0), null,
                getResources().getDrawable(R.drawable.mark_down_1));
        txtOrderByProfit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null);
        txtOrderByMoney.setTextColor(getResources().getColor(R.color.general_blue_light));
        txtOrderByProfit.setTextColor(getResources().getColor(R.color.general_blue_thin));
    }

    /**
     * Implemented by the activity. loadNextPage may be called many times while scrolling and must
     * tolerate repeats, and onOrderChanged receives the new field and direction after they are
     * already stored here.
     */
    public interface OnPageLoadListener {

        void loadNextPage();

        void onOrderChanged(String orderField, String orderType);

    }
}
