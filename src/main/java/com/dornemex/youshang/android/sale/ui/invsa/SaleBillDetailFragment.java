/*
 * Shows one sale bill (customer, number, discount rate, totals, line entries and settlement
 * accounts) and prints a receipt for it. A bill arrives through setData, or from the SALE_INVSA
 * argument on non-tablet devices. setData stores it in mInvSa and posts EVENT_PROC_GET_DATA; that
 * handler reloads the bill by id, merges warranties into its entries and posts EVENT_UI_SHOW_DATA,
 * so showDetailData fills the views. The action bar's right button posts EVENT_PROC_PRINT_BILL,
 * which attaches member data to mInvSa according to the build type and hands the receipt to
 * PrintDispatcher. mInvSa is the one piece of state that every step reads or replaces.
 */
package com.dornemex.youshang.android.sale.ui.invsa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member2.MemberHelper;
import com.dornemex.youshang.android.sale.business.member2.MemberRemoteApi;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.retail.RetailResponse;
import com.dornemex.youshang.android.sale.ui.invsa.adapter.InventrySaAdapter;
import com.dornemex.youshang.android.sale.ui.invsa.adapter.SettleEntryAdapter;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.sale.ui.widget.WrapContentGridLayoutManager;
import com.dornemex.youshang.android.sale.ui.widget.WrapContentLinearLayoutManager;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.invsa.SaleInvSaConverter;
import com.dornemex.youshang.android.scm.common.print.PrintDispatcher;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

/**
 * 销售单据详情Fragment
 */
public class SaleBillDetailFragment extends BaseFragment implements CustomActionBar.OnActionBarClickListener {
    /**
     * Codes in the 100 range are sent to the proc handler and handled in procHandlerCallback;
     * EVENT_UI_SHOW_DATA goes to the UI handler and is handled in uiHandlerCallback.
     */
    private static final int EVENT_PROC_GET_DATA = 100;
    private static final int EVENT_PROC_PRINT_BILL = 101;
    private static final int EVENT_UI_SHOW_DATA = 201;
    private static final String TAG = SaleBillDetailFragment.class.getSimpleName();

    private CustomActionBar customActionBar;

    private LinearLayout linearSaleBillDetail;
    private TextView textName;
    private TextView textNum;
    private TextView textDisrate;
    /**
     * Shows the collection label for a normal sale or the return label, chosen in showDetailData
     * from the transaction type.
     */
    private TextView textReceiptTitle;//收款OR退货
    private TextView textReceipt;
    private TextView textTotalPrice;
    private TextView textTotalReceipt;//应收OR应退
    private TextView textTotalNum;
    private TextView textPayType;//实收OR实退
    private RecyclerView recyclerView;
    /**
     * Lists the bill's settlement accounts in a three-column grid, separate from the line-entry
     * list above.
     */
    private RecyclerView accountRecycleView;
    private SettleEntryAdapter saleDetailAccountAdapter;

    private InvSaManager mInvSaBiz;
    private InventrySaManager mInvEntrySaBiz;
    private InventrySaAdapter mSaleDetailAdapter;

    /**
     * The bill currently shown. setData, the reload step, printing and showDetailData all read or
     * replace it, and resetDetailPage sets it to null.
     */
    private InvSa mInvSa;

    public SaleBillDetailFragment() {
    }

