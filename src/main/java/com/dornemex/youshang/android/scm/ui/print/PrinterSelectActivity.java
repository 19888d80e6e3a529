package com.dornemex.youshang.android.scm.ui.print;

import android.os.Bundle;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

/**
 * 类描述：选择蓝牙打印机（整页）。承载 PrinterSelectFragment，选中打印机后由该 Fragment 关闭本页。
 */
public class PrinterSelectActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_setting);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_content, new PrinterSelectFragment()).commit();
    }
}
