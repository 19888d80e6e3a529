/*
 * Lists inventory accounts with a name, an amount and, when permitted, a cost value and that
 * cost's share of a total. The caller supplies the total through setTotal, which does not refresh
 * the list, so it has to be set before rows bind. bindViewHolder divides each item's balance by
 * that total.
 */
package com.dornemex.youshang.android.scm.ui.report.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportFundAccount;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class InventoryListAdapter extends ReportListAdapter<InventoryListAdapter.InventoryViewHolder, ReportFundAccount> {
    /**
     * Denominator for the percent column; a total of zero prints 0.00% instead of dividing.
     */
    private BigDecimal total;

    public InventoryListAdapter(Context context, List<ReportFundAccount> items) {
        super(context, items);
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    @Override
    public InventoryViewHolder newViewHolder(View view, ReportFundAccount item, int position) {
        InventoryViewHolder holder = new InventoryViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.tv_inventory_name);
        holder.amountView = (TextView) view.findViewById(R.id.tv_inventory_amount);
        holder.costView=(TextView)view.findViewById(R.id.tv_inventory_cost);
        holder.percentView=(TextView)view.findViewById(R.id.tv_inventory_percent);
        return holder;
    }

    @Override
    public View newItemView(LayoutInflater inflater, ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.report_chart_inventory_item, null);
        return view;
    }

    @Override
    public void bindViewHolder(View view, InventoryViewHolder holder, ReportFundAccount item, int position) {
        holder.nameView.setText(item.getName());
        holder.amountView.setText(DecimalUtils.formatWan(item.getAmount()));
        // Cost and percent are hidden only when ServiceHelper.isTypeTwoService() holds and the
        // user lacks the AMOUNT/COSTAMOUNT right. Both branches set visibility explicitly because
        // a recycled row may carry the other state from its previous item.
        if(ServiceHelper.isTypeTwoService() && !UserRightManager.getInstance().hasRight("AMOUNT", "COSTAMOUNT")){
            holder.costView.setVisibility(View.GONE);
            holder.percentView.setVisibility(View.GONE);
        }else{
            holder.costView.setText(DecimalUtils.formatWan(item.getBalance()));
            holder.percentView.setText(item.getName());
            if(total.compareTo(BigDecimal.ZERO)!=0){
                // Percent is balance times 100 over total, rounded half-up to two places before
                // formatDecimal: a balance of 25 against a total of 200 gives 12.50, shown with a
                // % suffix.
                holder.percentView.setText(DecimalUtils.formatDecimal(item.getBalance().multiply(new BigDecimal(100)).divide(total,2, RoundingMode.HALF_UP))+"%");
            }else{
                holder.percentView.setText("0.00%");
            }
            holder.costView.setVisibility(View.VISIBLE);
            holder.percentView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Holds the four row views found once in newViewHolder, so binding skips findViewById.
     */
    public class InventoryViewHolder {
        private TextView nameView;
        private TextView amountView;
        private TextView costView;
        private TextView percentView;
    }

}
