/*
 * Toggles the process-wide static Logger.level between Log.VERBOSE and Log.ERROR from one button
 * whose label shows the current state. setDefaultValues sets the label when the screen opens, and
 * onClick changes the level and label together.
 */
package com.dornemex.youshang.android.scm.ui.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class LogLevelSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    Button btnLogLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_level);
        initView();
        setDefaultValues();
    }

    @Override
    protected void initView() {
        super.initView();
        btnLogLevel = (Button) findViewById(R.id.btnLogLevel);
        btnLogLevel.setOnClickListener(this);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // Any level other than VERBOSE, for example DEBUG, is shown with the closed label.
        if (Logger.level == Log.VERBOSE) {
            btnLogLevel.setText(getString(R.string.log_level_open));
        } else {
            btnLogLevel.setText(getString(R.string.log_level_close));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogLevel:
                // Only VERBOSE counts as open, so a click moves any other level to VERBOSE and
                // moves VERBOSE straight to ERROR, skipping the levels between.
                if (Logger.level == Log.VERBOSE) {
                    Logger.level = Log.ERROR;
                    btnLogLevel.setText(getString(R.string.log_level_close));
                } else {
                    Logger.level = Log.VERBOSE;
                    btnLogLevel.setText(getString(R.string.log_level_open));
                }
                break;
            default:
                break;
        }
    }
}
