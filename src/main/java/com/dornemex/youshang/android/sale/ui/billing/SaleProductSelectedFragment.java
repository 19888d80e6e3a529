package com.dornemex.youshang.android.sale.ui.billing;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member.MemberUtil;
import com.dornemex.youshang.android.sale.business.member2.MemberHelper;
import com.dornemex.youshang.android.sale.business.member2.MemberRemoteApi;
import com.dornemex.youshang.android.sale.business.point.PointApi;
import com.dornemex.youshang.android.sale.business.point.PointConverter;
import com.dornemex.youshang.android.sale.business.promotion.PromotionApi;
import com.dornemex.youshang.android.sale.business.promotion.PromotionResponseHandler;
import com.dornemex.youshang.android.sale.business.promotion.PromotionUtils;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.display.ProductData;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.point.PointCalculateReq;
import com.dornemex.youshang.android.sale.model.promotion.ResponsePromotionEntry;
import com.dornemex.youshang.android.sale.model.retail.RetailResponse;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.sale.ui.billing.adapter.ProductSelectedAdapter;
import com.dornemex.youshang.android.sale.ui.dialog.ContactSelectDialog;
import com.dornemex.youshang.android.sale.ui.salesman.SalesmanSelectDialog;
import com.dornemex.youshang.android.sale.ui.steelyard.SteelyardDialog;
import com.dornemex.youshang.android.sale.ui.invsa.DiscountDialog;
import com.dornemex.youshang.android.sale.ui.invsa.HoldBillDialog;
import com.dornemex.youshang.android.sale.ui.member.dialog.SelectMemberDialog;
import com.dornemex.youshang.android.sale.ui.memberretail.dialog.SaleMemberRetailSelectDialogFragment;
import com.dornemex.youshang.android.sale.ui.pay.SalePayManager;
import com.dornemex.youshang.android.sale.ui.pay.SettlementState;
import com.dornemex.youshang.android.sale.ui.picker.AssistSelectDialog;
import com.dornemex.youshang.android.sale.ui.picker.SerialNumSelectDialog;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.business.inventory.InventoryConverter;
import com.dornemex.youshang.android.scm.business.inventory.UnitUtils;
import com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.business.warranty.WarrantyService;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.squareup.okhttp.Request;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述: 已选的商品列表
 */
