package com.dornemex.youshang.android.scm.ui.invso;

import android.content.Intent;
import android.view.View;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.invso.InvEntrySoDao;
import com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.ui.invpo.BillDetailBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 销货订单详情（"bill" 传入订单）。可将订单生成销货单。
 */
public class SaleOrderDetailActivity extends BillDetailBaseActivity {

    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_TO_BILL = 2;

    protected InvSo mOrder;
    protected ArrayList<InvEntrySo> mEntries;
    private String mStaffName;

    @Override
    protected boolean loadBill() {
        InvSo passed = mOrder != null ? mOrder : (InvSo) getIntent().getSerializableExtra("bill");
        if (passed == null) {
            return false;
        }
        SalesOrderBusiness business = new SalesOrderBusiness(getHelper());
        try {
            // An order handed over from a source-bill lookup may carry only its number.
            mOrder = passed.getId() != null ? business.findById(passed.getId())
                    : business.findSoByField("billNo", passed.getBillNo());
        } catch (YSException e) {
            mOrder = null;
        }
        if (mOrder == null) {
            return false;
        }
        mEntries = new ArrayList<InvEntrySo>();
        List<InvEntrySo> entries = new InvEntrySoDao(getHelper()).listByField("invSoId", mOrder.getId());
        InventoryBusiness inventoryBusiness = new InventoryBusiness(getHelper());
        LocationDao locationDao = new LocationDao(getHelper());
        if (entries != null) {
            for (InvEntrySo entry : entries) {
                entry.setProduct(inventoryBusiness.findById(entry.getInvtryId()));
                Location location = locationDao.findById(entry.getStoreId() == null ? 0L : entry.getStoreId());
                entry.setLocationName(location == null ? null : location.getLocationname());
                mEntries.add(entry);
            }
        }
        Staff staff = mOrder.getEmpId() == null ? null : new StaffService(getHelper()).getStaffById(mOrder.getEmpId());
        mStaffName = staff == null ? null : staff.getName();
        return true;
    }

    protected boolean isReturnOrder() {
        return false;
    }

    @Override
    protected void showBill() {
        boolean isReturn = isReturnOrder();
        setActionBarTitle(isReturn ? "销货退货订单详情" : "销货订单详情");
        setRow(R.id.tv_detail_billno, "单据编号", mOrder.getBillNo());
        setRow(R.id.tv_detail_date, "单据日期", formatDate(mOrder.getCreateDate()));
        setRow(R.id.tv_detail_contact, "客户", mOrder.getContack() == null ? "无" : mOrder.getContack().getName());
        setRow(R.id.tv_detail_staff, "销售员", mStaffName);
        setRow(R.id.tv_detail_state, "单据状态", stateText(isReturn));
        showProducts(new BillProductView(this, null), mEntries);
        setMoneyRow(R.id.tv_detail_total, "商品金额", mOrder.getTotalAmount());
        setMoneyRow(R.id.tv_detail_discount, "优惠金额", mOrder.getDisAmount());
        setMoneyRow(R.id.tv_detail_amount, "订单金额", mOrder.getAmount());
        setRow(R.id.tv_detail_paid, "", null);
        setRow(R.id.tv_detail_account, "", null);
        setRow(R.id.tv_detail_remark, "备注", mOrder.getDescription());
        setRow(R.id.tv_detail_creator, "制单人", null);

        // Only an order the server knows, not closed and not fully done, can become a bill.
        String right = isReturn ? "SABACK" : "SA";
        if (mOrder.getDataType() != null && mOrder.getDataType() == 1 && mOrder.getIsClose() != 1
                && mOrder.getBillStatus() != 2 && UserRightManager.getInstance().canAdd(right)) {
            setAction(isReturn ? "生成销货退货单" : "生成销货单", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SaleOrderToBillActivity.class);
                    intent.putExtra(SaleOrderToBillActivity.ORDERBILL, mOrder);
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
                return isReturn ? "部分入库" : "部分出库";
            case 2:
                return isReturn ? "已入库" : "已出库";
            default:
                return isReturn ? "未入库" : "未出库";
        }
    }

    @Override
    protected boolean canEdit() {
        // Sale orders are edited only as return orders, in SaleOrderReturnEditActivity.
        if (!isReturnOrder() || mOrder == null || mOrder.getIsClose() == 1 || mOrder.getBillStatus() != 0) {
            return false;
        }
        if (BusinessConfig.getInstance().isBillRequiredCheck() && mOrder.getIsCheck() == 1) {
            return false;
        }
        return UserRightManager.getInstance().canUpdate("SO");
    }

    @Override
    protected void editBill() {
        Intent intent = new Intent(getContext(), SaleOrderReturnEditActivity.class);
        intent.putExtra("pagetype", "edit");
        intent.putExtra("bill", mOrder);
        intent.putExtra("tryList", mEntries);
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
