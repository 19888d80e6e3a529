package com.dornemex.youshang.android.scm.ui.report.capitalac;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.report.capitalac.BalanceReportApi;
import com.dornemex.youshang.android.scm.business.report.capitalac.CapitalReportParser;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.model.report.capitalac.CapitalacItem;
import com.dornemex.youshang.android.scm.model.report.capitalac.CapitalacTimePeroid;
import com.dornemex.youshang.android.scm.model.report.capitalac.CapitalacType;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * 资金账户流水：按收支类型、时间段和结算账户（CapitalAccountPickActivity 选择）查询服务端的
 * 账户收支明细，并汇总收入与支出。
 */
public class CapitalAccountActivity extends BaseFragmentOrmLiteActivity implements View.OnClickListener {

    private static final int REQUEST_PICK_ACCOUNT = 100;
    private static final int MSG_PROC_LOAD = 1;
    private static final int MSG_UI_LOADED = 2;
    private static final int MSG_UI_LOAD_FAILED = 3;

    private RadioGroup rgType;
    private RadioGroup rgPeriod;
    private TextView tvAccounts;
    private TextView tvSummary;
    private TextView tvEmpty;
    private ListView lvItems;

    private CapitalacAdapter mAdapter;
    private List<CapitalacItem> mAllItems = new ArrayList<CapitalacItem>();
    private List<CapitalacItem> mShownItems = new ArrayList<CapitalacItem>();

    private CapitalacType mType = CapitalacType.Bill_All;
    private CapitalacTimePeroid mPeriod = CapitalacTimePeroid.TOMONTH;
    private String mAccountName = "全部";
    private String mAccountNumber = "";

    private BalanceReportApi mReportApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_capital_account);
        mReportApi = new BalanceReportApi();
        initView();
        setDefaultValues();
        bindEvents();
        loadData();
    }

    @Override
    protected void initView() {
        rgType = (RadioGroup) findViewById(R.id.rg_capital_type);
        rgPeriod = (RadioGroup) findViewById(R.id.rg_capital_period);
        tvAccounts = (TextView) findViewById(R.id.tv_capital_accounts);
        tvSummary = (TextView) findViewById(R.id.tv_capital_summary);
        tvEmpty = (TextView) findViewById(R.id.tv_capital_empty);
        lvItems = (ListView) findViewById(R.id.lv_capital_account);
    }

    @Override
    protected void setDefaultValues() {
        setActionBarTitle(R.string.capital_account);
        rgType.check(R.id.rb_capital_all);
        rgPeriod.check(R.id.rb_period_month);
        tvAccounts.setText(mAccountName);
        mAdapter = new CapitalacAdapter(this, mShownItems);
        mAdapter.setType(mType);
        lvItems.setAdapter(mAdapter);
    }

    @Override
    protected void bindEvents() {
        findViewById(R.id.rl_capital_accounts).setOnClickListener(this);
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_capital_in) {
                    mType = CapitalacType.Bill_In;
                } else if (checkedId == R.id.rb_capital_ex) {
                    mType = CapitalacType.Bill_Ex;
                } else {
                    mType = CapitalacType.Bill_All;
                }
                // The type only filters what is already loaded.
                showItems();
            }
        });
        rgPeriod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_period_all) {
                    mPeriod = CapitalacTimePeroid.ALL;
                } else if (checkedId == R.id.rb_period_today) {
                    mPeriod = CapitalacTimePeroid.TODAY;
                } else if (checkedId == R.id.rb_period_year) {
                    mPeriod = CapitalacTimePeroid.TOYEAR;
                } else {
                    mPeriod = CapitalacTimePeroid.TOMONTH;
                }
                loadData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_capital_accounts) {
            Intent intent = new Intent(this, CapitalAccountPickActivity.class);
            intent.putExtra("account_name", mAccountName);
            intent.putExtra("account_number", mAccountNumber);
            startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_ACCOUNT && resultCode == RESULT_OK && data != null) {
            mAccountName = data.getStringExtra("account_name");
            mAccountNumber = data.getStringExtra("account_number");
            tvAccounts.setText(mAccountName);
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadData() {
        showSingleDialog("正在更新数据...");
        getProcHandler().sendEmptyMessage(MSG_PROC_LOAD);
    }

    /**
     * Returns {start, end} as yyyy-MM-dd for the chosen period; both are empty for ALL.
     */
    private String[] periodDates() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar end = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        switch (mPeriod) {
            case ALL:
                return new String[]{"", ""};
            case TODAY:
                break;
            case TOYEAR:
                start.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default:
                start.set(Calendar.DAY_OF_MONTH, 1);
                break;
        }
        return new String[]{format.format(start.getTime()), format.format(end.getTime())};
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        if (msg.what == MSG_PROC_LOAD) {
            String[] dates = periodDates();
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance().getTime());
            try {
                List<CapitalacItem> items = CapitalReportParser.parseCapitalItems(today,
                        mReportApi.fetchBankBalanceReport(dates[0], dates[1], mAccountNumber).getDataObject()).get();
                getUiHandler().sendMessage(getUiHandler().obtainMessage(MSG_UI_LOADED, items));
            } catch (JSONException e) {
                ErrorReporter.reportError(e);
                getUiHandler().sendEmptyMessage(MSG_UI_LOAD_FAILED);
            } catch (RuntimeException e) {
                ErrorReporter.reportError(e);
                getUiHandler().sendEmptyMessage(MSG_UI_LOAD_FAILED);
            }
            return true;
        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_UI_LOADED:
                closeSingleDialog();
                mAllItems.clear();
                if (msg.obj != null) {
                    mAllItems.addAll((List<CapitalacItem>) msg.obj);
                }
                showItems();
                return true;
            case MSG_UI_LOAD_FAILED:
                closeSingleDialog();
                mAllItems.clear();
                showItems();
                showToast(R.string.error_network);
                return true;
        }
        return super.uiHandlerCallback(msg);
    }

    /**
     * Filters the loaded rows by the chosen type, marks the first row of each date and sums
     * income and expenditure of the shown rows.
     */
    private void showItems() {
        mShownItems.clear();
        BigDecimal income = BigDecimal.ZERO;
        BigDecimal expenditure = BigDecimal.ZERO;
        String lastDate = null;
        for (CapitalacItem item : mAllItems) {
            boolean opening = "".equals(item.getBillTypeNo());
            if (mType == CapitalacType.Bill_In && !opening && DecimalUtils.nullToZero(item.getIncome()).signum() == 0) {
                continue;
            }
            if (mType == CapitalacType.Bill_Ex && !opening && DecimalUtils.nullToZero(item.getExpenditure()).signum() == 0) {
                continue;
            }
            item.setShowDate(lastDate == null || !lastDate.equals(item.getDate()));
            lastDate = item.getDate();
            if (!opening) {
                income = income.add(DecimalUtils.nullToZero(item.getIncome()));
                expenditure = expenditure.add(DecimalUtils.nullToZero(item.getExpenditure()));
            }
            mShownItems.add(item);
        }
        mAdapter.setType(mType);
        mAdapter.notifyDataSetChanged();
        tvSummary.setText("收入：￥" + income.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "    支出：￥" + expenditure.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        tvEmpty.setVisibility(mShownItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
}
