/*
 * Detail screen for one capital bill that registers itself with YSApplication on create and
 * unregisters on destroy. onCreate runs initView, which sets the activity_capital_detail layout
 * and keeps the bill number, date, customer, total, remark and two account layout views in fields.
 * It then runs setDefaultValues and bindEvents, which only call the superclass.
 */
package com.dornemex.youshang.android.scm.ui.capital;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

/**
 * 资金帐明细
 *
 */
public class CapitalDetailActivity extends BaseFragmentOrmLiteActivity {
	private  TextView   billNoTxv;//	单据编号
	private TextView dateTxv ;//单据日期
	private TextView customerTxv;//客户
	private TextView                	capitalTxv;//交易总额
	private TextView                	remarkTxv;//备注
	private LinearLayout				acctListLnlyt;//可选账户
	private LinearLayout            	acctLnlyt;//要添加账户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, which runs before super.onDestroy so the
		// application's list drops this screen.
		YSApplication.addActivity(this);
		initView();
		setDefaultValues();
		bindEvents();
	}

	@Override
	protected void onActionBarBackClick() {
		super.onActionBarBackClick();
	}

	@Override
	protected void initView() {
		super.initView();
		// setContentView must come before the findViewById calls below; otherwise they find no
		// views and every field stays null.
		setContentView(R.layout.activity_capital_detail);
		billNoTxv = (TextView) findViewById(R.id.capital_bill_detail_billno_txv);
		dateTxv = (TextView) findViewById(R.id.capital_bill_detail_date_txv);
		customerTxv = (TextView) findViewById(R.id.capital_bill_detail_customer_txv);
		capitalTxv =(TextView)findViewById(R.id.capital_bill_detail_totalamount_txv);
		remarkTxv =(TextView)findViewById(R.id.capital_bill_detail_remark_edt);
		acctListLnlyt = (LinearLayout)findViewById(R.id.capital_bill_detail_acct_list_lnlyt);
		acctLnlyt = (LinearLayout)findViewById(R.id.capital_bill_detail_acctseled_lnlyt);
	}

	@Override
	protected void setDefaultValues() {
		super.setDefaultValues();
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
	}

	@Override
	protected void onDestroy() {
		YSApplication.removeActivity(CapitalDetailActivity.this);
		super.onDestroy();
	}


}
