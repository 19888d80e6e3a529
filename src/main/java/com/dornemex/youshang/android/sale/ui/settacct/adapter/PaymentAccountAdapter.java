/*
 * Shows the payment entries already added to a sale, one row each with currency, formatted amount
 * and an account name carrying a pay-mode suffix. A tap on a row's delete control is passed back
 * through the listener given at construction, identified by the entry's account id.
 */
package com.dornemex.youshang.android.sale.ui.settacct.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.sale.ui.settacct.PayWayDialog.OnPayWaySelectedListener;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

public class PaymentAccountAdapter extends BaseRecyclerAdapter<SettleEntry> {
	
	/**
	 * May be null; the delete click then does nothing.
	 */
	private OnPayWaySelectedListener listener;

	public PaymentAccountAdapter(Context context, OnPayWaySelectedListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_sale_pay_way;
	}

	@Override
	protected void bindItem(ViewHolder holder, int position) {
		final SettleEntry entry = items.get(position);
		String name = entry.getAccount();
		
		// An empty or null currency is shown as the default currency label instead of a blank
		// cell.
		holder.setText(R.id.text_acct_currency, TextUtils.isEmpty(entry.getCur()) ? "人民币" : entry.getCur());
		holder.setText(R.id.text_acct_amount, "￥" + DecimalUtils.formatMoney(entry.getPayment()));
		
		// The suffix depends on the settlement code. Weixin and Alipay get the online or
		// manual-input suffix according to isOnlinePay(). Chinaums always gets the online suffix.
		// Any other code shows the bare account name.
		if("Weixin".equals(entry.getSettlement()) || "Alipay".equals(entry.getSettlement())){
			if(entry.isOnlinePay()){
				name = name + context.getResources().getString(R.string.sale_pay_by_online);
			}else{
				name = name + context.getResources().getString(R.string.sale_pay_by_input);
			}
		}else if("Chinaums".equals(entry.getSettlement())){
			name = name + context.getResources().getString(R.string.sale_pay_by_online);
		}
		holder.setText(R.id.text_acct_name, name);
		
		// The click handler captures this row's entry, so it reports that entry's account id even
		// if the list changes later. It reports the id through onPayWaySelected, not a separate
		// delete callback.
		holder.getTextView(R.id.text_acct_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onPayWaySelected(entry.getAccId());
				}
			}
		});
	}

}
