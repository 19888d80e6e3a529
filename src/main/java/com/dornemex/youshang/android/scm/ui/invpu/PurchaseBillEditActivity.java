package com.dornemex.youshang.android.scm.ui.invpu;

/**
 * 新增/编辑购货单（150501）。
 */
public class PurchaseBillEditActivity extends PurchaseBillBaseEditActivity {

    @Override
    protected long getTransType() {
        return 150501L;
    }

    @Override
    protected String getRightCode() {
        return "PU";
    }

    @Override
    protected String getBillName() {
        return "购货单";
    }
}
