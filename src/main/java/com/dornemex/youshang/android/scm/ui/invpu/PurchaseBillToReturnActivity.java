/*
 * Turns an existing purchase bill, passed in the intent under "KEY_BILL", into a new
 * purchase-return bill. setDefaultValues posts EVENT_INIT_PRUCHASE_DATA to the processing handler.
 * That handler looks up the supplier, then forwards the same code to the UI handler, which fetches
 * the returnable entries remotely. When entries arrive, displayView fills the form and
 * refreshTotal computes totals. Later edits to lines, discount, account, date or supplier all
 * re-run refreshTotal or the update*View methods, which share mProductTotalAmount,
 * mProductTaxAmount and mBillTotalAmount. Saving runs checkData to validate and build a fresh
 * InvPu2, then upLoadPurchaseBill commits it, stores it locally and starts a sync.
 */
package com.dornemex.youshang.android.scm.ui.invpu;

import android.app.DatePickerDialog;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.result.FailItem;
import com.dornemex.youshang.android.scm.business.global.request.result.SuccessItem;
import com.dornemex.youshang.android.scm.business.global.request.callback.ResponseHandler;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Util;
import com.dornemex.youshang.android.scm.business.invpu.InvPuRemoteApi;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.invpu.TempUploadInvPu;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.ui.capital.SelectSettacctActivity;
import com.dornemex.youshang.android.scm.ui.global.BaseBillDetailOrEditActivity;
import com.dornemex.youshang.android.scm.ui.inventory.ProductSelectedDetailActivity;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.inventory.query.ProductSelectActivity;
import com.dornemex.youshang.android.scm.ui.invpu.util.InvPuSelectionUtils;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.OnLineDeleteListener;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.SwipeItemLayout;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 由采购单生成采购退货单的Activity
 */
public class PurchaseBillToReturnActivity extends BaseBillDetailOrEditActivity implements View.OnClickListener {
	private static final String TAG = PurchaseBillToReturnActivity.class.getSimpleName();
	/**
	 * Request codes for the supplier and product pickers; their results are matched in
	 * onActivityResult.
	 */
	public static final int RC_SUPPLIER_SELECT = 0x1000;
	public static final int RC_COMMODITY_SELECT = 0x1001;

	private View vLineOnList;
	private RelativeLayout rlSupplierLine;
	private EditText etRemark;
	private TextView tv_bill_total_amount;
	private EditText et_disrate;
	private EditText et_disamount;
	private EditText etPaymentCurrent;

	private RelativeLayout rlAccountLine;

	private RelativeLayout rlDateLine;

	/** 订单id */
	private TextView tvBillId;
	/** 订单编号 */
	private TextView tvBillNo;
	/** 订单日期 */
	private TextView tvDate;
	/** 供应商Id */
	private TextView tvSupplierId;
	/** 供应商名称 */
	private AutoCompleteTextView tvSupplierName;
	/** 结算账户 */
	private TextView tvAccount;
	/**
	 * Shows the entries in invtryList. refreshTotal fills it with setUpData, and its swipe-delete
	 * and click listeners feed changes back into invtryList.
	 */
	private BillProductView llCommodityList;
	private RelativeLayout rlCommodityLine;
	/** 删除按钮 */
	private TextView btnDelete;

	/**
	 * The bill's supplier. It is first loaded by the source bill's buId in initInvPu2Data and
	 * replaced by the supplier picker; checkData refuses to save while it is null.
	 */
	private Contack selectContack;

	private SettAcctManager settAcctBiz;

	private final int REQUEST_CHOOSE_ACCOUNT = 0X1002;// 请求选择结算账户

	private final int REQUEST_CHOOSE_SELECTED_PRODUCT = 0X1003;// 请求商品详情
	/**
	 * Starts as the current time in displayView rather than the source bill's date; the date
	 * picker mutates it in place.
	 */
	private Calendar createDate;
	/**
	 * Built from invtryList just before the product picker opens and replaced by the map the
	 * picker returns.
	 */
	private OrderHashMap<Long, ProductSelected> mSelectedMap;

	private RelativeLayout layoutSettAcct;
	private LinearLayout layoutRemark;
	private LinearLayout layoutTotalAmount;
	private LinearLayout ll_price_line;// 含税单价/不含税单价
	private LinearLayout purchase_bill_root_llayout;

	/**
	 * Used by both handlers: the processing handler loads the supplier, then sends the same code
	 * to the UI handler, which starts the remote fetch.
	 */
	private final int EVENT_INIT_PRUCHASE_DATA = 100;// 初始化单据头数据

	/** 所传的单据对象 */
	private InvPu2 mInvPu;
	/** 结算信息条目对象 */
	private List<SettleEntry> accountList;
	/** 是否是多账户 */
	private boolean isMultiAccount;
	/** 单据商品总金额 */
	private BigDecimal mProductTotalAmount = BigDecimal.ZERO;
    /** 单据商品总税金 */
    private BigDecimal mProductTaxAmount = BigDecimal.ZERO;
    /** 单据应付总金额 */
    private BigDecimal mBillTotalAmount = BigDecimal.ZERO;

