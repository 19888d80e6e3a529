/*
 * Renders capital account transaction rows, each showing bill type, business unit name, bill
 * number, an amount, account name, and a date header only on flagged rows. The caller chooses the
 * report view with setType and can swap the data with setItems. getView picks which amount field
 * to show, and what sign goes before it, from that type and the item's bill type code. In the
 * all-bills view income-side bills show unsigned and expense-side bills carry a minus, while the
 * income and expense views show their own side unsigned.
 */
package com.dornemex.youshang.android.scm.ui.report.capitalac;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.report.capitalac.CapitalacItem;
import com.dornemex.youshang.android.scm.model.report.capitalac.CapitalacType;

import java.math.BigDecimal;
import java.util.List;

public class CapitalacAdapter extends BaseAdapter {
	private Context context;
	private List<CapitalacItem> items;
	/**
	 * Null until setType is called; while null, none of the branches in getView set the amount
	 * text.
	 */
	private CapitalacType type;

	public CapitalacAdapter(Context context, List<CapitalacItem> list) {
		this.context = context;
		this.items = list;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setType(CapitalacType type) {
		this.type = type;
	}

	/**
	 * Swaps in the given list reference without copying and redraws at once.
	 */
	public void setItems(List<CapitalacItem> list) {
		this.items = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_capital_account_item, null);
			holder.tvBillType = (TextView) convertView.findViewById(R.id.tv_capital_account_billType);
			holder.tvBuName = (TextView) convertView.findViewById(R.id.tv_capital_account_buName);
			holder.tvBillNo = (TextView) convertView.findViewById(R.id.tv_capital_account_billNo);
			holder.tvIncome = (TextView) convertView.findViewById(R.id.tv_capital_account_income_expenditure);
			holder.tvAccountName = (TextView) convertView.findViewById(R.id.tv_capital_account_accountName);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_capital_account_date);
			holder.rlDateTitle = (RelativeLayout) convertView.findViewById(R.id.rl_capital_account_date_title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (items.size() != 0) {
			holder.tvBillType.setText(items.get(position).getBillType());
			holder.tvBuName.setText(items.get(position).getBuName());
			holder.tvBillNo.setText(items.get(position).getBillNo());
			if (type == CapitalacType.Bill_All) {
				// Sales amounts keep their sign: a negative income such as -50 is shown as "-￥"
				// followed by the formatted 50.
				if ("SALE".equals(items.get(position).getBillTypeNo())) { // 销售
					if (DecimalUtils.signum(items.get(position).getIncome()) >= 0) {
						holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getIncome())));
					} else {
						holder.tvIncome.setText("-￥" + (DecimalUtils.formatGrouped(items.get(position).getIncome().abs())));
					}
				} else if ("Receipt".equals(items.get(position).getBillTypeNo())) { // 收款
					holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getIncome())));
				} else if ("QTSR".equals(items.get(position).getBillTypeNo())) { // 其他收入
					holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getIncome())));
				} else if ("PUR".equals(items.get(position).getBillTypeNo())) { // 采购
					if (DecimalUtils.signum(items.get(position).getExpenditure()) >= 0) {
						holder.tvIncome.setText("-￥" + (DecimalUtils.formatGrouped(items.get(position).getExpenditure())));
					} else {
						holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getExpenditure().abs())));
					}
				} else if ("PAYMENT".equals(items.get(position).getBillTypeNo())) { // 付款
					holder.tvIncome.setText("-￥" + (DecimalUtils.formatGrouped(items.get(position).getExpenditure())));
				} else if ("QTZC".equals(items.get(position).getBillTypeNo())) { // 其他支出
					holder.tvIncome.setText("-￥" + (DecimalUtils.formatGrouped(items.get(position).getExpenditure())));
				} else if ("ZJZZ".equals(items.get(position).getBillTypeNo())) { // 资金转账
					if (items.get(position).getIncome().compareTo(BigDecimal.ZERO) != 0) {
						holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getIncome())));
					} else {
						holder.tvIncome.setText("-￥" + (DecimalUtils.formatGrouped(items.get(position).getExpenditure())));
					}
				} else if ("".equals(items.get(position).getBillTypeNo())) { // 期初余额
					holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getBalance())));
				}
			} else if (type == CapitalacType.Bill_In) {
				if ("SALE".equals(items.get(position).getBillTypeNo())) { // 销售
					if (DecimalUtils.signum(items.get(position).getIncome()) >= 0) {
						holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getIncome())));
					} else {
						holder.tvIncome.setText("-￥" + (DecimalUtils.formatGrouped(items.get(position).getIncome().abs())));
					}
				} else if ("Receipt".equals(items.get(position).getBillTypeNo())) { // 收款
					holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getIncome())));
				} else if ("QTSR".equals(items.get(position).getBillTypeNo())) { // 其他收入
					holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getIncome())));
				} else if ("ZJZZ".equals(items.get(position).getBillTypeNo())) { // 资金转账
					holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getIncome())));
				} else if ("".equals(items.get(position).getBillTypeNo())) { // 期初余额
					holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getBalance())));
				}
			} else if (type == CapitalacType.Bill_Ex) {
				if ("PUR".equals(items.get(position).getBillTypeNo())) { // 采购
					if (DecimalUtils.signum(items.get(position).getExpenditure()) >= 0) {
						holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getExpenditure())));
					} else {
						holder.tvIncome.setText("-￥" + (DecimalUtils.formatGrouped(items.get(position).getExpenditure().abs())));
					}
				} else if ("PAYMENT".equals(items.get(position).getBillTypeNo())) { // 付款
					holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getExpenditure())));
				} else if ("QTZC".equals(items.get(position).getBillTypeNo())) { // 其他支出
					holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getExpenditure())));
				} else if ("ZJZZ".equals(items.get(position).getBillTypeNo())) { // 资金转账
					holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getExpenditure())));
				} else if ("".equals(items.get(position).getBillTypeNo())) { // 期初余额
					holder.tvIncome.setText("￥" + (DecimalUtils.formatGrouped(items.get(position).getBalance())));
				}
			}

			holder.tvAccountName.setText(items.get(position).getAccountName());
			holder.tvDate.setText(items.get(position).getDate());
			// Visibility is set on every bind in both directions because a recycled view may still
			// carry the header state of an earlier row.
			if (items.get(position).isShowDate()) {
				holder.rlDateTitle.setVisibility(View.VISIBLE);
			} else {
				holder.rlDateTitle.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tvBillType;
		private TextView tvBuName;
		private TextView tvBillNo;
		private TextView tvIncome;
		private TextView tvAccountName;
		private TextView tvDate;
		private RelativeLayout rlDateTitle;
	}

}
