package com.dornemex.youshang.android.scm.ui.invsa;

/**
 * 销货退货单详情（"bill" 传入单据），只读。
 */
public class SaleBillReturnDetaileActivity extends SaleBillDetailActivity {

    @Override
    protected String getTitleText() {
        return "销货退货单详情";
    }

    @Override
    protected boolean isReturnBill() {
        return true;
    }
}
