/*
 * Page that presents the full version and sends the user on to purchase it. onCreate sets the
 * layout first, because initView looks up the buy button in it. bindEvents then attaches the click
 * handler, and setDefaultValues sets the title.
 */
package com.dornemex.youshang.android.scm.ui.global;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;

/**
 * 查看正式版功能
 */
public class ViewProVersionActivity extends BaseListOrmLiteActivity {
    private static final String TAG = ViewProVersionActivity.class.getSimpleName();

    private Button btn_buy_immediately;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pro_version);
        initBiz();
        initView();
        bindEvents();
        setDefaultValues();
    }


    private void initBiz() {
    }

    @Override
    protected void initView() {
        btn_buy_immediately = (Button) findViewById(R.id.btn_buy_immediately);
    }

    @Override
    protected void bindEvents() {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_buy_immediately:
                        // Opens BuyActivity and finishes this page, so going back from the
                        // purchase screen does not return here.
                        Intent intent = new Intent(getContext(), BuyActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }

            }
        };
        //立即购买正式版
        btn_buy_immediately.setOnClickListener(onClickListener);
    }

    @Override
    protected void setDefaultValues() {
        setTitle("查看正式版");

    }
}