	/**
	 * Shown only when tax checking is required and product prices exclude tax; refreshTotal writes
	 * the tax sum into tv_payment_tax_amount.
	 */
	private LinearLayout ll_amount_tax_line;
	private TextView tv_payment_tax_amount;// 税额
	private TextView tv_totalpay_amount;// 应付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_billing);
		// initBiz must run before any account lookup in displayView, and initView before
		// bindEvents, because bindEvents attaches listeners to the views that initView finds.
		initBiz();
		initView();
		setDefaultValues();
		bindEvents();
	}

	/**
	 * 初始化业务对象
	 */
	private void initBiz() {
		// Used by displayView to resolve the last used settlement account id into a name and
		// number.
		settAcctBiz = new SettAcctManager(getHelper());
	}

	@Override
	protected void initView() {
		tvBillId = (TextView) findViewById(R.id.tv_bill_id);
		tvBillNo = (TextView) findViewById(R.id.tv_bill_number);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvSupplierId = (TextView) findViewById(R.id.tv_supplier_id);
		tvSupplierName = (AutoCompleteTextView) findViewById(R.id.tv_supplier_name);
		etRemark = (EditText) findViewById(R.id.editRemark);
		tv_bill_total_amount = (TextView) findViewById(R.id.tv_bill_total_amount);
		etPaymentCurrent = (EditText) findViewById(R.id.et_payment_current);

		rlDateLine = (RelativeLayout) findViewById(R.id.rl_date_line);
		rlSupplierLine = (RelativeLayout) findViewById(R.id.rl_supplier_line);
		rlCommodityLine = (RelativeLayout) findViewById(R.id.rl_commodity_line);
		llCommodityList = (BillProductView) findViewById(R.id.ll_commodity_list);

		btnDelete = (TextView) findViewById(R.id.btn_delete);
		rlAccountLine = (RelativeLayout) findViewById(R.id.rl_account_line);
		tvAccount = (TextView) findViewById(R.id.tv_account);
		et_disrate = (EditText) findViewById(R.id.et_disrate);
		et_disamount = (EditText) findViewById(R.id.et_disamount);
		vLineOnList = findViewById(R.id.v_bill_product_line);
		purchase_bill_root_llayout = (LinearLayout) findViewById(R.id.purchase_bill_root_llayout);

		ll_price_line = (LinearLayout) findViewById(R.id.ll_price_line);
		layoutSettAcct = (RelativeLayout) findViewById(R.id.layoutSettAcct);
		layoutRemark = (LinearLayout) findViewById(R.id.layoutRemark);
		layoutTotalAmount = (LinearLayout) findViewById(R.id.layoutTotalAmount);
		View llRemove = findView(R.id.purchase_billno_llayout);

		tv_totalpay_amount = (TextView) findViewById(R.id.tv_totalpay_amount);
		ll_amount_tax_line = (LinearLayout) findViewById(R.id.ll_amount_tax_line);
		tv_payment_tax_amount = (TextView) findViewById(R.id.tv_payment_tax_amount);

		// isProductPriceContainTax is an inherited flag; the tax line only makes sense when tax is
		// added on top of prices.
		if (BusinessConfig.getInstance().isTaxRequiredCheck() && !isProductPriceContainTax) {
			ll_amount_tax_line.setVisibility(View.VISIBLE);
		} else {
			ll_amount_tax_line.setVisibility(View.GONE);
		}

		tv_bill_total_amount = (TextView) findViewById(R.id.tv_bill_total_amount);

		tvSupplierName.setEnabled(true);
		btnDelete.setVisibility(View.GONE);
		llRemove.setVisibility(View.GONE);
		// The whole form stays hidden until displayView makes it visible once returnable entries
		// have loaded.
		purchase_bill_root_llayout.setVisibility(View.GONE);

		// Without the AMOUNT/INAMOUNT right on a type-two service, price and total rows are
		// hidden; refreshTotal repeats this check because it toggles the same views again.
		if (ServiceHelper.isTypeTwoService()) {
			if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
				ll_price_line.setVisibility(View.GONE);
				layoutTotalAmount.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void setDefaultValues() {
		setActionBarTitle(R.string.purchase_return_bill);
		// The starting intent must carry extras. When the bill is absent nothing is fetched and
		// the form never appears.
		mInvPu = (InvPu2) getIntent().getExtras().getSerializable("KEY_BILL");
		if (mInvPu != null) {
			// Supplier lookup comes first so that selectContack is set before displayView shows
			// its name.
			getProcHandler().sendEmptyMessage(EVENT_INIT_PRUCHASE_DATA);
		}
		if (ServiceHelper.isTypeTwoService()) {
			if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
				tv_bill_total_amount.setVisibility(View.GONE);
				etPaymentCurrent.setVisibility(View.GONE);
				layoutTotalAmount.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void bindEvents() {
		rlDateLine.setOnClickListener(this);
		rlSupplierLine.setOnClickListener(this);

		rlCommodityLine.setOnClickListener(this);
		rlAccountLine.setOnClickListener(this);

		// The focus checks break the loop between the two discount fields. When
		// updateDisAmountView sets et_disamount's text, that field's watcher fires but lacks
		// focus, so it does not recompute the rate back from the rounded amount.
		et_disrate.addTextChangedListener(new DecimalTextWatcher(3, 2) {

			@Override
			public void onValueChecked() {
				super.onValueChecked();

				if (InputViewUtil.hasInputFocus(et_disrate)) {
					// 优惠率改变会引起优惠金额的改变
					updateDisAmountView();
					// 以及实收金额的改变
					updateAmountView();
				}
			}
		});

		// 优惠金额
		et_disamount.addTextChangedListener(new DecimalTextWatcher(9, 2) {
			@Override
			public void onValueChecked() {
				super.onValueChecked();
				// Mirror of the rate watcher: only typing into the amount field recomputes the
				// rate, so setting this text from code leaves the rate untouched.
				if (InputViewUtil.hasInputFocus(et_disamount)) {
					// 优惠金额改变会引起优惠率的改变
					updateDisRateView();
					// 以及实收金额的改变
					updateAmountView();
				}
			}
		});

		// 实收金额
		etPaymentCurrent.addTextChangedListener(new DecimalTextWatcher(9, 2) {

			// Payment edits get only the base decimal check; they never change the totals, and
			// checkData compares them against mBillTotalAmount at save.
			@Override
			public void onValueChecked() {
				super.onValueChecked();
			}
		});

		// A swiped-away line is removed from invtryList by identity, and totals are recomputed;
		// with no list loaded the swipe changes nothing.
		llCommodityList.setOnLineDeleteListener(new OnLineDeleteListener<InvPuEntry2>() {
			@Override
			public void onLineDelete(InvPuEntry2 data) {
				if (invtryList != null) {
					if (invtryList.contains(data)) {
						invtryList.remove(data);
					}
					refreshTotal(invtryList);
				}
			}
		});
		llCommodityList.setOnProductClickListener(new SwipeItemLayout.OnProductClickListener<InvPuEntry2>() {
			@Override
			public void onProductClick(int position, InvPuEntry2 data) {
				// Opens the line in edit mode with its position, so the result under
				// REQUEST_CHOOSE_SELECTED_PRODUCT can replace or delete that exact index. The bill
				// type string depends on the source bill's transType: 150501 gives "PURCHASE",
				// anything else "PURCHASE_RETURN".
				ProductSelectedDetailActivity.startActivityForResult(PurchaseBillToReturnActivity.this, data,
						mInvPu.getTransType() == 150501L ? "PURCHASE"
								: "PURCHASE_RETURN", selectContack,
						"VALUE_MODE_EDIT", position, REQUEST_CHOOSE_SELECTED_PRODUCT);
			}
		});
	}

	/**
	 * 根据单据的供应商id查询供应商
	 */
	private void initInvPu2Data(InvPu2 invPu) {
		// Does nothing unless the contact DAO is a ContackBiz. A lookup error is printed and
		// leaves selectContack unchanged, so a failed first load makes checkData later ask for a
		// supplier.
		BaseDao dao = BizFactory.getDao(BizFactory.BizType.CONTACK);
		if (dao instanceof ContackBiz) {
			ContackBiz contackBiz = (ContackBiz) dao;
			try {
				selectContack = contackBiz.findFirstByField("id", invPu.getBuId());
			} catch (YSException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {
		case EVENT_INIT_PRUCHASE_DATA:
			// The remote query is keyed by the source bill's id as a string.
			getRemoteSrcBill(String.valueOf(mInvPu.getBillId()));
			break;
		case 3601:
			// Rebuilds the entries from mSelectedMap and recomputes the totals.
			invtryList = InvPuSelectionUtils.toEntries(mSelectedMap, false);
			refreshTotal(invtryList);
			break;

		default:
			break;
		}
		// Both handlers still pass every message on to the superclass after handling their own
		// codes.
		return super.uiHandlerCallback(msg);
	}

	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
		case EVENT_INIT_PRUCHASE_DATA:
			initInvPu2Data(mInvPu);
			// Sent only after initInvPu2Data returns, which guarantees the supplier lookup has
			// finished before the remote fetch starts.
			getUiHandler().sendEmptyMessage(EVENT_INIT_PRUCHASE_DATA);
			break;
		}
		return super.procHandlerCallback(msg);
	}

	/**
	 * Working entry list: null until the remote load, replaced wholesale by product picker
	 * results, and changed in place by swipe deletes and detail edits.
	 */
	private List<InvPuEntry2> invtryList = null;
	/**
	 * Blocks a second save while an upload is pending; set in upLoadPurchaseBill and cleared in
	 * the upload's onFinish.
	 */
	private boolean isRuning = false;

	/**
	 * 获取远端单据信息
	 * 
	 * @param srcBillId
	 *            原单id
	 */
	private void getRemoteSrcBill(String srcBillId) {
		RemoteClient remoteClient = BizFactory.getRemote(BizFactory.BizType.INVPU2);
		if (remoteClient instanceof InvPuRemoteApi) {
			InvPuRemoteApi remoteApi = (InvPuRemoteApi) remoteClient;
			remoteApi.queryRefundsBySource(srcBillId, new AbstractResponseCallback() {
				
				// These two fields carry the parse outcome from onAsyncResponse to onSuccess,
				// which decides whether to display the bill or close.
				String errorMessage = null;
				boolean hasData = false;
				@Override
				public void onStart() {
					showSingleDialog(getString(R.string.tip_loading));
				}

				@Override
				public void onFailure(Request request, Exception exception) {
					closeSingleDialog();
					showToast(R.string.error_network);
				}

				@Override
				public boolean onAsyncResponse(RemoteResponse response) {
					// Parsing happens here, and onSuccess only reads hasData and errorMessage; an
					// unsuccessful response leaves both at their defaults.
					if (response != null && response.isSuccess()) {
						JSONObject dataInfo = null;
						try {
							dataInfo = response.getDataAsObject();
						} catch (YSException e) {
							e.printStackTrace();
							errorMessage = e.getMessage();
						}
						try {
							if (dataInfo != null && dataInfo.length() != 0) {
								// parseInvPu merges the returned data into mInvPu and replaces the
								// reference. The account list is reset to empty so displayView can
								// fill it, and hasData needs at least one returnable entry.
								mInvPu = InvPu2Util.parseInvPu(dataInfo, mInvPu);
								invtryList = mInvPu.getInvPuEntryList();
								accountList = new ArrayList<SettleEntry>();
								if (invtryList.size() > 0) {
									hasData = true;
								}
							}
						} catch (YSException e) {
							errorMessage = e.getMessage();
						}
					}
					return super.onAsyncResponse(response);
				}

				@Override
				public void onSuccess(RemoteResponse response) {
					// Skips all UI work once the activity is closing.
					if (!isFinishing()) {
						closeSingleDialog();
						// Three outcomes: entries are displayed; a parse error is shown and the
						// screen closes; with neither, the bill is reported as fully returned and
						// the screen closes. An unsuccessful response also reaches that last
						// branch.
						if (hasData) {
							displayView(mInvPu);
						}else {
							if (errorMessage != null) {
								PurchaseBillToReturnActivity.this.showToast(errorMessage);
								PurchaseBillToReturnActivity.this.finish();
							}else {
								PurchaseBillToReturnActivity.this.showToast(R.string.bill_has_all_return);
								PurchaseBillToReturnActivity.this.finish();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 保存单据信息
	 */
	private void upLoadPurchaseBill() {
		// checkData shows its own toast and returns null on any validation failure, so returning
		// here needs no extra message.
		final InvPu2 omit = checkData();
		if (omit == null) {
			return;
		}
		// Checked after validation, so a second tap during an upload still validates but never
		// sends twice.
		if (isRuning) {
			return;
		}
		isRuning = true;
		List<InvPu2> list = new ArrayList<InvPu2>(1);
		list.add(omit);
        List<TempUploadInvPu> uploadList = null;
        try {
			uploadList = InvPu2Util.toUploadList(list);
		} catch (YSException e) {
			e.printStackTrace();
		}
		RemoteClient remoteClient = BizFactory.getRemote(BizFactory.BizType.INVPU2);
		if (remoteClient instanceof InvPuRemoteApi) {
			InvPuRemoteApi remoteApi = (InvPuRemoteApi) remoteClient;
			// The single bill is committed as a one-element upload list under the current service
			// id.
			remoteApi.commitPurchaseList(YSApplication.getServiceId(), uploadList, new ResponseHandler() {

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
				public boolean handleResult(Date responseTime, SuccessItem success, FailItem fail) {
					boolean updateRes = false;
					// Success needs a success item and no fail item. The server's online id,
					// number, creator and create time overwrite the temporary values from
					// checkData, and the bill is marked auto-checked when bill checking is not
					// required.
					if (success != null && fail == null) {
						updateRes = true;
						omit.setBillId(success.getOnlineId());
						omit.setBillNo(success.getBillNo());
						omit.setDataType(1);
						omit.setModifyRemoteTime(responseTime);
                        omit.setUserRealName(success.getUserName());
                        omit.setCreateDate(success.getCreateTime());
						// Server state 2 maps to local state 5; any other server state maps to 0.
						omit.setState(success.getState() == 2 ? 5 : 0);
						if (!BusinessConfig.getInstance().isBillRequiredCheck()) {
							omit.setIsCheck(1);
						}
						InvPu2Dao invPu2Dao = (InvPu2Dao) BizFactory.getCommonDao(BizFactory.BizType.INVPU2);
						if (invPu2Dao != null) {
							// checkData always sets transType 150502, so the flag passed here is
							// true for bills from this screen.
							invPu2Dao.saveWithEntries(omit, omit.getTransType() == 150502L ? true : false);
						}
					} else {
						// Uses the UI-thread toast variant; a missing fail item shows an empty
						// message.
						showToastOnUiThread(StringUtil.nullToEmpty(fail == null ? null : fail.getReason()));
						updateRes = false;
					}
					return updateRes;
				}

				@Override
				public void onSuccess(RemoteResponse response) {
					// Runs after a successful result: RESULT_OK tells the caller a bill was saved,
					// and the sync is started before the screen closes.
					showToast(R.string.save_succeed);
					setResult(RESULT_OK);
					syncPurchaseBill();
					finish();
				}

				@Override
				public void onFailure(Request request, Exception exception) {
					showToast(R.string.error_network);
				}
			});
		}
	}

	/**
	 * 同步单据
	 */
	private void syncPurchaseBill() {

		InvPuRemoteApi purchaseApi = (InvPuRemoteApi) BizFactory.getRemote(BizFactory.BizType.INVPU2);
		if (purchaseApi != null) {
			// Starts a background sync of purchase data; completion is ignored.
			purchaseApi.syncBizData(new BatchListener() {
				@Override
				public void onComplete() {
				}
			});
		}

	}

	/**
	 * 展示新增单据
	 */
	private void displayView(InvPu2 invPu) {
		if (invPu != null) {
			purchase_bill_root_llayout.setVisibility(View.VISIBLE);
			// The new return bill is dated today, not with the source bill's date.
			createDate = Calendar.getInstance();
			tvDate.setText(DateUtils.formatDate(createDate.getTime()));
			if (selectContack != null) {
				tvSupplierName.setText(selectContack.getName());
			}

			// 显示上次使用的结算账户
			Long acctId = PreferencesUtil.getServiceSharedPreferences().getLong(
					"last_account_id", -1L);

			if (acctId == null || acctId == SettleEntry.ACCT_EMPTY_ID) {// 没有结算账户
				tvAccount.setText("");
			}else {
				if (acctId == SettleEntry.ACCT_MULTI_ID) {
					isMultiAccount = true;
					tvAccount.setText(getString(R.string.print_multi_account));
				} else {
					SettAcct acct = (SettAcct) settAcctBiz.findById(acctId);
					if (acct != null) {
						tvAccount.setText(acct.getName());
						accountList = new ArrayList<SettleEntry>();
						SettleEntry entry = new SettleEntry();
						entry.setAccId(acct.getId());
						entry.setAccount(acct.getName());
						entry.setSettlement(acct.getNumber());
						accountList.add(entry);
					}
				}
			}
			// Remark and discount are copied from the source bill, with a null discount shown as
			// 0. Neither field has focus, so their watchers do not recalculate here.
			etRemark.setText(invPu.getDesc());
			et_disamount.setText(DecimalUtils.formatDecimal(
					 invPu.getDisAmount() ==null?BigDecimal.ZERO:invPu.getDisAmount()));
			et_disrate.setText(DecimalUtils.formatDecimal
					(invPu.getDisRate()==null?BigDecimal.ZERO:invPu.getDisRate()));

			// refreshTotal recomputes the discount amount from the copied rate, so the source
			// rate, not its amount, decides the initial discount.
			refreshTotal(invtryList);
		}
	}

	/**
	 * 处理条目数据，刷新
	 */
	private void refreshTotal(List<InvPuEntry2> list) {
		// An empty or missing list hides every amount section and styles the product row as a
		// standalone item; the else branch styles it as the top of a list.
		if (list == null || list.isEmpty() || list.size() <= 0) {
			ll_price_line.setVisibility(View.GONE);
			layoutSettAcct.setVisibility(View.GONE);
			layoutRemark.setVisibility(View.GONE);
			layoutTotalAmount.setVisibility(View.GONE);
			vLineOnList.setVisibility(View.GONE);
			llCommodityList.setVisibility(View.GONE);
			rlCommodityLine.setBackgroundResource(R.drawable.item_content_bg_all_selector);
			rlCommodityLine.setPadding(getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0, getResources()
					.getDimensionPixelSize(R.dimen.form_item_padding), 0);
		} else {
			if (ServiceHelper.isTypeTwoService()) {
				if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
					ll_price_line.setVisibility(View.GONE);
					layoutTotalAmount.setVisibility(View.GONE);
				} else {
					ll_price_line.setVisibility(View.VISIBLE);
					layoutTotalAmount.setVisibility(View.VISIBLE);
				}
			} else {
				ll_price_line.setVisibility(View.VISIBLE);
				layoutTotalAmount.setVisibility(View.VISIBLE);
			}
			layoutSettAcct.setVisibility(View.VISIBLE);
			layoutRemark.setVisibility(View.VISIBLE);

			vLineOnList.setVisibility(View.VISIBLE);
			llCommodityList.setVisibility(View.VISIBLE);
			rlCommodityLine.setBackgroundResource(R.drawable.item_content_bg_top_selector);
			rlCommodityLine.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0);
			BigDecimal totalAmount = BigDecimal.ZERO;
			BigDecimal totalQty = BigDecimal.ZERO;
			BigDecimal payAmount = BigDecimal.ZERO;

			// Reset before the loop so a failure partway cannot leave an old total; the final sum
			// is assigned after the loop.
			mProductTotalAmount = totalAmount;
			mProductTaxAmount = BigDecimal.ZERO;

			int invCount = 0;
			HashMap<Long, Long> mHashMap = new HashMap<Long, Long>();
			// One pass builds the distinct inventory ids, the quantity sum (null quantities
			// skipped), the amount sum and the payable sum. It also builds the tax sum when tax
			// checking is required.
			for (InvPuEntry2 invtryItem : list) {
				if (!mHashMap.containsKey(invtryItem.getInvId())) {
					mHashMap.put(invtryItem.getInvId(), invtryItem.getInvId());
				}
				if (invtryItem.getQty() != null) {
					totalQty = totalQty.add(invtryItem.getQty());
				}
				totalAmount = DecimalUtils.add2(totalAmount, invtryItem.getAmount());
                // With tax-inclusive prices, each line's tax amount is recalculated and summed.
                // Otherwise payAmount tracks the running amount, so lines of 10.00 and 5.50 give a
                // payable of 15.50.
                if (isProductPriceContainTax) {
                    PriceCalculator.calculateTaxAmount(invtryItem);
                    payAmount = DecimalUtils.add2(payAmount, invtryItem.getTaxAmount());
                } else {
                    payAmount = totalAmount;
                }
                if (BusinessConfig.getInstance().isTaxRequiredCheck()) {
                    if (invtryItem.getTax() != null) {//取所有商品明细的税金之和
                        mProductTaxAmount = DecimalUtils.add2(mProductTaxAmount, invtryItem.getTax());
                    }
                }
			}
			mProductTotalAmount = totalAmount;
			// The list is non-empty here, so the id map holds at least one key (a null id counts
			// as one) and the totals are written.
			invCount = mHashMap.size();
			if (invCount > 0) {
				tv_totalpay_amount.setText("￥" + DecimalUtils.formatDecimal(payAmount));
				if (BusinessConfig.getInstance().isTaxRequiredCheck() && mProductTaxAmount != null) {
					tv_payment_tax_amount.setText("￥" + DecimalUtils.formatDecimal(mProductTaxAmount));
				}
			}

			// Clears the old rows before setUpData so that a refresh does not add the lines a
			// second time.
			if (llCommodityList.getChildCount() > 0) {
				llCommodityList.removeAllViews();
			}
			llCommodityList.setVisibility(View.VISIBLE);
			llCommodityList.setUpData(list);

			// Order matters: the discount amount is derived from the current rate first, then the
			// bill total subtracts that new amount.
			updateDisAmountView();
			updateAmountView();
		}

	}

	/** 这里负责刷新优惠率 */
	private void updateDisRateView() {
	    // Rate = discount amount × 100 / (goods + tax), rounded half-up to 2 places; an amount of
	    // 5 on a base of 200 gives 2.50. A zero base shows 0 instead of dividing by zero.
	    BigDecimal totalBillPrice = DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount);
	    if (BigDecimal.ZERO.compareTo(totalBillPrice) == 0) {
	        et_disrate.setText("0");
	    } else {
	                
	        et_disrate.setText(DecimalUtils.formatDecimal(KeyboardUtils.getTextAsDecimal(et_disamount)
	                .multiply(new BigDecimal(100))
	                .divide(totalBillPrice, 2, RoundingMode.HALF_UP)));
	    }
	}

	/** 这里负责刷新优惠金额 */
	private void updateDisAmountView() {
	    // Amount = (goods + tax) × rate / 100, rounded half-up to 2 places; a base of 200 at rate
	    // 2.5 gives 5.00.
	    BigDecimal totalBillPrice = DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount);
	    BigDecimal tempb = totalBillPrice
	            .multiply(KeyboardUtils.getTextAsDecimal(et_disrate))
	            .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
	    et_disamount.setText(DecimalUtils.formatDecimal(tempb));
	}

	/** 这里刷新实收金额、单据总金额 */
	private void updateAmountView() {
	    // Bill total = goods + tax − discount amount, with an unreadable amount treated as 0; 200
	    // − 5 gives 195.00, which also becomes mBillTotalAmount for the overpayment check.
	    BigDecimal totalBillPrice = DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount);
	    mBillTotalAmount = DecimalUtils.subtract2(totalBillPrice,
	                    KeyboardUtils.getTextAsDecimal(et_disamount)==null?BigDecimal.ZERO:KeyboardUtils.getTextAsDecimal(et_disamount));
	    String strTotalAmount = BigDecimalUtils.roundToPlainString(mBillTotalAmount, 2);
	    tv_bill_total_amount.setText("￥" + strTotalAmount);
	    // With auto-fill on, a single or absent account gets the total as its payment. With
	    // several accounts the field stays locked, because its value came from the account
	    // chooser.
	    if (BusinessConfig.getInstance().isAutoFillSettAmount()) {
	        if (accountList != null && accountList.size() > 1) {
	            etPaymentCurrent.setEnabled(false);
	        } else {
	            etPaymentCurrent.setText(strTotalAmount);
	            etPaymentCurrent.setEnabled(true);
	        }
	    }
	}

	/*
	 * 展示提示正在被处理的弹出框
	 */
	@Override
	protected void showSingleDialog(String message) {
		// Reuses one dialog and dismisses it before showing it again, so the new message replaces
		// the old one. Back cancels it, but a touch outside does not.
		LoadingDialog singleDialog = getSingleDialog();
		if (singleDialog.isShowing()) {
			singleDialog.dismiss();
		}
		singleDialog.setCancelable(true);
		singleDialog.setCanceledOnTouchOutside(false);
		singleDialog.setMessage(message);
		singleDialog.show();
	}

	/**
	 * 关闭提示正在被处理的弹出框
	 */
	@Override
	public void closeSingleDialog() {
		LoadingDialog singleDialog = getSingleDialog();
		if (singleDialog.isShowing()) {
			singleDialog.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single always-visible save action; its click is handled in onOptionsItemSelected.
		MenuItem add = menu.add(MENU_GROUP_ID, MENU_ITEM_SAVE, 0, R.string.save).setIcon(R.drawable.selector_actionbar_save_btn);
		MenuItemCompat.setShowAsAction(add, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public synchronized boolean onOptionsItemSelected(MenuItem item) {
		if (isFinishing()) {
			return super.onOptionsItemSelected(item);
		}
		if (item.getItemId() == MENU_ITEM_SAVE) {
			EventTracker.trackEventWithAttributes(getContext(), "Bill_Purchase_Order_To_Bill", "Click", "Save");
			upLoadPurchaseBill();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择日期
		case R.id.rl_date_line:
			showSetDatetimeDialog();
			break;
		// 选择供应商
		case R.id.rl_supplier_line:
			// The supplier picker needs the PUR query right; otherwise a no-permission toast is
			// shown.
			if (UserRightManager.getInstance().canQuery("PUR")) {
				Intent intent = new Intent();
				intent.setClass(this, PurchaseSupplierListActivity.class);
				intent.putExtra("KEY_IS_SELECT_SUPPLIER", true);
				startActivityForResult(intent, RC_SUPPLIER_SELECT);
				EventTracker.trackEvent(getContext(), "event_supplier_select");
			} else {
				showToast(getString(R.string.no_permisssion_query2, "供应商"));
			}
			break;
		// 点击选择商品
		case R.id.rl_commodity_line:
			if (UserRightManager.getInstance().canQuery("INVENTORY")) {

				Intent intent = new Intent();
				intent.setClass(this, ProductSelectActivity.class);
				intent.putExtra("BILL_TYPE", "PURCHASE");
				Bundle bundle = new Bundle();
				// The picker receives the current lines as its starting selection, plus the
				// supplier for pricing context.
				mSelectedMap = InvPuSelectionUtils.toSelectedMap(invtryList);
				bundle.putSerializable("productMap", mSelectedMap);
				bundle.putSerializable("mContack", selectContack);
				intent.putExtras(bundle);
				startActivityForResult(intent, RC_COMMODITY_SELECT);
				EventTracker.trackEvent(getContext(), "event_commondity_select");
			} else {
				showToast(getString(R.string.no_permisssion_query2, "商品"));
			}
			break;
		// 选择结算账户
		case R.id.rl_account_line:
			Intent data = new Intent(this, SelectSettacctActivity.class);
			data.putExtra("KEY_COME_FROM", "VALUE_SELECT_MULTI");
			// A single account is given the payment currently typed in before the list is handed
			// over; the bill total goes with it as the amount to split.
			BigDecimal payment = KeyboardUtils.getTextAsDecimal(etPaymentCurrent);
			if (accountList != null && accountList.size() == 1) {
				accountList.get(0).setPayment(payment);
			}
			data.putExtra("KEY_ACCOUNT_DATAS", (Serializable) accountList);
			data.putExtra("KEY_ACCOUNT_AMOUNT", mBillTotalAmount);
			if (isMultiAccount) {
				data.putExtra("KEY_MULTI_ACCOUNT", true);
			}
			startActivityForResult(data, REQUEST_CHOOSE_ACCOUNT);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置操作时间的弹出框
	 */
	private void showSetDatetimeDialog() {
		// createDate is null until displayView runs, so opening the picker earlier starts it at
		// today.
		if (createDate == null) {
			createDate = Calendar.getInstance();
		}
		Calendar c = createDate;
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				// DatePicker months are zero-based. The Calendar stores them as given, and the
				// display adds one and pads to yyyy-MM-dd, so month index 2 and day 5 show as "03"
				// and "05", the format checkData parses.
				createDate.set(Calendar.YEAR, year);
				createDate.set(Calendar.MONTH, month);
				createDate.set(Calendar.DAY_OF_MONTH, day);
				month++;
				tvDate.setText("" + year + "-" + ((month < 10) ? "0" + month : month) + "-"
						+ ((day < 10) ? "0" + day : day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored, but the superclass still sees every result.
		if (resultCode == RESULT_OK) {
			Bundle extras = null;
			switch (requestCode) {
			case RC_SUPPLIER_SELECT:
				// The picker returns the supplier under "selectcustomer"; clearing focus keeps the
				// autocomplete from reopening.
				selectContack = (Contack) data.getSerializableExtra("selectcustomer");
				tvSupplierName.setText(selectContack.getName());
				tvSupplierName.clearFocus();

				break;
			case RC_COMMODITY_SELECT:
				extras = data.getExtras();
				mSelectedMap = (OrderHashMap<Long, ProductSelected>) extras.getSerializable("productMap");
				// The old list is kept so copySourceInfo can carry source-bill details onto the
				// rebuilt entries before totals are recomputed.
				List<InvPuEntry2> temp = invtryList;
				invtryList = InvPuSelectionUtils.toEntries(mSelectedMap, false);
				InvPuSelectionUtils.copySourceInfo(temp, invtryList);
				
				refreshTotal(invtryList);
				break;

			case REQUEST_CHOOSE_ACCOUNT:
				// The account list is always replaced. Several accounts lock the payment at the
				// returned sum; one account flagged multi takes the returned sum but stays
				// editable; an empty result clears the account.
				accountList = new ArrayList<SettleEntry>();
				List<SettleEntry> listA = (List<SettleEntry>) data.getSerializableExtra("INTENT_ACCOUNT_DATAS");
				BigDecimal toalAmount = (BigDecimal) data.getSerializableExtra("INTENT_ACCOUNT_AMOUNT");
				if (listA != null && listA.size() > 0) {
					accountList.addAll(listA);
					// 多账户情况
					if (listA.size() > 1) {
						tvAccount.setText(getString(R.string.print_multi_account));
						etPaymentCurrent.setText(BigDecimalUtils.formatQuantity(toalAmount));
						etPaymentCurrent.setEnabled(false);
						isMultiAccount = true;
					} else {
						if (data.getBooleanExtra("KEY_MULTI_ACCOUNT", false)) {
							etPaymentCurrent.setText(BigDecimalUtils.formatQuantity(toalAmount));
							isMultiAccount = true;
						} else {
							isMultiAccount = false;
						}
						tvAccount.setText(accountList.get(0).getAccount());
						etPaymentCurrent.setEnabled(true);
					}
				} else {
					tvAccount.setText("");
					isMultiAccount = false;
					etPaymentCurrent.setEnabled(true);
				}

				break;

			// 请求商品详情
			case REQUEST_CHOOSE_SELECTED_PRODUCT:
				// The position is checked against the current list, because lines may have changed
				// since the detail screen opened. The result is either a delete or a replacement
				// at that index.
				int position = data.getIntExtra("KEY_POSITION", -1);
				if (position >= 0 && invtryList != null && position < invtryList.size()) {
					if (data.getBooleanExtra("KEY_IS_DELETE", false)) {
						invtryList.remove(position);
						refreshTotal(invtryList);
					} else {
						InvPuEntry2 selectedItem = (InvPuEntry2) data
								.getSerializableExtra("KEY_BILL_ENTRY");
						if (selectedItem != null) {
							Inventory selectInventory = selectedItem.getInventory();
							// For serial-numbered products the quantity is forced to the serial
							// count, so 3 serial numbers give quantity 3, and none gives 0.
							if (selectInventory != null && selectInventory.getIsSerNum() == 1) {
								selectedItem.setQty(selectInventory.getSerNumList() != null ? new BigDecimal(
										selectInventory.getSerNumList().size()) : BigDecimal.ZERO);
							}
							invtryList.set(position, selectedItem);
							refreshTotal(invtryList);
						}
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 校验单据的完整性
	 */
	private InvPu2 checkData() {
		InvPu2 item = null;
		Date date = null;
		try {
			// The date is read back from the displayed text, so tvDate must hold a yyyy-MM-dd
			// string; a parse failure stops the save.
			date = DateUtils.parseDate(tvDate.getText().toString(), "yyyy-MM-dd");
		} catch (ParseException e) {
			e.printStackTrace();
			showToast("日期异常");
			return null;
		}
		// Bills dated before the configured control date are rejected.
		if (BusinessConfig.getInstance().getControlDate().after(date)) {
			showToast("单据日期不能早于启用日期");
			return null;
		}
		// 判断供应商是否为空
		if (selectContack == null) {
			showToast(R.string.not_select_supplier);
			return null;
		}
		if (invtryList == null || invtryList.isEmpty() || invtryList.size() == 0) {
			showToast(R.string.bill_product_is_empty);
			return null;
		}

		// The discount rate must lie within 0 to 100 inclusive; 100 passes and 100.01 or −1 fail.
		if (KeyboardUtils.getTextAsDecimal(et_disrate).compareTo(new BigDecimal(100)) > 0
				|| KeyboardUtils.getTextAsDecimal(et_disrate).signum() < 0) {
			showToast(R.string.not_discount_range);
			return null;
		}

		// 实付不能大于应付
		BigDecimal payAmount = new BigDecimal(StringUtil.nullToZero(etPaymentCurrent.getText().toString()));
		if (payAmount.compareTo(mBillTotalAmount) > 0) {
			showToast(getString(R.string.tip_exceed_payment));
			return null;
		}

		// 实付金额不为0时，需要选择结算账户
		payAmount = KeyboardUtils.getTextAsDecimal(etPaymentCurrent);
		// Any nonzero payment needs an account shown in the account field and at least one chosen
		// account.
		if (BigDecimal.ZERO.compareTo(payAmount) != 0
				&& (TextUtils.isEmpty(tvAccount.getText().toString())
						|| accountList == null || accountList.isEmpty())) {
			showToast(getString(R.string.tip_select_account));
			return null;
		}

		// Builds a fresh return bill. The current time in milliseconds is a local bill id until
		// the upload's success result replaces it, and dataType 0 with state 0 marks it unsynced.
		item = new InvPu2();
		item.setBuId(selectContack.getId());
		item.setDesc(etRemark.getText().toString());
		item.setDisAmount(KeyboardUtils.getTextAsDecimal(et_disamount));
		item.setDisRate(KeyboardUtils.getTextAsDecimal(et_disrate));
		item.setRpAmount(DecimalUtils.parseDecimal(etPaymentCurrent.getText().toString()));
		item.setAmount(mBillTotalAmount);
		item.setTotalAmount(mProductTotalAmount);
		item.setTransType(150502L);

		item.setIsCheck(0);
		item.setCheckName("");
		item.setFdbId(YSApplication.getServiceId());
		item.setBillId(System.currentTimeMillis());
		item.setBillType("PURCHASE_RETURN");
		item.setCreateDate(DateUtils.getCurrentDate());
		item.setModifyTime(DateUtils.getCurrentDate());
		item.setDataType(0);
		item.setState(0);
		item.setDate(date);

		BigDecimal totalQty = BigDecimal.ZERO;
		if (invtryList == null) {
			invtryList = new ArrayList<InvPuEntry2>();
		}
		// Each entry is linked to the new bill and its quantity added to the total; a
		// serial-numbered product without serial numbers blocks the save and names the product.
		for (InvPuEntry2 entry : invtryList) {
			entry.setBillId(item.getId());
			totalQty = totalQty.add(entry.getQty());
			if (entry.getInventory().getIsSerNum() == 1) {
				List<SerialNum> serialNums = entry.getInventory().getSerNumList();
				if (serialNums == null || serialNums.size() == 0) {
					showToast(getString(R.string.not_add_serial_num_inv, entry.getInventory().getName()));
					return null;
				}
			}
		}
		item.setTotalQty(totalQty);
		item.setInvPuEntryList(invtryList);

		// A zero or negative payment attaches no accounts. Otherwise each account is stamped with
		// the bill id and date, and a lone account takes the whole payment.
		if (BigDecimal.ZERO.compareTo(payAmount) >= 0) {
			accountList = null;
		} else {
			if (accountList != null) {
				for (SettleEntry entry : accountList) {
					entry.setBillId(item.getId());
					entry.setSettDate(date);
				}
				if (accountList.size() == 1) {
					accountList.get(0).setPayment(item.getRpAmount());
				}
			}
		}
		item.setAcctList(accountList);

		return item;
	}
}
