/*
 * Lets the user view and edit a product's prices in one of two modes, chosen from the launching
 * Intent. In the unit mode there is one row per packaging unit, and the base-unit row drives the
 * deputy-unit rows, scaled by their rate. In the SKU mode each row edits its own SKU's barcode and
 * prices. onCreate runs initBiz, initView, setDefaultValues, bindEvents and loadData in that
 * order, so the services, the list container and the mode all exist before data loads. loadData
 * fetches on the background handler, then posts to the UI handler to build the rows; on save the
 * edited product goes back to the caller under "product".
 */
package com.dornemex.youshang.android.scm.ui.inventory.price;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.inventory.UnitTypeBiz;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.InventoryPrice;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.widget.ExpandLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 价格管理Activity
 */
public class PriceManageActivity extends BaseFragmentOrmLiteActivity {
    private static String TAG = PriceManageActivity.class.getSimpleName();
    /**
     * Message code that loadData's UI posts send once rows are added, and that uiHandlerCallback
     * answers by forcing the expandable rows to lay out again.
     */
    private static final int MSG_UI_REFRESH = 10001;
    private InventoryBusiness mInventoryBiz;

    /**
     * 价格管理类型
     */
    public enum PriceType {
        None, MultiPrice, SkuPrice
    }

    /**
     * Chosen once in setDefaultValues; loadData, the save handler, expandAll and shrinkAll each
     * branch on it. None means neither mode applied, and both load and save then only show an
     * error toast.
     */
    private PriceType mPriceType = PriceType.None;  //价格管理类型

    private ScrollView rootView;
    private LinearLayout listParent;    //放价格item的parentView

    /**
     * Stays null until getUnitView meets the price whose unit is flagged default. addPrices checks
     * for null before reading it, but uiHandlerCallback does not.
     */
    private UnitPriceHolder defaultUnitLayout;      //默认商品包装单位
    /**
     * Filled in creation order by getUnitView. getInvPrices returns deputy prices in this same
     * order, after the default price.
     */
    private final List<UnitPriceHolder> deputyLayoutList = new ArrayList<>();  //副包装单位
    /**
     * Every SKU row built by getSkuView, used only to cascade expand and collapse and to relayout.
     */
    private final List<SkuPriceHolder> skuExpandLayoutList = new ArrayList<>(); //sku多价格

