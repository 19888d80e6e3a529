/*
 * Lets the user create, edit or delete a purchase order bill, then sends it to the server and
 * stores the result locally. setDefaultValues fills the form either from an existing bill passed
 * in the intent or with today's date and a generated bill number. Product, supplier and return
 * screens hand results back through onActivityResult. refreshTotal and the update*View methods
 * then recompute the line totals, tax, discount and payable amount. On save, validation posts a
 * message to the processing handler, crudCreate assembles the InvPo2, and upLoadBillToCloude
 * commits it remotely. Its handleResult callback saves or updates the local copy before the
 * activity finishes.
 */
package com.dornemex.youshang.android.scm.ui.invpo;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.callback.ResponseHandler;
import com.dornemex.youshang.android.scm.business.global.request.result.FailItem;
import com.dornemex.youshang.android.scm.business.global.request.result.SuccessItem;
import com.dornemex.youshang.android.scm.business.invpo.InvPo2Service;
import com.dornemex.youshang.android.scm.business.invpo.PurchaseOrderRemote;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.ContackType;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpo.InvPoEntry2;
import com.dornemex.youshang.android.scm.ui.global.BaseBillDetailOrEditActivity;
import com.dornemex.youshang.android.scm.ui.inventory.ProductSelectedDetailActivity;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.inventory.query.ProductSelectActivity;
import com.dornemex.youshang.android.scm.ui.invpo.convert.InvPoConverter;
import com.dornemex.youshang.android.scm.ui.invpu.PurchaseSupplierListActivity;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.widget.ContactAdapter;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.OnLineDeleteListener;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.SwipeItemLayout;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 创建/编辑采购订单
 */
