/*
 * Dialog that lists the batches available for one document line and lets the user swap the line's
 * current batch for another one. setupWithWarranty stores the line, its product, its current batch
 * and its list position, then posts code 100 to the worker handler. The worker asks the warranty
 * service to allocate batches for the product at the session location and posts the result as code
 * 101, which sets it on the adapter on the main thread. Tapping the current batch closes the
 * dialog, and a batch with less quantity than the current selection is rejected with a toast. Any
 * other tap passes a copy carrying the current quantity, with the stored position, to the
 * listener.
 */
package com.dornemex.youshang.android.sale.ui.picker;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.warranty.WarrantyService;
import com.dornemex.youshang.android.scm.business.warranty.WarrantyUtils;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;

import java.math.BigDecimal;
import java.util.List;

public class WarrantySelectDialog extends BaseDialog implements CustomActionBar.OnActionBarClickListener {

    private static final String logTag = WarrantySelectDialog.class.getSimpleName();
    private CustomActionBar actionBar;
    private Context context;
    private Inventory product;
    /**
     * Batch currently on the line; its selected quantity is the amount a replacement has to cover.
     */
    private Warranty selectedWarranty;
    private WarrantyService warrantyBiz;
    private RecyclerView recyclerView;
    private WarrantyItemAdapter warrantyAdapter;
    /**
     * Line whose existing batch list is passed to allocateSelection.
     */
    private InventrySa selectedInventry;
    private OnWarrantySelectListener listener;
    /**
     * Index of the line in the caller's list, passed back unchanged in onWarrantySelected.
     */
    private int position;

    public WarrantySelectDialog(Context context, OnWarrantySelectListener listener) {
        super(context);
        // With a null context nothing is built, and setupWithWarranty then returns at once.
        if (context == null) {
            return;
        }
        this.context = context;
        this.listener = listener;
        initAdapter();
        initView();
        initListeners();
    }

    public void setupWithWarranty(int position, Warranty warranty, InventrySa inventrySa) {
        // Needs a line with a product, because fetchWarranties reads the product and the line's
        // batch list on the worker thread.
        if (context == null || inventrySa == null || inventrySa.getProduct() == null) {
            return;
        }
        this.selectedInventry = inventrySa;
        this.product = inventrySa.getProduct();
        this.selectedWarranty = warranty;
        this.position = position;
        startLoading();
    }

    private void initAdapter() {
        warrantyBiz = (WarrantyService) BizFactory.getDao(BizFactory.BizType.WARRANTY);
        warrantyAdapter = new WarrantyItemAdapter();
        warrantyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.dornemex.youshang.android.sale.ui.adapter.ViewHolder itemViewHolder) {
                if (itemViewHolder == null) {
                    return;
                }
                // The adapter position indexes the list last set by applyWarranties.
                int position = recyclerView.getChildAdapterPosition(itemViewHolder.itemView);
                Warranty warranty = warrantyAdapter.getItems().get(position);
                if (warranty == null) {
                    return;
                }
                // Picking the batch already on the line changes nothing, so the dialog just
                // closes.
                if (WarrantyUtils.isSameWarranty(selectedWarranty, warranty)) {
                    dismiss();
                } else if (DecimalUtils.subtract2(selectedWarranty.getSelectQty(), warranty.getSelectQty()).compareTo(BigDecimal.ZERO) > 0) {
                    showToast(R.string.sale_select_warranty_un_enough);
                } else {
                    if (listener != null && warrantyAdapter.getItems() != null) {
                        // A clone is sent so the listed batch keeps its own quantity while the
                        // copy takes the line's quantity; for example, candidate 8 with current 5
                        // reaches the listener as 5. The dialog is not dismissed on this path.
                        Warranty newWarranty = warranty.clone();
                        newWarranty.setSelectQty(selectedWarranty.getSelectQty());
                        listener.onWarrantySelected(WarrantySelectDialog.this.position, newWarranty);
                    }
                }
            }
        });
    }

    private void initView() {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.sale_dialog_product_warranty_select, null);
        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        actionBar.setOnCustomActionBarClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_warranty);
        recyclerView.setAdapter(warrantyAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        setContentView(view);
        hideKeyboard();
    }

    private void startLoading() {
        requestWarranties();
    }

    private void initListeners() {
    }

    @Override
    public void onBackClick() {
        dismiss();
    }

    @Override
    public void onRightClick() {
    }

    @Override
    protected boolean handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 100:
                fetchWarranties();
                break;
            default:
                break;
        }
        return super.handleWorkerMessage(msg);
    }

    @Override
    protected boolean handleMainMessage(Message msg) {
        switch (msg.what) {
            case 101:
                // The only sender of 101 is dispatchWarranties, so obj is always the list of
                // batches.
                applyWarranties((List<Warranty>) msg.obj);
                break;
            default:
                break;
        }
        return super.handleMainMessage(msg);
    }

    private void requestWarranties() {
        // Allocation runs on the worker handler, off the main thread.
        getWorkerHandler().sendEmptyMessage(100);
    }

    private void fetchWarranties() {

        // Allocation uses the product's temporary SKU and the batches the line already holds.
        List<Warranty> warrantyList = warrantyBiz.allocateSelection(
                product, SaleSession.getInstance().getLocation(), product.getTempSku(), selectedInventry.getWarrantyList());

        dispatchWarranties(warrantyList);
    }

    private void dispatchWarranties(List<Warranty> warrantyList) {
        // The result goes back through the main handler so the adapter is only touched on the UI
        // thread.
        getMainHandler().sendMessage(getMainHandler().obtainMessage(101, warrantyList));
    }

    private void applyWarranties(List<Warranty> warrantyList) {
        warrantyAdapter.setItems(warrantyList);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void hideKeyboard() {
        // Stops the soft keyboard from opening automatically when the dialog window appears.
        getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Receives the line position and a copied batch whose quantity is set to the line's current
     * quantity.
     */
    public interface OnWarrantySelectListener {
        void onWarrantySelected(int position, Warranty warranty);
    }

}
