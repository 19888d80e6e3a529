/*
 * Binds each receiving account's name and total, shown as a yuan amount, into a list row. It
 * highlights one row chosen by position through selectedIndex.
 */
package com.dornemex.youshang.android.sale.ui.fund.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.model.fund.SaleFundAccount;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.ReportListAdapter;

import java.util.List;

public class SaleFundAccountAdapter extends ReportListAdapter<SaleFundAccountAdapter.ViewHolder, SaleFundAccount> {

    /**
     * -1 highlights no row; the value is compared with the row position at bind time.
     */
    private int selectedIndex=-1;

    public SaleFundAccountAdapter(Context ctx, List<SaleFundAccount> datas) {
        super(ctx, datas);
    }

    /**
     * Does not redraw anything, so callers must call notifyDataSetChanged afterwards.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    public class ViewHolder {
        private TextView txtAccountName, txtAccountAmount;
    }

    @Override
    public ViewHolder newViewHolder(View view, SaleFundAccount obj, int position) {
        ViewHolder holder = new ViewHolder();
        holder.txtAccountName = (TextView) view.findViewById(R.id.txt_account_name);
        holder.txtAccountAmount = (TextView) view.findViewById(R.id.txt_account_amount);
        return holder;
    }

    @Override
    public View newItemView(LayoutInflater inflater, ViewGroup parent, int position) {
        return inflater.inflate(R.layout.sale_account_list_item, null);
    }

    @Override
    public void bindViewHolder(View view, ViewHolder holder, SaleFundAccount obj, int position) {
        holder.txtAccountAmount.setText("￥" + DecimalUtils.formatMoney(obj.getGroupAmount()));
        holder.txtAccountName.setText(obj.getGroupAccountName());
        // Both branches set a background, so a reused row never keeps another row's highlight.
        if (selectedIndex == position) {
            view.setBackgroundResource(R.color.sale_bg_grey);
        } else {
            view.setBackgroundResource(R.drawable.selector_bg_white_gray);
        }
    }
}
