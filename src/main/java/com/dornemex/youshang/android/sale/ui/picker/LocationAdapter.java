/*
 * Shows each Location as a single text row holding its location name, with no click or selection
 * handling of its own.
 */
package com.dornemex.youshang.android.sale.ui.picker;

import android.content.Context;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.model.inventory.Location;

public class LocationAdapter extends BaseRecyclerAdapter<Location> {

    public LocationAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_selecte_text;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        // Expects no null entries in items, because the name is read directly from each one.
        holder.setText(R.id.text_lable, items.get(position).getLocationname());
    }
}
