package com.dornemex.youshang.android.scm.ui.pay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

/**
 * 购买付款页（由 BuyActivity 打开）。付款交给应用商店完成，本页自身不开通任何服务：
 * 没有可处理付款的商店时只提示未付款，服务保持原状，仍由到期检查决定。
 */
public class PayActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView tvPayTip;
    private Button btnPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
        setDefaultValues();
        bindEvents();
    }

    @Override
    protected void initView() {
        tvPayTip = (TextView) findViewById(R.id.tv_pay_tip);
        btnPay = (Button) findViewById(R.id.btn_pay);
    }

    @Override
    protected void setDefaultValues() {
        setActionBarTitle("付款");
        tvPayTip.setText(YSApplication.getAppName() + "：请在应用商店完成付款，付款到账后服务自动开通。");
    }

    @Override
    protected void bindEvents() {
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pay) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store can take the payment: nothing was paid, so nothing changes.
                tvPayTip.setText("未完成付款：没有可用的付款渠道，服务未开通。");
                showToast("未付款");
            }
        }
    }
}
