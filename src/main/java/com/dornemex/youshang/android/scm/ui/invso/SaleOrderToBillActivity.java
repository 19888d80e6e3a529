/*
 * Turns a sales order passed in the launching intent into an editable sales out/in-storage bill
 * and uploads it. setDefaultValues reads the InvSo, converts it to an InvSa and asks the remote
 * order service which lines can still be converted. Only after that response does displayView
 * reveal the form and fill it. The user can then edit lines, customer, staff, date, discount,
 * other charges, receipt and settlement accounts. Results from picker activities come back through
 * onActivityResult, and every change to the lines ends in refreshTotal, which recomputes the
 * shared totals (mProductTotalAmount, mProductTaxAmount, mBillTotalAmount, showTotalAmount).
 * Saving runs checkData to build a new InvSa, and upLoadBillToCloude posts it, stores it locally
 * and remembers the settlement account for the next bill.
 */
package com.dornemex.youshang.android.scm.ui.invso;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.callback.ResponseHandler;
import com.dornemex.youshang.android.scm.business.global.request.result.FailItem;
import com.dornemex.youshang.android.scm.business.global.request.result.SuccessItem;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.invsa.SaleBillSync;
import com.dornemex.youshang.android.scm.business.salesorder.SaleOrderMapper;
import com.dornemex.youshang.android.scm.business.salesorder.SaleOrderSync;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.ui.capital.SelectSettacctActivity;
import com.dornemex.youshang.android.scm.ui.global.BaseBillDetailOrEditActivity;
import com.dornemex.youshang.android.scm.ui.inventory.ProductSelectedDetailActivity;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.inventory.query.ProductSelectActivity;
import com.dornemex.youshang.android.scm.ui.invsa.BillProductView;
import com.dornemex.youshang.android.scm.ui.invsa.SaleCustomerListActivity;
import com.dornemex.youshang.android.scm.ui.invsa.util.InventrySaHelper;
import com.dornemex.youshang.android.scm.ui.invso.convert.InvSoEntryUtils;
import com.dornemex.youshang.android.scm.ui.setting.StaffActivity;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.OnLineDeleteListener;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.SwipeItemLayout.OnProductClickListener;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SaleOrderToBillActivity extends BaseBillDetailOrEditActivity
		implements View.OnClickListener {

	public static final String TAG = SaleOrderToBillActivity.class
			.getSimpleName();

	private AutoCompleteTextView customerAutoTxv;
	private LinearLayout sale_bill_root_llayout;
	private LinearLayout dateLayout;
	private View vLineOnList;
	private LinearLayout chooseProductLayout;
	private LinearLayout customerLayout;
	private TextView tvStaff;
	private TextView tvAccount;
	private TextView billNoTxv;
	private BillProductView productListLnlyt;
	private TextView dateTxv;
	private TextView deleteTxv;
	private EditText remarkEdt;

	// 日期
	private Calendar createDate;

	private StaffService staffBiz;
	
	private LinearLayout llStaff;
	private LinearLayout llAccount;
	
	private Long staffId;

	/**
	 * Built from invtryList just before the product picker opens, replaced by the picker's
	 * returned map, and read again when the UI handler rebuilds the lines.
	 */
	private OrderHashMap<Long, ProductSelected> mSelectMap;

	/**
	 * Handled by procHandlerCallback, which takes no action for it.
	 */
	private static final int EVENT_INIT_BILLNO = 0;

	private Contack selectContack;

	/**
	 * Bill converted from the order; while it is null the remote lines are never loaded and the
	 * product picker stays closed.
	 */
	private InvSa mInvSa;

	public static final String ORDERBILL = "order_bill";

	/**
	 * Settlement entries for the bill. The remote response sets it to an empty list, displayView
	 * may replace it with the remembered single account, and the account picker result replaces it
	 * again.
	 */
	private List<SettleEntry> accountList;
	private SettAcctManager settAcctBiz;
	/**
	 * Receivable amount including other charges, rounded to 2 places by updateAmountView and
	 * handed to the account picker as the amount to split.
	 */
	private BigDecimal showTotalAmount;
	/**
	 * True when the bill is settled through several accounts; it is sent to the account picker so
	 * it opens in multi-account mode.
	 */
	private boolean isMultiAccount;


	private LinearLayout layoutSettAcct;
	private LinearLayout layoutRemark;
	private View layoutPrice;
	private LinearLayout ll_price_line;// 商品金额合计
	private TextView tv_totalpay_amount;// 商品金额合计
	private LinearLayout ll_amount_tax_line;// 已缴税金额
	private TextView tv_payment_tax_amount;// 已缴税金额
	private LinearLayout ll_other_expense;
	private EditText et_disamount;// 优惠金额
	private EditText et_disrate;// 优惠率
	private EditText et_other_amount;// 其它费用
	private TextView tv_bill_total_amount;// 应收金额
	private EditText et_bill_receipt;// 实收金额

	/**
	 * Request codes that onActivityResult switches on to tell which picker returned.
	 */
	private final int REQUEST_CHOOSE_PRODUCT = 600;
	private final int REQUEST_CHOOSE_CUSTOMER = 601;
	private final int REQUEST_CHOOSE_EMP = 602;
	private final int REQUEST_CHOOSE_ACCOUNT = 603;
	private final int REQUEST_CHOOSE_SELECTED_PRODUCT = 605;

	/**
	 * Working copy of the bill lines; null until the remote order response arrives, then edited in
	 * place by deletes, detail edits and the product picker.
	 */
	private List<InventrySa> invtryList = null;
	private InvSaManager mInvSaBiz;
	/**
	 * Source order from the intent; its transType, fid and billNo are reused when the bill is
	 * built and mapped.
	 */
	private InvSo mInvSo = null;

	@Override
	protected boolean enableEventBus() {
		// Turns on event-bus delivery so onEventBusReceive receives posted messages.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the services must exist before views are filled, and setDefaultValues
		// runs last because it starts the remote load whose callbacks write into the views.
		setContentView(R.layout.activity_sale_bill_edit);
		initBiz();
		initView();
		bindEvents();
		setDefaultValues();
	}

	private void initBiz() {
		// All three services share the activity's database helper.
		staffBiz = new StaffService(getHelper());
		mInvSaBiz = new InvSaManager(getHelper());
		settAcctBiz = new SettAcctManager(getHelper());
	}

	@Override
	protected void initView() {
	    setActionBarTitle(R.string.sale_out_storage);
	    LinearLayout billNoLayout = (LinearLayout) findViewById(R.id.sale_bill_billno_llayout);
		sale_bill_root_llayout = (LinearLayout) findViewById(R.id.sale_bill_root_llayout);
		dateLayout = (LinearLayout) findViewById(R.id.sale_bill_date_lnlyt);
		customerLayout = (LinearLayout) findViewById(R.id.sale_bill_customer_lnlyt);
		chooseProductLayout = (LinearLayout) findViewById(R.id.sale_bill_chooseproduct_lnlyt);

		dateTxv = (TextView) findViewById(R.id.sale_bill_date_txv);
		billNoTxv = (TextView) findViewById(R.id.sale_bill_billno_txv);
		productListLnlyt = (BillProductView) findViewById(R.id.bill_product_lnlyt);

		customerAutoTxv = (AutoCompleteTextView) findViewById(R.id.sale_bill_customer_atotxv);
		remarkEdt = (EditText) findViewById(R.id.editRemark);

		deleteTxv = (TextView) findViewById(R.id.sale_bill_delete_txv);
		vLineOnList = findViewById(R.id.v_bill_product_line);
		
		llStaff = (LinearLayout) findViewById(R.id.sale_bill_emp_lnlyt);
		tvStaff = (TextView) findViewById(R.id.sale_bill_emp_txv);
		llAccount = (LinearLayout) findViewById(R.id.sale_bill_account_lnlyt);
		tvAccount = (TextView) findViewById(R.id.sale_bill_account_txv);
		
		ll_price_line = (LinearLayout) findViewById(R.id.ll_price_line);
		tv_totalpay_amount = (TextView) findViewById(R.id.tv_totalpay_amount);
		ll_amount_tax_line = (LinearLayout) findViewById(R.id.ll_amount_tax_line);
		tv_payment_tax_amount = (TextView) findViewById(R.id.tv_payment_tax_amount);
		et_disamount = (EditText) findViewById(R.id.et_disamount);
		et_disrate = (EditText) findViewById(R.id.et_disrate);
		ll_other_expense = (LinearLayout) findViewById(R.id.ll_other_expense);
		et_other_amount = (EditText) findViewById(R.id.et_other_amount);
		layoutPrice = findViewById(R.id.sale_bill_price_layout);
		tv_bill_total_amount = (TextView) findViewById(R.id.tv_bill_total_amount);
		et_bill_receipt = (EditText) findViewById(R.id.et_bill_receipt);
		
		// The paid-tax line is shown only when tax checking is on and product prices exclude tax;
		// isProductPriceContainTax comes from the base activity.
		if (BusinessConfig.getInstance().isTaxRequiredCheck()
				&& !isProductPriceContainTax) {
			ll_amount_tax_line.setVisibility(View.VISIBLE);
		} else {
			ll_amount_tax_line.setVisibility(View.GONE);
		}
		
		layoutSettAcct = (LinearLayout) findViewById(R.id.layoutSettAcct);
		layoutRemark = (LinearLayout) findViewById(R.id.layoutRemark);
		layoutPrice = findViewById(R.id.sale_bill_price_layout);
		
		// The whole form stays hidden until displayView runs; checkData refuses to save while it
		// is hidden.
		sale_bill_root_llayout.setVisibility(View.GONE);
		billNoLayout.setVisibility(View.GONE);
		deleteTxv.setVisibility(View.GONE);
		// The customer comes from the order, so the text field cannot be typed into; the customer
		// row click still opens the customer picker.
		customerAutoTxv.setEnabled(false);

		//二期开关处理
        if(ServiceHelper.isTypeTwoService() && !UserRightManager.getInstance().hasRight("AMOUNT","OUTAMOUNT")){
            ll_price_line.setVisibility(View.GONE);
            layoutPrice.setVisibility(View.GONE);
            ll_other_expense.setVisibility(View.GONE);
        }
	}

	@Override
	protected void bindEvents() {
		llAccount.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		chooseProductLayout.setOnClickListener(this);
		customerLayout.setOnClickListener(this);
		llStaff.setOnClickListener(this);

		// Rate and amount update each other. The focus check means only the field the user is
		// typing in drives the recalculation, so writing the derived value into the other field
		// does not start an endless back-and-forth.
		et_disrate.addTextChangedListener(new DecimalTextWatcher(3, 2) {

			@Override
			public void onValueChecked() {
				super.onValueChecked();
				if (InputViewUtil.hasInputFocus(et_disrate)) {
					updateDisAmountView();
					updateAmountView();
				}
			}
		});
		et_disamount.addTextChangedListener(new DecimalTextWatcher(9, 2) {

			@Override
			public void onValueChecked() {
				super.onValueChecked();
				if (InputViewUtil.hasInputFocus(et_disamount)) {
					updateDisRateView();
					updateAmountView();
				}
			}
		});

		// Other charges feed only the receivable total, so no focus guard is needed here.
		et_other_amount.addTextChangedListener(new DecimalTextWatcher(9, 2) {

			@Override
			public void onValueChecked() {
				super.onValueChecked();
				updateAmountView();
			}
		});
		
		// Only the base input check runs for the receipt; changing it recomputes nothing.
		et_bill_receipt.addTextChangedListener(new DecimalTextWatcher(9, 2) {

			@Override
			public void onValueChecked() {
				super.onValueChecked();
			}
		});

		// Swipe-delete removes the line from the working list and recomputes totals and the list
		// view.
		productListLnlyt
				.setOnLineDeleteListener(new OnLineDeleteListener<InventrySa>() {
					@Override
					public void onLineDelete(InventrySa line) {
						if (invtryList != null) {
							if (invtryList.contains(line)) {
								invtryList.remove(line);
							}
							refreshTotal(invtryList);
						}
					}
				});

		// Tapping a line opens the detail editor in edit mode; the edited or deleted line returns
		// under REQUEST_CHOOSE_SELECTED_PRODUCT together with its index.
		productListLnlyt
				.setOnProductClickListener(new OnProductClickListener<InventrySa>() {

					@Override
					public void onProductClick(int index, InventrySa data) {
						ProductSelectedDetailActivity.startActivityForResult(
								SaleOrderToBillActivity.this,
								data,
								data.getTransType() == 150601L ? "SALE"
										: "SALE_RETURN", selectContack,
								"VALUE_MODE_EDIT", index,
								REQUEST_CHOOSE_SELECTED_PRODUCT);
					}
				});
	}

	@Override
	protected void setDefaultValues() {
		// The order arrives as a Serializable extra under ORDERBILL.
		mInvSo = (InvSo) getIntent().getExtras().getSerializable(ORDERBILL);
		if(mInvSo != null){
	       // transType 150602L switches the title to the in-storage string; the same value later
	       // picks the messages and the local save flag.
	       if (mInvSo.getTransType() == 150602L) {
	            setActionBarTitle(R.string.sale_in_storage);
	        }
	        // The remote lines are fetched only when the conversion yields a bill; otherwise the
	        // form stays hidden and save does nothing.
	        mInvSa = InvSoEntryUtils.toInvSa(mInvSo);
	        if (mInvSa != null) {
	        	getRemoteSaleOrder(String.valueOf(mInvSo.getFid()));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem saveItem = menu.add(MENU_GROUP_ID, MENU_ITEM_SAVE, 0, R.string.save).setIcon(
				R.drawable.selector_actionbar_save_btn);
		MenuItemCompat.setShowAsAction(saveItem,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public synchronized boolean onOptionsItemSelected(MenuItem item) {

		// 关闭activity，break
		if (this.isFinishing()) {
			return super.onOptionsItemSelected(item);
		}

		switch (item.getItemId()) {
		case MENU_ITEM_SAVE:
			EventTracker.trackEvent(getContext(),"Bill_Sale_Order_To_Bill", "Click", "Save");

			// checkData shows its own toast and returns null on any validation failure, so nothing
			// is uploaded.
			InvSa bill = checkData();
			if (bill == null) {
				return super.onOptionsItemSelected(item);
			}
			upLoadBillToCloude(bill);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 日期
		case R.id.sale_bill_date_lnlyt:
			showSetDatetimeDialog();
			break;

		// 客户
		case R.id.sale_bill_customer_lnlyt:
			// Without query permission on customers a toast is shown instead of the picker.
			if (!UserRightManager.getInstance().canQuery("BU")) {
				showToast(getString(R.string.no_permisssion_query2, "客户"));
				break;
			}
			Intent customerIntent = new Intent(getBaseContext(),
					SaleCustomerListActivity.class);
			customerIntent.putExtra(
					"KEY_IS_SELECT_CUSTOMER", true);
			startActivityForResult(customerIntent, REQUEST_CHOOSE_CUSTOMER);
			// 事件跟踪  客户选择
			EventTracker.onEvent(getContext(), "event_customer_select");
			break;
		// 选择商品
		case R.id.sale_bill_chooseproduct_lnlyt:
			if (!UserRightManager.getInstance().canQuery("INVENTORY")) {
				showToast(getString(R.string.no_permisssion_query2, "商品"));
				break;
			}
			// The picker cannot open before the remote response has filled mInvSa and invtryList.
			if (mInvSa == null || invtryList == null) {
				break;
			}
			Intent i = new Intent(getBaseContext(),
					ProductSelectActivity.class);
			Bundle bundle = new Bundle();
			// The current lines are converted to a map so the picker opens with the existing
			// selections.
			mSelectMap = InventrySaHelper.toSelectedMap(invtryList);
			bundle.putSerializable("productMap", mSelectMap);
			bundle.putSerializable("mContack", selectContack);
			i.putExtras(bundle);
			i.putExtra("BILL_TYPE", "SALE");
			startActivityForResult(i, REQUEST_CHOOSE_PRODUCT);
			//事件跟踪 商品选择
			EventTracker.onEvent(getContext(), "event_commondity_select");
			break;
		case R.id.sale_bill_account_lnlyt:
			Intent accountIntent = new Intent(this,
					SelectSettacctActivity.class);
			accountIntent.putExtra("KEY_COME_FROM",
					"VALUE_SELECT_MULTI");
			// With exactly one account, its payment is synced to the receipt currently typed
			// before the list is passed on.
			BigDecimal accountAmount = KeyboardUtils
					.getTextAsDecimal(et_bill_receipt);
			
			if (accountList != null && accountList.size() == 1) {
				accountList.get(0).setPayment(accountAmount);
			}
			
			accountIntent.putExtra(
					"KEY_ACCOUNT_DATAS",
					(Serializable) accountList);
			// The account picker splits showTotalAmount, the receivable including other charges.
			accountIntent.putExtra("KEY_ACCOUNT_AMOUNT",
					showTotalAmount);
			if (isMultiAccount) {
				accountIntent.putExtra(
						"KEY_MULTI_ACCOUNT", true);
			}
			startActivityForResult(accountIntent, REQUEST_CHOOSE_ACCOUNT);
			break;
		// 经手人
		case R.id.sale_bill_emp_lnlyt:
			Intent intent = new Intent(this,
					StaffActivity.class);
			intent.putExtra("isForSelect", true);
			startActivityForResult(intent, REQUEST_CHOOSE_EMP);
			break;

		default:
			break;
		}
	}

	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
		case EVENT_INIT_BILLNO:
			break;
		default:
			break;
		}
		return super.procHandlerCallback(msg);
	}

	@Override
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {
		// Rebuilds the lines from mSelectMap and refreshes totals; unlike the product-picker
		// result, this path does not copy source-order info into the new lines.
		case 3601:
			invtryList = InventrySaHelper.toInventrySaList(
					mSelectMap, false);
			refreshTotal(invtryList);
			break;
		default:
			break;
		}
		return super.uiHandlerCallback(msg);
	}

	/**
	 * 获取销售订单
	 */
	private void getRemoteSaleOrder(String saleId) {
		// The load proceeds only when the factory returns a SaleOrderSync; any other client leaves
		// the form hidden.
		RemoteClient rc = BizFactory.getRemote(BizFactory.BizType.INVSO);
		if (rc instanceof SaleOrderSync) {
			((SaleOrderSync) rc).queryInventoryInOrders(saleId,
					new AbstractResponseCallback() {
						// Set in onAsyncResponse and read in onSuccess to decide between showing
						// the form and closing.
						boolean hasItems = false;
						String errorMsg = null;

						@Override
						public void onStart() {
							showSingleDialog(getString(R.string.tip_loading));
						}

						@Override
						public void onFailure(Request request,
								Exception exception) {
							closeSingleDialog();
							showToast(R.string.error_network);
						}

						@Override
						public boolean onAsyncResponse(
								RemoteResponse response) {
							// On a null or failed response, or when no bill exists, nothing is
							// mapped, so hasItems stays false.
							if (mInvSa == null || response == null
									|| !response.isSuccess()) {
								return super.onAsyncResponse(response);
							}

							JSONObject json = null;
							try {
								// A parse failure is recorded as errorMsg, but mapping still runs
								// with a null json.
								json = response.getDataAsObject();
							} catch (YSException e1) {
								e1.printStackTrace();
								errorMsg = e1.getMessage();
							}

							try {
								selectContack = mInvSa.getContack();
								invtryList = mInvSa.getInvs();
								accountList = new ArrayList<SettleEntry>();
								// Fills the lines from the order data, tagging them with the
								// order's fid and billNo; a YSException thrown here also becomes
								// errorMsg.
								SaleOrderMapper.applySourceOrderData(
										invtryList, json, mInvSo.getFid(), mInvSo.getBillNo());
								// 引用出库，必须有可转出库的分录
								if (invtryList.size() > 0) {
									hasItems = true;
								}
							} catch (YSException e) {
								errorMsg = e.getMessage();
							}
							return super.onAsyncResponse(response);
						}

						@Override
						public void onSuccess(RemoteResponse response) {
							if (isFinishing()) {
								return;
							}

							// Three outcomes: lines remain, so show the form; an error message
							// exists, so show it and close; otherwise the order is fully
							// converted, so show the all-in or all-out storage message for the
							// order's type and close. For example, a mapping error gives errorMsg,
							// hasItems stays false, and the activity shows that message and
							// finishes.
							if (hasItems) {
								displayView(mInvSa);
							} else {
								if(errorMsg != null){
									showToast(errorMsg);
									finish();
								}else{
									if (mInvSo.getTransType() == 150602L) {
										showToast(R.string.order_sale_all_put_storage);
									} else {										
										showToast(R.string.order_sale_all_out_storage);
									}
									finish();
								}
							}
							closeSingleDialog();
						}
					});
		}
	}

	/**
	 * Guard against concurrent uploads; it is set before posting and cleared only in onFinish.
	 */
	private boolean isRuning = false;

	private void upLoadBillToCloude(final InvSa bill) {
		if (bill == null) {
			return;
		}
		if(isRuning){
			return;
		}else{
			isRuning = true;
		}
		// Keeps an existing id and falls back to the current time only when none is set.
		bill.setId(bill.getId() == null ? System.currentTimeMillis() : bill.getId());

		SaleBillSync saleBillSync = (SaleBillSync) BizFactory
				.getRemote(BizFactory.BizType.INVSA);

		if (saleBillSync != null) {
			saleBillSync.commitSaleBill(bill,
					new ResponseHandler() {

						@Override
						public void onStart() {
							showSingleDialog(getString(R.string.uploading_now));
						}

						@Override
						public void onFinish() {
							closeSingleDialog();
							isRuning = false;
						}

						@Override
						public boolean handleResult(Date modifyTime,
								SuccessItem successBill, FailItem failedBill) {
							// A missing success item or any failure item aborts with the failure
							// reason, or an empty toast when there is no reason; returning false
							// skips the local save.
							if (successBill == null || failedBill != null) {
								showToastOnUiThread(StringUtil
										.nullToEmpty(failedBill == null ? null : failedBill.getReason()));
								return false;
							}
							// Server-assigned id, online id, bill number, user and time are copied
							// back before the bill is stored locally.
							bill.setId(successBill.getTempId());
							bill.setBillid(successBill.getOnlineId());
							bill.setNumber(successBill.getBillNo());
							bill.setDataType(1);
							bill.setModifyTime(modifyTime);
							bill.setRealName(successBill.getUserName());
							bill.setDate(successBill.getCreateTime());
							// The bill is marked checked right away when the configuration does
							// not require bill checking.
							if (!BusinessConfig.getInstance()
									.isBillRequiredCheck()) {
								bill.setIsCheck(1);
							}

							/** 记录默认收款账户 */
							SharedPreferences.Editor editor = PreferencesUtil
									.getServiceSharedPreferences().edit();
							editor.putLong(
									"last_account_id",
									bill.getAccounts() == null
											|| bill.getAccounts().size() == 0 ? SettleEntry.ACCT_EMPTY_ID
											: bill.getAccounts().size() > 1 ? SettleEntry.ACCT_MULTI_ID
													: bill.getAccounts()
															.get(0)
															.getAccId());
							editor.commit();
							// Stores the bill with its lines locally; the last argument is true
							// only for transType 150602L.
							mInvSaBiz.saveBillWithEntries(
									bill,
									bill.getInvs(),
									bill.getTransType() == 150602L
									);
							return true;
						}

						@Override
						public void onSuccess(
								RemoteResponse response) {
							showToast(R.string.save_succeed);
							// RESULT_OK tells the caller that a bill was created.
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onFailure(Request request,
								Exception exception) {
							showToast(R.string.bill_post_error);
						}
					});
		}
	}
	

	@Override
	protected void showSingleDialog(String msg) {
		// An open dialog is dismissed first so the new message replaces it; back can cancel it,
		// but a touch outside cannot.
		LoadingDialog loading = getSingleDialog();
		if (loading.isShowing()) {
			loading.dismiss();
		}
		loading.setCancelable(true);
		loading.setCanceledOnTouchOutside(false);
		loading.setMessage(msg);
		loading.show();
	}

	@Override
	public void closeSingleDialog() {
		LoadingDialog loading = getSingleDialog();
		if (loading.isShowing()) {
			loading.dismiss();
		}
	}

	private void displayView(InvSa inv) {
		if (inv == null) {
			return;
		}
		// From here on checkData accepts a save.
		sale_bill_root_llayout.setVisibility(View.VISIBLE);

		// 创建时间
		createDate = Calendar.getInstance();
		dateTxv.setText(DateUtils.formatDate(createDate.getTime()));

		// 客户
		if (selectContack != null) {
			customerAutoTxv.setText(selectContack.getName());
		}

		// 经手人
		staffId = inv.getEmpId();
		// A null or negative employee id leaves the handler blank.
		if (staffId == null || staffId < 0) {
			tvStaff.setText("");
		} else {
			Staff staff = staffBiz.getStaffById(staffId);
			if (staff != null) {
				tvStaff.setText(staff.getName());
			}
		}
		
		// 结算账户
		Long accountId = PreferencesUtil.getServiceSharedPreferences()
				.getLong("last_account_id", -1L);
		if (accountId == null || accountId == SettleEntry.ACCT_EMPTY_ID) {
			tvAccount.setText("");
		} else if (accountId == SettleEntry.ACCT_MULTI_ID) {
			isMultiAccount = true;
			tvAccount.setText(getString(R.string.print_multi_account));
		} else {
			SettAcct account = (SettAcct) settAcctBiz
					.findById(accountId);
			if (account != null) {
				tvAccount.setText(account.getName());
				accountList = new ArrayList<SettleEntry>();
				SettleEntry entry = new SettleEntry();
				entry.setAccId(account.getId());
				entry.setAccount(account.getName());
				entry.setSettlement(account.getNumber());
				accountList.add(entry);
			}

		}

		// 折扣
		et_disrate.setText(DecimalUtils
				.formatDecimal(inv.getDisRate() == null ? BigDecimal.ZERO
						: inv.getDisRate()));

		// 其它
		et_other_amount
				.setText(DecimalUtils
						.formatDecimal(inv.getChargeContack() == null ? BigDecimal.ZERO
								: inv.getChargeContack()));

		// 备注
		remarkEdt.setText(inv.getRemark());
		// Runs last so the totals use the rate and charges just filled in.
		refreshTotal(invtryList);
	}

	/**
	 * 显示已选产品总额/折扣
	 * 
	 */
    private void refreshTotal(List<InventrySa> invs) {
		// With no lines, every amount section is hidden and the receivable and receipt are
		// cleared, and the method returns before any totals are computed.
		if (invs == null || invs.isEmpty() || !(invs.size() > 0)) {
			ll_price_line.setVisibility(View.GONE);
			ll_other_expense.setVisibility(View.GONE);
			layoutSettAcct.setVisibility(View.GONE);
			layoutRemark.setVisibility(View.GONE);
			layoutPrice.setVisibility(View.GONE);
			vLineOnList.setVisibility(View.GONE);
			productListLnlyt.setVisibility(View.GONE);
			chooseProductLayout
					.setBackgroundResource(R.drawable.item_content_bg_all_selector);
			chooseProductLayout.setPadding(
					getResources().getDimensionPixelSize(
							R.dimen.form_item_padding), 0, 0, 0);
			tv_bill_total_amount.setText("");
			et_bill_receipt.setText("");
			return;
		} else {
			//二期开关处理
	        if(ServiceHelper.isTypeTwoService() && !UserRightManager.getInstance().hasRight("AMOUNT","OUTAMOUNT")){
	            ll_price_line.setVisibility(View.GONE);
	            layoutPrice.setVisibility(View.GONE);
	            ll_other_expense.setVisibility(View.GONE);
	        }else {
	            ll_price_line.setVisibility(View.VISIBLE);
	            ll_other_expense.setVisibility(View.VISIBLE);
	            layoutPrice.setVisibility(View.VISIBLE);
            }
			
			layoutSettAcct.setVisibility(View.VISIBLE);
			layoutRemark.setVisibility(View.VISIBLE);
			vLineOnList.setVisibility(View.VISIBLE);
			chooseProductLayout
					.setBackgroundResource(R.drawable.item_content_bg_top_selector);
			chooseProductLayout.setPadding(
					getResources().getDimensionPixelSize(
							R.dimen.form_item_padding), 0, 0, 0);
		}
		// Accumulators are reset so each refresh sums the current lines from scratch.
		mProductTotalAmount = BigDecimal.ZERO;
		mProductTaxAmount = BigDecimal.ZERO;
		BigDecimal totalAmount = BigDecimal.ZERO;
		// mProductTotalAmount sums line amounts. When prices include tax, each line's tax amount
		// is recalculated and summed into totalAmount; otherwise totalAmount tracks the running
		// amount sum. For example, two tax-exclusive lines of 100 and 50 give 150. Line taxes are
		// summed only when tax checking is on.
		for (InventrySa inv : invs) {
			mProductTotalAmount = DecimalUtils.add2(mProductTotalAmount, inv.getAmount());
			if(isProductPriceContainTax){
				PriceCalculator.calculateTaxAmount(inv);
				totalAmount = DecimalUtils.add2(totalAmount, inv.getTaxAmount());
			}else{
				totalAmount = mProductTotalAmount;
			}
			if (BusinessConfig.getInstance().isTaxRequiredCheck() && inv.getTax() != null) {
				mProductTaxAmount = DecimalUtils.add2(mProductTaxAmount, inv.getTax());
			}
		}
		
		// The display is rounded to 2 decimals; the stored totals keep full precision.
		tv_totalpay_amount.setText("￥" + BigDecimalUtils.roundStripped(totalAmount, 2));
		
		if (BusinessConfig.getInstance().isTaxRequiredCheck() && mProductTaxAmount != null) {
			tv_payment_tax_amount.setText("￥"
					+ DecimalUtils.formatDecimal(mProductTaxAmount));
		}

		// Old line views are removed before setUpData rebuilds them from the list.
		if (productListLnlyt.getChildCount() > 0) {
			productListLnlyt.removeAllViews();
		}
		productListLnlyt.setVisibility(View.VISIBLE);
		productListLnlyt.setUpData(invs);
		// The discount amount is recomputed from the rate first because updateAmountView reads it.
		updateDisAmountView();
		updateAmountView();
	}

    private BigDecimal mProductTotalAmount = BigDecimal.ZERO;
    private BigDecimal mProductTaxAmount = BigDecimal.ZERO;
	private BigDecimal mBillTotalAmount = BigDecimal.ZERO;
	/**
	 * Rate = discount amount × 100 / (product total + tax), to 2 places HALF_UP. For example, a
	 * discount of 15 on a base of 200 gives 7.50. A zero base writes "0", since BigDecimal.divide
	 * by zero would throw ArithmeticException.
	 */
	private void updateDisRateView() {
	    if(BigDecimal.ZERO.compareTo(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount)) == 0){
			et_disrate.setText("0");
		}else{
			BigDecimal disamount = KeyboardUtils.getTextAsDecimal(et_disamount); 
			et_disrate.setText(DecimalUtils.formatDecimal(disamount
                    .multiply(new BigDecimal(100))
                    .divide(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount),
	    				2, RoundingMode.HALF_UP)));
		}
	}

	private void updateDisAmountView() {

		// Discount amount = (product total + tax) × rate / 100, to 2 places HALF_UP. For example,
		// a base of 200 at rate 7.5 gives 15.00.
		BigDecimal disamount = DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount)
				.multiply(KeyboardUtils.getTextAsDecimal(et_disrate))
				.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
		et_disamount.setText(DecimalUtils.formatDecimal(disamount));
	}

	private void updateAmountView() {
		// mBillTotalAmount = base − discount, and showTotalAmount adds other charges, scaled to 2.
		// For example, 200 − 15 + 10 gives 195.00. With auto-fill on, that amount also overwrites
		// the receipt.
		mBillTotalAmount = DecimalUtils.subtract2(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount),
				KeyboardUtils.getTextAsDecimal(et_disamount) == null ? BigDecimal.ZERO :KeyboardUtils.getTextAsDecimal(et_disamount));
		showTotalAmount = DecimalUtils.add2(mBillTotalAmount, KeyboardUtils.getTextAsDecimal(et_other_amount)).setScale(2, RoundingMode.HALF_UP);
		String amount = showTotalAmount.toPlainString();
		tv_bill_total_amount.setText("￥" + amount);
		if (BusinessConfig.getInstance().isAutoFillSettAmount()) {
			et_bill_receipt.setText(amount);
		}
	}

	private void showSetDatetimeDialog() {
		// The picker opens on today's date, not on the date already chosen.
		final Calendar c = Calendar.getInstance();

		DatePickerDialog dateDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// createDate is updated in place, so the bill and its settlement entries
						// take the picked day.
						createDate.set(Calendar.YEAR, year);
						createDate.set(Calendar.MONTH, monthOfYear);
						createDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						// The month is zero-based, so 1 is added and single digits are padded. For
						// example, monthOfYear 2 and day 5 show as "03" and "05", matching the
						// yyyy-MM-dd pattern that checkData parses.
						String tempDate = String
								.valueOf(monthOfYear + 1).length() < 2 ? "0"
								+ (monthOfYear + 1) : (monthOfYear + 1)
								+ "";
						
						String tempDay = String.valueOf(dayOfMonth).length() < 2 ? "0"
								+ dayOfMonth: dayOfMonth + "";
						
						dateTxv.setText(year + "-"
								+ tempDate + "-"
								+ tempDay);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers leave the form unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CHOOSE_PRODUCT:
			mSelectMap = (OrderHashMap<Long, ProductSelected>) data
					.getExtras().getSerializable("productMap");
			// The old list is kept so source-order info can be copied into the rebuilt lines,
			// keeping them linked to the order.
			List<InventrySa> tempInvList = invtryList;
			invtryList = InventrySaHelper.toInventrySaList(mSelectMap, false);
			InventrySaHelper.copySrcOrderInfo(tempInvList, invtryList);
			refreshTotal(invtryList);
			break;

		case REQUEST_CHOOSE_ACCOUNT:
			// More than one entry shows the multi label, fills the receipt from the returned
			// amount and locks it. One entry returned in multi mode fills the amount but leaves it
			// editable. No entries clears the label and unlocks the receipt.
			accountList = new ArrayList<SettleEntry>();
			List<SettleEntry> settleEntries = (List<SettleEntry>) data
					.getSerializableExtra("INTENT_ACCOUNT_DATAS");
			BigDecimal receiptAmount = (BigDecimal) data
					.getSerializableExtra("INTENT_ACCOUNT_AMOUNT");
			if (settleEntries == null || settleEntries.size() <= 0) {
				tvAccount.setText("");
				et_bill_receipt.setEnabled(true);
				isMultiAccount = false;
			} else {
				accountList.addAll(settleEntries);
				if (settleEntries.size() > 1) {
					tvAccount.setText(getString(R.string.print_multi_account));
					et_bill_receipt.setText(BigDecimalUtils
							.formatQuantity(receiptAmount));
					et_bill_receipt.setEnabled(false);
					isMultiAccount = true;
				} else {
					tvAccount.setText(accountList.get(0).getAccount());
					et_bill_receipt.setEnabled(true);
					if (data.getBooleanExtra(
							"KEY_MULTI_ACCOUNT", false)) {
						et_bill_receipt.setText(BigDecimalUtils
								.formatQuantity(receiptAmount));
						isMultiAccount = true;
					} else {
						isMultiAccount = false;
					}
				}
			}
			break;
		case REQUEST_CHOOSE_SELECTED_PRODUCT:
			int position = data.getIntExtra(
					"KEY_POSITION", -1);
			// The returned index is used only when it is within the current list, so a stale or
			// missing index (-1) is ignored.
			if (position >= 0 && invtryList != null
					&& position < invtryList.size()) {
				boolean isDelete = data.getBooleanExtra(
						"KEY_IS_DELETE", false);
				if (isDelete) {
					invtryList.remove(position);
					refreshTotal(invtryList);
					// Returns early because the deleted line has no replacement entry to read.
					return;
				}

				InventrySa selectedItem = (InventrySa) data
						.getSerializableExtra("KEY_BILL_ENTRY");
				if (selectedItem != null) {
					invtryList.set(position, selectedItem);
					refreshTotal(invtryList);
				}

			}
			break;

		case REQUEST_CHOOSE_EMP:
			// Missing staff data gives -1, which displayView also treats as no handler.
			staffId = data.getLongExtra("staffId", -1L);
			tvStaff.setText(data.getStringExtra("staffName"));
			break;
		case REQUEST_CHOOSE_CUSTOMER:
			selectContack = (Contack) data.getExtras().getSerializable(
					"selectcustomer");
			if (selectContack != null) {
				customerAutoTxv.setText(selectContack.getName());
				customerAutoTxv.clearFocus();
			}

			break;

		case 10100:
			// The picker's RESULT string is forwarded to the process handler as message 10101.
			String type = data
					.getStringExtra("RESULT");
			Message msg = new Message();
			msg.what = 10101;
			msg.obj = type;

			getProcHandler().sendMessage(msg);
			break;
		default:
			break;
		}
	}

	private InvSa checkData() {
		// Nothing can be saved until the remote order has been displayed.
		if (sale_bill_root_llayout.getVisibility() != View.VISIBLE) {
			return null;
		}
		Date billDate;
		try {
			billDate = DateUtils.parseDate(dateTxv.getText().toString(),
					"yyyy-MM-dd");
		} catch (ParseException e) {
			e.printStackTrace();
			showToast("日期异常");
			return null;
		}

		// Bills dated before the configured control date are rejected.
		if (BusinessConfig.getInstance().getControlDate().after(billDate)) {
			showToast("单据日期不能早于启用日期");
			return null;
		}

		// At least one line is required; deleting every line blocks saving.
		if (invtryList == null || invtryList.isEmpty() || !(invtryList.size() > 0)) {
			showToastOnUiThread(R.string.bill_product_is_empty);
			return null;
		}

		// 往来单位
		if (StringUtil.isViewEmpty(customerAutoTxv)) {
			showToast(getString(R.string.tip_notnull, "客户"));
			return null;
		}

		if (selectContack == null) {
			showToast(getString(R.string.tip_notexist, "客户"));
			return null;
		}
		// The discount rate must lie within 0 to 100 inclusive.
		if (KeyboardUtils.getTextAsDecimal(et_disrate).compareTo(
                new BigDecimal(100)) > 0
				|| KeyboardUtils.getTextAsDecimal(et_disrate)
						.signum() < 0) {
			showToast(R.string.not_discount_range);
			return null;
		}
		
		BigDecimal receiptAccount = KeyboardUtils
				.getTextAsDecimal(et_bill_receipt);

		// A non-zero receipt needs both an account label and at least one settlement entry.
		if (BigDecimal.ZERO.compareTo(receiptAccount) != 0
				&& (TextUtils.isEmpty(tvAccount.getText().toString())
						|| accountList == null || accountList.isEmpty())) {
			showToast(getString(R.string.tip_select_account));
			return null;
		}
		// The receipt may not exceed mBillTotalAmount plus other charges. For example, with 185 +
		// 10 a receipt of 196 is rejected and 195 passes.
		if (receiptAccount
				.compareTo(mBillTotalAmount.add(KeyboardUtils
						.getTextAsDecimal(et_other_amount))) > 0) {
			showToast(getString(R.string.tip_exceed_payment));
			return null;
		}

		InvSa bill = new InvSa();
		bill.setNumber(billNoTxv.getText().toString()); // 单号
		bill.setContack(selectContack); // 客户
		bill.setCreateDate(createDate.getTime()); // 创建时间
		bill.setRemark(remarkEdt.getText().toString()); // 备注
		bill.setTransType(mInvSo.getTransType()); // 单据类型
		// This id links the lines (invSaId) and settlement entries (billId) to the bill; the
		// upload keeps it because it is non-null.
		bill.setId(System.currentTimeMillis());
		bill.setRpAmount(receiptAccount);
		bill.setAmount(mBillTotalAmount);
		bill.setTotalAmount(mProductTotalAmount);
		bill.setIsCheck(0);
		bill.setCheckName("");
		bill.setEmpId(staffId);
		bill.setDataType(0); // 本地数据类型
		bill.setState(0);
		bill.setFdbId(YSApplication.getServiceId());
		bill.setModifyLocalTime(Calendar.getInstance().getTime());
		bill.setDisRate(TextUtils.isEmpty(et_disrate.getText().toString()) ? BigDecimal.ZERO
				: new BigDecimal(et_disrate.getText().toString())); // 折扣率
		bill.setDisAmount(TextUtils.isEmpty(et_disamount.getText().toString()) ? BigDecimal.ZERO
				: new BigDecimal(et_disamount.getText().toString())); // 优惠金额
		bill.setChargeContack(TextUtils.isEmpty(et_other_amount
				.getText().toString()) ? BigDecimal.ZERO : new BigDecimal(
				et_other_amount.getText().toString())); // 其它费用
		bill.setAccounts(accountList);
		if (invtryList == null) {
			invtryList = new ArrayList<InventrySa>();
		}
		for (InventrySa inv : invtryList) {
			inv.setInvSaId(bill.getId());
			// Serial-numbered products must carry at least one serial number before the bill is
			// accepted.
			if (inv.getProduct().getIsSerNum() == 1) {
				List<SerialNum> temp = inv.getProduct().getSerNumList();
				if (temp == null || temp.size() == 0) {
					showToast(getString(R.string.not_add_serial_num_inv,
							inv.getProduct().getName()));
					return null;
				}
			}
		}

		bill.setInvs(invtryList);

		// A zero or negative receipt clears the settlement entries, so the bill is saved without
		// accounts.
		if (BigDecimal.ZERO.compareTo(receiptAccount) >= 0) {
			accountList.clear();
		} else {
			if (accountList == null) {
				return bill;
			}
			for (SettleEntry s : accountList) {
				s.setBillId(bill.getId());
				s.setSettDate(createDate.getTime());
			}

			// A single account takes the whole receipt, while several accounts keep the split made
			// in the account picker.
			if (accountList.size() == 1) {
				accountList.get(0).setPayment(bill.getRpAmount());
			}
		}

		return bill;
	}

	@SuppressWarnings("unused")
	@EventBusSubscribe
	public void onEventBusReceive(final Message msg) {
		switch (msg.what) {
		// Handled on the UI handler; the post-error toast is shown only while the loading dialog
		// is still open, so it fires at most for an upload in progress.
		case 1008003:
			getUiHandler().post(new Runnable() {

				@Override
				public void run() {
					if (getSingleDialog().isShowing()) {
						closeSingleDialog();
						showToastOnUiThread(R.string.bill_post_error);
					}
				}
			});

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The activity is unregistered from the application before the base teardown runs.
		YSApplication.removeActivity(this);
		super.onDestroy();
	}
}
