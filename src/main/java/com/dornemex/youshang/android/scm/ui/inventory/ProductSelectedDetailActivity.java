package com.dornemex.youshang.android.scm.ui.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiInvs;
import com.dornemex.youshang.android.scm.model.invpo.InvPoEntry2;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.inventory.invoi.util.InvoiSelectionConverter;
import com.dornemex.youshang.android.scm.ui.invpo.convert.InvPoConverter;
import com.dornemex.youshang.android.scm.ui.invpu.util.InvPuSelectionUtils;
import com.dornemex.youshang.android.scm.ui.invsa.util.InventrySaHelper;
import com.dornemex.youshang.android.scm.ui.invso.convert.InvSoEntryUtils;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of a bill: product, location, sku and unit, with quantity, price, discount rate and
 * remark. In edit mode ("VALUE_MODE_EDIT") saving returns the changed line under
 * "KEY_BILL_ENTRY", and deleting returns "KEY_IS_DELETE"; both carry the line's "KEY_POSITION".
 * The line is one of the bill entry types, chosen by the bill type.
 */
public class ProductSelectedDetailActivity extends BaseFragmentOrmLiteActivity {

	public static final String KEY_BILL_ENTRY = "KEY_BILL_ENTRY";
	public static final String KEY_BILL_TYPE = "KEY_BILL_TYPE";
	public static final String KEY_CONTACT = "KEY_CONTACT";
	public static final String KEY_MODE = "KEY_MODE";
	public static final String KEY_POSITION = "KEY_POSITION";
	public static final String KEY_IS_DELETE = "KEY_IS_DELETE";
	public static final String VALUE_MODE_EDIT = "VALUE_MODE_EDIT";

	private static final BigDecimal HUNDRED = new BigDecimal(100);

	private String billType;
	private boolean editable;
	private int position;
	private ProductSelected selected;
	private ProductSelected.SelectInfo info;

	private EditText qtyEdit;
	private EditText priceEdit;
	private EditText disRateEdit;
	private EditText descEdit;
	private TextView amountText;

	public static void startActivity(Activity activity, Serializable entry, String billType, Contack contact,
			String mode, int position) {
		activity.startActivity(buildIntent(activity, entry, billType, contact, mode, position));
	}

	public static void startActivityForResult(Activity activity, Serializable entry, String billType,
			Contack contact, String mode, int position, int requestCode) {
		activity.startActivityForResult(buildIntent(activity, entry, billType, contact, mode, position),
				requestCode);
	}

