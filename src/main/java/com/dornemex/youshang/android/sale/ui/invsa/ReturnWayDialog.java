/*
 * Offers two ways to start a return, choosing a source order or skipping that step, and reports
 * the choice to a listener. The constructor inflates the layout and then binds listeners, and the
 * dialog itself is the click handler for both text rows, telling them apart by view id. Either
 * choice dismisses the dialog and then calls the matching listener method. The back button only
 * dismisses.
 */
package com.dornemex.youshang.android.sale.ui.invsa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;

/**
 * 选择退货单的方式
 */
public class ReturnWayDialog extends BaseDialog implements View.OnClickListener {

    private CustomActionBar actionBar;
    private TextView sourceOrderText;
    private TextView skipText;

    /**
     * Optional; onClick checks for null, so without a listener a choice just closes the dialog.
     */
    private OnReturnWayListener listener;

    private Context context;

    /**
     * initViews must run before bindListeners, which attaches handlers to the views it looks up.
     */
    public ReturnWayDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
        bindListeners();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because setContentView below makes it the dialog's content.
        View view = inflater.inflate(R.layout.sale_dialog_choose_return_way, null);

        actionBar = (CustomActionBar) findView(view, R.id.custom_actionbar);
        sourceOrderText = (TextView) findView(view, R.id.txt_choose_source_order);
        skipText = (TextView) findView(view, R.id.txt_skip);
        setContentView(view);
    }

    private void bindListeners() {
        actionBar.setOnCustomActionBarClickListener(
                new CustomActionBar.OnActionBarClickListener() {
                    @Override
                    public void onBackClick() {
                        dismiss();
                    }

                    @Override
                    public void onRightClick() {
                    }
                });

        sourceOrderText.setOnClickListener(this);
        skipText.setOnClickListener(this);
    }

    public void setOnReturnWayListener(OnReturnWayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the two text-row ids are handled; clicks from any other view fall through the
        // switch and do nothing.
        switch (v.getId()) {
            case R.id.txt_choose_source_order:
                // Dismissal is requested before the callback, so the listener runs while this
                // dialog is already closing.
                dismiss();
                if (listener != null) {
                    listener.onChooseSourceOrder();
                }
                break;
            case R.id.txt_skip:
                dismiss();
                if (listener != null) {
                    listener.onSkip();
                }
                break;
        }
    }

    /**
     * One method per choice; exactly one of them is called per tap.
     */
    public static interface OnReturnWayListener {
        public void onChooseSourceOrder();

        public void onSkip();
    }
}
