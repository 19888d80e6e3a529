/*
 * Lets the user pick a bill-state filter and returns it to the calling screen. The caller passes
 * an int under "extra_action", and setDefaultValues uses it together with the bill-check setting
 * to choose which options appear and how the three progress options are labelled. Each option
 * click puts a string code under BILL_STATE, sets RESULT_OK and finishes. onCreate must run
 * initView before bindEvents and setDefaultValues, since both use the views that initView looks
 * up.
 */
package com.dornemex.youshang.android.scm.ui.invpo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

public class BillStateActivity extends BaseFragmentOrmLiteActivity implements View.OnClickListener {

    /**
     * Key of the result extra. Its string codes are: "0" unchecked, "1" checked, "2" all, "3" to
     * "5" the three order progress states, "6" closed and "7" return.
     */
    public static final String BILL_STATE="billState";
    private LinearLayout ll_bill_all;
    private LinearLayout ll_bill_checked;
    private LinearLayout ll_bill_un_check;
    private LinearLayout ll_bill_order_return;
    private LinearLayout ll_bill_order_state1;
    private LinearLayout ll_bill_order_state2;
    private LinearLayout ll_bill_order_state3;
    private LinearLayout ll_bill_order_closed;
    private TextView tv_bill_order_state1;
    private TextView tv_bill_order_state2;
    private TextView tv_bill_order_state3;
    /**
     * Action code sent by the caller, read in setDefaultValues. Only 2 and 4 change the option
     * layout.
     */
    private int exterAction;
    /**
     * Whether bills must be checked. It is read from the global config in setDefaultValues and
     * decides whether the unchecked option stays for order actions.
     */
    private boolean mIsOpenCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_state);
        initView();
        bindEvents();
        setDefaultValues();
    }

    @Override
    protected void initView() {
        super.initView();
        ll_bill_all= (LinearLayout) findView(R.id.ll_bill_all);
        ll_bill_checked= (LinearLayout)findView(R.id.ll_bill_checked);
        ll_bill_un_check= (LinearLayout) findView(R.id.ll_bill_un_check);
        ll_bill_order_state1 = (LinearLayout) findView(R.id.ll_bill_order_state1);
        ll_bill_order_state2 = (LinearLayout) findView(R.id.ll_bill_order_state2);
        ll_bill_order_state3 = (LinearLayout) findView(R.id.ll_bill_order_state3);
        ll_bill_order_closed= (LinearLayout) findView(R.id.ll_bill_order_closed);
        ll_bill_order_return = (LinearLayout) findView(R.id.ll_bill_order_return);
        tv_bill_order_state1=(TextView)findView(R.id.tv_bill_order_state1);
        tv_bill_order_state2=(TextView) findView(R.id.tv_bill_order_state2);
        tv_bill_order_state3=(TextView) findView(R.id.tv_bill_order_state3);

        setActionBarTitle("选择单据状态");
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        ll_bill_all.setOnClickListener(this);
        ll_bill_checked.setOnClickListener(this);
        ll_bill_un_check.setOnClickListener(this);
        ll_bill_order_state1.setOnClickListener(this);
        ll_bill_order_state2.setOnClickListener(this);
        ll_bill_order_state3.setOnClickListener(this);
        ll_bill_order_closed.setOnClickListener(this);
        ll_bill_order_return.setOnClickListener(this);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // When the extra is missing, the default is Activity.RESULT_CANCELED, which is 0. That
        // matches neither order case, so no visibility is changed.
        exterAction = getIntent().getIntExtra("extra_action", Activity.RESULT_CANCELED);
        mIsOpenCheck = BusinessConfig.getInstance().isBillRequiredCheck();

        // 2: sale order, 4: purchase order
        if(exterAction == 2||exterAction == 4){
            ll_bill_order_closed.setVisibility(View.VISIBLE);
            ll_bill_order_state1.setVisibility(View.VISIBLE);
            ll_bill_order_state2.setVisibility(View.VISIBLE);
            ll_bill_order_state3.setVisibility(View.VISIBLE);
            ll_bill_order_return.setVisibility(View.VISIBLE);

            ll_bill_checked.setVisibility(View.GONE);
            if (!mIsOpenCheck) {
                ll_bill_un_check.setVisibility(View.GONE);
            }
            // Action 2 labels the three states with put-out strings, and action 4 with put-in
            // strings. Either way they return codes "3", "4" and "5".
            if(exterAction == 2) {
                tv_bill_order_state1.setText(getString(R.string.bill_order_no_put_out));
                tv_bill_order_state2.setText(getString(R.string.bill_order_part_put_out));
                tv_bill_order_state3.setText(getString(R.string.bill_order_all_put_out));
            }else{
                tv_bill_order_state1.setText(getString(R.string.bill_order_no_put_in));
                tv_bill_order_state2.setText(getString(R.string.bill_order_part_put_in));
                tv_bill_order_state3.setText(getString(R.string.bill_order_all_put_in));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch builds a fresh Intent holding one code, sets RESULT_OK and finishes. A view
        // id not listed does nothing and leaves the screen open.
        switch (view.getId()){
            case R.id.ll_bill_all:
                Intent intent=new Intent();
                intent.putExtra(BILL_STATE, "2");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.ll_bill_checked:
                Intent intent1=new Intent();
                intent1.putExtra(BILL_STATE, "1");
                setResult(RESULT_OK, intent1);
                finish();
                break;
            case R.id.ll_bill_order_state1:
                Intent intent3=new Intent();
                intent3.putExtra(BILL_STATE, "3");
                setResult(RESULT_OK, intent3);
                finish();
                break;
            case R.id.ll_bill_order_state2:
                Intent intent4=new Intent();
                intent4.putExtra(BILL_STATE, "4");
                setResult(RESULT_OK, intent4);
                finish();
                break;
            case R.id.ll_bill_order_state3:
                Intent intent5=new Intent();
                intent5.putExtra(BILL_STATE, "5");
                setResult(RESULT_OK, intent5);
                finish();
                break;
            case R.id.ll_bill_order_closed:
                Intent intent6=new Intent();
                intent6.putExtra(BILL_STATE, "6");
                setResult(RESULT_OK, intent6);
                finish();
                break;
            // The unchecked option returns "0". For order actions it is reachable only when bill
            // checking is required.
            case R.id.ll_bill_un_check:
                Intent intent7=new Intent();
                intent7.putExtra(BILL_STATE, "0");
                setResult(RESULT_OK, intent7);
                finish();
                break;
            // The return option returns "7". It is made visible only for order actions.
            case R.id.ll_bill_order_return:
                Intent intent8=new Intent();
                intent8.putExtra(BILL_STATE, "7");
                setResult(RESULT_OK, intent8);
                finish();
                break;
        }
    }
}