public class PurchaseOrderEditActivity extends BaseBillDetailOrEditActivity
		implements View.OnClickListener{

	/**
	 * Log tag passed to Logger.debug calls throughout this activity.
	 */
	private static final String TAG = "PurchaseOrderEditActivity";

	//生成采购单号消息
	private static final int MSG_PURCHASE_NUMBER_GEN = 0x1;

	//使用生成的采购单号更新UI的消息
	private static final int MSG_UI_PURCHASE_NUMBER_GEN = 0x1;

	//选择供应商结果常量
	public static final int RC_SUPPLIER_SELECT = 0x1000;

	//商品列表页传递过来的数据
	public static final int RC_COMMODITY_SELECT = 0x1001;


	/**
	 * tvSupplierId holds the chosen supplier's id as text; isFormCorrect requires it to be
	 * non-empty and crudCreate parses it with Long.parseLong, so it must only ever be set from a
	 * Contack id.
	 */
	private TextView tvBillId, tvBillNo, tvDate, tvSupplierId;

	/**
	 * Offers local suppliers as a dropdown; a pick sets mDefaultSupplier and the id field, and
	 * isFormCorrect rejects a typed name the adapter does not contain.
	 */
	private AutoCompleteTextView tvSupplierName;

	private EditText etRemark;

	/**
	 * Tappable rows that open the date picker, the supplier list and the product selector
	 * respectively, all routed through onClick.
	 */
	private RelativeLayout rlDateLine, rlSupplierLine, rlCommodityLine;

	/**
	 * Hidden by default and shown only in edit mode when the user holds the PO delete right.
	 */
	private Button btnDelete;

	private TextView tvReturnProducts;//退货选项

	/**
	 * Divider shown above the product list only while the list has entries.
	 */
	private View vLineOnList;

	/**
	 * Renders the order lines; swipe-delete and tap callbacks are wired in bindEvents.
	 */
	private BillProductView llCommodityList;

	private TextView tvAmountPayment;//付款金额

	/**
	 * Discount amount and discount rate fields kept in step with each other: editing one
	 * recomputes the other through the text watchers.
	 */
	private EditText disAmount, disRateEdt;

	//选择商品列表
	private OrderHashMap<Long, ProductSelected> mSelectedMap;


	/**
	 * Sum of each entry's amount, rebuilt from zero on every refreshTotal; used as the base for
	 * discount and as the bill's totalAmount.
	 */
	private BigDecimal mProductTotalAmount = BigDecimal.ZERO;//商品总金额
	/**
	 * Accumulates only when tax-required checking is on; otherwise it stays zero and adds nothing
	 * to the discount base.
	 */
	private BigDecimal mProductTaxAmount = BigDecimal.ZERO;//商品税额
	/**
	 * Written only by updateAmountView, so it is current only after that method has run for the
	 * latest entries and discount.
	 */
	private BigDecimal mBillTotalAmount = BigDecimal.ZERO;//单据总金额: 商品总金额 + 商品税额 - 折扣金额


	//选择商品后上市化的数据
	private List<InvPoEntry2> invtryList;
	/**
	 * Remark section; initView forces it visible.
	 */
	private LinearLayout layoutRemark;
	private LinearLayout ll_amount_tax_line;
	private TextView tv_payment_tax_amount;
	private TextView tv_bill_total_amount;

	//业务接口
	private InvPo2Service mInvPoBiz = null;
	/**
	 * Local supplier data access used to fill the supplier dropdown.
	 */
	private ContackBiz mContackBiz = null;

	//记录该页面采购订单是编辑状态还是添加状态
	private boolean mEditMode = false;

	/**
	 * mOldInvPo is the bill received in edit mode and the source that crudCreate clones; mNewInvPu
	 * is the bill being sent for create, update or delete.
	 */
	private InvPo2 mOldInvPo = null;
	private InvPo2 mNewInvPu = null;
	/**
	 * Current supplier, passed to product screens for pricing context; in edit mode it is looked
	 * up asynchronously, so it can still be null briefly after opening.
	 */
	private Contack mDefaultSupplier;
	/**
	 * Request codes derived from RC_COMMODITY_SELECT: 0x1001 + 3 = 0x1004 and 0x1001 + 4 = 0x1005,
	 * which keeps them apart from 0x1000 and 0x1001.
	 */
	private final int REQUEST_CHOOSE_SELECTED_PRODUCT = RC_COMMODITY_SELECT + 3;
	private final int REQUEST_ORDER_RETURN = RC_COMMODITY_SELECT + 4;

	/**
	 * Views are bound before defaults are written, and listeners are attached last. Filling the
	 * discount fields in edit mode therefore does not fire the text watchers. The activity
	 * registers with YSApplication here and unregisters in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_order_edit);
		initBiz();
		initView();
		setDefaultValues();//初始化默认值
		bindEvents();
		YSApplication.addActivity(this);
	}

	@Override
	protected boolean enableEventBus() {
		return true;
	}

	/**
	 * Adds one always-visible save item in group 100 with id 101; onOptionsItemSelected matches
	 * that id.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem searchMenuItem = menu.add(
				100,
				101,
				0,
				R.string.save)
				.setIcon(R.drawable.selector_actionbar_save_btn);

		MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Rapid repeat taps skip all handling. A save first checks the add or update right depending
	 * on mEditMode. Only when isFormCorrect passes is message 4096 posted to the processing
	 * handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (InputViewUtil.isRapidClick()) {
			//防止多次点击
			result = super.onOptionsItemSelected(item);
		} else {
			int i = item.getItemId();
			if (i == 101) {
				EventTracker.onEvent(getContext(), "Bill_Purchase_Order", "Click", "Save");
				if (!mEditMode) {
					if (!UserRightManager.getInstance().canAdd("PO")) {
						showToast(R.string.no_permission_add);
						return super.onOptionsItemSelected(item);
					}
				} else {
					if (!UserRightManager.getInstance().canUpdate("PO")) {
						showToast(R.string.no_permission_update);
						return super.onOptionsItemSelected(item);
					}
				}

				if (isFormCorrect()) {
					getProcHandler().sendEmptyMessage(4096);
				}
			}

			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * 150501 for a purchase order; PurchaseOrderReturnEditActivity gives 150502.
	 */
	protected long getTransType() {
		return 150501L;
	}

	/**
	 * Both services share the helper from getHelper(); mInvPoBiz is later used for bill numbers,
	 * lookups, saves and updates.
	 */
	private void initBiz() {
		mInvPoBiz = new InvPo2Service(getHelper());
		mContackBiz = new ContackBiz(getHelper());
	}

	/**
	 * Hides price and total rows for a type-two service user lacking the AMOUNT/INAMOUNT right,
	 * and hides the supplier row without the PUR query right.
	 */
	@Override
	protected void initView() {
		//设置页面标题
		setActionBarTitle(R.string.purchase_order_add);
		tvBillId = (TextView) findViewById(R.id.tv_bill_id);
		tvBillNo = (TextView) findViewById(R.id.tv_bill_number);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvSupplierId = (TextView) findViewById(R.id.tv_supplier_id);
		tvSupplierName = (AutoCompleteTextView) findViewById(R.id.tv_supplier_name);
		etRemark = (EditText) findViewById(R.id.editRemark);
		rlDateLine = (RelativeLayout) findViewById(R.id.rl_date_line);
		rlSupplierLine = (RelativeLayout) findViewById(R.id.rl_supplier_line);
		rlCommodityLine = (RelativeLayout) findViewById(R.id.rl_commodity_line);

		llCommodityList = (BillProductView) findViewById(R.id.ll_commodity_list);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		tvReturnProducts = (TextView) findViewById(R.id.tv_return_products);
		tvAmountPayment = (TextView) findViewById(R.id.tv_payment_amount);

		disAmount = (EditText) findViewById(R.id.purchase_bill_disamt_edt);
		disRateEdt = (EditText) findViewById(R.id.purchase_bill_disrate_edt);
		vLineOnList = (View) findViewById(R.id.v_bill_product_line);

		layoutRemark = (LinearLayout) findViewById(R.id.layoutRemark);

		layoutRemark.setVisibility(View.VISIBLE);
		ll_amount_tax_line = (LinearLayout) findViewById(R.id.ll_amount_tax_line);
		tv_payment_tax_amount = (TextView) findViewById(R.id.tv_payment_tax_amount);

		// The separate tax line appears only when tax is required and product prices exclude tax;
		// with tax-inclusive prices the tax is already inside the payment amount.
		if (BusinessConfig.getInstance().isTaxRequiredCheck() && !isProductPriceContainTax) {
			ll_amount_tax_line.setVisibility(View.VISIBLE);
		} else {
			ll_amount_tax_line.setVisibility(View.GONE);
		}

		tv_bill_total_amount = (TextView) findViewById(R.id.tv_bill_total_amount);
		btnDelete.setVisibility(View.GONE);

		if (ServiceHelper.isTypeTwoService()
				&& !UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
			findView(R.id.ll_price_line).setVisibility(View.GONE);
			findView(R.id.rl_total_amount).setVisibility(View.GONE);
		}

		if (!UserRightManager.getInstance().canQuery("PUR")) {
			rlSupplierLine.setVisibility(View.GONE);
		}
	}

	/**
	 * The edit_mode extra decides the path. Edit mode expects a serialized InvPo2 under
	 * purchase_bill and reads it without a null check. Create mode asks the background handler for
	 * a bill number based on today's date. Both paths then set up the supplier dropdown.
	 */
	@Override
	protected void setDefaultValues() {
		Intent intent = getIntent();
		mEditMode = intent.getBooleanExtra("edit_mode", false);
		mSelectedMap = new OrderHashMap<>();
		if (mEditMode) {
			Logger.debug(TAG, "It's edit mode.");

			//变更页标题
			setActionBarTitle(R.string.purchase_order_edit);
			if (UserRightManager.getInstance().canDelete("PO")) {
				btnDelete.setVisibility(View.VISIBLE);
			} else {
				btnDelete.setVisibility(View.GONE);
			}

			//获取从Detail页面传递过来的采购单
			mOldInvPo = (InvPo2) intent.getSerializableExtra("purchase_bill");
			invtryList = mOldInvPo.getInvPuEntryList();
			// The supplier lookup runs on the processing handler, so mDefaultSupplier is filled
			// after this method returns; a YSException is logged and reported and leaves it null.
			getProcHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						mDefaultSupplier = ((ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK))
								.findFirstByField("id", mOldInvPo.getBuId());
					} catch (YSException e) {
						Logger.debug(TAG, e.getMessage(), e.getCause());
						ErrorReporter.reportError(e.getCause());
					}
				}
			});

			// String concatenation turns the numeric id into text for display.
			tvBillId.setText("" + mOldInvPo.getId());
			tvBillNo.setText(mOldInvPo.getBillNo());
			tvDate.setText(DateUtils.formatDate(mOldInvPo.getDate()));
			tvSupplierId.setText("" + mOldInvPo.getBuId());
			tvSupplierName.setText(mOldInvPo.getBuName());
			etRemark.setText(mOldInvPo.getDesc());
			disAmount.setText(DecimalUtils.formatDecimal(mOldInvPo.getDisAmount()));
			disRateEdt.setText(DecimalUtils.formatDecimal(mOldInvPo.getDisRate()));

			//刷新商品列表
			refreshTotal(invtryList);

		} else {
			Logger.debug(TAG, "It's create mode.");
			//默认时间为当前系统时间
			tvDate.setText(DateUtils.getTodayString());

			mDefaultSupplier = null;
			vLineOnList.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);

			//添加状态时，单据号从数据库获取
			getProcHandler().sendEmptyMessage(MSG_PURCHASE_NUMBER_GEN);
		}

		// The adapter starts with an empty list; reloadCustomerDropList fills it in the
		// background.
		tvSupplierName.setAdapter(new ContactAdapter(getContext(), R.layout.item_dropdown_contack,
				R.id.item_dropdown_contack_txv, new ArrayList<Contack>()));
		tvSupplierName.clearFocus();
		//本地数据加载供应商下拉列表
		reloadCustomerDropList();
		// Choosing from the dropdown is one of the two ways, besides the supplier list screen,
		// that the supplier id field gets set.
		tvSupplierName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDefaultSupplier = (Contack) parent.getItemAtPosition(position);
				tvSupplierName.setText(mDefaultSupplier.getName());
				tvSupplierId.setText(String.valueOf(mDefaultSupplier.getId()));
			}
		});
	}

	/**
	 * Each discount watcher recomputes only while its own field has focus. Typing a rate sets the
	 * amount field programmatically, and the focus check stops that change from recomputing the
	 * rate in turn.
	 */
	@Override
	protected void bindEvents() {
		rlDateLine.setOnClickListener(this);
		rlSupplierLine.setOnClickListener(this);
		rlCommodityLine.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		tvReturnProducts.setOnClickListener(this);
		disRateEdt.addTextChangedListener(new DecimalTextWatcher(3, 2) {
			@Override
			public void onValueChecked() {
				super.onValueChecked();
				if (InputViewUtil.hasInputFocus(disRateEdt)) {
					updateDisAmountView();
					updateAmountView();
				}
			}
		});
		disAmount.addTextChangedListener(new DecimalTextWatcher(9, 2) {
			@Override
			public void onValueChecked() {
				super.onValueChecked();
				if (InputViewUtil.hasInputFocus(disAmount)) {
					updateDisRateView();
					updateAmountView();
				}
			}
		});
		// Swipe-delete removes the entry from invtryList by equality and redraws totals; nothing
		// happens while the list is null.
		llCommodityList.setOnLineDeleteListener(new OnLineDeleteListener<InvPoEntry2>() {
			@Override
			public void onLineDelete(InvPoEntry2 object) {
				if(invtryList != null){
					if(invtryList.contains(object)){
						invtryList.remove(object);
					}
					refreshTotal(invtryList);
				}
			}
		});
		// A tapped line opens the detail screen in edit mode with its position; the result comes
		// back under REQUEST_CHOOSE_SELECTED_PRODUCT.
		llCommodityList.setOnProductClickListener(new SwipeItemLayout.OnProductClickListener<InvPoEntry2>() {
			@Override
			public void onProductClick(int position, InvPoEntry2 object) {
				ProductSelectedDetailActivity.startActivityForResult(PurchaseOrderEditActivity.this,
						object,
						"PURCHASE_ORDER",
						mDefaultSupplier,
						"VALUE_MODE_EDIT",
						position,
						REQUEST_CHOOSE_SELECTED_PRODUCT);
			}
		});
	}

	/**
	 * Rate = discount amount × 100 ÷ (product total + tax), rounded half-up to two places. For
	 * example, 10 off 200 gives 5.00. A zero base sets "0", because BigDecimal division by zero
	 * would throw.
	 */
	private void updateDisRateView() {
		if (BigDecimal.ZERO.compareTo(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount)) == 0) {
			disRateEdt.setText("0");
		} else {
			disRateEdt.setText(DecimalUtils.formatDecimal(
							KeyboardUtils.getTextAsDecimal(disAmount)
									.multiply(new BigDecimal(100))
									.divide(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount), 2, RoundingMode.HALF_UP))
			);
		}
	}

	/**
	 * Amount = (product total + tax) × rate ÷ 100, rounded half-up to two places. For example, a
	 * rate of 5 on 200 gives 10.00.
	 */
	private void updateDisAmountView() {
		BigDecimal amount = DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount)
				.multiply(KeyboardUtils.getTextAsDecimal(disRateEdt))
				.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
		disAmount.setText(DecimalUtils.formatDecimal(amount));
	}

	/**
	 * Payable total = product total + tax − discount amount, with a null discount treated as zero.
	 * For example, 200 + 0 − 10 shows ￥190.
	 */
	private void updateAmountView() {
		mBillTotalAmount = DecimalUtils.subtract2(
				DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount),
				KeyboardUtils.getTextAsDecimal(disAmount) == null ? BigDecimal.ZERO : KeyboardUtils.getTextAsDecimal(disAmount)
		);
		tv_bill_total_amount.setText("￥" + BigDecimalUtils.roundStripped(mBillTotalAmount, 2));
	}

	/**
	 * 加载下拉供应商列表
	 */
	private void reloadCustomerDropList() {
		// Loads all supplier-type contacts off the main thread, then hands them to the adapter on
		// the UI handler; the empty first argument is passed to listByField as is.
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				final List<Contack> contacts = mContackBiz.listByField("", ContackType.SUPPLIER.value);

				getUiHandler().post(new Runnable() {
					@Override
					public void run() {
						((ContactAdapter) tvSupplierName.getAdapter()).setContacts(contacts);
					}
				});
			}
		});
	}

	/**
	 * 提交之前先检查表单字段，保证数据有效
	 *
	 * @return 表单是否有效
	 */
	private boolean isFormCorrect() {
		boolean result = true;
		Date controlDate;
		Date date = null;
		try {
			date = DateUtils.parse(tvDate.getText().toString(), "yyyy-MM-dd");
		} catch (ParseException e) {
			e.printStackTrace();
			showToast("日期异常");
			return false;
		}
		controlDate = BusinessConfig.getInstance().getControlDate();
		// after() is strict, so a bill dated on the control date itself is accepted.
		if (controlDate.after(date)) {
			showToast("单据日期不能早于启用日期");
			return false;
		}
		if (TextUtils.isEmpty(tvSupplierId.getText().toString())) {
			result = false;
			showToast(R.string.not_select_supplier);
			return result;
		}
		if (invtryList == null
				|| invtryList.isEmpty()
				|| invtryList.size() == 0) {
			result = false;
			showToast(R.string.bill_product_is_empty);
			return result;
		}

		ContactAdapter adapter = (ContactAdapter) tvSupplierName.getAdapter();
		// The name check only sees contacts already loaded into the adapter by
		// reloadCustomerDropList.
		if (!adapter.containsName(tvSupplierName.getText().toString())) {
			result = false;
			showToast(getString(R.string.tip_notexist, "供应商"));
			return result;
		}

		if (KeyboardUtils.getTextAsDecimal(disRateEdt).compareTo(new BigDecimal(100)) > 0
				|| KeyboardUtils.getTextAsDecimal(disRateEdt).signum() < 0) {
			result = false;
			showToast(R.string.not_discount_range);
			return result;
		}
		return result;
	}

	/**
	 * A non-empty list makes the info block visible and recomputes all totals from zero. It
	 * redraws the product view and then re-derives the discount amount from the current rate and
	 * the bill total. An empty or null list hides the info block, divider and product view, and
	 * leaves the stored totals untouched.
	 */
	private void refreshTotal(List<InvPoEntry2> list) {
		if (list != null
				&& !list.isEmpty()
				&& list.size() > 0) {
			findViewById(R.id.ll_purchase_info).setVisibility(View.VISIBLE);
			if (ServiceHelper.isTypeTwoService()
					&& !UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
				findView(R.id.ll_price_line).setVisibility(View.GONE);
				findView(R.id.rl_total_amount).setVisibility(View.GONE);
			}
			BigDecimal qty = BigDecimal.ZERO;
			mProductTotalAmount = BigDecimal.ZERO;
			mProductTaxAmount = BigDecimal.ZERO;
			BigDecimal payAmount = BigDecimal.ZERO;
			HashMap<Long, Long> invIds = new HashMap<Long, Long>();
			for (InvPoEntry2 invPoEntry : list) {
				// Collects distinct product ids; any non-empty list adds at least one key, so the
				// display block below runs whenever the loop did.
				if (!invIds.containsKey(invPoEntry.getInvId())) {
					invIds.put(invPoEntry.getInvId(), invPoEntry.getInvId());
				}
				if (invPoEntry.getQty() != null) {
					qty = qty.add(invPoEntry.getQty());
				}
				mProductTotalAmount = DecimalUtils.add2(mProductTotalAmount, invPoEntry.getAmount());
				// With tax-inclusive prices, each entry's tax amount is computed first and summed
				// as the payable amount. Otherwise the payable amount tracks the running product
				// total, ending equal to it after the last entry.
				if (isProductPriceContainTax) {
					PriceCalculator.calculateTaxAmount(invPoEntry);
					payAmount = DecimalUtils.add2(payAmount, invPoEntry.getTaxAmount());
				} else {
					payAmount = mProductTotalAmount;
				}
				if (BusinessConfig.getInstance().isTaxRequiredCheck() && invPoEntry.getTax() != null) {
					mProductTaxAmount = DecimalUtils.add2(mProductTaxAmount, invPoEntry.getTax());
				}
			}
			if (invIds.size() > 0) {
				tvAmountPayment.setText("￥" + BigDecimalUtils.roundStripped(payAmount, 2));
				if (BusinessConfig.getInstance().isTaxRequiredCheck() && mProductTaxAmount != null) {
					tv_payment_tax_amount.setText("￥" + BigDecimalUtils.roundStripped(mProductTaxAmount, 2));
				}
			}
			// Existing rows are removed before setUpData so redrawing does not stack duplicate
			// rows.
			if (llCommodityList.getChildCount() > 0) {
				llCommodityList.removeAllViews();
			}
			llCommodityList.setVisibility(View.VISIBLE);
			vLineOnList.setVisibility(View.VISIBLE);
			llCommodityList.setUpData(list);
			// The discount rate is kept and the amount re-derived, so changing products keeps the
			// same percentage; for example, 5% on a new 300 base becomes 15.00.
			updateDisAmountView();//更新
			updateAmountView();//更新
		} else {
			findViewById(R.id.ll_purchase_info).setVisibility(View.GONE);
			vLineOnList.setVisibility(View.GONE);
			llCommodityList.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches taps on the date, supplier, product, delete and return views; each navigation
	 * path first checks the matching query or delete right.
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.rl_date_line) {
			//日期选择
			Calendar c = Calendar.getInstance();
			Date date;
			if (!TextUtils.isEmpty(tvDate.getText().toString())) {
				//如果预先选择过日期，则用之前的日期填充
				try {
					date = DateUtils.parse(tvDate.getText().toString(), "yyyy-MM-dd");
				} catch (ParseException e) {
					e.printStackTrace();
					date = DateUtils.now();
				}
				c.setTime(date);
			}
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					StringBuffer sb = new StringBuffer();
					sb.append(year).append("-");
					// DatePicker months are zero-based, so month index 2 becomes "03";
					// single-digit days are padded too, for example 7 becomes "07", to match the
					// yyyy-MM-dd pattern used when parsing.
					monthOfYear += 1;
					sb.append((monthOfYear < 10) ? "0" + monthOfYear : monthOfYear).append("-");

					sb.append(dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth);
					tvDate.setText(sb.toString());
					// For a new bill the number depends on the date, so it is regenerated after
					// each date change; an edited bill keeps its number.
					if (!mEditMode) {
						//新建时更新单据号
						getProcHandler().sendEmptyMessage(MSG_PURCHASE_NUMBER_GEN);
					}
				}

			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
		} else if (i == R.id.rl_supplier_line) {
			//供应商列表查看
			if (!UserRightManager.getInstance().canQuery("PUR")) {
				showToast(getString(R.string.no_permisssion_query2, "供应商"));
				return;
			}

			Logger.debug(TAG, "Select supplier...");
			Intent intent = new Intent();
			intent.setClass(this, PurchaseSupplierListActivity.class);
			intent.putExtra("KEY_IS_SELECT_SUPPLIER", true);
			startActivityForResult(intent, RC_SUPPLIER_SELECT);
			EventTracker.onEvent(getContext(), "event_supplier_select");
		} else if (i == R.id.rl_commodity_line) {
			if (!UserRightManager.getInstance().canQuery("INVENTORY")) {
				showToast(getString(R.string.no_permisssion_query2, "商品"));
				return;
			}

			Logger.debug(TAG, "Select commodity...");
			Intent intent = new Intent();
			intent.setClass(this, ProductSelectActivity.class);
			intent.putExtra("BILL_TYPE", "PURCHASE_ORDER");
			Bundle bundle = new Bundle();
			if (mSelectedMap == null) {
				mSelectedMap = new OrderHashMap<>();
			}
			// The selector gets a map rebuilt from the current entries rather than mSelectedMap,
			// so lines edited or removed here are reflected as the preselection.
			bundle.putSerializable("productMap", InvPoConverter.buildSelectedMap(invtryList));
			bundle.putSerializable("mContack", mDefaultSupplier);
			intent.putExtras(bundle);
			startActivityForResult(intent, RC_COMMODITY_SELECT);
			EventTracker.onEvent(getContext(), "event_commondity_select");
		} else if (i == R.id.btn_delete) {
			//删除
			if (!UserRightManager.getInstance().canDelete("PO")) {
				showToast(getString(R.string.no_permisssion_delete2, "购货订单"));
				return;
			}

			CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
			builder.setTitle(R.string.zhihui_tip);
			builder.setMessage(R.string.confirm_delete);

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Delete sends a clone of the original bill with state 2 under action 5; local
					// data changes only after the server accepts it.
					mNewInvPu = (InvPo2) mOldInvPo.clone();
					mNewInvPu.setState(2);
					upLoadBillToCloude(mNewInvPu, 5);
					dialog.dismiss();
				}
			});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		} else if (i == R.id.tv_return_products) {
			//退货
			EventTracker.onEvent(getContext(), "Bill_Purchase_Order_Return", "Click", "Add");
			Intent intent = new Intent();
			intent.setClass(getContext(), PurchaseOrderReturnEditActivity.class);
			// The return screen may send back KEY_FINISH, which also closes this screen.
			startActivityForResult(intent, REQUEST_ORDER_RETURN);
		}
	}

	/**
	 * The supplier dropdown reloads after any return from the supplier list, even a cancelled one,
	 * since suppliers may have been added there. All other results are handled only with
	 * RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == RC_SUPPLIER_SELECT) {
			//选择供应商返回后刷新供应商下拉列表
			reloadCustomerDropList();
		}
		if (resultCode == RESULT_OK) {
			Contack customer;
			switch (requestCode) {
				case RC_SUPPLIER_SELECT:
					customer = (Contack) intent.getSerializableExtra("selectcustomer");
					mDefaultSupplier = customer;
					tvSupplierId.setText("" + customer.getId());
					tvSupplierName.setText(customer.getName());
					tvSupplierName.clearFocus();
					break;

				case RC_COMMODITY_SELECT:
					// The selection screen returns its full map, which replaces the entries
					// wholesale through InvPoConverter.
					mSelectedMap = (OrderHashMap<Long, ProductSelected>) intent.getExtras().getSerializable("productMap");
					invtryList = InvPoConverter.toInvPoEntries(mSelectedMap, false);
					refreshTotal(invtryList);
					break;
				case REQUEST_CHOOSE_SELECTED_PRODUCT:
					// A missing position defaults to -1 and is ignored, as is one beyond the list.
					// The detail screen either asks to delete the line or returns a replacement
					// entry for that index.
					int position = intent.getIntExtra("KEY_POSITION", -1);
					if (position >= 0
							&& invtryList != null
							&& position < invtryList.size()) {
						if (intent.getBooleanExtra("KEY_IS_DELETE", false)) {
							invtryList.remove(position);
							refreshTotal(invtryList);
							break;
						}
						InvPoEntry2 detail = (InvPoEntry2) intent.getSerializableExtra("KEY_BILL_ENTRY");
						if (detail != null) {
							invtryList.set(position, detail);
							//更新合计
							refreshTotal(invtryList);
						}
					}
					break;
				case REQUEST_ORDER_RETURN:
					if (intent != null
							&& intent.hasExtra("KEY_FINISH")
							&& intent.getBooleanExtra("KEY_FINISH", false)) {
						setResult(RESULT_OK);
						finish();
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * The UI-side handler shows the generated bill number. Message 3601 rebuilds the entries from
	 * mSelectedMap and redraws totals.
	 */
	@Override
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {

			case MSG_UI_PURCHASE_NUMBER_GEN:
				String purchaseNumber = msg.getData().getString("bill_number");
				tvBillNo.setText("" + purchaseNumber);
				break;
			case 3601:
				invtryList = InvPoConverter.toInvPoEntries(mSelectedMap, false);
				refreshTotal(invtryList);
				break;
		}
		return super.uiHandlerCallback(msg);
	}

	/**
	 * Runs off the main thread: parses the date field, asks the service for the next bill number
	 * and posts it to the UI handler. A parse failure only prints the trace and leaves the number
	 * unchanged.
	 */
	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
			case MSG_PURCHASE_NUMBER_GEN:
				try {
					//在子线程生成单据号，向主线程返回数据
					Date date = DateUtils.parse(tvDate.getText().toString(), "yyyy-MM-dd");
					String purchaseNumber = mInvPoBiz.nextBillNo(date);

					Bundle data = new Bundle();
					data.putString("bill_number", purchaseNumber);
					Message message = new Message();
					message.what = MSG_UI_PURCHASE_NUMBER_GEN;
					message.setData(data);
					getUiHandler().sendMessage(message);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
		}
		return super.procHandlerCallback(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the bill to send. In edit mode it clones the original and keeps its identity,
	 * creation date and type, then sets state 1 and copies the remote modify time from the stored
	 * match. In create mode it sets the service id, a time-based bill id, type PURCHASE and state
	 * 0. Action 0 means update and action 2 means create.
	 */
	@Override
	protected int crudCreate(Message msg) {
		super.crudCreate(msg);

		List<InvPoEntry2> listHasButId = new ArrayList<>();
		if (mNewInvPu == null) {
			mNewInvPu = new InvPo2();
		}
		if (mEditMode) {
			mNewInvPu = (InvPo2) mOldInvPo.clone();//基本数据源于原记录
		}
		mNewInvPu.setBillNo(tvBillNo.getText().toString());
		// Safe to parse only because isFormCorrect has already required a non-empty supplier id.
		mNewInvPu.setBuId(Long.parseLong(tvSupplierId.getText().toString()));
		mNewInvPu.setDesc(etRemark.getText().toString());
		mNewInvPu.setDisAmount(KeyboardUtils.getTextAsDecimal(disAmount));
		mNewInvPu.setDisRate(KeyboardUtils.getTextAsDecimal(disRateEdt));
		// Nothing is recorded as paid. amount is the payable total after discount, and totalAmount
		// is the product sum before tax and discount.
		mNewInvPu.setRpAmount(BigDecimal.ZERO);
		mNewInvPu.setAmount(mBillTotalAmount);
		mNewInvPu.setTotalAmount(mProductTotalAmount);
		mNewInvPu.setTransType(getTransType());
		mNewInvPu.setIsCheck(0);
		mNewInvPu.setCheckName("");

		if (mEditMode) {
			mNewInvPu.setFdbId(mOldInvPo.getFdbId());
			mNewInvPu.setId(mOldInvPo.getId());
			mNewInvPu.setBillId(mOldInvPo.getBillId());
			mNewInvPu.setCreateDate(mOldInvPo.getCreateDate());

			mNewInvPu.setBillType(mOldInvPo.getBillType());
			mNewInvPu.setModifyTime(DateUtils.now());
			mNewInvPu.setDataType(mOldInvPo.getDataType());
			mNewInvPu.setState(1);//修改状态
			try {
				InvPo2 temp = mInvPoBiz.findSame(mOldInvPo);
				mNewInvPu.setModifyRemoteTime(temp.getModifyRemoteTime());
			} catch (YSException e) {
				e.printStackTrace();
			}
		} else {
			mNewInvPu.setFdbId(YSApplication.getServiceId());
			// A placeholder bill id from the current time; handleResult replaces it with the
			// server's online id.
			mNewInvPu.setBillId(System.currentTimeMillis());
			mNewInvPu.setBillType("PURCHASE");
			mNewInvPu.setModifyTime(DateUtils.now());
			mNewInvPu.setDataType(0);
			mNewInvPu.setState(0);//新建状态
			mNewInvPu.setUserName(YSApplication.getUserName());//创建用户
		}

		if (invtryList == null) {
			invtryList = new ArrayList<>();
		}
		BigDecimal totalQty = BigDecimal.ZERO;
		// Each entry is tied to the bill's id, and the quantities are summed, skipping nulls, into
		// totalQty.
		for (InvPoEntry2 invPoEntry : invtryList) {
			invPoEntry.setBillId(mNewInvPu.getId());
			if (invPoEntry.getQty() != null) {
				totalQty = totalQty.add(invPoEntry.getQty());
			}
		}

		mNewInvPu.setTotalQty(totalQty);
		mNewInvPu.setInvPuEntryList(invtryList);
		/**
		 * 订单日期
		 */
		Date date = null;
		// An empty date field leaves the date null; an unparsable one falls back to now.
		if (!TextUtils.isEmpty(tvDate.getText().toString())) {
			try {
				date = DateUtils.parse(tvDate.getText().toString(), "yyyy-MM-dd");
			} catch (ParseException e) {
				e.printStackTrace();
				date = DateUtils.now();
			}

		}
		mNewInvPu.setDate(date);
		if (mEditMode) {
			upLoadBillToCloude(mNewInvPu, 0);
			EventTracker.onEvent(this, "event_purchase_bill_update");
		} else {
			upLoadBillToCloude(mNewInvPu, 2);
			EventTracker.onEvent(this, "event_purchase_bill_create");
		}
		return 0;
	}

	/**
	 * Sends the bill through the INVPO2 remote; nothing is sent if the factory returns no remote.
	 * The action code picks the follow-up: 2 saves a new local bill, 0 updates the local copy, and
	 * 5 marks it state 5 and updates. A blocking dialog stays up from onStart to onFinish.
	 */
	private void upLoadBillToCloude(final InvPo2 invPo, final int action) {
		if (invPo != null) {
			// tempId is the bill's id as text, or the current time in milliseconds when the id is
			// null.
			invPo.setTempId(invPo.getId() != null ? invPo.getId().toString() : String.valueOf(System.currentTimeMillis()));
			PurchaseOrderRemote purchaseRemote = (PurchaseOrderRemote) BizFactory.getRemote(BizFactory.BizType.INVPO2);
			if (purchaseRemote != null) {
				purchaseRemote.commitOrder(invPo, new ResponseHandler() {

					@Override
					public void onStart() {
						showNotCancelableDialog(getString(R.string.uploading_now));
					}

					@Override
					public void onFinish() {
						closeSingleDialog();
					}

					@Override
					public void onSuccess(RemoteResponse response) {
						// After a create or delete the result carries KEY_FINISH so the caller can
						// close too; an update returns plain RESULT_OK.
						switch (action) {
							case 2:
							case 5:
								Intent data = new Intent();
								data.putExtra("KEY_FINISH", true);
								setResult(RESULT_OK, data);
								finish();
								break;
							case 0:
								setResult(RESULT_OK);
								finish();
								break;
						}
					}

					@Override
					public void onFailure(Request request, Exception error) {
						showToast(R.string.bill_post_error);
					}

					@Override
					public boolean handleResult(Date modifyRemoteTime, SuccessItem success, FailItem fail) {
						boolean result = false;
						if (success != null && fail == null) {
							result = true;
							invPo.setBillId(success.getOnlineId());
							invPo.setBillNo(success.getBillNo());
							invPo.setDataType(1);
							invPo.setModifyRemoteTime(modifyRemoteTime);
							invPo.setRealName(success.getUserName());
							invPo.setCreateDate(success.getCreateTime());
							// A server state of 2 maps to local state 5; any other value maps to
							// 0, which the case 5 branch below then overrides.
							invPo.setState(success.getState() == 2 ? 5 : 0);
							// When bills need no approval, the stored copy is marked as already
							// checked.
							if(!BusinessConfig.getInstance().isBillRequiredCheck()){//不需要审核,更新状态为已审核
								invPo.setIsCheck(1);
							}

							switch (action) {
								// Falls through into case 0 so a deleted bill is also written with
								// the update call.
								case 5:
									invPo.setState(5);
									//继续执行更新
								case 0:
									try {
										mInvPoBiz.update(invPo, mOldInvPo);
									} catch (YSException e) {
										e.printStackTrace();
									}
									break;
								case 2:
									mInvPoBiz.save(invPo);
									break;
							}
						} else {
							showToastOnUiThread(StringUtil.nullToEmpty(fail == null ? null : fail.getReason()));
						}
						return result;
					}
				});
			}
		}
	}

	/**
	 * Gives the base class a route to the plain parent back handling, bypassing the override
	 * below.
	 */
	@Override
	protected void superOnActionBarBackClick() {
		super.onActionBarBackClick();
	}

	/**
	 * Both the action bar back and the hardware back key go through billPageOnBackEvent with the
	 * current entries. The back key is consumed here, so the default finish does not run.
	 */
	@Override
	protected void onActionBarBackClick() {
		billPageOnBackEvent(invtryList);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			billPageOnBackEvent(invtryList);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Unregisters from YSApplication, matching the registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		YSApplication.removeActivity(this);
		super.onDestroy();
	}

}
