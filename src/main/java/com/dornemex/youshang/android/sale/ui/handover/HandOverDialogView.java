/*
 * Shows a shift handover report for the logged-in user, covering login time to now: sales and
 * return counts and amounts, net income, and totals per fund account. The constructor builds the
 * search filter and views, attaches listeners, then queues two worker-handler queries. Each query
 * posts its result to the main handler, which fills the views and keeps the lists for receipt
 * printing. The print button formats a receipt from those kept lists. The exit button either runs
 * a POS settlement on the worker and prints its receipt, or skips it; both paths end with
 * MSG_FINISH, which notifies the listener.
 */
package com.dornemex.youshang.android.sale.ui.handover;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.fund.SaleFundReport;
import com.dornemex.youshang.android.sale.business.pay.jalrarix.PosPayManager;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.fund.SaleFundAccount;
import com.dornemex.youshang.android.sale.model.handover.HandOverFund;
import com.dornemex.youshang.android.sale.model.pay.newpos.PosTradeRequest;
import com.dornemex.youshang.android.sale.ui.fundaccount.SaleFundAccountAdapter;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.sale.ui.widget.WrapContentGridLayoutManager;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.print.PrintDispatcher;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.jalrarix.poscore.PosCore;

import java.util.Date;
import java.util.List;

public class HandOverDialogView extends BaseDialog {

    private OnHandOverFinishedListener listener;

    private CustomActionBar actionBar;
    private ScrollView scrollView;
    private TextView txtHandoverName, txtHandoverTime;
    private TextView txtSaleNum, txtSaleAmount, txtBackNum, txtBackAmount;
    private TextView txtHandoverIncome, txtHandoverExit;
    private RecyclerView recyclerAccount;

    private SearchFilter searchFilter;
    private SaleFundReport handOverBusiness;
    private SaleFundAccountAdapter accountAdapter;

    private String customerName;

    /**
     * Codes in the 100s are sent to the worker handler, and codes in the 200s to the main handler.
     */
    private final int MSG_LOAD_HANDOVER = 100;
    private final int MSG_LOAD_ACCOUNTS = 101;
    private final int MSG_PAY = 102;
    private final int MSG_HANDOVER_LOADED = 200;
    private final int MSG_ACCOUNTS_LOADED = 201;
    private final int MSG_FINISH = 202;

    private Context context;

    /**
     * Set when each query result arrives and read by the print button, so they stay null until
     * then.
     */
    private List<SaleFundAccount> accounts;
    private List<HandOverFund> handOverFunds;

    public HandOverDialogView(Context context) {
        this(context, 0);
    }

    public HandOverDialogView(Context context, int theme) {
        super(context, theme);
        this.context = context;

        // The order matters. setupViews needs the filter, name and views created first, and the
        // listeners need the action bar and exit view. loadData comes last so that results land in
        // views that are already built.
        initData();
        initView();
        setupViews();
        initActionBarListener();

        loadData();
    }

    public void setHandOverListener(OnHandOverFinishedListener listener) {
        this.listener = listener;
    }

    private void initData() {
        // 默认加载登录时间到当前的报表
        searchFilter = new SearchFilter();
        searchFilter.setUsername(YSApplication.getFdbUseUserName());
        // The report range starts at the stored login time and ends when the dialog is
        // constructed. It is fixed for the life of this dialog.
        searchFilter.setTimeIntervalS(PreferencesUtil.getInstance().getLoginTime());
        searchFilter.setTimeIntervalE(new Date().getTime());

        handOverBusiness = new SaleFundReport(databaseHelper());
        accountAdapter = new SaleFundAccountAdapter();

        // Falls back to an empty name when no staff member is in the session.
        if (SaleSession.getInstance().getStaff() != null) {
            customerName = SaleSession.getInstance().getStaff().getName();
        } else {
            customerName = "";
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sale_dialog_handover, null);

        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        txtHandoverName = (TextView) view.findViewById(R.id.txt_handover_name);
        txtHandoverTime = (TextView) view.findViewById(R.id.txt_handover_time);

        txtSaleNum = (TextView) view.findViewById(R.id.txt_sale_num);
        txtSaleAmount = (TextView) view.findViewById(R.id.txt_sale_amount);
        txtBackNum = (TextView) view.findViewById(R.id.txt_back_num);
        txtBackAmount = (TextView) view.findViewById(R.id.txt_back_amount);
        txtHandoverIncome = (TextView) view.findViewById(R.id.txt_handover_income);

        recyclerAccount = (RecyclerView) view.findViewById(R.id.recycler_account);

        txtHandoverExit = (TextView) view.findViewById(R.id.txt_handover_exit);

        setContentView(view);
    }

