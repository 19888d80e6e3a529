/*
 * Binds a sale's item lines to detail rows. Each row shows the name with its SKU, the tax price,
 * the quantity with its unit and the line subtotal, plus a discount row when the line's discount
 * rate is below 100. Amounts are computed with the DecimalUtils helpers and shown through the
 * BigDecimalUtils formatters.
 */
package com.dornemex.youshang.android.sale.ui.invsa.adapter;

import android.text.TextUtils;
import android.view.View;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;

import java.math.BigDecimal;

public class InventrySaAdapter extends BaseRecyclerAdapter<InventrySa> {
    @Override
    public int getItemLayoutId() {
        return R.layout.item_sale_detail;
    }

    @Override
    public void bindItem(ViewHolder viewHolder, int position) {
        final InventrySa salePlan = items.get(position);
        StringBuffer sb = new StringBuffer();
        if (salePlan.getProduct() != null) {
            sb.append(salePlan.getProduct().getName());
            if (!TextUtils.isEmpty(salePlan.getSkuName())) {
                sb.append("  ").append(salePlan.getSkuName());
            }
            viewHolder.setText(R.id.text_name, sb.toString());
        } else {
            viewHolder.setText(R.id.text_name, "");
        }
        // The subtotal is quantity times tax price; 3 at 50 gives 150.
        BigDecimal subtotal = DecimalUtils.multiply2(salePlan.getQty(), salePlan.getTaxPrice());
        viewHolder.setText(R.id.text_price, BigDecimalUtils.formatMoney(salePlan.getTaxPrice()))
                .setText(R.id.text_num, BigDecimalUtils.formatAmount(salePlan.getQty()) 
                		+ (salePlan.getUnit()==null?"":" "+salePlan.getUnit().getName()))
                .setText(R.id.text_single_calculate, BigDecimalUtils.formatMoney(subtotal));
        // The discount rate is treated as the percentage kept, so the per-unit discount is tax
        // price times (100 minus rate) divided by 100 at scale 10. With price 50 and rate 80 that
        // is 10, shown as "-" plus the formatted 10, and the line discount is 10 times quantity 3,
        // which is 30. A rate of 100 or more hides the discount row, and the else branch hides it
        // again on reused rows.
        if (DecimalUtils.subtract2(AppConstants.HUNDRED, salePlan.getDisRate()).compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal disPrice = DecimalUtils.divideWithScale(DecimalUtils.multiply2(salePlan.getTaxPrice(), DecimalUtils.subtract2(AppConstants.HUNDRED, salePlan.getDisRate())), AppConstants.HUNDRED, 10);
            viewHolder.getView(R.id.layout_coupon).setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.text_price_coupon, "-" + BigDecimalUtils.formatMoney(disPrice));
            viewHolder.setText(R.id.text_single_calculate_coupon, "-" + BigDecimalUtils.formatMoney(DecimalUtils.multiply2(disPrice, salePlan.getQty())));
        }else {
        	viewHolder.getView(R.id.layout_coupon).setVisibility(View.GONE);
        }
    }
}
