/*
 * Shows the accounts for a return payment as a two-column grid of SettleEntry items, with a back
 * button that closes the dialog. Unlike PayWayDialog, it takes no listener and creates its adapter
 * inside initViews. The list given to the constructor goes to ReturnAccountAdapter unchanged,
 * including when it is null.
 */
package com.dornemex.youshang.android.sale.ui.settacct;

import android.content.Context;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.settacct.adapter.ReturnAccountAdapter;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.sale.ui.widget.WrapContentGridLayoutManager;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

import java.util.List;

/**
 * 退货支付方式选择
 *
 */
public class ReturnPayWayDialog extends BaseDialog {

    private Context context;

    private RecyclerView recyclerView;

    private ReturnAccountAdapter adapter;

    private List<SettleEntry> entries;

    private CustomActionBar actionBar;

    public ReturnPayWayDialog(Context context, List<SettleEntry> entries) {
        super(context);
        this.context = context;
        this.entries = entries;
        init();
        initViews();
        bindListeners();
    }

    /**
     * Has no body; the adapter and views are all set up in initViews.
     */
    private void init() {

    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.sale_dialog_return_pay_way, null);

        actionBar = (CustomActionBar) findView(contentView, R.id.custom_actionbar);
        recyclerView = (RecyclerView) findView(contentView, R.id.recycler_view);

        // The adapter gets only the context, so no selection callback is wired from this dialog.
        adapter = new ReturnAccountAdapter(context);

        // Two columns, laid out vertically. The layout manager and adapter are both attached
        // before the items are set.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, 2, OrientationHelper.VERTICAL));
        recyclerView.setAdapter(adapter);
        adapter.setItems(entries);
        setContentView(contentView);
    }

    private void bindListeners() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            // The right button does nothing; back is the only action.
            @Override
            public void onRightClick() {

            }
        });
    }
}
