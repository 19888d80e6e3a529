/*
 * Binds a SKU's remaining quantity at a location to a row of the location stock dialog's list. The
 * quantity is shown through toString, so it appears unformatted, with its full stored scale.
 */
package com.dornemex.youshang.android.sale.ui.invsa.adapter;

import android.content.Context;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.model.location.LocationInventory;

public class LocationInventoryAdapter extends BaseRecyclerAdapter<LocationInventory> {
    public LocationInventoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_inv_qty;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        LocationInventory item = items.get(position);
        holder.setText(R.id.text_sku_name, item.getSkuName());
        holder.setText(R.id.text_qty, item.getRemainQty().toString());
    }
}
