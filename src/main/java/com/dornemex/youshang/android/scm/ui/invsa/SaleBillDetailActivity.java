package com.dornemex.youshang.android.scm.ui.invsa;

import android.content.Intent;
import android.view.View;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.invsa.SaleInvSaConverter;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.ui.invpo.BillDetailBaseActivity;

import java.util.List;

/**
 * 销货单详情（"bill" 传入单据）。可编辑单据，并可由已同步的销货单生成销货退货单。
 */
public class SaleBillDetailActivity extends BillDetailBaseActivity {

    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_RETURN = 2;

    protected InvSa mBill;
    private String mStaffName;

    @Override
    protected boolean loadBill() {
        InvSa passed = mBill != null ? mBill : (InvSa) getIntent().getSerializableExtra("bill");
        if (passed == null) {
            return false;
        }
        InvSaManager manager = new InvSaManager(getHelper());
        try {
            // A bill handed over from a source-bill lookup may carry only its number.
            mBill = passed.getId() != null ? manager.findBill("id", passed.getId())
                    : manager.findBill("billNo", passed.getNumber());
        } catch (YSException e) {
            mBill = null;
        }
        if (mBill == null) {
            return false;
        }
        Staff staff = mBill.getEmpId() == null ? null : new StaffService(getHelper()).getStaffById(mBill.getEmpId());
        mStaffName = staff == null ? null : staff.getName();
        return true;
    }

    @Override
    protected void showBill() {
        setActionBarTitle(getTitleText());
        setRow(R.id.tv_detail_billno, "单据编号", mBill.getNumber());
        setRow(R.id.tv_detail_date, "单据日期", formatDate(mBill.getDate() != null ? mBill.getDate() : mBill.getCreateDate()));
        setRow(R.id.tv_detail_contact, "客户", SaleInvSaConverter.getCustomerDisplayName(mBill));
        setRow(R.id.tv_detail_staff, "销售员", mStaffName);
        setRow(R.id.tv_detail_state, "审核状态", BusinessConfig.getInstance().isBillRequiredCheck()
                ? (mBill.getIsCheck() == 1 ? "已审核" : "未审核") : null);
        showProducts(new BillProductView(this, null), mBill.getInvs());
        setMoneyRow(R.id.tv_detail_total, "商品金额", mBill.getTotalAmount());
        setMoneyRow(R.id.tv_detail_discount, "优惠金额", mBill.getDisAmount());
        setMoneyRow(R.id.tv_detail_amount, isReturnBill() ? "应退金额" : "应收金额", mBill.getAmount());
        setMoneyRow(R.id.tv_detail_paid, isReturnBill() ? "实退金额" : "实收金额", mBill.getRpAmount());
        setRow(R.id.tv_detail_account, "结算账户", accountNames(mBill.getAccounts()));
        setRow(R.id.tv_detail_remark, "备注", mBill.getRemark());
        setRow(R.id.tv_detail_creator, "制单人", mBill.getRealName());

        // Returns are made against the server's copy, so the bill must have been synced.
        if (!isReturnBill() && mBill.getDataType() != null && mBill.getDataType() == 1
                && UserRightManager.getInstance().canAdd("SABACK")) {
            setAction("生成退货单", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), InvSaBillToReturnBill.class);
                    intent.putExtra("KEY_BILL", mBill);
                    startActivityForResult(intent, REQUEST_RETURN);
                }
            });
        } else {
            setAction(null, null);
        }
    }

    protected String getTitleText() {
        return "销货单详情";
    }

    protected boolean isReturnBill() {
        return false;
    }

    private static String accountNames(List<SettleEntry> entries) {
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
        if (mBill == null || isReturnBill()) {
            return false;
        }
        if (BusinessConfig.getInstance().isBillRequiredCheck() && mBill.getIsCheck() == 1) {
            return false;
        }
        return UserRightManager.getInstance().canUpdate("SA");
    }

    @Override
    protected void editBill() {
        Intent intent = new Intent(getContext(), SaleBillEditActivity.class);
        intent.putExtra("pagetype", "edit");
        intent.putExtra("bill", mBill);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            if (requestCode == REQUEST_EDIT && data != null && data.getBooleanExtra("delete", false)) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
