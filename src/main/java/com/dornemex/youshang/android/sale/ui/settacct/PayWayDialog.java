/*
 * Lists payment accounts from SettleEntry items in a vertical RecyclerView so that one can be
 * chosen. The dialog never calls OnPayWaySelectedListener itself; it hands the listener to
 * PaymentAccountAdapter along with the items. initData must run before initViews because initViews
 * attaches the adapter that initData creates. updateEntries can later replace the items on the
 * same adapter.
 */
package com.dornemex.youshang.android.sale.ui.settacct;

import android.content.Context;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.settacct.adapter.PaymentAccountAdapter;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.ChildMeasuringLayoutManager;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式选择
 *
 */
public class PayWayDialog extends BaseDialog {

    private Context context;

    /**
     * Created in initData with the selection listener, and reused by updateEntries.
     */
    private PaymentAccountAdapter adapter;

    private List<SettleEntry> entries;

    private OnPayWaySelectedListener listener;

    private CustomActionBar actionBar;

    private RecyclerView recyclerView;

    public PayWayDialog(Context context, List<SettleEntry> entries, OnPayWaySelectedListener
            listener) {
        super(context);
        this.context = context;
        this.entries = entries;
        this.listener = listener;
        initData();
        initViews();
        bindListeners();
    }

    /**
     * Unlike the constructor path, a null list is handed to the adapter as it is, with no
     * replacement.
     */
    public void updateEntries(List<SettleEntry> entries) {
        this.entries = entries;
        adapter.setItems(entries);
    }

    private void initData() {

        // A null list becomes an empty one, so the adapter always gets a list at construction.
        if(entries == null) {
            entries = new ArrayList<>();
        }

        adapter = new PaymentAccountAdapter(context, listener);
        adapter.setItems(entries);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.sale_dialog_pay_way, null);

        actionBar = (CustomActionBar) findView(contentView, R.id.custom_actionbar);
        recyclerView = (RecyclerView) findView(contentView, R.id.recycler_view);

        recyclerView.setAdapter(adapter);
        // Items are stacked vertically, with the layout manager set after the adapter.
        recyclerView.setLayoutManager(new ChildMeasuringLayoutManager(context, OrientationHelper.VERTICAL));

        setContentView(contentView);
    }

    private void bindListeners() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * Callback passed through to the adapter; the argument is the chosen settlement account id as
     * a Long.
     */
    public interface OnPayWaySelectedListener {

        /**
         * 支付方式选中
         */
        void onPayWaySelected(Long settaccId);
    }
}
