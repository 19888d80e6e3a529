/*
 * Lists batches under a header row and sorts them by Warranty's natural order each time items are
 * set. Position 0 reports view type 0 and uses the header layout, which here is the same layout as
 * the rows. The item count is the number of batches plus one, and bindItem shifts positions down
 * by one to read items. Each quantity is shown with the unit string appended.
 */
package com.dornemex.youshang.android.sale.ui.picker;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;

import java.util.Collections;
import java.util.List;

/**
 * 保质期批次适配器，第一行为表头
 */
public class WarrantyListAdapter extends BaseRecyclerAdapter<Warranty> {
    /**
     * Suffix appended after each formatted quantity.
     */
    private String unit;

    public WarrantyListAdapter() {
    }

    public WarrantyListAdapter(String unit) {
        this.unit = unit;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_sale_product_warranty_select;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.item_sale_product_warranty_select;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the header at position 0; every other position is a batch row of type 1.
        if (position == 0)
            return 0;
        else {
            return 1;
        }
    }

    @Override
    public void setItems(List<Warranty> items) {
        if (items != null) {
            // Sorted in place, so the caller's list is reordered too.
            Collections.sort(items);
        }
        super.setItems(items);
    }

    @Override
    public int getItemCount() {
        // Null items give zero rows, so no header either; an empty list gives just the header row.
        return items == null ? 0 : (items.size() + 1);
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // Holders of type DefaultViewHolder are left unbound; for other rows, adapter position 3
        // reads items index 2.
        if (holder instanceof DefaultViewHolder) return;

        Warranty warranty = items.get(position - 1);
        holder.setText(R.id.text_batch, warranty.getBatch());
        holder.setText(R.id.text_produce_date, DateUtils.formatDate(warranty.getProdDate()));
        holder.setText(R.id.text_valid_date, DateUtils.formatDate(warranty.getValidDate()));
        holder.setText(R.id.text_qty, BigDecimalUtils.formatQuantity(warranty.getSelectQty()) + unit);
    }
}
