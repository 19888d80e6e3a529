/*
 * Shows each purchase order as one list row: supplier, number, date, amount, a direction label and
 * a status badge, plus a date header that can be hidden. getView inflates or recycles a row, fills
 * its fields from the InvPo2 at that position, and passes the badge to setStatusView when the
 * order is neither closed nor waiting for audit. The adapter keeps the caller's list, so the
 * owning screen changes rows by editing that list and calling notifyDataSetChanged. Each row's
 * showDate flag must be set before the row is drawn.
 */
package com.dornemex.youshang.android.scm.ui.invpo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.ui.base.GenericBaseAdapter;

import java.util.List;

/**
 * 购货订单Adapter
 * 
 */
public class PurchaseOrderAdapter extends GenericBaseAdapter<InvPo2> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Only a reference to the caller's list is kept, so getCount and getPo always reflect the
     * owner's latest edits.
     */
    private List<InvPo2> items;

    /**
     * Badge colours are read once here and reused for every row by getView and setStatusView.
     */
    private int blueColor;
    private int lightGreenColor;
    private int uncheckColor;
    private int orangeColor;
    private int greyColor;

    /**
     * Returns the InvPo2 itself, so AdapterView.getItemAtPosition gives callers the order object
     * to cast.
     */
    @Override
    public Object getItem(int position) {
        return this.getPo(position);
    }

    public PurchaseOrderAdapter(Context context, List<InvPo2> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.blueColor = context.getResources().getColor(R.color.state_blue);
        this.lightGreenColor = context.getResources().getColor(R.color.state_light_green);
        this.uncheckColor = context.getResources().getColor(R.color.tv_uncheck);
        this.orangeColor = context.getResources().getColor(R.color.state_orange);
        this.greyColor= context.getResources().getColor(R.color.report_txt_grey);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public InvPo2 getPo(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so ids are stable only while the list order stays the same.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycles convertView through the ViewHolder in its tag, so findViewById runs only when a row
     * is first inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.item_purchase_bills_history, null);

            holder.supplierName = (TextView) convertView.findViewById(R.id.tv_supplier_name);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.billNumber = (TextView) convertView.findViewById(R.id.tv_bill_number);
            holder.sum = (TextView) convertView.findViewById(R.id.tv_sum);
            holder.purchaseType = (TextView) convertView.findViewById(R.id.tv_purchase_type);
            holder.checkStatus = (TextView) convertView.findViewById(R.id.item_purchase_bill_check_txv);
            holder.dateTitleLayout = (LinearLayout) convertView.findViewById(R.id.rl_purchase_bill_date_title);
            // This check runs only at inflation, so a recycled row keeps the amount visibility it
            // was given when it was created.
            if (ServiceHelper.isTypeTwoService() && !UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
                holder.sum.setVisibility(View.GONE);
            }

            // Stores the holder on the row so the else branch below can reuse its views.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InvPo2 po = getPo(position);
        holder.supplierName.setText( po.getBuName() );
        holder.billNumber.setText(po.getBillNo());
        holder.date.setText(DateUtils.formatDate(po.getDate()));
        holder.sum.setText(DecimalUtils.formatMoney(po.getAmount()));

        // Transaction type 150501 gets the purchase_in_tip text and 150502 the purchase_out_tip
        // text, each with its own colour. These are checked with longValue because getTransType
        // returns a boxed value.
        if (po.getTransType().longValue() == 150501L) {
            holder.purchaseType.setTextColor(context.getResources().getColor(R.color.font_listview_light));
            holder.purchaseType.setText(context.getString(R.string.purchase_in_tip));
        } else if (po.getTransType().longValue() == 150502L) {
            holder.purchaseType.setTextColor(context.getResources().getColor(R.color.font_red_normal));
            holder.purchaseType.setText(context.getString(R.string.purchase_out_tip));
        }

        // Recycled rows may carry an old badge state, so visibility is set again on every bind.
        holder.checkStatus.setVisibility(View.VISIBLE);
        // Badge order: a closed order (isClose 1) always shows the close badge. Otherwise, when
        // bills need audit, an unaudited order (isCheck 0) shows the uncheck badge, and every
        // other case shows the storage status.
        if (po.getIsClose() == 1) {
            holder.checkStatus.setText(R.string.log_level_close);
            holder.checkStatus.setTextColor(greyColor);
            holder.checkStatus.setBackgroundResource(R.drawable.isclose_state_bill);
        } else if (BusinessConfig.getInstance().isBillRequiredCheck()) {
            if (po.getIsCheck() == 0) {
                holder.checkStatus.setText(R.string.bill_uncheck);
                holder.checkStatus.setTextColor(uncheckColor);
                holder.checkStatus.setBackgroundResource(R.drawable.bill_uncheck_bg);
            } else {
                setStatusView(holder.checkStatus, po.getBillStatus(), po.getTransType());
            }
        } else {
            setStatusView(holder.checkStatus, po.getBillStatus(), po.getTransType());
        }
        // showDate is set by the list screen so that only the first row of each date group shows
        // its header.
        if (po.isShowDate()) {
            holder.dateTitleLayout.setVisibility(View.VISIBLE);
        } else {
            holder.dateTitleLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Statuses 0, 1 and 2 map to none, part and all, with orange, light green and blue in turn.
     * Type 150501 uses the in-storage texts and any other type uses the out-storage texts. For
     * example, status 1 with type 150502 shows section_out_storage in light green.
     */
    private void setStatusView(TextView textView, int status, long transType) {
        if (transType == 150501L) {
            switch (status) {
                case 0:
                    textView.setText(R.string.not_in_storage);
                    textView.setTextColor(orangeColor);
                    textView.setBackgroundResource(R.drawable.none_instorage_org);
                    break;
                case 1:
                    textView.setText(R.string.section_in_storage);
                    textView.setTextColor(lightGreenColor);
                    textView.setBackgroundResource(R.drawable.part_instorage_green);
                    break;
                case 2:
                    textView.setText(R.string.has_in_storage);
                    textView.setTextColor(blueColor);
                    textView.setBackgroundResource(R.drawable.all_instorage_blue);
                    break;

            }
        } else {
            switch (status) {
                case 0:
                    textView.setText(R.string.not_out_storage);
                    textView.setTextColor(orangeColor);
                    textView.setBackgroundResource(R.drawable.none_instorage_org);
                    break;
                case 1:
                    textView.setText(R.string.section_out_storage);
                    textView.setTextColor(lightGreenColor);
                    textView.setBackgroundResource(R.drawable.part_instorage_green);
                    break;
                case 2:
                    textView.setText(R.string.has_out_storage);
                    textView.setTextColor(blueColor);
                    textView.setBackgroundResource(R.drawable.all_instorage_blue);
                    break;

            }
        }
    }

    /**
     * Caches the row's child views so a rebind does not search the view tree again.
     */
    class ViewHolder {
        TextView supplierName, date, billNumber, sum, purchaseType, checkStatus;
        LinearLayout dateTitleLayout;
    }

}
