/*
 * Binds each serial number to one row of the serial-number selection list and shows only its
 * serial string. Inflation, the item list and click dispatch come from BaseRecyclerAdapter.
 */
package com.dornemex.youshang.android.sale.ui.picker;

import android.content.Context;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;

/**
 * 串号适配器
 */
public class SerialNumAdapter extends BaseRecyclerAdapter<SerialNum> {
    public SerialNumAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_sale_dialog_product_serial_num_select;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // position indexes items directly, because this adapter has no header row.
        SerialNum serialNum = items.get(position);
        holder.setText(R.id.text_serial_num, serialNum.getSernum());
    }
}
