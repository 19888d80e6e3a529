/*
 * Hosts PrinterSettingFragment in layout_content and passes on the KEY_TRANSTYPE_OUT_BILL extra as
 * its argument, defaulting to false when there is no intent or extra. Leaving through the
 * action-bar home button or the back button saves the fragment's print settings first.
 */
package com.dornemex.youshang.android.scm.ui.print;

import android.os.Bundle;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

/**
 * 类描述：打印设置
 */

public class PrinterSettingActivity extends BaseFragmentOrmLiteActivity {


    public final String TAG = PrinterSettingActivity.class.getSimpleName();

    private PrinterSettingFragment mPrinterSettingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_setting);
        setTitle(getString(R.string.print_setting));
        mPrinterSettingFragment = new PrinterSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_TRANSTYPE_OUT_BILL", getIntent() != null && getIntent()
                .getBooleanExtra("KEY_TRANSTYPE_OUT_BILL", false));
        mPrinterSettingFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, mPrinterSettingFragment).commit();
    }


    @Override
    protected boolean onActionBarHomeClick() {
        // Saves before super, so the settings are written before the activity goes away.
        mPrinterSettingFragment.savePrintSetting();
        return super.onActionBarHomeClick();
    }

    @Override
    public void onBackPressed() {
        mPrinterSettingFragment.savePrintSetting();
        super.onBackPressed();
    }

}
