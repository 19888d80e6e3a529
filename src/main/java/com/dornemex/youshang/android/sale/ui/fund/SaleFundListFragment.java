/*
 * Shows the receiving accounts and their totals for one search filter, and lets the user open an
 * account or print a summary. Loading is a message round trip. A request is posted to the proc
 * handler, which queries SaleFundReport and posts the resulting list to the UI handler. The UI
 * handler then refills saleFundAccounts, the list behind the adapter. The searchFilter field is
 * shared by every step. It can be replaced by the arguments, the date dialog or
 * loadAccountData(SearchFilter), and a row click writes the chosen account into it. On tablets the
 * right action button prints; elsewhere it opens the date filter.
 */
package com.dornemex.youshang.android.sale.ui.fund;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.fund.SaleFundReport;
import com.dornemex.youshang.android.sale.business.pay.PayResultHandler;
import com.dornemex.youshang.android.sale.business.pay.PayTaskQueue;
import com.dornemex.youshang.android.sale.model.fund.SaleFundAccount;
import com.dornemex.youshang.android.sale.model.handover.HandOverFund;
import com.dornemex.youshang.android.sale.ui.fund.adapter.SaleFundAccountAdapter;
import com.dornemex.youshang.android.sale.ui.fund.filter.DateFilterDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.print.PrintDispatcher;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class SaleFundListFragment extends BaseFragment {

    /**
     * EVENT_PROC codes are handled only in procHandlerCallback and EVENT_UI codes only in
     * uiHandlerCallback, so values need to be distinct only within each switch.
     */
    private static final int EVENT_PROC_ACCOUNT_LOAD_DATA_FROM_DB = 101;
    private static final int EVENT_PROC_SYNC_PAY_STATE = 103;
    private static final int EVENT_PROC_QUERY_PRINT_DATA = 102;

    private static final int EVENT_UI_REFRESH_ACCOUNT_VIEW = 201;
    private final int EVENT_UI_PRINT_FUND_INFO = 200;

    // 账户列表项单击事件
    private OnSaleAccountSelectListener onSaleAccountSelectListener;

    // 汇总对象
    private SaleFundReport saleFundBiz;

    // 汇总信息查询条件
    private SearchFilter searchFilter;

    // 收款账户列表
    private List<SaleFundAccount> saleFundAccounts;

    // 收款账户列表UI对象
    private ListView accountListView;

    // 收款账户列表适配器
    private SaleFundAccountAdapter saleAccountListAdapter;

    // 左侧 Action Bar
    private CustomActionBar leftActionBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sale_fund_list, container, false);

        // initData must run before initView, because initView gives the adapter created there to
        // the list view.
        initData();

        initView(rootView);

        // setDefaultValues and bindEvents use leftActionBar and accountListView, so they must
        // follow initView.
        setDefaultValues();

        bindEvents();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both requests are queued on the proc handler with the list load first, so the account
        // query is handled before pending payments are checked.
        super.onActivityCreated(savedInstanceState);

        // 加载收款账户列表
        loadAccountData();

        // 同步支付订单状态
        syncPayOrderState();
    }

    private void initData() {
        // A filter passed in the arguments under SALE_FUND_SEARCH_FILTER wins. Otherwise a default
        // is built for the current user with date type 1, covering the start to the end of today.
        if (getArguments() != null) {
            searchFilter = (SearchFilter) getArguments().getSerializable("SALE_FUND_SEARCH_FILTER");
        }
        // This is the same list object the adapter receives below. Reloads clear and refill it
        // instead of replacing it, so the adapter keeps seeing the current rows.
        saleFundAccounts = new ArrayList<>();
        saleFundBiz = new SaleFundReport(DatabaseHelper.getDatabaseHelper(getActivity()));

        if (searchFilter == null) {
            searchFilter = new SearchFilter();
            searchFilter.setUsername(YSApplication.getFdbUseUserName());
            searchFilter.setDateType(1);
            searchFilter.setTimeIntervalS(DateUtils.getTodayStart());
            searchFilter.setTimeIntervalE(DateUtils.getTodayEnd());
        }
        saleAccountListAdapter = new SaleFundAccountAdapter(getActivity(), saleFundAccounts);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        accountListView = (ListView) findView(rootView, R.id.accout_list_view);
        leftActionBar = (CustomActionBar) findView(rootView, R.id.left_custom_actionbar);

        accountListView.setAdapter(saleAccountListAdapter);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // The label chosen here must agree with onRightClick, which repeats the same tablet check
        // to choose between printing and filtering.
        if (OrientationManager.getInstance().isTablet()) {
            leftActionBar.setRightBtnText(getString(R.string.print));
        } else {
            leftActionBar.setRightBtnText(getString(R.string.filtrate));
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();

        leftActionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                getActivity().finish();
            }

            @Override
            public void onRightClick() {
                if (OrientationManager.getInstance().isTablet()) {
                    getProcHandler().sendEmptyMessage(EVENT_PROC_QUERY_PRINT_DATA);
                } else {
                    // 日期过滤
                    showDateFilterDialog();
                }
            }
        });

        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is also used to index saleFundAccounts directly, which relies on the
                // adapter showing that list in the same order.
                Object obj = adapterView.getAdapter().getItem(i);
                if (obj instanceof SaleFundAccount) {
                    //界面选中效果
                    saleAccountListAdapter.setSelectedIndex(i);
                    saleAccountListAdapter.notifyDataSetChanged();

                    // The shared filter is changed in place and then handed to the listener
                    // itself, so the listener and this fragment hold the same object.
                    searchFilter.setAccountName(saleFundAccounts.get(i).getGroupAccountName());
                    searchFilter.setAccountId(saleFundAccounts.get(i).getGroupAccountId());

                    //通知Activity已选中账户
                    if (onSaleAccountSelectListener != null) {
                        onSaleAccountSelectListener.onSaleAccountSeleted(searchFilter);
                    }
                }
            }
        });
    }

    @Override
    protected boolean busEventEnable() {
        return true;
    }

    @Override
    protected boolean uiHandlerCallback(Message message) {
        // message.obj carries the list built by loadAccountDataFromDB or gotoPrint; other codes go
        // straight to the superclass.
        switch (message.what) {
            case EVENT_UI_REFRESH_ACCOUNT_VIEW:
                refreshAccountView((List<SaleFundAccount>) message.obj);
                break;
            case EVENT_UI_PRINT_FUND_INFO:
                buildPrintFundInfo((List<HandOverFund>) message.obj);
                break;
        }

        return super.uiHandlerCallback(message);
    }

    @Override
    protected boolean procHandlerCallback(Message message) {
        switch (message.what) {
            case EVENT_PROC_ACCOUNT_LOAD_DATA_FROM_DB:
                loadAccountDataFromDB();
                break;
            case EVENT_PROC_SYNC_PAY_STATE:
                // A new PayResultHandler is built for every sync request.
                PayResultHandler payResultHandler = new PayResultHandler(DatabaseHelper.getDatabaseHelper(getActivity()));
                payResultHandler.checkPendingPayments();
                break;
            case EVENT_PROC_QUERY_PRINT_DATA:
                gotoPrint();
                break;
        }

        return super.procHandlerCallback(message);
    }

    @EventBusSubscribe
    public void onEventBusReceive(Message message) {
        switch (message.what) {
            // Event-bus code 10000 reloads with the current filter, and 10001 cancels queued tasks
            // in PayTaskQueue; other codes are ignored.
            case 10000:
                // 刷新视图
                loadAccountData();
                break;

            case 10001:
                // 清除未执行的支付任务
                PayTaskQueue.getInstance().cancelFutures();
                break;
        }
    }

    /**
     * 从数据库加载数据
     */
    private void loadAccountDataFromDB() {
        // The result, which may be null, is posted as message.obj, and refreshAccountView copies
        // it on the UI handler.
        List<SaleFundAccount> list = saleFundBiz.queryFundAccounts(searchFilter, true);

        Message message = getUiHandler().obtainMessage(EVENT_UI_REFRESH_ACCOUNT_VIEW, list);
        getUiHandler().sendMessage(message);
    }

    /**
     * 刷新账户列表
     */
    private void refreshAccountView(List<SaleFundAccount> list) {
        // A null result leaves the list empty instead of keeping the previous rows.
        saleFundAccounts.clear();
        if (list != null) {
            saleFundAccounts.addAll(list);
        }

        // The highlight is recomputed after every reload, so an account chosen earlier stays
        // selected if it is still in the list.
        saleAccountListAdapter.setSelectedIndex(getSelectIndex(searchFilter));
        saleAccountListAdapter.notifyDataSetChanged();
    }

    /**
     * 打印
     */
    private void buildPrintFundInfo(List<HandOverFund> list) {

        // At least two hand-over fund records are needed to print. With fewer records or null,
        // nothing is printed and nothing is shown.
        if(list != null && list.size() >= 2) {
            // The cashier name shows the "all" string unless the filter holds a cashier id.
            String cashierName = getString(R.string.bill_all);

            if (searchFilter.getCashierId() != null) {
                cashierName = searchFilter.getCashierName();
            }

            // The copy lets the first account be dropped without touching the adapter's list; for
            // example, rows A, B and C print only B and C.
            List<SaleFundAccount> accounts = new ArrayList<>();
            if (saleFundAccounts != null) {
                accounts.addAll(saleFundAccounts);
            }
            if (accounts.size() > 0) {
                accounts.remove(0);
            }

            String content = ReceiptPrinter.fundReceipt(getContext(), cashierName,
                    DateUtils.formatDateTime(searchFilter.getTimeIntervalS()), DateUtils.formatDateTime(searchFilter.getTimeIntervalE()),
                    list, accounts);
            // The cast requires the host activity to be a BaseFragmentActivity.
            PrintDispatcher.getInstance().print((BaseFragmentActivity) getContext(), content, 0);
        }
    }

    /**
     * 外部调用刷新数据
     */
    public void loadAccountData(SearchFilter searchFilter) {
        // Replaces the whole filter, including any selected account, then queues the same database
        // reload as the private overload.
        this.searchFilter = searchFilter;
        Message message = getProcHandler().obtainMessage(EVENT_PROC_ACCOUNT_LOAD_DATA_FROM_DB, null);
        getProcHandler().sendMessage(message);
    }

    /**
     * 加载汇总信息数据
     */
    private void loadAccountData() {
        // Reloads with whatever searchFilter currently holds.
        Message message = getProcHandler().obtainMessage(EVENT_PROC_ACCOUNT_LOAD_DATA_FROM_DB, null);
        getProcHandler().sendMessage(message);
    }

    private void syncPayOrderState() {
        getProcHandler().sendEmptyMessage(EVENT_PROC_SYNC_PAY_STATE);
    }

    private void showDateFilterDialog() {
        DateFilterDialog dateFilterDialog = new DateFilterDialog(getActivity(), searchFilter);
        dateFilterDialog.setConfirmListener(new DateFilterDialog.OnConfirmListener() {
            @Override
            public void onConfirm(SearchFilter filter) {
                // The dialog's filter replaces the field, and a reload happens only on confirm.
                searchFilter = filter;
                loadAccountData();
            }
        });
        dateFilterDialog.show();
    }

    private int getSelectIndex(SearchFilter searchFilter) {
        // By default a tablet highlights row 0 and a phone highlights nothing (-1). When an
        // account id is set and the list is not empty, the result is the first row whose group
        // account id matches, or -1 if no row matches.
        int index = OrientationManager.getInstance().isTablet() ? 0 : -1;

        if (searchFilter.getAccountId() != null && saleFundAccounts != null && saleFundAccounts.size() > 0) {
            // 已指定账户但未在列表中找到时不选中任何项
            index = -1;
            for (int i = 0; i < saleFundAccounts.size(); i++) {
                if (searchFilter.getAccountId() == saleFundAccounts.get(i).getGroupAccountId()) {
                    return i;
                }
            }
        }
        return index;
    }

    /**
     * 查询交接款数据并打印
     */
    private void gotoPrint() {
        // The query runs on the proc handler; only the print step is posted to the UI
        // handler.
        List<HandOverFund> datas = saleFundBiz.queryHandOverFunds(searchFilter);

        // The result is posted even when null or short, because buildPrintFundInfo decides whether
        // printing happens.
        Message message = getUiHandler().obtainMessage(EVENT_UI_PRINT_FUND_INFO, datas);
        getUiHandler().sendMessage(message);
    }

    /**
     * The listener is optional; without one, a click only moves the highlight and updates the
     * filter.
     */
    public void setOnSaleAccountSelectListener(OnSaleAccountSelectListener onSaleAccountSelectListener) {
        this.onSaleAccountSelectListener = onSaleAccountSelectListener;
    }

    public interface OnSaleAccountSelectListener {
        public void onSaleAccountSeleted(SearchFilter filter);
    }
}
