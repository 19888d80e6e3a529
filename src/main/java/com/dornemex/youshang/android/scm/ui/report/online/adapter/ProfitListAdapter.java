/*
 * Lists profit items with name, sales amount, profit and profit rate, binding each row through the
 * ReportListAdapter view-holder cycle.
 */
package com.dornemex.youshang.android.scm.ui.report.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportProfitItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ProfitListAdapter extends ReportListAdapter<ProfitListAdapter.ProfitViewHolder, ReportProfitItem> {

	public ProfitListAdapter(Context context, List<ReportProfitItem> items) {
		super(context, items);
	}

	@Override
	public ProfitViewHolder newViewHolder(View view, ReportProfitItem item, int position) {
		ProfitViewHolder holder = new ProfitViewHolder();
		holder.nameView = (TextView) view.findViewById(R.id.txt_name);
		holder.amountView = (TextView) view.findViewById(R.id.txt_money);
		holder.profitView = (TextView) view.findViewById(R.id.txt_profit);
		holder.rateView = (TextView) view.findViewById(R.id.txt_profit_rate);
		return holder;
	}

	@Override
	public View newItemView(LayoutInflater inflater, ViewGroup parent, int position) {
		View view = inflater.inflate(R.layout.report_profit_list_fragment_item, null);
		return view;
	}

	@Override
	public void bindViewHolder(View view, ProfitViewHolder holder, ReportProfitItem item, int position) {
		holder.nameView.setText(item.getInvName());
		// Amount and profit both go through DecimalUtils.formatWan, while the rate below uses
		// formatDecimal.
		holder.amountView.setText(DecimalUtils.formatWan(item.getAmount()));
		holder.profitView.setText(DecimalUtils.formatWan(item.getProfit()));

		// Rate is profit times 100 over amount, rounded half-up to two places before
		// formatDecimal: profit 30 on an amount of 120 gives 25.00, shown as 25.00%. A zero amount
		// skips the division, which would throw ArithmeticException, and shows 0.00%.
		if (item.getAmount().compareTo(BigDecimal.ZERO) != 0) {
			holder.rateView.setText(DecimalUtils.formatDecimal(item.getProfit().multiply(new BigDecimal(100)).divide(item.getAmount(), 2, RoundingMode.HALF_UP))
					+ "%");
		} else {
			holder.rateView.setText("0.00%");
		}

	}

	/**
	 * Caches the four text views looked up once per inflated row.
	 */
	public class ProfitViewHolder {
		private TextView nameView;
		private TextView amountView;
		private TextView profitView;
		private TextView rateView;
	}

}
