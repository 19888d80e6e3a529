/*
 * Shows a confirmation dialog where the user edits the counted quantity of one PDCheckItem and
 * records the result in a map of changed items grouped by location. showConfirmDialog builds the
 * content view and buttons, creates a CustomDialog through Builder and wraps it in a second,
 * private PDCheckConfirmDialog stored in the dialog field. The overridden show, dismiss, setTitle
 * and related methods all forward to that inner object's baseDialog, so showConfirmDialog must run
 * before any of them. On OK, applyQtyChange updates the item and the map, notifies the caller's
 * Handler and dismisses.
 */
package com.dornemex.youshang.android.scm.ui.inventory.pdcheck;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.PDCheckItem;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

/**
 * 盘点信息确认窗口
 */
public class PDCheckConfirmDialog extends CustomDialog {

    private String TAG = PDCheckConfirmDialog.class.getSimpleName();

    private Activity activity;

    private TextView systemUnitView;

    private TextView pdUnitView;

    private TextView systemQtyView;

    private EditText pdQtyInput;

    /**
     * Set only by the private constructor; in the instance callers hold it stays null and is
     * reached through the dialog field instead.
     */
    private CustomDialog baseDialog;

    /**
     * Null until showConfirmDialog runs; every forwarding override dereferences it.
     */
    private PDCheckConfirmDialog dialog;

    /**
     * Public entry point; the activity is needed later to inflate the content view and create the
     * Builder.
     */
    public PDCheckConfirmDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Wraps an already built dialog; activity stays null here, so showConfirmDialog must not be
     * called on this inner instance.
     */
    private PDCheckConfirmDialog(CustomDialog baseDialog) {
        super(baseDialog.getContext());
        this.baseDialog = baseDialog;
    }

    /**
     * 创建修改界面
     */
    public void showConfirmDialog(final PDCheckItem item, final OrderHashMap<Long, OrderHashMap<String, PDCheckItem>> pdCheckItemsMap, final Handler handler) {
        View convertView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_content_pdcheck_confirm, null);
        systemUnitView = (TextView) convertView
                .findViewById(R.id.tv_pdcheck_systeminventory_back);
        pdUnitView = (TextView) convertView
                .findViewById(R.id.tv_pdcheck_pdinventory_back);

        // The unit labels are filled only for a real unit name; otherwise they keep the visibility
        // set in the layout.
        if (!StringUtil.isNullLiteral(item.getUnitName())) {
            systemUnitView.setVisibility(View.VISIBLE);
            systemUnitView.setText(item.getUnitName());

            pdUnitView.setVisibility(View.VISIBLE);
            pdUnitView.setText(item.getUnitName());
        }

        systemQtyView = (TextView) convertView.findViewById(R.id.tv_pdcheck_systeminventory);
        systemQtyView.setText(String.valueOf(item.getQty()));

        pdQtyInput = (EditText) convertView.findViewById(R.id.et_pdcheck_pdinventory);
        // Prefilled with the current counted quantity, so pressing OK without editing leaves the
        // item unchanged.
        pdQtyInput.setText(String.valueOf(item.getQtyChange()));

        Builder builder = new Builder(activity);
        builder.setCustomView(convertView);
        builder.setTitle(item.getInvName());
        // The listener captures the item, map and handler given to this call, so each
        // showConfirmDialog call applies to its own item.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyQtyChange(dialog, item, pdCheckItemsMap, handler);
            }
        };
        builder.setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel,
                new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });

        // The built dialog is wrapped rather than shown here; the caller must still call show().
        dialog = new PDCheckConfirmDialog(builder.create());
    }

    /**
     * 输入完数量确定按钮事件处理
     */
    private boolean applyQtyChange(DialogInterface dialogInterface, PDCheckItem item, OrderHashMap<Long, OrderHashMap<String, PDCheckItem>> pdCheckItemsMap, Handler handler) {

        OrderHashMap<String, PDCheckItem> locationCheckItems;
        // Uses the location's existing map if there is one, otherwise starts a new map that is
        // stored only if the item ends up changed.
        if (pdCheckItemsMap.get(item.getLocationId()) == null) {
            locationCheckItems = new OrderHashMap<String, PDCheckItem>();
        } else {
            locationCheckItems = pdCheckItemsMap.get(item.getLocationId());
        }
        // The item's counted quantity is updated before the comparison, so it changes even when
        // the entry is then removed from the map.
        item.setQtyChange(DecimalUtils.parseDecimal(pdQtyInput.getText().toString()));
        // Equal quantities mean no difference, so the item is dropped from the changed set;
        // compareTo ignores scale, so 5 and 5.00 count as equal.
        if (item.getQty().compareTo(DecimalUtils.parseDecimal(pdQtyInput.getText().toString())) == 0) {
            locationCheckItems.remove(item.getInvId() + "_" + item.getSkuId());
        } else {
            // Items are keyed per location by inventory id and SKU id, e.g. invId 12 and skuId 3
            // give "12_3", so re-editing the same item replaces its entry.
            locationCheckItems.put(item.getInvId() + "_" + item.getSkuId(),
                    item);
            // Stores the map under the location so that a newly created map is kept.
            pdCheckItemsMap.put(item.getLocationId(), locationCheckItems);
        }

        // Sends message code 1706 to the caller's handler so it can react after the map has
        // changed.
        handler.sendEmptyMessage(1706);
        dialogInterface.dismiss();
        // The OK listener ignores this return value; the dismiss above is what closes the dialog.
        return true;
    }

    /**
     * 获取确定框中的输入框
     */
    public EditText getQtyInput() {
        // Null before showConfirmDialog has been called.
        return pdQtyInput;
    }

    @Override
    public boolean isShowing() {
        return dialog.baseDialog.isShowing();
    }

    @Override
    public void show() {
        dialog.baseDialog.show();
    }

    @Override
    public void dismiss() {
        dialog.baseDialog.dismiss();
    }

    @Override
    public void setContentView(int layoutResID) {
        dialog.baseDialog.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        dialog.baseDialog.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        dialog.baseDialog.setContentView(view, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        dialog.baseDialog.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        dialog.baseDialog.setTitle(titleId);
    }

    @Override
    public void setCancelable(boolean flag) {
        dialog.baseDialog.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.baseDialog.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void cancel() {
        dialog.baseDialog.cancel();
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        dialog.baseDialog.setOnCancelListener(listener);
    }

    @Override
    public void setCancelMessage(Message msg) {
        dialog.baseDialog.setCancelMessage(msg);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dialog.baseDialog.setOnDismissListener(listener);
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        dialog.baseDialog.setOnShowListener(listener);
    }

    @Override
    public void setDismissMessage(Message msg) {
        dialog.baseDialog.setDismissMessage(msg);
    }

    @Override
    public void setOnKeyListener(OnKeyListener onKeyListener) {
        dialog.baseDialog.setOnKeyListener(onKeyListener);
    }
}
