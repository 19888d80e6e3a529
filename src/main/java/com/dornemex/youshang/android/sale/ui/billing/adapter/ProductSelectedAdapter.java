/*
 * Shows sale lines as rows with the product name and optional SKU, tax-inclusive unit price,
 * quantity with unit, and line total. A discount strip appears when the computed discount is
 * positive, and a gift tag appears for gift lines. setHighlighted switches every row's quantity
 * colour between red and grey and rebinds all rows.
 */
package com.dornemex.youshang.android.sale.ui.billing.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.promotion.PromotionUtils;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;

import java.math.BigDecimal;

public class ProductSelectedAdapter extends BaseRecyclerAdapter<InventrySa> {

    private boolean highlighted = false;

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        notifyDataSetChanged();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sale_product_selected;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        final InventrySa sa = items.get(position);
        if (sa.getProduct() != null) {
            // Joins the product name and SKU name with two spaces; a line with no product shows an
            // empty name.
            StringBuffer text = new StringBuffer();
            text.append(sa.getProduct().getName());
            if (!TextUtils.isEmpty(sa.getSkuName())) {
                text.append("  ").append(sa.getSkuName());
            }
            holder.setText(R.id.text_name, text.toString());
        } else {
            holder.setText(R.id.text_name, "");
        }

        // The line total is quantity times tax-inclusive price, e.g. 3 × 10.00 = 30.00.
        BigDecimal preTaxTotal = DecimalUtils.multiply2(sa.getQty(), sa.getTaxPrice());
        holder.setText(R.id.text_price, BigDecimalUtils.formatMoney(sa.getTaxPrice()))
                .setText(R.id.text_num, BigDecimalUtils.formatAmount(sa.getQty()) + (sa.getUnit() != null ? " " + sa.getUnit().getName() : ""))
                .setText(R.id.text_single_calculate, BigDecimalUtils.formatMoney(preTaxTotal));

        // The per-unit discount is taxPrice × (100 − disRate) / 100 at scale 10. For example, a
        // price of 20 with disRate 90 gives 20 × 10 / 100 = 2; disRate 100 gives 0, which hides
        // the strip.
        BigDecimal discount = DecimalUtils.divideWithScale(DecimalUtils.multiply2(sa.getTaxPrice(), DecimalUtils.subtract2(AppConstants.HUNDRED, sa.getDisRate())), AppConstants.HUNDRED, 10);
        if (discount.compareTo(BigDecimal.ZERO) > 0) {
            holder.getView(R.id.layout_coupon).setVisibility(View.VISIBLE);
            BigDecimal price = discount;
            // A positive discount type replaces the rate-based amount with taxPrice − salePrice,
            // e.g. 20 − 17 = 3. This is reached only when the rate-based discount is already
            // positive.
            if (sa.getDiscounttype() > 0) {
                price = DecimalUtils.subtract2(sa.getTaxPrice(), sa.getSalePrice());
            }
            holder.setText(R.id.text_price_coupon, "-" + BigDecimalUtils.formatMoney(price));
            // The line discount is the per-unit discount times quantity, e.g. 3 × 2 = 6, shown as
            // "-6.00" after formatting.
            holder.setText(R.id.text_single_calculate_coupon, "-" + BigDecimalUtils.formatMoney(DecimalUtils.multiply2(price, sa.getQty())));
            // 优惠名称
            holder.setText(R.id.text_price_coupon_name, PromotionUtils.promotionTypeName(sa.getDisRateType()));
        } else {
            holder.getView(R.id.layout_coupon).setVisibility(View.GONE);
        }

        // Only an isgift value of exactly 1 shows the gift tag.
        if (sa.getIsgift() == 1) {
            holder.getView(R.id.text_gift).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.text_gift).setVisibility(View.GONE);
        }

        // Both branches set a colour so that recycled rows do not keep the previous highlight
        // state.
        if (highlighted) {
            ((TextView) holder.getView(R.id.text_num))
                    .setTextColor(YSApplication.getAppContext().getResources().getColor(R.color.sale_red_dark));
        } else {
            ((TextView) holder.getView(R.id.text_num))
                    .setTextColor(YSApplication.getAppContext().getResources().getColor(R.color.sale_text_grey_dark));
        }
    }
}
