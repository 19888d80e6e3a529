/*
 * Renders bill entry lines (InvPoEntry2) by filling the item and secondary holders supplied by
 * ProductListView. bindItemHolder shows the product name joined with its spec. bindSecondaryHolder
 * shows the SKU, the quantity with its unit, the location, and a price with its sum. It picks
 * tax-inclusive or plain figures from the global BusinessConfig setting, and hides the second line
 * layout when right control denies the amount right.
 */
package com.dornemex.youshang.android.scm.ui.invpo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dornemex.sdk.common.util.DecimalUtil;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invpo.InvPoEntry2;
import com.dornemex.youshang.android.scm.ui.bill.ProductListView;

import java.math.BigDecimal;

/**
 * 单据商品列表对象
 */
public class BillProductView extends ProductListView<InvPoEntry2> {

    public BillProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindItemHolder(ProductListView<InvPoEntry2>.ProductItemHolder holder, InvPoEntry2 data, int position) {
        Inventory inv = data.getInventory();
        if (inv != null) {
            // Name and spec are joined with an underscore, so "Bolt" and "M6" give "Bolt_M6"; an
            // empty spec gives just the name. When the inventory is null, the name text is not
            // touched.
            holder.productNameText.setText(inv.getName() + (TextUtils.isEmpty(inv.getSpec()) ? "" : "_" + inv.getSpec()));
        }
    }

    @Override
    public void bindSecondaryHolder(ProductListView<InvPoEntry2>.ProductSecondaryHolder holder, InvPoEntry2 data, int position) {
        // The second line is hidden only when service right control is on and the user lacks the
        // "AMOUNT"/"INAMOUNT" right.
        if (ServiceHelper.isRightControlEnabled() && !UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
            holder.line2Layout.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(data.getSkuName())) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setText(data.getSkuName());
        }
        BigDecimal qty = data.getQty();
        // The unit name follows the formatted quantity directly and is empty when there is no
        // unit. The joined text fills the qty_2 format string.
        holder.leftTopText.setText(getContext().getString(R.string.qty_2, DecimalUtil.formatDecimal(qty).toPlainString() + (data.getUnit() == null ? "" : data.getUnit().getName())));
        holder.rightTopText.setText(getContext().getString(R.string.location_2, StringUtil.nullToEmpty(data.getLocationName())));
        // With the tax-inclusive setting, the tax price and tax amount are shown, both through
        // formatAmount. Otherwise the plain price goes through formatDecimal and the plain amount
        // through formatAmount.
        if (BusinessConfig.getInstance().isProductPriceContainTax()) {
            holder.leftBottomText.setText(getContext().getString(R.string.tax_price_2, DecimalUtil.formatAmount(DecimalUtils.toBigDecimal(data.getTaxPrice())).toPlainString()));
            holder.rightBottomText.setText(getContext().getString(R.string.sum_2, DecimalUtil.formatAmount(data.getTaxAmount())));
        } else {
            holder.leftBottomText.setText(getContext().getString(R.string.price_2, DecimalUtil.formatDecimal(data.getPrice()).toPlainString()));
            holder.rightBottomText.setText(getContext().getString(R.string.sum_2, DecimalUtil.formatAmount(data.getAmount())));
        }

    }
}
