/*
 * Runs a modal dialog in which the user picks warehouse, SKU, unit, quantity, price and amount for
 * one inventory item on a bill, then writes the choice into a shared map of selected products.
 * setupProductDialog must run first. It loads managers, resolves default warehouse, unit and SKU,
 * wires views and listeners, computes an initial price with loadPriceOptions, restores any earlier
 * selection, and builds contentDialog, which show() then displays. Edits to quantity, price or
 * amount call recalculation methods that keep the string fields (quantity, price, taxPrice,
 * amount, tax, disRate, disAmount) consistent, choosing formulas by taxInclusive. Stock is fetched
 * through refreshHandler and shown through resultHandler; confirming runs validateInput, which
 * saves through saveSelectedProduct and sends message 3601 to resultHandler.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoaderFactory;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.invsa.adapter.LocationAdapter;
import com.dornemex.youshang.android.scm.ui.invsa.adapter.PriceAdapter;
import com.dornemex.youshang.android.scm.ui.invsa.adapter.SimpleSkuAdapter;
import com.dornemex.youshang.android.scm.ui.invsa.adapter.UnitAdapter;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 销售商品选择框
 * Sale product selector dialog
 */
public class ProductSelectDialog extends CustomDialog {
    private static final String TAG = ProductSelectDialog.class.getSimpleName();

    // 上下文 Context
    private Activity activity;

    // 对话框 Dialog
    private CustomDialog contentDialog;

    // handler消息类型 Handler message type
    private Handler resultHandler;
    /**
     * refreshHandler runs stock refreshes and the spinner preselection scans; each scan posts the
     * actual setSelection back to resultHandler. resultHandler also receives the 3601 message on
     * save and is handed to the PriceAdapter.
     */
    private Handler refreshHandler;

    /**
     * Bill type passed as the string argument of setupProductDialog. It decides the unit source,
     * the price rules, the permission checks, which rows stay visible and which validation checks
     * apply.
     */
    private String billType;
    // 当前商品 Current product
    private Inventory inventory;
    // 联系人的价格和折扣 Contact's price and discount
    private BigDecimal contactPrice = BigDecimal.ZERO;
    /**
     * Filled by loadPriceOptions from the last transaction with the contact. Both can become null
     * when there is no history or no contact, so every use checks for null before comparing.
     */
    private BigDecimal contactDisRate = BigDecimal.ZERO;

    // 商品按等级的价格和折扣率 Product prices and discount rates by level
    private BigDecimal basePrice = BigDecimal.ZERO;
    /**
     * Filled from indexes 1 to 4 of PriceCalculator.getPrices. level1Price and level2Price are
     * prices, while level3Rate and level4Rate are percentage discount rates applied to basePrice.
     */
    private BigDecimal level1Price = BigDecimal.ZERO;
    private BigDecimal level2Price = BigDecimal.ZERO;
    private BigDecimal level3Rate = BigDecimal.ZERO;
    private BigDecimal level4Rate = BigDecimal.ZERO;
    // 商品的采购价 Product's purchase price
    private BigDecimal purchasePrice = BigDecimal.ZERO;
    // 联系人信息 Contact information
    private Contack contact = null;

    // 不同销售价格的描述和价格 Sale description and price type
    private List<PriceAdapter.PriceItem> priceItems = null;

    // SKU信息 SKU information
    private List<InvSku> skus = null;
    /**
     * Current SKU, null when the product has no SKU classes. Its id goes to the stock sync, the
     * last-price lookup and the saved SelectInfo.
     */
    private InvSku sku = null;

    // 所有计量单位 All unit of measurement
    private List<Unit> units = null;

    // 当前仓库 Current warehouse
    private List<Location> locations = null;
    /**
     * Null when no usable warehouse exists or the serial-number lookup failed. In that case
     * refreshStock only shows a toast, and validateInput rejects sale and purchase bills.
     */
    private Location location;
    /**
     * Current unit. It is passed to PriceCalculator.getPrices and to the last-sale-price lookup,
     * and saved into the SelectInfo.
     */
    private Unit unit;

    // 是否使用多计量单位 Do you use multi unit?
    private boolean multiUnit = false;
    /**
     * Taken from PriceCalculator.hasSkuClass. When true, validateInput refuses to confirm without
     * a SKU, even though the SKU row itself is hidden.
     */
    private boolean multiSku = false;
    // 是否使用确认动画
    private boolean animateConfirm = false;
    // 单据中的计量单位 Document unit of measurement
    private long unitId = -1;
    /**
     * 当前选择商品在再次选择的列表中的位置
     * Current selected product in the list location
     */
    private int selectedIndex = -1;
    /**
     * Makes the first selection event of a multi-unit spinner only refresh stock. Later events
     * also reset disRate and reload prices, so the price set during setup survives the first
     * event.
     */
    private boolean unitSelectedOnce = false;
    /**
     * 是否含税 true 含税；false 不含税
     */
    private boolean taxInclusive = false;
    /**
     * discountValue and discountBase are reset to zero at setup and in the price-item handler.
     * discountBase is subtracted from the price shown in the header there.
     */
    private BigDecimal discountValue;
    private BigDecimal discountBase;
    /**
     * Last stock quantity from refreshStock. It is null until the first sync completes, and
     * validateInput then treats it as zero.
     */
    private BigDecimal stockQty;
    /**
     * These strings hold the working values of the row; the recalculation methods parse them with
     * DecimalUtils.parseDecimal and write formatted results back. price excludes tax, taxPrice
     * includes it, and disRate and taxRate are percentages, so 10 means 10%.
     */
    private String quantity;
    /**
     * saveSelectedProduct copies these strings into SelectInfo as they stand, so each
     * recalculation must update all of them before the user confirms.
     */
    private String price;
    private String taxPrice;
    private String taxRate;
    private String tax;
    private String amount;
    private String disAmount;
    private String discountText;
    private String disRate;
    // 显示数量和价格变化的监听器 Monitor display quantity and price changes
    private ProductDisplayListener productDisplayListener;
    /**
     * Set in setupProductDialog. It writes a chosen price into priceEdit, updates the price button
     * label, and can trigger recalcFromPrice.
     */
    private PriceChangeListener priceChangeListener;
    // 对话框常用的元素 Dialog common elements
    private EditText countEdit;
    /**
     * All views below are bound in setupProductDialog; the recalculation methods call them without
     * null checks, so they must not run before setup.
     */
    private TextView remainText;
    private ImageView minusBtn;
    private ImageView addBtn;
    private EditText amountEdit;
    private EditText priceEdit;
    private TextView priceBtn;
    /**
     * Pop-up list of priceItems. It is built only when a contact is given and opened from
     * priceBtn.
     */
    private Dialog priceDialog;
    private LocationAdapter storeAdapter;
    private PriceAdapter priceAdapter;
    private SimpleSkuAdapter skuAdapter;
    private UnitAdapter unitAdapter;
    // 当前选择的商品[包括多次选择]
    private OrderHashMap<Long, ProductSelected> selectedProducts;
    // 管理器 Manager
    private SharedPreferences prefs;
    /**
     * Managers come from BizFactory in initManagers and stay null until setupProductDialog runs.
     */
    private InvSkuService skuManager;
    private LocationDao locationManager;
    private InvSaManager invSaManager;
    private InvPu2Dao purchasePriceManager;
    private UnitDataManager unitManager;

    /**
     * Only stores the activity. Views, managers and contentDialog are created later by
     * setupProductDialog.
     */
    public ProductSelectDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    /**
     * Index of the SelectInfo inside the product's info list that saveSelectedProduct overwrites.
     * The default -1 makes it append a new entry instead, so set it before the user confirms an
     * edit.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 初始化管理类
     * 以方便进行数据操作
     * Initialize
     */
    private void initManagers() {
        // Runs at the start of every setupProductDialog call, so taxInclusive reflects the
        // business configuration at that moment.
        prefs = PreferencesUtil.getServiceSharedPreferences();
        skuManager = (InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU);
        locationManager = (LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION);
        invSaManager = (InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA);
        purchasePriceManager = (InvPu2Dao) BizFactory.getCommonDao(BizFactory.BizType.INVPU2);
        unitManager = (UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT);
        // When true, priceEdit shows and edits the tax-inclusive price, and the amount is treated
        // as the total including tax.
        taxInclusive = BusinessConfig.getInstance().isProductPriceContainTax();
    }

