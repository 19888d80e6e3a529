/*
 * Edits one line of a sale bill: it shows the product's image, barcode, stock and reference
 * prices, and lets the user change quantity, discount rate, tax price and unit, plus serial
 * numbers or warranty batches. onCreateView builds the views and posts a delayed UI message. That
 * message reads the arguments into setViewData and only then attaches the text watchers, so the
 * first fill of the fields does not trigger recalculation. Every edit works on mInventrySa, a
 * clone of the caller's line, and recomputes sale price, amounts and discount amount from it. The
 * result goes back only through ProductSelectedDetailListener on save, delete or back. Stock
 * quantity is fetched on the processing handler and posted back to the UI handler.
 */
package com.dornemex.youshang.android.sale.ui.billing;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornemex.sdk.common.log.LogUtil;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member.MemberUtil;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.sale.ui.billing.adapter.UnitSpinnerAdapter;
import com.dornemex.youshang.android.sale.ui.picker.SerialNumChooseAdapter;
import com.dornemex.youshang.android.sale.ui.picker.SerialNumSelectAdapter;
import com.dornemex.youshang.android.sale.ui.picker.WarrantyListAdapter;
import com.dornemex.youshang.android.sale.ui.picker.WarrantySelectDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoaderFactory;
import com.dornemex.youshang.android.scm.business.inventory.InventoryApi;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.inventory.UnitUtils;
import com.dornemex.youshang.android.scm.business.warranty.WarrantyService;
import com.dornemex.youshang.android.scm.business.warranty.WarrantyUtils;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click listener for its own steppers and buttons and as the action bar's listener; the
 * owner must register a ProductSelectedDetailListener through setOnSettAcctSelectListener, or
 * save, delete and back do nothing.
 */
