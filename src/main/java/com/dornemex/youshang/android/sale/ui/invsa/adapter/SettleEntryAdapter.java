/*
 * Binds each settlement entry to one text row reading the account, " : " and the payment formatted
 * by formatQuantity; an account "Cash" paying 20 reads "Cash : " followed by the formatted 20.
 */
package com.dornemex.youshang.android.sale.ui.invsa.adapter;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

public class SettleEntryAdapter extends BaseRecyclerAdapter<SettleEntry>{
    @Override
    public int getItemLayoutId() {
        return R.layout.item_sale_detail_account;
    }

    @Override
    public void bindItem(ViewHolder viewHolder, int position) {
        final SettleEntry settleEntry = items.get(position);
        viewHolder.setText(R.id.text_view, settleEntry.getAccount()+" : "+BigDecimalUtils.formatQuantity(settleEntry.getPayment()));
    }
}
