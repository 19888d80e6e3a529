/*
 * Draws one bar-chart row per sales item, showing either the bill count or the sales amount
 * depending on type. setType and setTotal must be called before rows bind, because bindViewHolder
 * reads both and neither setter refreshes the list. The bar length and its three-band colour
 * follow the item's value relative to the total.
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
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportSaleItem;

import java.math.BigDecimal;
import java.util.List;

public class SaleChartAdapter extends ReportListAdapter<SaleChartAdapter.SaleChartViewHolder, ReportSaleItem> {
	/**
	 * "billNum" selects the bill count; any other value selects the amount.
	 */
	private String type;
	private BigDecimal total;

	public SaleChartAdapter(Context context, List<ReportSaleItem> items) {
		super(context, items);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	@Override
	public SaleChartViewHolder newViewHolder(View view, ReportSaleItem item, int position) {
		SaleChartViewHolder holder = new SaleChartViewHolder();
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
	public void bindViewHolder(View view, SaleChartViewHolder holder, ReportSaleItem item, int position) {
		holder.nameView.setText(item.getInvName());
		
		// Scaled by 100 and truncated to int, like each row's progress, so bill count and amount
		// share one scale: a total of 40 gives max 4000.
		holder.progressBar.setMax((int) (total.doubleValue() * 100));
		if(type.equals("billNum")) {
			String num = "" + item.getBillNum();
			holder.amountView.setText(num);
			holder.unitView.setVisibility(View.GONE);
			// Bill counts get no unit view; with 12 bills the progress is 1200 of that 4000.
			holder.progressBar.setProgress((int)(item.getBillNum() * 100));
		} else {

			String str = "￥" + DecimalUtils.formatWan(item.getAmount());
			// When the formatted amount contains 万, that character is dropped and the unit view is
			// shown instead.
			if (str.contains("万")) {
				str = str.replace("万", "");
				holder.amountView.setText(str);
				holder.unitView.setVisibility(View.VISIBLE);
			} else {
				holder.amountView.setText(str);
				holder.unitView.setVisibility(View.GONE);
			}

			holder.progressBar.setProgress((int) (item.getAmount().doubleValue() * 100));
		}

		
		// Colouring needs a positive total; otherwise the bar keeps whatever drawable it already
		// has, which on a recycled row is its previous item's.
		if(total.compareTo(BigDecimal.ZERO) > 0) {
			BigDecimal value = BigDecimal.ZERO;
			if(type.equals("billNum")) {
				value = BigDecimal.valueOf(item.getBillNum()).divide(total, 2, BigDecimal.ROUND_HALF_UP);
			}else {
				 value = item.getAmount().divide(total, 2, BigDecimal.ROUND_HALF_UP);
			}
			// The share, rounded half-up to two places, picks the band: up to 0.4 green, up to 0.7
			// yellow, above that red. A count of 12 out of 40 gives 0.30, so green.
			if(value.compareTo(new BigDecimal(0.4)) <= 0) {
				holder.progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progressbar_green));
			} else if (value.compareTo(new BigDecimal("0.7")) <= 0) {
				holder.progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progressbar_yellow));
			} else {
				holder.progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progressbar_red));
			}
		}

	}

	public class SaleChartViewHolder {
		private TextView nameView;
		private TextView amountView;
		private TextView unitView;
		private ProgressBar progressBar;
	}

}
