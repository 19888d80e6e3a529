package com.dornemex.youshang.android.scm.ui.capital;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.payment.PaymentBusiness;
import com.dornemex.youshang.android.scm.business.payment.PaymentRemoteService;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.payment.Payment;
import com.dornemex.youshang.android.scm.ui.capital.adapter.CapitalListAdapter;
import com.dornemex.youshang.android.scm.ui.invpo.BillListBaseActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 付款单流水。点选单据在 ReceiptEditActivity（付款单模式）中查看和编辑。
 */
public class PaymentListActivity extends BillListBaseActivity<Payment> {

    @Override
    protected String getListTitle() {
        return "付款单";
    }

    @Override
    protected String getBillName() {
        return "付款单";
    }

    @Override
    protected String getQueryRight() {
        return "PAYMENT";
    }

    @Override
    protected String getAddRight() {
        return "PAYMENT";
    }

    @Override
    protected List<Payment> queryPage(String keyword, int page, int pageSize) {
        SearchFilter filter = new SearchFilter();
        filter.setKeyword(keyword);
        return new PaymentBusiness(getHelper()).search(filter, page, pageSize);
    }

    @Override
    protected BaseAdapter createAdapter(List<Payment> bills) {
        return new CapitalListAdapter(this, bills);
    }

    @Override
    protected void openBill(Payment bill) {
        Intent intent = new Intent(this, ReceiptEditActivity.class);
        intent.putExtra("isPayment", true);
        intent.putExtra("isViewMode", true);
        intent.putExtra("isEditMode", true);
        intent.putExtra("payment", bill);
        startActivity(intent);
    }

    @Override
    protected void addBill() {
        Intent intent = new Intent(this, ReceiptEditActivity.class);
        intent.putExtra("isPayment", true);
        startActivity(intent);
    }

    @Override
    protected void syncBills() {
        ((PaymentRemoteService) BizFactory.getRemote(BizFactory.BizType.PAYMENT)).sendRequest(new BatchListener() {
            @Override
            public void onComplete() {
                onSyncFinished();
            }
        });
    }

    @Override
    protected BigDecimal sumAmount(List<Payment> bills) {
        BigDecimal total = BigDecimal.ZERO;
        if (bills != null) {
            for (Payment bill : bills) {
                total = total.add(DecimalUtils.nullToZero(bill.getAmount()));
            }
        }
        return total;
    }

    @Override
    protected void prepareRows(List<Payment> bills) {
        Collections.sort(bills);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String lastDay = null;
        for (Payment bill : bills) {
            String day = bill.getBillDate() == null ? "" : format.format(bill.getBillDate());
            bill.setShowDate(!day.equals(lastDay));
            lastDay = day;
        }
    }
}
