/*
 * Binds each fund account row to its name and a money-formatted amount, and fills a blank name
 * with "0" when the list holds a null entry.
 */
package com.dornemex.youshang.android.sale.ui.fundaccount;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.model.fund.SaleFundAccount;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;

public class SaleFundAccountAdapter extends BaseRecyclerAdapter<SaleFundAccount> {

    @Override
    protected int getItemLayoutId() {
        return R.layout.sale_view_account_item;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        SaleFundAccount fundAccount = items.get(position);
        if (fundAccount != null) {
            holder.setText(R.id.txt_account_name, fundAccount.getGroupAccountName());
            // The amount goes through DecimalUtils.formatMoney, while the null fallback below
            // writes a plain "0" without that formatting.
            holder.setText(R.id.txt_account_amount, DecimalUtils.formatMoney(fundAccount.getGroupAmount()));
        } else {
            holder.setText(R.id.txt_account_name, "");
            holder.setText(R.id.txt_account_amount, "0");
        }
    }
}