public class SaleProductSelectedFragment extends BaseFragment
        implements View.OnClickListener, ContactSelectDialog.OnContackSelectListener, SalesmanSelectDialog.OnSalesmanSelectListener, DiscountDialog.OnDiscountSaveListener, SelectMemberDialog.OnMemberSelectListener, SaleMemberRetailSelectDialogFragment.OnResultListener {
    // 日志打印要用到
    private String TAG = getClass().getSimpleName();
    //Adapter使用
    private ProductSelectedAdapter mProductSelectedAdapter;
    //业务使用
    private InventrySaManager invEntrySaBiz;
    /**
     * Services fetched once in initData from BizFactory; onCreateView runs initData before
     * initView, so every handler reached from the view tree can use them.
     */
    private PointApi mPointRBiz;
    private InvSkuService mInvSkuBiz;
    private WarrantyService mWarrantyBiz;
    private StaffService mStaffBiz;
    private InvSaManager mInvSaBiz;
    private MemberRemoteApi mSaleMemberRetailRBiz;
    /**
     * 零售数据传递给付款界面的实体类
     */
    private ProductData mProductData;
    /**
     * 已经选择的商品的列表
     */
    private List<InventrySa> mInventrySaList = new ArrayList<>();

    /**
     * Snapshot of each line as it was when first tapped, keyed by the line's id. onItemClick
     * stores a clone only when the id is absent, so later taps on the same line hand the listener
     * that first snapshot rather than a fresh one. clearData empties this map together with the
     * product list.
     */
    private HashMap<Long, InventrySa> srcInventrySaHashmap = new HashMap<>();
    /**
     * 弹出商品修改界面的时候需要使用
     */
    private OnProductClickListener mOnProductClickListener;
    /**
     * 存储总数量
     */
    private BigDecimal mTotalNum = BigDecimal.ZERO;
    /**
     * 存储未计算单品优惠价格状态下的优惠前总价
     */
    private BigDecimal mTotalAmount = BigDecimal.ZERO;
    /**
     * 优惠额
     */
    private BigDecimal mDiscount = BigDecimal.ZERO;
    /**
     * 存储未计算单品优惠价格状态下的优惠后应收
     */
    private BigDecimal mReceivable = BigDecimal.ZERO;
    /**
     * 折扣率
     */
    private BigDecimal mDisRate = AppConstants.HUNDRED;
    /**
     * 源单总价
     */
    private BigDecimal mSrcTotalAmount = BigDecimal.ZERO;
    // view
    private TextView textTotalNum;
    private TextView textTotalPrice;
    private TextView textDiscount;
    private TextView textReceivable;
    private TextView textReceivableTag;
    private RecyclerView recyclerView;
    private TextView textSelectMember;
    private TextView textSelectContack;
    private TextView textSelectSalesman;
    private LinearLayout layoutSelectSalesman;
    private ImageButton ibClearSalesman;
    private TextView textClearSelect;

    private LinearLayout layoutSelectBtn;

    private LinearLayout layoutMemberDetail;
    private TextView textMemberName;
    private TextView textExchangeMember;
    private TextView textMemberPoint;

    private TextView textMemberBalance;
    private TextView textMemberPointNow;

    private LinearLayout layoutClear;
    private RelativeLayout layoutHold;
    private TextView textHold;
    private TextView textHoldNum;
    private LinearLayout layoutDiscount;
    private TextView textSettleAccount;
    private TextView textDisrate;
    private ProgressBar pbMember;
    /**
     * 退货源单的结算账户
     */
    private List<SettleEntry> mSettleEntryList;
    /**
     * 清空所有商品的对话框
     */
    private AlertDialog mClearProductDialog;
    //RecyclerView中子项多次点击
    private long mClickProductItemTime = 0L;

    /**
     * 会员信息和积分是否正在加载
     */
    boolean isReloadingMember = false;

    /**
     * Set while the points request is in flight; the settle button refuses to go on while this or
     * isReloadingMember is true, so checkout waits for the pending answer.
     */
    boolean isReloadingPoint = false;

    /**
     * Created directly rather than through BizFactory; it drives the promotion preview in
     * postBillToPromotion and the report in postPromotionResult.
     */
    private PromotionApi mInvPromotionRBiz;

    /**
     * 对话框选择
     */
    private DiscountDialog mSaleDiscountDialog;
    /**
     * Picker dialogs are built lazily on first use and then reused, so their listeners are
     * attached once and each later show has to push fresh data into the existing instance.
     */
    private AssistSelectDialog mSelectAssistDialog;
    private AlertDialog mHoldBillDialog;
    /**
     * 选择会员
     */
    private SelectMemberDialog saleSelectMemberDialog;
    private SalesmanSelectDialog mSaleSelectSalesmanDialog;
    private SteelyardDialog saleSteelyardDialog;
    private SerialNumSelectDialog mSelectSerialNumDialog;
    private ContactSelectDialog mSaleSelectContackDialog;
    private SaleMemberRetailSelectDialogFragment mSaleMemberRetailSelectDialogFragment;
    //右侧非门店客户判断
    private boolean mCurrentSelectContack;
    //handler and bus
    private static final int EVENT_PROC_CHECK_SELECTED_PRODUCT = 101;
    /**
     * Handler message codes: the 10x values are handled in procHandlerCallback and the 20x values
     * in uiHandlerCallback; a code sent to the other handler matches no case here and only reaches
     * the base callback.
     */
    private static final int EVENT_PROC_GET_PRODCUT_POINT = 102;
    private static final int EVENT_UI_SHOW_SOFTINPUT = 201;
    private static final int EVENT_UI_SHOW_CLEAR_PRODUCT = 202;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before initView, and clearData last, because clearData calls
        // onProductListChange, which writes to the footer views and the adapter that initView
        // creates; it also starts the footer at zero totals and notifies the listener.
        View view = inflater.inflate(R.layout.fragment_sale_product_selected, container, false);
        initData();
        initView(view);
        //初始化不需要数据
        clearData();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // One ProductData instance serves the whole fragment life; onProductListChange overwrites
        // its fields and hands the same object to the listener each time.
        mProductData = new ProductData();
        mInvSaBiz = (InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA);
        invEntrySaBiz = (InventrySaManager) BizFactory.getDao(BizFactory.BizType.INVENTRYSA);
        mWarrantyBiz = (WarrantyService) BizFactory.getDao(BizFactory.BizType.WARRANTY);
        mInvSkuBiz = (InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU);
        mPointRBiz = (PointApi) BizFactory.getRemote(BizFactory.BizType.POINT);
        mStaffBiz = (StaffService) BizFactory.getDao(BizFactory.BizType.STAFF);
        mInvPromotionRBiz = new PromotionApi();
        mSaleMemberRetailRBiz = (MemberRemoteApi) BizFactory.getRemote(BizFactory.BizType.SALEMEMBER_RETAIL);
    }

    @Override
    protected void initView(View mainView) {
        // Looks up every footer and member view, routes their clicks to onClick, and wires the
        // list adapter whose item taps open the line editor in the host.
        super.initView(mainView);
        textTotalNum = (TextView) findView(mainView, R.id.text_total_num);

        textTotalPrice = (TextView) findView(mainView, R.id.text_total_price);

        textDiscount = (TextView) findView(mainView, R.id.text_discount);

        textReceivable = (TextView) findView(mainView, R.id.text_receivable);

        recyclerView = (RecyclerView) findView(mainView, R.id.recycler_product);

        textReceivableTag = (TextView) findView(mainView, R.id.text_receivable_tag);

        textSelectMember = (TextView) findView(mainView, R.id.text_select_member);

        textSelectContack = (TextView) findView(mainView, R.id.text_select_contack);

        textSelectSalesman = (TextView) findView(mainView, R.id.text_select_salesman);

        layoutSelectSalesman = (LinearLayout) findView(mainView, R.id.layout_select_salesman);
        // member detail
        layoutMemberDetail = (LinearLayout) findView(mainView, R.id.layout_member_detail);
        textMemberName = (TextView) findView(mainView, R.id.text_member_name);
        pbMember = (ProgressBar) findView(mainView, R.id.pb_member);
        textExchangeMember = (TextView) findView(mainView, R.id.text_exchange_member);

        textMemberPoint = (TextView) findView(mainView, R.id.text_member_point);
        textMemberBalance = (TextView) findView(mainView, R.id.text_member_balance);
        textMemberPointNow = (TextView) findView(mainView, R.id.text_member_point_now);

        layoutClear = (LinearLayout) findView(mainView, R.id.layout_clear);

        layoutHold = (RelativeLayout) findView(mainView, R.id.layout_hold);
        textHold = (TextView) findView(mainView, R.id.text_hold);
        textHoldNum = (TextView) findView(mainView, R.id.text_hold_num);


        layoutDiscount = (LinearLayout) findView(mainView, R.id.layout_discount);
        textSettleAccount = (TextView) findView(mainView, R.id.text_settle_account);
        textDisrate = (TextView) findView(mainView, R.id.text_disrate);

        ibClearSalesman = (ImageButton) findView(mainView, R.id.ib_clear_salesman);

        layoutSelectBtn = (LinearLayout) findView(mainView, R.id.layout_select_btn);
        textClearSelect = (TextView) findView(mainView, R.id.text_clear_select);

        textSelectMember.setOnClickListener(this);
        textSelectContack.setOnClickListener(this);
        layoutSelectSalesman.setOnClickListener(this);
        textExchangeMember.setOnClickListener(this);
        layoutClear.setOnClickListener(this);
        layoutHold.setOnClickListener(this);
        layoutDiscount.setOnClickListener(this);
        textSettleAccount.setOnClickListener(this);
        ibClearSalesman.setOnClickListener(this);
        textClearSelect.setOnClickListener(this);

        //数据填写初始化
        if (YSApplication.isTrialBuild()) {
            // The stored-value balance line starts visible only when YSApplication.isTrialBuild()
            // is true; onMemberSelect and onContackSelect hide it again for contacts.
            textMemberBalance.setVisibility(View.VISIBLE);
        } else {
            textMemberBalance.setVisibility(View.GONE);
        }

        // ----------------------------------------------------------
        mProductSelectedAdapter = new ProductSelectedAdapter();
        recyclerView.setAdapter(mProductSelectedAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Taps are ignored while paying, within 500 ms of the last accepted tap, or when the
        // snapshot map is null. For example, taps at 1000 ms and 1300 ms open the editor once; a
        // third at 1600 ms is accepted, because the rejected tap did not move the stored time and
        // 1600 − 1000 = 600.
        mProductSelectedAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(ViewHolder viewHolder) {
                if (viewHolder == null) {
                    return;
                }
                if (isBillPaying()) {
                    return;
                }

                //防止子项多次点击
                if ((System.currentTimeMillis() - mClickProductItemTime) < 500) {
                    return;
                }

                mClickProductItemTime = System.currentTimeMillis();

                if (srcInventrySaHashmap == null) {
                    return;
                }
                //获取源单
                int layoutPosition = recyclerView.getChildAdapterPosition(viewHolder.itemView);
                // The adapter position indexes mInventrySaList directly, which holds because
                // onProductListChange gives the adapter this same list object.
                InventrySa inventrySa = mInventrySaList.get(layoutPosition);
                // The clone is only stored when no snapshot exists yet for this id; otherwise it
                // is dropped and the earlier snapshot is used.
                InventrySa srcInventrySa = inventrySa.clone();
                if (!srcInventrySaHashmap.containsKey(srcInventrySa.getId())) {
                    srcInventrySaHashmap.put(srcInventrySa.getId(), srcInventrySa);
                }

                // isAllinpaySourceReturn shows its own toast when it blocks, so a source return
                // with a settle entry of that trade type never opens the editor.
                if (mOnProductClickListener != null && !isAllinpaySourceReturn()) {
                    mOnProductClickListener.onProductClick(mInventrySaList.get(layoutPosition), srcInventrySaHashmap.get(srcInventrySa.getId()), layoutPosition);
                }
            }
        });

        // Shows the starting rate, which is 100 percent until a discount, held bill or return bill
        // changes it.
        textDisrate.setText(getString(R.string.sale_discount_bill_data, BigDecimalUtils.formatDecimal(mDisRate), "%"));
    }

    /**
     * 选择客户是否可用
     *
     * @return
     */
    public boolean SelectMemberEnabled() {
        // True only when no settlement entry exists, the bill is not a source-order return and the
        // settlement screen is hidden; the same three checks guard the member, contact and
        // discount actions below.
        return !SettlementState.hasSettleEntries() && !isSourceReturn() && !isShowSettleAccountFragment();
    }

    /**
     * 提示用户是否正在付款
     *
     * @return
     */
    private boolean isBillPaying() {
        // Shows a toast as a side effect whenever it answers true, so callers use it only as a
        // guard right before the action it blocks, not as a silent query.
        boolean isPaying = false;
        if (SettlementState.hasSettleEntries()) {
            showToast(R.string.sale_paying_cant_do_this);
            isPaying = true;
        }
        return isPaying;
    }

    /**
     * 通联支付源单收款退货
     *
     * @return
     */
    private boolean isAllinpaySourceReturn() {
        // Only source-order returns with a non-null settle entry list are checked; the first entry
        // whose trade type equals the literal shows a toast and returns true, and no match returns
        // false.
        if (isSourceReturn() && mSettleEntryList != null) {
            for (SettleEntry settleEntry : mSettleEntryList) {
                if ("allinpay".equals(settleEntry.getTradeType())) {
                    showToast(R.string.sale_allinpay_support_all_refund);
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_clear://清空
                // Clearing is refused for source-order returns, while paying and when the cart is
                // empty; otherwise a confirmation dialog runs clearData and then asks the listener
                // to restore the page with false.
                if (isSourceReturn()) {
                    showToast(getString(R.string.sale_bill_source_order_cant_clear_product));
                    return;
                }
                //需要判断是否正在进行付款操作
                if (isBillPaying()) {
                    return;
                }
                if (!hasProduct()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.sale_remove_product_confirm);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaleProductSelectedFragment.this.clearData();
                        if (mOnProductClickListener != null) {
                            mOnProductClickListener.onRestorePage(false);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
            case R.id.layout_hold://挂单/取单
                // Returns cannot be held. The same button doubles as retrieval: with an empty cart
                // it lists held bills, with products it asks to hold the current bill, and the
                // paying guard applies only to holding.
                if (isReturn()) {
                    //退货不能挂单
                    showToast(R.string.sale_return_cant_hold_Bill);
                    return;
                }
                if (!hasProduct()) {
                    //取单
                    showChooseHoldBillDialog();
                } else {
                    //搁单
                    if (isBillPaying()) {
                        return;
                    }
                    showHoldBillDialog();
                }
                break;
            case R.id.layout_discount://优惠
                // The bill discount dialog opens only when MemberUtil.isPriceRuleOff() is true,
                // and not while paying, during a source-order return or on the settlement screen.
                if (!MemberUtil.isPriceRuleOff()) {
                    showToast(R.string.cannot_input_dis_price);
                    return;
                }
                if (isBillPaying() || isSourceReturn() || isShowSettleAccountFragment()) {
                    showToast(getString(R.string.sale_paying_return_cant_do_this));
                    return;
                }
                showDiscountDialog();
                // The keyboard is requested 300 ms later through the UI handler, once the dialog
                // is showing; showDiscountDialog has just created mSaleDiscountDialog, which
                // uiHandlerCallback dereferences.
                getUiHandler().sendEmptyMessageDelayed(EVENT_UI_SHOW_SOFTINPUT, 300);
                break;
            case R.id.layout_select_salesman://选择营业员
                showSelectSalesmanDialog();
                break;
            case R.id.ib_clear_salesman://清空营业员
                clearSalesman(false);
                break;
            // Checkout is refused while paying and waits for any pending member reload or points
            // calculation, each with its own toast; without a listener the tap does nothing.
            case R.id.text_settle_account:
                if (isBillPaying()) {
                    return;
                }
                if (mOnProductClickListener != null) {
                    if (isReloadingMember) {
                        showToast(getString(R.string.sale_member_loading));
                        return;
                    } else if (isReloadingPoint) {
                        showToast(getString(R.string.sale_member_cal_point));
                        return;
                    } else {
                        mOnProductClickListener.onSettAcctClick();
                    }
                }
                break;
            // Which picker opens depends on the build flag: YSApplication.isTrialBuild() opens the
            // retail member dialog fragment, otherwise the SelectMemberDialog.
            case R.id.text_select_member:
                //选择零售客户
                if (YSApplication.isTrialBuild()) {
                    showSelectMemberRetailDialog();
                } else {
                    showSelectMemberDialog();
                }
                break;
            case R.id.text_select_contack:
                showSelectContackDialog();
                break;
            // Reopens the picker matching the current binding: mCurrentSelectContack is set by
            // onContackSelect and cleared when a retail member loads, so a bound contact reopens
            // the contact dialog and a member reopens the member picker for the build.
            case R.id.text_exchange_member:
                if (YSApplication.isTrialBuild()) {
                    if (mCurrentSelectContack) {
                        showSelectContackDialog();
                    } else {
                        showSelectMemberRetailDialog();
                    }
                } else {
                    if (mCurrentSelectContack) {
                        showSelectContackDialog();
                    } else {
                        showSelectMemberDialog();
                    }
                }

                break;
            // Passes false so the paying, source-return and settlement-screen guards apply to a
            // user tap.
            case R.id.text_clear_select:
                clearSelect(false);
                break;
            default:
                break;
        }
    }

    /**
     * 零售版本计算拆分后的金额
     */
    public void procCalculateRetailProductPoint() {
        // Posts to the proc handler only when YSApplication.isTrialBuild() is true and the
        // settlement screen is hidden; getProductPoint then also skips the call when no member or
        // no lines exist.
        if (YSApplication.isTrialBuild() && !isShowSettleAccountFragment()) {
            getProcHandler().sendEmptyMessage(EVENT_PROC_GET_PRODCUT_POINT);
        }
    }

    /**
     * 判断是否是退货单
     *
     * @return
     */
    public boolean isReturn() {
        // Asks whichever of the two billing activities hosts the fragment; any other host, or
        // none, counts as a sale.
        if (getActivity() instanceof SaleBillingActivity && ((SaleBillingActivity) getActivity()).isShowReturnTitle()) {
            return true;
        } else if (getActivity() instanceof SaleBillingPortraitActivity && ((SaleBillingPortraitActivity) getActivity()).isShowReturnTitle()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是源单退货
     *
     * @return
     */
    public boolean isSourceReturn() {
        if (getActivity() instanceof SaleBillingActivity && ((SaleBillingActivity) getActivity()).isSourceOrderReturn()) {
            return true;
        } else if (getActivity() instanceof SaleBillingPortraitActivity && ((SaleBillingPortraitActivity) getActivity()).isSourceOrderReturn()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否显示结算界面
     *
     * @return
     */
    public boolean isShowSettleAccountFragment() {
        // Only SaleBillingActivity can report the settlement screen; under
        // SaleBillingPortraitActivity this returns false, so checks that use it never block there.
        if (getActivity() instanceof SaleBillingActivity && ((SaleBillingActivity) getActivity()).isShowSettleAccountFragment()) {
            return true;
        } else {
            return false;
        }
    }


    // ----------------------------------------------------------------------------------------
    @Override
    protected boolean busEventEnable() {
        return true;
    }

    @EventBusSubscribe
    public void onEventBusReceive(Message message) {
        // Only one bus message code is acted on; it schedules the same deleted-product check as
        // sendMessageCheckSelectedProduct.
        switch (message.what) {
            case 1001017:
                sendMessageCheckSelectedProduct();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean procHandlerCallback(Message message) {
        switch (message.what) {
            case EVENT_PROC_CHECK_SELECTED_PRODUCT:
                doCheckSelectedProduct();
                break;
            case EVENT_PROC_GET_PRODCUT_POINT:
                getProductPoint();
                break;
        }
        return super.procHandlerCallback(message);
    }

    @Override
    protected boolean uiHandlerCallback(Message message) {
        switch (message.what) {
            case EVENT_UI_SHOW_SOFTINPUT:
                // Focuses the rate field of the discount dialog; this message is only sent right
                // after showDiscountDialog, so the dialog exists by then.
                KeyboardUtils.showSoftInput2(getActivity(), mSaleDiscountDialog.getDisRateEdit());
                break;
            case EVENT_UI_SHOW_CLEAR_PRODUCT:
                //清楚所有已经选择的商品
                showClearProductDialog();
                break;
        }
        return super.uiHandlerCallback(message);
    }

    /**
     * 展示折扣对话框
     */
    private void showDiscountDialog() {
        // The dialog is seeded with the current pre-discount total, rate and discount amount both
        // on creation and on every reuse through setValues, so reopening after the cart changes
        // shows current figures.
        if (mSaleDiscountDialog == null) {
            mSaleDiscountDialog = new DiscountDialog(getActivity(), mTotalAmount, mDisRate, mDiscount);
            mSaleDiscountDialog.setOnDiscountSaveListener(this);
        } else {
            //更新已有对话框的数据
            mSaleDiscountDialog.setValues(mTotalAmount, mDisRate, mDiscount);
        }
        mSaleDiscountDialog.show();
    }

    /**
     * 挂单对话框
     */
    private void showHoldBillDialog() {
        // The single hold dialog is reused, but its message and both buttons are set again on
        // every call; the positive button runs holdBill before dismissing.
        if (mHoldBillDialog == null) {          // 对话框实例
            mHoldBillDialog = new AlertDialog.Builder(getContext()).create();
        }
        mHoldBillDialog.setMessage(getString(R.string.sale_tip_make_sure_hold_bill));
        mHoldBillDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                holdBill();
                dialog.dismiss();
            }
        });
        mHoldBillDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mHoldBillDialog.show();
    }

    /**
     * 重新设置结算栏的背景状态
     *
     * @param enableAcct
     * @param text
     * @param hasHoldBill
     */
    public void setSettAcctStyle(boolean enableAcct, String text, boolean hasHoldBill) {
        // Ignored when detached. enableAcct true gives grey text on the add-product background and
        // false gives white text on the settle background; hasHoldBill picks the larger of the two
        // text styles.
        if (!isAdded()) {
            return;
        }
        textSettleAccount.setText(text);
        if (enableAcct) {
            textSettleAccount.setTextColor(getResources().getColor(R.color.sale_text_grey_light));
            textSettleAccount.setBackgroundResource(R.drawable.selector_sale_settle_add_product);
        } else {
            textSettleAccount.setTextColor(getResources().getColor(R.color.white));
            textSettleAccount.setBackgroundResource(R.drawable.selector_sale_settle_accounts);
        }
        if (hasHoldBill) {
            textSettleAccount.setTextAppearance(getActivity(), R.style.sale_setacct_font_size_16);
        } else {
            textSettleAccount.setTextAppearance(getActivity(), R.style.sale_setacct_font_size_12);
        }
    }

    /**
     * 设置TAG信息  应收和实退
     */
    public void setReceivableTag(String receivableTag) {
        textReceivableTag.setText(receivableTag);
    }

    /**
     * 源单退货的时候调用
     *
     * @param isSourceOrderReturn
     */
    public void onSourceOrderReturnStateChange(boolean isSourceOrderReturn) {
        // Greys the exchange button during a source-order return; the button stays clickable, but
        // the pickers it opens refuse source returns with a toast.
        if (!isAdded()) {
            return;
        }
        if (isSourceOrderReturn) {
            textExchangeMember.setBackgroundResource(R.drawable.shape_sale_rectangle_corners_normal);//外部变灰色
        } else {
            textExchangeMember.setBackgroundResource(R.drawable.selector_sale_exchange_member);
        }
    }

    /**
     * 是否显示成退货状态
     *
     * @param isReturn
     */
    public void setAdapterReturnStatus(boolean isReturn) {
        // The null check covers calls that arrive before initView has created the adapter.
        if (mProductSelectedAdapter != null) {
            mProductSelectedAdapter.setHighlighted(isReturn);
        }
    }

    /**
     * 判断是否存在选择的商品
     *
     * @return
     */
    public boolean hasProduct() {
        // Also false when detached, so the clear and hold buttons treat a detached fragment as an
        // empty cart.
        return isAdded() && mInventrySaList != null && !mInventrySaList.isEmpty();
    }

    /**
     * 判断是否存在挂单
     *
     * @return
     */
    public boolean hasHoldBill() {
        return isAdded() && SaleSession.getInstance().hasInvSa();
    }

    /**
     * 应收合计
     *
     * @return
     */
    public BigDecimal getReceivable() {
        // These getters never return null: a null field is replaced with zero and kept. getDisRate
        // also falls back to zero here, although the field itself starts at 100.
        if (mReceivable == null) {
            mReceivable = BigDecimal.ZERO;
        }
        return mReceivable;
    }

    /**
     * 未计算优惠价格优惠前的总价
     *
     * @return
     */
    public BigDecimal getTotalAmount() {
        if (mTotalAmount == null) {
            mTotalAmount = BigDecimal.ZERO;
        }
        return mTotalAmount;
    }

    public List<InventrySa> getProductList() {
        if (mInventrySaList == null) {
            mInventrySaList = new ArrayList<>();
        }
        return mInventrySaList;
    }

    public BigDecimal getDisRate() {
        if (mDisRate == null) {
            mDisRate = BigDecimal.ZERO;
        }
        return mDisRate;
    }

    public BigDecimal getDiscount() {
        if (mDiscount == null) {
            mDiscount = BigDecimal.ZERO;
        }
        return mDiscount;
    }

    /**
     * 获取源单信息
     *
     * @return
     */
    public BigDecimal getSrcTotalAmount() {
        if (mSrcTotalAmount == null) {
            mSrcTotalAmount = BigDecimal.ZERO;
        }
        return mSrcTotalAmount;
    }

    /**
     * 搁单操作
     */
    private void holdBill() {
        // The listener hears about the hold before the detached check and before saving, so it
        // runs even when nothing is saved.
        if (mOnProductClickListener != null) {
            mOnProductClickListener.onBeforeHoldBill();
        }

        if (!isAdded()) {
            return;
        }

        // Persists the current bill through SalePayManager with the arguments shown; on a false
        // result the cart, selections and discount are all left as they are.
        boolean saveSuccess = SalePayManager.getInstance().createBill(true, true, null);
        if (!saveSuccess) {
            return;
        }
        //清空数据
        clearData();
        // Forced clears bypass the paying and source-return guards, which the hold button has
        // already passed; the rate then returns to 100 and the held-bill badge is recounted.
        clearSelect(true);
        clearSalesman(true);
        resetSaleDiscount();
        //重置底部栏目
        if (mOnProductClickListener != null) {
            mOnProductClickListener.onRestorePage(false);
        }

        refreshHoldBillNum();
    }

    /**
     * 刷新挂单列表
     */
    private void refreshHoldBillNum() {
        // Shows the number of held bills in SaleSession as a badge, or hides it when none exist or
        // the fragment is detached.
        if (isAdded() && hasHoldBill()) {
            textHoldNum.setText(String.valueOf(SaleSession.getInstance().getInvSaList().size()));
            textHoldNum.setVisibility(View.VISIBLE);
        } else {
            textHoldNum.setVisibility(View.GONE);
        }
    }

    /**
     * 检查并添加选择的商品
     *
     * @param inventory
     */
    public void checkInventory(Inventory inventory) {
        // Preconditions: a location must be bound in SaleSession, and under
        // YSApplication.isTrialBuild() also a database id and store id; on a return only items
        // with neither serial numbers nor warranty tracking are accepted.
        if (inventory == null || !isAdded()) {
            return;
        }
        //已经选择的商品中是否需要绑定地点职员信息  (或者零售信息)
        //绑定地点职员信息
        if (SaleSession.getInstance().getLocation() == null) {
            showToast(R.string.sale_bond_location_staff_tip);
            return;
        }
        //绑定零售信息
        if (YSApplication.isTrialBuild() && (TextUtils.isEmpty(SaleSession.getInstance().getDbId()) || TextUtils.isEmpty(SaleSession.getInstance().getStoreId()))) {
            showToast(R.string.sale_bond_retail_store_tip);
            return;
        }
        //如果退货的时候不能医用序列号,保质期
        if (isReturn() && (inventory.getIsSerNum() == 1 || inventory.getIsWarranty() == 1)) {
            showToast(R.string.sale_select_product_return_normal_only);
            return;
        }
        // Routing order matters: a plain item goes to the weight check or is added at quantity
        // one; any serial item goes to the serial picker even if it also has attributes; an
        // attribute item uses its preset SKU or the attribute picker; what remains is a warranty
        // item, added with warranty allocation on.
        if (!PriceCalculator.hasSkuClass(inventory) && inventory.getIsSerNum() != 1 && inventory.getIsWarranty() != 1) {
            //普通商品，判断是否为计重
            if (!doWithWeight(inventory, null, false)) {
                addInventory(inventory, BigDecimal.ONE, null, null, false);
            }
        } else if (inventory.getIsSerNum() == 1) {
            if (mSelectSerialNumDialog == null) {
                // Built once; the callback uses the inventory the dialog hands back, not the one
                // given to checkInventory, and looks up the SKU only when the item has attributes
                // and a serial was chosen. A YSException from the lookup is printed and nothing is
                // added.
                mSelectSerialNumDialog = new SerialNumSelectDialog(getContext(), new SerialNumSelectDialog.OnSerialNumSelectListener() {
                    @Override
                    public void onSerialNumSelected(final Inventory inventory, final SerialNum serialNum) {
                        try {
                            InvSku invSku = null;
                            if (PriceCalculator.hasSkuClass(inventory) && serialNum != null) {
                                invSku = mInvSkuBiz.findByInvAndSku(inventory.getId(), serialNum.getSkuId());
                            }
                            addInventory(inventory, BigDecimal.ONE, invSku, serialNum, false);
                        } catch (YSException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The current cart goes to the picker together with the item.
            mSelectSerialNumDialog.setInventory(inventory, mInventrySaList);
            mSelectSerialNumDialog.show();
        } else if (PriceCalculator.hasSkuClass(inventory)) {
            //属性如果存在就直接选择
            if (inventory.getTempSku() != null) {
                // A preset SKU skips both the picker and the weight check and is added with
                // isSelectable false, so no warranty batches are allocated on this path.
                addInventory(inventory, BigDecimal.ONE, inventory.getTempSku(), null, false);
            } else {
                if (mSelectAssistDialog == null) {
                    mSelectAssistDialog = new AssistSelectDialog(getContext(), new AssistSelectDialog.OnAssistSelectListener() {

                        @Override
                        public void onAssistSelected(Inventory inventory, InvSku invSku) {
                            // Weighed attribute items divert to the scale dialog; other picks are
                            // added at quantity one with warranty allocation on.
                            if (doWithWeight(inventory, invSku, true)) {
                                return;
                            }
                            addInventory(inventory, BigDecimal.ONE, invSku, null, true);
                        }
                    });
                }
                mSelectAssistDialog.setInventory(inventory);
                mSelectAssistDialog.show();
            }
        } else {
            //保质期商品，判断是否为计重
            if (!doWithWeight(inventory, null, true)) {
                addInventory(inventory, BigDecimal.ONE, null, null, true);
            }
        }
    }

    /**
     * 计重商品操作
     *
     * @param inventory
     * @return 计重商品返回true，由计重流程处理
     */
    private boolean doWithWeight(Inventory inventory, InvSku invSku, boolean isSelectable) {
        // Returns true for every weighed item, whether or not the scale opens, so the caller never
        // also adds it at quantity one. With a quantity precision below 2, for example 1, only a
        // toast appears and nothing is added; at 2 or more the scale dialog takes over.
        boolean isWeight = false;
        if (InventoryConverter.isWeighed(inventory)) {
            isWeight = true;
            if (BusinessConfig.getInstance().getQtyPrecision() < 2) {
                showToast(R.string.update_precision_qty_edit_tip);
            } else {
                //弹出计重秤对话框
                showSteelyardDialog(inventory, invSku, isSelectable);
            }
        }
        return isWeight;
    }

    /**
     * 真正添加一个商品
     *
     * @param inventory
     * @param count
     * @param invSku
     * @param serialNum
     */
    private void addInventory(Inventory inventory, BigDecimal count, InvSku invSku, SerialNum serialNum, boolean isSelectable) {
        // A null inventory or count, or a detached fragment, adds nothing. The line keeps a clone
        // rather than the caller's object, and gifts and promotion data are stripped from the cart
        // first, since quantities are about to change.
        if (inventory == null || count == null || !isAdded()) {
            return;
        }
        Inventory inventoryClone = inventory.clone();
        PromotionUtils.removeGiftsAndReset(mInventrySaList);
        // 当前单位类型
        String unitType = SaleSession.getInstance().getUnitType();
        //判断如果商品存在的那么重新计算
        int position = 0;
        // Merge search: a line matches when its product id equals the new item's id and either
        // both SKUs are null or the new SKU id equals the line's; lines without product or id are
        // skipped. A match breaks the loop with position below the size, which tells the step
        // after the loop not to append.
        for (int size = mInventrySaList.size(); position < size; position++) {
            InventrySa inventrySa = mInventrySaList.get(position);
            if (inventrySa.getProduct() == null
                    || inventrySa.getProduct().getId() == null
                    || !inventrySa.getProduct().getId().equals(inventoryClone.getId())) {
                continue;
            }
            //当前产品相同
            if ((inventrySa.getSkuId() == null && invSku == null) || (invSku != null && invSku.getSkuId().equals(inventrySa.getSkuId()))) {
                // A serial number already on the matched line stops the add with a toast;
                // otherwise it is appended to the line's list, which is created when absent.
                if (serialNum != null && !TextUtils.isEmpty(serialNum.getSernum())) {
                    List<SerialNum> serialNumList = inventrySa.getProduct().getSerNumList();
                    if (serialNumList != null && !serialNumList.isEmpty()) {
                        for (SerialNum sn : inventrySa.getProduct().getSerNumList()) {
                            //存在相同序列号
                            if (serialNum.getSernum().equals(sn.getSernum())) {
                                Logger.debug(TAG, "serial number same, return");
                                showToast(getString(R.string.sale_select_same_serial_num));
                                return;
                            }
                        }
                    }
                    //把序列号加入列表中
                    if (serialNumList != null) {
                        serialNumList.add(serialNum);
                    } else {
                        List<SerialNum> newSerialNumList = new ArrayList<>();
                        newSerialNumList.add(serialNum);
                        inventrySa.getProduct().setSerNumList(newSerialNumList);
                    }
                }
                //计算保质期
                if (isSelectable && inventoryClone.getIsWarranty() == 1) {
                    // Warranty batches are assigned only when the pick allows it; weighed items
                    // allocate by unit with the session unit type, others by quantity, and a
                    // shortfall stops the add with a toast.
                    if (InventoryConverter.isWeighed(inventoryClone)) {
                        //按照计重商品来计算保质期
                        if (!mWarrantyBiz.assignWarrantiesByUnit(inventrySa, count, unitType)) {
                            showToast(getString(R.string.sale_select_warranty_un_enough));
                            return;
                        }
                    } else {
                        if (!mWarrantyBiz.assignWarrantiesByQty(inventrySa, count)) {
                            showToast(getString(R.string.sale_select_warranty_un_enough));
                            return;
                        }
                    }
                }
                // Weighed lines take the weight through UnitUtils.applyWeightQty with the session
                // unit type, and a refusal stops the add with a toast; other lines add count to
                // the existing quantity, so 2 plus 1 gives 3.
                if (InventoryConverter.isWeighed(inventoryClone)) {
                    boolean success = UnitUtils.applyWeightQty(inventrySa, count, unitType);
                    if (!success) {
                        showToast(R.string.steelyard_unit_tip);
                        return;
                    }
                } else {
                    inventrySa.setQty(DecimalUtils.add2(inventrySa.getQty(), count));
                }
                BigDecimal singleAmount = DecimalUtils.multiply2(inventrySa.getSalePrice(), inventrySa.getQty());
                inventrySa.setAmount(DecimalUtils.add2(inventrySa.getAmount(), singleAmount));
                inventrySa.setTaxAmount(DecimalUtils.add2(inventrySa.getTaxAmount(), singleAmount));
                break;
            }
        }

        // Appends a new line when nothing matched: a full scan leaves position equal to the size,
        // and an empty list never enters the loop.
        if (mInventrySaList.isEmpty() || position == mInventrySaList.size()) {
            InventrySa inventrySa = new InventrySa();
            //没有该商品 的条目的情况
            inventrySa.setProduct(inventoryClone);
            // A new line starts at a 100 percent rate with no discount, bound to the session
            // location and the service id.
            inventrySa.setInvid(inventoryClone.getId());
            inventrySa.setDisRate(AppConstants.HUNDRED);
            inventrySa.setDisAmount(BigDecimal.ZERO);
            inventrySa.setStoreid(SaleSession.getInstance().getLocation().getId());
            inventrySa.setLocationName(SaleSession.getInstance().getLocation().getLocationname());
            inventrySa.setFdbId(YSApplication.getServiceId());
            // The transaction type is one of two constants chosen by isReturn. The price computed
            // next ignores per-item pricing changes; onProductListChange later reprices every line
            // with its user-price flag.
            if (isReturn()) {
                inventrySa.setTransType(150602L);
            } else {
                inventrySa.setTransType(150601L);
            }
            //这里不适用单品优惠策略
            PriceCalculator.calculateSaleAmount(inventrySa, false);
            if (invSku != null) {
                inventrySa.setSkuName(invSku.getName());
                inventrySa.setSkuId(invSku.getSkuId());
            }
            // The chosen SKU, or null, is stored on the cloned product, so later editing and
            // weighing see the variant.
            inventrySa.getProduct().setTempSku(invSku);
            //存在序列号
            if (serialNum != null) {
                // getProduct() here is inventoryClone set above, so creating the list on
                // inventoryClone attaches it to this same line.
                if (inventrySa.getProduct().getSerNumList() != null) {
                    inventrySa.getProduct().getSerNumList().add(serialNum);
                } else {
                    List<SerialNum> newSerialNumList = new ArrayList<>();
                    newSerialNumList.add(serialNum);
                    inventoryClone.setSerNumList(newSerialNumList);
                }
            }
            //计算保质期
            if (isSelectable && inventoryClone.getIsWarranty() == 1) {
                if (InventoryConverter.isWeighed(inventoryClone)) {
                    if (!mWarrantyBiz.assignWarrantiesByUnit(inventrySa, count, unitType)) {
                        showToast(getString(R.string.sale_select_warranty_un_enough));
                        return;
                    }
                } else {
                    if (!mWarrantyBiz.assignWarrantiesByQty(inventrySa, count)) {
                        showToast(getString(R.string.sale_select_warranty_un_enough));
                        return;
                    }
                }
            }
            // Same quantity rule as for a merged line, except that a non-weighed new line takes
            // count as its whole quantity.
            if (InventoryConverter.isWeighed(inventoryClone)) {
                boolean success = UnitUtils.applyWeightQty(inventrySa, count, unitType);
                if (!success) {
                    showToast(R.string.steelyard_unit_tip);
                    return;
                }
            } else {
                inventrySa.setQty(count);
            }
            // The line joins the cart only after the warranty and weight steps succeed, so a
            // failed step leaves no partial line behind.
            mInventrySaList.add(inventrySa);
        }

        //scroll
        recyclerView.scrollToPosition(mInventrySaList.size() - 1);
        // Scrolls to the last row and recomputes totals, prices, discount and points for the whole
        // cart.
        onProductListChange(true, true);
    }

    /**
     * 选择要取回的挂单
     */
    private void showChooseHoldBillDialog() {
        // Lists the held bills kept in SaleSession; picking one restores it into this cart.
        HoldBillDialog dialog = new HoldBillDialog(getActivity(), SaleSession.getInstance().getInvSaList());
        dialog.setOnHoldBillSelectedListener(new HoldBillDialog.OnHoldBillSelectedListener() {

            @Override
            public void onHoldBillSelected(InvSa invSa) {
                restoreHoldBill(invSa);
            }
        });
        dialog.show();
    }

    /**
     * 恢复底稿
     *
     * @param invSa
     */
    private void restoreHoldBill(InvSa invSa) {
        // The member is cast by build flag, Contack under release builds and Member under trial
        // builds; a bill carrying a member under neither flag returns before the rate, cart and
        // held list change. Without a member, the bill's contact is bound instead.
        if (!isAdded()) {
            return;
        }
        if (invSa != null) {
            //判断零售状况 A . 零售版本  B  普通版本
            Object tdMember = invSa.getMember();
            if (tdMember != null) {
                if (YSApplication.isReleaseBuild()) {
                    onMemberSelect((Contack) tdMember);
                } else if (YSApplication.isTrialBuild()) {
                    onMemberRetailSelect(-1, (Member) tdMember);
                } else {
                    return;
                }
            } else {
                onContackSelect(invSa.getContack());
            }
            //恢复折扣
            mDisRate = invSa.getDisRate();
            // The held rate is restored before the list, so the recompute that follows uses it.
            textDisrate.setText(getString(R.string.sale_discount_bill_data, BigDecimalUtils.formatDecimal(mDisRate), "%"));

            onSalesmanSelect(invSa.getEmp());

            // The cart becomes the held bill's own list object, or an empty list when it has none;
            // the bill is then removed from the session so it is not offered again.
            mInventrySaList = invSa.getInvs() != null ? invSa.getInvs() : new ArrayList<InventrySa>();
            onProductListChange(true, true);
            SaleSession.getInstance().removeInvSa(invSa);
        }

        // The page is restored and the badge recounted even when invSa is null.
        if (mOnProductClickListener != null) {
            mOnProductClickListener.onRestorePage(false);
        }

        refreshHoldBillNum();
    }


    /**
     * @param invSa void
     * @Description: 退货业务
     */
    public void restoreReturnBill(InvSa invSa) {
        // Loads a source bill for return: its rate, lines and settlement entries, which
        // isAllinpaySourceReturn later inspects; the salesperson is looked up by id in the local
        // staff store, and a missing id clears it.
        if (!isAdded()) {
            return;
        }
        if (invSa != null) {
            mDisRate = invSa.getDisRate();
            textDisrate.setText(getString(R.string.sale_discount_bill_data, BigDecimalUtils.formatDecimal(mDisRate), "%"));
            mInventrySaList = invSa.getInvs() != null ? invSa.getInvs() : new ArrayList<InventrySa>();
            mSettleEntryList = invSa.getAccounts();
            if (invSa.getEmpId() != null) {
                // 营业员
                onSalesmanSelect(mStaffBiz.getStaffById(invSa.getEmpId()));
            } else {
                onSalesmanSelect(null);
            }
            //零售版本
            if (YSApplication.isReleaseBuild()) {
                //绑定会员
                Contack tdMember = (Contack) invSa.getMember();
                // Under release builds the member is bound only when MemberUtil.isUnsynced reports
                // false, otherwise the bill's contact; under trial builds a Member is fetched
                // again from the server through onMemberRetailSelect.
                if (tdMember != null && !MemberUtil.isUnsynced(tdMember)) {
                    onMemberSelect(tdMember);
                } else {
                    onContackSelect(invSa.getContack());
                }
            } else if (YSApplication.isTrialBuild()) {
                Member tdMember = (Member) invSa.getMember();
                if (tdMember == null) {
                    onContackSelect(invSa.getContack());
                } else {
                    onMemberRetailSelect(-1, tdMember);
                }
            }
            onProductListChange(true, true);
        } else {
            // A null bill only shows an error toast; the current cart is left as it is.
            showToast("获取退货单信息失败！");
        }
    }

    /**
     * clear the cashier desk data
     */
    public boolean clearData() {
        // Returns false without touching anything when detached; otherwise empties the cart and
        // snapshots and recomputes to zero totals. Member, salesman and rate are left alone;
        // holdBill clears those separately.
        if (!isAdded()) {
            return false;
        }
        mInventrySaList.clear();
        srcInventrySaHashmap.clear();
        onProductListChange(true, true);
        return true;
    }

    /**
     * 重置销售/营业员选项
     */
    public void resetSaleMemberSalesman() {
        // Which session fields reset depends on the build flags: with either flag the default
        // contact becomes the selected one, trial builds clear the member, release builds clear
        // the current contact, and with neither everything is cleared. The salesman is cleared in
        // all three cases and the picker buttons reappear.
        if (!isAdded()) {
            return;
        }
        if (YSApplication.isTrialBuild()) {
            //绑定零售信息的时候
            SaleSession.getInstance().setSelectedContact(SaleSession.getInstance().getDefaultContact());
            SaleSession.getInstance().setMember((Member) null);
            SaleSession.getInstance().setSalesStaff((Staff) null);
        } else if (YSApplication.isReleaseBuild()) {
            //零售版本默认使用默认客户做为当前客户
            SaleSession.getInstance().setSelectedContact(SaleSession.getInstance().getDefaultContact());
            SaleSession.getInstance().setCurrentContact((Contack) null);
            SaleSession.getInstance().setSalesStaff((Staff) null);
        } else {
            SaleSession.getInstance().setSelectedContact((Contack) null);
            SaleSession.getInstance().setMember((Member) null);
            SaleSession.getInstance().setCurrentContact((Contack) null);
            SaleSession.getInstance().setSalesStaff((Staff) null);
        }
        layoutSelectBtn.setVisibility(View.VISIBLE);
        layoutMemberDetail.setVisibility(View.GONE);
        textSelectSalesman.setText(getString(R.string.sale_click_select_salesman));
        ibClearSalesman.setVisibility(View.GONE);
    }

    /**
     * 重置优惠
     */
    public void resetSaleDiscount() {
        // Resets only the rate field and its label to 100 percent; totals follow on the next
        // onProductListChange.
        if (!isAdded()) {
            return;
        }
        mDisRate = AppConstants.HUNDRED;
        textDisrate.setText(getString(R.string.sale_discount_bill_data, BigDecimalUtils.formatDecimal(mDisRate), "%"));
    }

    /**
     * 显示会员选择对话框
     */
    private void showSelectMemberDialog() {
        // Same guard as the other selection actions; the dialog is created once and reused.
        if (isBillPaying() || isSourceReturn() || isShowSettleAccountFragment()) {
            showToast(getString(R.string.sale_paying_return_cant_do_this));
            return;
        }
        if (saleSelectMemberDialog == null) {
            saleSelectMemberDialog = new SelectMemberDialog(getActivity());
            saleSelectMemberDialog.setOnMemberSelectListener(this);
        }
        saleSelectMemberDialog.show();
    }

    /**
     * 零售车版本显示会员选择的对话框
     */
    private void showSelectMemberRetailDialog() {
        if (isBillPaying() || isSourceReturn() || isShowSettleAccountFragment()) {
            showToast(getString(R.string.sale_paying_return_cant_do_this));
            return;
        }
        // Created once with view type 101 in its arguments and this fragment as result listener;
        // the same instance is shown on later taps.
        if (mSaleMemberRetailSelectDialogFragment == null) {
            mSaleMemberRetailSelectDialogFragment = new SaleMemberRetailSelectDialogFragment();
            mSaleMemberRetailSelectDialogFragment.setOnResultListener(SaleProductSelectedFragment.this);
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_VIEW_TYPE", 101);
            mSaleMemberRetailSelectDialogFragment.setArguments(bundle);
        }
        mSaleMemberRetailSelectDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }


    /**
     * 展示营业员选择对话框
     */
    private void showSelectSalesmanDialog() {
        // Unlike the other pickers this one refuses silently and is not blocked by the settlement
        // screen; its list is reloaded from page 0 on each open.
        if (isBillPaying() || isSourceReturn()) {
            return;
        }
        if (mSaleSelectSalesmanDialog == null) {
            mSaleSelectSalesmanDialog = new SalesmanSelectDialog(getActivity());
            mSaleSelectSalesmanDialog.setSelectListener(this);
        }
        mSaleSelectSalesmanDialog.loadPage(0);
        mSaleSelectSalesmanDialog.show();
    }

    /**
     * 显示计重秤对话框
     */
    private void showSteelyardDialog(Inventory inventory, InvSku invSku, final boolean isSelectable) {
        if (inventory == null) {
            return;
        }
        // The scale dialog and its listeners are built once, so the confirm callback reads the
        // item, SKU and isSelectable back from the dialog rather than from this call's arguments;
        // bindInventory below must run before each show.
        if (saleSteelyardDialog == null) {
            saleSteelyardDialog = new SteelyardDialog(getActivity());
            saleSteelyardDialog.setOnWeightConfirmListener(new SteelyardDialog.OnWeightConfirmListener() {

                @Override
                public void onConfirm(BigDecimal weight, BigDecimal price) {
                    Inventory inventory = saleSteelyardDialog.getInventory();
                    InvSku invSku = saleSteelyardDialog.getInvSku();
                    boolean isSelectable = saleSteelyardDialog.isSelectable();
                    // The confirmed weight becomes the count for addInventory; the unit price
                    // passed by the dialog is not used here.
                    addInventory(inventory, weight, invSku, null, isSelectable);
                    saleSteelyardDialog.dismiss();
                }
            });
            saleSteelyardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The dialog's resources are released on every dismiss, whether or not a
                    // weight was confirmed.
                    saleSteelyardDialog.release();
                }
            });
        }

        Inventory bindInventory = inventory;
        // 有属性时绑定带属性的商品副本
        if (invSku != null) {
            // With a SKU, setTempSku is applied to a clone, so the caller's Inventory object is
            // not changed.
            bindInventory = inventory.clone();
            bindInventory.setTempSku(invSku);
        }

        saleSteelyardDialog.bindInventory(bindInventory, invSku, isSelectable);
        saleSteelyardDialog.show();
    }

    /**
     * 清空营业员选项
     */
    private void clearSalesman(boolean force) {
        // force skips the paying, source-return and settlement-screen guards for internal resets;
        // a user tap passes false and may be refused with a toast.
        if ((isBillPaying() || isSourceReturn() || isShowSettleAccountFragment()) && !force) {
            showToast(getString(R.string.sale_paying_return_cant_do_this));
            return;
        }

        SaleSession.getInstance().setSalesStaff((Staff) null);
        textSelectSalesman.setText(getString(R.string.sale_click_select_salesman));
        ibClearSalesman.setVisibility(View.GONE);
    }

    /**
     * 清除选择
     *
     * @param force
     */
    private void clearSelect(boolean force) {

        // Clears salesman, current contact and member in the session, then strips promotions;
        // reSetSelectedProductList recomputes when it removed something, otherwise totals are
        // recomputed here so points follow the cleared member. The selected contact set by
        // onContackSelect is not touched.
        if ((isBillPaying() || isSourceReturn() || isShowSettleAccountFragment()) && !force) {
            showToast(getString(R.string.sale_paying_return_cant_do_this));
            return;
        }

        //清除人员和会员
        SaleSession.getInstance().setSalesStaff((Staff) null);
        SaleSession.getInstance().setCurrentContact((Contack) null);
        SaleSession.getInstance().setMember((Member) null);
        if (!reSetSelectedProductList()) {
            onProductListChange(true, true);
        }
        layoutSelectBtn.setVisibility(View.VISIBLE);
        layoutMemberDetail.setVisibility(View.GONE);
    }

    /**
     * 选择联系人
     */
    private void showSelectContackDialog() {
        // Refused while paying, during a source return or on the settlement screen; the contact
        // list is requested from page 0 each time.
        if (isBillPaying() || isSourceReturn() || isShowSettleAccountFragment()) {
            showToast(getString(R.string.sale_paying_return_cant_do_this));
            return;
        }

        if (mSaleSelectContackDialog == null) {
            mSaleSelectContackDialog = new ContactSelectDialog(getActivity());
            mSaleSelectContackDialog.setOnContackSelectListener(this);
        }
        mSaleSelectContackDialog.requestPage(0);
        mSaleSelectContackDialog.show();
    }

    /**
     * 更新商品的数据
     */
    private void onProductListChange(boolean fromRate, boolean animaToZero) {
        // Central recompute. fromRate true derives the receivable from the rate, false derives the
        // rate from the discount amount; animaToZero only passes through to the listener as its
        // reset flag.
        BigDecimal totalQuantity = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        // The source total is rebuilt from zero on each call and grows only during source-order
        // returns.
        mSrcTotalAmount = BigDecimal.ZERO;

        if (hasProduct()) {
            textHold.setText(getString(R.string.sale_hold_bill));
        } else {
            textHold.setText(getString(R.string.sale_get_bill));
        }

        for (InventrySa inventrySa : mInventrySaList) {
            //如果要 单品优惠价格 需要重新计算市场价格
            if (inventrySa.getProduct() != null && inventrySa.getProduct().getIsSerNum() == 1) {//序列号商品退货数量需要重写
                // For serial items the quantity is the number of serial numbers on the line, or
                // zero without a list, whatever quantity was stored before.
                if (inventrySa.getProduct().getSerNumList() != null) {
                    inventrySa.setQty(new BigDecimal(inventrySa.getProduct().getSerNumList().size()));
                } else {
                    inventrySa.setQty(BigDecimal.ZERO);
                }
            }
            // Each line is repriced with its own user-changed flag before its quantity and tax
            // amount are summed.
            PriceCalculator.calculateSaleAmount(inventrySa, inventrySa.isChangePriceByUser());
            totalQuantity = DecimalUtils.add2(totalQuantity, inventrySa.getQty());
            totalAmount = DecimalUtils.add2(totalAmount, inventrySa.getTaxAmount());
            //源单退货的情况
            if (isSourceReturn()) {
                // Uses the source tax price times the current quantity, so 12.50 × 2 adds 25.00 to
                // the source total.
                mSrcTotalAmount = DecimalUtils.add2(mSrcTotalAmount, DecimalUtils.multiply2(inventrySa.getSrcTaxPrice(), inventrySa.getQty()));
            }
        }

        // The adapter and mProductData receive the same list object as mInventrySaList, so row
        // positions match cart indexes.
        mProductSelectedAdapter.setItems(mInventrySaList);
        mProductData.inventrySaList = mInventrySaList;
        //重新计算优惠
        mTotalNum = totalQuantity;
        mTotalAmount = totalAmount;
        if (fromRate) {
            // Rate branch: a total of 200 at a rate of 90 gives a receivable of 200 × 90 / 100 =
            // 180 and a discount of 200 − 180 = 20.
            mReceivable = DecimalUtils.multiply2(mTotalAmount, mDisRate);
            mReceivable = DecimalUtils.divide(mReceivable, AppConstants.HUNDRED);
            mDiscount = DecimalUtils.subtract2(mTotalAmount, mReceivable);
        } else {
            //按优惠额反算折扣率
            mReceivable = DecimalUtils.subtract2(mTotalAmount, mDiscount);
            // Amount branch: a total of 200 with 30 off gives a receivable of 170 and a rate of
            // 170 × 100 / 200 = 85.000, kept to three decimals.
            mDisRate = DecimalUtils.divideWithScale(DecimalUtils.multiply2(mReceivable, AppConstants.HUNDRED), mTotalAmount, 3);
        }

        mProductData.disRate = BigDecimalUtils.formatAmount(mDisRate);

        String nowPoint;
        /**
         * 零售车版本显示积分
         */
        if (YSApplication.isReleaseBuild()) {
            // Release builds only: an unsynced current contact earns 0.0 points, otherwise points
            // come from the receivable, or from the source total on a source-order return. Trial
            // builds get their points text from getProductPoint instead.
            Contack tdMember = SaleSession.getInstance().getCurrentContact();
            if (MemberUtil.isUnsynced(tdMember)) {
                //非零售客户不给予积分
                nowPoint = String.valueOf(0.0);
            } else {
                if (!isSourceReturn()) {
                    nowPoint = String.valueOf(MemberUtil.calculatePoints(mReceivable.doubleValue(), 0.0));
                } else {
                    nowPoint = String.valueOf(MemberUtil.calculatePoints(mSrcTotalAmount.doubleValue(), 0.0));
                }
            }
            textMemberPointNow.setText(getString(R.string.sale_member_remain_point_now_and_point, nowPoint));
            mProductData.nowPoint = nowPoint;
        }

        //count number
        String numberText = BigDecimalUtils.formatQty(mTotalNum);
        // The formatted strings go both to the footer views and to mProductData, so the listener
        // sees the same text as the screen.
        textTotalNum.setText(numberText);
        mProductData.totalNum = numberText;


        //count amount
        String amountText = BigDecimalUtils.formatAmount(mTotalAmount);
        textTotalPrice.setText(amountText);
        mProductData.totalAmount = amountText;

        //count discount
        String discountText = BigDecimalUtils.formatAmount(mDiscount);
        textDiscount.setText(discountText);
        mProductData.discount = discountText;

        //折扣率
        textDisrate.setText(getString(R.string.sale_discount_bill_data, BigDecimalUtils.formatDecimal(mDisRate), "%"));

        //count real receivable
        String receivableText = BigDecimalUtils.formatAmount(mReceivable);
        textReceivable.setText(receivableText);
        mProductData.receivable = receivableText;

        //重置实收金额状态
        if (mOnProductClickListener != null) {
            // Every completed recompute ends by reporting the total quantity, the shared
            // ProductData and the reset flag to the host.
            mOnProductClickListener.onProductListChange(mTotalNum, mProductData, animaToZero);
        }
    }

    /**
     * 事件总线发过来的检测已经选择的商品是否在服务器上被删除
     */
    public void sendMessageCheckSelectedProduct() {
        // Only schedules the check; the work runs later in procHandlerCallback.
        getProcHandler().sendEmptyMessage(EVENT_PROC_CHECK_SELECTED_PRODUCT);
    }

    private void doCheckSelectedProduct() {
        // Runs from the proc handler; a positive answer is posted to the UI handler, which shows
        // the dialog from uiHandlerCallback.
        if (hasSelectedProductSync()) {
            //弹框提示商品已被删除
            getUiHandler().sendEmptyMessage(EVENT_UI_SHOW_CLEAR_PRODUCT);
        }
    }

    /**
     * 计算积分
     */
    private void getProductPoint() {
        // Needs a session Member and a non-empty cart. The request holds one entry per line keyed
        // by the product fid with its tax amount as a plain string, skipping lines without
        // product, fid or tax amount, plus the receivable, member id and type, store id and
        // current time.
        final Member tdMember = SaleSession.getInstance().getMember();
        if (!isAdded() || tdMember == null) {
            return;
        }
        if (mInventrySaList == null || mInventrySaList.isEmpty()) {
            return;
        }

        PointCalculateReq reg = new PointCalculateReq();

        PointCalculateReq.DetailPoint pointValue;
        List<PointCalculateReq.DetailPoint> pointValueList = new ArrayList<>();
        for (InventrySa singInventrySa : mInventrySaList) {
            if (singInventrySa.getProduct() == null || singInventrySa.getProduct().getFid() == null || singInventrySa.getTaxAmount() == null) {
                continue;
            }

            if (singInventrySa.getTaxAmount() == null) {
                singInventrySa.setTaxAmount(BigDecimal.ZERO);
            }

            pointValue = new PointCalculateReq.DetailPoint();
            pointValue.setKey(String.valueOf(singInventrySa.getProduct().getFid()));
            pointValue.setVal(singInventrySa.getTaxAmount().toPlainString());

            pointValueList.add(pointValue);
        }

        reg.setTotalMon(BigDecimalUtils.formatDecimal(getReceivable()));
        reg.setInvMons(pointValueList);
        reg.setMemberId(tdMember.getId());
        reg.setMemLevel(tdMember.getType());
        reg.setStoreId(SaleSession.getInstance().getStoreId());
        reg.setTradeTime(DateUtils.formatDateTime(Calendar.getInstance().getTime()));

        // isReloadingPoint turns true in onStart and false after a failure or after parsing,
        // holding checkout until the answer arrives.
        mPointRBiz.calculatePoint(reg, new JsonResponseHandler() {

            @Override
            public void onSuccess(Object result) {
                parsePointResult((JSONObject) result);
            }

            @Override
            public void onStart() {
                super.onStart();
                isReloadingPoint = true;
            }

            @Override
            public void onFailure(Request request, Exception error) {
                Logger.error(TAG, error.toString());
                isReloadingPoint = false;
            }

            public void parsePointResult(JSONObject jsonObj) {
                long points = PointConverter.parseCalculatedPoints(jsonObj);
                Member member = SaleSession.getInstance().getMember();
                if (member != null) {
                    member.setPointNow(String.valueOf(points));
                    // The parsed points are stored on the session member; on a return the label
                    // shows them with a leading minus, so 35 becomes -35.
                    if (isReturn()) {
                        textMemberPointNow.setText(getString(R.string.sale_member_remain_point_now_and_point, "-" + points));
                    } else {
                        textMemberPointNow.setText(getString(R.string.sale_member_remain_point_now_and_point, String.valueOf(points)));
                    }
                }
                isReloadingPoint = false;
            }
        });
    }

    /**
     * 检测已经选择的商品是否在服务器上被删除
     *
     * @return 返回参数为true表示有商品被删除
     */
    public boolean hasSelectedProductSync() {
        // Reads the models cached in SaleSession through a SoftReference; a cleared reference, an
        // empty list or an empty cart give false. Each cached model is cast to Inventory, and the
        // answer is true as soon as one shares its fid with a cart line; lines without product or
        // fid are skipped.
        SoftReference<?> softRef = SaleSession.getInstance().getCachedModels();
        if (hasProduct() && softRef != null && softRef.get() != null) {
            List<?> modelList = (List<?>) softRef.get();
            if (modelList.isEmpty())
                return false;
            for (Object model : modelList) {
                Inventory p = (Inventory) model;
                for (InventrySa sa : mInventrySaList) {
                    if (sa.getProduct() == null || sa.getProduct().getFid() == null) {
                        continue;
                    }

                    if (sa.getProduct().getFid().equals(p.getFid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 显示已被删除的商品列表
     */
    private void showClearProductDialog() {
        // Built once and not cancelable, so the user must confirm; under SaleBillingActivity the
        // listener restores the page with true, under SaleBillingPortraitActivity the cart is
        // cleared here.
        if (mClearProductDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.sale_select_product_change));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (getActivity() instanceof SaleBillingActivity) {
                        if (mOnProductClickListener != null) {
                            mOnProductClickListener.onRestorePage(true);
                        }
                    } else if (getActivity() instanceof SaleBillingPortraitActivity) {
                        clearData();
                    }
                }
            });
            mClearProductDialog = builder.create();
        }
        mClearProductDialog.show();
    }

    /**
     * An index at or beyond the size is ignored; a removal recomputes with rate-based totals.
     */
    public void delete(int index) {
        if (!isAdded()) {
            return;
        }
        if (mInventrySaList != null && mInventrySaList.size() > index) {
            mInventrySaList.remove(index);
            onProductListChange(true, true);
        }
    }

    /**
     * Replaces the line at index with the edited data; the recompute is rate-based, so the bill
     * discount amount is derived again from the current rate.
     */
    public void save(int index, InventrySa data, boolean animToZero) {
        if (!isAdded()) {
            return;
        }
        if (mInventrySaList != null && data != null && mInventrySaList.size() > index) {
            mInventrySaList.set(index, data);
            onProductListChange(true, animToZero);
        }
    }

    /**
     * 点击添加 重复生搜索会员信息
     *
     * @param data
     */
    private void reloadMemberRetail(final Member data) {
        // A null member clears the selection with a toast. Otherwise the member is fetched by id;
        // isReloadingMember and the spinner are on during the request, and both the success and
        // failure paths turn them off.
        if (data == null) {
            showToast(getString(R.string.sale_member_loading_error));
            clearSelect(true);
            return;
        }
        mSaleMemberRetailRBiz.findPosMember(data.getId(), new JsonResponseHandler() {

            @Override
            public void onSuccess(Object response) {
                parseMemberResult((JSONObject) response);
            }

            @Override
            public void onStart() {
                super.onStart();
                isReloadingMember = true;
                pbMember.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Request request, Exception error) {
                showToast(getString(R.string.sale_member_loading_error));
                clearSelect(true);

                isReloadingMember = false;
                pbMember.setVisibility(View.GONE);
            }

            public void parseMemberResult(JSONObject jsonObj) {
                RetailResponse response = MemberHelper.parseMemberResponse(jsonObj);
                // Only a successful response with a non-null member binds it: balance points and
                // amount are shown, the contact flag is cleared, the member goes into the session
                // and promotions are reset or totals recomputed. Any other outcome clears the
                // selection like a failure.
                if (response.isSuccess()) {
                    final Member member = (Member) response.getData();
                    if (member != null) {
                        // 积分和余额
                        String balPoints = PointConverter.toWholeAmount(member.getBalpoints());
                        String balAmount = BigDecimalUtils.formatAmount(DecimalUtils.parseDecimal(member.getBalamt()));
                        textMemberPoint.setText(getString(R.string.sale_member_remain_point_and_point, balPoints));
                        textMemberBalance.setText(getString(R.string.sale_member_remain_point_and_balance, balAmount));
                        mCurrentSelectContack = false;
                        SaleSession.getInstance().setMember(member);
                        if (mOnProductClickListener != null) {
                            mOnProductClickListener.onMemberRetailSelect();
                        }
                        if (!reSetSelectedProductList()) {
                            onProductListChange(true, true);
                        }
                        isReloadingMember = false;
                        pbMember.setVisibility(View.GONE);
                        return;
                    }
                }
                showToast(getString(R.string.sale_member_loading_error));
                clearSelect(true);
                isReloadingMember = false;
                pbMember.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onDiscountSave(BigDecimal disRate, BigDecimal disAmount) {
        // An invalid rate changes nothing and shows an error toast. Otherwise a positive discount
        // amount takes precedence and the rate is derived from it, so 200 with 30 off shows 85
        // percent; a zero or null amount lets the rate drive the totals.
        if (PriceCalculator.isValidRate(disRate)) {
            this.mDisRate = disRate;
            this.mDiscount = disAmount;
            if (mDiscount != null && mDiscount.compareTo(BigDecimal.ZERO) > 0)
                onProductListChange(false, true);
            else
                onProductListChange(true, true);

            textDisrate.setText(getString(R.string.sale_discount_bill_data, BigDecimalUtils.formatDecimal(mDisRate), "%"));

            if (mOnProductClickListener != null) {
                mOnProductClickListener.onDiscountSave();
            }
        } else {
            showToast(R.string.error_input);
        }
    }

    @Override
    public void onMemberSelect(Contack contack) {
        // A null contact clears the selection. The contact is stored before the recompute because
        // onProductListChange reads the current contact for points, and missing points are set to
        // zero on the contact itself.
        if (contack == null) {
            clearSelect(true);
        } else {
            //设置选择的客户
            SaleSession.getInstance().setCurrentContact(contack);
            onProductListChange(true, true);
            layoutSelectBtn.setVisibility(View.GONE);
            layoutMemberDetail.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(contack.getName())) {
                textMemberName.setText(contack.getName());
            } else {
                textMemberName.setText(contack.getPhone());
            }
            textMemberPoint.setVisibility(View.VISIBLE);
            textMemberBalance.setVisibility(View.GONE);
            textMemberPointNow.setVisibility(View.VISIBLE);
            if (contack.getPoints() == null) {
                contack.setPoints(0d);
            }
            textMemberPoint.setText(getString(R.string.sale_member_remain_point_and_point, ParseUtils.safeToString(contack.getPoints())));
            if (mOnProductClickListener != null) {
                mOnProductClickListener.onMemberSelect();
            }
        }
    }

    @Override
    public void onMemberRetailSelect(int searchType,Member member) {
        // A member without a mobile number clears the selection. A local unuploaded bill for the
        // same phone blocks the choice and leaves the previous selection on screen. Placeholder
        // texts are set before reloadMemberRetail fills them from the server; searchType is not
        // used here.
        if (member == null || TextUtils.isEmpty(member.getMobile())) {
            clearSelect(true);
            return;
        }
        //判断当前手机号是否存在未上传善的销售单
        if (mInvSaBiz.hasMemberPhone(member.getMobile())) {
            showToast(getString(R.string.sale_member_has_not_upload_bill));
            return;
        }
        layoutSelectBtn.setVisibility(View.GONE);
        layoutMemberDetail.setVisibility(View.VISIBLE);
        StringBuffer nameAndPhone = new StringBuffer();
        nameAndPhone.append(member.getMobile());
        if (!TextUtils.isEmpty(member.getName())) {
            nameAndPhone.append("  ").append(member.getName());
        }
        textMemberName.setText(nameAndPhone.toString());
        textMemberPoint.setVisibility(View.VISIBLE);
        textMemberBalance.setVisibility(View.VISIBLE);
        textMemberPointNow.setVisibility(View.VISIBLE);
        textMemberPoint.setText(getString(R.string.sale_member_remain_point_and_point, ""));
        textMemberBalance.setText(getString(R.string.sale_member_remain_point_and_balance, ""));
        textMemberPointNow.setText(getString(R.string.sale_member_remain_point_now_and_point, "0"));
        reloadMemberRetail(member);
    }

    @Override
    public void onSalesmanSelect(Staff staff) {
        // A null staff clears the salesman with force, so restored bills without a salesman never
        // hit the guards.
        if (staff == null) {
            clearSalesman(true);
        } else {
            SaleSession.getInstance().setSalesStaff(staff);
            textSelectSalesman.setText(getString(R.string.sale_click_select_salesman_name, staff.getName()));
            ibClearSalesman.setVisibility(View.VISIBLE);
            if (mOnProductClickListener != null) {
                mOnProductClickListener.onSalesmanSelect();
            }
        }
    }

    @Override
    public void onContackSelect(Contack contack) {
        // Binds the contact as the selected contact, hides points and balance and marks the
        // binding as a contact for the exchange button. Unlike onMemberSelect, totals are
        // recomputed only when reSetSelectedProductList strips something.
        if (contack == null) {
            clearSelect(true);
        } else {
            //设置选择的客户
            mCurrentSelectContack = true;
            SaleSession.getInstance().setSelectedContact(contack);
            layoutSelectBtn.setVisibility(View.GONE);
            layoutMemberDetail.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(contack.getName())) {
                textMemberName.setText(contack.getName());
            } else {
                textMemberName.setText(contack.getPhone());
            }

            textMemberPoint.setVisibility(View.GONE);
            textMemberBalance.setVisibility(View.GONE);
            textMemberPointNow.setVisibility(View.GONE);
            textMemberPoint.setText("");
            textMemberBalance.setText("");
            textMemberPointNow.setText("");
            if (mOnProductClickListener != null) {
                mOnProductClickListener.onContackSelect();
            }

            reSetSelectedProductList();
        }
    }

    /**
     * 当在挂单取单，选择会员， 清空会员时  检查 商品列表中是否有参与活动的商品，值不变的
     * 那种  参加单品活动的情况，如存在将活动相关数据清除
     */
    private boolean reSetSelectedProductList() {
        // Returns true when promotion data was removed, after resetting the rate to 100 and
        // recomputing; on false the caller must recompute itself.
        if (PromotionUtils.removeGiftsAndReset(getProductList())) {
            mDisRate = AppConstants.HUNDRED;
            onProductListChange(true, true);
            return true;
        }
        return false;
    }

    /**
     * Every callback is null-checked, so the fragment runs without a listener, though settle and
     * item taps then do nothing.
     */
    public void setOnProductClickListener(OnProductClickListener onProductClickListener) {
        this.mOnProductClickListener = onProductClickListener;
    }

    /**
     * 交易活动预览接口数据
     */
    public boolean postBillToPromotion() {
        // Returns false without a request on the settlement screen, for returns and outside trial
        // builds; otherwise it starts an asynchronous preview against the current receivable and
        // cart and returns true at once.
        if (isShowSettleAccountFragment() || isReturn() || isSourceReturn()) {
            return false;
        }
        if (!YSApplication.isTrialBuild()) {
            return false;
        }
        // 调用接口判断是否满足活动条件
        //预览数据
        mInvPromotionRBiz.previewPromotion(mReceivable, getProductList(), new PromotionResponseHandler(getProductList()) {
            @Override
            public void onStart() {
                showSingleDialog("正在加载促销数据...");
            }

            @Override
            public void onFailure(Request request, Exception error) {
                // A null request with a YSException carrying a message shows that message;
                // anything else shows the network error. Both use the UI-thread toast helper.
                if (request == null && error instanceof YSException && !TextUtils.isEmpty(error.getMessage())) {
                    showToastOnUiThread(error.getMessage());
                } else {
                    //网络访问异常
                    showToastOnUiThread(R.string.error_network);
                }
            }

            @Override
            public void onPromotionApplied(ResponsePromotionEntry promotionAmount, List<InventrySa> inventrySaList) {
                // An empty returned list keeps the current cart. A positive server discount drives
                // the amount-based recompute; otherwise the discount resets to zero and the rate
                // drives the totals.
                if (inventrySaList.size() > 0) {
                    mInventrySaList.clear();
                    mInventrySaList.addAll(inventrySaList);
                }
                if (promotionAmount.discountamount.compareTo(BigDecimal.ZERO) > 0) {
                    mDiscount = promotionAmount.discountamount;
                    onProductListChange(false, true);
                } else {
                    mDiscount = BigDecimal.ZERO;
                    onProductListChange(true, true);
                }

            }

            @Override
            public void onPromotionCleared() {
                onProductListChange(true, true);
            }

            @Override
            public void onFinish() {
                // The loading dialog closes and the host is told the promotion step ended, on
                // success and failure alike.
                closeSingleDialog();
                if (mOnProductClickListener != null) {
                    mOnProductClickListener.onPromotionFinish();
                }
            }
        });
        return true;
    }

    /**
     * Reports whatever the cart holds at call time, including lines changed by the preview.
     */
    public void postPromotionResult() {
        mInvPromotionRBiz.reportPromotionResult(getProductList());
    }

    /**
     * ProductSelectedFragment和SaleBillingActivity
     * 传递点击的信息
     * <p>
     * 重置
     * 添加的客户
     * 删除客户
     * 添加营业员
     * 清空营业员
     * 添加商品
     * 更改优惠
     * 点击搁单的时候
     * 点击商品操作
     * 还原挂单时新增
     * 活动结束返回
     */
    public interface OnProductClickListener {
        /**
         * Receives true only from the deleted-product dialog under SaleBillingActivity; clearing,
         * holding and restoring pass false.
         */
        void onRestorePage(boolean resetProductList);

        void onMemberSelect();

        void onMemberRetailSelect();

        void onSalesmanSelect();

        void onContackSelect();

        /**
         * Gets the live line, its first-tap snapshot from srcInventrySaHashmap and its cart index,
         * which save and delete expect back.
         */
        void onProductClick(InventrySa inventrySa, InventrySa srcInventrySa, int position);

        void onDiscountSave();

        //一旦有数据然后点击搁单的时候...
        void onBeforeHoldBill();

        /**
         * Called at the end of every recompute with the total quantity, the shared ProductData and
         * the animaToZero flag.
         */
        void onProductListChange(BigDecimal totalNum, ProductData productData, boolean reset);

        /**
         * Reached only when not paying and no member reload or points calculation is pending.
         */
        void onSettAcctClick();

        //促销返回
        void onPromotionFinish();
    }

}
