/*
 * Lists the accounts a return is refunded to, each row showing the account name with its payment
 * suffix and the formatted refund amount.
 */
package com.dornemex.youshang.android.sale.ui.settacct.adapter;

import android.content.Context;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctUtils;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

public class ReturnAccountAdapter extends BaseRecyclerAdapter<SettleEntry>{

	
	public ReturnAccountAdapter(Context context) {
		super(context);
	}
	
	@Override
	protected int getItemLayoutId() {
		return R.layout.item_sale_return_account_info;
	}

	@Override
	protected void bindItem(ViewHolder holder, int position) {
		SettleEntry settleEntry = items.get(position);
		// The suffix is built by SettAcctUtils from the settlement code, online trade number and
		// trade type. A full-width colon is appended so the name reads as a label before the
		// amount.
		holder.setText(R.id.text_acct_name, SettAcctUtils.appendPaySuffix(
				settleEntry.getAccount(), settleEntry.getSettlement(),
				settleEntry.getOnlineTradeNo(),
				settleEntry.getTradeType()) + "：");
		holder.setText(R.id.text_acct_amount, DecimalUtils.formatMoney(settleEntry.getPayment()));
	}

}
