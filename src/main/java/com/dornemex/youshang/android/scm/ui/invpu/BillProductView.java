/*
 * Renders InvPuEntry2 rows in a bill's product list. Each row's title shows the product name, and
 * its secondary block shows SKU, quantity, location, price and sum. Which price and sum appear
 * depends on whether the business config treats prices as tax-inclusive. The price line can be
 * hidden by a service-type and user-right check.
 */
package com.dornemex.youshang.android.scm.ui.invpu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.ui.bill.ProductListView;

import java.math.BigDecimal;

public class BillProductView extends ProductListView<InvPuEntry2> {

	public BillProductView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * The title joins name and spec with an underscore, so name "Pen" and spec "Blue" show as
	 * "Pen_Blue". An empty spec shows the name alone. With no inventory, the text is left
	 * untouched.
	 */
	@Override
	public void bindItemHolder(ProductItemHolder itemHolder, InvPuEntry2 t, int pos) {
		Inventory inventory = t.getInventory();
		if (inventory != null) {
			itemHolder.productNameText.setText(inventory.getName() +

					(TextUtils.isEmpty(inventory.getSpec()) ? "" : "_"

							+ inventory.getSpec()));

		}
	}

	@Override
	public void bindSecondaryHolder(ProductSecondaryHolder holder, InvPuEntry2 t,
			int pos) {
		// Only type-two services hide the second line, and only for users lacking the
		// AMOUNT/INAMOUNT right.
		if (ServiceHelper.isTypeTwoService()) {
			if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
				holder.line2Layout.setVisibility(View.GONE);
			}
		}
		if (TextUtils.isEmpty(t.getSkuName())) {
			holder.titleText.setVisibility(View.GONE);
		} else {
			holder.titleText.setText(t.getSkuName());
		}
		BigDecimal qty = t.getQty();
		// Quantity and unit name are concatenated with no space, so qty 3 and unit "box" pass
		// "3box" into the qty_2 format.
		holder.leftTopText.setText(getContext().getString(
				R.string.qty_2,
				DecimalUtils.nullToZero(qty).toPlainString()
						+ (t.getUnit() == null ? "" : t.getUnit().getName())));
		holder.rightTopText.setText(getContext().getString(
				R.string.location_2, StringUtil.nullToEmpty(t.getLocationName())));

		// Tax-inclusive pricing shows the tax price and tax amount, otherwise the plain price and
		// amount, so each row's price and sum always come from the same mode.
		if (BusinessConfig.getInstance().isProductPriceContainTax()) {
			holder.leftBottomText.setText(getContext()
					.getString(
							R.string.tax_price_2,
							DecimalUtils.toBigDecimal(
									t.getTaxPrice()).toPlainString()));
			holder.rightBottomText.setText(getContext().getString(R.string.sum_2,
					DecimalUtils.formatDecimal(t.getTaxAmount())));
		} else {
			holder.leftBottomText.setText(getContext().getString(
					R.string.price_2,
					DecimalUtils.nullToZero(t.getPrice()).toPlainString()));
			holder.rightBottomText.setText(getContext().getString(R.string.sum_2,
					DecimalUtils.formatDecimal(t.getAmount())));
		}
	}
}
