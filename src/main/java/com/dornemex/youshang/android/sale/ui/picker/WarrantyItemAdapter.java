/*
 * Binds each batch to a row of the batch selection dialog: batch code, production and expiry dates
 * formatted by DateUtils, and the selected quantity formatted by BigDecimalUtils. Rows index items
 * directly with no header, and the adapter is built without a context.
 */
package com.dornemex.youshang.android.sale.ui.picker;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;

public class WarrantyItemAdapter extends BaseRecyclerAdapter<Warranty> {

    @Override
    public int getItemLayoutId() {
        return R.layout.item_sale_dialog_product_warranty_select;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // The adapter position is used as is; WarrantySelectDialog reads the clicked batch with
        // the same index.
        Warranty warranty = items.get(position);
        holder.setText(R.id.text_batch, warranty.getBatch());
        holder.setText(R.id.text_produce_date, DateUtils.formatDate(warranty.getProdDate()));
        holder.setText(R.id.text_valid_date, DateUtils.formatDate(warranty.getValidDate()));
        holder.setText(R.id.text_qty, BigDecimalUtils.formatQuantity(warranty.getSelectQty()));
    }

}
