package com.dornemex.youshang.android.scm.ui.ori;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.oris.OtherBillDao;
import com.dornemex.youshang.android.scm.business.oris.otherex.OtherExBiz;
import com.dornemex.youshang.android.scm.business.oris.otherex.OtherExRemote;
import com.dornemex.youshang.android.scm.business.otherin.OtherInRecordService;
import com.dornemex.youshang.android.scm.business.otherin.OtherInRemoteService;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.oris.Other;
import com.dornemex.youshang.android.scm.ui.invpo.BillListBaseActivity;
import com.dornemex.youshang.android.scm.ui.ori.adapter.OtherAdapter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 其它收入/其它支出流水。getBillType() 为 0 时是其它收入，其余为其它支出，与详情、编辑页一致。
 */
public abstract class OriBaseListActivity<T extends Other> extends BillListBaseActivity<T> {

    protected abstract int getBillType();

    private boolean isIncome() {
        return getBillType() == 0;
    }

    @Override
    protected String getListTitle() {
        return isIncome() ? "其他收入流水" : "其他支出流水";
    }

    @Override
    protected String getBillName() {
        return isIncome() ? "其他收入单" : "其他支出单";
    }

    @Override
    protected String getQueryRight() {
        return isIncome() ? "QTSR" : "QTZC";
    }

    @Override
    protected String getAddRight() {
        return getQueryRight();
    }

    @Override
    protected List<T> queryPage(String keyword, int page, int pageSize) {
        SearchFilter filter = new SearchFilter();
        filter.setKeyword(keyword);
        OtherBillDao dao = isIncome() ? new OtherInRecordService(getHelper()) : new OtherExBiz(getHelper());
        return (List<T>) dao.searchPage(filter, page, pageSize);
    }

    @Override
    protected BaseAdapter createAdapter(List<T> bills) {
        return new OtherAdapter(this, bills, isIncome() ? OtherAdapter.OriMode.OTHERIN_LIST : OtherAdapter.OriMode.OTHEREX_LIST);
    }

    @Override
    protected void openBill(T bill) {
        Intent intent = new Intent(this, isIncome() ? OtherInDetailActivity.class : OtherExDetailActivity.class);
        intent.putExtra("KEY_BILL_ID", bill.getBillLocaId());
        intent.putExtra("KEY_BILL_NO", bill.getBillNo());
        startActivity(intent);
    }

    @Override
    protected void addBill() {
        startActivity(new Intent(this, isIncome() ? OtherInEditActivity.class : OtherExEditActivity.class));
    }

    @Override
    protected void syncBills() {
        BatchListener listener = new BatchListener() {
            @Override
            public void onComplete() {
                onSyncFinished();
            }
        };
        if (isIncome()) {
            ((OtherInRemoteService) BizFactory.getRemote(BizFactory.BizType.OTHERIN)).requestAllTypes(listener);
        } else {
            ((OtherExRemote) BizFactory.getRemote(BizFactory.BizType.OTHEREX)).syncData(listener);
        }
    }

    @Override
    protected BigDecimal sumAmount(List<T> bills) {
        BigDecimal total = BigDecimal.ZERO;
        if (bills != null) {
            for (T bill : bills) {
                total = total.add(DecimalUtils.nullToZero(bill.getTotalAmount()));
            }
        }
        return total;
    }

    @Override
    protected void prepareRows(List<T> bills) {
        // The rows come newest first; each day's first row shows the date header.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String lastDay = null;
        for (T bill : bills) {
            String day = bill.getBillDate() == null ? "" : format.format(bill.getBillDate());
            bill.setShowDate(!day.equals(lastDay));
            lastDay = day;
        }
    }
}
