/*
 * Builds one inflated row per LocationInventory, filling its name, quantity, cost and amount, and
 * in edit mode keeps each object updated as the user types. Each keystroke parses the field,
 * stores the value on the item, recomputes the amount from quantity and cost, and reshows it. The
 * caller's list objects are changed in place, so reading them back after editing gives the typed
 * values.
 */
package com.dornemex.youshang.android.scm.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.location.LocationInventory;

import java.math.BigDecimal;
import java.util.List;

/**
 * Opening stock of a product, one row per warehouse: quantity and unit cost, and the amount
 * they make. In edit mode the typed values go straight into the rows' LocationInventory objects.
 */
public class LocationInitView extends LinearLayout {

	public LocationInitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setData(Context context, List<LocationInventory> list, boolean isEdit) {
		// Clearing first lets setData be called again to replace the rows; a null list leaves the
		// view empty.
		removeAllViews();
		if (list == null) {
			return;
		}
		for (LocationInventory item : list) {
			addView(createRow(context, item, isEdit));
		}
	}

	private View createRow(Context context, final LocationInventory item, boolean isEdit) {
		// With attachToRoot false the parent only supplies the row's layout params; setData adds
		// the row afterwards.
		View row = LayoutInflater.from(context).inflate(R.layout.view_location_init_item, this, false);
		TextView nameText = (TextView) row.findViewById(R.id.tv_location_init_name);
		EditText qtyEdit = (EditText) row.findViewById(R.id.et_location_init_qty);
		EditText costEdit = (EditText) row.findViewById(R.id.et_location_init_cost);
		final TextView amountText = (TextView) row.findViewById(R.id.tv_location_init_amount);

		nameText.setText(item.getLocationName());
		// toPlainString shows a value such as 1E+3 as 1000 in the field.
		qtyEdit.setText(item.getInitQty() == null ? "" : item.getInitQty().toPlainString());
		costEdit.setText(item.getInitCost() == null ? "" : item.getInitCost().toPlainString());
		showAmount(context, amountText, item);
		qtyEdit.setEnabled(isEdit);
		costEdit.setEnabled(isEdit);

		// The watchers are added only after the fields were filled, so the initial text does not
		// write back into the item.
		qtyEdit.addTextChangedListener(new ValueWatcher() {
			@Override
			void onValue(BigDecimal value) {
				item.setInitQty(value);
				updateAmount(item);
				showAmount(getContext(), amountText, item);
			}
		});
		costEdit.addTextChangedListener(new ValueWatcher() {
			@Override
			void onValue(BigDecimal value) {
				item.setInitCost(value);
				updateAmount(item);
				showAmount(getContext(), amountText, item);
			}
		});
		return row;
	}

	/**
	 * Amount = quantity x unit cost; without both it is unknown.
	 */
	private static void updateAmount(LocationInventory item) {
		if (item.getInitQty() != null && item.getInitCost() != null) {
			// For example 3 times 2.50 gives 7.50, since BigDecimal multiplication adds the
			// scales.
			item.setInitAmount(item.getInitQty().multiply(item.getInitCost()));
		} else {
			item.setInitAmount(null);
		}
	}

	private static void showAmount(Context context, TextView amountText, LocationInventory item) {
		// An unknown amount is shown as the format string with an empty value.
		amountText.setText(context.getString(R.string.location_init_amount,
				item.getInitAmount() == null ? "" : item.getInitAmount().toPlainString()));
	}

	/**
	 * Reports the typed number, or null for an empty or unreadable field.
	 */
	private abstract static class ValueWatcher implements TextWatcher {

		abstract void onValue(BigDecimal value);

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			BigDecimal value = null;
			// An empty field gives null without parsing; text that is not a number, such as a lone
			// "-" while typing a negative, also gives null, which clears the stored value and the
			// amount.
			if (!TextUtils.isEmpty(s)) {
				try {
					value = new BigDecimal(s.toString());
				} catch (NumberFormatException e) {
					value = null;
				}
			}
			onValue(value);
		}
	}
}
