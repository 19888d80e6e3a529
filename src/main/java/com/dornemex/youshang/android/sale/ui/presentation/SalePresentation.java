/*
 * Drives a customer-facing second display during checkout. onCreate sets the layout, creates the
 * sale-line adapter and the payment view list, then finds the views, marks cash as the selected
 * payment method, and shows the store name. Callers then update the display through
 * showProductData, which fills the line list, totals and member details, and showSettleData, which
 * moves the payment highlight and shows the paid amount, change and an optional QR code. Both
 * methods accept null and then show a freshly constructed data object. The payment highlight
 * depends on payViews holding three views per method in a fixed order.
 */
package com.dornemex.youshang.android.sale.ui.presentation;

import android.annotation.TargetApi;
import android.app.Presentation;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.display.ProductData;
import com.dornemex.youshang.android.sale.model.display.SettAcctData;
import com.dornemex.youshang.android.sale.ui.billing.adapter.ProductSelectedAdapter;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.model.contack.Contack;

import java.util.ArrayList;
import java.util.List;

/**
 * Presentation was added in API 17 (JELLY_BEAN_MR1), so the class is marked for that level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class SalePresentation extends Presentation {

    // 商品信息
    private ProductSelectedAdapter productAdapter;
    //门店名称
    private TextView title;
    // 总数量
    private TextView totalNum;
    // 总金额
    private TextView totalPrice;
    // 优惠金额
    private TextView discount;
    // 应收金额
    private TextView receivable;

    /**
     * Scrolled to the newest sale line on each product update.
     */
    private RecyclerView productList;
    // 应收总金额
    private TextView receivableTag;
    // 会员
    private TextView memberName;
    // 剩余积分
    private TextView memberPoint;
    // 积分
    private TextView memberPointNow;
    // 优惠模块
    private LinearLayout discountLayout;
    // 折扣率
    private TextView disRate;
    // 收款
    private TextView receipt;
    // 支付方式 - 现金
    private TextView payCash;
    // 支付方式 - 银行卡
    private TextView payBank;
    // 支付方式 - 微信
    private TextView payWechat;
    // 支付方式 - 支付宝
    private TextView payAlipay;
    // 支付方式 - 现金
    private ImageView payCashIcon;
    // 支付方式 - 银行卡
    private ImageView payBankIcon;
    // 支付方式 - 微信
    private ImageView payWechatIcon;
    // 支付方式 - 支付宝
    private ImageView payAlipayIcon;
    // 支付类型 - 现金
    private LinearLayout payCashLayout;
    // 支付类型 - 银行卡
    private LinearLayout payBankLayout;
    // 支付类型 - 微信
    private LinearLayout payWechatLayout;
    // 支付类型 - 支付宝
    private LinearLayout payAlipayLayout;
    // 实收金额
    private TextView actualAmount;
    // 找零
    private TextView changeAmount;
    // 支付二维码
    private ImageView qrcodeImage;
    // 扫码提示
    private TextView tipScan;

    // 支付类型选择标识
    private List<View> payViews;

    /**
     * The caller picks the secondary display on which this presentation appears.
     */
    public SalePresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_sale_billing);
        // initData must run first because initViews attaches the adapter and fills payViews.
        initData();
        initViews();
    }

    private void initData() {
        productAdapter = new ProductSelectedAdapter();
        payViews = new ArrayList<>();
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.text_title);
        totalNum = (TextView) findViewById(R.id.text_total_num);
        totalPrice = (TextView) findViewById(R.id.text_total_price);
        discount = (TextView) findViewById(R.id.text_discount);
        receivable = (TextView) findViewById(R.id.text_receivable);
        productList = (RecyclerView) findViewById(R.id.recycler_product);

        receivableTag = (TextView) findViewById(R.id.text_receivable_tag);
        memberName = (TextView) findViewById(R.id.text_member_name);
        memberPoint = (TextView) findViewById(R.id.text_member_point);
        memberPointNow = (TextView) findViewById(R.id.text_member_point_now);
        discountLayout = (LinearLayout) findViewById(R.id.layout_discount);
        disRate = (TextView) findViewById(R.id.text_disrate);
        receipt = (TextView) findViewById(R.id.text_receipt);

        payCash = (TextView) findViewById(R.id.txt_pay_cash);
        payBank = (TextView) findViewById(R.id.txt_pay_bank);
        payWechat = (TextView) findViewById(R.id.txt_pay_wechat);
        payAlipay = (TextView) findViewById(R.id.txt_pay_alipay);

        payCashIcon = (ImageView) findViewById(R.id.img_pay_cash);
        payBankIcon = (ImageView) findViewById(R.id.img_pay_bank);
        payWechatIcon = (ImageView) findViewById(R.id.img_pay_wechat);
        payAlipayIcon = (ImageView) findViewById(R.id.img_pay_alipay);

        payCashLayout = (LinearLayout) findViewById(R.id.ll_pay_cash);
        payBankLayout = (LinearLayout) findViewById(R.id.ll_pay_bank);
        payWechatLayout = (LinearLayout) findViewById(R.id.ll_pay_wechat);
        payAlipayLayout = (LinearLayout) findViewById(R.id.ll_pay_alipay);

        actualAmount = (TextView) findViewById(R.id.text_actual);
        changeAmount = (TextView) findViewById(R.id.text_change);

        qrcodeImage = (ImageView) findViewById(R.id.image_qrcode);
        tipScan = (TextView) findViewById(R.id.text_tip_scan);

        productList.setAdapter(productAdapter);
        productList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The order sets the indices: cash 0, bank 1, WeChat 2, Alipay 3, each taking three slots
        // (text, icon, layout). showSettleData reads them at index × 3 + 0..2.
        payViews.add(payCash);
        payViews.add(payCashIcon);
        payViews.add(payCashLayout);
        payViews.add(payBank);
        payViews.add(payBankIcon);
        payViews.add(payBankLayout);
        payViews.add(payWechat);
        payViews.add(payWechatIcon);
        payViews.add(payWechatLayout);
        payViews.add(payAlipay);
        payViews.add(payAlipayIcon);
        payViews.add(payAlipayLayout);

        // Cash starts highlighted. showSettleData clears the views at lastIndexPay, so the
        // caller's first lastIndexPay must point at the method shown as selected here.
        payCash.setSelected(true);
        payCashIcon.setSelected(true);
        payCashLayout.setSelected(true);

        showStoreName();
    }

    /**
     * 显示门店名称
     */
    public void showStoreName() {
        // Public so that callers can refresh the store name after creation.
        title.setText(YSApplication.getFdbName());
    }

    /**
     * 更新商品数据
     */
    public void showProductData(ProductData data) {
        if (data == null) {
            data = new ProductData();
        }
        // The adapter receives the list from the data object; a null data argument shows a fresh
        // ProductData instead.
        productAdapter.setItems(data.inventrySaList);
        // A null list scrolls to 0; otherwise the view scrolls to the last line, e.g. five lines
        // scroll to position 4.
        productList.scrollToPosition(data.inventrySaList == null ? 0 : data.inventrySaList.size() - 1);

        totalNum.setText(data.totalNum);
        totalPrice.setText(data.totalAmount);
        discount.setText(data.discount);
        receivable.setText(data.receivable);

        // The receipt field repeats the receivable amount.
        receipt.setText(data.receivable);
        disRate.setText(data.disRate);

        // Member details come from the current sale session; with no contact, the view shows the
        // default member label and blank points.
        Contack contack = SaleSession.getInstance().getCurrentContact();
        if (contack != null) {
            memberName.setText(contack.getName());
            memberPoint.setText(ParseUtils.safeToString(contack.getPoints()));
            memberPointNow.setText(data.nowPoint);
        } else {
            memberName.setText(getContext().getString(R.string.sale_default_member));
            memberPoint.setText("");
            memberPointNow.setText("");
        }
    }

    /**
     * 更新支付数据
     */
    public void showSettleData(SettAcctData data) {
        if (data == null) {
            data = new SettAcctData();
        }

        // 每种支付方式占三个视图：文字、图标、布局
        if (data.indexPay != data.lastIndexPay) {
            // This runs only when the index changes; with equal indices, the deselect would undo
            // the select. For example, indexPay 2 and lastIndexPay 0 select slots 6–8 (WeChat) and
            // clear slots 0–2 (cash).
            for (int i = 0; i <= 2; i++) {
                payViews.get(data.indexPay * 3 + i).setSelected(true);
                payViews.get(data.lastIndexPay * 3 + i).setSelected(false);
            }
            // The new index is written back into the caller's data object; the presentation keeps
            // no copy, so the caller must carry it into the next call.
            data.lastIndexPay = data.indexPay;
        }

        actualAmount.setText(data.actualAmount);
        changeAmount.setText(data.changeAmount);

        // The bitmap is set even when null, so an earlier QR code is cleared; the scan tip shows
        // only while a code is present.
        qrcodeImage.setImageBitmap(data.qrcodeBitmap);
        if (data.qrcodeBitmap != null) {
            tipScan.setVisibility(View.VISIBLE);
        } else {
            tipScan.setVisibility(View.GONE);
        }
    }
}
