/*
 * Renders the sale line items of a bill in a product list. Each item has a primary row with the
 * product name, joined to its spec by an underscore. It also has a secondary row with the SKU,
 * quantity with unit, location, and a price and sum. Whether that price and sum are tax-inclusive
 * or tax-exclusive depends on the business configuration. Under a type-two service, a user without
 * the AMOUNT/OUTAMOUNT right does not see the second line of figures.
 */
package com.dornemex.youshang.android.scm.ui.invsa;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.ui.bill.ProductListView;

import java.math.BigDecimal;

public class BillProductView extends ProductListView<InventrySa> {

	public BillProductView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void bindItemHolder(ProductListView<InventrySa>.ProductItemHolder holder, InventrySa item,
			int position) {
		// The name is set only when the item has a product, so a null product leaves the holder's
		// name text unchanged. Example: name Cola with spec 500ml shows Cola_500ml, and an empty
		// spec shows just Cola.
		Inventory invSa = item.getProduct();
		if(invSa != null) {
			holder.productNameText.setText(invSa.getName()
					+ (TextUtils.isEmpty(invSa.getSpec()) ? "" : "_" + invSa.getSpec()));
		}
	}
	
	@Override
	public void bindSecondaryHolder(ProductListView<InventrySa>.ProductSecondaryHolder holder, InventrySa item,
			int position) {
		// 二代收费且无金额权限时，不显示金额
		if (ServiceHelper.isTypeTwoService() && !UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
			holder.line2Layout.setVisibility(View.GONE);
		}
		
		if(TextUtils.isEmpty(item.getSkuName())){
			holder.titleText.setVisibility(View.GONE);
		}else{
			holder.titleText.setText(item.getSkuName());
		}
		BigDecimal qty = item.getQty();
		// A null quantity prints as 0, and the unit name is appended with no separator: quantity 2
		// with unit box gives 2box, and a null unit adds nothing.
		holder.leftTopText.setText(getContext().getString(
				R.string.qty_2, 
				DecimalUtils.nullToZero(qty).toPlainString()
				+ (item.getUnit() == null ? "" : item.getUnit().getName())));
		holder.rightTopText.setText(getContext().getString(
				R.string.location_2,
				StringUtil.nullToEmpty(item.getLocationName())));
		
		// The price-contains-tax flag picks the field pair: tax price with tax amount, or plain
		// price with plain amount. Prices print in plain form with null as zero, while sums go
		// through formatDecimal.
		if(BusinessConfig.getInstance().isProductPriceContainTax()) {
			holder.leftBottomText.setText(getContext().getString(
					R.string.tax_price_2,
					DecimalUtils.nullToZero(item.getTaxPrice()).toPlainString()));
			holder.rightBottomText.setText(getContext().getString(
					R.string.sum_2, DecimalUtils.formatDecimal(item.getTaxAmount())));
		} else {
			holder.leftBottomText.setText(getContext().getString(
					R.string.price_2, 
					DecimalUtils.nullToZero(item.getPrice()).toPlainString()));
			holder.rightBottomText.setText(getContext().getString(
					R.string.sum_2, DecimalUtils.formatDecimal(item.getAmount())));
		}
	}

}
