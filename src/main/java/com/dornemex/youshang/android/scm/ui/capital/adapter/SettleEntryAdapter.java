/*
 * Binds settlement entries into a recycler list, each row showing an account and its payment
 * amount.
 */
package com.dornemex.youshang.android.scm.ui.capital.adapter;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

public class SettleEntryAdapter extends BaseRecyclerAdapter<SettleEntry> {
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_select_account_detail;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        // items comes from BaseRecyclerAdapter. The payment is formatted with
        // DecimalUtils.formatMoney, while the account value is set as is.
        SettleEntry entry = items.get(position);
        holder.setText(R.id.txt_account_name, entry.getAccount());
        holder.setText(R.id.txt_account_amount, DecimalUtils.formatMoney(entry.getPayment()));
    }
}
