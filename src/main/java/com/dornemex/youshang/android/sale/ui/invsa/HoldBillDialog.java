/*
 * Shows the caller's bills in an expandable list and reports the bill the user taps. The
 * constructor builds the adapter first, then inflates the layout and attaches that adapter, then
 * wires the click handlers, so initView relies on the adapter already existing and bindEvents
 * relies on the views. Tapping a group row or any of its child rows hands that group's InvSa to
 * the registered listener and then dismisses the dialog. The back button only dismisses, with no
 * callback.
 */
package com.dornemex.youshang.android.sale.ui.invsa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.invsa.adapter.InvSaChooseAdapter;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;

import java.util.ArrayList;
import java.util.List;

/**
 * 带出挂单
 */
public class HoldBillDialog extends BaseDialog {

    /**
     * The constructor replaces this empty default with the caller's list, and that list is what
     * the adapter receives.
     */
    private List<InvSa> billList = new ArrayList<>();
    private InvSaChooseAdapter holdBillAdapter;

    /**
     * May stay null; both click handlers check it before calling, so the dialog still closes on a
     * tap without a listener.
     */
    private OnHoldBillSelectedListener listener;
    private CustomActionBar actionBar;
    private ExpandableListView expandListView;

    private Context context;

    /**
     * Order matters here: initAdapter must run before initView, which attaches holdBillAdapter,
     * and initView must run before bindEvents, which uses actionBar and expandListView.
     */
    public HoldBillDialog(Context context, List<InvSa> data) {
        super(context);
        this.context = context;
        this.billList = data;
        initAdapter();
        initView();
        bindEvents();
    }

    private void initAdapter() {
        holdBillAdapter = new InvSaChooseAdapter(context, billList,false);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view is installed as the dialog's content by
        // setContentView below.
        View view = inflater.inflate(R.layout.sale_dialog_choose_hold_bill, null);

        actionBar = (CustomActionBar) findView(view, R.id.custom_actionbar);
        expandListView = (ExpandableListView) findView(view, R.id.expand_list_view);

        expandListView.setAdapter(holdBillAdapter);
        // Removing the group indicator hides the default expand arrow, and expandAll is called
        // only after setAdapter so the list already holds the adapter's groups.
        expandListView.setGroupIndicator(null);
        holdBillAdapter.expandAll(expandListView);
        setContentView(view);
    }

    private void bindEvents() {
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
        // Returning true consumes the group click, so the list does not toggle that group's
        // expanded state before the dialog closes.
        expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                if (listener != null) {
                    listener.onHoldBillSelected((InvSa) holdBillAdapter.getGroup(i));
                }
                dismiss();
                return true;
            }
        });
        // A child tap still reports the parent group's bill at index i, not a child item, so
        // tapping any row of a bill selects the whole bill.
        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                if (listener != null) {
                    // The listener runs before dismiss, while the dialog is still showing.
                    listener.onHoldBillSelected((InvSa) holdBillAdapter.getGroup(i));
                }
                dismiss();
                return false;
            }
        });
    }

    public void setOnHoldBillSelectedListener(OnHoldBillSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the chosen bill; it receives the adapter's group object cast to InvSa.
     */
    public static interface OnHoldBillSelectedListener {

        public void onHoldBillSelected(InvSa invSa);

    }
}