public class SaleProductSelectedDetailFragment extends BaseFragment implements View.OnClickListener,
		CustomActionBar.OnActionBarClickListener {

	private static final String TAG = SaleProductSelectedDetailFragment.class.getSimpleName();

	/**
	 * Argument keys read by initArguments: the bill line to edit, the optional source-order line
	 * used for return limits, and the line's index in the caller's list.
	 */
	public static final String KEY_INVENTORY_SA = "KEY_INVENTORY_SA";
	public static final String KEY_INVENTORY_SA_SRC = "KEY_INVENTORY_SA_SRC";
	public static final String KEY_POSITION = "KEY_POSITION";

	/**
	 * The PROC event asks the processing handler to fetch stock; the UI event carries the fetched
	 * quantity string back; the refresh event starts data binding after the view is built.
	 */
	private static final int EVENT_PROC_REFRESH_INVENTORY_QTY = 100;

	private static final int EVENT_UI_REFRESH_INVENTORY_QTY = 101;
    private static final int EVENT_UI_REFRESH_DATA = 102;


    /**
     * Index of the edited line in the caller's list, passed back unchanged in onProductSave and
     * onProductDelete; setViewData rejects negative values, and the argument default is -1.
     */
    private int mPosition;
	/**
	 * Working copy of the bill line; every edit changes this clone, so the caller's object stays
	 * untouched until onProductSave hands the clone over.
	 */
	private InventrySa mInventrySa;
	/**
	 * Clone of the source-order line for returns, or null; its quantity and tax amount cap what a
	 * return may save, and its serial list feeds the return chooser.
	 */
	private InventrySa mSrcInventrySa;
	/**
	 * Product taken from mInventrySa.getProduct(); it decides whether the screen runs in
	 * serial-number, warranty or plain mode.
	 */
	private Inventory mInventory;

	// 控件
	private ProductSelectedDetailListener mOnProductSelectedDetailListner;

	private ImageView imageDisrateMinus;
	private ImageView imageDisratePlus;
	private TextView textDisRate;
	private ImageView imageNumMinus;
	private ImageView imageNumPlus;
	private EditText textNum;
    private Spinner spinnerUnit;
    private TextView txtSingleUnit;
	private TextView textPrice;
	private TextView textAmount;

	private CustomActionBar customActionBar;

	private TextView editRemark;
	private TextView textBarCode;
	private TextView textQty;
	private TextView textPricRetail;
	private TextView textPricVip;

	private ImageView imageProduct;

	private TextView textDelete;
	private TextView textSave;

	private RecyclerView recyclerView;
	private LinearLayout layoutBtn;

	/**
	 * Only one of these adapters is created for a given line: the select adapter for normal serial
	 * sales, the choose adapter for serial returns, and the warranty adapter for warranty
	 * products.
	 */
	private SerialNumSelectAdapter mSerialNumAdapter;
	private SerialNumChooseAdapter mChooseSerialNumAdapter;
	private WarrantyListAdapter mWarrantyAdapter;


    /**
     * Created lazily on the first warranty row click and reused afterwards; its listener always
     * writes into the current mWarrantyAdapter and mInventrySa.
     */
    private WarrantySelectDialog mSelectWarrantyDialog;
	private WarrantyService mWarrantyBiz;

	/**
	 * Quantity watcher. A typed value is pushed through onQtyTextChange; if that is refused, the
	 * last typed character is dropped, for example "15" becomes "1" when warranty stock cannot
	 * cover 15.
	 */
	private DecimalTextWatcher textNumWatcher = new DecimalTextWatcher(6, 2) {

        @Override
        public void onValueChecked() {
            super.onValueChecked();
            // Programmatic setText calls happen without focus, so this guard keeps them from being
            // treated as user input.
            if (!InputViewUtil.hasInputFocus(textNum)) {
                return;
            }
            String strValue = textNum.getText().toString();

            BigDecimal value = DecimalUtils.parseDecimal(strValue);

            // The watcher is detached around the correction because setText would otherwise fire
            // this same callback again on the shortened text.
            if(!onQtyTextChange(value)){
                if (strValue.length() > 0) {
                    textNum.removeTextChangedListener(textNumWatcher);
                    strValue = strValue.substring(0, strValue.length() - 1);
                    textNum.setText(strValue);
                    textNum.setSelection(strValue.length());
                    textNum.addTextChangedListener(textNumWatcher);
                } else {
                    // An empty field that was refused falls back to "0" with the cursor after it.
                    textNum.setText("0");
                    textNum.setSelection(1);
                }
            }
        }
	};

	/**
	 * Tax price watcher: a valid new price is written through PriceCalculator.setTaxPrices, and
	 * sale price, amounts and discount amount are then rebuilt from the stored price and rate.
	 */
	private DecimalTextWatcher textPricewatcher = new DecimalTextWatcher(6, 2) {

        @Override
        public void onValueChecked() {
            super.onValueChecked();
            if (!InputViewUtil.hasInputFocus(textPrice)) {
                return;
            }
            String strValue = textPrice.getText().toString();
            BigDecimal value = DecimalUtils.parseDecimal(strValue);

            // PriceCalculator.isValidRateWithBase checks the typed price against the line's base
            // price and current discount rate; an invalid value only shows an error toast and
            // changes nothing.
            if(PriceCalculator.isValidRateWithBase(mInventrySa.getPrice(),mInventrySa.getDisRate(),value)) {
                PriceCalculator.setTaxPrices(mInventrySa, value); //设置单价，金额的值
                // Sale price = price × rate / 100. With price 200 and rate 85 this gives 170;
                // three units then give an amount of 510 and a discount amount of (200 − 170) × 3
                // = 90.
                mInventrySa.setSalePrice(DecimalUtils.multiply2(mInventrySa.getPrice(), mInventrySa.getDisRate()).divide(AppConstants.HUNDRED));
                PriceCalculator.setAmounts(mInventrySa, DecimalUtils.multiply2(mInventrySa.getQty(), mInventrySa.getSalePrice()));
                mInventrySa.setDisAmount(DecimalUtils.multiply2(DecimalUtils.subtract2(mInventrySa.getPrice(), mInventrySa.getSalePrice()),mInventrySa.getQty()));
                textAmount.setText(BigDecimalUtils.formatQuantity(mInventrySa.getTaxAmount()));
            }else{
                showToast(R.string.error_input);
            }
        }
	};

	/**
	 * Discount rate watcher, in percent where 100 means no discount; it applies the same validity
	 * check as the price watcher and also enforces the member's minimum hand-entered discount.
	 */
	private DecimalTextWatcher textDisRatewatcher = new DecimalTextWatcher(3, 2) {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            super.beforeTextChanged(charSequence, i, i1, i2);
        }

        @Override
        public void onValueChecked() {
            super.onValueChecked();
            if (!InputViewUtil.hasInputFocus(textDisRate)) {
                return;
            }
            String strValue = textDisRate.getText().toString();
            BigDecimal value = DecimalUtils.parseDecimal(strValue);

            // Here the typed value is checked as the rate, with the current sale price as the
            // third argument.
            if(PriceCalculator.isValidRateWithBase(mInventrySa.getPrice(),value,mInventrySa.getSalePrice())) {
                // When a minimum exists, a lower rate only shows a toast and returns, so the field
                // keeps the typed text while mInventrySa keeps its old rate.
                BigDecimal miniDisRate = MemberUtil.getHandputMinDiscount();
                if(miniDisRate != null){
                    if(value.compareTo(miniDisRate) < 0){
                        showToast(getResources().getString(R.string.tip_input_disrate, miniDisRate.toString()));
                        return;
                    }
                }
                // An accepted rate recomputes sale price, amounts and discount amount in the same
                // order as the other editors, so the three values stay consistent.
                mInventrySa.setDisRate(value);
                mInventrySa.setSalePrice(DecimalUtils.multiply2(mInventrySa.getPrice(), mInventrySa.getDisRate()).divide(AppConstants.HUNDRED));
                PriceCalculator.setAmounts(mInventrySa, DecimalUtils.multiply2(mInventrySa.getQty(), mInventrySa.getSalePrice()));
                mInventrySa.setDisAmount(DecimalUtils.multiply2(DecimalUtils.subtract2(mInventrySa.getPrice(), mInventrySa.getSalePrice()),mInventrySa.getQty()));
                textAmount.setText(BigDecimalUtils.formatQuantity(mInventrySa.getTaxAmount()));
            }else{
                showToast(R.string.error_input);
            }
        }
    };

	/**
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData runs here so the warranty service exists before any quantity change can call
		// allocateQty.
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 *      android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must finish before the delayed refresh, because setViewData and bindEvents use
		// the views it looks up.
		View view = inflater.inflate(R.layout.fragment_sale_product_selected_detail, container, false);
		initView(view);
        // Argument binding is deferred by 500 ms through the UI handler instead of running inside
        // onCreateView.
        getUiHandler().sendEmptyMessageDelayed(EVENT_UI_REFRESH_DATA, 500);
        return view;
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Warranty service used by onQtyTextChange and updateWarrantyQtyByUnit to spread a
		// base-unit quantity over available warranty batches.
		mWarrantyBiz = (WarrantyService) BizFactory.getDao(BizFactory.BizType.WARRANTY);
	}

	@Override
	public void onDestroyView() {
		// The soft keyboard is hidden through the hosting activity, which must be a
		// BaseFragmentActivity or the cast fails.
		super.onDestroyView();
		((BaseFragmentActivity) getActivity()).hideSoftInput();
	}

	/**
	 * Reads the three arguments and forwards them to setViewData; nothing happens without
	 * arguments or without a line under KEY_INVENTORY_SA.
	 */
	private void initArguments() {
		if (getArguments() != null) {
			if (getArguments().getSerializable(KEY_INVENTORY_SA) != null) {
				// A missing position yields -1, which setViewData then rejects.
				int position = getArguments().getInt(KEY_POSITION, -1);
				InventrySa inventrySa = (InventrySa) getArguments().getSerializable(KEY_INVENTORY_SA);
				InventrySa srcInventrySa = (InventrySa)getArguments().getSerializable(KEY_INVENTORY_SA_SRC);
				setViewData(position, inventrySa, srcInventrySa);
			}
		}
	}

	/**
	 * 初始化View
	 *
	 * @param view
	 */
	@Override
	protected void initView(View view) {
        FrameLayout layoutRoot = findView(view, R.id.layout_content);
		View viewControl;
		// Tablets get the horizontal control layout. Phones get the vertical one, and the
		// container takes half-weight height in its LinearLayout parent.
		if (OrientationManager.getInstance().isTablet()) {
			viewControl = LayoutInflater.from(getActivity()).inflate(R.layout.view_sale_product_selected_detail_control_horizontal, null, false);
		} else {
			viewControl = LayoutInflater.from(getActivity()).inflate(R.layout.view_sale_product_selected_detail_control_vertical, null, false);
            layoutRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 50.0f));
		}
        // The steppers, quantity, unit, price and amount views live in the inflated control
        // layout, so they are looked up in viewControl; the rest are looked up in the fragment's
        // root view.
        layoutRoot.addView(viewControl);

		imageDisrateMinus = findView(viewControl, R.id.image_disrate_minus);
		imageDisratePlus = findView(viewControl, R.id.image_disrate_plus);
		imageNumMinus = findView(viewControl, R.id.image_num_minus);
		imageNumPlus = findView(viewControl, R.id.image_num_plus);
		textDisRate = findView(viewControl, R.id.text_disrate);
		textNum = findView(viewControl, R.id.text_num);
        spinnerUnit = findView(viewControl, R.id.spinner_unit);
        txtSingleUnit = findView(viewControl, R.id.txt_single_unit_name);
		textPrice = findView(viewControl, R.id.text_price);
		textAmount = findView(viewControl, R.id.text_amount);

		customActionBar = findView(view, R.id.custom_actionbar);
		editRemark = findView(view, R.id.edit_remark);
		textBarCode = findView(view, R.id.text_bar_code);
		textQty = findView(view, R.id.text_qty);
		textPricRetail = findView(view, R.id.text_price_retail);
		textPricVip = findView(view, R.id.text_price_vip);
		imageProduct = findView(view, R.id.image_product);
		textDelete = findView(view, R.id.text_delete);
		textSave = findView(view, R.id.text_save);
		recyclerView = findView(view, R.id.recycler_view);
		layoutBtn = findView(view, R.id.layout_btn);

		// All of these clicks are routed to onClick by view id.
		customActionBar.setOnCustomActionBarClickListener(this);
		imageDisrateMinus.setOnClickListener(this);
		imageDisratePlus.setOnClickListener(this);
		imageNumMinus.setOnClickListener(this);
		imageNumPlus.setOnClickListener(this);
		textDelete.setOnClickListener(this);
		textSave.setOnClickListener(this);
	}

	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
			// Stock lookup runs on the processing handler; getQtyAsync then posts the result to
			// the UI handler.
			case EVENT_PROC_REFRESH_INVENTORY_QTY:
				getQtyAsync();
				break;

			default:
				break;
		}

		// The base class still sees every message after the local handling.
		return super.procHandlerCallback(msg);
	}

    /**
     * UI事件
     *
     * @param msg
     * @return
     */
    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            // First data bind: the arguments are loaded before the watchers are attached, so the
            // initial setText calls in setViewData cannot start recalculation.
            case EVENT_UI_REFRESH_DATA:
                initArguments();
                bindEvents();
                break;
            case EVENT_UI_REFRESH_INVENTORY_QTY:
                // A null result shows as "0"; the unit name is appended, so 12 boxes show as "12"
                // followed by the product's real unit name.
                String qty = msg.obj == null ? "0" : (String) msg.obj;
                textQty.setText(qty + StringUtil.emptyIfNull(mInventory.getRealUnitName()));
                break;

            default:
                break;
        }

        return super.uiHandlerCallback(msg);
    }


    /**
     * Attaches the three watchers; it must run after the fields hold their initial values. Price
     * and discount fields stay editable only when MemberUtil.isPriceRuleOff() is true.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        textNum.addTextChangedListener(textNumWatcher);
        textPrice.addTextChangedListener(textPricewatcher);
        textDisRate.addTextChangedListener(textDisRatewatcher);

        // 是否有价格修改权限
        if (!MemberUtil.isPriceRuleOff()) {
            // With price rules active, typing a price or rate is blocked, but the discount
            // steppers still check the rules themselves.
            textPrice.setEnabled(false);
            textDisRate.setEnabled(false);
        }
    }

    /* softkey output key to modify */
    private boolean onQtyTextChange(BigDecimal value){

        // Applies a new quantity to mInventrySa and recalculates amounts; it returns true when
        // applied and false for a null value or when warranty stock cannot cover the quantity. The
        // typing watcher and both steppers use it.
        boolean valueChanged = false;
        if (value != null) {
            // Warranty reallocation happens only for warranty products that are not source
            // returns; returns keep their existing warranty list.
            if(mInventory != null && mInventory.getIsWarranty() == 1 && !mInventrySa.isSourceReturn()){
                //将数量转换成基本单位数量
                BigDecimal baseQty = UnitUtils.toBaseQty(value,mInventrySa.getUnit());
                // allocateQty works in base units, so the entered quantity is first converted
                // through the line's unit; for example 2 of a 12-piece unit is requested as 24.
                List<Warranty> warranties = mWarrantyBiz.allocateQty(baseQty, mInventory,
                        SaleSession.getInstance().getLocation(), mInventory.getTempSku());
                // A null allocation means not enough warranty stock; the quantity is then left
                // unchanged and false tells the caller to revert the text.
                if (warranties == null) {
                    showToast(getString(R.string.sale_select_warranty_un_enough));
                    return false;
                } else{
                    mInventrySa.setWarrantyList(warranties);
                    mWarrantyAdapter.setItems(warranties);
                }
            }
            // The quantity is stored first because the amount and discount calculations below read
            // it back from mInventrySa.
            mInventrySa.setQty(value);
            PriceCalculator.setAmounts(mInventrySa, DecimalUtils.multiply2(mInventrySa.getQty(), mInventrySa.getSalePrice()));
            // Discount amount = (price − sale price) × quantity, recomputed on every quantity
            // change.
            mInventrySa.setDisAmount(DecimalUtils.multiply2(DecimalUtils.subtract2(mInventrySa.getPrice(), mInventrySa.getSalePrice()),
                    mInventrySa.getQty()));
            textAmount.setText(BigDecimalUtils.formatQuantity(mInventrySa.getTaxAmount()));
            valueChanged = true;
        }

        return valueChanged;
    }

    /**
     * Loads a bill line into the screen, and reruns after each serial-number removal. It clones
     * the inputs, fills the product info and price fields, chooses the serial, warranty or plain
     * layout, and finally requests a stock refresh.
     */
    public void setViewData(int position, InventrySa inventrySa, final InventrySa srcInventrySa) {


        // ui事件
        getProcHandler().removeMessages(EVENT_PROC_REFRESH_INVENTORY_QTY);
        // Pending stock requests and results are dropped first so a reply for a previously shown
        // line cannot overwrite the new line's stock text.
        getUiHandler().removeMessages(EVENT_UI_REFRESH_INVENTORY_QTY);

        // The fragment must be attached and the line and index valid; otherwise the screen keeps
        // its previous content.
        if (!isAdded() || inventrySa == null || position < 0) {
            return;
        }

		mPosition = position;

        // Cloning isolates edits from the caller's list until onProductSave; a null source line
        // also clears any earlier mSrcInventrySa.
        mInventrySa = inventrySa.clone();
        if(srcInventrySa != null){
            mSrcInventrySa = srcInventrySa.clone();
        } else {
            mSrcInventrySa = null;
        }
		if (mInventrySa != null && mInventrySa.getProduct()!= null) {
			mInventory = mInventrySa.getProduct();
			displayImage();

			customActionBar.setTxtTitle(mInventory.getName());
			editRemark.setText(mInventory.getRemark());
			// Products with SKU classes and a chosen SKU show that SKU's barcode and prices; all
			// others use the product-level barcode, retail and VIP prices.
			if (PriceCalculator.hasSkuClass(mInventory) && mInventory.getTempSku() != null) {
				textBarCode.setText(mInventory.getTempSku().getBarcode());
				textQty.setText(BigDecimalUtils.formatAmount(mInventory.getQty()) + StringUtil.emptyIfNull(mInventory.getRealUnitName()));
				textPricRetail.setText(BigDecimalUtils.formatMoney(mInventory.getTempSku().getSkuSalePrice()));
				textPricVip.setText(BigDecimalUtils.formatMoney(mInventory.getTempSku().getSkuVipPrice()));
			} else {
				textBarCode.setText(mInventory.getBarCode());
				textQty.setText(BigDecimalUtils.formatAmount(mInventory.getQty()) + StringUtil.emptyIfNull(mInventory.getRealUnitName()));
				textPricRetail.setText(BigDecimalUtils.formatMoney(mInventory.getRetailPrice()));
				textPricVip.setText(BigDecimalUtils.formatMoney(mInventory.getVipPrice()));
			}

			// A missing rate defaults to 100, meaning full price.
			if(mInventrySa.getDisRate() == null){
				mInventrySa.setDisRate(AppConstants.HUNDRED);
			}
			textDisRate.setText(BigDecimalUtils.formatQuantity(mInventrySa.getDisRate()));
			// When the hosting activity is in source-order return mode, the discount steppers and
			// field are disabled, so the rate from the source order stays fixed.
			if(isSourceReturn()){
				imageDisrateMinus.setEnabled(false);
				imageDisratePlus.setEnabled(false);
				textDisRate.setEnabled(false);
			}

			// Quantity and price are formatted with different helpers: formatAmount for quantity
			// and formatPrice for tax price.
			textNum.setText(BigDecimalUtils.formatAmount(mInventrySa.getQty()));
			textPrice.setText(BigDecimalUtils.formatPrice(mInventrySa.getTaxPrice()));
			textAmount.setText(BigDecimalUtils.formatQuantity(mInventrySa.getTaxAmount()));
            showMultiUnit();

			// Serial-number products set quantity from the chosen serials, so manual quantity
			// editing is switched off.
			if (mInventory.getIsSerNum() == 1) {

                    imageNumMinus.setEnabled(false);
                    imageNumPlus.setEnabled(false);
                    textNum.setEnabled(false);
                    //退货
                    if(mInventrySa.isSourceReturn()){
                        // Returns need the source line's product, whose serial list is offered for
                        // choosing; without it only an error toast is shown and no list is set.
                        if(mSrcInventrySa != null && mSrcInventrySa.getProduct() != null){
                            mChooseSerialNumAdapter = new SerialNumChooseAdapter();
                            mChooseSerialNumAdapter.setOnSelectCountListener(new SerialNumChooseAdapter.OnSelectCountListener() {
                                @Override
                                public void onSelectCountChanged(int count) {
                                    // Each change in chosen count becomes the line quantity and
                                    // recomputes amounts; three chosen serials give quantity 3.
                                    textNum.setText(String.valueOf(count));
                                    mInventrySa.setQty(DecimalUtils.parseSafe(String.valueOf(count)));
                                    //总价小计，批量减小总价小计
                                    PriceCalculator.setAmounts(mInventrySa, DecimalUtils.multiply2(mInventrySa.getQty(), mInventrySa.getSalePrice()));
                                    mInventrySa.setDisAmount(DecimalUtils.multiply2(DecimalUtils.subtract2(mInventrySa.getPrice(), mInventrySa.getSalePrice()), mInventrySa.getQty()));
                                    textAmount.setText(BigDecimalUtils.formatQuantity(mInventrySa.getTaxAmount()));
                                }
                            });

                            // Serials already on this line are keyed by serial number so the
                            // chooser can mark them as selected among the source order's serials.
                            HashMap<String,SerialNum> destMap = new HashMap<>();
                            if(mInventory.getSerNumList() != null && !mInventory.getSerNumList().isEmpty()){
                                for(SerialNum destNum: mInventory.getSerNumList()){
                                    destMap.put(destNum.getSernum(),destNum);
                                }
                            }
                            recyclerView.setAdapter(mChooseSerialNumAdapter);
                            mChooseSerialNumAdapter.setSelectedData(mSrcInventrySa.getProduct().getSerNumList(), destMap);
                        }else{
                            showToast("源单信息获取失败");
                        }
                    }else{
                        // Normal sale: removing a serial reduces quantity by one, saves without
                        // list update, and reloads this screen. Removing the last serial deletes
                        // the line instead.
                        mSerialNumAdapter = new SerialNumSelectAdapter(mContext);
                        mSerialNumAdapter.setOnSerialNumChangeListener(new SerialNumSelectAdapter.OnSerialNumChangeListener() {
                            @Override
                            public void onSerialNumChanged() {
                                // The adapter's remaining items decide between shrinking and
                                // deleting; an empty or null list means no serial is left.
                                List<SerialNum> items = mSerialNumAdapter.getItems();
                                if (items != null && items.size() != 0) {
                                    minusOneProduct();
                                    saveProduct(false);
                                    setViewData(mPosition, mInventrySa, srcInventrySa);
                                } else {
                                    deleteProduct();
                                }
                            }
                        });
                        recyclerView.setAdapter(mSerialNumAdapter);
                        mSerialNumAdapter.setItems(mInventory.getSerNumList());
                    }
                    layoutBtn.setPadding(0, 0, 0, 0);
                    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                    recyclerView.setVisibility(View.VISIBLE);
			} else if (mInventory.getIsWarranty() == 1) {
                layoutBtn.setPadding(0, 0, 0, 0);
                mWarrantyAdapter = new WarrantyListAdapter(mInventory.getRealUnitName());
                recyclerView.setAdapter(mWarrantyAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                mWarrantyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewHolder vh) {
						// Returns keep their warranty allocation, so row taps are ignored for
						// them.
						if(vh != null && !mInventrySa.isSourceReturn()){
							// The listener replaces the tapped entry with the dialog's choice and
							// merges it into an existing entry for the same warranty when one
							// exists.
							if (mSelectWarrantyDialog == null) {
								mSelectWarrantyDialog = new WarrantySelectDialog(getContext(), new WarrantySelectDialog.OnWarrantySelectListener() {
									@Override
									public void onWarrantySelected(int position, Warranty selectWarranty) {
										if (selectWarranty != null) {
											// When the adapter has a list, the tapped entry is
											// removed by the dialog-reported index before the
											// merge or append.
											List<Warranty> spurseWarrantys = mWarrantyAdapter.getItems();
											if(spurseWarrantys != null){
												spurseWarrantys.remove(position);
												Warranty destWarranty = null;
												for(Warranty warranty : spurseWarrantys){
													if(WarrantyUtils.isSameWarranty(warranty,selectWarranty)){
														destWarranty = warranty;
														break;
													}
												}
												// Merging adds selected quantities, for example 2 on
												// the existing entry plus 3 chosen gives 5, and the
												// merged list becomes the line's warranty list.
												if(destWarranty != null){
													destWarranty.setSelectQty(DecimalUtils.add2(destWarranty.getSelectQty(),selectWarranty.getSelectQty()));
													mInventrySa.setWarrantyList(spurseWarrantys);
													mWarrantyAdapter.setItems(spurseWarrantys);
                                                    mSelectWarrantyDialog.dismiss();
													return;
												}
												// No matching entry: the chosen warranty is appended
												// as a new row.
												spurseWarrantys.add(selectWarranty);
												mInventrySa.setWarrantyList(spurseWarrantys);
												mWarrantyAdapter.setItems(spurseWarrantys);
												mSelectWarrantyDialog.dismiss();
												return;
											}
                                            // With no adapter list, the choice alone becomes the
                                            // whole warranty list.
                                            List<Warranty> newSelectList = new ArrayList<>();
                                            newSelectList.add(selectWarranty);
                                            mInventrySa.setWarrantyList(newSelectList);
                                            mWarrantyAdapter.setItems(newSelectList);
                                            mSelectWarrantyDialog.dismiss();
										}
									}
								});
							}
							int recyclerViewPosition = recyclerView.getChildAdapterPosition(vh.itemView);
							// Adapter row n maps to warranty list index n − 1, so row 1 opens the
							// first warranty entry.
							int warrantyListPosition = recyclerViewPosition - 1;
							List<Warranty> currentList = mWarrantyAdapter.getItems();
							mSelectWarrantyDialog.setupWithWarranty(warrantyListPosition, currentList.get(warrantyListPosition), mInventrySa);
							mSelectWarrantyDialog.show();
						}
                    }
                });

                // Initial rows come from the line's stored warranty list.
                mWarrantyAdapter.setItems(mInventrySa.getWarrantyList());
            } else {
                // Plain products hide the list and pad the button bar vertically instead.
                recyclerView.setVisibility(View.GONE);
                layoutBtn.setPadding(0, getActivity().getResources().getDimensionPixelSize(R.dimen.dimen_25), 0, getActivity().getResources().getDimensionPixelSize(R.dimen.dimen_25));
            }

			// Stock is refreshed for every line with a product, whatever its mode.
			getProcHandler().sendEmptyMessage(EVENT_PROC_REFRESH_INVENTORY_QTY);
		}
	}

	// 设置多个单位值
	private void showMultiUnit() {
        // Chooses between a fixed unit label and a unit spinner. Unit type 0, or a source-return
        // line, shows the label only; other types list every unit of the same type; a line without
        // a unit hides both views.
        if(mInventrySa == null){
            return;
        }
		// 该商品是否开启了多个单位的
        Unit unit = mInventrySa.getUnit();
        if(unit != null){
            if (unit.getUnitTypeId() == 0 || mInventrySa.isSourceReturn()){
                txtSingleUnit.setText(unit.getName());
                txtSingleUnit.setVisibility(View.VISIBLE);
                spinnerUnit.setVisibility(View.GONE);
            }else{
                final List<Unit> units = new ArrayList<Unit>();
                // Units are loaded for the current service id and the unit's type id; a null
                // result leaves an empty list.
                List<Unit> unitList = ((UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT)).listByTypeId(YSApplication.getServiceId(), unit.getUnitTypeId());
                if (unitList != null)
                    units.addAll(unitList);

                // The spinner starts on the unit whose id equals the line's unit id; without a
                // match the index stays -1.
                int unitNameSelectIndex = -1;
                for (int i = 0; i < units.size(); i++) {
                    if (units.get(i).getId().equals(unit.getId())) {
                        unitNameSelectIndex = i;
                        break;
                    }
                }

                UnitSpinnerAdapter unitAdapter = new UnitSpinnerAdapter(getActivity(), units);
                spinnerUnit.setAdapter(unitAdapter);
                // From here on, each selection converts the tax price to the new unit,
                // recalculates the sale amounts and reallocates warranty for the quantity.
                spinnerUnit.setSelection(unitNameSelectIndex, true);
                spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // 切换了单位,重新设置价格和小计
                        Unit newUnit = units.get(arg2);
                        // The current tax price is converted by PriceCalculator.applyUnitPrice for
                        // the new unit's cloud id, and the sale amounts are then recalculated from
                        // it.
                        BigDecimal price = PriceCalculator.applyUnitPrice(mInventrySa,mInventory,mInventrySa.getTaxPrice(),newUnit.getCloudUnitId());
                        mInventrySa.setTaxPrice(price);
                        PriceCalculator.calculateSaleAmount(mInventrySa,true);
                        // Warranty is reallocated after the price change; for warranty products a
                        // shortage sets the quantity text to 0.
                        updateWarrantyQtyByUnit();
                        textPrice.setText(BigDecimalUtils.formatPrice(mInventrySa.getTaxPrice()));
                        textAmount.setText(BigDecimalUtils.formatQuantity(mInventrySa.getTaxAmount()));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
                spinnerUnit.setVisibility(View.VISIBLE);
                txtSingleUnit.setVisibility(View.GONE);

                // 操作多单位前产品是否有序列号，如有，则不能切换
                if (mInventory.getIsSerNum() == 1) {
                    // Serial-number products keep their unit fixed, because quantity follows the
                    // chosen serials.
                    spinnerUnit.setEnabled(false);
                } else {
                    spinnerUnit.setEnabled(true);
                }

            }
        }else{
            // Without a unit on the line, neither the label nor the spinner is shown.
            spinnerUnit.setVisibility(View.GONE);
            txtSingleUnit.setVisibility(View.GONE);
        }



	}

	/**
	 * @return void
	 * @Description 根据切换的单位，重新分配保修
	 */
	private void updateWarrantyQtyByUnit() {
        // Reallocates warranty for the stored quantity after a unit switch, converting to base
        // units first as onQtyTextChange does.
        if(mInventory != null && mInventory.getIsWarranty() == 1 && !mInventrySa.isSourceReturn()){
            //将数量转换成基本单位数量
            BigDecimal baseQty = UnitUtils.toBaseQty(mInventrySa.getQty(),mInventrySa.getUnit());
            List<Warranty> warranties = mWarrantyBiz.allocateQty(baseQty, mInventory,
                    SaleSession.getInstance().getLocation(), mInventory.getTempSku());
            // On shortage the quantity text becomes "0"; without focus the quantity watcher
            // ignores that setText, so mInventrySa keeps its quantity.
            if (warranties == null) {
                showToast(getString(R.string.sale_select_warranty_un_enough));
                textNum.setText("0");
                textNum.setSelection(1);
            } else{
                mInventrySa.setWarrantyList(warranties);
                mWarrantyAdapter.setItems(warranties);
            }
        }
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; both the action bar and the buttons registered in initView end up
		// here.
		switch (v.getId()) {
			case R.id.text_delete: //删除
				deleteProduct();
				break;
			case R.id.text_save: //保存
				saveProduct(true);
				break;
			case R.id.image_num_minus:  // 数量减1
				minusOneProduct();
				break;
			case R.id.image_num_plus: // 数量加1
				addOneProduct();
				break;
			case R.id.image_disrate_minus: // 减少折扣5%
				minusDisRate();
				break;
			case R.id.image_disrate_plus: // 增加折扣5%
				plusDisRate();
				break;
			default:
				break;
		}
	}

	//减少5折扣
	private void minusDisRate() {
        // Lowers the rate by five points. A rate of 5 or less drops straight to 0. An active
        // discount rule clamps to the member minimum, so 82 with a minimum of 80 becomes 80. With
        // no discount rule and price rules active, the rate is left unchanged.
        if (mInventrySa != null) {
            //当前折扣率为空
            if (mInventrySa.getDisRate() == null) {
                mInventrySa.setDisRate(BigDecimal.ZERO);
            }
            // Only rates above 5 follow the rule checks below; the else branch sets 0 without
            // consulting them.
            if (mInventrySa.getDisRate().compareTo(AppConstants.FIVE) > 0) { //当前折扣率大于5%
                BigDecimal disRateDest = mInventrySa.getDisRate();
                // The discount rule is checked before the price-rule switch, so an active minimum
                // applies even when price rules are off.
                if (MemberUtil.isDiscountRuleActive()) {
                    BigDecimal miniDisRate = MemberUtil.getHandputMinDiscount();
                    disRateDest = mInventrySa.getDisRate().subtract(AppConstants.FIVE);
                    if (miniDisRate != null) {
                        if (disRateDest.compareTo(miniDisRate) < 0) {
                            showToast(getResources().getString(R.string.tip_input_disrate, miniDisRate.toString()));
                            // 低于最低折扣时取最低折扣
                            disRateDest = miniDisRate;
                        }
                    }
                } else if (MemberUtil.isPriceRuleOff()) {
                    // Price rules off and no discount rule: a plain step down, for example 40 to
                    // 35.
                    disRateDest = mInventrySa.getDisRate().subtract(AppConstants.FIVE);
                } else {
                    showToast(R.string.cannot_input_dis_price);
                    return;
                }
                mInventrySa.setDisRate(disRateDest);
            } else {
                // Also reached when the rate was null, since null was first replaced by zero.
                mInventrySa.setDisRate(BigDecimal.ZERO);
            }
            // Same recalculation as the watchers, so sale price, amounts and discount amount
            // follow the new rate.
            mInventrySa.setSalePrice(DecimalUtils.multiply2(mInventrySa.getPrice(), mInventrySa.getDisRate()).divide(AppConstants.HUNDRED));
            PriceCalculator.setAmounts(mInventrySa, DecimalUtils.multiply2(mInventrySa.getQty(), mInventrySa.getSalePrice()));
            mInventrySa.setDisAmount(DecimalUtils.multiply2(DecimalUtils.subtract2(mInventrySa.getPrice(), mInventrySa.getSalePrice()), mInventrySa.getQty()));

            textDisRate.setText(BigDecimalUtils.formatQuantity(mInventrySa.getDisRate()));
            textPrice.setText(BigDecimalUtils.formatQuantity(mInventrySa.getTaxPrice()));
            textAmount.setText(BigDecimalUtils.formatQuantity(mInventrySa.getTaxAmount()));
        }
	}

    /**
     * Raises the rate by five points, capped at 100: 40 becomes 45, 95 becomes 100, 96 also
     * becomes 100. This only works when price rules are off; otherwise it shows a toast.
     */
    private void plusDisRate() {
        if (mInventrySa != null) {
            if (MemberUtil.isPriceRuleOff()) {
                //判断折扣率有没有超过100%
                if(mInventrySa.getDisRate()== null){
                    mInventrySa.setDisRate(BigDecimal.ZERO);
                }
                BigDecimal disRateDest = mInventrySa.getDisRate();
                // Anything above 95 jumps to 100 so the rate never goes beyond full price.
                if(mInventrySa.getDisRate().compareTo(AppConstants.NINETY_FIVE) > 0){
                    disRateDest = AppConstants.HUNDRED;
                }else{
                    disRateDest = mInventrySa.getDisRate().add(AppConstants.FIVE);
                }
                mInventrySa.setDisRate(disRateDest);
                mInventrySa.setSalePrice(DecimalUtils.multiply2(mInventrySa.getPrice(),mInventrySa.getDisRate()).divide(AppConstants.HUNDRED));
                PriceCalculator.setAmounts(mInventrySa,DecimalUtils.multiply2(mInventrySa.getQty(),mInventrySa.getSalePrice()));
                mInventrySa.setDisAmount(DecimalUtils.multiply2(DecimalUtils.subtract2(mInventrySa.getPrice(),mInventrySa.getSalePrice()),mInventrySa.getQty()));

                textDisRate.setText(BigDecimalUtils.formatQuantity(mInventrySa.getDisRate()));
                textPrice.setText(BigDecimalUtils.formatQuantity(mInventrySa.getTaxPrice()));
                textAmount.setText(BigDecimalUtils.formatQuantity(mInventrySa.getTaxAmount()));
            }else{
                showToast(R.string.cannot_input_dis_price);
            }
        }
    }

	// 数量增加一
	private void addOneProduct() {
        if (mInventrySa != null) {
            // 非序列号激活加一
			BigDecimal qtyDest = DecimalUtils.add2(DecimalUtils.parseDecimal(textNum.getText().toString()), BigDecimal.ONE);
			// Text is changed only when onQtyTextChange accepts the value, so a warranty shortage
			// leaves the field untouched.
			if(onQtyTextChange(qtyDest)){
                // The watcher is detached because onQtyTextChange already applied the value; a
                // second pass would run the warranty allocation again.
                textNum.removeTextChangedListener(textNumWatcher);
                String qtySrt = qtyDest.toPlainString();
                textNum.setText(qtySrt);
                textNum.setSelection(qtySrt.length());
                textNum.addTextChangedListener(textNumWatcher);
			}
        }
	}

	// 数量减少一
	private void minusOneProduct() {
        if (mInventrySa != null) {
			BigDecimal qtyDest = DecimalUtils.subtract2(DecimalUtils.parseDecimal(textNum.getText().toString()),BigDecimal.ONE);
			// Quantity never steps below one: "1" would become 0 and is ignored, while "2.5"
			// becomes 1.5.
			if(qtyDest.compareTo(BigDecimal.ZERO) > 0){
                if(onQtyTextChange(qtyDest)){
                    textNum.removeTextChangedListener(textNumWatcher);
                    String qtySrt = qtyDest.toPlainString();
                    textNum.setText(qtySrt);
                    textNum.setSelection(qtySrt.length());
                    textNum.addTextChangedListener(textNumWatcher);
                }
            }
        }
	}

	//保存
	private void saveProduct(boolean updatAcList) {
        //小于0不能正常保存
        if(BigDecimal.ZERO.compareTo(mInventrySa.getQty()) >= 0){
            // A quantity of zero is also refused, so only strictly positive quantities reach the
            // listener.
            showToast("商品数量必须大于0！");
            return;
        }
        // Returns store the chosen serials on the product before checking that quantity and tax
        // amount stay within the source line.
        if(mInventrySa.isSourceReturn()){//检查可退货数量和金额
            if (mInventory.getIsSerNum() == 1) {
                // The chosen serials come from the return chooser adapter, which setViewData
                // creates only for serial returns that have a source product.
                mInventory.setSerNumList(mChooseSerialNumAdapter.getSelectedSerialNums());
            }
            if(!checkInventrySaInfo(mSrcInventrySa,mInventrySa)){
                showToast("可退商品数量或金额不正确！");
                return;
            }
        }else if (MemberUtil.isDiscountRuleActive()) {
            // Non-return lines under an active discount rule are checked against the minimum using
            // the rate field's text, not the stored rate.
            BigDecimal miniDisRate = MemberUtil.getHandputMinDiscount();
            BigDecimal disRateDest = DecimalUtils.parseDecimal(textDisRate.getText().toString());
            if (miniDisRate != null) {
                if (disRateDest.compareTo(miniDisRate) < 0) {
                    showToast(getResources().getString(R.string.tip_input_disrate, miniDisRate.toString()));
                    return;
                }
            }
        }
        // The clone is flagged as user-priced and handed back with its position; updatAcList is
        // false when a serial removal triggers the save.
        if (mOnProductSelectedDetailListner != null) { //保存折扣
            mInventrySa.setChangePriceByUser(true); //是否改变了单价
            mOnProductSelectedDetailListner.onProductSave(mPosition, mInventrySa, updatAcList);
        }
	}

    /**
     * Return limit check: it passes when either line is null. Otherwise the returned quantity and
     * tax amount must not exceed the source's; for example, with a source of 3 units and 300, a
     * return of 2 units and 200 passes, while 4 units fails.
     */
    private boolean checkInventrySaInfo(InventrySa srcInventrySa, InventrySa destInventrySa){
        if(srcInventrySa == null || destInventrySa == null){
            return true;
        }
        if(destInventrySa.getQty().compareTo(srcInventrySa.getQty()) <= 0 && destInventrySa.getTaxAmount().compareTo(srcInventrySa.getTaxAmount()) <= 0){
            return true;
        }
        return false;
    }

	// 删除商品
	private void deleteProduct() {
        // Deleting also closes the screen through onProductSelectedDetailBack; a negative position
        // does neither.
        if (mOnProductSelectedDetailListner != null && mPosition >= 0) {
            mOnProductSelectedDetailListner.onProductDelete(mPosition);
            mOnProductSelectedDetailListner.onProductSelectedDetailBack();
		}
	}

	/**
	 * 显示商品图片(默认情况显示SKU图片)
	 */
	private void displayImage() {
		if (mInventory != null) {
			String imageUrl = null;
			// SKU products prefer the SKU image and fall back to the product image when that URL
			// is empty; other products prefer the remote image URL.
			if (PriceCalculator.hasSkuClass(mInventory) && mInventory.getTempSku() != null) {
				imageUrl = TextUtils.isEmpty(mInventory.getTempSku().getImgUrl()) ? mInventory.getImage() : mInventory.getTempSku().getImgUrl();
			} else {
				imageUrl = TextUtils.isEmpty(mInventory.getImgRemoteUrl()) ? mInventory.getImage() : mInventory.getImgRemoteUrl();
			}
			LogUtil.debug(TAG, "image url = " + imageUrl);
			// An empty URL shows the default product drawable, which also serves as placeholder
			// and error image for remote loads.
			if (!TextUtils.isEmpty(imageUrl)) {
				ImageLoaderFactory.getInstance().loadWithPlaceholder(mContext, imageProduct, imageUrl, ImageView.ScaleType.CENTER_CROP,
						R.drawable.product_img_list_default, R.drawable.product_img_list_default);
			} else {
				imageProduct.setImageDrawable(getResources().getDrawable(R.drawable.product_img_list_default));
			}
		}
	}

	/**
	 * @Description 获取商品库存
	 */
	private void getQtyAsync() {
		// Needs a product id and a current sale location; otherwise no request is made and the
		// stock text keeps its earlier value.
		if (mInventory != null && mInventory.getFid() != null && SaleSession.getInstance().getLocation() != null) {
			// The stock query is narrowed to the chosen SKU when there is one, and passes a null
			// SKU id otherwise.
			Long skuId = mInventory.getTempSku() == null ? null : mInventory.getTempSku().getSkuId();
			String qty = ParseUtils.safeToString(((InventoryApi) BizFactory.getRemote(BizFactory.BizType.INVENTORY)).getInventoryQty(mInventory.getFid(),
					SaleSession.getInstance().getLocation().getLocationid(), skuId));
			LogUtil.debug(TAG, "qty = " + qty);
			// The quantity string goes back to the UI handler, which appends the unit name.
			getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_REFRESH_INVENTORY_QTY, qty));
		}
	}

	public boolean isSourceReturn() {
		// Return mode comes from the hosting activity and is set only when it is one of the two
		// billing activities and reports a source-order return; any other host counts as a normal
		// sale.
		return (getActivity() instanceof SaleBillingActivity
				&& ((SaleBillingActivity) getActivity()).isSourceOrderReturn())
				|| (getActivity() instanceof SaleBillingPortraitActivity
						&& ((SaleBillingPortraitActivity) getActivity()).isSourceOrderReturn());
	}

	@Override
	public void onBackClick() {
		// Back is passed to the listener; without one it does nothing.
		if (mOnProductSelectedDetailListner != null) {
			mOnProductSelectedDetailListner.onProductSelectedDetailBack();
		}
	}

	/**
	 * The right action bar button does nothing on this screen.
	 */
	@Override
	public void onRightClick() {

	}

	/**
	 * 设置商品保存、删除监听
	 *
	 * @param mOnProductSelectedDetailListner
	 */
	public void setOnSettAcctSelectListener(ProductSelectedDetailListener mOnProductSelectedDetailListner) {
		// Stores the single listener used for save, delete and back; a later call replaces the
		// earlier one.
		this.mOnProductSelectedDetailListner = mOnProductSelectedDetailListner;
	}

	/**
	 * 产品保存、删除监听
	 *
	 */
	public interface ProductSelectedDetailListener {
		/**
		 * Receives the edited clone with its original index; updatAcList is true for an explicit
		 * save.
		 */
		public void onProductSave(int position, InventrySa inventrySa, boolean updatAcList);

		/**
		 * Called with the line's index before onProductSelectedDetailBack when a line is deleted.
		 */
		public void onProductDelete(int position);

		/**
		 * Signals that the detail screen should close, after delete or on back.
		 */
		public void onProductSelectedDetailBack();
	}
}
