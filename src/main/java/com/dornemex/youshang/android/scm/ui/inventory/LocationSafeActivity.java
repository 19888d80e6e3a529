/*
 * Lets the user enter a low and a high safety-stock quantity and returns both to the caller as
 * strings under INTENT_KEY_LOWQTY and INTENT_KEY_HIGHQTY. The launching intent supplies starting
 * values under the same keys, which setDefaultValues loads once from onStart. The save action
 * checks both numbers in trySave and finishes with RESULT_OK, sending "-1" for any field left
 * blank.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

import java.math.BigDecimal;

public class LocationSafeActivity extends BaseFragmentActivity{

    /**
     * These keys are used both for the incoming starting values and for the returned result.
     */
    public static final String INTENT_KEY_LOWQTY = "lowqty";
    public static final String INTENT_KEY_HIGHQTY = "highqty";

    private EditText lowqtyEdt;
    private EditText highqtyEdt;
    private boolean defaultsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_location_safe);
        YSApplication.addActivity(this);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The launching intent's values are loaded on the first start only, so returning to this
        // screen keeps what the user typed.
        if (!defaultsLoaded) {
            defaultsLoaded = true;
            setDefaultValues();
        }
        bindEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 101 is the save action handled in onOptionsItemSelected.
        MenuItem item = menu.add(100, 101, 0, R.string.ok).setIcon(R.drawable.selector_actionbar_save_btn);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 101:
                trySave();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActionBarBackClick() {
        KeyboardUtils.hideSoftInput(this);
        super.onActionBarBackClick();
    }

    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

    private void trySave() {
        // Blank state is recorded separately from the parsed values, so a blank field can be
        // returned as "-1" and skipped in the order check.
        boolean islowexist = !KeyboardUtils.isEmptyText(lowqtyEdt);
        boolean ishighexist = !KeyboardUtils.isEmptyText(highqtyEdt);
        BigDecimal lowqty = KeyboardUtils.getTextAsDecimal(lowqtyEdt);
        BigDecimal highqty = KeyboardUtils.getTextAsDecimal(highqtyEdt);

        // The checks run in order, and the first failure shows a toast and keeps the screen open.
        // Equal values are rejected: low 5 with high 5 fails, while low 5 with a blank high passes
        // and returns "5" and "-1".
        if(lowqty.compareTo(BigDecimal.ZERO) < 0){
            showToast("最低库存应不小于0");
        }else if(highqty.compareTo(BigDecimal.ZERO) < 0){
            showToast("最高库存应不小于0");
        }else if(islowexist && ishighexist && lowqty.compareTo(highqty) >=0){
            showToast("最低库存应小于最高库存");
        }else{
            KeyboardUtils.hideSoftInput(this);

            Intent intent = new Intent();
            intent.putExtra(INTENT_KEY_LOWQTY, islowexist ? lowqty.toPlainString() : "-1");
            intent.putExtra(INTENT_KEY_HIGHQTY, ishighexist ? highqty.toPlainString() : "-1");

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setActionBarTitle("安全库存");
        lowqtyEdt = (EditText) findViewById(R.id.edt_product_location_safe_lowqty);
        highqtyEdt = (EditText) findViewById(R.id.edt_product_location_safe_highqty);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();

        String lowqty = getIntent().getStringExtra(INTENT_KEY_LOWQTY);
        String highqty = getIntent().getStringExtra(INTENT_KEY_HIGHQTY);

        // An empty or negative incoming value shows as a blank field, so a "-1" this screen
        // returned earlier comes back blank; a value such as "3.5" is shown as given.
        lowqty = TextUtils.isEmpty(lowqty) ? "" : (new BigDecimal(lowqty).compareTo(BigDecimal.ZERO) < 0) ? "" : lowqty;
        lowqtyEdt.setText(lowqty);

        highqty = TextUtils.isEmpty(highqty) ? "" : (new BigDecimal(highqty).compareTo(BigDecimal.ZERO) < 0) ? "" : highqty;
        highqtyEdt.setText(highqty);

        // Both cursors move to the end of their text, and then the low field takes focus.
        InputViewUtil.moveCursorToEnd(highqtyEdt);
        InputViewUtil.moveCursorToEnd(lowqtyEdt);

        lowqtyEdt.requestFocus();
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
    }
}
