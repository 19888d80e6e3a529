package com.dornemex.youshang.android.scm.ui.invsa;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.invsa.SaleBillSync;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.ui.invpo.BillListBaseActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 销货单流水（KEY_SALE_TRANSTYPE 为 150601）或销货退货单流水（150602）。
 */
public class SaleBillListActivity extends BillListBaseActivity<InvSa> {

    public static final String KEY_SALE_TRANSTYPE = "KEY_SALE_TRANSTYPE";

    private long mTransType;

    private boolean isReturn() {
        if (mTransType == 0L) {
            mTransType = getIntent().getLongExtra(KEY_SALE_TRANSTYPE, 150601L);
        }
        return mTransType == 150602L;
    }

    @Override
    protected String getListTitle() {
        return getBillName();
    }

    @Override
    protected String getBillName() {
        return isReturn() ? "销货退货单" : "销货单";
    }

    @Override
    protected String getQueryRight() {
        return isReturn() ? "SABACK" : "SA";
    }

    @Override
    protected String getAddRight() {
        // A return is always made from its sale bill, so the return list has no add.
        return isReturn() ? null : "SA";
    }

    @Override
    protected List<InvSa> queryPage(String keyword, int page, int pageSize) {
        SearchFilter filter = new SearchFilter();
        filter.setKeyword(keyword);
        filter.setTranstype(isReturn() ? 150602L : 150601L);
        return new InvSaManager(getHelper()).queryBills(filter, page, pageSize);
    }

    @Override
    protected BaseAdapter createAdapter(List<InvSa> bills) {
        return new SaleBillAdapter(this, bills);
    }

    @Override
    protected void openBill(InvSa bill) {
        Intent intent = new Intent(this, isReturn() ? SaleBillReturnDetaileActivity.class : SaleBillDetailActivity.class);
        intent.putExtra("bill", bill);
        startActivity(intent);
    }

    @Override
    protected void addBill() {
        Intent intent = new Intent(this, SaleBillEditActivity.class);
        intent.putExtra("pagetype", "add");
        startActivity(intent);
    }

    @Override
    protected void syncBills() {
        ((SaleBillSync) BizFactory.getRemote(BizFactory.BizType.INVSA)).syncBasicData(new BatchListener() {
            @Override
            public void onComplete() {
                onSyncFinished();
            }
        });
    }

    @Override
    protected BigDecimal sumAmount(List<InvSa> bills) {
        BigDecimal total = BigDecimal.ZERO;
        if (bills != null) {
            for (InvSa bill : bills) {
                total = total.add(DecimalUtils.nullToZero(bill.getAmount()).abs());
            }
        }
        return total;
    }

    @Override
    protected void prepareRows(List<InvSa> bills) {
        // The rows come newest first; each day's first row shows the date header.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String lastDay = null;
        for (InvSa bill : bills) {
            Date date = bill.getDate() != null ? bill.getDate() : bill.getCreateDate();
            String day = date == null ? "" : format.format(date);
            bill.setShowDate(!day.equals(lastDay));
            lastDay = day;
        }
    }
}