    /**
     * 设置/显示对话框 setup product dialog
     *
     * @param resultHandler  结果处理类
     * @param refreshHandler 刷新处理类
     * @param inventory      传入的商品信息
     * @param location       指定的仓库
     * @param contact        联系人
     * @param showImage      是否显示商品图片
     * @param showLocation   是否显示仓库
     * @param showPrice      是否显示价格
     * @param showAmount     是否显示金额
     * @param ok             确定按钮文字
     * @param okListener     确定按钮监听器
     * @param cancel         取消按钮文字
     * @param cancelListener 取消按钮监听器
     * @param animateConfirm 确认时是否播放动画
     */
    public void setupProductDialog(final Handler resultHandler, final Handler refreshHandler, String string,
                                   OrderHashMap<Long, ProductSelected> selecteds, Location location, final Inventory inventory,
                                   SerialNum serialNum, ProductSelected.SelectInfo selectInfo, Contack contact, boolean showImage, boolean showLocation,
                                   boolean showPrice, boolean showAmount, String ok, android.content.DialogInterface.OnClickListener okListener,
                                   String cancel, android.content.DialogInterface.OnClickListener cancelListener, boolean animateConfirm) {
        // The parameter string is the bill type, and selecteds is the shared map that is updated
        // on confirm. The steps below must stay in order: state is reset, defaults are resolved,
        // views are bound, prices are loaded, the earlier selection is restored, and the confirm
        // dialog is built last from the finished view.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_product_usage, null);
        // 初始化管理类 Initialize
        initManagers();
        this.resultHandler = resultHandler;
        this.refreshHandler = refreshHandler;
        this.selectedProducts = selecteds;
        this.animateConfirm = animateConfirm;
        this.billType = string;
        this.inventory = inventory;
        this.contact = contact;
        // 初始化常量 Initialization constant
        this.contactPrice = BigDecimal.ZERO;
        this.basePrice = BigDecimal.ZERO;
        this.level1Price = BigDecimal.ZERO;
        this.level2Price = BigDecimal.ZERO;
        this.level3Rate = BigDecimal.ZERO;
        this.level4Rate = BigDecimal.ZERO;
        this.purchasePrice = BigDecimal.ZERO;
        this.contactDisRate = BigDecimal.ZERO;
        this.discountBase = BigDecimal.ZERO;
        this.discountValue = BigDecimal.ZERO;
        // 设置可用仓库列表 Settings available inventory list
        locations = locationManager.listUsable(YSApplication.getServiceId());
        // A given location wins. Otherwise the location whose id matches the remembered preference
        // last_location_selected is used, then the first usable one, and location stays null if
        // the list is empty. For example, a remembered id 7 with usable ids 3 and 7 picks id 7.
        if (location == null) {
            // 优先选中上一次选择的仓库 Priority is selected in the selected warehouse
            for (int varj = 0; varj < locations.size(); varj++) {
                if (Long.valueOf(prefs.getLong("last_location_selected", -1)).equals(locations.get(varj).getId())) {
                    this.location = locations.get(varj);
                    break;
                }
            }
            if (this.location == null) {
                if (locations != null && locations.size() != 0) {
                    this.location = locations.get(0);
                }
            }
        } else {
            this.location = location;
        }
        // A serial number overrides the choice above with the serial's own warehouse. A failed
        // lookup sets location to null, which later blocks confirmation on sale and purchase
        // bills.
        if (serialNum != null) {
            try {
                this.location = locationManager.findById(serialNum.getLocationId());
            } catch (Exception ex) {
                ex.printStackTrace();
                this.location = null;
            }
        }
        this.multiUnit = PriceCalculator.hasRealUnit(inventory);
        this.multiSku = PriceCalculator.hasSkuClass(inventory);
        // 获取单据中的计量单位
        if (PriceCalculator.isSaleType(billType) || "INVOI_OUT".equals(billType)) {
            this.unitId = this.inventory.getSaleUnitId();
        } else if (PriceCalculator.isPurchaseType(billType) || "INVOI_IN".equals(billType)) {
            this.unitId = this.inventory.getPurUnitId();
        } else {
            unitId = -1;
        }
        // 获取当前计量单位
        if (multiUnit) {
            // For multi-unit items, all units of the item's unit type are listed with the first as
            // default. If the lookup throws, units becomes null and the unit spinner is hidden
            // further down.
            try {
                this.units = unitManager.listByTypeId(YSApplication.getServiceId(), this.inventory.getRealUnit().getUnitTypeId());
                if (units != null && units.size() != 0) {
                    this.unit = units.get(0);
                } else {
                    this.unit = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                this.units = null;
            }
        } else {
            // For single-unit items, the list holds only the real unit, which disables the spinner
            // below; without a real unit, both fields become null.
            Unit nUnit = inventory.getRealUnit();
            if (nUnit != null) {
                units = new ArrayList<Unit>();
                units.add(nUnit);
                this.unit = nUnit;
            } else {
                this.unit = null;
                this.units = null;
            }
        }
        // 获取SKU [不论默认仓库还是，当前操作仓库] skus[When the default warehouse, or the current operational warehouse]
        if (multiSku) {
            // The SKU is resolved in this order: the inventory's temporary SKU, then a non-zero
            // SKU id from selectInfo looked up by inventory and SKU (which replaces the temporary
            // one), and finally the first SKU in the list. A YSException clears both the list and
            // the choice.
            try {
                this.skus = skuManager.findByInvId(inventory.getId().longValue());
                if (inventory.getTempSku() != null) {
                    this.sku = inventory.getTempSku();
                }
                if ((selectInfo == null) || (selectInfo.getSkuId() == null)
                        || (0 == selectInfo.getSkuId().longValue())) {
                    if (this.sku == null) {
                        if (skus != null && skus.size() != 0) {
                            this.sku = skus.get(0);
                        }
                    }
                } else {
                    this.sku = skuManager.findByInvAndSku(inventory.getId(), selectInfo.getSkuId());
                    if (this.sku == null) {
                        if (skus != null && skus.size() != 0) {
                            this.sku = skus.get(0);
                        }
                    }
                }
            } catch (YSException ex) {
                ex.printStackTrace();
                this.skus = null;
                this.sku = null;
            }
        } else {
            this.skus = null;
            this.sku = null;
        }
        // 商品标题框 Product header box
        LinearLayout mTitleLayout = (LinearLayout) contentView.findViewById(R.id.ll_product_title);
        TextView mCountView;
        TextView mPriceLabelView;
        TextView mPriceView;
        // The header uses the local image path, or the remote URL when there is none; tapping the
        // image opens it larger. The count text stays "..." until the stock sync reports.
        if (showImage) {
            ImageView mImageView = (ImageView) contentView.findViewById(R.id.iv_product_img);
            TextView mSpecView = (TextView) contentView.findViewById(R.id.tv_product_spec);
            mCountView = (TextView) contentView.findViewById(R.id.tv_product_count);
            mPriceLabelView = (TextView) contentView.findViewById(R.id.tv_price_label);
            mPriceView = (TextView) contentView.findViewById(R.id.tv_price);
            String imgUrl = null;
            if (inventory.getImage() == null) {
                imgUrl = inventory.getImgRemoteUrl();
            } else {
                imgUrl = inventory.getImage();
            }
            if (imgUrl != null) {
                ImageLoaderFactory.getInstance().load(activity, mImageView, imgUrl, ImageView.ScaleType.CENTER_CROP);
                final String imageUrl = imgUrl;
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputViewUtil.showImageDialog(getContext(), imageUrl);
                    }
                });
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            mSpecView.setText(StringUtil.isNullString(inventory.getSpec()) ? "" : inventory.getSpec());
            mCountView.setText("...");
            mTitleLayout.setVisibility(View.VISIBLE);
        } else {
            mCountView = null;
            mPriceLabelView = null;
            mPriceView = null;
            mTitleLayout.setVisibility(View.GONE);
        }
        // Final copies for the listener below. They are null when showImage is false, so the
        // listener's methods then change nothing.
        final TextView countRef = mCountView;
        final TextView priceRef = mPriceView;
        final TextView priceTitleRef = mPriceLabelView;
        // Updates the header: onPriceShown writes the label with a colon and the parsed price,
        // onQtyUpdated writes the stock count, and onPriceLoading resets the count to "...".
        productDisplayListener = new ProductDisplayListener() {

            @Override
            public void onPriceShown(String price, String discLabel) {
                if (priceTitleRef != null) {
                    priceTitleRef.setText(discLabel + ":");
                }
                if (priceRef != null) {
                    priceRef.setText("" + DecimalUtils.parseSafe(price));
                }
            }

            @Override
            public void onQtyUpdated(String countText) {
                if (countRef != null) {
                    countRef.setText(countText);
                }
            }

            @Override
            public void onPriceLoading() {
                if (countRef != null) {
                    countRef.setText("...");
                }
            }
        };