    /**
     * Read from the Intent in setDefaultValues. It decides whether the save menu item exists and
     * whether the price fields can take focus.
     */
    private boolean isEdit;
    private Inventory product;
    private Unit mUnitUsed;
    private InvSkuService mInvSkuBiz;
    /**
     * Built on the background handler in loadData and later read on the UI thread by
     * checkSkuPrices. The same list object is handed to the product by saveSkuPrices.
     */
    private List<InvSku> mSkuList;  //二级属性列表


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: setDefaultValues needs nothing from loadData, but loadData
        // needs mPriceType and listParent set, and the services created by initBiz.
        super.onCreate(savedInstanceState);
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_inventory_price_manage);
        initBiz();
        initView();
        setDefaultValues();
        bindEvents();
        loadData();
    }

    private void initBiz() {
        mInvSkuBiz = (InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU);
        mInventoryBiz = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
    }

    @Override
    protected void initView() {
        super.initView();
        listParent = (LinearLayout) findViewById(R.id.ll_price_manage);
        rootView = (ScrollView) findViewById(R.id.sv_price_manage);
    }

    //初始化默认值
    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // Both extras come back from getSerializableExtra as deserialized objects. Edits made here
        // change this activity's product object, which is why the save path must put it back into
        // the result Intent.
        product = (Inventory) getIntent().getSerializableExtra("product");
        mUnitUsed = (Unit) getIntent().getSerializableExtra("unit");

        // A unit passed in alone selects the unit mode but leaves the action bar title unchanged.
        if (mUnitUsed != null) {
            mPriceType = PriceType.MultiPrice;
        }

        // A real unit with a unit type wins over the passed unit and replaces mUnitUsed. Only when
        // it has none is the SKU class checked, so a product that has both is always shown in the
        // unit mode.
        if (product != null && PriceCalculator.hasUnitType(product.getRealUnit())) {
            //商品有多包装单位
            mUnitUsed = product.getRealUnit();
            mPriceType = PriceType.MultiPrice;
            setActionBarTitle("价格管理");
        } else if (PriceCalculator.hasSkuClass(product)) {
            //商品有辅助属性
            mPriceType = PriceType.SkuPrice;
            setActionBarTitle("属性管理");
        }

        // Read after the mode is chosen, but well before the framework calls onCreateOptionsMenu
        // and before the background load builds any rows, so both see the final value.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isEdit) {
            // Group 100 and item id 101; onOptionsItemSelected matches on id 101. The value 2 is
            // MenuItem.SHOW_AS_ACTION_ALWAYS, so the item is never folded into the overflow menu.
            MenuItemCompat.setShowAsAction(menu.add(100, 101, Menu.NONE, R.string.save).setIcon(R.drawable.selector_actionbar_save_btn), 2);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 101) {
            // The keyboard is hidden first, so it does not stay open after finish.
            InputViewUtil.hideSoftInput(PriceManageActivity.this);

            if (mPriceType == PriceType.MultiPrice) {
                // Copies the rows' current text into the product's price list; the product is then
                // returned with RESULT_OK.
                addPrices(product);
                Intent intent = new Intent();
                intent.putExtra("product", product);
                setResult(RESULT_OK, intent);
                finish();
            } else if (mPriceType == PriceType.SkuPrice) {
                try {
                    // On a duplicate barcode the screen stays open and the user can correct it.
                    // Nothing has been saved at this point, because saveSkuPrices runs only after
                    // the check passes.
                    if (!checkSkuPrices()) {
                        showToastOnUiThread("重复的条形码");
                        return super.onOptionsItemSelected(item);
                    }

                    saveSkuPrices(product);
                    Intent intent = new Intent();
                    intent.putExtra("product", product);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (YSException e1) {
                    e1.printStackTrace();
                    showToastOnUiThread("保存辅助属性多价格出错");
                }
            } else {
                showToastOnUiThread("保存出错");
            }

            // The save item is reported as handled in every mode. Only the failed-check path above
            // defers to super.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
    }

    private void loadData() {
        // Runs on the processing handler, so the unit lookups below stay off the UI thread. View
        // changes are posted back through getUiHandler.
        getProcHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mPriceType == PriceType.MultiPrice) {
                    final List<InventoryPrice> prices;
                    // An existing price list is shown as it is. Otherwise one empty price is made
                    // for each active unit of mUnitUsed's unit type, so a type with a base unit
                    // and a box unit gives two rows with blank prices.
                    if (product.getPriceList() != null && !product.getPriceList().isEmpty()) {
                        //商品有历史价格列表
                        prices = product.getPriceList();
                    } else {
                        prices = new ArrayList<InventoryPrice>();
                        // Reaching here without a unit or without active units shows a toast and
                        // builds no rows, so defaultUnitLayout stays null. addPrices then keeps
                        // the product's old prices.
                        if (mUnitUsed == null) {
                            showToastOnUiThread("单位数据有误");
                            return;
                        }
                        final List<Unit> units = ((UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT)).listActiveByType(mUnitUsed.getUnitTypeId());
                        if (units == null || units.isEmpty()) {
                            showToastOnUiThread("单位数据有误");
                            return;
                        } else {
                            for (Unit unit : units) {
                                InventoryPrice invPrice = new InventoryPrice();
                                invPrice.setUnit(unit);
                                // The unit type is looked up once per unit; getUnitView later
                                // reads its default unit's name for the conversion label.
                                UnitType unitType = ((UnitTypeBiz) BizFactory.getCommonDao(BizFactory.BizType.UNITTYPE)).findById(unit.getUnitTypeId());
                                invPrice.setUnitType(unitType);
                                prices.add(invPrice);
                            }
                        }
                    }

                    // 添加到页面
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            addMultiPriceViews(listParent, prices);
                            getUiHandler().sendEmptyMessage(MSG_UI_REFRESH);
                        }
                    });

                } else if (mPriceType == PriceType.SkuPrice) {
                    // A new list on each load. An exception from the lookup leaves it empty, and
                    // the blank SKU added below still gives the user one row to fill in.
                    mSkuList = new ArrayList<InvSku>();
                    try {
                        //商品辅助属性
                        mSkuList.addAll(mInvSkuBiz.findByInvId(product.getId()));
                    } catch (YSException e1) {
                        e1.printStackTrace();
                        showToastOnUiThread("初始化辅助属性价格错误");
                    }
                    // With no stored SKUs, one blank InvSku is shown so the user can still enter a
                    // barcode and prices.
                    if (mSkuList.size() == 0) {
                        mSkuList.add(new InvSku());
                    }

                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // listParent is touched only inside this UI post, because views may be
                            // changed only on the main thread.
                            addSkuPriceViews(listParent, mSkuList);
                            getUiHandler().sendEmptyMessage(MSG_UI_REFRESH);
                        }
                    });
                } else {
                    showToastOnUiThread("初始化价格管理错误");
                }
            }
        });
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        if (msg.what == MSG_UI_REFRESH) {
            if (mPriceType == PriceType.MultiPrice) {
                // Setting a view's own layout params again makes it request a new layout, so each
                // ExpandLayout measures its rows after they were filled. This branch assumes a
                // default-unit row was built.
                defaultUnitLayout.expandLayout.setLayoutParams(defaultUnitLayout.expandLayout.getLayoutParams());

                for (UnitPriceHolder priceLayout : deputyLayoutList) {
                    priceLayout.expandLayout.setLayoutParams(priceLayout.expandLayout.getLayoutParams());
                }
            } else if (mPriceType == PriceType.SkuPrice) {
                for (SkuPriceHolder skuExpandLayout : skuExpandLayoutList) {
                    skuExpandLayout.expandLayout.setLayoutParams(skuExpandLayout.expandLayout.getLayoutParams());
                }
            }
        }

        return super.uiHandlerCallback(msg);
    }

    /**
     * 把价格列表的每个价格实体添加到页面
     */
    private void addMultiPriceViews(ViewGroup parent, List<InventoryPrice> listPrices) {
        // Old rows are removed before new ones are added. A null list changes nothing on screen.
        if (listPrices != null) {
            parent.removeAllViews();
            for (InventoryPrice price : listPrices) {
                // The default unit is always put at index 0, whatever its place in the list; other
                // units keep list order. For the list [box, piece(default), carton] the screen
                // shows piece, box, carton.
                if (price.getUnit().getIsDefault()) { //默认单位
                    parent.addView(getUnitView(price), 0);
                } else {
                    parent.addView(getUnitView(price));
                }
            }
        }
    }

    private void addSkuPriceViews(ViewGroup parent, List<InvSku> skuList) {
        if (skuList != null) {
            parent.removeAllViews();
            for (InvSku sku : skuList) {
                parent.addView(getSkuView(sku));
            }
        }
    }

    /**
     * 获取单个单位的view
     */
    private View getUnitView(InventoryPrice price) {
        // The row is inflated without a parent; addMultiPriceViews attaches it afterwards.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_price_expand_list, null);
        UnitPriceHolder layout = new UnitPriceHolder(view, price);
        layout.bindWatchers();

        // Without the OUTAMOUNT right, the out-price block and the expand arrow are hidden.
        // Without the INAMOUNT right, the purchase-price block is hidden.
        if (!UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
            layout.outLayout.setVisibility(View.GONE);
            layout.expandLayout.setHideArrowBtn(true);
        } else {
            layout.expandLayout.setHideArrowBtn(false);
        }
        if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
            layout.inLayout.setVisibility(View.GONE);
        }

        // A null price becomes 0 and then shows as empty. zeroThenEmpty matches only the exact
        // text "0", so a stored 0.00 still shows as "0.00".
        layout.purPriceView.setText(zeroThenEmpty(DecimalUtils.nullToZero(price.getPurPrice()).toPlainString()));
        layout.retailPriceView.setText(zeroThenEmpty(DecimalUtils.nullToZero(price.getRetallPrice()).toPlainString()));
        layout.salePriceView.setText(zeroThenEmpty(DecimalUtils.nullToZero(price.getSalePrice()).toPlainString()));
        layout.vipPriceView.setText(zeroThenEmpty(DecimalUtils.nullToZero(price.getVipPrice()).toPlainString()));
        layout.disRate1View.setText(zeroThenEmpty(DecimalUtils.nullToZero(price.getDisPrice1()).toPlainString()));
        layout.disRate2View.setText(zeroThenEmpty(DecimalUtils.nullToZero(price.getDisPrice2()).toPlainString()));

        if (price.getUnit().getIsDefault()) {
            //默认单位
            defaultUnitLayout = layout;
            layout.unitTypeView.setText("基本单位：" + (price.getUnit() == null ? "" : price.getUnit().getName()));
            layout.conversionView.setText("");
            layout.expandLayout.setOnExpandListener(new ExpandLayout.ExpandListener() {
                @Override
                public void onExpandStart() {
                    expandAll();
                }

                @Override
                public void onCollapseStart() {
                    shrinkAll();
                }
            });
            // The sync watchers are added after the setText calls above, so filling this row does
            // not overwrite the deputies' loaded prices. Only later edits to the default row reach
            // them.
            whenTextChanged(layout);
        } else {
            //副单位
            deputyLayoutList.add(layout);
            layout.unitTypeView.setText("副单位：" + price.getUnit().getName());
            Unit unit = price.getUnit();
            // The label reads "=" plus the rate plus the default unit's name: a box with rate 12
            // and a default unit named piece shows "=12piece".
            String rate = unit == null ? "" : unit.getRate().toPlainString();
            UnitType unitType = price.getUnitType();
            String defaultUnitName = unitType == null ? "" : unitType.getDefaultUnit().getName();
            layout.conversionView.setText("=" + rate + defaultUnitName);
        }

        // In view-only mode the fields cannot take focus, so they cannot be edited. The save menu
        // item is also missing, so nothing is written back.
        if (!isEdit) {
            layout.purPriceView.setFocusable(false);
            layout.retailPriceView.setFocusable(false);
            layout.salePriceView.setFocusable(false);
            layout.vipPriceView.setFocusable(false);
            layout.disRate1View.setFocusable(false);
            layout.disRate2View.setFocusable(false);
        }
        return view;
    }

    /**
     * Holds one unit row's views and the InventoryPrice it edits. getInvPrices writes the text
     * back into that same price object rather than into a copy.
     */
    private class UnitPriceHolder {
        /**
         * 单位名称
         */
        TextView unitTypeView;
        /**
         * 单位转化关系
         */
        TextView conversionView;
        /**
         * 进价
         */
        EditText purPriceView;
        /**
         * 零售价
         */
        EditText retailPriceView;
        /**
         * 销售价
         */
        EditText salePriceView;
        /**
         * VIP价格
         */
        EditText vipPriceView;
        /**
         * 折扣价格1
         */
        EditText disRate1View;
        /**
         * 折扣价格2
         */
        EditText disRate2View;


        View inLayout;
        View outLayout;
        ExpandLayout expandLayout;

        /**
         * The same object that came from the list given to addMultiPriceViews, so writes to it
         * change that list's entries.
         */
        InventoryPrice price;

        UnitPriceHolder(View root, InventoryPrice price) {
            unitTypeView = (TextView) root.findViewById(R.id.tv_price_manage_unittype);
            conversionView = (TextView) root.findViewById(R.id.tv_price_manage_conversion);
            inLayout = root.findViewById(R.id.lnlyt_price_manage_in);
            purPriceView = (EditText) root.findViewById(R.id.et_price_manage_content_jin);
            outLayout = root.findViewById(R.id.price_manage_out_lnlyt);
            retailPriceView = (EditText) root.findViewById(R.id.et_price_manage_content_pi);
            salePriceView = (EditText) root.findViewById(R.id.et_price_manage_content_ling);
            expandLayout = (ExpandLayout) root.findViewById(R.id.mel_price_manage_expandlayout);
            vipPriceView = (EditText) root.findViewById(R.id.et_price_manage_content_vip);
            disRate1View = (EditText) root.findViewById(R.id.et_price_manage_content_disrate1);
            disRate2View = (EditText) root.findViewById(R.id.et_price_manage_content_disrate2);

            this.price = price;
        }

        /**
         * Only the four price fields get the DecimalTextWatcher with the configured price
         * precision; the two discount fields get none.
         */
        private void bindWatchers() {
            //进货价
            purPriceView.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance().getPricePrecision()));
            retailPriceView.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance().getPricePrecision()));
            salePriceView.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance().getPricePrecision()));
            vipPriceView.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance().getPricePrecision()));
        }
    }

    /**
     * 默认单位价格改变时，同步更新副单位的价格
     *
     * @param unitPriceHolder 默认单位的priceholder
     */
    private void whenTextChanged(final UnitPriceHolder unitPriceHolder) {
        // Each edit to the default purchase price rewrites every deputy's purchase price as the
        // default value times that deputy's unit rate. For example, 2.5 with rate 12 gives 30.0.
        unitPriceHolder.purPriceView.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(final Editable price) {
                for (UnitPriceHolder layout : deputyLayoutList) {
                    // Clearing the default field clears the same field in every deputy row instead
                    // of writing zero.
                    if (TextUtils.isEmpty(price.toString())) {
                        layout.purPriceView.setText("");
                    } else {
                        layout.purPriceView.setText(new BigDecimal(price.toString()).multiply(layout.price.getUnit().getRate()).toPlainString());
                    }
                }
            }
        });
        unitPriceHolder.retailPriceView.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(final Editable price) {
                for (UnitPriceHolder layout : deputyLayoutList) {
                    if (TextUtils.isEmpty(price.toString())) {
                        layout.retailPriceView.setText("");
                    } else {
                        layout.retailPriceView.setText(new BigDecimal(price.toString()).multiply(layout.price.getUnit().getRate()).toPlainString());
                    }
                }
            }
        });
        unitPriceHolder.salePriceView.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(final Editable price) {
                for (UnitPriceHolder layout : deputyLayoutList) {
                    if (TextUtils.isEmpty(price.toString())) {
                        layout.salePriceView.setText("");
                    } else {
                        layout.salePriceView.setText(new BigDecimal(price.toString()).multiply(layout.price.getUnit().getRate()).toPlainString());
                    }
                }
            }
        });
        unitPriceHolder.vipPriceView.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(final Editable price) {
                for (UnitPriceHolder layout : deputyLayoutList) {
                    if (TextUtils.isEmpty(price.toString())) {
                        layout.vipPriceView.setText("");
                    } else {
                        layout.vipPriceView.setText(new BigDecimal(price.toString()).multiply(layout.price.getUnit().getRate()).toPlainString());
                    }
                }
            }
        });
        // Discount fields are copied to the deputies unchanged, not multiplied by the rate, unlike
        // the four price fields above.
        unitPriceHolder.disRate1View.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                for (UnitPriceHolder layout : deputyLayoutList) {
                    if (TextUtils.isEmpty(s.toString())) {
                        layout.disRate1View.setText("");
                    } else {
                        layout.disRate1View.setText(s.toString());
                    }
                }
            }
        });
        unitPriceHolder.disRate2View.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                for (UnitPriceHolder layout : deputyLayoutList) {
                    if (TextUtils.isEmpty(s.toString())) {
                        layout.disRate2View.setText("");
                    } else {
                        layout.disRate2View.setText(s.toString());
                    }
                }
            }
        });
    }

    /**
     * 展开所有item
     */
    private void expandAll() {
        // In the unit mode only deputy rows are driven, because the default row is the one that
        // fired. In the SKU mode every row, including the one that fired, is driven.
        if (mPriceType == PriceType.MultiPrice) {
            for (UnitPriceHolder priceLayout : deputyLayoutList) {
                priceLayout.expandLayout.expand();
            }
        } else if (mPriceType == PriceType.SkuPrice) {
            for (SkuPriceHolder skuExpandLayout : skuExpandLayoutList) {
                skuExpandLayout.expandLayout.expand();
            }
        }

    }

    /**
     * 收起所有item
     */
    private void shrinkAll() {
        if (mPriceType == PriceType.MultiPrice) {
            for (UnitPriceHolder priceLayout : deputyLayoutList) {
                priceLayout.expandLayout.collapse();
            }
        } else if (mPriceType == PriceType.SkuPrice) {
            for (SkuPriceHolder skuExpandLayout : skuExpandLayoutList) {
                skuExpandLayout.expandLayout.collapse();
            }
        }
    }

    /**
     * 拼装价格数据信息
     */
    private void addPrices(Inventory inventory) {
        // Without a default row (the load failed or has not finished) nothing was shown to edit,
        // so the product keeps the prices it came with.
        if (defaultUnitLayout == null) {
            return;
        }
        inventory.setPriceList(getInvPrices());
    }

    /**
     * 从页面中获取价格记录List
     */
    private List<InventoryPrice> getInvPrices() {
        List<InventoryPrice> invPricesList = new ArrayList<InventoryPrice>();
        // The default price always comes first, followed by the deputies in creation order. A
        // default row with no price object gives null instead of a list.
        InventoryPrice defaultPrice = defaultUnitLayout.price;
        if (defaultPrice == null) {
            invPricesList = null;
        } else {
            // The values are read from the views at save time, since unit rows have no live
            // watchers that write back to the model; SKU rows do.
            defaultPrice.setDisPrice1(DecimalUtils.parseDecimal(defaultUnitLayout.disRate1View.getText().toString()));
            defaultPrice.setDisPrice2(DecimalUtils.parseDecimal(defaultUnitLayout.disRate2View.getText().toString()));
            defaultPrice.setPurPrice(DecimalUtils.parseDecimal(defaultUnitLayout.purPriceView.getText().toString()));
            defaultPrice.setRetallPrice(DecimalUtils.parseDecimal(defaultUnitLayout.retailPriceView.getText().toString()));
            defaultPrice.setSalePrice(DecimalUtils.parseDecimal(defaultUnitLayout.salePriceView.getText().toString()));
            defaultPrice.setVipPrice(DecimalUtils.parseDecimal(defaultUnitLayout.vipPriceView.getText().toString()));
            invPricesList.add(defaultPrice);

            for (UnitPriceHolder priceLayout : deputyLayoutList) {
                InventoryPrice inventoryPrice = priceLayout.price;
                inventoryPrice.setDisPrice1(DecimalUtils.parseDecimal(priceLayout.disRate1View.getText().toString()));
                inventoryPrice.setDisPrice2(DecimalUtils.parseDecimal(priceLayout.disRate2View.getText().toString()));
                inventoryPrice.setPurPrice(DecimalUtils.parseDecimal(priceLayout.purPriceView.getText().toString()));
                inventoryPrice.setRetallPrice(DecimalUtils.parseDecimal(priceLayout.retailPriceView.getText().toString()));
                inventoryPrice.setSalePrice(DecimalUtils.parseDecimal(priceLayout.salePriceView.getText().toString()));
                inventoryPrice.setVipPrice(DecimalUtils.parseDecimal(priceLayout.vipPriceView.getText().toString()));
                invPricesList.add(inventoryPrice);
            }
        }

        return invPricesList;
    }


    /**
     * 检查sku价格输入是否合法
     *
     * @return true:合法;false:不合法
     */
    private boolean checkSkuPrices() {
        List<String> barcodes = new ArrayList<>();
        // Blank barcodes are skipped, so any number of SKUs may have no barcode. The first
        // non-blank barcode that repeats ends the check; for "A", "", "A" it fails at the third
        // SKU.
        for (InvSku sku : mSkuList) {
            if (StringUtil.isNullString(sku.getBarcode())) {
                continue;
            }

            if (barcodes.contains(sku.getBarcode())) {
                //重复条形码
                return false;
            }
            barcodes.add(sku.getBarcode());

            // A barcode also fails if it equals the product's own barcode or if mInventoryBiz
            // reports it as already in use. Each non-blank barcode that reaches this test makes
            // one such lookup.
            if (sku.getBarcode().equals(product == null ? "" : StringUtil.nullToEmpty(product.getBarCode()))
                    || mInventoryBiz.existsBarCode(sku.getBarcode())) {
                //和商品自身条形码重复或条形码已存在
                return false;
            }
        }

        return true;
    }

    /**
     * 辅助属性多价格保存
     */
    private void saveSkuPrices(Inventory inventory) {
        // No views are read here, because the SKU watchers have already written each edit into the
        // InvSku objects in mSkuList.
        inventory.setSkuList(mSkuList);
    }

    /**
     * 为二级属性价格设置一个view
     */
    private View getSkuView(InvSku sku) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_sku_price_expand_list, null);
        SkuPriceHolder layout = new SkuPriceHolder(view, sku);
        layout.bindWatchers();

        // Without the OUTAMOUNT right, the retail block and the arrow are hidden. Without the
        // INAMOUNT right, the purchase block is hidden.
        if (!UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
            layout.retailLayout.setVisibility(View.GONE);
            layout.expandLayout.setHideArrowBtn(true);
        } else {
            layout.expandLayout.setHideArrowBtn(false);
        }
        if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
            layout.purLayout.setVisibility(View.GONE);
        }

        // The barcode watcher from bindWatchers is already attached here, so this setText already
        // reaches it, unlike the price fields, whose sync watchers are added later in
        // whenSkuPriceChange.
        layout.barcodeView.setText(sku.getBarcode() == null ? "" : sku.getBarcode());
        layout.purPriceView.setText(zeroThenEmpty(DecimalUtils.nullToZero(sku.getSkuPurPrice()).toPlainString()));
        layout.retailPriceView.setText(zeroThenEmpty(DecimalUtils.nullToZero(sku.getSkuRetailPrice()).toPlainString()));
        layout.salePriceView.setText(zeroThenEmpty(DecimalUtils.nullToZero(sku.getSkuSalePrice()).toPlainString()));
        layout.vipPriceView.setText(zeroThenEmpty(DecimalUtils.nullToZero(sku.getSkuVipPrice()).toPlainString()));
        layout.disRate1View.setText(zeroThenEmpty(DecimalUtils.nullToZero(sku.getSkuRatePrice1()).toPlainString()));
        layout.disRate2View.setText(zeroThenEmpty(DecimalUtils.nullToZero(sku.getSkuRatePrice2()).toPlainString()));
        layout.nameView.setText(StringUtil.nullToEmpty(sku.getName()));


        // Every SKU row gets this listener, so expanding any row expands all SKU rows through
        // expandAll.
        layout.expandLayout.setOnExpandListener(new ExpandLayout.ExpandListener() {
            @Override
            public void onExpandStart() {
                expandAll();
            }

            @Override
            public void onCollapseStart() {
                shrinkAll();
            }
        });

        skuExpandLayoutList.add(layout);
        // Attached after the fields are filled, so a null price shown as empty stays null in the
        // model until the user edits that field.
        whenSkuPriceChange(layout, sku);

        if (!isEdit) {
            layout.barcodeView.setFocusable(false);
            layout.purPriceView.setFocusable(false);
            layout.retailPriceView.setFocusable(false);
            layout.salePriceView.setFocusable(false);
            layout.vipPriceView.setFocusable(false);
            layout.disRate1View.setFocusable(false);
            layout.disRate2View.setFocusable(false);
        }
        return view;
    }


    /**
     * 二级属性价格item中价格发生变化
     */
    private void whenSkuPriceChange(final SkuPriceHolder holder, final InvSku sku) {
        holder.purPriceView.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(final Editable price) {
                // Clearing a field stores zero instead of null, so an edited and then emptied
                // price is saved as 0.
                if (TextUtils.isEmpty(price.toString())) {
                    sku.setSkuPurPrice(BigDecimal.ZERO);
                } else {
                    sku.setSkuPurPrice(DecimalUtils.parseSafe(price.toString()));
                }
            }
        });
        holder.retailPriceView.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(final Editable price) {
                if (TextUtils.isEmpty(price.toString())) {
                    sku.setSkuRetailPrice(BigDecimal.ZERO);
                } else {
                    sku.setSkuRetailPrice(DecimalUtils.parseSafe(price.toString()));
                }
            }
        });
        holder.salePriceView.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(final Editable price) {
                if (TextUtils.isEmpty(price.toString())) {
                    sku.setSkuSalePrice(BigDecimal.ZERO);
                } else {
                    sku.setSkuSalePrice(DecimalUtils.parseSafe(price.toString()));
                }
            }
        });
        holder.vipPriceView.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(final Editable price) {
                if (TextUtils.isEmpty(price.toString())) {
                    sku.setSkuVipPrice(BigDecimal.ZERO);
                } else {
                    sku.setSkuVipPrice(DecimalUtils.parseSafe(price.toString()));
                }
            }
        });
        holder.disRate1View.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    sku.setSkuRatePrice1(BigDecimal.ZERO);
                } else {
                    sku.setSkuRatePrice1(DecimalUtils.parseSafe(s.toString()));
                }
            }
        });
        holder.disRate2View.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    sku.setSkuRatePrice2(BigDecimal.ZERO);
                } else {
                    sku.setSkuRatePrice2(DecimalUtils.parseSafe(s.toString()));
                }
            }
        });
    }

    /**
     * Holds one SKU row's views and the InvSku it edits. Every watcher on the row writes straight
     * into that object.
     */
    private class SkuPriceHolder {
        /**
         * 二级属性item名字
         */
        TextView nameView;
        /**
         * 二级属性条形码
         */
        EditText barcodeView;
        /**
         * 二级属性进货价
         */
        EditText purPriceView;
        /**
         * 二级属性零售价
         */
        EditText retailPriceView;
        /**
         * 二级属性销售价
         */
        EditText salePriceView;
        /**
         * 二级属性VIP价格
         */
        EditText vipPriceView;
        /**
         * 折扣价格1
         */
        EditText disRate1View;
        /**
         * 折扣价格2
         */
        EditText disRate2View;

        LinearLayout retailLayout;
        LinearLayout purLayout;
        ExpandLayout expandLayout;
        InvSku sku;

        SkuPriceHolder(View root, InvSku sku) {
            nameView = (TextView) root.findViewById(R.id.tv_sku_price_name);
            barcodeView = (EditText) root.findViewById(R.id.et_sku_barcode);
            purPriceView = (EditText) root.findViewById(R.id.et_sku_price_pur);
            retailPriceView = (EditText) root.findViewById(R.id.et_sku_price_retail);
            salePriceView = (EditText) root.findViewById(R.id.et_sku_price_sale);
            expandLayout = (ExpandLayout) root.findViewById(R.id.el_sku_price_manage);
            vipPriceView = (EditText) root.findViewById(R.id.et_sku_price_vip);
            disRate1View = (EditText) root.findViewById(R.id.et_sku_price_disrate1);
            disRate2View = (EditText) root.findViewById(R.id.et_sku_price_disrate2);
            purLayout = (LinearLayout) root.findViewById(R.id.ll_sku_price_pur);
            retailLayout = (LinearLayout) root.findViewById(R.id.ll_sku_price_retail);

            this.sku = sku;
        }

        private void bindWatchers() {
            barcodeView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Updates on every keystroke, so checkSkuPrices and saveSkuPrices see the
                    // current barcode without reading the view. A blank field is stored as an
                    // empty string.
                    sku.setBarcode(StringUtil.nullToEmpty(barcodeView.getText().toString()));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            purPriceView.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance().getPricePrecision()));
            retailPriceView.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance().getPricePrecision()));
            salePriceView.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance().getPricePrecision()));
            vipPriceView.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance().getPricePrecision()));
        }
    }

    /**
     * Only the exact text "0" is blanked. "0.00" or "0.0" stay visible, because BigDecimal keeps
     * its scale in toPlainString.
     */
    private String zeroThenEmpty(String price) {
        if ("0".equals(price)) {
            price = "";
        }
        return price;
    }

    @Override
    protected void onDestroy() {
        // Mirrors the addActivity call in onCreate, so the application's list of activities drops
        // this screen when it is destroyed.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Gives empty before-change and during-change callbacks, so each sync and model watcher needs
     * to override only afterTextChanged.
     */
    private static abstract class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
