/*
 * Binds a list of bills to list rows, inflating one item_purchase_bills_history row per bill.
 * getView reuses recycled rows through a ViewHolder stored as the view tag. It then fills the
 * contact name, bill number, bill type name and absolute amount, and sets the trans-type tip,
 * check marker and title bar from each bill and from global config. getCount, getItem and getBill
 * all read the same list the caller passed in.
 */
package com.dornemex.youshang.android.scm.ui.bill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.model.base.SrcBaseBill;

import java.util.List;

/**
 * 历史采购单适配器
 *
 */
public class BillHistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SrcBaseBill> bills;
    private Context context;

    /**
     * The list is kept as passed, so later changes the caller makes to it show up on the next
     * getCount and getView calls.
     */
    public BillHistoryAdapter(Context context, List<SrcBaseBill> bills) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.bills = bills;
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        return getBill(position);
    }

    public SrcBaseBill getBill(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when bills are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Everything up to setTag runs only for a newly inflated row; a recycled row skips the
            // findViewById lookups.
            convertView = inflater.inflate(R.layout.item_purchase_bills_history, null);
            viewHolder.supplierNameText = (TextView) convertView.findViewById(R.id.tv_supplier_name);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.billNoText = (TextView) convertView.findViewById(R.id.tv_bill_number);
            viewHolder.sumText = (TextView) convertView.findViewById(R.id.tv_sum);
            viewHolder.purchaseTypeText = (TextView) convertView.findViewById(R.id.tv_purchase_type);
            viewHolder.checkText = (TextView) convertView.findViewById(R.id.item_purchase_bill_check_txv);
            viewHolder.dateTitleLayout = (LinearLayout) convertView.findViewById(R.id.rl_purchase_bill_date_title);
            // The amount is hidden only at inflation and never shown again, so this relies on the
            // service type and the right staying the same while the adapter lives.
            if (ServiceHelper.isTypeTwoService() && !UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
                viewHolder.sumText.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SrcBaseBill entry = getBill(position);

        viewHolder.supplierNameText.setText(entry.getContackName());
        viewHolder.billNoText.setText(entry.getBillNo());
        // The view held as dateText receives the bill type name.
        viewHolder.dateText.setText(entry.getBillTypeName());
        // A null amount becomes zero and the sign is dropped, so amounts of -120.5 and 120.5
        // format the same way.
        viewHolder.sumText.setText(DecimalUtils.formatMoney(DecimalUtils.nullToZero(entry.getAmount()).abs()));

        // Both branches set visibility, so a recycled row that showed the tip for one bill hides
        // it for a later bill of another trans type.
        if (entry.getTransType() == 150502L || entry.getTransType() == 150602L) {
            viewHolder.purchaseTypeText.setVisibility(View.VISIBLE);
            viewHolder.purchaseTypeText.setTextColor(context.getResources().getColor(R.color.font_red_normal));
            viewHolder.purchaseTypeText.setText(context.getString(R.string.purchase_out_tip));
        } else {
            viewHolder.purchaseTypeText.setVisibility(View.GONE);
        }

        // When checks are not required, checkText keeps whatever visibility the layout or the
        // recycled row had; when they are required, it shows only for bills whose isCheck is 0.
        if (BusinessConfig.getInstance().isBillRequiredCheck()) {
            if (entry.getIsCheck() == 0) {
                viewHolder.checkText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkText.setVisibility(View.GONE);
            }
        }
        if (entry.isShowBillName()) {
            viewHolder.dateTitleLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dateTitleLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView supplierNameText; // 供应商名称
        TextView dateText; // 日期
        TextView billNoText;// 单据编号
        TextView sumText; // 总价
        TextView purchaseTypeText;
        TextView checkText;
        LinearLayout dateTitleLayout;
    }

}