	private static Intent buildIntent(Activity activity, Serializable entry, String billType, Contack contact,
			String mode, int position) {
		Intent intent = new Intent(activity, ProductSelectedDetailActivity.class);
		intent.putExtra(KEY_BILL_ENTRY, entry);
		intent.putExtra(KEY_BILL_TYPE, billType);
		intent.putExtra(KEY_CONTACT, contact);
		intent.putExtra(KEY_MODE, mode);
		intent.putExtra(KEY_POSITION, position);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_selected_detail);
		setActionBarTitle(R.string.psd_title);
		billType = getIntent().getStringExtra(KEY_BILL_TYPE);
		editable = VALUE_MODE_EDIT.equals(getIntent().getStringExtra(KEY_MODE));
		position = getIntent().getIntExtra(KEY_POSITION, -1);
		selected = toSelected(getIntent().getSerializableExtra(KEY_BILL_ENTRY));
		if (selected == null || selected.getInfoList().isEmpty()) {
			finish();
			return;
		}
		info = selected.getInfoList().get(0);
		initView();
		setDefaultValues();
		bindEvents();
	}

	@Override
	protected void initView() {
		qtyEdit = (EditText) findView(R.id.et_psd_qty);
		priceEdit = (EditText) findView(R.id.et_psd_price);
		disRateEdit = (EditText) findView(R.id.et_psd_disrate);
		descEdit = (EditText) findView(R.id.et_psd_desc);
		amountText = (TextView) findView(R.id.tv_psd_amount);
	}

	@Override
	protected void setDefaultValues() {
		((TextView) findView(R.id.tv_psd_name)).setText(selected.getProduct() == null ? ""
				: selected.getProduct().getName());
		((TextView) findView(R.id.tv_psd_location)).setText(getString(R.string.psd_location,
				nullToEmpty(info.getLocationName())));
		((TextView) findView(R.id.tv_psd_sku)).setText(getString(R.string.psd_sku, nullToEmpty(info.getSkuName())));
		((TextView) findView(R.id.tv_psd_unit)).setText(getString(R.string.psd_unit,
				info.getUnit() == null ? "" : nullToEmpty(info.getUnit().getName())));
		qtyEdit.setText(nullToEmpty(info.getSelectCounts()));
		priceEdit.setText(nullToEmpty(info.getSelectPrice()));
		disRateEdit.setText(info.getDisRate() == null ? "0" : info.getDisRate().toPlainString());
		descEdit.setText(nullToEmpty(info.getDesc()));
		amountText.setText(getString(R.string.psd_amount, nullToEmpty(info.getSelectAmount())));

		qtyEdit.setEnabled(editable);
		priceEdit.setEnabled(editable);
		disRateEdit.setEnabled(editable);
		descEdit.setEnabled(editable);
		findView(R.id.btn_psd_delete).setVisibility(editable ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void bindEvents() {
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (editable) {
					amountText.setText(getString(R.string.psd_amount, calcAmount().toPlainString()));
				}
			}
		};
		qtyEdit.addTextChangedListener(watcher);
		priceEdit.addTextChangedListener(watcher);
		disRateEdit.addTextChangedListener(watcher);
		((Button) findView(R.id.btn_psd_delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(KEY_POSITION, position);
				data.putExtra(KEY_IS_DELETE, true);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (editable) {
			MenuItem item = menu.add(MENU_GROUP_ID, MENU_ITEM_SAVE, 0, R.string.save)
					.setIcon(R.drawable.selector_actionbar_save_btn);
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ITEM_SAVE) {
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void save() {
		BigDecimal qty = parse(qtyEdit.getText().toString());
		if (qty.signum() <= 0) {
			showToast(R.string.psd_qty_invalid);
			return;
		}
		BigDecimal price = parse(priceEdit.getText().toString());
		BigDecimal disRate = parse(disRateEdit.getText().toString());
		BigDecimal taxRate = info.getTaxRate() == null ? BigDecimal.ZERO : info.getTaxRate();
		BigDecimal amount = calcAmount();

		info.setSelectCounts(qty.toPlainString());
		info.setSelectPrice(price.toPlainString());
		info.setDisRate(disRate);
		info.setDisAmount(price.multiply(qty).multiply(disRate).divide(HUNDRED, 2, RoundingMode.HALF_UP));
		info.setSelectAmount(amount.toPlainString());
		info.setTax(amount.multiply(taxRate).divide(HUNDRED, 2, RoundingMode.HALF_UP));
		info.setTaxPrice(price.multiply(HUNDRED.add(taxRate)).divide(HUNDRED, 4, RoundingMode.HALF_UP)
				.stripTrailingZeros());
		info.setDesc(descEdit.getText().toString());

		Intent data = new Intent();
		data.putExtra(KEY_POSITION, position);
		data.putExtra(KEY_BILL_ENTRY, fromSelected());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Amount = price x quantity x (100 - discount rate) / 100.
	 */
	private BigDecimal calcAmount() {
		BigDecimal qty = parse(qtyEdit.getText().toString());
		BigDecimal price = parse(priceEdit.getText().toString());
		BigDecimal disRate = parse(disRateEdit.getText().toString());
		return price.multiply(qty).multiply(HUNDRED.subtract(disRate)).divide(HUNDRED, 2, RoundingMode.HALF_UP);
	}

	/**
	 * Turns the bill line into a one-line selection with the converter of its bill type.
	 */
	@SuppressWarnings("unchecked")
	private ProductSelected toSelected(Serializable entry) {
		if (entry == null || billType == null) {
			return null;
		}
		OrderHashMap<Long, ProductSelected> map;
		if (billType.startsWith("SALE_ORDER")) {
			map = InvSoEntryUtils.toSelectedMap(listOf((InvEntrySo) entry));
		} else if (billType.startsWith("SALE")) {
			map = InventrySaHelper.toSelectedMap(listOf((InventrySa) entry));
		} else if (billType.startsWith("PURCHASE_ORDER")) {
			map = InvPoConverter.buildSelectedMap(listOf((InvPoEntry2) entry));
		} else if (billType.startsWith("PURCHASE")) {
			map = InvPuSelectionUtils.toSelectedMap(listOf((InvPuEntry2) entry));
		} else if (billType.startsWith("INVOI")) {
			map = InvoiSelectionConverter.toSelectedMap(listOf((InvoiInvs) entry));
		} else {
			return null;
		}
		return map.keyList().isEmpty() ? null : map.get(map.keyList().get(0));
	}

	/**
	 * Turns the edited selection back into a bill line of the same type.
	 */
	private Serializable fromSelected() {
		OrderHashMap<Long, ProductSelected> map = new OrderHashMap<Long, ProductSelected>();
		map.put(selected.getProduct() == null ? 0L : selected.getProduct().getId(), selected);
		boolean isReturn = billType.endsWith("RETURN");
		if (billType.startsWith("SALE_ORDER")) {
			return InvSoEntryUtils.toInvEntrySoList(map, isReturn).get(0);
		} else if (billType.startsWith("SALE")) {
			return InventrySaHelper.toInventrySaList(map, isReturn).get(0);
		} else if (billType.startsWith("PURCHASE_ORDER")) {
			return InvPoConverter.toInvPoEntries(map, isReturn).get(0);
		} else if (billType.startsWith("PURCHASE")) {
			return InvPuSelectionUtils.toEntries(map, isReturn).get(0);
		}
		return InvoiSelectionConverter.toInvoiInvs(map, "INVOI_IN".equals(billType) ? 0 : 1).get(0);
	}

	private static <E> List<E> listOf(E entry) {
		List<E> list = new ArrayList<E>();
		list.add(entry);
		return list;
	}

	private static BigDecimal parse(String text) {
		if (TextUtils.isEmpty(text)) {
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