    private MemberRemoteApi mSaleMemberRetailRBiz;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs first so the managers exist before setDefaultValues may call setData.
        // initView must run before setDefaultValues too, because setData can reach
        // resetDetailPage, which writes to the views.
        View view = inflater.inflate(R.layout.fragment_sale_detail, container, false);
        initData();
        initView(view);
        bindEvents();
        setDefaultValues();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initData() {
        // The two local managers load the bill and its entries; the remote API is used only when
        // printing in a trial build.
        mInvSaBiz = (InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA);
        mInvEntrySaBiz = (InventrySaManager) BizFactory.getDao(BizFactory.BizType.INVENTRYSA);
        mSaleMemberRetailRBiz = (MemberRemoteApi) BizFactory.getRemote(BizFactory.BizType.SALEMEMBER_RETAIL);

    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        customActionBar = (CustomActionBar) findView(view, R.id.custom_actionbar);
        linearSaleBillDetail = (LinearLayout) findView(view, R.id.linear_sale_bill_detail);
        recyclerView = (RecyclerView) findView(view, R.id.recycler_view);
        textName = (TextView) findView(view, R.id.text_name);
        textNum = (TextView) findView(view, R.id.text_num);
        textDisrate = (TextView) findView(view, R.id.text_disrate);

        textReceiptTitle = (TextView) findView(view, R.id.text_receipt_title);
        textReceipt = (TextView) findView(view, R.id.text_receipt);
        textTotalReceipt = (TextView) findView(view, R.id.text_total_receipt);

        textTotalNum = (TextView) findView(view, R.id.text_total_num);
        textTotalPrice = (TextView) findView(view, R.id.text_total_price);

        textPayType = (TextView) findView(view, R.id.text_pay_type);

        accountRecycleView = (RecyclerView) findView(view, R.id.account_recycler_view);

        mSaleDetailAdapter = new InventrySaAdapter();
        recyclerView.setAdapter(mSaleDetailAdapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

        saleDetailAccountAdapter = new SettleEntryAdapter();
        accountRecycleView.setAdapter(saleDetailAccountAdapter);

        accountRecycleView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 3));


    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // On a tablet the left button is hidden and no argument is read, so the page stays empty
        // until a caller passes a bill to setData. On a phone the bill comes from the SALE_INVSA
        // argument that the hosting activity copies from its intent.
        if (OrientationManager.getInstance().isTablet()) {
            customActionBar.setLeftBtnVisible(false);
        } else {
            customActionBar.setLeftBtnVisible(true);
            if (getArguments() != null) {
                mInvSa = (InvSa) getArguments().getSerializable("SALE_INVSA");
                setData(mInvSa);
            }
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        customActionBar.setOnCustomActionBarClickListener(this);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10010 is handled. RESULT_OK triggers PrintDispatcher.dispatchPrint, a
        // cancel is only logged, and other codes are ignored.
        switch (requestCode) {
            case 10010:
                if (resultCode == BaseFragmentActivity.RESULT_OK) {
                    Logger.debug(TAG, "RESULT_OK");
                    PrintDispatcher.getInstance().dispatchPrint();
                } else if (resultCode == BaseFragmentActivity.RESULT_CANCELED) {
                    Logger.debug(TAG, "RESULT_CANCELED");
                }

                break;
        }
    }

    @Override
    public void onRightClick() {
        // 打印
        getProcHandler().sendEmptyMessage(EVENT_PROC_PRINT_BILL);
    }

    @Override
    public void onBackClick() {
        getActivity().finish();
    }

    /**
     * Entry point for showing a bill. It does nothing while the fragment is not added. A bill with
     * no Contack, or a null bill, clears the page instead of loading it. Only the id of the passed
     * bill matters afterwards, because the reload step replaces mInvSa with the stored copy.
     */
    public void setData(InvSa invSa) {
        if (isAdded()) {
            if (invSa != null && invSa.getContack() != null) {
                this.mInvSa = invSa;

                getProcHandler().sendEmptyMessage(EVENT_PROC_GET_DATA);
            } else {
                resetDetailPage();
            }
        }
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_PROC_GET_DATA:
                try {
                    // The bill is looked up again by id so entries and accounts come from storage,
                    // not from the passed object. If the lookup returns null, the UI message is
                    // still sent and showDetailData skips the update because of its null check. An
                    // exception is printed and no UI message is sent.
                    mInvSa = mInvSaBiz.findBill("id", mInvSa.getId());// 获取销售单
                    if (mInvSa != null) {
                        mInvEntrySaBiz.mergeWarranties(mInvSa.getInvs());
                    }
                    getUiHandler().sendEmptyMessage(EVENT_UI_SHOW_DATA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case EVENT_PROC_PRINT_BILL:
                procPrintBill();
                break;
        }
        return super.procHandlerCallback(msg);
    }


    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_UI_SHOW_DATA:
                showDetailData();
                break;
        }

