/*
 * Lists sales items with a name, an amount formatted by DecimalUtils.formatWan and a bill count,
 * using the ReportListAdapter hooks. Each row is inflated once, its three text views are cached in
 * a SaleViewHolder, and they are refilled on every bind.
 */
package com.dornemex.youshang.android.scm.ui.report.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportSaleItem;

import java.util.List;

public class SaleListAdapter extends ReportListAdapter<SaleListAdapter.SaleViewHolder, ReportSaleItem> {

	public SaleListAdapter(Context context, List<ReportSaleItem> items) {
		super(context, items);
	}

	@Override
	public SaleViewHolder newViewHolder(View view, ReportSaleItem item, int position) {
		SaleViewHolder holder = new SaleViewHolder();
		holder.nameView = (TextView) view.findViewById(R.id.txt_name);
		holder.amountView = (TextView) view.findViewById(R.id.txt_money);
		holder.saleNumView = (TextView) view.findViewById(R.id.txt_sale_num);
		return holder;
	}

	@Override
	public View newItemView(LayoutInflater inflater, ViewGroup parent, int position) {
		View view = inflater.inflate(R.layout.report_sale_list_fragment_item, null);
		return view;
	}

	@Override
	public void bindViewHolder(View view, SaleViewHolder holder, ReportSaleItem item, int position) {
		holder.nameView.setText(item.getInvName());
		holder.amountView.setText(DecimalUtils.formatWan(item.getAmount()));
		// The bill count is shown as plain text, with no number formatting applied.
		holder.saleNumView.setText(String.valueOf(item.getBillNum()));

	}

	/**
	 * Holds the row views found once in newViewHolder, so later binds skip the lookups.
	 */
	public class SaleViewHolder {
		private TextView nameView;
		private TextView amountView;
		private TextView saleNumView;
	}

}
