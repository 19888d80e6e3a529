/*
 * Fills each contact-picker row with the contact's name and phone number.
 */
package com.dornemex.youshang.android.sale.ui.dialog;

import android.content.Context;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.model.contack.Contack;

public class ContactAdapter extends BaseRecyclerAdapter<Contack> {

    public ContactAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.sale_select_contack_list_item;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        // Indexes the list given to setItems. The dialog passes its own contacts list, so a
        // position here matches a position there.
        Contack contack = items.get(position);
        holder.setText(R.id.txt_member_name, contack.getName());
        holder.setText(R.id.txt_member_number, contack.getPhone());
    }
}
