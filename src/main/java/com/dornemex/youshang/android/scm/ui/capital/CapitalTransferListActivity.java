package com.dornemex.youshang.android.scm.ui.capital;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransManager;
import com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransRemote;
import com.dornemex.youshang.android.scm.business.capitaltransfer.TransFundsDao;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.model.capitaltransfer.CapTrans;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.ui.capital.adapter.CapTransListAdapter;
import com.dornemex.youshang.android.scm.ui.invpo.BillListBaseActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 资金转账单流水。点选进入 CapitalTransferDetailActivity，新增进入 CapitalTransferEditActivity。
 */
public class CapitalTransferListActivity extends BillListBaseActivity<CapTrans> {

    @Override
    protected String getListTitle() {
        return "资金转账单";
    }

    @Override
    protected String getBillName() {
        return "资金转账单";
    }

    @Override
    protected String getQueryRight() {
        return "ZJZZ";
    }

    @Override
    protected String getAddRight() {
        return "ZJZZ";
    }

    @Override
    protected List<CapTrans> queryPage(String keyword, int page, int pageSize) {
        SearchFilter filter = new SearchFilter();
        filter.setKeyword(keyword);
        List<CapTrans> bills = new CapTransManager(getHelper()).queryPage(filter, page, pageSize);
        // The list rows show the accounts of each bill's first entry.
        TransFundsDao fundsDao = new TransFundsDao(getHelper());
        if (bills != null) {
            for (CapTrans bill : bills) {
                if (bill.getBillLocalId() != null) {
                    bill.setTransFundsEntry(fundsDao.queryByBillId(bill.getBillLocalId()));
                }
            }
        }
        return bills;
    }

    @Override
    protected BaseAdapter createAdapter(List<CapTrans> bills) {
        return new CapTransListAdapter(this, bills);
    }

    @Override
    protected void openBill(CapTrans bill) {
        Intent intent = new Intent(this, CapitalTransferDetailActivity.class);
        intent.putExtra("KEY_BILL_ID", bill.getBillLocalId());
        intent.putExtra("KEY_BILL_NO", bill.getBillNo());
        startActivity(intent);
    }

    @Override
    protected void addBill() {
        startActivity(new Intent(this, CapitalTransferEditActivity.class));
    }

    @Override
    protected void syncBills() {
        ((CapTransRemote) BizFactory.getRemote(BizFactory.BizType.CAPITALTRANSFER)).requestBizTypes(new BatchListener() {
            @Override
            public void onComplete() {
                onSyncFinished();
            }
        });
    }

    @Override
    protected BigDecimal sumAmount(List<CapTrans> bills) {
        BigDecimal total = BigDecimal.ZERO;
        if (bills != null) {
            for (CapTrans bill : bills) {
                total = total.add(DecimalUtils.nullToZero(bill.getAmount()));
            }
        }
        return total;
    }

    @Override
    protected void prepareRows(List<CapTrans> bills) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String lastDay = null;
        for (CapTrans bill : bills) {
            String day = bill.getBillDate() == null ? "" : format.format(bill.getBillDate());
            bill.setShowDate(!day.equals(lastDay));
            lastDay = day;
        }
    }
}
