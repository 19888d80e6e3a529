/*
 * Binds InvEntrySo rows into the product list holders. The item line shows the product name and
 * spec; the secondary block shows SKU name, quantity with unit, location, and a price and total
 * whose tax treatment follows the business configuration. Under the type-two service, a user
 * rights check can hide the second line.
 */
package com.dornemex.youshang.android.scm.ui.invso;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.ui.bill.ProductListView;

import java.math.BigDecimal;

public class BillProductView extends ProductListView<InvEntrySo> {
    public BillProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindItemHolder(ProductListView<InvEntrySo>.ProductItemHolder holder, InvEntrySo entry, int position) {
        Inventory product = entry.getProduct();
        // Without a product the name text is left as it was. A spec is appended after an
        // underscore, so name "Bolt" with spec "M6" shows "Bolt_M6".
        if (product != null) {
            holder.productNameText.setText(product.getName() + (TextUtils.isEmpty(product.getSpec()) ? "" : "_" + product.getSpec()));
        }
    }

    @Override
    public void bindSecondaryHolder(final ProductListView<InvEntrySo>.ProductSecondaryHolder holder, InvEntrySo entry, int position) {
        // The second line is hidden only under the type-two service when the rights check with
        // AMOUNT and OUTAMOUNT fails.
        if (ServiceHelper.isTypeTwoService()) {
            if (!UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
                holder.line2Layout.setVisibility(GONE);
            }
        }
        // SKU名称
        if (TextUtils.isEmpty(entry.getSkuName())) {
            holder.titleText.setVisibility(GONE);
        } else {
            holder.titleText.setText(entry.getSkuName());
        }
        BigDecimal qty = entry.getQty();
        // The unit name follows the rounded quantity with no separator, and a missing unit adds
        // nothing.
        holder.leftTopText.setText(getContext().getString(R.string.qty_2, DecimalUtils.roundDecimal(qty).toPlainString() + (entry.getUnit() == null ? "" : entry.getUnit().getName())));

        // 设置条目上的仓库信息
        holder.rightTopText.setText(getContext().getString(R.string.location_2, StringUtil.toDisplayText(entry.getLocationName())));

        // 设置条目上的价格信息
        if (BusinessConfig.getInstance().isProductPriceContainTax()) {
            // Prices configured as tax-inclusive show the tax price and tax amount; the else
            // branch shows the price and amount without tax.
            holder.leftBottomText.setText(getContext().getString(R.string.tax_price_2, DecimalUtils
                    .roundDecimal(entry.getTaxPrice()).toPlainString()));
            holder.rightBottomText.setText(getContext().getString(R.string.sum_2, DecimalUtils
                    .formatAmount(entry.getTaxAmount())));
        } else {
            holder.leftBottomText.setText(getContext().getString(R.string.price_2, DecimalUtils
                    .roundDecimal(entry.getPrice()).toPlainString()));
            holder.rightBottomText.setText(getContext().getString(R.string.sum_2, DecimalUtils
                    .formatAmount(entry.getAmount())));
        }
    }

}
