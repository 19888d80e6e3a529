package com.dornemex.youshang.android.scm.ui.print;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.print.PrintDispatcher;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

/**
 * 打印预览：显示销售单（extra "KEY_BILL"）的小票内容，菜单“打印”把它交给 PrintDispatcher。
 */
public class PrintPreviewActivity extends BaseFragmentActivity {

    private String receipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_preview);
        InvSa invSa = (InvSa) getIntent().getSerializableExtra("KEY_BILL");
        receipt = ReceiptPrinter.saleBillReceipt(invSa);
        ((TextView) findViewById(R.id.tv_receipt)).setText(receipt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(MENU_GROUP_ID, MENU_ITEM_PRINT, 0, R.string.print).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_PRINT) {
            PrintDispatcher.getInstance().print(this, receipt, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
