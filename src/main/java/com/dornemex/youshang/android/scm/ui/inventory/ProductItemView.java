package com.dornemex.youshang.android.scm.ui.inventory;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.model.location.LocationInventory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Stock of a product per warehouse on the product detail screen: a line per warehouse with its
 * total quantity, and under it a line per sku when the warehouse holds several.
 */
public class ProductItemView extends LinearLayout {

	public ProductItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void bindData(String unitName, Map<String, List<LocationInventory>> locationMap) {
		removeAllViews();
		if (locationMap == null) {
			return;
		}
		String unit = unitName == null ? "" : unitName;
		for (Map.Entry<String, List<LocationInventory>> entry : locationMap.entrySet()) {
			BigDecimal total = BigDecimal.ZERO;
			for (LocationInventory item : entry.getValue()) {
				if (item.getRemainQty() != null) {
					total = total.add(item.getRemainQty());
				}
			}
			addView(createLine(entry.getKey(), total.toPlainString() + unit, false));
			if (entry.getValue().size() > 1) {
				for (LocationInventory item : entry.getValue()) {
					String name = TextUtils.isEmpty(item.getSkuName()) ? "" : item.getSkuName();
					String qty = item.getRemainQty() == null ? "" : item.getRemainQty().toPlainString();
					addView(createLine(name, qty + unit, true));
				}
			}
		}
	}

	private LinearLayout createLine(String label, String value, boolean indent) {
		Context context = getContext();
		float density = getResources().getDisplayMetrics().density;
		LinearLayout line = new LinearLayout(context);
		line.setOrientation(HORIZONTAL);
		int padding = (int) (8 * density);
		line.setPadding(indent ? padding * 3 : padding, padding / 2, padding, padding / 2);

		TextView labelText = new TextView(context);
		labelText.setText(label);
		line.addView(labelText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		TextView valueText = new TextView(context);
		valueText.setText(value);
		valueText.setGravity(Gravity.END);
		line.addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return line;
	}
}
