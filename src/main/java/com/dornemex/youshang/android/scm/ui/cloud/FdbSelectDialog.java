/*
 * Offers two account choices, admin and sub-account, and reports the tapped one through
 * OnAccountTypeClickListener. The constructor builds the whole view at once, so the listener can
 * be set at any time before a tap. Taps made while no listener is set are dropped, and neither
 * choice closes the dialog.
 */
package com.dornemex.youshang.android.scm.ui.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.R;

/**
 * 类描述：选择身份的dialog
 */
public class FdbSelectDialog extends BaseDialog {
    private CustomActionBar actionBar;
    private Context context;
    private OnAccountTypeClickListener listener;

    public FdbSelectDialog(Context context) {
        super(context, 0);
        this.context = context;
        initViews();
    }

    /**
     * Replaces any earlier listener. Passing null makes both buttons do nothing.
     */
    public void setListener(OnAccountTypeClickListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_sale_fdb_select, null);
        setContentView(view);

        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);

        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                // The back arrow is the only control here that closes the dialog; the right action
                // is left empty.
                FdbSelectDialog.this.dismiss();
            }

            @Override
            public void onRightClick() {

            }
        });

        TextView btnAdmin = (TextView) view.findViewById(R.id.btn_admin);
        TextView btnSubAccount = (TextView) view.findViewById(R.id.btn_sub_account);

        btnAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdminClick();
                }
            }
        });

        btnSubAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSubAccountClick();
                }
            }
        });
    }

    /**
     * Implemented by the caller. Each method runs on a tap of its button while the dialog is still
     * showing, so the caller decides whether to dismiss it.
     */
    public interface OnAccountTypeClickListener {
        void onAdminClick();

        void onSubAccountClick();
    }
}
