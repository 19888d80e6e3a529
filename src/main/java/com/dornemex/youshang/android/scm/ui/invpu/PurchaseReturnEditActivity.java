package com.dornemex.youshang.android.scm.ui.invpu;

/**
 * 新增/编辑购货退货单（150502）。
 */
public class PurchaseReturnEditActivity extends PurchaseBillBaseEditActivity {

    @Override
    protected long getTransType() {
        return 150502L;
    }

    @Override
    protected String getRightCode() {
        return "PUBACK";
    }

    @Override
    protected String getBillName() {
        return "购货退货单";
    }
}
