/*
 * Shows one product's details. It takes a product from the "product" extra, reloads it from the
 * local database on the processing handler, and for some products also refreshes quantity and
 * image from the cloud. It then draws fields, prices, stock limits, per-location stock and the
 * image on the UI handler. The order in onCreate matters: views are looked up before listeners are
 * bound, and the product and business object exist before loadData posts work. The local reload
 * sets hasDataFill, which gates editing, and a returned edit sets hasEdit, which makes back or
 * home return the updated product with result code 602.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoader.DiskCacheType;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoaderFactory;
import com.dornemex.youshang.android.scm.business.inventory.InventoryApi;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.InventoryConverter;
import com.dornemex.youshang.android.scm.business.inventory.UnitTypeBiz;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;
import com.dornemex.youshang.android.scm.model.location.LocationInventory;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceManageActivity;
import com.dornemex.youshang.android.scm.ui.invsa.util.InventrySaHelper;
import com.dornemex.youshang.android.scm.ui.widget.ExpandLayout;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseFragmentOrmLiteActivity {
	public static final float RATIO_IMG = 0.8333333f;
	private static final String TAG = ProductDetailActivity.class
			.getSimpleName();
	/**
	 * Action that makes UpdateReceiver rerun loadData; the receiver is registered in
	 * setDefaultValues and unregistered in onDestroy.
	 */
	public final static String BROADCAST_INVENTORY_DETAIL_SYNC_FINISH = "broadcast_inventory_detail_sync_finish";
	/**
	 * Request code for the edit screen, matched again in onActivityResult.
	 */
	private final int REQUEST_PRODUCT_EDIT = 99;
	/**
	 * Set only when the edit screen returns OK; when true, leaving through back or home returns
	 * result 602 with the current product.
	 */
	private boolean hasEdit = false;
	private TextView nameTxv;
	private TextView numberTxv;
	private TextView specTxv;
	private TextView cateTxv;
	private TextView barcodeTxv;
	private TextView unitTxv;
	private TextView qtyTxv;
	/**
	 * Shows the product's own quantity at first, then the sum of remaining quantities over its
	 * locations once handleRemainLocation runs.
	 */
	private TextView currentQtyEdt;
	private TextView jinTxv;
	private TextView piTxv;
	private TextView lingTxv;
	private TextView vipTxv;
	private TextView disRate1Txv;
	private TextView disRate2Txv;
	private TextView remarkTxv;
	private ImageView shopImgImgv;
	private ImageView shopImgSnLog;

	private View priceLayout;
	private View inAmountLayout;
	private View outAmountLayout;
	/**
	 * Becomes true after the first local reload; until then the edit menu item does nothing, so
	 * editing never starts from the unreloaded extra.
	 */
	private boolean hasDataFill = false;

	private ScrollView scroll;
	private ExpandLayout expandLayout;
	private LinearLayout initLocationLL;
	/**
	 * Replaced by the local reload and by the edit result; the cloud object only updates the
	 * database, never this field directly.
	 */
	private Inventory currInv;
	private InventoryBusiness invBiz;
	private LinearLayout locationRecordListLnlyt;
	private TextView locationTotalAmount;
	private UpdateReceiver updateReceiver;
	private ProductItemView llProductLocation;

	private View viewInitTotalAmount;
	private View lineCurrentView;
	private LinearLayout ll_product_category_select;
	private View multiUnitPriceLine;
	private TextView tv_price_manage_label;

	/**
	 * The first two codes are handled by procHandlerCallback, the third by uiHandlerCallback,
	 * where arg1 = 1 means location rows are redrawn too.
	 */
	private final int MSG_LOAD_INVENTORY_LOCAL = 1901;
	private final int MSG_GET_QTY_CLOUD = 1902;
	private final int MSG_SHOW_INVENTORY = 1903;

	/**
	 * Holds the views of one inflated init-location row; for type-two service the price part is
	 * hidden when the user lacks the in-amount right.
	 */
	private class SaleItemHolder {
		private View itemView;
		private TextView productNameTxv;
		private TextView countTxv;
		private TextView salePriceTxv;
		private TextView lingPriceTxv;
		private View priceLayout;

		public SaleItemHolder(View layout) {
			this.productNameTxv = (TextView) layout
					.findViewById(R.id.item_sale_bill_productname_txv);
			this.countTxv = (TextView) layout
					.findViewById(R.id.item_sale_bill_count_txv);
			this.salePriceTxv = (TextView) layout
					.findViewById(R.id.item_sale_bill_saleprice_txv);
			this.lingPriceTxv = (TextView) layout
					.findViewById(R.id.item_sale_bill_lingprice_txv);
			this.priceLayout = (View) layout
					.findViewById(R.id.item_sale_bill_price_lnlyt);
			this.itemView = layout;
			
		    if (ServiceHelper.isTypeTwoService()) {
			    if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")){
				   this.priceLayout.setVisibility(View.GONE);
			    }
		    }

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before bindEvents, which sets listeners on its views, and
		// setDefaultValues before loadData, which reads currInv.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		YSApplication.addActivity(this);
		initView();
		setDefaultValues();
		bindEvents();
		loadData();
	}

	@Override
	protected void setDefaultValues() {
		super.setDefaultValues();

		// Reads the product passed by the caller and creates the business object used by the local
		// reload, then starts listening for sync-finish broadcasts.
		Intent preIntent = getIntent();
		Bundle bundle = preIntent.getExtras();
		currInv = (Inventory) bundle.getSerializable("product");
		invBiz = new InventoryBusiness(getHelper());

		updateReceiver = new UpdateReceiver();
		registerReceiver(updateReceiver, new IntentFilter(BROADCAST_INVENTORY_DETAIL_SYNC_FINISH));
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();

		multiUnitPriceLine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// Shown only for multi-unit or SKU products (see displayPrices); opens the
					// price screen for the current product.
					Intent priceIntent = new Intent(getContext(), PriceManageActivity.class);
					priceIntent.putExtra("product", currInv);
					startActivity(priceIntent);
			}
		});

		expandLayout.setOnExpandListener(new ExpandLayout.ExpandListener() {

			@Override
			public void onExpandEnd() {
				// Scrolls by the expanded height so the newly opened content comes into view.
				scroll.smoothScrollBy(0, expandLayout.getHeight());
			}

			@Override
			public void onCollapseEnd() {
			}

		});

		initLocationLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// SKU products have no init-quantity view; a toast replaces the navigation.
				if (InventrySaHelper.hasSkuClass(currInv)) {
					showToastOnUiThread(getString(R.string.tip_not_support_view_init_qty_sku));
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getContext(), LocationInitActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", currInv);
				intent.putExtras(bundle);
				// The init-location screen is opened read-only.
				intent.putExtra("isEdit", false);
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts the local reload before the cloud fetch; a handler runs messages sent without delay in
	 * order, so local data is drawn before the cloud result is applied. Nothing happens when no
	 * product was passed.
	 */
	private void loadData() {
		if (currInv != null) {
			getProcHandler().sendEmptyMessage(MSG_LOAD_INVENTORY_LOCAL);
			getProcHandler().sendEmptyMessage(MSG_GET_QTY_CLOUD);
		}
	}

	private void loadSyncData() {
		// Only products whose data type equals 1 are refreshed from the cloud; others keep their
		// local values.
		if (currInv.getDataType().equals(1)) {
			try {
				InventoryApi invApi = (InventoryApi) BizFactory
						.getRemote(BizType.INVENTORY);
				JSONObject jsonStr = invApi.queryInventoryQtyDetail(
						currInv.getFid(), null, null).getRequiredDataObject();
				Inventory remoteInv = InventoryConverter
						.parseLocationInventories(this.currInv,
								jsonStr);
				// The remote result is used only when it parsed, has a state and that state is not
				// 2.
				if (remoteInv != null && remoteInv.getState() != null
						&& !(2 == (remoteInv.getState()))) {
					// 用云端数据更新本地库存
					try {
						// With local state not 0, only quantity and remote image fields are
						// written; with state 0 the whole remote record, including stock cost, is
						// written.
						if (currInv.getState() != 0) {
							((InventoryBusiness) BizFactory.getDao(BizType.INVENTORY))
									.updateQtyByFid(remoteInv.getFid()+"", remoteInv
											.getQty().toPlainString());
							/** 更新图片api */
							((InventoryBusiness) BizFactory
									.getDao(BizType.INVENTORY))
									.updateRemoteImage(remoteInv.getFid(),
											remoteInv.getImgRemoteTime(),
											remoteInv.getImgRemoteUrl());
						} else {
							((InventoryBusiness) BizFactory.getDao(BizType.INVENTORY)).updateWithStockCost(remoteInv);
						}
					} catch (SQLException e) {
						Logger.errorWithCause(TAG, e.getMessage(), e.getCause());
						ErrorReporter.reportError(e);
					}

					// Re-posts the local reload so the refreshed row is read back and redrawn;
					// this also runs when the database write failed, because that exception is
					// caught above.
					getProcHandler().sendEmptyMessage(
							MSG_LOAD_INVENTORY_LOCAL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Parse failures and service errors are only logged; the screen keeps showing
				// local data.
				Logger.error(TAG, "商品数据解析失败");
			} catch (YSException e) {
				Logger.error(TAG, e.getMessage());
			}
		}
	}

	@Override
	protected void initView() {
		setActionBarTitle("商品详情");

		nameTxv = (TextView) findViewById(R.id.product_detail_name_txv);
		numberTxv = (TextView) findViewById(R.id.product_detail_number_txv);
		specTxv = (TextView) findViewById(R.id.product_detail_spec_txv);
		cateTxv = (TextView) findViewById(R.id.product_detail_category_txv);
		barcodeTxv = (TextView) findViewById(R.id.product_detail_barcode_txv);
		unitTxv = (TextView) findViewById(R.id.product_detail_unit_txv);
		qtyTxv = (TextView) findViewById(R.id.product_detail_kucun_txv);
		currentQtyEdt = (TextView) findViewById(R.id.currentqty_txv);
		jinTxv = (TextView) findViewById(R.id.product_detail_jin_txv);
		piTxv = (TextView) findViewById(R.id.product_detail_pi_txv);
		lingTxv = (TextView) findViewById(R.id.product_detail_ling_txv);
		vipTxv = (TextView) findViewById(R.id.product_detail_vip_txv);
		disRate1Txv = (TextView) findViewById(R.id.product_detail_disrate1_txv);
		disRate2Txv = (TextView) findViewById(R.id.product_detail_disrate2_txv);
		remarkTxv = (TextView) findViewById(R.id.product_detail_remark_txv);
		shopImgImgv = (ImageView) findViewById(R.id.product_detail_shopimage_imgv);
		shopImgSnLog = (ImageView) findViewById(R.id.iv_product_item_sn);
		multiUnitPriceLine = findViewById(R.id.product_detail_prices_manage_lnlyt);
		tv_price_manage_label = (TextView) findViewById(R.id.tv_price_manage_label);
		priceLayout = findViewById(R.id.product_detail_prices_lnlyt);
		inAmountLayout = findViewById(R.id.product_detail_in_lnlyt);
		outAmountLayout = findViewById(R.id.product_detail_out_lnlyt);

		scroll = (ScrollView) findViewById(R.id.product_detail_sroll_sclv);
		expandLayout = (ExpandLayout) findViewById(R.id.product_detail_expand_lnlyt);

		initLocationLL = (LinearLayout) findViewById(R.id.ll_product_detail_initlocation);
		locationRecordListLnlyt = (LinearLayout) findViewById(R.id.sale_salesreturn_chooseproduct_list_lnlyt);
		locationTotalAmount = (TextView) findViewById(R.id.product_add_content_location_safe_txv);

		viewInitTotalAmount = findViewById(R.id.view_product_detail_init_total_amount);

		llProductLocation = (ProductItemView) findViewById(R.id.product_location_lnlyt);
		lineCurrentView = findViewById(R.id.view_product_detail_line_current);
		
		ll_product_category_select = (LinearLayout) findViewById(R.id.ll_product_category_select);
		
		// Without query rights on both TRADETYPE and UNIT the whole second section is hidden;
		// otherwise only the row lacking its right is hidden.
		if (!UserRightManager.getInstance().canQuery("TRADETYPE") && !UserRightManager.getInstance().canQuery("UNIT")) {
			findViewById(R.id.ll_product_second).setVisibility(View.GONE);
		} else {
			if (!UserRightManager.getInstance().canQuery("TRADETYPE")) {
				ll_product_category_select.setVisibility(View.GONE);
			}

			if (!UserRightManager.getInstance().canQuery("UNIT")) {
				findViewById(R.id.ll_product_unit).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected boolean onActionBarHomeClick() {
		
		// Same return rule as onKeyDown: the caller gets 602 and the edited product only after an
		// edit.
		if (hasEdit) {
			Intent backIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("product", currInv);
			backIntent.putExtras(bundle);
			setResult(602, backIntent);
		}

		finish();
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The edit item (group 100, id 103) is added only with update right on INVENTORY;
		// onOptionsItemSelected handles id 103.
		if (UserRightManager.getInstance().canUpdate("INVENTORY")) {
			MenuItemCompat.setShowAsAction(menu.add(100, 103, 0,
					R.string.edit), MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = true;
		switch (item.getItemId()) {
		case 103:
			// Ignored until the local reload has finished.
			if (hasDataFill) {
				// Warranty and serial-numbered products cannot be edited here; a toast is shown
				// and no screen opens.
				if ( 1 == currInv.getIsWarranty()) {
					showToastOnUiThread(R.string.not_support_warranty_product);
					break;
				}
				if ( 1 == currInv.getIsSerNum()) {
					showToastOnUiThread(R.string.not_support_serialnum_product);
					break;
				}
				
				
				Intent editIntent = new Intent(this.getBaseContext(),
						ProductUpdateActivity.class);
				editIntent.putExtra("TYPE", ProductUpdateActivity.TYPE_EDIT);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", currInv);
				editIntent.putExtras(bundle);
				// The result comes back through onActivityResult with REQUEST_PRODUCT_EDIT.
				startActivityForResult(editIntent, REQUEST_PRODUCT_EDIT);
			}
			break;
		default:
			consume = super.onOptionsItemSelected(item);
			break;
		}
		return consume;
	}

	/**
	 * Fills every view from currInv; isUpdateLocation is true after the local reload and after an
	 * edit, and then location rows and the current quantity are rebuilt.
	 */
	private void updateView(boolean isUpdateLocation) {
		nameTxv.setText(currInv.getName());
		numberTxv.setText(currInv.getNumber());
		specTxv.setText(currInv.getSpec());
		cateTxv.setText(wrapCategory(currInv.getCategoryId()));
		barcodeTxv.setText(currInv.getBarCode());
		unitTxv.setText(wrapUnit(currInv.getRealUnit()));
		remarkTxv.setText(currInv.getRemark());
		jinTxv.setText(StringUtil.nullToEmpty(String.valueOf(currInv
				.getPurPrice())));
		piTxv.setText(StringUtil.nullToEmpty(String.valueOf(currInv
				.getTradePrice())));
		lingTxv.setText(StringUtil.nullToEmpty(String.valueOf(currInv
				.getRetailPrice())));
		vipTxv.setText(StringUtil.nullToEmpty(String.valueOf(currInv
				.getVipPrice())));
		disRate1Txv.setText(StringUtil.nullToEmpty(String.valueOf(currInv
				.getDisRate1())));
		disRate2Txv.setText(StringUtil.nullToEmpty(String.valueOf(currInv
				.getDisRate2())));

		// Runs before the rights check below, so rights can only hide more of what displayPrices
		// left visible, never show it again.
		displayPrices();
		displayLocationSafe(currInv.getLowQty(), currInv.getHighQty());
		
		// For type-two service: lacking both in and out amount rights hides the whole price block,
		// lacking only one hides just its layout.
		if (ServiceHelper.isTypeTwoService()) {
		    if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT") 
		    		&& !UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
			    priceLayout.setVisibility(View.GONE);
		    } else {
		    	if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
				    inAmountLayout.setVisibility(View.GONE);
			    } else if (!UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
				    outAmountLayout.setVisibility(View.GONE);
			    }
		    }
	    }
		
		// Provisional value; handleRemainLocation overwrites it with the location sum when the
		// product has locations.
		currentQtyEdt.setText(currInv.getQty()
				.toPlainString());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		displayProductImage(shopImgImgv, currInv);

		if (isUpdateLocation) {
			handleRemainLocation();
		}

	}

	/**
	 * 仓位预警
	 * 
	 * @param lowQty
	 * @param highQty
	 */
	private void displayLocationSafe(BigDecimal lowQty, BigDecimal highQty) {

		if ((lowQty == null || lowQty.compareTo(BigDecimal.ZERO) < 0)
				&& (highQty == null || highQty.compareTo(BigDecimal.ZERO) < 0)) {
			locationTotalAmount.setText("");
		} else {
			if (lowQty != null && lowQty.compareTo(BigDecimal.ZERO) >= 0) {
				if (highQty != null && highQty.compareTo(BigDecimal.ZERO) >= 0) {
					locationTotalAmount.setText(lowQty.toPlainString() + " - "
							+ highQty.toPlainString());
				} else {
					locationTotalAmount.setText("最低 " + lowQty.toPlainString());
				}
			} else {
				// Reached only when lowQty is invalid, so the outer check guarantees highQty is
				// valid here.
				locationTotalAmount.setText("最高 " + highQty.toPlainString());
			}
		}

	}
	
	/**
	 * Products with a real unit or a SKU class show a management line (price or attribute label)
	 * instead of the plain price block; other products show the plain block.
	 */
	private void displayPrices() {
		
		if (PriceCalculator.hasRealUnit(currInv)) {
			
			multiUnitPriceLine.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
			tv_price_manage_label.setText("价格管理");
		} else if (PriceCalculator.hasSkuClass(currInv)) {
			
			multiUnitPriceLine.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
			tv_price_manage_label.setText("属性管理");
		} else {
			
			multiUnitPriceLine.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resolves the category name through the assist DAO; a null id or an unknown category gives an
	 * empty text.
	 */
	private String wrapCategory(Long categoryID) {
		String cateName = "";
		if (categoryID == null) {
			return cateName;
		}

		Assist category = ((AssistManager) (BizFactory
				.getDao(BizType.ASSIST))).getById(categoryID);
		if (category == null) {
			return cateName;
		}

		cateName = category.getName();
		return cateName;
	}

	/**
	 * Rebuilds the init-location rows: entries with neither init quantity nor init cost are
	 * skipped, and each row's amount is cost times quantity, e.g. quantity 4 and cost 2.5 give
	 * 10.0, or zero when either is missing.
	 */
	private void handleInitLocation() {
		LocationInventory[] list = currInv.getLocationArray();
		if (list == null || list.length == 0) {
			locationRecordListLnlyt.setVisibility(View.GONE);
		} else {
			locationRecordListLnlyt.setVisibility(View.VISIBLE);
			locationRecordListLnlyt.removeAllViews();
			BigDecimal amountBigDecimal = BigDecimal.ZERO;
			for (LocationInventory lic : list) {
				
				if (lic.getInitQty() == null && lic.getInitCost() == null) {
					continue;
				}

				SaleItemHolder itemHolder = createProductItemView();
				if (lic.getLocation() != null) {
					itemHolder.productNameTxv.setText(lic.getLocation()
							.getLocationname());
				}
				
				BigDecimal amount = null;
				if (lic.getInitCost() != null && lic.getInitQty() != null) {
					amount = lic.getInitCost().multiply(lic.getInitQty());
				} else {
					amount = BigDecimal.ZERO;
				}

				// Missing quantity or cost is shown as "0".
				itemHolder.salePriceTxv.setText(getString(R.string.init_qty_1, lic.getInitQty() != null ? lic.getInitQty()
						.toPlainString() : "0"));
				itemHolder.lingPriceTxv.setText(getString(R.string.init_cost_1, lic.getInitCost() != null ? lic.getInitCost()
						.toPlainString() : "0"));
				itemHolder.countTxv
						.setText((null != amount) ? amount.toPlainString()
								: "0");

				if (null != amount) {
					itemHolder.countTxv.setText(amount.toPlainString());
				}

				// Without the cost-amount right, cost and amount are hidden per row and for the
				// total.
				if (ServiceHelper.isTypeTwoService()) {
					if (!UserRightManager.getInstance().hasRight("AMOUNT",
							"COSTAMOUNT")) {
						itemHolder.lingPriceTxv.setVisibility(View.GONE);
						itemHolder.countTxv.setVisibility(View.GONE);
					}
				}

				locationRecordListLnlyt.addView(itemHolder.itemView);

				if (amount != null)
					amountBigDecimal = amountBigDecimal.add(amount);
			}

		}

		if (ServiceHelper.isTypeTwoService()) {
			if (!UserRightManager.getInstance().hasRight("AMOUNT", "COSTAMOUNT")) {
				viewInitTotalAmount.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Rebuilds per-location remaining stock: entries without a remaining quantity, without a
	 * location or whose location is deleted are skipped, the rest are grouped by location name and
	 * summed. E.g. A with 3, B with 2 and a deleted C with 4 show 5 as the current quantity.
	 */
	private void handleRemainLocation() {
		LocationInventory[] list = currInv.getLocationArray();
		if (list == null || list.length == 0) {
			llProductLocation.removeAllViews();
			llProductLocation.setVisibility(View.GONE);
			lineCurrentView.setVisibility(View.GONE);
		} else {
			llProductLocation.removeAllViews();
			llProductLocation.setVisibility(View.VISIBLE);
			lineCurrentView.setVisibility(View.VISIBLE);

			BigDecimal currentQty = BigDecimal.ZERO;
			boolean isHasStock = false;
			Map<String, List<LocationInventory>> productLocationMap = new HashMap<String, List<LocationInventory>>();
			for (LocationInventory lic : list) {
				
				if (lic.getRemainQty() == null ) {
					continue;
				}
				
				Location loc = lic.getLocation();
				if (loc == null || loc.getIsDelete() == 1) {
					continue;
				}
				
				BigDecimal perQty = lic.getRemainQty();
				currentQty = currentQty.add(perQty);
				
				// Entries sharing a location name go into one list, so each name appears once in
				// the bound map.
				if (productLocationMap.containsKey(loc.getLocationname())) {
					productLocationMap.get(loc.getLocationname()).add(lic);
					isHasStock = true;
				} else {
					List<LocationInventory> tempLocation = new ArrayList<LocationInventory>();
					tempLocation.add(lic);
					
					productLocationMap.put(loc.getLocationname(), tempLocation);
					isHasStock = true;
				}
			}

			llProductLocation.bindData(wrapUnit(currInv.getRealUnit()), productLocationMap);
			
			currentQtyEdt.setText(currentQty.toPlainString());
			// When every entry was skipped, the section is hidden, yet the current quantity still
			// shows the sum, "0".
			if (!isHasStock) {
				llProductLocation.setVisibility(View.GONE);
				lineCurrentView.setVisibility(View.GONE);
			}
		}
	}

	private SaleItemHolder createProductItemView() {
		View layout = LayoutInflater.from(this.getBaseContext()).inflate(
				R.layout.item_sale_bill_products_lv, null);
		return new SaleItemHolder(layout);
	}

	/**
	 * A unit type id of 0 means a plain unit, shown by its own name; otherwise the unit type's
	 * combined name is looked up, and an unknown type or null unit gives an empty text.
	 */
	private String wrapUnit(Unit unit) {
		String unitValue = "";
		if (unit == null) {
			return unitValue;
		}

		if (unit.getUnitTypeId() == 0) {
			unitValue = unit.getName();
			return unitValue;
		}

		UnitType unitType = new UnitTypeBiz(getDatabaseHelper())
				.findById(unit.getUnitTypeId());
		if (unitType == null) {
			return unitValue;
		}

		unitValue = unitType.getNameWithType();
		return unitValue;
	}

	@Override
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_INVENTORY:
			// arg1 = 1 asks updateView to rebuild location rows as well.
			updateView(msg.arg1 == 1);
			break;
		}

		return super.uiHandlerCallback(msg);
	}

	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_INVENTORY_LOCAL:
			// Re-reads the product by its local id, so values written by the cloud refresh or
			// elsewhere are picked up before drawing.
			currInv = invBiz.findById(currInv.getId());
			hasDataFill = true;

			Message pm = new Message();
			pm.what = MSG_SHOW_INVENTORY;
			pm.arg1 = 1;
			getUiHandler().sendMessage(pm);
			break;
		case MSG_GET_QTY_CLOUD:
			loadSyncData();
			break;
		}

		return super.procHandlerCallback(msg);
	}

	/**
	 * Prefers the remote image URL over the local image path; a non-empty one is loaded with
	 * result disk caching and opens a full image dialog on click.
	 */
	private void displayProductImage(final ImageView imgView, Inventory inv) {
		String url = "";
		if (!TextUtils.isEmpty(inv.getImgRemoteUrl())) {
			url = inv.getImgRemoteUrl();
		} else {
			url = inv.getImage();
		}

		if (!TextUtils.isEmpty(url)) {
			ImageLoaderFactory.getInstance().loadWithCachePolicy(getContext(),
					imgView, url, ScaleType.CENTER_CROP,
					DiskCacheType.RESULT);
			imgView.setVisibility(View.VISIBLE);
			
			final String clickUrl = url;
			imgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputViewUtil.showImageDialog(getContext(), clickUrl);
				}
			});
		} else {
			// Without any URL the main image shows the default picture and loses its click
			// handler, so an old URL's dialog cannot open.
			shopImgImgv.setImageDrawable(getResources().getDrawable(
					R.drawable.product_img_list_default));
			shopImgImgv.setScaleType(ScaleType.CENTER_CROP);
			shopImgImgv.setOnClickListener(null);
		}

		// The serial-number badge follows the product's serial flag on every redraw.
		if (inv.getIsSerNum() == 1) {
			shopImgSnLog.setVisibility(View.VISIBLE);
		} else {
			shopImgSnLog.setVisibility(View.GONE);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same return rule as the home button, with result 602 only after an
		// edit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (hasEdit) {
				Intent backIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", currInv);
				backIntent.putExtras(bundle);
				setResult(602, backIntent);
			}

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A deletion in the edit screen is passed on to this screen's caller and closes it; an OK
		// result replaces the product with the edited one, marks hasEdit and redraws everything,
		// including locations.
		if (resultCode == Activity.RESULT_OK
				|| resultCode == ProductUpdateActivity.RESULT_DELETED) {

			if (requestCode == REQUEST_PRODUCT_EDIT) {
				if (resultCode == ProductUpdateActivity.RESULT_DELETED) {
					setResult(ProductUpdateActivity.RESULT_DELETED);
					finish();
				} else {
					Bundle bundle = data.getExtras();
					this.currInv = (Inventory) bundle
							.getSerializable("product");
					hasEdit = true;
					updateView(true);
				}
			}
		}
	}

	protected void onDestroy() {
		YSApplication.removeActivity(this);
		// Unregisters the receiver registered in setDefaultValues.
		if (null != updateReceiver) {
			unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
	};
	
	/**
	 * Reruns the local reload and cloud fetch when a sync-finish broadcast arrives, so the screen
	 * reflects newly synchronized data.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BROADCAST_INVENTORY_DETAIL_SYNC_FINISH.equals(intent.getAction())) {
				loadData();
			}
		}
	}
}
