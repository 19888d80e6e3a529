package com.dornemex.youshang.android.scm.ui.invso;

/**
 * 销货退货订单详情（"bill" 传入订单）。可编辑订单，并可生成销货退货单。
 */
public class SaleOrderReturnDetailActivity extends SaleOrderDetailActivity {

    @Override
    protected boolean isReturnOrder() {
        return true;
    }
}
