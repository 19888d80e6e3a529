/*
 * Lets a bill's products be chosen from the product list, keeping the selection in an ordered map
 * keyed by Long that comes in through the intent and goes back as the result. A tap hands the
 * row's item to the processing thread. There the local Inventory record is looked up by product
 * and SKU id, falling back to the product id alone. If a record is found and it is not a warranty
 * product, the UI thread opens ProductSelectDialog on the shared map. The dialog reports changes
 * through the UI handler, so the count line refreshes.
 */
package com.dornemex.youshang.android.scm.ui.inventory.query;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.product.ProductItem;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.ui.inventory.ProductSelectDialog;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.view.sortview.SortModel;
import com.zxing.activity.CaptureActivity;

/**
 * Picks the products of a bill. The bill's current selection comes in as "productMap" (with the
 * bill type in "BILL_TYPE" and the bill's contact in "mContack"); a tap on a product opens the
 * quantity and price dialog, and OK returns the whole selection under "productMap".
 */
public class ProductSelectActivity extends ProductListBaseActivity {

	/** Sent by ProductSelectDialog when a line was added or changed. */
	private static final int MSG_UI_SELECTION_CHANGED = 3601;
	/**
	 * Posted from the processing thread so that the dialog is created on the UI thread.
	 */
	private static final int MSG_UI_OPEN_DIALOG = 3602;
	/**
	 * Handled on the processing thread because it reads the local database.
	 */
	private static final int MSG_PROC_LOAD_PRODUCT = 3603;

	/**
	 * Never null once onCreate has run: it is either the caller's map or a new empty one.
	 * ProductSelectDialog receives the same object and edits it.
	 */
	private OrderHashMap<Long, ProductSelected> selectedMap;
	/**
	 * Forwarded to the dialog; stays null when the caller sent no contact.
	 */
	private Contack contact;
	private TextView countText;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			selectedMap = (OrderHashMap<Long, ProductSelected>) extras.getSerializable("productMap");
			contact = (Contack) extras.getSerializable("mContack");
		}
		// refreshCount reads the map without a null check, so an empty map is created when the
		// caller sent none.
		if (selectedMap == null) {
			selectedMap = new OrderHashMap<Long, ProductSelected>();
		}
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.product_select_title);
		// Runs after super.onCreate, since it needs countText as well as selectedMap.
		refreshCount();
	}

	@Override
	protected int getContentLayoutResId() {
		return R.layout.activity_product_select;
	}

	@Override
	protected void initView() {
		super.initView();
		countText = (TextView) findView(R.id.tv_product_select_count);
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
		imgScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getContext(), CaptureActivity.class), REQUEST_TOSCAN);
			}
		});
		((Button) findView(R.id.btn_product_select_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// The map the dialog edited is returned whole, so the result holds the lines
				// passed in as well as the new ones.
				bundle.putSerializable("productMap", selectedMap);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void onProductItemClick(int position) {
		// Ignores positions outside the current list, e.g. after a search has shortened it.
		if (position < 0 || position >= getDatas().size()) {
			return;
		}
		SortModel model = getDatas().get(position);
		// Only the row's item is passed; the database lookup happens off the UI thread.
		Message msg = getProcHandler().obtainMessage(MSG_PROC_LOAD_PRODUCT, model.getObj());
		getProcHandler().sendMessage(msg);
	}

	@Override
	protected boolean procHandlerCallback(Message msg) {
		if (msg.what == MSG_PROC_LOAD_PRODUCT) {
			// The list shows the cloud's items; the dialog works on the local product.
			ProductItem item = (ProductItem) msg.obj;
			InventoryBusiness inventoryBiz = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
			Inventory inventory = null;
			try {
				// When no record matches the product and SKU pair, the product id alone is tried.
				inventory = inventoryBiz.findByFidWithSku(item.getInvId(), item.getSkuId());
				if (inventory == null) {
					inventory = inventoryBiz.findFullByFid(item.getInvId());
				}
			} catch (YSException e) {
				// A lookup error is handled like a missing record: inventory stays null and the
				// not-synced toast shows.
				e.printStackTrace();
			}
			if (inventory == null) {
				showToastOnUiThread(getString(R.string.product_select_not_synced));
			} else if (inventory.getIsWarranty() == 1) {
				showToastOnUiThread(getString(R.string.not_support_warranty_product_select));
			} else {
				getUiHandler().sendMessage(getUiHandler().obtainMessage(MSG_UI_OPEN_DIALOG, inventory));
			}
			// Returning true keeps the base class from handling this message as well.
			return true;
		}
		return super.procHandlerCallback(msg);
	}

	@Override
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {
		case MSG_UI_SELECTION_CHANGED:
			refreshCount();
			return true;
		case MSG_UI_OPEN_DIALOG:
			showProductDialog((Inventory) msg.obj);
			return true;
		default:
			return super.uiHandlerCallback(msg);
		}
	}

	private void showProductDialog(Inventory inventory) {
		// Out bills get their cost from the server, so they are picked without price and amount.
		boolean showPrice = !"INVOI_OUT".equals(billType);
		ProductSelectDialog dialog = new ProductSelectDialog(this);
		dialog.setupProductDialog(getUiHandler(), getUiHandler(), billType, selectedMap, currentLocation,
				inventory, null, null, contact, true, true, showPrice, showPrice,
				null, null, null, null, false);
		dialog.show();
	}

	private void refreshCount() {
		int lines = 0;
		// Counts products and their lines, e.g. two products with 3 and 1 info entries give "2"
		// products and "4" lines.
		for (Long key : selectedMap.keyList()) {
			lines += selectedMap.get(key).getInfoList().size();
		}
		countText.setText(getString(R.string.product_select_count, selectedMap.keyList().size(), lines));
	}
}
