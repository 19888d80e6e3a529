/*
 * Binds a list of fund transaction rows. Each row can show a date header above it, depending on
 * the item's own isShowDate flag. The payer name is looked up through a SaleFundReport built from
 * the context's database helper. The transaction type picks how the bill number is shown.
 */
package com.dornemex.youshang.android.sale.ui.fund.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.fund.SaleFundReport;
import com.dornemex.youshang.android.sale.model.fund.SaleFundAccountItem;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.ReportListAdapter;

import java.util.List;

public class SaleFundItemAdapter extends ReportListAdapter<SaleFundItemAdapter.ViewHolder, SaleFundAccountItem> {

    /**
     * Created once per adapter and queried on every bind to get the payer display name.
     */
    private SaleFundReport saleFundBiz;

    public SaleFundItemAdapter(Context ctx, List<SaleFundAccountItem> datas) {
        super(ctx, datas);
        saleFundBiz = new SaleFundReport(DatabaseHelper.getDatabaseHelper(ctx));
    }

    public class ViewHolder {
        private LinearLayout linearGroupShowDate, linearFundItem;
        private TextView txtGroupDate, txtContactName, txtBillNo, txtAccountName, txtAccountAmount;
    }

    @Override
    public ViewHolder newViewHolder(View view, SaleFundAccountItem obj, int position) {
        ViewHolder holder = new ViewHolder();
        holder.linearGroupShowDate = (LinearLayout) view.findViewById(R.id.linear_group_showdate);
        holder.linearFundItem = (LinearLayout) view.findViewById(R.id.linear_fund_item);

        holder.txtGroupDate = (TextView) view.findViewById(R.id.txt_group_date);
        holder.txtContactName = (TextView) view.findViewById(R.id.txt_contack_name);
        holder.txtBillNo = (TextView) view.findViewById(R.id.txt_bill_no);
        holder.txtAccountName = (TextView) view.findViewById(R.id.txt_account_name);
        holder.txtAccountAmount = (TextView) view.findViewById(R.id.txt_account_amount);
        return holder;
    }

    @Override
    public View newItemView(LayoutInflater inflater, ViewGroup parent, int position) {
        return inflater.inflate(R.layout.sale_fund_list_item, null);
    }

    @Override
    public void bindViewHolder(View view, ViewHolder holder, SaleFundAccountItem obj, int position) {
        // The first row's date header has no top margin, and every later row gets dimen_12 of top
        // spacing. Both branches set the margin, so it never depends on what the view showed
        // before.
        if (position == 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.linearGroupShowDate.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            holder.linearGroupShowDate.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.linearGroupShowDate.getLayoutParams();
            lp.setMargins(0, getContext().getResources().getDimensionPixelSize(R.dimen.dimen_12), 0, 0);
            holder.linearGroupShowDate.setLayoutParams(lp);
        }

        // Header visibility follows the item's own flag, not the position; when visible, the
        // header shows the item's create date.
        if (!obj.isShowDate()) {
            holder.linearGroupShowDate.setVisibility(View.GONE);
        } else {
            holder.linearGroupShowDate.setVisibility(View.VISIBLE);
            holder.txtGroupDate.setText(DateUtils.formatDate(obj.getCreateDate()));
        }
        // Goes through the report object on every bind, not through a value cached on the item.
        holder.txtContactName.setText(saleFundBiz.getPayerDisplayName(obj));
        holder.txtAccountName.setText(obj.getAccountName());
        holder.txtAccountAmount.setText("￥" + DecimalUtils.formatMoney(obj.getAmount()));
        // getTransType must not be null here. Type 150601 shows the bill number as is in light
        // grey, and any other type appends the (退) suffix and turns the text red.
        if (obj.getTransType().longValue() == 150601L) {
            holder.txtBillNo.setText(obj.getBillNo());
            holder.txtBillNo.setTextColor(getContext().getResources().getColor(R.color.sale_text_grey_light));
        } else {
            holder.txtBillNo.setText(obj.getBillNo() + "(退)");
            holder.txtBillNo.setTextColor(getContext().getResources().getColor(R.color.sale_red_dark));
        }

    }
}
