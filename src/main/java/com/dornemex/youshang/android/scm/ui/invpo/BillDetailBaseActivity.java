/*
 * Gives bill detail screens a load-then-show cycle and helpers for filling rows. On each resume
 * the processing thread runs the subclass's loadBill. The UI thread then either runs showBill and
 * rebuilds the menu or, when loadBill returned false, shows a toast and closes the screen.
 * Subclasses fill text rows with setRow, setMoneyRow and the date formatters, put the entries into
 * the product container with showProducts, and set the single action button with setAction.
 * canEdit decides whether the edit item is shown, and editBill handles it.
 */
package com.dornemex.youshang.android.scm.ui.invpo;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.ui.bill.ProductListView;
import com.dornemex.youshang.android.scm.ui.global.BaseBillDetailOrEditActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 单据详情页的公共部分：在处理线程读取单据，再在界面上逐行显示单据头、商品分录和金额，
 * 并提供“编辑”菜单和一个单据操作按钮（如生成退货单）。
 */
public abstract class BillDetailBaseActivity extends BaseBillDetailOrEditActivity {

    private static final int MSG_LOAD = 0x2001;
    private static final int MSG_UI_SHOW = 0x2001;
    private static final int MSG_UI_NOT_FOUND = 0x2002;

    private LinearLayout llProducts;
    private Button btnAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_erp_bill_detail);
        llProducts = (LinearLayout) findViewById(R.id.ll_detail_products);
        btnAction = (Button) findViewById(R.id.btn_detail_action);
        setActionBarTitle("单据详情");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after returning from an edit so that the shown bill is the stored one.
        getProcHandler().sendEmptyMessage(MSG_LOAD);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        if (msg.what == MSG_LOAD) {
            // Only the found-or-not result is posted; loadBill keeps the bill itself for showBill
            // to read.
            getUiHandler().sendEmptyMessage(loadBill() ? MSG_UI_SHOW : MSG_UI_NOT_FOUND);
            return true;
        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        if (msg.what == MSG_UI_SHOW) {
            showBill();
            // Rebuilds the menu so that canEdit is asked again once the bill is loaded.
            supportInvalidateOptionsMenu();
            return true;
        } else if (msg.what == MSG_UI_NOT_FOUND) {
            showToast("这张单的数据还没有同步哦，请稍后再试");
            // Closes the screen, since there is no bill to show.
            finish();
            return true;
        }
        return super.uiHandlerCallback(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit item is added only when the subclass allows editing the loaded bill.
        if (canEdit()) {
            MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_EDIT, 0, R.string.edit),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_EDIT) {
            editBill();
        }
        // The selection is still passed to the base class, including the edit item.
        return super.onOptionsItemSelected(item);
    }

    /** Shows "label：value" in the row, or hides the row when value is null. */
    protected void setRow(int rowId, String label, String value) {
        TextView row = (TextView) findViewById(rowId);
        if (value == null) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            row.setText(label + "：" + value);
        }
    }

    protected void setMoneyRow(int rowId, String label, BigDecimal value) {
        // Example: 12.345 gives "￥12.35" and 7 gives "￥7.00"; a null value hides the row.
        setRow(rowId, label, value == null ? null : "￥" + value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
    }

    protected static String formatDate(Date date) {
        // A null date gives null, which setRow turns into a hidden row.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    protected static String formatDateTime(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /** Shows the entries in a read-only product list view. */
    protected <E> void showProducts(ProductListView<E> productView, List<E> entries) {
        // Clears the container first, so a reload on resume does not stack a second list.
        llProducts.removeAllViews();
        // Swiping is turned off because the detail list is read-only.
        productView.setSwipeEnable(false);
        llProducts.addView(productView);
        productView.setUpData(entries);
    }

    /** Shows the action button with the text, or hides it when listener is null. */
    protected void setAction(String text, View.OnClickListener listener) {
        if (listener == null) {
            btnAction.setVisibility(View.GONE);
        } else {
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setText(text);
            btnAction.setOnClickListener(listener);
        }
    }

    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

    /** Loads the bill with its entries on the processing thread; false when it is not found. */
    protected abstract boolean loadBill();

    /** Fills the rows from the loaded bill on the UI thread. */
    protected abstract void showBill();

    /**
     * Asked each time the menu is built, which includes after every load.
     */
    protected abstract boolean canEdit();

    protected abstract void editBill();
}
