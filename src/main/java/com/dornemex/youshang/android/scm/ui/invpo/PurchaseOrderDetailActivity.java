package com.dornemex.youshang.android.scm.ui.invpo;

import android.content.Intent;
import android.view.View;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.invpo.InvPo2Service;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;

import java.util.List;

/**
 * 购货订单/购货退货订单详情（"purchase_bill" 传入订单）。可编辑订单，并可将订单生成购货单
 * （退货订单生成购货退货单）。
 */
public class PurchaseOrderDetailActivity extends BillDetailBaseActivity {

    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_TO_BILL = 2;

    private InvPo2 mOrder;

    private boolean isReturn() {
        return mOrder != null && mOrder.getTransType() != null && mOrder.getTransType().longValue() == 150502L;
    }

    @Override
    protected boolean loadBill() {
        InvPo2 passed = mOrder != null ? mOrder : (InvPo2) getIntent().getSerializableExtra("purchase_bill");
        if (passed == null) {
            return false;
        }
        InvPo2Service service = new InvPo2Service(getHelper());
        Long id = passed.getId();
        if (id == null && passed.getBillNo() != null) {
            // An order handed over from a source-bill lookup is found locally by its number.
            List<InvPo2> found = service.listBy("billNo", passed.getBillNo());
            id = found == null || found.isEmpty() ? null : found.get(0).getId();
        }
        if (id == null || service.findById(id) == null) {
            return false;
        }
        mOrder = service.findWithDetails(id);
        return mOrder != null;
    }

    @Override
    protected void showBill() {
        final boolean isReturn = isReturn();
        setActionBarTitle(isReturn ? "购货退货订单详情" : "购货订单详情");
        setRow(R.id.tv_detail_billno, "单据编号", mOrder.getBillNo());
        setRow(R.id.tv_detail_date, "单据日期", formatDate(mOrder.getDate()));
        setRow(R.id.tv_detail_contact, "供应商", mOrder.getBuName() == null ? "无" : mOrder.getBuName());
        setRow(R.id.tv_detail_staff, "职员", null);
        setRow(R.id.tv_detail_state, "单据状态", stateText(isReturn));
        BillProductView productView = new BillProductView(this, null);
        showProducts(productView, mOrder.getInvPuEntryList());
        setMoneyRow(R.id.tv_detail_total, "商品金额", mOrder.getTotalAmount());
        setMoneyRow(R.id.tv_detail_discount, "优惠金额", mOrder.getDisAmount());
        setMoneyRow(R.id.tv_detail_amount, "订单金额", mOrder.getAmount());
        setRow(R.id.tv_detail_paid, "", null);
        setRow(R.id.tv_detail_account, "", null);
        setRow(R.id.tv_detail_remark, "备注", mOrder.getDesc());
        setRow(R.id.tv_detail_creator, "制单人", mOrder.getRealName());

        // Only an order known to the server, not closed and not fully done can be turned into a bill.
        final String right = isReturn ? "PUBACK" : "PU";
        if (mOrder.getDataType() != null && mOrder.getDataType() == 1 && mOrder.getIsClose() != 1
                && mOrder.getBillStatus() != 2 && UserRightManager.getInstance().canAdd(right)) {
            setAction(isReturn ? "生成购货退货单" : "生成购货单", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PurchaseOrderToBillActivity.class);
                    intent.putExtra(PurchaseOrderToBillActivity.ORDERBILL, mOrder);
                    startActivityForResult(intent, REQUEST_TO_BILL);
                }
            });
        } else {
            setAction(null, null);
        }
    }

    private String stateText(boolean isReturn) {
        if (mOrder.getIsClose() == 1) {
            return "已关闭";
        }
        if (BusinessConfig.getInstance().isBillRequiredCheck() && mOrder.getIsCheck() == 0) {
            return "未审核";
        }
        switch (mOrder.getBillStatus()) {
            case 1:
                return isReturn ? "部分出库" : "部分入库";
            case 2:
                return isReturn ? "已出库" : "已入库";
            default:
                return isReturn ? "未出库" : "未入库";
        }
    }

    @Override
    protected boolean canEdit() {
        if (mOrder == null || mOrder.getIsClose() == 1 || mOrder.getBillStatus() != 0) {
            return false;
        }
        if (BusinessConfig.getInstance().isBillRequiredCheck() && mOrder.getIsCheck() == 1) {
            return false;
        }
        return UserRightManager.getInstance().canUpdate("PO");
    }

    @Override
    protected void editBill() {
        Intent intent = new Intent(getContext(), isReturn() ? PurchaseOrderReturnEditActivity.class : PurchaseOrderEditActivity.class);
        intent.putExtra("purchase_bill", mOrder);
        intent.putExtra("edit_mode", true);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            // The editor reports a deleted order with KEY_FINISH.
            if (requestCode == REQUEST_EDIT && data != null && data.getBooleanExtra("KEY_FINISH", false)) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