    private void initActionBarListener() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                // Builds the receipt from the same period as the header plus the kept fund and
                // account lists.
                String text = ReceiptPrinter.handoverReceipt(context, customerName,
                        DateUtils.formatDate(searchFilter.getTimeIntervalS()),
                        DateUtils.formatDate(searchFilter.getTimeIntervalE()),
                        handOverFunds, accounts);
                PrintDispatcher.getInstance().print(
                        (BaseFragmentActivity) context, text, 0);
            }
        });
        txtHandoverExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settlement is only attempted when the POS setting reports weipass and the pay
                // manager is ready. The loading indicator shown here is hidden by MSG_FINISH.
                if (PosSettings.getInstance().isWeipass()
                        && PosPayManager.getInstance().isReady()) {
                    showLoading();
                    getWorkerHandler().sendEmptyMessage(MSG_PAY);
                } else {
                    getMainHandler().sendEmptyMessage(MSG_FINISH);
                }
            }
        });
    }

    private void setupViews() {
        txtHandoverName.setText(customerName);
        txtHandoverTime.setText(DateUtils.formatDate(searchFilter.getTimeIntervalS()) + "~"
                + DateUtils.formatDate(searchFilter.getTimeIntervalE()));
        recyclerAccount.setAdapter(accountAdapter);
        // Lays out fund accounts in a vertical grid with three columns.
        recyclerAccount.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL));
    }

    private void loadData() {
        getWorkerHandler().sendMessage(getWorkerHandler().obtainMessage(MSG_LOAD_HANDOVER, null));
        getWorkerHandler().sendMessage(getWorkerHandler().obtainMessage(MSG_LOAD_ACCOUNTS, null));
    }

    @Override
    protected boolean handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_HANDOVER:
                queryHandOverFunds();
                break;
            case MSG_LOAD_ACCOUNTS:
                queryAccounts();
                break;
            case MSG_PAY:
                // The callback prints a settlement receipt only when one is returned. It posts
                // MSG_FINISH in every case, so the loading indicator is always cleared.
                PosPayManager.getInstance().payWithCallback(
                        new PosTradeRequest(5),
                        new PosPayManager.TradeSettleCallback() {
                            @Override
                            public void onSettled(PosCore.RPiJieSua piJieSua) {
                                if (piJieSua != null) {
                                    String receipt = ReceiptPrinter.jalrarixSettleReceipt(piJieSua);
                                    PrintDispatcher.getInstance().print(
                                            (BaseFragmentActivity) context, receipt, 0);
                                }
                                getMainHandler().sendEmptyMessage(MSG_FINISH);
                            }
                        });
                break;
        }
        return super.handleWorkerMessage(msg);
    }

    private void queryAccounts() {
        // Runs on the worker handler and passes the result, possibly null, to the main handler as
        // msg.obj.
        List<SaleFundAccount> accounts = handOverBusiness.queryFundAccounts(searchFilter, false);
        getMainHandler().sendMessage(getMainHandler().obtainMessage(MSG_ACCOUNTS_LOADED, accounts));
    }

    private void queryHandOverFunds() {
        List<HandOverFund> funds = handOverBusiness.queryHandOverFunds(searchFilter);
        getMainHandler().sendMessage(getMainHandler().obtainMessage(MSG_HANDOVER_LOADED, funds));
    }

    @Override
    protected boolean handleMainMessage(Message msg) {
        switch (msg.what) {
            case MSG_HANDOVER_LOADED:
                showHandOverSummary((List<HandOverFund>) msg.obj);
                break;
            case MSG_ACCOUNTS_LOADED:
                showAccounts((List<SaleFundAccount>) msg.obj);
                break;
            case MSG_FINISH:
                hideLoading();
                // Hides loading first; without a listener the exit flow ends silently.
                if (listener != null) {
                    listener.onHandOverFinished();
                }
                break;
        }
        return super.handleMainMessage(msg);
    }

    private void showAccounts(List<SaleFundAccount> accounts) {
        this.accounts = accounts;
        accountAdapter.setItems(accounts);
        // Scrolls back to the top once the account grid has new content.
        scrollView.smoothScrollTo(0, 0);
    }

    private void showHandOverSummary(List<HandOverFund> funds) {
        // Needs at least two entries: index 0 is sales and index 1 is returns. With fewer entries,
        // both the views and handOverFunds stay as they were.
        if (funds == null || 2 > funds.size()) {
            return;
        } else {
            this.handOverFunds = funds;
        }

        HandOverFund income = funds.get(0);
        HandOverFund exit = funds.get(1);

        txtSaleNum.setText(String.valueOf(income.getNum()));
        txtSaleAmount.setText(DecimalUtils.formatMoney(income.getAmount()));
        txtBackNum.setText(String.valueOf(exit.getNum()));
        txtBackAmount.setText(DecimalUtils.formatMoney(exit.getAmount()));
        // Net income is sales minus returns. For example, 500.00 in sales and 120.00 in returns
        // shows 380.00.
        txtHandoverIncome.setText(DecimalUtils.formatMoney(
                DecimalUtils.subtract2(income.getAmount(), exit.getAmount())));
    }

    /**
     * Called on the main handler when the exit flow finishes, whether or not a settlement ran.
     */
    public interface OnHandOverFinishedListener {
        void onHandOverFinished();
    }


}
