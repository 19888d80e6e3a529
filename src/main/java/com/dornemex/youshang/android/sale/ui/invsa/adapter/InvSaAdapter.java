/*
 * Binds sales orders to rows of a recycler list. Each row shows an optional date header, the
 * customer name, the order number, the amount and the time, and the adapter's selected position is
 * highlighted. Every visibility, color and background is set on both branches because rows are
 * recycled and would otherwise keep the previous order's look.
 */
package com.dornemex.youshang.android.sale.ui.invsa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.business.invsa.SaleInvSaConverter;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;

public class InvSaAdapter extends BaseRecyclerAdapter<InvSa> {

    public InvSaAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_sale_list;
    }

    @Override
    public void bindItem(ViewHolder viewHolder, int position) {
        final InvSa invsa = items.get(position);
        // Header visibility follows the order's own flag; the date text is filled either way.
        if (invsa.isShowDate()) {
            viewHolder.getView(R.id.layout_date).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.layout_date).setVisibility(View.GONE);
        }
        viewHolder.setText(R.id.text_date, DateUtils.formatDate(invsa.getCreateDate()));
        viewHolder.setText(R.id.text_name, SaleInvSaConverter.getCustomerDisplayName(invsa));
        String returnSymbol = "";
        // Transaction type code 150602 appends the return symbol string to the number and turns it
        // dark red; any other type, or none, keeps the plain number in light grey.
        if (null != invsa.getTransType() && 150602L == invsa.getTransType().longValue()) {
	        returnSymbol = context.getString(R.string.sale_return_symbol);
        }
        viewHolder.setText(R.id.text_num, invsa.getNumber() + returnSymbol);
        if (TextUtils.isEmpty(returnSymbol)) {
            viewHolder.setTextColor(R.id.text_num, context.getResources().getColor(R.color.sale_text_grey_light));
        } else {
            viewHolder.setTextColor(R.id.text_num, context.getResources().getColor(R.color.sale_red_dark));
        }
        viewHolder.setText(R.id.text_money, BigDecimalUtils.formatMoney(invsa.getAmount()))
                .setText(R.id.text_time, DateUtils.formatTime(invsa.getDate()));
        // The selected row gets a flat grey color, and every other row gets the white-gray
        // selector drawable back.
        if (position == getSelectedPosition()) {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.sale_bg_grey));
        } else {
            viewHolder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_bg_white_gray));
        }
    }
}
