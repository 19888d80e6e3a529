/*
 * Runs the portrait sale billing screen: a two-tab ViewPager shows the product catalog and the
 * list of selected items, and the settlement and item-detail pages slide in as tagged fragments
 * over the layout_settacct container. Picking a product goes through the UI handler into the
 * selected list. The settlement button either starts the TtgPaymentFlow or opens the settlement
 * page, whose callbacks later save, print and reset the bill. The action bar's right button
 * switches the screen into return mode, either plain or tied to a chosen source order. Three
 * fields track the mode: mShowReturnTitle, isSourceOrderReturnState and srcInvSa. setPayOrderParm
 * copies them, with the list's amounts, into the static SettlementState before settlement, and
 * doResetBill clears SettlementState afterwards.
 */
package com.dornemex.youshang.android.sale.ui.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.pay.ttg.TtgPaymentFlow;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.model.display.ProductData;
import com.dornemex.youshang.android.sale.model.display.SettAcctData;
import com.dornemex.youshang.android.sale.model.pay.TradeData;
import com.dornemex.youshang.android.sale.ui.billing.adapter.FragmentTabAdapter;
import com.dornemex.youshang.android.sale.ui.invsa.ChooseSourceOrderDialog;
import com.dornemex.youshang.android.sale.ui.invsa.ReturnWayDialog;
import com.dornemex.youshang.android.sale.ui.pay.SalePayManager;
import com.dornemex.youshang.android.sale.ui.pay.SettlementState;
import com.dornemex.youshang.android.sale.ui.settacct.SaleSettAcctFragment;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.common.print.PrintDispatcher;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SaleBillingPortraitActivity extends BaseFragmentActivity implements
        SaleCategoryAndProductFragment.OnProductSelectListener,
        SaleProductSelectedDetailFragment.ProductSelectedDetailListener, SaleProductSelectedFragment.OnProductClickListener,
        SaleSettAcctFragment.SettAcctListener, CustomActionBar.OnActionBarClickListener {

    private static final String TAG = SaleBillingPortraitActivity.class
            .getSimpleName();

    public static final String FRAGMENT_TAG_SELECTED_DETAIL = "FRAGMENT_TAG_SELECTED_DETAIL";

    public static final String FRAGMENT_TAG_SETT_ACCT = "FRAGMENT_TAG_SETT_ACCT";

    /**
     * 界面更新事件 - 选择商品
     */
    private static final int EVENT_UI_SELECT_PRODUCT = 104;

    /**
     * 界面更新事件-隐藏软键盘
     */
    private static final int EVENT_UI_HIDE_SOFTINPUT = 105;
    /**
     * 界面更新事件 - 跳转到结算界面
     */
    private static final int EVENT_UI_SHOW_SETTACCT_PAGE = 107;

    /**
     * 界面更新事件 - 跳转到商品附加信息界面
     */
    private static final int EVENT_UI_SHOW_PRODUCT_SELECTED_DETAIL_PAGE = 108;

    /**
     * 界面选择状态-商品
     */
    private static final int TAB_PRODUCT = 0;
    /**
     * 界面选择状态-已选商品，结算页面
     */
    private static final int TAB_SELECTE = 1;

    private CustomActionBar customActionBar;

    private TextView textNum;

    private TabLayout layoutTab;

    private ViewPager viewPager;

    private SaleCategoryAndProductFragment mSaleCategoryAndProductFragment;

    private SaleProductSelectedFragment mSaleProductSelectedFragment;

    private SaleProductSelectedDetailFragment mSaleProductSelectedDetailFragment;
    /**
     * 结算界面
     */
    private SaleSettAcctFragment mSaleSettAcctFragment;

    /**
     * Time in milliseconds of the last accepted settlement click, used by onSettAcctClick to
     * ignore repeats within 500 ms. Starting at 0 lets the first click through.
     */
    private long mClickSettAcctButtonTime = 0;

    private TtgPaymentFlow mTTGHelper;

    /**
     * Source sale order chosen for a source-order return; it is passed to SettlementState by
     * setPayOrderParm.
     */
    private InvSa srcInvSa = null;

    /**
     * Its order must match mTitles in initView, because FragmentTabAdapter pairs pages and titles
     * by position.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    /**
     * True while the screen is in return mode, whether or not a source order was chosen.
     * onBackClick and the back key use it to leave return mode before closing the screen.
     */
    private boolean mShowReturnTitle = false;

    /**
     * True only after a source order is picked in ChooseSourceOrderDialog. It blocks adding
     * catalog products and is cleared by showBillingTitle.
     */
    private boolean isSourceOrderReturnState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_billing_portrait);
        // initData must run before initView, because the pager adapter is built from the fragment
        // list that initData fills. bindEvents comes last because it needs the views found in
        // initView.
        initData();
        initView();
        bindEvents();
    }


    @Override
    protected boolean hasActionBar() {
        // Returns false; this screen uses the CustomActionBar declared in its own layout instead.
        return false;
    }

    private void initData() {
        //销售 商品类别 和商品
        mSaleCategoryAndProductFragment = new SaleCategoryAndProductFragment();
        mSaleCategoryAndProductFragment.setOnProductSelectListener(this);
        //销售 商品选择列表
        mSaleProductSelectedFragment = new SaleProductSelectedFragment();
        mSaleProductSelectedFragment.setOnProductClickListener(this);
        //销售 结算页面
        mSaleSettAcctFragment = new SaleSettAcctFragment();
        mSaleSettAcctFragment.setOnSettAcctListener(this);
        //查看商品详情
        mSaleProductSelectedDetailFragment = new SaleProductSelectedDetailFragment();
        mSaleProductSelectedDetailFragment.setOnSettAcctSelectListener(this);
        //添加到list 在adapter里面使用
        mFragmentList.add(mSaleCategoryAndProductFragment);
        mFragmentList.add(mSaleProductSelectedFragment);
        //重新设置Fragment
        SalePayManager.getInstance().setFragments(mSaleProductSelectedFragment,
                mSaleSettAcctFragment);

        // Used only on partner devices: gotoTTGPayPage starts it and onActivityResult passes its
        // result to doSaveBill.
        mTTGHelper = new TtgPaymentFlow();
    }

    @Override
    protected void initView(){
        super.initView();
        customActionBar = findView(R.id.custom_actionbar);
        textNum = findView(R.id.text_num);
        layoutTab = findView(R.id.tab_printer);
        viewPager = findView(R.id.pager_printer);

        String[] mTitles = new String[]{getString(R.string.main_bottom_goods_text), getString(R.string.sale_billing_product)};

        //设置模块化部件，viewpage TabLayout的联动
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), mFragmentList, mTitles);
        viewPager.setAdapter(tabAdapter);
        // 设置缓存的界面数，TabLayout标签个数
        viewPager.setOffscreenPageLimit(mFragmentList.size());
        layoutTab.setupWithViewPager(viewPager);

        initTextNumPosition();
    }

    /**
     * Places the item-count badge by hand over the second tab. Worked example: with a 1080 px wide
     * screen, a text_flag 40 px wide, a text_num 30 px high and a tablayout_size of 96 px, the
     * left margin is 810 + 20 + 15 = 845 and the top margin is 48 - 15 = 33. The 15 is in raw
     * pixels, not dp.
     */
    private void initTextNumPosition() {
        // 如果又有更改，需要更新测量方式
        TextView textFlag = findView(R.id.text_flag);
        // UNSPECIFIED specs let each TextView report its natural size before layout has run.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textNum.measure(w, h);
        textFlag.measure(w, h);
        int left = textFlag.getMeasuredWidth();
        int top = textNum.getMeasuredHeight();
        int btnHeight = getResources().getDimensionPixelOffset(R.dimen.tablayout_size);
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        int textFlagLeft = (int) (screenWidth * 3 / 4);
        int margin = 15;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(textFlagLeft + (left / 2) + margin, btnHeight / 2 - top / 2, 0, 0);
        textNum.setLayoutParams(layoutParams);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        customActionBar.setOnCustomActionBarClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Opening the selected-items tab hides the soft keyboard after a 100 ms delay,
                // sent through the UI handler.
                if (position == TAB_SELECTE) {
                    getUiHandler().sendEmptyMessageDelayed(EVENT_UI_HIDE_SOFTINPUT, 100);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result of the payment flow is parsed by TtgPaymentFlow and handed to doSaveBill,
            // which does nothing when the parsed TradeData is null.
            case 4641:
                TradeData tradeData = mTTGHelper.handlePayResult(this, resultCode,
                        data);
                doSaveBill(tradeData);
                break;
        }
    }

    @Override
    public void onBackClick() {
        // The action bar back button first leaves return mode. Only in normal billing does it
        // close the activity.
        if (mShowReturnTitle) {
            showBillingTitle();
        } else {

            finish();
        }
    }

    @Override
    public void onRightClick() {

        showChooseReturnWayDialog();
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            // Catalog picks reach the selected list here on the UI thread. During a source-order
            // return they are refused, because the lines come from the restored source order.
            case EVENT_UI_SELECT_PRODUCT:
                if (!isSourceOrderReturnState) {
                    mSaleProductSelectedFragment.checkInventory((Inventory) msg.obj);
                } else {
                    showToast(getString(R.string.sale_bill_source_order_cant_choose_product));
                }
                break;

            case EVENT_UI_HIDE_SOFTINPUT:
                hideSoftInput();
                break;

            // The settlement and detail overlays both hide the main content only after a 500 ms
            // delay, so the slide-in animation plays over visible content first.
            case EVENT_UI_SHOW_SETTACCT_PAGE:
                findViewById(R.id.layout_content).setVisibility(View.GONE);
                break;

            case EVENT_UI_SHOW_PRODUCT_SELECTED_DETAIL_PAGE:
                findViewById(R.id.layout_content).setVisibility(View.GONE);
                break;
        }
        // Every message is still passed to the base handler after the cases above.
        return super.uiHandlerCallback(msg);
    }

    public boolean isShowReturnTitle() {
        return mShowReturnTitle;
    }

    public boolean isSourceOrderReturn() {
        return isSourceOrderReturnState;
    }

    /**
     * Return flow: this dialog either leads to picking a source order, or skips straight to plain
     * return mode.
     */
    private void showChooseReturnWayDialog() {
        ReturnWayDialog returnWayDialog = new ReturnWayDialog(this);
        returnWayDialog.setOnReturnWayListener(new ReturnWayDialog.OnReturnWayListener() {
            @Override
            public void onChooseSourceOrder() {
                showChooseSourceOrderDialog();
            }

            @Override
            public void onSkip() {

                showReturnTitle();
            }
        });
        returnWayDialog.show();
    }

    private void showChooseSourceOrderDialog() {
        ChooseSourceOrderDialog chooseSourceOrderDialog = new ChooseSourceOrderDialog(this);
        chooseSourceOrderDialog.setOnOrderSelectedListener(new ChooseSourceOrderDialog.OnOrderSelectedListener() {
            @Override
            public void onOrderSelected(InvSa invSa) {
                //标识为源单退货
                isSourceOrderReturnState = true;
                showReturnTitle();
                srcInvSa = invSa;
                mSaleProductSelectedFragment.restoreReturnBill(invSa);
                mSaleProductSelectedFragment.onSourceOrderReturnStateChange(isSourceOrderReturnState);
            }
        });

        chooseSourceOrderDialog.show();
    }

    /**
     * 显示商品附加信息界面
     */
    private void showProductSelectedDetailPage(InventrySa inventrySa, InventrySa srcInventrySa, int position) {
        // A new detail page is committed only when no fragment with the detail tag exists yet;
        // repeated taps while one is showing are only logged.
        if (inventrySa != null) {
            //防止频繁操作
            if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_SELECTED_DETAIL") != null) {
                Logger.warn(TAG, "show detail page, operate to frequently");
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_INVENTORY_SA", inventrySa);
                bundle.putSerializable("KEY_INVENTORY_SA_SRC", srcInventrySa);
                bundle.putInt("KEY_POSITION", position);
                mSaleProductSelectedDetailFragment.setArguments(bundle);
                android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_open_enter_r2l, R.anim.slide_open_exit_r2l);
                ft.replace(R.id.layout_settacct, mSaleProductSelectedDetailFragment, FRAGMENT_TAG_SELECTED_DETAIL);
                ft.commit();
                // The pending hide message is removed before a new one is sent, so only one
                // delayed hide of layout_content happens per opening.
                getUiHandler().removeMessages(EVENT_UI_SHOW_PRODUCT_SELECTED_DETAIL_PAGE);
                getUiHandler().sendEmptyMessageDelayed(EVENT_UI_SHOW_PRODUCT_SELECTED_DETAIL_PAGE, 500);
            }
        } else {
            mSaleProductSelectedDetailFragment.setViewData(position, inventrySa, srcInventrySa);
        }
    }

    /**
     * 隐藏商品附加信息界面
     */
    private void hideProductSelectedDetailPage() {
        // Does nothing when the detail page is not attached. Otherwise the delayed hide is
        // cancelled and the content is shown at once, so it cannot be hidden again after the
        // overlay has gone.
        if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_SELECTED_DETAIL") != null) {
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_close_enter_l2r, R.anim.slide_close_exit_l2r);
            ft.remove(mSaleProductSelectedDetailFragment);
            getUiHandler().removeMessages(EVENT_UI_SHOW_PRODUCT_SELECTED_DETAIL_PAGE);
            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
            ft.commit();
        }
    }

    private void gotoTTGPayPage() {
        //检测添加的商品不为0
        if (mSaleProductSelectedFragment.hasProduct()) {
            mTTGHelper.startPayment(this, mSaleProductSelectedFragment.getReceivable());
        } else {
            showToast(R.string.sale_please_input_inventory);
        }
    }

    /**
     * Copies the receivable, the return-mode flags, the source order and the list's amounts into
     * the static SettlementState. It runs before the settlement page opens and before a bill is
     * held, so the values read there are current.
     */
    private void setPayOrderParm() {
        SettlementState.setReceivableAmount(mSaleProductSelectedFragment.getReceivable());
        SettlementState.setPasswordPending(isShowReturnTitle());
        SettlementState.setOnlineVerified(isSourceOrderReturn());
        SettlementState.setReturnInvSa(srcInvSa);
        SettlementState.setReturnAmount(mSaleProductSelectedFragment.getSrcTotalAmount());
        SettlementState.setBaseAmount(mSaleProductSelectedFragment.getDisRate());
        SettlementState.setRoundingAmount(mSaleProductSelectedFragment.getDiscount());
        SettlementState.setRefundAmount(mSaleProductSelectedFragment.getTotalAmount());
    }

    /**
     * 显示结算界面
     */
    private void showSettAcctPage() {
        // The transaction is begun before the duplicate check, and it is simply left uncommitted
        // when the method returns early.
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //防止频繁操作
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SETT_ACCT) != null) {
            Logger.warn(TAG, "显示结算，操作频繁");
            return;
        }

        //已选商品界面是否有商品
        if (mSaleProductSelectedFragment.hasProduct()) {
            //开始结算 ,结算界面要知道 需要结算多少
            setPayOrderParm();
            ft.setCustomAnimations(R.anim.slide_open_enter_r2l, R.anim.slide_open_exit_r2l);
            //显示结算界面，并添加一个标签FRAGMENT_TAG_SETT_ACCT
            ft.replace(R.id.layout_settacct, mSaleSettAcctFragment, FRAGMENT_TAG_SETT_ACCT);
            getUiHandler().removeMessages(EVENT_UI_SHOW_SETTACCT_PAGE);
            getUiHandler().sendEmptyMessageDelayed(EVENT_UI_SHOW_SETTACCT_PAGE, 500);
            ft.commit();
        } else {
            showToast(R.string.sale_please_input_inventory);
        }
    }

    /**
     * Does the same as hideProductSelectedDetailPage, but for the settlement page and its delayed
     * hide message.
     */
    private void hideSettAcctPage() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SETT_ACCT) != null) {
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_close_enter_l2r, R.anim.slide_close_exit_l2r);
            ft.remove(mSaleSettAcctFragment);
            getUiHandler().removeMessages(EVENT_UI_SHOW_SETTACCT_PAGE);
            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
            ft.commit();
        }
    }

    /**
     * Enters return mode: it switches the list to return styling, changes the action bar texts,
     * hides the right button, empties the list and closes any open overlay. It leaves
     * isSourceOrderReturnState unchanged.
     */
    private void showReturnTitle() {

        mShowReturnTitle = true;
        /*隐藏价格修改*/
        mSaleProductSelectedFragment.setAdapterReturnStatus(true);
        mSaleProductSelectedFragment.setReceivableTag(getString(R.string.sale_return_));
        mSaleProductSelectedFragment.setSettAcctStyle(true,
                getString(R.string.sale_return_amount), true);

        customActionBar.setLeftBtnText(getString(R.string.back));
        customActionBar.setTxtTitle(getString(R.string.sale_purchase_return));
        customActionBar.setRightBtnVisible(false);

        mSaleProductSelectedFragment.clearData();
        restorePage();
    }

    private void showBillingTitle() {
        // Leaving return mode clears both mode flags and tells the list that source-order return
        // has ended, before the list is cleared and overlays are closed.
        mShowReturnTitle = false;
        isSourceOrderReturnState = false;

        mSaleProductSelectedFragment.setAdapterReturnStatus(false);
        mSaleProductSelectedFragment.setReceivableTag(getString(R.string.customer_should_receive));

        mSaleProductSelectedFragment.setSettAcctStyle(false,
                getString(R.string.sale_settle_account), true);/*显示价格修改*/

        //改变源单退货状态
        mSaleProductSelectedFragment.onSourceOrderReturnStateChange(isSourceOrderReturnState);

        customActionBar.setLeftBtnText(getString(R.string.home_page));
        customActionBar.setTxtTitle(getString(R.string.sale_billing_receipt));
        customActionBar.setRightBtnVisible(true);

        mSaleProductSelectedFragment.clearData();
        restorePage();
    }

    /**
     * 重置订单（清空已选商品，跳回开单主界面）
     */
    private void doResetBill() {
        // After settlement this resets the member, salesman and discount, returns to billing mode
        // and prints. Both printing steps read SettlementState, so they must run before
        // SettlementState.reset().
        mSaleProductSelectedFragment.resetSaleMemberSalesman();
        mSaleProductSelectedFragment.resetSaleDiscount();

        showBillingTitle();

        //收银完成后打印小票
        if (!ReceiptPrinter.loadPrintSetting().notPrintRightNow) {
            PrintDispatcher.getInstance().print(this,
                    ReceiptPrinter.saleBillReceipt(SettlementState.getSelectedInvSa()),
                    0);
        }

        //收银完成后打印标签
        PrintDispatcher.getInstance().printLabels(this, SettlementState.getSelectedInvSa(), "b");

        SettlementState.reset();
        mSaleSettAcctFragment.resetSettAcct();

        // AutoCommitService is started with type 3 only when a network connection exists; offline,
        // nothing is started here.
        if (NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
            Intent i = new Intent(getContext(), AutoCommitService.class);
            i.putExtra("type", 3);
            getContext().startService(i);
        }
    }

    /**
     * 数据保存
     */
    private void doSaveBill(TradeData tradeData) {
        if (tradeData != null) {
            // Because of short-circuiting, createBill is tried only when the list has products.
            // Either failure shows a generic error and leaves the screen and list as they are.
            if (!mSaleProductSelectedFragment.hasProduct() || !SalePayManager.getInstance().createBill(true, false, tradeData)) {
                showToast(R.string.error_unknown);
                return;
            }

            // Only the member and salesman are reset on this path, and only the receipt is
            // printed; SettlementState is not reset here.
            mSaleProductSelectedFragment.resetSaleMemberSalesman();

            showBillingTitle();

            // 打印
            if (!ReceiptPrinter.loadPrintSetting().notPrintRightNow) {
                PrintDispatcher.getInstance().print(this,
                        ReceiptPrinter.saleBillReceipt(SettlementState.getSelectedInvSa()),
                        0);
            }
        }
    }

    /**
     * 切换页面
     */
    private void restorePage() {
        // Closes whichever overlays are open; each hide method rechecks its tag on its own.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SETT_ACCT) != null) {
            hideSettAcctPage();
        }

        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SELECTED_DETAIL) != null) {
            hideProductSelectedDetailPage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes any open overlay first, both if both are attached, and
        // consumes the event. With no overlay open it leaves return mode, and only in normal
        // billing does it reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean result = false;
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SETT_ACCT) != null) {
                result = true;
                hideSettAcctPage();
            }
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SELECTED_DETAIL) != null) {
                result = true;
                hideProductSelectedDetailPage();
            }

            if (result) {
                return true;
            }
            //恢复单态
            if (mShowReturnTitle) {
                showBillingTitle();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProductSelect(Inventory inventory) {
        // The selected Inventory travels as the message object and is unpacked in
        // uiHandlerCallback.
        getUiHandler().sendMessage(
                getUiHandler().obtainMessage(EVENT_UI_SELECT_PRODUCT, inventory));
    }

    @Override
    public void onProductClick(InventrySa inventrySa, InventrySa srcInventrySa, int position) {
        showProductSelectedDetailPage(inventrySa, srcInventrySa, position);
    }

    @Override
    public void onMemberSelect() {

    }

    @Override
    public void onSalesmanSelect() {

    }

    @Override
    public void onMemberRetailSelect() {

    }

    @Override
    public void onContackSelect() {

    }

    @Override
    public void onRestorePage(boolean isBack) {
        restorePage();
    }

    @Override
    public void onSettAcctClick() {
        // Repeat clicks are ignored. Example: with an accepted click at t = 1000 ms, a click at
        // 1300 ms gives 300, which is not > 500, so it is dropped; a click at 1600 ms is accepted
        // and becomes the new reference.
        if (System.currentTimeMillis() - mClickSettAcctButtonTime > 500) {
            mClickSettAcctButtonTime = System.currentTimeMillis();
            if (PosSettings.getInstance().isPartner()) {
                gotoTTGPayPage();
            } else {
                showSettAcctPage();
            }
        }
    }

    @Override
    public void onDiscountSave() {

    }

    @Override
    public void onProductListChange(BigDecimal count, ProductData productData, boolean isSourceOrderReturn) {
        // Example: a count of 3 shows the badge with the formatted amount. A null, zero or
        // negative count makes it INVISIBLE, so its layout space is kept.
        if (count != null && count.compareTo(BigDecimal.ZERO) > 0) {
            textNum.setVisibility(View.VISIBLE);
            textNum.setText(BigDecimalUtils.formatAmount(count));
        } else {
            textNum.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPromotionFinish() {

    }

    @Override
    public void onBeforeHoldBill() {
        // Refreshes SettlementState so that holding a bill sees the current amounts and mode.
        setPayOrderParm();
    }

    @Override
    public void onSettAcctBack() {
        hideSettAcctPage();
    }

    @Override
    public void resetBill() {
        doResetBill();
    }

    @Override
    public void showSecondDispalyData(SettAcctData data) {

    }


    @Override
    public void onProductSelectedDetailBack() {
        hideProductSelectedDetailPage();
    }

    @Override
    public void onProductDelete(int position) {
        // Edits and deletions made on the detail page are applied to the selected list by
        // position.
        mSaleProductSelectedFragment.delete(position);
    }

    @Override
    public void onProductSave(int position, InventrySa inventrySa, boolean b) {
        mSaleProductSelectedFragment.save(position, inventrySa, b);
    }
}
