/*
 * Shows the gift amount and gift points from a recharge result in a dialog whose back button
 * closes it. The constructor stops early when the context or the result is null, so no views are
 * built or bound and no content is set. Points go through PointConverter.toWholeAmount before they
 * are formatted, while the gift amount is formatted as getGiftamount returns it.
 */
package com.dornemex.youshang.android.sale.ui.memberretail.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.point.PointConverter;
import com.dornemex.youshang.android.sale.model.memberretail.RechargeRes;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;

public class RechargeResultDialog extends BaseDialog {

    private Context context;

    private RechargeRes rechargeRes;

    private CustomActionBar actionBar;

    private TextView sendAmountText;

    private TextView sendPointText;

    public RechargeResultDialog(Context context, RechargeRes res) {
        super(context);
        // The super call has already run at this point, so on null input the dialog exists but its
        // fields stay null and it has no content.
        if(context == null || res == null) {
            return;
        }
        this.context = context;
        rechargeRes = res;
        init();
        initViews();
        bindListeners();
    }

    /**
     * Has no body; all setup happens in initViews.
     */
    private void init() {

    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.sale_dialog_recharge_result, null);

        actionBar = (CustomActionBar) findView(contentView, R.id.custom_actionbar);
        sendAmountText = (TextView) findView(contentView, R.id.txt_send_amount);
        sendPointText = (TextView) findView(contentView, R.id.txt_send_point);

        // Both values fill the format arguments of string resources, so the wording around them
        // comes from the resources.
        sendAmountText.setText(context.getString(R.string.sale_member_retail_recharge_send_amount,
                rechargeRes.getGiftamount()));
        sendPointText.setText(context.getString(R.string.sale_member_retail_recharge_send_point,
                PointConverter.toWholeAmount(rechargeRes.getPoint())));
        setContentView(contentView);
    }

    private void bindListeners() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            // The right button does nothing here; only back has an action.
            @Override
            public void onRightClick() {
            }
        });
    }

}
