package com.dornemex.youshang.android.scm.ui.invpu;

import android.content.Intent;
import android.view.View;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.ui.invpo.BillDetailBaseActivity;

import java.util.List;

/**
 * 购货单/购货退货单详情（"purchase_bill" 传入单据）。可编辑单据，购货单还可生成购货退货单。
 */
public class PurchaseBillDetailActivity extends BillDetailBaseActivity {

    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_RETURN = 2;

    private InvPu2 mBill;

    private boolean isReturn() {
        return mBill != null && mBill.getTransType() != null && mBill.getTransType().longValue() == 150502L;
    }

    @Override
    protected boolean loadBill() {
        InvPu2 passed = mBill != null ? mBill : (InvPu2) getIntent().getSerializableExtra("purchase_bill");
        if (passed == null) {
            return false;
        }
        InvPu2Dao dao = new InvPu2Dao(getHelper());
        Long id = passed.getId();
        if (id == null && passed.getBillNo() != null) {
            // A bill handed over from a source-bill lookup is found locally by its number.
            List<InvPu2> found = dao.listBy("billNo", passed.getBillNo());
            id = found == null || found.isEmpty() ? null : found.get(0).getId();
        }
        if (id == null || dao.findById(id) == null) {
            return false;
        }
        mBill = dao.findWithDetails(id);
        return mBill != null;
    }

    @Override
    protected void showBill() {
        boolean isReturn = isReturn();
        setActionBarTitle(isReturn ? "购货退货单详情" : "购货单详情");
        setRow(R.id.tv_detail_billno, "单据编号", mBill.getBillNo());
        setRow(R.id.tv_detail_date, "单据日期", formatDate(mBill.getDate()));
        setRow(R.id.tv_detail_contact, "供应商", mBill.getBuName() == null ? "无" : mBill.getBuName());
        setRow(R.id.tv_detail_staff, "职员", null);
        setRow(R.id.tv_detail_state, "审核状态", BusinessConfig.getInstance().isBillRequiredCheck()
                ? (mBill.getIsCheck() == 1 ? "已审核" : "未审核") : null);
        BillProductView productView = new BillProductView(this, null);
        showProducts(productView, mBill.getInvPuEntryList());
        setMoneyRow(R.id.tv_detail_total, "其他费用", mBill.getPostFee());
        setMoneyRow(R.id.tv_detail_discount, "优惠金额", mBill.getDisAmount());
        setMoneyRow(R.id.tv_detail_amount, isReturn ? "应退金额" : "应付金额", mBill.getAmount());
        setMoneyRow(R.id.tv_detail_paid, isReturn ? "实退金额" : "实付金额", mBill.getRpAmount());
        setRow(R.id.tv_detail_account, "结算账户", accountNames(mBill.getAcctList()));
        setRow(R.id.tv_detail_remark, "备注", mBill.getDesc());
        setRow(R.id.tv_detail_creator, "制单人", null);

        // Only a purchase bill that reached the server can be returned against.
        if (!isReturn && mBill.getDataType() != null && mBill.getDataType() == 1
                && UserRightManager.getInstance().canAdd("PUBACK")) {
            setAction("生成退货单", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PurchaseBillToReturnActivity.class);
                    intent.putExtra("KEY_BILL", mBill);
                    startActivityForResult(intent, REQUEST_RETURN);
                }
            });
        } else {
            setAction(null, null);
        }
    }

    static String accountNames(List<SettleEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        for (SettleEntry entry : entries) {
            if (names.length() > 0) {
                names.append("，");
            }
            names.append(entry.getAccount());
        }
        return names.toString();
    }

    @Override
    protected boolean canEdit() {
        if (mBill == null) {
            return false;
        }
        if (BusinessConfig.getInstance().isBillRequiredCheck() && mBill.getIsCheck() == 1) {
            return false;
        }
        return UserRightManager.getInstance().canUpdate(isReturn() ? "PUBACK" : "PU");
    }

    @Override
    protected void editBill() {
        Intent intent = new Intent(getContext(), isReturn() ? PurchaseReturnEditActivity.class : PurchaseBillEditActivity.class);
        intent.putExtra("purchase_bill", mBill);
        intent.putExtra("edit_mode", true);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            // A deleted bill has nothing left to show.
            if (requestCode == REQUEST_EDIT && data != null && data.getBooleanExtra("delete", false)) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
