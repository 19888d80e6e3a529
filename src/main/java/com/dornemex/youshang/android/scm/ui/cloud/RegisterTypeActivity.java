/*
 * Lets the user pick one of two registration types and opens RegistActivity with the matching
 * register_type extra, "12" for the rl_bsc row and "16" for rl_std. On RESULT_OK it passes that
 * result and its data back to its own caller and closes. Any other result leaves this screen open
 * for another choice.
 */
package com.dornemex.youshang.android.scm.ui.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

/**
 * 注册类型的选择
 */
public class RegisterTypeActivity extends BaseFragmentOrmLiteActivity {
    private final static String TAG = RegisterTypeActivity.class.getSimpleName();

    /**
     * Request code for RegistActivity; onActivityResult acts only on this code.
     */
    private final static int REQUEST_REGIST = 9012;
    private RelativeLayout rl_bsc, rl_std;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_type);
        initView();
        // bindEvents needs the rows found in initView, and setDefaultValues is empty, so running
        // it last changes nothing.
        bindEvents();
        setDefaultValues();
    }

    @Override
    protected void initView() {
        rl_bsc = (RelativeLayout) findViewById(R.id.rl_bsc);
        rl_std = (RelativeLayout) findViewById(R.id.rl_std);
    }

    @Override
    protected void bindEvents() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_bsc:
                        Intent basicIntent = new Intent(getBaseContext(), RegistActivity.class);
                        basicIntent.putExtra("register_type", "12");
                        // Started for a result so that a finished registration can close this
                        // screen too.
                        startActivityForResult(basicIntent, REQUEST_REGIST);
                        break;
                    case R.id.rl_std:
                        Intent standardIntent = new Intent(getBaseContext(), RegistActivity.class);
                        standardIntent.putExtra("register_type", "16");
                        startActivityForResult(standardIntent, REQUEST_REGIST);
                        break;
                }
            }
        };
        rl_bsc.setOnClickListener(listener);
        rl_std.setOnClickListener(listener);
    }

    @Override
    protected void setDefaultValues() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REGIST:
                    // data may be null: RegistActivity's sale path finishes with no Intent, and
                    // its ERP path adds a userName extra.
                    setResult(RESULT_OK, data);
                    finish();
                    break;

                default:
                    break;
            }

        }
    }
}
