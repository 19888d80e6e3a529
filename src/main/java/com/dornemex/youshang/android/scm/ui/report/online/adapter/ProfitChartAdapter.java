/*
 * Draws one bar-chart row per profit item, showing either profit or sales amount depending on
 * type. setType and setTotal must both be called before binding, because bindViewHolder
 * dereferences both and neither setter refreshes the list. The bar length is the item's value
 * against the total, and the bar colour depends on the item's share of it.
 */
package com.dornemex.youshang.android.scm.ui.report.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportProfitItem;

import java.math.BigDecimal;
import java.util.List;

public class ProfitChartAdapter extends ReportListAdapter<ProfitChartAdapter.ProfitChartViewHolder, ReportProfitItem> {
	/**
	 * "profit" selects the profit figure; any other value selects the amount.
	 */
	private String type;
	private BigDecimal total;


	public ProfitChartAdapter(Context context, List<ReportProfitItem> items) {
		super(context, items);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	@Override
	public ProfitChartViewHolder newViewHolder(View view, ReportProfitItem item, int position) {
		ProfitChartViewHolder holder = new ProfitChartViewHolder();
		holder.nameView = (TextView) view.findViewById(R.id.txt_name);
		holder.amountView = (TextView) view.findViewById(R.id.txt_money);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		holder.unitView = (TextView) view.findViewById(R.id.txt_unit_wan);
		return holder;
	}

	@Override
	public View newItemView(LayoutInflater inflater, ViewGroup parent, int position) {
		View view = inflater.inflate(R.layout.report_chart_fragment_item, null);
		return view;
	}

	@Override
	public void bindViewHolder(View view, ProfitChartViewHolder holder, ReportProfitItem item, int position) {
		holder.nameView.setText(item.getInvName());
		// Max and progress are both scaled by 100 and truncated to int, which keeps two decimal
		// places: a total of 500.00 gives max 50000, and an item of 150.00 gives progress 15000.
		holder.progressBar.setMax((int) (total.doubleValue() * 100));
		String str = "";
		if(type.equals("profit")) {
			str = "￥" + DecimalUtils.formatWan(item.getProfit());
			holder.progressBar.setProgress((int) (item.getProfit().doubleValue() * 100));
		} else {
			str = "￥" + DecimalUtils.formatWan(item.getAmount());
			holder.progressBar.setProgress((int) (item.getAmount().doubleValue() * 100));
		}
		// When the formatted text contains 万, that character is removed from the amount and the
		// separate unit view is shown in its place.
		if (str.contains("万")) {
			str = str.replace("万", "");
			holder.amountView.setText(str);
			holder.unitView.setVisibility(View.VISIBLE);
		} else {
			holder.amountView.setText(str);
			holder.unitView.setVisibility(View.GONE);
		}

		// A colour is chosen only for a positive total; otherwise the bar keeps its current
		// drawable.
		if(total.compareTo(BigDecimal.ZERO) > 0) {

			BigDecimal value = BigDecimal.ZERO;
			if(type.equals("profit")) {
				value = item.getProfit().divide(total, 2, BigDecimal.ROUND_HALF_UP);
			} else {
				value = item.getAmount().divide(total, 2, BigDecimal.ROUND_HALF_UP);
			}
			// The share is rounded to two places: up to 0.4 is green, up to 0.7 yellow, above that
			// red. So 150 of 500 (0.30) is green and 400 of 500 (0.80) is red.
			if(value.compareTo(new BigDecimal(0.4)) <= 0) {
				holder.progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progressbar_green));
			} else if (value.compareTo(new BigDecimal("0.7")) <= 0) {
				holder.progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progressbar_yellow));
			} else {
				holder.progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progressbar_red));
			}
		}

	}

	public class ProfitChartViewHolder {
		private TextView nameView;
		private TextView amountView;
		private TextView unitView;
		private ProgressBar progressBar;
	}

}
