/*
 * Binds each settlement account in the adapter's list to one row, showing its name, a selected
 * highlight taken from the account's select flag, and an icon chosen by matching the account's
 * number against a fixed set of codes.
 */
package com.dornemex.youshang.android.sale.ui.settacct.adapter;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;

//结算账户适配器
public class AccountPayWayAdapter extends
		BaseRecyclerAdapter<SettAcct> {
	
	@Override
	protected int getItemLayoutId() {
		return R.layout.item_sale_account_pay_way;
	}

	@Override
	protected void bindItem(ViewHolder holder, int position) {
		SettAcct settAcct = items.get(position);
		holder.setText(R.id.txt_pay_account, settAcct.getName());
		// Both branches set the selected state explicitly because a row view may be reused for
		// another account; setting only the true case would leave a stale highlight on a reused
		// row.
		if(settAcct.isSelect()) {
			holder.getView(R.id.linear_pay_account).setSelected(true);
		}else{
			holder.getView(R.id.linear_pay_account).setSelected(false);
		}
		
		// Comparing from the literal side means a null number does not throw and falls to the
		// generic payment icon. For example, "Weixin" gets the wechat icon, while an unmatched
		// code such as "Card" gets the generic one.
		if( "Cash".equals(settAcct.getNumber())){//现金
			holder.getImageView(R.id.img_pay_account).setImageResource(R.drawable.selector_icon_cash);
		}else if("Chinaums".equals(settAcct.getNumber())){//刷卡
			holder.getImageView(R.id.img_pay_account).setImageResource(R.drawable.selector_icon_bank);
		}else if("Weixin".equals(settAcct.getNumber())){//微信
			holder.getImageView(R.id.img_pay_account).setImageResource(R.drawable.selector_icon_wechat);
		}else if("Alipay".equals(settAcct.getNumber())){//支付宝
			holder.getImageView(R.id.img_pay_account).setImageResource(R.drawable.selector_icon_alipay);
		}else if("MemberCard".equals(settAcct.getNumber())){//储值卡
			holder.getImageView(R.id.img_pay_account).setImageResource(R.drawable.selector_icon_member);
		}else{//其他
			holder.getImageView(R.id.img_pay_account).setImageResource(R.drawable.selector_icon_payment);
		}
	}
}