        return super.uiHandlerCallback(msg);
    }


    /**
     * 处理打印小票
     */
    private void procPrintBill() {
        // The member attached before printing depends on the build type. In a release build the
        // member is the local Contack found by memberId. In a trial build it comes from
        // procSetSaleMemberRetail. If neither build check is true, nothing is printed.
        if (mInvSa != null) {
            try {
                if (YSApplication.isReleaseBuild()) {
                    // 设置销售单的会员对象
                    if (mInvSa.getMemberId() != null) {
                        ContackBiz contackBiz = (ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK);
                        Contack contack = contackBiz.findFirstByField("id", mInvSa.getMemberId());
                        mInvSa.setMember(contack);
                    }
                    PrintDispatcher.getInstance().print((BaseFragmentActivity) getActivity(),
                            ReceiptPrinter.saleBillReceipt(mInvSa), 0);
                } else if (YSApplication.isTrialBuild()) {

                    // 设置零售单的会员对象

                    if (!NetworkUtils.isNetworkConnected(getActivity()) ||
                            TextUtils.isEmpty(mInvSa.getMemberPhone()) || mInvSa.getMemberPhone().equals("0")) {
                        // 没有网的话
                        PrintDispatcher.getInstance().print((BaseFragmentActivity) getActivity(),
                                ReceiptPrinter.saleBillReceipt(mInvSa), 0);
                        return;
                    }

                    procSetSaleMemberRetail();
                }
            } catch (YSException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attaches the member to the bill and then prints. Bills whose dataType is 0 take the member
     * from the local manager by bill id and print right away. Other bills query the remote API by
     * memberId, and every callback path except onStart ends in a print, with or without the
     * member.
     */
    private void procSetSaleMemberRetail() {

        if (mInvSa.getDataType() != null && mInvSa.getDataType().intValue() == 0) {
            com.dornemex.youshang.android.sale.model.memberretail.Member member = mInvSaBiz.getMemberByBillId(mInvSa.getId());
            mInvSa.setMember(member);
            PrintDispatcher.getInstance().print((BaseFragmentActivity) getActivity(),
                    ReceiptPrinter.saleBillReceipt(mInvSa), 0);
        } else {

            mSaleMemberRetailRBiz.findPosMember(
                    ParseUtils.safeToString(mInvSa.getMemberId()), new JsonResponseHandler() {
                        @Override
                        public void onSuccess(Object response) {
                            handleMemberResponse((JSONObject) response);
                        }

                        @Override
                        public void onStart() {
                            // The loading dialog is shown only while the fragment is still added,
                            // because getString needs an attached context.
                            super.onStart();
                            if (isAdded()) {
                                showSingleDialog(
                                        getString(R.string.sale_member_loading));
                            }
                        }

                        @Override
                        public void onFailure(final Request request, final Exception e) {
                            // The dialog is closed before the isAdded check so it cannot stay open
                            // after a failure. The receipt is then printed without the member.
                            closeSingleDialog();
                            if (isAdded()) {
                                showToast(getString(R.string.sale_member_loading_error));
                                PrintDispatcher.getInstance().print((BaseFragmentActivity) getActivity(),
                                        ReceiptPrinter.saleBillReceipt(mInvSa),
                                        0);
                            }
                        }

                        // Parses the reply with MemberHelper. A successful reply with a non-null
                        // Member is set on the bill; a failed reply shows its message. The receipt
                        // prints in both cases.
                        public void handleMemberResponse(JSONObject response) {
                            closeSingleDialog();
                            RetailResponse retailResponse =
                                    MemberHelper.parseMemberResponse(response);
                            if (retailResponse.isSuccess()) {
                                Member member = (Member) retailResponse.getData();
                                if (member != null) {
                                    mInvSa.setMember(member);
                                }
                            } else {
                                showToast(retailResponse.getMsg());
                            }
                            PrintDispatcher.getInstance().print((BaseFragmentActivity) getActivity(),
                                    ReceiptPrinter.saleBillReceipt(mInvSa),
                                    0);
                        }
                    }
            );
        }
    }

    /**
     * 销售单的明细
     */
    private void showDetailData() {
        // Runs only while added and with a loaded bill, so a null result from the reload step
        // leaves the views unchanged.
        if (isAdded() && mInvSa != null) {
            showDetailView();
            textName.setText(SaleInvSaConverter.getCustomerDisplayName(mInvSa));
            String returnSymbol = "";
            // When the transaction type equals this constant, both labels switch to their return
            // wording and the return symbol is appended to the bill number. Any other or null type
            // uses the normal sale wording with no symbol.
            if (mInvSa.getTransType() != null && 150602L == mInvSa.getTransType().longValue()) {//销售退货
                returnSymbol = getContext().getString(R.string.sale_return_symbol);
                textReceiptTitle.setText(getString(R.string.sale_return_));
                textPayType.setText(getString(R.string.sale_total_return_));
            } else {//正常销售
                textReceiptTitle.setText(getString(R.string.customer_should_receive));
                textPayType.setText(getString(R.string.sale_total_received_));
            }

            textNum.setText(mInvSa.getNumber() + returnSymbol);
            textDisrate.setText(BigDecimalUtils.formatQuantity(mInvSa.getDisRate()) + "%");
            // The same amount fills both the receipt field and the total receivable field, while
            // totalAmount goes to the total price field.
            textReceipt.setText(BigDecimalUtils.formatMoney(mInvSa.getAmount()));

            textTotalPrice.setText(BigDecimalUtils.formatMoney(mInvSa.getTotalAmount()));
            textTotalReceipt.setText(BigDecimalUtils.formatMoney(mInvSa.getAmount()));


            // Total quantity is the sum of the non-null entry quantities. For example, entries
            // with quantity 2, null and 3 give 5. With no entries it stays zero.
            BigDecimal totalNum = BigDecimal.ZERO;
            if (mInvSa.getInvs() != null && !mInvSa.getInvs().isEmpty()) {
                for (InventrySa entrySa : mInvSa
                        .getInvs()) {
                    if (entrySa.getQty() != null) {
                        totalNum = totalNum.add(entrySa.getQty());
                    }
                }
            }
            textTotalNum.setText(BigDecimalUtils.formatAmount(totalNum));


            mSaleDetailAdapter.setItems(mInvSa.getInvs());// 加入Adapter中
            saleDetailAccountAdapter.setItems(mInvSa.getAccounts());

        }
    }

    /**
     * Clears the bill, the value fields and both lists, then hides the detail panel. The receipt
     * title and pay type labels keep their last text.
     */
    private void resetDetailPage() {
        mInvSa = null;
        textName.setText("");
        textNum.setText("");
        textDisrate.setText("");
        textReceipt.setText("");


        textTotalPrice.setText("");
        textTotalReceipt.setText("");

        textTotalNum.setText("");


        // The casts to List pick which setItems overload receives null.
        mSaleDetailAdapter.setItems((List<InventrySa>) null);
        saleDetailAccountAdapter.setItems((List) null);
        hideDetailView();
    }

    /**
     * Visibility is set only when it would change, so repeated calls do nothing.
     */
    private void showDetailView() {
        if (linearSaleBillDetail != null) {
            if (linearSaleBillDetail.getVisibility() != View.VISIBLE) {
                linearSaleBillDetail.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideDetailView() {
        if (linearSaleBillDetail != null) {
            if (linearSaleBillDetail.getVisibility() == View.VISIBLE) {
                linearSaleBillDetail.setVisibility(View.GONE);
            }
        }
    }

}