        // ---------单据选择序列号行------------
        LinearLayout ll_sernum = (LinearLayout) contentView.findViewById(R.id.ll_product_select_sernum);
        // The serial-number row appears only when a serial number was passed in.
        if (serialNum != null) {
            ll_sernum.setVisibility(View.VISIBLE);
            TextView tv_sernum = (TextView) contentView.findViewById(R.id.tv_product_select_sernum);
            tv_sernum.setText(serialNum.getSernum());
        } else {
            ll_sernum.setVisibility(View.GONE);
        }
        // --------仓库选择行----------
        LinearLayout mLocationLayout = (LinearLayout) contentView.findViewById(R.id.sale_bill_selectproduct_selectlocation_layout);
        final Spinner locationSpinner = (Spinner) contentView.findViewById(R.id.sale_bill_selectproduct_selectstore_spn);
        // Picking a warehouse shows the loading marker, posts a stock refresh for it, and stores
        // its id under last_location_selected so the next dialog prefers it.
        if (showLocation) {
            mLocationLayout.setVisibility(View.VISIBLE);
            this.storeAdapter = new LocationAdapter(locations);
            locationSpinner.setAdapter(storeAdapter);
            locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                    if (arg0.getItemAtPosition(pos) != null) {
                        ProductSelectDialog.this.location = (Location) arg0.getItemAtPosition(pos);
                        if (productDisplayListener != null) {
                            productDisplayListener.onPriceLoading();
                        }
                        refreshHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // 获取即时库存 Obtain instant inventory
                                refreshStock();
                            }
                        });
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("last_location_selected", ProductSelectDialog.this.location.getId());
                        editor.commit();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Finds the first list position whose id equals the selectInfo location, the current
            // location or the remembered id. With ids 3, 5 and 9, current 9 and remembered 5,
            // position 1 (id 5) is selected because it comes first.
            if (locations != null) {
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Location current = ProductSelectDialog.this.location;
                        for (int varj = 0; varj < locations.size(); varj++) {
                            if ((selectInfo != null && selectInfo.getLocationId().equals(locations.get(varj).getId()))
                                    || ((current != null) && current.getId().equals(locations.get(varj).getId()))
                                    || Long.valueOf(prefs.getLong("last_location_selected", -1)).equals(locations
                                    .get(varj).getId())) {
                                final int k = varj;
                                resultHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        locationSpinner.setSelection(k);
                                    }
                                });
                                break;
                            }
                        }
                    }
                });
            }
        } else {
            mLocationLayout.setVisibility(View.GONE);
        }
        // ---------SKU选择行------------
        LinearLayout mSkuLayout = (LinearLayout) contentView
                .findViewById(R.id.sale_bill_selectproduct_selectsku_layout);
        final Spinner skuSpinner = (Spinner) contentView.findViewById(R.id.sale_bill_selectproduct_selectsku_spn);
        // Choosing a SKU resets disRate and reloads prices, because both getPrices and the
        // last-price lookup depend on the SKU.
        if (multiSku) {
            mSkuLayout.setVisibility(View.VISIBLE);
            this.skuAdapter = new SimpleSkuAdapter(skus);
            skuSpinner.setAdapter(skuAdapter);
            skuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                    if (arg0.getItemAtPosition(pos) != null) {
                        sku = (InvSku) arg0.getItemAtPosition(pos);
                        if (productDisplayListener != null) {
                            productDisplayListener.onPriceLoading();
                        }
                        refreshHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 获取即时库存 Obtain instant inventory
                                refreshStock();
                            }
                        });
                        disRate = "0";
                        loadPriceOptions();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // The SKU preselection is skipped for multi-unit items, when no SKU is chosen, or when
            // the list is empty.
            if (skus != null) {
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (multiUnit || (sku == null) || (skus.size() == 0)) {
                            return;
                        }
                        for (int i = 0; i < skus.size(); i++) {
                            if (sku.getSkuId().equals(skus.get(i).getSkuId())) {
                                final int k = i;
                                resultHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        skuSpinner.setSelection(k);
                                    }
                                });
                                break;
                            }
                        }
                    }
                });
            }
        } else {
            mSkuLayout.setVisibility(View.GONE);
        }
        // SKU选择行始终隐藏
        mSkuLayout.setVisibility(View.GONE);

        // --------数量选择行----------
        LinearLayout mCountLayout = (LinearLayout) contentView.findViewById(R.id.ll_product_select_number);
        countEdit = (EditText) contentView.findViewById(R.id.sale_bill_selectproduct_selectcount_edt);
        minusBtn = (ImageView) contentView.findViewById(R.id.iv_inv_count_minus);
        addBtn = (ImageView) contentView.findViewById(R.id.iv_inv_count_add);
        remainText = (TextView) contentView.findViewById(R.id.tv_qty_remain);
        final Spinner unitSpinner = (Spinner) contentView.findViewById(R.id.sale_bill_selectproduct_unit_spn);
        // The unit spinner appears only when the units list is not empty; otherwise it is hidden
        // and unit changes cannot happen.
        if (this.units != null && this.units.size() != 0) {
            unitSpinner.setVisibility(View.VISIBLE);
            this.unitAdapter = new UnitAdapter(activity, this.units);
            unitSpinner.setAdapter(unitAdapter);
            // With a single unit, the unit is marked as default and the spinner is disabled
            // without a listener, so no unit change can refresh stock or reload prices.
            if (this.units.size() <= 1) {
                Unit unit = units.get(0);
                if (unit != null) {
                    unit.setIsDefault(true);
                }
                // 如果只有一个计量单位不显示下拉列表
                unitSpinner.setSelection(0);
                unitSpinner.setBackgroundResource(R.drawable.bg_inv_unit_disable);
                unitSpinner.setEnabled(false);
                unitSpinner.setClickable(false);
            } else {
                // Each unit change refreshes stock for the new unit. Price reloads are guarded by
                // unitSelectedOnce so that the first event after setup does not reset the price.
                unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                        if (arg0.getItemAtPosition(pos) != null) {
                            unit = (Unit) arg0.getItemAtPosition(pos);
                            if (productDisplayListener != null) {
                                productDisplayListener.onPriceLoading();
                            }
                            refreshHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // 获取即时库存 Obtain instant inventory
                                    refreshStock();
                                }
                            });
                            if (unitSelectedOnce) {
                                disRate = "0";
                                loadPriceOptions();
                            } else {
                                unitSelectedOnce = true;
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
                // The preferred unit is the last unit used for this item in the shared map;
                // otherwise it is the unit whose cloud id equals the bill's unitId, and otherwise
                // it stays the first unit.
                if (selecteds.containsKey(inventory.getId())) {
                    this.unit = selecteds.get(inventory.getId()).getLastUnit();
                } else if (unitId != -1) {
                    Long uunitId = new Long(unitId);
                    for (int i = 0; i < units.size(); i++) {
                        if (units.get(i).getCloudUnitId().equals(uunitId)) {
                            unit = units.get(i);
                            break;
                        }
                    }
                }
                // Finds the preferred unit's position by cloud unit id and posts the selection to
                // resultHandler; this selection fires the listener's first, stock-only event.
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < units.size(); i++) {
                            if (unit.getCloudUnitId().equals(units.get(i).getCloudUnitId())) {
                                final int k = i;
                                resultHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        unitSpinner.setSelection(k);
                                    }
                                });
                                break;
                            }
                        }
                    }
                });
            }
        } else {
            unitSpinner.setVisibility(View.GONE);
        }
        // --------价格选择行----------
        LinearLayout mPriceLayout = (LinearLayout) contentView
                .findViewById(R.id.sale_bill_selectproduct_selectprice_layout);
        priceEdit = (EditText) contentView.findViewById(R.id.sale_bill_selectproduct_selectprice_edt);
        priceBtn = (TextView) contentView.findViewById(R.id.sale_bill_selectproduct_pricebtn_txv);
        TextView priceTitle = (TextView) contentView.findViewById(R.id.tv_title_price_label);

        // 若销售单无自定义价格权限，则价格输入框和价格按钮不可用
        // 若销售退货单无自定义价格权限，则价格输入框和价格按钮不可用
        if (("SALE".equals(billType) && !UserRightManager.getInstance().hasRight("", "PRICE"))
                || ("SALE_RETURN".equals(billType) && !UserRightManager.getInstance().hasRight(
                "SABACK", "PRICE"))) {
            priceEdit.setEnabled(false);
            priceBtn.setEnabled(false);
            priceEdit.setTextColor(activity.getResources().getColor(R.color.product_content_deputy_text));
            priceBtn.setTextColor(activity.getResources().getColor(R.color.product_content_deputy_text));
        }
        // The label matches what priceEdit holds: the tax-inclusive price when taxInclusive is
        // set, otherwise the plain unit price.
        if (taxInclusive) {
            priceTitle.setText(R.string.tax_price);
        } else {
            priceTitle.setText(R.string.sale_history_dialog_text_danjia);
        }
        // --------金额选择行----------
        LinearLayout mAmountLayout = (LinearLayout) contentView
                .findViewById(R.id.sale_bill_selectproduct_selectamount_layout);
        amountEdit = (EditText) contentView.findViewById(R.id.sale_bill_selectproduct_selectamount_edt);

        // 若销售单无自定义金额权限，则金额输入框不可用
        // 若销售退货单无自定义金额权限，则金额输入框不可用
        if (("SALE".equals(billType) && !UserRightManager.getInstance().hasRight("", "AMOUNT"))
                || ("SALE_RETURN".equals(billType) && !UserRightManager.getInstance().hasRight(
                "SABACK", "AMOUNT"))) {
            amountEdit.setEnabled(false);
            amountEdit.setTextColor(activity.getResources().getColor(R.color.product_content_deputy_text));
        }

        // The price button and its pop-up exist only with a contact. The pop-up opens only when
        // priceItems is not empty, and loadPriceOptions replaces the adapter's data and handler.
        if (contact != null) {
            priceBtn.setVisibility(View.VISIBLE);
            priceDialog = new Dialog(getContext(), R.style.dialog_notitle_noframe);
            View dlgView = LayoutInflater.from(getContext()).inflate(R.layout.list_price, null);
            ListView mListView = (ListView) dlgView.findViewById(R.id.list_price_lv);
            priceAdapter = new PriceAdapter(new ArrayList<PriceAdapter.PriceItem>(), resultHandler);
            mListView.setAdapter(priceAdapter);
            priceDialog.addContentView(dlgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            priceDialog.setCanceledOnTouchOutside(true);
            priceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (priceDialog.isShowing()) {
                        priceDialog.dismiss();
                    } else if (!priceItems.isEmpty()) {
                        priceDialog.show();
                    }
                }
            });
        } else {
            priceBtn.setVisibility(View.GONE);
        }
        // The caller's showPrice and showAmount flags apply first; the bill-type rules below can
        // hide these rows again.
        if (showPrice) {
            mPriceLayout.setVisibility(View.VISIBLE);
        } else {
            mPriceLayout.setVisibility(View.GONE);
        }
        if (showAmount) {
            mAmountLayout.setVisibility(View.VISIBLE);
        } else {
            mAmountLayout.setVisibility(View.GONE);
        }
        // --------------------------
        // -----------事件-----------
        priceEdit.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance().getPricePrecision()) {
            @Override
            public void onValueChecked() {
                super.onValueChecked();
                if (InputViewUtil.hasInputFocus(priceEdit)) {
                    recalcFromPrice();
                }
            }
        });
        // Writes the formatted price into priceEdit. The watcher ignores this text when the field
        // is unfocused, so reCount decides whether recalcFromPrice runs.
        priceChangeListener = new PriceChangeListener() {

            @Override
            public void onPriceChanged(BigDecimal price, String text, boolean reCount) {
                priceEdit.setText(BigDecimalUtils.formatPrice(price));
                if (priceBtn.getVisibility() == View.VISIBLE) {
                    priceBtn.setText(text);
                }
                if (reCount) {
                    recalcFromPrice();
                }
            }
        };

        // Recalculates from the quantity only when the user types into the focused field.
        countEdit.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance().getQtyPrecision()) {
            @Override
            public void onValueChecked() {
                super.onValueChecked();
                if (InputViewUtil.hasInputFocus(countEdit)) {
                    recalcFromCount();
                }
            }
        });

        // The plus and minus buttons change the count by one.
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.iv_inv_count_minus: {
                        BigDecimal count = DecimalUtils.parseSafe(countEdit.getText().toString());
                        // Decrements only above 1: 3 becomes 2, 1 stays 1, and 1.5 becomes 0.5.
                        if (DecimalUtils.nullToZero(count).compareTo(DecimalUtils.parseSafe("1")) > 0) {
                            count = DecimalUtils.subtract2(count, BigDecimal.ONE);
                            countEdit.setText(DecimalUtils.nullToZero(count).toPlainString());
                            // An explicit recalculation is needed when the field is unfocused,
                            // because the watcher skips such edits. When it is focused, the
                            // watcher already recalculates, so calling it here would do the work
                            // twice.
                            if (!InputViewUtil.hasInputFocus(countEdit)) {
                                recalcFromCount();
                            }
                        }
                    }
                    break;
                    case R.id.iv_inv_count_add: {
                        BigDecimal count = DecimalUtils.add2(DecimalUtils.parseSafe(countEdit.getText().toString()), BigDecimal.ONE);
                        countEdit.setText(DecimalUtils.nullToZero(count).toPlainString());
                        if (!InputViewUtil.hasInputFocus(countEdit)) {
                            recalcFromCount();
                        }
                    }
                    break;
                }
            }
        };

        minusBtn.setOnClickListener(cl);
        addBtn.setOnClickListener(cl);

        // Typing an amount derives the price from it, but only while amountEdit has focus, so
        // amounts written by other recalculations do not loop back.
        amountEdit.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance()
                .getAmountPrecision()) {
            @Override
            public void onValueChecked() {
                super.onValueChecked();
                // 根据金额更新数量和价格 Updating quantity and price according to the amount of
                if (InputViewUtil.hasInputFocus(amountEdit)) {
                    recalcFromAmount();
                }
            }
        });

        // Transfer bills show no warehouse, price or amount rows. Other bill types hide price and
        // amount by service type and amount rights, and sales invoices always hide them.
        if ("TRANSFER".equals(billType)) {// 调拨单不需要属性显示
            mLocationLayout.setVisibility(View.GONE);
            mPriceLayout.setVisibility(View.GONE);
            mAmountLayout.setVisibility(View.GONE);
        } else {
            if (PriceCalculator.isSaleType(billType)) {
                // 根据服务类型和权限决定是否显示金额和单价
                if (ServiceHelper.isTypeTwoService()
                        && !UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
                    mPriceLayout.setVisibility(View.GONE);
                    mAmountLayout.setVisibility(View.GONE);
                }
            } else if (PriceCalculator.isPurchaseType(billType)) {
                // 根据服务类型和权限决定是否显示金额和单价
                if (ServiceHelper.isTypeTwoService()
                        && !UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
                    mPriceLayout.setVisibility(View.GONE);
                    mAmountLayout.setVisibility(View.GONE);
                }
            } else if ("INVOI_OUT".equals(billType)) {// 销售发票单不需要显示金额、单价
                mPriceLayout.setVisibility(View.GONE);
                mAmountLayout.setVisibility(View.GONE);
            } else if ("INVOI_IN".equals(billType)) {// 采购发票单需要显示金额，单价
                // 根据服务类型和权限决定是否显示金额和单价
                if (ServiceHelper.isTypeTwoService()
                        && !UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
                    mPriceLayout.setVisibility(View.GONE);
                    mAmountLayout.setVisibility(View.GONE);
                }
            }
        }
        // 过滤仓库列表，没有权限的人隐藏仓库选择 Filter the warehouse list, no permissions of the person to hide the warehouse of choice
        if (!UserRightManager.getInstance().canQuery("INVLOCTION")) {
            mLocationLayout.setVisibility(View.GONE);
        }
        // Shows the loading marker and starts the first stock refresh for the default warehouse.
        if (productDisplayListener != null) {
            productDisplayListener.onPriceLoading();
        }
        refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                // 获取即时库存 Obtaining real-time inventory
                refreshStock();
            }
        });
        // 显示基本信息 Basic information
        if (selectInfo == null) {
            quantity = "1";
            disRate = "0";
        }
        // The configured tax rate in percent is used by every formula below and is saved again
        // with the line.
        taxRate = BusinessConfig.getInstance().getTaxRequiredInput().toPlainString();
        // loadPriceOptions first sets a price from contact history or level, then
        // fillFromSelectInfo overwrites it with saved values when editing. The confirm dialog is
        // built last because it needs the finished content view.
        loadPriceOptions();
        fillFromSelectInfo(selectInfo);
        showConfirmDialog(contentView, ok, okListener, cancel, cancelListener);
    }

    /**
     * 根据金额更新数量和价格 Calculates quantity and price according to the amount
     */
    private void recalcFromAmount() {
        // In tax-inclusive mode the typed amount includes tax; otherwise it is the net amount.
        if (taxInclusive) {
            recalcTaxPriceFromAmount();
        } else {
            recalcPriceFromAmount();
        }
    }

    /**
     * 根据金额更新价格，不含税 Calculates price according to the amount
     */
    private void recalcPriceFromAmount() {
        // Net amount 90, tax rate 13, quantity 2 and discount 10 give tax 11.7 and total 101.7.
        // They also give price 90×100/(2×90) = 50, tax price 101.7×100/180 = 56.5, and discount
        // amount 50×2×10/100 = 10.
        BigDecimal nm = DecimalUtils.parseSafe(amountEdit.getText().toString());
        amount = DecimalUtils.formatDecimal(nm);
        BigDecimal tR = DecimalUtils.parseDecimal(taxRate);
        BigDecimal qty = DecimalUtils.parseDecimal(quantity);
        BigDecimal dR = DecimalUtils.parseDecimal(disRate);
        BigDecimal vTax = DecimalUtils.divide(DecimalUtils.multiply2(nm, tR), AppConstants.HUNDRED);
        tax = DecimalUtils.formatDecimal(vTax);
        // 价税合计
        BigDecimal taxTotal = DecimalUtils.add2(nm, vTax);
        BigDecimal newPrice = DecimalUtils.divideWithScale(DecimalUtils.multiply2(nm, AppConstants.HUNDRED),
                DecimalUtils.multiply2(qty, DecimalUtils.subtract2(AppConstants.HUNDRED, dR)), BusinessConfig
                        .getInstance().getPricePrecision());
        price = DecimalUtils.format2(newPrice,
                DecimalUtils.repeatPattern("#", BusinessConfig.getInstance().getPricePrecision()));
        // 根据价税合计计算含税价
        taxPrice = DecimalUtils.format2(DecimalUtils.divideWithScale(DecimalUtils.multiply2(AppConstants.HUNDRED,
                taxTotal), DecimalUtils.multiply2(qty, DecimalUtils.subtract2(AppConstants.HUNDRED, dR)),
                BusinessConfig.getInstance().getPricePrecision()),
                DecimalUtils.repeatPattern("#", BusinessConfig.getInstance().getPricePrecision()));
        disAmount = DecimalUtils.formatDecimal(DecimalUtils.divide(DecimalUtils.multiply2(newPrice,
                DecimalUtils.multiply2(qty, dR)), AppConstants.HUNDRED));
        // priceEdit shows the net price here, matching its label in non-inclusive mode; amountEdit
        // holds focus, so the price watcher does not react.
        priceEdit.setText(price);
    }

    /**
     * 根据金额更新价格，含税 Calculates price according to the amount
     */
    private void recalcTaxPriceFromAmount() {
        // The typed amount 113 at tax rate 13, quantity 1 and no discount gives tax 113×13/113 =
        // 13, net 100, tax price 113 and price 100.
        BigDecimal nm = DecimalUtils.parseSafe(amountEdit.getText().toString());
        BigDecimal tR = DecimalUtils.parseDecimal(taxRate);
        BigDecimal qty = DecimalUtils.parseDecimal(quantity);
        BigDecimal dR = DecimalUtils.parseDecimal(disRate);
        BigDecimal vTax = DecimalUtils.divide(DecimalUtils.multiply2(nm, tR),
                DecimalUtils.add2(AppConstants.HUNDRED, tR));
        tax = DecimalUtils.formatDecimal(vTax);
        BigDecimal netAmount = DecimalUtils.subtract2(nm, vTax);
        amount = DecimalUtils.formatDecimal(netAmount);
        taxPrice = DecimalUtils.format2(DecimalUtils.divideWithScale(DecimalUtils.multiply2(AppConstants.HUNDRED, nm),
                DecimalUtils.multiply2(qty, DecimalUtils.subtract2(AppConstants.HUNDRED, dR)), BusinessConfig
                        .getInstance().getPricePrecision()), DecimalUtils.repeatPattern("#", BusinessConfig
                .getInstance().getPricePrecision()));
        BigDecimal newPrice = DecimalUtils.divideWithScale(DecimalUtils.multiply2(netAmount, AppConstants.HUNDRED),
                DecimalUtils.multiply2(qty, DecimalUtils.subtract2(AppConstants.HUNDRED, dR)), BusinessConfig
                        .getInstance().getPricePrecision());
        price = DecimalUtils.format2(newPrice,
                DecimalUtils.repeatPattern("#", BusinessConfig.getInstance().getPricePrecision()));
        disAmount = DecimalUtils.formatDecimal(DecimalUtils.divide(DecimalUtils.multiply2(newPrice,
                DecimalUtils.multiply2(qty, dR)), AppConstants.HUNDRED));
        // In this mode priceEdit shows the tax-inclusive price, so it gets taxPrice rather than
        // price.
        priceEdit.setText(taxPrice);
    }

    /**
     * 根据价格更新金额等 Update the amount according to the price
     */
    private void recalcFromPrice() {
        // Reads priceEdit into taxPrice or price depending on the mode, then recalculates with
        // changePrice true so that the other price is derived too. Exceptions are printed and
        // dropped, which can leave some fields from the previous state.
        try {
            BigDecimal qty = DecimalUtils.parseDecimal(quantity);
            BigDecimal dR = DecimalUtils.parseDecimal(disRate);
            if (taxInclusive) {
                // 当前输入的含税单价
                taxPrice = DecimalUtils.format2(DecimalUtils.parseSafe(priceEdit.getText().toString()),
                        DecimalUtils.repeatPattern("#", BusinessConfig.getInstance().getPricePrecision()));
                applyTaxPriceAndRate(qty, dR, true);
            } else {
                // 当前输入的不含税单价
                price = DecimalUtils.format2(DecimalUtils.parseSafe(priceEdit.getText().toString()),
                        DecimalUtils.repeatPattern("#", BusinessConfig.getInstance().getPricePrecision()));
                applyPriceAndRate(qty, dR, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置折扣率并重新计算 Set the discount rate and recalculate
     */
    private void setDiscountRate(BigDecimal dR) {
        // Stores the rate as a string and recomputes with changePrice false, keeping the price
        // that applyDiscount just stored.
        Logger.e("tag", "---------------------  changeDisRate");
        try {
            disRate = DecimalUtils.formatDecimal(dR);
            BigDecimal qty = DecimalUtils.parseDecimal(quantity);
            if (taxInclusive) {
                applyTaxPriceAndRate(qty, dR, false);
            } else {
                applyPriceAndRate(qty, dR, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 数量改变后更新金额等 Recalculate after the quantity changed
     */
    private void recalcFromCount() {
        // Stores the typed count, formatted with a pattern built from the quantity precision, into
        // quantity, and then recomputes the amount from the current price and discount.
        try {
            BigDecimal qtyBD = DecimalUtils.parseSafe(countEdit.getText().toString());
            quantity = DecimalUtils.format2(qtyBD,
                    DecimalUtils.repeatPattern("#", BusinessConfig.getInstance().getQtyPrecision()));
            BigDecimal dR = DecimalUtils.parseDecimal(disRate);
            if (taxInclusive) {
                applyTaxPriceAndRate(qtyBD, dR, false);
            } else {
                applyPriceAndRate(qtyBD, dR, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 根据指定的数量、折扣率更新页面数据 Update page data according to the specified number of discount rate
     *
     * @param qty
     * @param dR
     * @param changePrice
     */
    private void applyPriceAndRate(BigDecimal qty, BigDecimal dR, boolean changePrice) {
        // Price 50, quantity 2, discount 10 and tax rate 13 give discount amount 10, amount 100 −
        // 10 = 90 and tax 11.7, and 90 is written into amountEdit.
        BigDecimal prc = DecimalUtils.parseDecimal(price);
        BigDecimal tR = DecimalUtils.parseDecimal(taxRate);
        BigDecimal vDis = DecimalUtils.divide(DecimalUtils.multiply2(prc, DecimalUtils.multiply2(qty, dR)),
                AppConstants.HUNDRED);
        disAmount = DecimalUtils.formatDecimal(vDis);
        BigDecimal nm = DecimalUtils.subtract2(DecimalUtils.multiply2(prc, qty), vDis);
        amount = DecimalUtils.formatDecimal(nm);
        tax = DecimalUtils.formatDecimal(DecimalUtils.divide(DecimalUtils.multiply2(nm, tR), AppConstants.HUNDRED));
        amountEdit.setText(amount);
        // When the price came from priceEdit, taxPrice is derived as 100 × the amount field ÷
        // (quantity × (100 − discount)).
        if (changePrice) {
            taxPrice = DecimalUtils.format2(DecimalUtils.divideWithScale(DecimalUtils.multiply2(AppConstants.HUNDRED,
                    KeyboardUtils.getTextAsDecimal(amountEdit)),
                    DecimalUtils.multiply2(qty, DecimalUtils.subtract2(AppConstants.HUNDRED, dR)),
                    BusinessConfig.getInstance().getPricePrecision()),
                    DecimalUtils.repeatPattern("#", BusinessConfig.getInstance().getPricePrecision()));
        }
    }

    /**
     * 根据指定的数量、折扣率更新页面数据(含税) Update page data according to the specified number 、 discount rate
     *
     * @param qty
     * @param dR
     * @param changePrice
     */
    private void applyTaxPriceAndRate(BigDecimal qty, BigDecimal dR, boolean changePrice) {
        // Starts from the tax-inclusive price and derives the total, the tax, the net amount and,
        // on request, the net price.
        BigDecimal taxPrc = DecimalUtils.parseDecimal(taxPrice);
        BigDecimal tR = DecimalUtils.parseDecimal(taxRate);
        // 根据当前的含税价 计算出价税合计（金额）
        amountEdit.setText(DecimalUtils.formatDecimal(PriceCalculator.calculateTax(taxPrc, qty, dR)));
        BigDecimal nm = KeyboardUtils.getTextAsDecimal(amountEdit);
        // Tax is taken out of the gross amount: a total of 113 at rate 13 gives tax 13 and net
        // 100.
        BigDecimal vTax = DecimalUtils.divide(DecimalUtils.multiply2(nm, tR),
                DecimalUtils.add2(AppConstants.HUNDRED, tR));
        tax = DecimalUtils.formatDecimal(vTax);
        BigDecimal netAmount = DecimalUtils.subtract2(nm, vTax);
        amount = DecimalUtils.formatDecimal(netAmount);
        // With changePrice, the net price is net × 100 ÷ (quantity × (100 − discount)). Otherwise
        // the discount amount comes from the tax-inclusive price: quantity 2, tax price 56.5,
        // discount 10 and rate 13 give 2×56.5×10/113 = 10.
        if (changePrice) {
            // 根据不含税金额 和 数量 计算不含税单价
            BigDecimal newPrice = DecimalUtils.divideWithScale(DecimalUtils.multiply2(netAmount, AppConstants.HUNDRED),
                    DecimalUtils.multiply2(qty, DecimalUtils.subtract2(AppConstants.HUNDRED, dR)),
                    BusinessConfig.getInstance().getPricePrecision());
            price = DecimalUtils.format2(newPrice,
                    DecimalUtils.repeatPattern("#", BusinessConfig.getInstance().getPricePrecision()));
            disAmount = DecimalUtils.formatDecimal(DecimalUtils.divide(DecimalUtils.multiply2(DecimalUtils.multiply2(qty,
                    newPrice), dR), AppConstants.HUNDRED));
        } else {
            // 按含税价计算折扣额
            disAmount = DecimalUtils.formatDecimal(DecimalUtils.divide(DecimalUtils.multiply2(DecimalUtils.multiply2(qty,
                    taxPrc), dR), DecimalUtils.add2(AppConstants.HUNDRED, tR)));
        }
    }

    /**
     * 从编辑的商品中选择的信息 Select information from the edited product
     *
     * @param se
     */
    private void fillFromSelectInfo(ProductSelected.SelectInfo se) {
        // Restores a line being edited: quantity, discount, tax, price and amount, and the price
        // button label. Because it runs after loadPriceOptions in setup, these saved values
        // replace the computed defaults.
        if (se != null) {
            if (countEdit != null) {
                quantity = DecimalUtils.parseSafe(se.getSelectCounts()).toPlainString();
                countEdit.setText(quantity);
            }
            disRate = DecimalUtils.nullToZero(se.getDisRate()).toPlainString();
            disAmount = DecimalUtils.nullToZero(se.getDisAmount()).toPlainString();
            tax = DecimalUtils.nullToZero(se.getTax()).toPlainString();
            // Sales invoices hide the price and amount rows, so only the quantity and discount
            // values are restored.
            if (!"INVOI_OUT".equals(billType)) {
                if (priceEdit != null) {
                    // The saved tax-inclusive or net price is shown, whichever one the field edits
                    // in the current mode.
                    if (taxInclusive) {
                        taxPrice = DecimalUtils.nullToZero(se.getTaxPrice()).toPlainString();
                        priceEdit.setText(taxPrice);
                    } else {
                        price = DecimalUtils.parseSafe(se.getSelectPrice()).toPlainString();
                        priceEdit.setText(price);
                    }
                }
                if (amountEdit != null) {
                    amount = DecimalUtils.parseSafe(se.getSelectAmount()).toPlainString();
                    if (taxInclusive) {
                        amountEdit.setText(amount);
                    } else {
                        amountEdit.setText(amount);
                    }
                }
                if (priceBtn != null) {
                    if (DecimalUtils.signum(DecimalUtils.nullToZero(se.getDisRate())) == 0) {
                        // 无折扣时，按价格匹配价格标签
                        String string = se.getSelectPrice();
                        if (taxInclusive) {
                            string = DecimalUtils.nullToZero(se.getTaxPrice()).toPlainString();
                        }
                        boolean matched = false;
                        if (PriceCalculator.isSaleType(billType)) {
                            if (string.equals(basePrice.toPlainString())) {
                                matched = true;
                                priceBtn.setText("");
                            } else if (string.equals(level1Price.toPlainString())) {
                                matched = true;
                                priceBtn.setText("");
                            }
                            if (!matched && PriceCalculator.isNonZero(level2Price)) {
                                if (string.equals(level2Price.toPlainString())) {
                                    matched = true;
                                    priceBtn.setText("");
                                }
                            }
                            if (!matched) {
                                priceBtn.setText("");
                            }
                        } else if (PriceCalculator.isPurchaseType(billType) || "INVOI_IN".equals(billType)) {
                            if (string.equals(purchasePrice.toPlainString())) {
                                priceBtn.setText("");
                            } else {
                                priceBtn.setText("");
                            }
                        }
                    } else {
                        // A non-zero saved discount is shown as a minus sign and the rate, so a
                        // rate of 5 reads "-5%".
                        if (se.getDisRate().compareTo(level3Rate) == 0) {
                            priceBtn.setText("-" + DecimalUtils.formatDecimal(level3Rate) + "%");
                        } else if (se.getDisRate().compareTo(level4Rate) == 0) {
                            priceBtn.setText("-" + DecimalUtils.formatDecimal(level4Rate) + "%");
                        } else {
                            priceBtn.setText("-" + DecimalUtils.formatDecimal(se.getDisRate()) + "%");
                        }
                    }
                }
            }
        } else {
            // Without a saved line the count starts at 1, matching the quantity set in setup.
            if (countEdit != null) {
                countEdit.setText("1");
            }
        }
    }

    /**
     * 加载商品的价格和折扣 Load product prices and discount
     */
    private void loadPriceOptions() {
        // 先清除选择的文字 Erase selected text
        discountText = "";
        // PriceCalculator.getPrices returns six values in fixed order: base price, level-1 and
        // level-2 prices, level-3 and level-4 rates, and purchase price.
        BigDecimal[] priceAndDiscount = PriceCalculator.getPrices(inventory, unit, sku);
        this.basePrice = priceAndDiscount[0];
        this.level1Price = priceAndDiscount[1];
        this.level2Price = priceAndDiscount[2];
        this.level3Rate = priceAndDiscount[3];
        this.level4Rate = priceAndDiscount[4];
        this.purchasePrice = priceAndDiscount[5];
        // Price items and contact history are loaded only with a contact. Without one, priceItems
        // is null and the base price is used further down.
        if (contact != null) {
            priceItems = new ArrayList<PriceAdapter.PriceItem>();
            if (PriceCalculator.isSaleType(billType)) {
                Long skuId = sku != null ? sku.getSkuId() : null;
                Long unitId = null;
                if (unit != null) {
                    unitId = unit.getId();
                    Logger.d(TAG, "current unit name is " + unit.getName() + "、current unitid is ----> " + unit.getCloudUnitId());
                }
                // Looks up the last sale price and discount rate for this contact, item, SKU and
                // unit id. A null result clears both values, so the level rules below decide the
                // price.
                BigDecimal[] v = invSaManager.getLastPriceAndDisRate(contact.getId(), inventory.getId(), skuId, unitId);
                if (v != null) {
                    contactPrice = v[0];
                    contactDisRate = v[1];
                } else {
                    contactPrice = null;
                    contactDisRate = null;
                }
                // 计算折扣的基数时，如果出现空的情况时，需要进行合理的处理
                if (basePrice == null) {
                    basePrice = BigDecimal.ZERO;
                }
                if (level1Price == null) {
                    level1Price = BigDecimal.ZERO;
                }
                PriceCalculator.addPriceItems(priceItems, contactPrice, contactDisRate, basePrice, level1Price,
                        level2Price, level3Rate, level4Rate);
            } else if (PriceCalculator.isPurchaseType(billType)) {
                // Purchase bills use the contact's last purchase price for this item and SKU,
                // together with the item's purchase price, as the options.
                contactPrice = purchasePriceManager.findLastPrice(contact.getId(), inventory.getId(),
                        sku != null ? sku.getSkuId() : null);
                if (purchasePrice == null) {
                    purchasePrice = BigDecimal.ZERO;
                }
                PriceCalculator.addPurchasePriceItems(priceItems, contactPrice, purchasePrice);
            }
        } else {
            priceItems = null;
            contactPrice = null;
            contactDisRate = null;
        }
        // With a contact and a pop-up, the adapter gets the new items and a main-looper handler
        // that applies the chosen item. A default price for the bill type is then pushed into the
        // row.
        if (priceAdapter != null && priceItems != null) {
            priceAdapter.setData(priceItems, new Handler(getContext().getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Messages with what equal to 10 carry the chosen list position in arg1, and
                    // the matching priceItems entry is applied.
                    if (10 == msg.what) {
                        PriceAdapter.PriceItem item = priceItems.get(msg.arg1);
                        discountText = item.label;
                        discountBase = BigDecimal.ZERO;
                        discountValue = BigDecimal.ZERO;
                        BigDecimal newPrice = BigDecimal.ZERO;
                        String disRateValue;
                        disRate = "0";
                        if (!"".equals(discountText) && !"".equals(discountText)) {
                            if ("".equals(discountText)) {
                                if (contactDisRate != null && DecimalUtils.signum(contactDisRate) != 0) {
                                    // 联系人价格带折扣时按联系人折扣计算
                                    newPrice = item.price;
                                    applyDiscount(newPrice, contactDisRate);
                                    disRateValue = "-" + DecimalUtils.formatDecimal(contactDisRate) + "%";
                                } else {
                                    newPrice = item.price;
                                    disRateValue = discountText;
                                }
                            } else if ("".equals(discountText)) {
                                newPrice = item.price;
                                disRateValue = discountText;
                            } else {
                                newPrice = item.price;
                                disRateValue = discountText;
                            }
                        } else if (priceItems != null && !priceItems.isEmpty() && priceItems.get(0) != null) {
                            // 折扣项：以第一项价格为基数，所选项的值为折扣率
                            newPrice = DecimalUtils.nullToZero(priceItems.get(0).price);
                            applyDiscount(priceItems.get(0).price, item.price);
                            disRateValue = "-" + DecimalUtils.formatDecimal(item.price) + "%";
                        } else {
                            disRateValue = null;
                        }
                        // disRate is still "0" only when no discount was applied, so only then is
                        // a recalculation from the price needed. Otherwise setDiscountRate has
                        // already computed the row.
                        if (priceChangeListener != null) {
                            if (disRate.equals("0")) {
                                priceChangeListener.onPriceChanged(newPrice, disRateValue, true);
                            } else {
                                priceChangeListener.onPriceChanged(newPrice, disRateValue, false);
                            }
                        }
                        // discountBase was zeroed above, so the header shows newPrice with the
                        // chosen item's label.
                        if (productDisplayListener != null) {
                            productDisplayListener
                                    .onPriceShown(
                                            BigDecimalUtils.formatPrice(DecimalUtils.subtract2(newPrice, discountBase)),
                                            discountText);
                        }
                    }
                    // Every message closes the pop-up, including messages that do not select an
                    // item.
                    if (priceDialog != null && priceDialog.isShowing()) {
                        priceDialog.dismiss();
                    }
                    return true;
                }
            }));
            BigDecimal newPrice;
            String disRateValue;
            if (PriceCalculator.isSaleType(billType)) {
                // A non-zero remembered discount uses the contact's last price with that rate
                // through applyDiscount. Only the label varies with whether the rate equals the
                // level-3 or level-4 rate.
                if (contactDisRate != null && contactDisRate.compareTo(BigDecimal.ZERO) != 0) {
                    if (contactDisRate.compareTo(level3Rate) == 0) {
                        newPrice = contactPrice;
                        disRateValue = "" + DecimalUtils.formatDecimal(level3Rate) + "%";
                        discountText = "";
                    } else if (contactDisRate.compareTo(level4Rate) == 0) {
                        newPrice = contactPrice;
                        disRateValue = "" + DecimalUtils.formatDecimal(level4Rate) + "%";
                        discountText = "";
                    } else {
                        // 使用联系人设置的折扣
                        newPrice = contactPrice;
                        disRateValue = "" + DecimalUtils.formatDecimal(contactDisRate) + "%";
                        discountText = "";
                    }
                    applyDiscount(contactPrice, contactDisRate);
                } else if (contactPrice != null && contactPrice.compareTo(BigDecimal.ZERO) != 0) {// 联系人设置
                    newPrice = contactPrice;
                    disRateValue = "";
                    discountText = "";
                } else {
                    // 按联系人等级取价
                    switch (contact.getLevel()) {
                        case 0:
                        default:
                            newPrice = basePrice;
                            disRateValue = "";
                            discountText = "";
                            break;
                        case 1:
                            newPrice = level1Price;
                            disRateValue = "";
                            discountText = "";
                            break;
                        case 2:
                            if (PriceCalculator.isNonZero(level2Price)) {
                                newPrice = level2Price;
                                disRateValue = "";
                                discountText = "";
                            } else {
                                newPrice = basePrice;
                                disRateValue = "";
                                discountText = "";
                            }
                            break;
                        // Levels 3 and 4 apply their rate to basePrice. A base of 200 with rate 10
                        // gives price 200, disRate 10 and, for quantity 1 without tax inclusion,
                        // amount 180.
                        case 3:
                            if (PriceCalculator.isNonZero(level3Rate)) {
                                newPrice = basePrice;
                                disRateValue = "" + DecimalUtils.formatDecimal(level3Rate) + "%";
                                discountText = "";
                                applyDiscount(basePrice, level3Rate);
                            } else {
                                newPrice = basePrice;
                                disRateValue = "";
                                discountText = "";
                            }
                            break;
                        case 4:
                            if (PriceCalculator.isNonZero(level4Rate)) {
                                newPrice = basePrice;
                                disRateValue = "" + DecimalUtils.formatDecimal(level4Rate) + "%";
                                discountText = "";
                                applyDiscount(basePrice, level4Rate);
                            } else {
                                newPrice = basePrice;
                                disRateValue = "";
                                discountText = "";
                            }
                            break;
                    }
                }
            } else if (PriceCalculator.isPurchaseType(billType) || "INVOI_IN".equals(billType)) {
                // Purchase bills prefer the contact's non-zero last price and otherwise fall back
                // to the item's purchase price.
                if (contactPrice != null && contactPrice.compareTo(BigDecimal.ZERO) != 0) {
                    // 联系人设置
                    if (contactPrice.compareTo(purchasePrice) == 0) {
                        newPrice = contactPrice;
                        disRateValue = "";
                        discountText = "";
                    } else {
                        newPrice = contactPrice;
                        disRateValue = "";
                        discountText = "";
                    }
                } else {
                    newPrice = purchasePrice;
                    disRateValue = "";
                    discountText = "";
                }
            } else {
                // Other bill types get no default price here.
                disRateValue = null;
                newPrice = null;
            }
            // Writes the default price into priceEdit and recalculates, with reCount true, so
            // amount and tax match it.
            if (priceChangeListener != null) {
                priceChangeListener.onPriceChanged(newPrice, disRateValue, true);
            }
            if (productDisplayListener != null) {
                productDisplayListener.onPriceShown(BigDecimalUtils.formatPrice(newPrice), disRateValue);
            }
        } else {
            // 只显示商品的单价
            if (priceChangeListener != null) {
                // Without a contact or pop-up, the item's base price is shown and the row is
                // recalculated from it.
                priceChangeListener.onPriceChanged(basePrice, discountText, true);
            }
            if (productDisplayListener != null) {
                productDisplayListener.onPriceShown(BigDecimalUtils.formatPrice(basePrice), discountText);
            }
        }
    }

    /**
     * 显示确认按钮 Display a confirmation button
     *
     * @param view
     * @param ok
     * @param okListener
     * @param cancel
     * @param cancelListener
     */
    private void showConfirmDialog(View view, String ok, android.content.DialogInterface.OnClickListener okListener,
                                   String cancel, android.content.DialogInterface.OnClickListener cancelListener) {
        // Builds the confirm dialog around the content view, titled with the item name. The
        // resulting dialog is kept in contentDialog, which show() needs.
        final Builder builder = new Builder(activity);
        builder.setCustomView(view);
        builder.setTitle(inventory.getName());
        // Buttons supplied by the caller replace the default handlers entirely, including the
        // validation and saving below.
        builder.setPositiveButton(ok == null ? getContext().getString(R.string.ok) : ok, okListener == null
                ? new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                final LoadingDialog loading = new LoadingDialog(getContext());
                // Without the confirm animation, a loading dialog is shown while the input is
                // validated.
                if (!animateConfirm) {
                    loading.show();
                }
                // The callback closes the dialog only when the input is valid, so a failed check
                // keeps the dialog open for correction.
                validateInput(new ValidateCallback() {
                    @Override
                    public void onResult(final boolean valid) {
                        // With animation, the loading dialog is cancelled and the dialog dismissed
                        // only after the confirm animation on the content view ends.
                        if (animateConfirm) {
                            View cView = builder.getContentView();
                            Animation animation = AnimationUtils.loadAnimation(activity,
                                    R.anim.product_dialog_comfirm);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (loading != null && loading.isShowing()) {
                                        loading.cancel();
                                    }
                                    if (valid) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            cView.startAnimation(animation);
                        } else {
                            if (loading != null && loading.isShowing()) {
                                loading.cancel();
                            }
                            if (valid) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
        } : okListener).setNeutralButton(cancel == null ? getContext().getString(R.string.cancel) : cancel,
                cancelListener == null ? new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The default cancel button only closes the dialog and saves nothing.
                        arg0.dismiss();
                    }
                } : cancelListener);
        // Until this assignment, show() cannot display anything and only shows a toast.
        this.contentDialog = builder.create();
    }

    /**
     * 此处赋值是为了方便后面的统一计算 Here is the assignment for the convenience of the unified calculation
     *
     * @param vPrice
     * @param discountRate
     */
    private void applyDiscount(BigDecimal vPrice, BigDecimal discountRate) {
        // Stores the base price in the field that matches the mode, then lets setDiscountRate
        // compute the discount, amount and tax from it.
        if (taxInclusive) {
            taxPrice = vPrice.toPlainString();
        } else {
            this.price = vPrice.toPlainString();
        }
        // 按新折扣率重新计算
        setDiscountRate(discountRate);
    }

    /**
     * 获取即时库存 Obtaining real-time inventory
     */
    private void refreshStock() {
        // Each refresh reads the warehouse again by id and asks SynchManager for this item's stock
        // in that warehouse and SKU. The result goes to stockQty, the inventory object and the
        // header.
        if (this.location != null) {
            // 每次刷新都重新查询仓库信息
            Location lNew = ((LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION)).getById(this.location
                    .getId());
            ArrayList<Inventory> list = new ArrayList<Inventory>();
            list.add(this.inventory);
            // The scheduler's getCount and getItemIdAtPosition return 0; only onCompleted is used
            // here.
            SynchManager.synchInventoryQty(new SynchManager.SilientScheduler() {
                @Override
                public int getCount() {
                    return 0;
                }

                @Override
                public long getItemIdAtPosition(int position) {
                    return 0;
                }

                @Override
                public void onCompleted(Map<String, String> entities) {
                    // An empty or null result counts as zero stock.
                    if (entities == null || entities.size() == 0) {
                        inventory.setQty(BigDecimal.ZERO);
                        stockQty = BigDecimal.ZERO;
                        resultHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (productDisplayListener != null) {
                                    productDisplayListener.onQtyUpdated("0");
                                }
                            }
                        });
                    } else {
                        // The entry whose key equals the item's fid sets the stock, and each other
                        // entry sets it to zero. A value that cannot be parsed is printed and
                        // leaves the stock unchanged.
                        for (final Map.Entry<String, String> entity : entities.entrySet()) {
                            Object key = entity.getKey();
                            if (key != null && key.equals(String.valueOf(inventory.getFid()))) {
                                try {
                                    BigDecimal tmpCount = new BigDecimal(entity.getValue());
                                    inventory.setQty(tmpCount);
                                    stockQty = tmpCount;
                                    // Header updates are posted to resultHandler instead of
                                    // touching the view directly in the callback.
                                    resultHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (productDisplayListener != null) {
                                                productDisplayListener.onQtyUpdated(entity.getValue());
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                inventory.setQty(BigDecimal.ZERO);
                                stockQty = BigDecimal.ZERO;
                                resultHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (productDisplayListener != null) {
                                            productDisplayListener.onQtyUpdated("0");
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }, list, lNew, sku == null ? null : sku.getSkuId());
        } else {
            // With no warehouse, no sync runs; only a toast is posted.
            resultHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(getContext(), "选择仓库出错");
                }
            });
        }
    }

    /**
     * 验证输入合法性 Validation input validity
     *
     * @param callback
     */
    public void validateInput(ValidateCallback callback) {
        // The checks run in order: warehouse for sale and purchase bills, SKU, empty count, empty
        // price, empty amount, then zero count. The first one that fails shows a toast and reports
        // false.
        if (location == null
                && (PriceCalculator.isSaleType(billType) || PriceCalculator.isPurchaseType(billType))) {
            ToastUtil.showToast(getContext(), activity.getString(R.string.tip_notnull, ""));
            callback.onResult(false);
        } else if (multiSku && (sku == null)) {
            ToastUtil.showToast(getContext(), activity.getString(R.string.tip_notnull, ""));
            callback.onResult(false);
        } else if (StringUtil.isViewEmpty(countEdit)) {
            ToastUtil.showToast(getContext(), activity.getString(R.string.tip_notnull, ""));
            callback.onResult(false);
        } else if (StringUtil.isViewEmpty(priceEdit)
                && (PriceCalculator.isSaleType(billType) || PriceCalculator.isPurchaseType(billType) || "INVOI_IN".equals(billType))) {
            ToastUtil.showToast(getContext(), activity.getString(R.string.tip_notnull, ""));
            callback.onResult(false);
        } else if (StringUtil.isViewEmpty(amountEdit)
                && (PriceCalculator.isSaleType(billType) || PriceCalculator.isPurchaseType(billType) || "INVOI_IN".equals(billType))) {
            ToastUtil.showToast(getContext(), activity.getString(R.string.tip_notnull, ""));
            callback.onResult(false);
        } else if (new BigDecimal(countEdit.getText().toString()).signum() == 0) {
            ToastUtil.showToast(getContext(), R.string.tip_notzero);
            callback.onResult(false);
        } else {
            // For sales, purchase returns and sales invoices, the stock check applies on
            // type-three services that require a store check, and on type-two services that
            // require it while bill checks are off. Then a count of 5 against stock 3 is rejected.
            boolean isInvoi = ("SALE".equals(billType)
                    || "PURCHASE_RETURN".equals(billType)
                    || "INVOI_OUT".equals(billType));
            if (isInvoi && (
                    (ServiceHelper.isTypeThreeService() && BusinessConfig.getInstance().isRequiredCheckStore())
                            || (ServiceHelper.isTypeTwoService()
                            && BusinessConfig.getInstance().isRequiredCheckStore()
                            && !BusinessConfig.getInstance().isBillRequiredCheck()))
                    && new BigDecimal(countEdit.getText().toString()).compareTo(DecimalUtils.nullToZero(stockQty)) > 0) {
                ToastUtil.showToast(getContext(),
                        "库存不足，当前库存为" + DecimalUtils.nullToZero(stockQty).toPlainString() + "!");
                callback.onResult(false);
                return;
            }
            // Saving happens before the callback, so the callback sees true only after the shared
            // map has been updated.
            saveSelectedProduct();
            callback.onResult(true);
        }
    }

    /**
     * 保存选择的商品数据 Save selected product data
     */
    private void saveSelectedProduct() {
        // Reuses the ProductSelected already stored for this item id, or creates one, and fills
        // one SelectInfo from the current fields.
        ProductSelected product;
        String lastCount = null;
        if (selectedProducts.containsKey(inventory.getId())) {
            product = selectedProducts.get(inventory.getId());
        } else {
            product = new ProductSelected();
        }
        ProductSelected.SelectInfo si;
        // With a selectedIndex and existing entries, that entry is overwritten; otherwise a new
        // entry is appended.
        if ((-1 != selectedIndex) && (product.getInfoList().size() != 0)) {
            si = product.getInfoList().get(selectedIndex);
        } else {
            si = new ProductSelected.SelectInfo();
            product.getInfoList().add(si);
        }
        si.setLocationId(location.getId());
        si.setLocationName(location.getLocationname());
        si.setSkuId((sku == null) ? null : sku.getSkuId());
        si.setSkuName((sku != null) ? sku.getName() : lastCount);
        // This count is replaced two lines below by quantity, so the stored value is the string
        // kept by the recalculation methods.
        si.setSelectCounts(BigDecimalUtils.formatAmount(DecimalUtils.parseSafe(countEdit.getText().toString())));
        product.setProduct(inventory);
        si.setUnit(unit);
        si.setSelectCounts(quantity);
        si.setSelectPrice(price);
        si.setSelectAmount(amount);
        si.setDisRate(DecimalUtils.parseDecimal(disRate));
        si.setDisAmount(DecimalUtils.parseDecimal(disAmount));
        si.setTaxPrice(DecimalUtils.parseDecimal(taxPrice));
        si.setTaxRate(BusinessConfig.getInstance().getTaxRequiredInput());
        si.setTax(DecimalUtils.parseDecimal(tax));
        // Stores the product back under the item id, notifies resultHandler with message 3601, and
        // closes this dialog.
        selectedProducts.put(inventory.getId(), product);
        resultHandler.sendEmptyMessage(3601);
        dismiss();
    }

    @Override
    public void show() {
        // Shows the dialog built by setupProductDialog; before setup only a toast appears.
        if (this.contentDialog != null) {
            this.contentDialog.show();
        } else {
            ToastUtil.showToast(activity, "");
        }
    }

    /**
     * 商品展示监听器 Product display listener
     */
    public interface ProductDisplayListener {

        /**
         * Called when a new warehouse, SKU or unit starts a stock refresh.
         */
        void onPriceLoading();

        /**
         * Receives the stock quantity as text, or "0" when none was found.
         */
        void onQtyUpdated(String qty);

        /**
         * Receives the formatted price and the label of the price option shown with it.
         */
        void onPriceShown(String priceShown, String discountShown);

    }

    public interface ValidateCallback {
        /**
         * Called with false when a validation check fails, and with true after the line has been
         * saved.
         */
        void onResult(boolean valid);
    }

    /**
     * the listener of price change
     */
    public interface PriceChangeListener {
        /**
         * resetRate set to true makes the implementation in setupProductDialog recalculate the row
         * from the new price.
         */
        void onPriceChanged(BigDecimal newPrice, String discountText, boolean resetRate);
    }

}
