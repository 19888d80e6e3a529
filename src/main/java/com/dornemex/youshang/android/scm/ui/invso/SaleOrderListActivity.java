package com.dornemex.youshang.android.scm.ui.invso;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.salesorder.SaleOrderSync;
import com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.ui.invpo.BillListBaseActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 销货订单流水（含销货退货订单，单号后标“(退)”）。新增的是销货退货订单。
 */
public class SaleOrderListActivity extends BillListBaseActivity<InvSo> {

    @Override
    protected String getListTitle() {
        return "销货订单";
    }

    @Override
    protected String getBillName() {
        return "销货订单";
    }

    @Override
    protected String getQueryRight() {
        return "SO";
    }

    @Override
    protected String getAddRight() {
        return "SO";
    }

    @Override
    protected List<InvSo> queryPage(String keyword, int page, int pageSize) {
        SearchFilter filter = new SearchFilter();
        filter.setKeyword(keyword);
        return new SalesOrderBusiness(getHelper()).querySoList(filter, page, pageSize);
    }

    @Override
    protected BaseAdapter createAdapter(List<InvSo> bills) {
        return new SaleHistoryAdapter(bills, this);
    }

    @Override
    protected void openBill(InvSo bill) {
        boolean isReturn = bill.getTransType() != null && bill.getTransType().longValue() == 150602L;
        Intent intent = new Intent(this, isReturn ? SaleOrderReturnDetailActivity.class : SaleOrderDetailActivity.class);
        intent.putExtra("bill", bill);
        startActivity(intent);
    }

    @Override
    protected void addBill() {
        Intent intent = new Intent(this, SaleOrderReturnEditActivity.class);
        intent.putExtra("pagetype", "add");
        startActivity(intent);
    }

    @Override
    protected void syncBills() {
        ((SaleOrderSync) BizFactory.getRemote(BizFactory.BizType.INVSO)).syncBasicData(new BatchListener() {
            @Override
            public void onComplete() {
                onSyncFinished();
            }
        });
    }

    @Override
    protected BigDecimal sumAmount(List<InvSo> bills) {
        BigDecimal total = BigDecimal.ZERO;
        if (bills != null) {
            for (InvSo bill : bills) {
                total = total.add(DecimalUtils.nullToZero(bill.getAmount()).abs());
            }
        }
        return total;
    }

    @Override
    protected void prepareRows(List<InvSo> bills) {
        // The rows come newest first; each day's first row shows the date header.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String lastDay = null;
        for (InvSo bill : bills) {
            String day = bill.getCreateDate() == null ? "" : format.format(bill.getCreateDate());
            bill.setShowDate(!day.equals(lastDay));
            lastDay = day;
        }
    }
}
